/*
 * Lets the user pick or edit a delivery address, either by typing into a search box backed by a
 * place search or by working from a preset, device or session address, and then saves it to the
 * server. Search results fill a list; tapping one geocodes it and moves a single map marker to the
 * result. m_selAddress holds the working address, and updateUI copies it into the fields and the
 * map. Two one-shot flags stop text set by code from starting a new search. The Session singleton
 * carries the address and typed fields between this screen and MapActivity, and the action type in
 * Session decides whether Save adds or updates.
 */
package com.dalrivel.ordering.ui.address;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.dalrivel.ordering.api.GoogleAddressApi;
import com.dalrivel.ordering.api.GooglePlaceApi;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.gps.LocationInfo;
import com.dalrivel.ordering.gps.LocationInfoListener;
import com.dalrivel.ordering.gps.PermissionsManager;
import com.dalrivel.ordering.helper.AddressHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.signup.RegisterActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener for place search results, button clicks, search-list taps and location
 * updates, so every callback shares the fields below.
 */
public class AddressActivity extends AppCompatActivity implements GooglePlaceApi.GooglePlaceApiListener, View.OnClickListener, ItemOnClickListener, LocationInfoListener {

    ActionBar actionBar;
    EditText txtSearch;
    ClickImageButton btnRemoveSearch;
    RecyclerView addressList;

    MapView mapView;
    ClickButton btnPutLocation;
    EditText txtInternalNumber;
    View vLine;
    EditText txtZipcode;
    EditText txtNotes;
    ClickImageButton btnHome;
    ClickImageButton btnBuilding;
    ClickImageButton btnHeart;
    ClickImageButton btnPlus;
    ClickButton btnSave;

    /**
     * The adapter is built around the first list, and later result lists are handed to it through
     * update.
     */
    SearchAddressAdapter m_addressAdapter;
    List<AddressInfo> m_addressList = new ArrayList<>();

    private GoogleMap googleMap;
    /**
     * Set only in onMapReady; until then updateMarker returns at once, and the marker is drawn
     * when the map arrives.
     */
    boolean map_ready = false;
    Marker m_markerMe = null;
    LatLng m_posMe = null;
    /**
     * A value of 0 means the camera has not been placed yet, so updateMarker uses a start zoom the
     * first time and keeps the user's zoom after that.
     */
    float m_zoom = 0.0f;

    KProgressHUD progressHUD;
    /**
     * Each flag swallows exactly one afterTextChanged call, the one caused by a setText from code,
     * so showing an address does not start a search. If both are set, two text changes are needed
     * to clear them.
     */
    boolean m_isSettingAddress = false;
    boolean m_isAutoComplete = false;           // auto complete select

    /**
     * These coordinates feed updateMarker. updateUI reloads them from m_selAddress before each
     * redraw.
     */
    double      m_lat, m_lng;
    AddressInfo m_selAddress;
    /**
     * Tag of the address being edited. It starts as HOME and is replaced by the stored tag in edit
     * mode or by a tag-button tap.
     */
    private String addressTag = AddressInfo.HOME;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the layout inflates with the chosen
        // locale's strings.
        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_address);

        LangUtils.getInstance().setActivity(this);

        actionBar = findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnBack();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        txtSearch = findViewById(R.id.txt_search);
        btnRemoveSearch = findViewById(R.id.btn_remove_search);
        addressList = findViewById(R.id.address_list);
        mapView = findViewById(R.id.map_view);
        btnPutLocation = findViewById(R.id.btn_put_location);
        txtInternalNumber = findViewById(R.id.txt_internal_number);
        vLine = findViewById(R.id.v_line);
        txtZipcode = findViewById(R.id.txt_zipcode);
        txtNotes = findViewById(R.id.txt_notes);
        btnHome = findViewById(R.id.btn_home);
        btnBuilding = findViewById(R.id.btn_building);
        btnHeart = findViewById(R.id.btn_heart);
        btnPlus = findViewById(R.id.btn_plus);
        btnSave = findViewById(R.id.btn_save);

        btnRemoveSearch.setOnClickListener(this);
        btnPutLocation.setOnClickListener(this);
        btnHome.setOnClickListener(this);
        btnBuilding.setOnClickListener(this);
        btnHeart.setOnClickListener(this);
        btnPlus.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The flag checks come first so text put in by code returns before the remove
                // button or a search is touched.
                if(m_isAutoComplete) {
                    m_isAutoComplete = false;
                    return;
                }

                if(m_isSettingAddress) {
                    m_isSettingAddress = false;
                    return;
                }

                String search = txtSearch.getText().toString();
                // An empty box only hides the clear button and does not search, so clearing the
                // field leaves the last result list as it is.
                if(search.equals("")) {
                    btnRemoveSearch.setVisibility(View.GONE);
                } else {
                    btnRemoveSearch.setVisibility(View.VISIBLE);

                    // Results come back through onSuccess on this activity.
                    GooglePlaceApi placeApi = GooglePlaceApi.getInstance(AddressActivity.this);
                    placeApi.search(search);
                }
            }
        });

        if (addressList != null) {
            addressList.setLayoutManager(new LinearLayoutManager(this));
            m_addressAdapter = new SearchAddressAdapter(m_addressList, this);
            addressList.setAdapter(m_addressAdapter);
        }

        // initUI runs before the branches below so the Session's typed fields are shown at once.
        // updateUI in onStart overwrites them if an address is selected by then.
        initUI();

        // A new address that has not come back from the map screen starts from either the
        // configured preset or the device position.
        if (Session.getInstance().actionType() == Consts.ActionType.ADD && !Session.getInstance().isSettedAddress()) {

            if (m_selAddress == null) m_selAddress = new AddressInfo();

            // In this mode the street and coordinates come from Config. The street is also
            // searched, and the first match supplies only the name fields, because setAddress is
            // called with false and no geocode runs.
            if(Config.GOOGLE_AUTOCOMPLETE_SELECTION_REQUIRED) {
                JSONObject location = new JSONObject();
                try {
                    location.put("lat", Config.ADDRESS_LAT);
                    location.put("lng", Config.ADDRESS_LNG);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                m_selAddress.setAddress(Config.ADDRESS_STREET);
                m_selAddress.setLocation(location);

                m_lat = Config.ADDRESS_LAT;
                m_lng = Config.ADDRESS_LNG;

                if(!Config.ADDRESS_STREET.equals("")) {
                    // The flag is raised before setText, so the preset street does not start a
                    // second search through the text watcher.
                    m_isAutoComplete = true;
                    txtSearch.setText(Config.ADDRESS_STREET);

                    GooglePlaceApi.getInstance(new GooglePlaceApi.GooglePlaceApiListener() {
                        @Override
                        public void onSuccess(List<AddressInfo> addressInfoList) {
                            if(addressInfoList.size() > 0) {
                                setAddress(addressInfoList.get(0), false);
                            }
                        }

                    }).search(Config.ADDRESS_STREET);
                }
            } else {
                // The device position is used as it stands. The address text stays whatever a new
                // AddressInfo holds until the user picks a result.
                m_lat = LocationInfo.getInstance().lat();
                m_lng = LocationInfo.getInstance().lng();

                JSONObject location = new JSONObject();
                try {
                    location.put("lat", m_lat);
                    location.put("lng", m_lng);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                m_selAddress.setLocation(location);
            }
        } else if(Session.getInstance().actionType() == Consts.ActionType.EDIT || Session.getInstance().isSettedAddress()) {
            Session.getInstance().settedAddress(false);

            m_selAddress = Session.getInstance().address();
            m_lat = m_selAddress.lat();
            m_lng = m_selAddress.lng();

            addressTag = m_selAddress.tag();
        }

        // The MapView is given onCreate and onResume here, and onDestroy later. No other lifecycle
        // calls are forwarded in this activity.
        mapView.onCreate(savedInstanceState);
        mapView.onResume();

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                AddressActivity.this.googleMap = googleMap;
                AddressActivity.this.map_ready = true;
                AddressActivity.this.updateMarker();
                AddressActivity.this.addMapClickListener();
            }
        });

        // Permissions are checked last, after the map request has been made.
        enablePermissions();
    }

    private void addMapClickListener() {
        // Any tap on the map opens the map screen the same way as the put-location button.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                onClickBtnPutLocation();
            }
        });
    }

    /**
     * Replaces the single marker instead of adding another, then animates the camera to it.
     */
    private void updateMarker() {
        if(!this.map_ready) return;
        if(this.m_markerMe != null) this.m_markerMe.remove();

        String nickname = AppInfo.getInstance().user().userName();
        this.m_posMe = new LatLng(m_lat, m_lng);

        MarkerOptions me = new MarkerOptions()
                .position(this.m_posMe)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker))
                .title(nickname);

        this.m_markerMe = this.googleMap.addMarker(me);

        // Example: on the first call m_zoom is 0, so it becomes 18. If the user then zooms to 15,
        // the next call reads 15 from the camera and keeps it.
        if (this.m_zoom == 0.0f) this.m_zoom = 18;
        else this.m_zoom = this.googleMap.getCameraPosition().zoom;

        CameraPosition camPos = new CameraPosition.Builder().target(this.m_posMe).zoom(this.m_zoom).build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(camPos));
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every return to the screen, so a selection kept in onStop comes back into the
        // fields.
        updateUI();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Kept for updateUI when the screen shows again, so the typed text is not lost.
        if (m_selAddress != null) keepTypedText();
    }

    /** Copies the typed internal number and notes into m_selAddress, which updateUI shows. */
    private void keepTypedText() {
        m_selAddress.setInternalNumber(txtInternalNumber.getText().toString());
        m_selAddress.setAddressNotes(txtNotes.getText().toString());
    }

    @Override
    protected void onDestroy() {
        // The map view is destroyed before the activity's own teardown.
        mapView.onDestroy();
        super.onDestroy();
    }

    private void initUI() {
        addressList.setVisibility(View.GONE);
        btnRemoveSearch.setVisibility(View.GONE);

        // When zip codes are off, the field and its divider are hidden together. Save still sends
        // the field's text.
        if(!Config.IS_ENABLE_ZIP_CODE) {
            vLine.setVisibility(View.GONE);
            txtZipcode.setVisibility(View.GONE);
        }

        // Prefills from Session, which onClickBtnPutLocation writes before it opens the map
        // screen.
        txtInternalNumber.setText(Session.getInstance().internalNumber());
        txtNotes.setText(Session.getInstance().addressNotes());
    }

    private void initializeLocationEngine() {
        // The engine is set up and this listener added only once per process. If LocationInfo was
        // already set up elsewhere, this activity is not added as a listener.
        if(!LocationInfo.getInstance().isInited()) {
            LocationInfo.getInstance().setup(this);
            LocationInfo.getInstance().addListener(this);
        }
    }

    private void enablePermissions() {
        // Both checks are separate. On first run without permission, only the request fires. After
        // the grant, onRequestPermissionsResult calls this again and the first branch sets up the
        // engine.
        if (PermissionsManager.areLocationPermissionsGranted(this)) {
            initializeLocationEngine();
        }
        if (!PermissionsManager.areLocationPermissionsGranted(this)) {
            PermissionsManager.requestLocationPermissions(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only a granted answer to the location request code goes back through enablePermissions.
        // A denial leaves the engine off.
        if (PermissionsManager.isGranted(grantResults) && requestCode == PermissionsManager.REQUEST_LOCATION_PERMISSIONS_CODE) {
            // Permission is now granted from user
            enablePermissions();
        }
    }

    @Override
    public void updateLocation(Location location) {
        // Location updates are only logged. Coordinates used on this screen are read from
        // LocationInfo when needed.
        Log.i("Location: ", "" + location.getLatitude() + ", " + location.getLongitude());
    }

    private void updateUI() {
        if(m_selAddress != null) {
            // Raised before setText so the watcher treats the address text as set by code.
            m_isSettingAddress = true;
            txtSearch.setText(m_selAddress.address());
            txtNotes.setText(m_selAddress.addressNotes());
            txtInternalNumber.setText(m_selAddress.internalNumber());
            addressList.setVisibility(View.GONE);

            // The marker position always follows m_selAddress, so a new location must be stored in
            // it before this runs.
            m_lat = m_selAddress.lat();
            m_lng = m_selAddress.lng();
            updateMarker();
        }

        // All four tag buttons are reset to the border colour, then the matching one is tinted. A
        // tag that matches none leaves all four grey.
        btnHome.setColorFilter(ContextCompat.getColor(this, R.color.border));
        btnBuilding.setColorFilter(ContextCompat.getColor(this, R.color.border));
        btnHeart.setColorFilter(ContextCompat.getColor(this, R.color.border));
        btnPlus.setColorFilter(ContextCompat.getColor(this, R.color.border));

        if(addressTag.equals(AddressInfo.HOME)) {
            btnHome.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (addressTag.equals(AddressInfo.BUILDING)) {
            btnBuilding.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (addressTag.equals(AddressInfo.FAVORITE)) {
            btnHeart.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        } else if (addressTag.equals(AddressInfo.OTHER)) {
            btnPlus.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary));
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, MainActivity is started, so back never leaves the user
        // without a main screen.
        super.onBackPressed();

        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    @Override
    public void onSuccess(List<AddressInfo> addressInfoList) {
        // The list reference is replaced, not filled, and the callback may arrive off the UI
        // thread. The list, views and adapter change together inside runOnUiThread, so a tap
        // indexes the list that is shown.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                m_addressList = addressInfoList;
                if(m_addressList.size() > 0) addressList.setVisibility(View.VISIBLE);
                else addressList.setVisibility(View.GONE);

                m_addressAdapter.update(m_addressList);
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id, because one listener serves all of them.
        int id = view.getId();
        if (id == R.id.btn_remove_search) {
            onClickBtnRemoveSearch();
        } else if (id == R.id.btn_put_location) {
            onClickBtnPutLocation();
        } else if (id == R.id.btn_home) {
            onChangedTag(AddressInfo.HOME);
        } else if (id == R.id.btn_building) {
            onChangedTag(AddressInfo.BUILDING);
        } else if (id == R.id.btn_heart) {
            onChangedTag(AddressInfo.FAVORITE);
        } else if (id == R.id.btn_plus) {
            onChangedTag(AddressInfo.OTHER);
        } else if (id == R.id.btn_save) {
            onClickBtnSave();
        }
    }

    private void onChangedTag(String tag) {
        addressTag = tag;
        // updateUI rewrites the notes and internal number from m_selAddress, so the typed text is
        // saved into it first or it would be lost.
        if (m_selAddress != null) keepTypedText();
        updateUI();
    }

    private void onClickBtnBack() {
        Intent intent;
        // From registration, back returns to the register screen. Otherwise MainActivity is told,
        // through Session, to show its address page.
        if(Session.getInstance().page() == Consts.Page.REGISTER) {
            intent = new Intent(this, RegisterActivity.class);
        } else {
            Session.getInstance().setShowAddressPage(true);
            intent = new Intent(this, MainActivity.class);
        }

        startActivity(intent);
        finish();
    }

    private void onClickBtnRemoveSearch() {
        // Clearing the text goes through the watcher, which hides this button again.
        txtSearch.setText("");
    }

    private void onClickBtnPutLocation() {

        // Nothing is handed to the map screen until an address has been chosen.
        if(m_selAddress == null) {
            Utils.showToast(R.string.lbl_please_choose_address);
            return;
        }

        String addressNotes = txtNotes.getText().toString();
        String internalNumber = txtInternalNumber.getText().toString();

        // The typed fields go both to Session, which initUI reads, and to the address, which
        // updateUI reads, so both paths show the same text after the return.
        Session.getInstance().setAddressNotes(addressNotes);
        Session.getInstance().setInternalNumber(internalNumber);

        m_selAddress.setAddressNotes(addressNotes);
        m_selAddress.setInternalNumber(internalNumber);

        // Session's address is what onCreate reads back in edit mode or when the set-address flag
        // is on.
        Session.getInstance().setAddress(m_selAddress);

        startActivity(new Intent(this, MapActivity.class));
    }

    private void onClickBtnSave() {
        if(m_selAddress == null) {
            Utils.showToast(R.string.msg_select_your_address);
            return;
        }

        // The address object is brought up to date with the typed text before the request is
        // built.
        keepTypedText();

        // Only ADD creates a record. Any other action type updates the existing one by id.
        if (Session.getInstance().actionType() == Consts.ActionType.ADD) {
            addAddress();
        } else {
            updateAddress();
        }
    }

    /**
     * Builds the create request from the user's name and id plus the selected address. The
     * location JSON is sent as a string, and every saved address is marked default.
     */
    private void addAddress() {
        JSONObject params = new JSONObject();
        try {
            params.put("name", AppInfo.getInstance().user().fName());
            params.put("lastname", AppInfo.getInstance().user().lName());
            params.put("user_id", AppInfo.getInstance().user().getId());
            params.put("address", m_selAddress.address());
            params.put("address_notes", txtNotes.getText().toString());
            params.put("location", m_selAddress.location().toString());
            params.put("default", true);
            params.put("internal_number", txtInternalNumber.getText().toString());
            params.put("zipcode", txtZipcode.getText().toString());
            params.put("tag", addressTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.showProgress(this);
        // Success leaves for MainActivity. Failure removes the progress indicator and shows the
        // server message, so the user stays here and can retry.
        AddressHelper.getInstance().addAddress(params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();

                goMainActivity();
            }

            @Override
            public void onFailed(String message) {
                Utils.dismissProgress();
                Utils.showToast(message);
            }
        });
    }

    /**
     * Same fields as addAddress except the user fields, sent against the selected address's id.
     */
    private void updateAddress() {
        JSONObject params = new JSONObject();
        try {
            params.put("address", m_selAddress.address());
            params.put("address_notes", txtNotes.getText().toString());
            params.put("location", m_selAddress.location().toString());
            params.put("default", true);
            params.put("internal_number", txtInternalNumber.getText().toString());
            params.put("zipcode", txtZipcode.getText().toString());
            params.put("tag", addressTag);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.showProgress(this);
        AddressHelper.getInstance().updateAddress(m_selAddress.getId(), params, new BaseListener() {
            @Override
            public void onSuccess() {
                Utils.dismissProgress();

                goMainActivity();
            }

            @Override
            public void onFailed(String message) {
                Utils.dismissProgress();
                Utils.showToast(message);
            }
        });
    }

    private void goMainActivity() {
        Session.getInstance().setShowAddressPage(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * SearchAddressAdapter item click listener
     * @param view
     * @param position
     */
    @Override
    public void onClickItem(View view, int position) {
        // A tap can come before any address exists, so an empty one is made to receive the result.
        if(m_selAddress == null) m_selAddress = new AddressInfo();
        keepTypedText();
        // The position indexes m_addressList, which onSuccess swaps together with the adapter.
        setAddress(m_addressList.get(position), true);
    }

    /**
     * Copies only the name fields. Coordinates change only when isFetchingLocation is true and the
     * geocode returns.
     */
    private void setAddress(AddressInfo address, boolean isFetchingLocation) {
        m_selAddress.setAddress(address.address());
        m_selAddress.setAddressName(address.addressName());
        m_selAddress.setSubAddress(address.subAddress());

        if(isFetchingLocation) {
            // add address to google geocode and get location
            String addressString = m_selAddress.address() + ", " + m_selAddress.subAddress();
            Utils.showProgress(AddressActivity.this);
            new GoogleAddressApi().fetchLocation(AddressActivity.this, addressString, new GoogleAddressApi.GoogleLocationListener() {
                @Override
                public void onSuccess(LatLng location) {
                    // The progress indicator is dismissed before the hop to the UI thread, and
                    // onSuccessLocation handles a null location.
                    Utils.dismissProgress();

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onSuccessLocation(location);
                        }
                    });

                }
            });
        }
    }

    /**
     * Success geocoder api
     * @param location
     */
    private void onSuccessLocation(LatLng location) {
        // A null location means the geocode failed. The names were already copied, but coordinates
        // and marker stay as they were.
        if(location == null) {
            Utils.showToast(R.string.msg_failed);
        } else {
            m_lat = location.latitude;
            m_lng = location.longitude;

            JSONObject locationJson = new JSONObject();
            try {
                locationJson.put("lat", m_lat);
                locationJson.put("lng", m_lng);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The location is stored before updateUI, because updateUI reloads m_lat and m_lng
            // from m_selAddress and would otherwise move the marker back.
            m_selAddress.setLocation(locationJson);

            updateUI();

            updateMarker();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMarker();
                }
            });
        }


    }

    private void fetchAddress()
    {
        // The coordinates are captured once so the stored location is the point that was
        // reverse-geocoded, even if LocationInfo moves during the request.
        final double lat = LocationInfo.getInstance().lat();
        final double lng = LocationInfo.getInstance().lng();

        GoogleAddressApi googleAddressApi = new GoogleAddressApi();
        showProgressHud();
        googleAddressApi.fetchAddress(this, lat, lng, new GoogleAddressApi.GoogleAddressApiListener() {
            @Override
            public void onSuccess(AddressInfo selAddress) {
                // The HUD is hidden for any answer. A null address leaves the selection as it was.
                hideProgressHud();

                if(selAddress != null) {
                    JSONObject location = new JSONObject();
                    try {
                        location.put("lat", lat);
                        location.put("lng", lng);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The names and the captured coordinates replace the selection.
                    // updateAddressInfo then redraws it on the UI thread, because this callback
                    // may not run there.
                    if (m_selAddress == null) m_selAddress = new AddressInfo();
                    m_selAddress.setAddress(selAddress.address());
                    m_selAddress.setAddressName(selAddress.addressName());
                    m_selAddress.setSubAddress(selAddress.subAddress());
                    m_selAddress.setLocation(location);
                    updateAddressInfo();
                }
            }
        });
    }

    private void updateAddressInfo() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateUI();
            }
        });
    }

    private void showProgressHud()
    {
        // Each call builds a new HUD and keeps only the latest, which is the one hideProgressHud
        // dismisses.
        progressHUD = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setBackgroundColor(getResources().getColor(R.color.colorPrimary))
                .setAnimationSpeed(1);
        progressHUD.show();
    }

    private void hideProgressHud()
    {
        // The null check covers a hide that comes before any HUD has been shown.
        if(progressHUD != null) {
            progressHUD.dismiss();
        }
    }
}
