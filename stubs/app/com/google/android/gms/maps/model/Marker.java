// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private final LatLng m_position;
    private final List<Marker> m_map;

    public Marker(MarkerOptions options, List<Marker> map) {
        m_position = options.position;
        m_map = map;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public void remove() {
        m_map.remove(this);
    }
}
