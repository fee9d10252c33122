// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
