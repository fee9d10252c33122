// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
