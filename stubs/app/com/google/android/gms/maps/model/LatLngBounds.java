// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    public LatLng getCenter() {
        return new LatLng((southwest.latitude + northeast.latitude) / 2, (southwest.longitude + northeast.longitude) / 2);
    }

    public static class Builder {
        private double m_south = 90, m_west = 180, m_north = -90, m_east = -180;

        public Builder include(LatLng point) {
            m_south = Math.min(m_south, point.latitude);
            m_north = Math.max(m_north, point.latitude);
            m_west = Math.min(m_west, point.longitude);
            m_east = Math.max(m_east, point.longitude);
            return this;
        }

        /**
         * With no points included, this gives south 90 above north -90; the SDK throws instead.
         */
        public LatLngBounds build() {
            return new LatLngBounds(new LatLng(m_south, m_west), new LatLng(m_north, m_east));
        }
    }
}
