// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps.model;

import java.util.List;

public class Marker {
    private LatLng m_position;
    private final String m_title;
    private final List<Marker> m_map;

    public Marker(MarkerOptions options, List<Marker> map) {
        m_position = options.position;
        m_title = options.title;
        m_map = map;
    }

    public LatLng getPosition() {
        return m_position;
    }

    public void setPosition(LatLng position) {
        m_position = position;
    }

    public String getTitle() {
        return m_title;
    }

    public void remove() {
        m_map.remove(this);
    }
}
