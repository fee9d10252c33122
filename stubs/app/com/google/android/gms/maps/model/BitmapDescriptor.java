// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
