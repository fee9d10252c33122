// Stand-in for Google Maps (Play services), which these machines lack: it keeps the camera and
// markers that the app gives it and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    private CameraPosition m_camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(2).build();
    private final List<Marker> m_markers = new ArrayList<>();
    private OnMapClickListener m_clickListener;

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, m_markers);
        m_markers.add(marker);
        return marker;
    }

    public void clear() {
        m_markers.clear();
    }

    /**
     * Not in the SDK: returns the live list, which Marker.remove also edits.
     */
    public List<Marker> markers() {
        return m_markers;
    }

    /**
     * Sets the camera at once; the SDK animates it over time.
     */
    public void animateCamera(CameraUpdate update) {
        m_camera = update.position;
    }

    public CameraPosition getCameraPosition() {
        return m_camera;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        m_clickListener = listener;
    }

    /** What a tap on the map at that point does. */
    public void click(LatLng latLng) {
        if (m_clickListener != null) {
            m_clickListener.onMapClick(latLng);
        }
    }
}
