// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps.model;

public class CameraPosition {
    public final LatLng target;
    public final float zoom;

    CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static class Builder {
        private LatLng m_target;
        private float m_zoom;

        public Builder target(LatLng target) {
            m_target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            m_zoom = zoom;
            return this;
        }

        /**
         * A missing target gives null here; the SDK rejects a null target.
         */
        public CameraPosition build() {
            return new CameraPosition(m_target, m_zoom);
        }
    }
}
