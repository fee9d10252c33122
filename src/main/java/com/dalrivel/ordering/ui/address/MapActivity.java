/*
 * Lets the user move an address pin on a Google map and save the address to the shared Session.
 * onCreate starts the MapView and sets the pin from the session address, or from the current GPS
 * reading when there is none. It then requests the map asynchronously, and once the map arrives
 * updateMarker draws the pin and a tap listener is installed. Each tap goes through fetchAddress,
 * which rejects points more than 1000 m from the opening address and otherwise moves the pin and
 * writes the new coordinates into m_address. The OK button stores m_address in the Session and
 * closes the screen.
 */
package com.dalrivel.ordering.ui.address;

import android.location.Location;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.gps.LocationInfo;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

public class MapActivity extends AppCompatActivity implements View.OnClickListener {

    ClickImageButton btnClose;
    ClickButton btnOk;
    MapView mapView;
    KProgressHUD progressHUD;

    /**
     * 0 means the camera has not been positioned yet; updateMarker uses this to pick the first
     * zoom level.
     */
    float m_zoom;
    /**
     * Set only in onMapReady; until then googleMap is null, so updateMarker returns early.
     */
    boolean map_ready = false;
    Marker m_markerMe = null;
    LatLng m_posMe = null;
    AddressInfo m_address;

    /**
     * Coordinates the screen opened with, which anchor the 1000 m limit; m_lat and m_lng hold the
     * current pin position instead.
     */
    double m_orgLat = 0;
    double m_orgLng = 0;
    double m_lat = 0;
    double m_lng = 0;
    String m_titleAddress = "";
    /**
     * Reused for distance checks: orgLocation is set once in onCreate, and desLocation is
     * overwritten on every tap.
     */
    Location orgLocation;
    Location desLocation;
    private GoogleMap googleMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_zoom = 0;
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_map);
        LangUtils.getInstance().setActivity(this);

        btnClose = findViewById(R.id.btn_close);
        btnOk = findViewById(R.id.btn_ok);
        btnClose.setOnClickListener(this);
        btnOk.setOnClickListener(this);

        mapView = findViewById(R.id.mapView);
        // MapView needs the activity lifecycle forwarded by hand; onCreate and onResume are called
        // here so the map renders, and onDestroy is forwarded below.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        try {
            MapsInitializer.initialize(getApplicationContext());
        }catch (Exception e){
            e.printStackTrace();
        }

        orgLocation = new Location("Original Location");
        desLocation = new Location("Destination Location");
        // With a session address, both the pin and the distance origin come from it; otherwise
        // only the pin is placed at the GPS reading and m_address stays null.
        if (Session.getInstance().address() != null){
            m_address = Session.getInstance().address();
            m_lat = m_address.lat();
            m_lng = m_address.lng();
            m_titleAddress = m_address.fullAddress();

            m_orgLat = m_address.lat();
            m_orgLng = m_address.lng();

            orgLocation.setLatitude(m_orgLat);
            orgLocation.setLongitude(m_orgLng);
        }else {
            m_lat = LocationInfo.getInstance().lat();
            m_lng = LocationInfo.getInstance().lng();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mMap) {
                googleMap = mMap;
                map_ready = true;
                // The pin can only be drawn once googleMap exists, so the first marker and the tap
                // listener are set up here rather than in onCreate.
                updateMarker();
                addMapClickListener();
            }
        });
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    private void updateMarker() {
        if (!map_ready) return;

        // Only one pin is kept: the previous marker is removed before a new one is added.
        if (m_markerMe != null)
            m_markerMe.remove();

        m_posMe = new LatLng(m_lat, m_lng);
        MarkerOptions options = new MarkerOptions()
                .position(m_posMe)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                .title(m_titleAddress);

        // After adding the marker, the zoom is chosen: 18 on the first call (m_zoom still 0),
        // afterwards the camera's current zoom, so a tap re-centres the map without undoing the
        // user's own zoom.
        m_markerMe = googleMap.addMarker(options);

        /// drawing map.
        if (m_zoom == 0)
            m_zoom = 18;
        else
            m_zoom = googleMap.getCameraPosition().zoom;

        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(m_posMe)
                .zoom(m_zoom)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

    }

    private void addMapClickListener() {
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            public void onMapClick( final LatLng position )
            {
                fetchAddress(position);
            }
        });
    }

    private void fetchAddress(final LatLng position) {
        double lat = position.latitude;
        double lon = position.longitude;

        desLocation.setLatitude(lat);
        desLocation.setLongitude(lon);

        // distanceTo returns metres; for example, a tap 1.2 km from the opening address shows a
        // toast and leaves the pin and m_address unchanged.
        if (orgLocation.distanceTo(desLocation) > 1000){
            Utils.showToast(R.string.lbl_you_must_locate_within_1000m);
            return;
        }

        m_lat = lat;
        m_lng = lon;
        // Only the coordinates change here; m_titleAddress is not updated, so the redrawn marker
        // keeps the original address as its title.
        m_address.setLatLng(m_lat, m_lng);

        updateMarker();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close){
            onClickBtnBack();
        }else if (v.getId() == R.id.btn_ok){
            onClickBtnSet();
        }
    }

    private void onClickBtnBack() {
        onBackPressed();
    }
    private void onClickBtnSet() {
        // Without a session address m_address is null, so OK shows a prompt instead of saving.
        if (m_address != null) {
            Session.getInstance().setAddress(m_address);
            Session.getInstance().settedAddress(true);
            onBackPressed();
        }else {
            Utils.showToast(R.string.msg_select_your_address);
        }

    }

    private void showProgressHud() {
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setAnimationSpeed(1);

        progressHUD.show();
    }
    private void hideProgressHud() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressHUD != null)
                    progressHUD.dismiss();
            }
        });
    }
}
