/*
 * Robolectric tests for adding, fine-tuning, editing, deleting and choosing delivery addresses,
 * and for the delivery-or-pickup choice. For the whole class, the platform Geocoder is replaced by
 * FedGeocoder, so a search result resolves to exactly the point the test fed in. Results are
 * checked both on screen and in the server's stored list from serverList. Asynchronous updates are
 * polled with TestServer.waitFor.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import com.dalrivel.ordering.constants.OrderType;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.address.AddressActivity;
import com.dalrivel.ordering.ui.address.MapActivity;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.Session;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = AddressTest.FedGeocoder.class)
public class AddressTest extends AppTest {
    /** The device's geocoder, fed by the test: every lookup finds the point it was given. */
    @Implements(Geocoder.class)
    public static class FedGeocoder {
        /**
         * Static, so a feed stays until the next call to feedGeocoder; until then the list is
         * empty and a lookup finds nothing.
         */
        static List<Address> s_found = Collections.emptyList();

        /**
         * Only the overload that takes bounds and a listener is replaced. The name, max and bounds
         * are ignored, and the listener is called at once, on the calling thread, with the fed
         * list.
         */
        @Implementation
        protected void getFromLocationName(String name, int max, double lowerLeftLat, double lowerLeftLng,
                double upperRightLat, double upperRightLng, Geocoder.GeocodeListener listener) {
            listener.onGeocode(s_found);
        }
    }

    private static void feedGeocoder(double lat, double lng) {
        // Only the coordinates are set; the Address carries no address lines.
        Address found = new Address(Locale.US);
        found.setLatitude(lat);
        found.setLongitude(lng);
        FedGeocoder.s_found = Collections.singletonList(found);
    }

    @Test
    public void addADeliveryAddress() throws Exception {
        logIn("ana@example.com", "secret1");
        MainActivity main = start(MainActivity.class);
        // With no saved addresses, row 0 of the list is the row holding the add-new-address
        // button.
        row(main.findViewById(R.id.address_list_view), 0).findViewById(R.id.btn_add_new_address).performClick();
        AddressActivity address = next(main, AddressActivity.class);

        type(address, R.id.txt_internal_number, "4B");
        type(address, R.id.txt_search, "columbus");
        // Fed before the click, because clicking the search result is what starts the geocoder
        // lookup.
        feedGeocoder(40.7760, -73.9780);
        row(address.findViewById(R.id.address_list), 0).performClick();
        // The map marker lands on the fed latitude once the lookup has been handled.
        TestServer.waitFor(() -> markerAt(address, 40.7760));
        // Picking a place keeps the internal number typed before it.
        assertEquals("4B", text(address, R.id.txt_internal_number));
        type(address, R.id.txt_notes, "Ring twice");
        click(address, R.id.btn_building);
        click(address, R.id.btn_save);
        MainActivity back = next(address, MainActivity.class);

        JSONArray saved = serverList("users/1/addresses");
        assertEquals(1, saved.length());
        // The stored text comes from the chosen search result, while the stored latitude is the
        // fed one.
        assertEquals("Columbus Avenue, New York, NY, USA", saved.getJSONObject(0).getString("address"));
        assertEquals("4B", saved.getJSONObject(0).getString("internal_number"));
        assertEquals("building", saved.getJSONObject(0).getString("tag"));
        assertEquals(40.7760, saved.getJSONObject(0).getJSONObject("location").getDouble("lat"), 1e-6);
        // Two rows means the saved address plus the add-new row.
        TestServer.waitFor(() -> count(back, R.id.address_list_view) == 2);
        TextView first = row(back.findViewById(R.id.address_list_view), 0).findViewById(R.id.lbl_address);
        // The label joins the address and the internal number with ", ".
        assertEquals("Columbus Avenue, New York, NY, USA, 4B", first.getText().toString());
    }

    private static boolean markerAt(AddressActivity address, double lat) {
        // A one-element array is used because the lambda cannot assign a local. Until the map
        // callback has run the result is false, which is why callers poll it.
        final boolean[] found = {false};
        ((MapView) address.findViewById(R.id.map_view)).getMapAsync(map -> found[0] = !map.markers().isEmpty()
                && map.markers().get(0).getPosition().latitude == lat);
        return found[0];
    }

    @Test
    public void fineTuneThePinWithin1000Metres() throws Exception {
        mainScreen();
        Session.getInstance().setAddress(AddressManager.getInstance().addressList().get(0));
        // AddressActivity reads the address and the EDIT action from the Session, so both are set
        // before it starts.
        Session.getInstance().setActionType(com.dalrivel.ordering.constants.Consts.ActionType.EDIT);
        AddressActivity address = start(AddressActivity.class);
        click(address, R.id.btn_put_location);
        MapActivity map = next(address, MapActivity.class);
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> m.click(new LatLng(40.7900, -73.9691)));
        assertEquals(string(R.string.lbl_you_must_locate_within_1000m), toast());
        ((MapView) map.findViewById(R.id.mapView)).getMapAsync(m -> m.click(new LatLng(40.7800, -73.9691)));
        click(map, R.id.btn_ok);
        // OK stores the accepted pin's latitude in the Session address and marks the address as
        // set.
        assertEquals(40.7800, Session.getInstance().address().lat(), 1e-9);
        assertTrue(Session.getInstance().isSettedAddress());
    }

    @Test
    public void editASavedAddress() throws Exception {
        MainActivity main = mainScreen();
        row(main.findViewById(R.id.address_list_view), 0).findViewById(R.id.btn_edit).performClick();
        AddressActivity address = next(main, AddressActivity.class);
        type(address, R.id.txt_internal_number, "12");
        comeBack(address);
        click(address, R.id.btn_heart);
        click(address, R.id.btn_save);
        MainActivity back = next(address, MainActivity.class);
        assertEquals("12", serverList("users/1/addresses").getJSONObject(0).getString("internal_number"));
        // The new label shows asynchronously, so it is polled.
        TestServer.waitFor(() -> ((TextView) row(back.findViewById(R.id.address_list_view), 0).findViewById(R.id.lbl_address))
                .getText().toString().equals("Central Park West, New York, NY, USA, 12"));
    }

    @Test
    public void deleteASavedAddress() throws Exception {
        MainActivity main = mainScreen();
        row(main.findViewById(R.id.address_list_view), 0).findViewById(R.id.btn_remove).performClick();
        TestServer.waitFor(() -> AddressManager.getInstance().addressList().isEmpty());
        assertEquals(0, serverList("users/1/addresses").length());
        // With the last address gone, row 0 is the add-new row again.
        assertTrue(row(main.findViewById(R.id.address_list_view), 0).findViewById(R.id.btn_add_new_address) != null);
    }

    @Test
    public void anAddressChosenButDeletedElsewhereIsNoLongerChosen() throws Exception {
        logIn("ana@example.com", "secret1");
        addAddress("Broadway, New York, NY, USA", 40.7740, -73.9820);
        addAddress("Park Avenue, New York, NY, USA", 40.7700, -73.9650);
        MainActivity main = start(MainActivity.class);
        // With two addresses, the selection settles on index 1, the later one added.
        TestServer.waitFor(() -> AddressManager.getInstance().getSelectedAddress() == 1);
        // The address is removed without the app's knowledge, so the app only learns of it from
        // the refetched list.
        delete(AddressManager.getInstance().addressList().get(1).getId());
        AddressManager.getInstance().fetchAddressList();
        TestServer.waitFor(() -> AddressManager.getInstance().addressList().size() == 1);
        // The selection is cleared to -1 rather than moved to the remaining address.
        assertEquals(-1, AddressManager.getInstance().getSelectedAddress());
        assertEquals(null, AddressManager.getInstance().selectedAddress());
    }

    /** Deletes the address on the server, as the user's other device would. */
    private static void delete(int addressId) throws Exception {
        HttpURLConnection gone = (HttpURLConnection) new URL(Url.address(1, addressId)).openConnection();
        gone.setRequestMethod("DELETE");
        // The app's full token makes the server treat the request as coming from the same user.
        gone.setRequestProperty("Authorization", AppInfo.getInstance().fullToken());
        assertEquals(200, gone.getResponseCode());
    }

    @Test
    public void chooseTheActiveAddressClearsACartAfterAsking() throws Exception {
        logIn("ana@example.com", "secret1");
        addAddress("Broadway, New York, NY, USA", 40.7740, -73.9820);
        addAddress("Park Avenue, New York, NY, USA", 40.7700, -73.9650);
        Product product = new Product("{\"id\":105,\"price\":6}");
        product.setProductCount(1);
        // A product in the cart is what makes choosing another address ask before going on.
        Session.getInstance().cart().addProduct(product);
        MainActivity main = start(MainActivity.class);
        TestServer.waitFor(() -> AddressManager.getInstance().getSelectedAddress() == 1);

        row(main.findViewById(R.id.address_list_view), 0).findViewById(R.id.lbl_address).performClick();
        // The yes button of the confirmation dialog opened by the click.
        TextView yes = findButton(string(R.string.lbl_yes));
        yes.performClick();
        TestServer.waitFor(() -> AddressManager.getInstance().getSelectedAddress() == 0);
        assertTrue(serverList("users/1/addresses").getJSONObject(0).getBoolean("default"));
        assertTrue(!serverList("users/1/addresses").getJSONObject(1).getBoolean("default"));
        // Accepting empties the cart and moves the default flag on the server to the chosen
        // address.
        assertEquals(0, Session.getInstance().cart().productCount());

        // When the server refuses the change (the address went elsewhere), the cart stays.
        Session.getInstance().cart().addProduct(product);
        delete(AddressManager.getInstance().addressList().get(1).getId());
        // The second address no longer exists on the server, so the change is refused. The
        // selection stays at 0 and the cart keeps its product.
        row(main.findViewById(R.id.address_list_view), 1).findViewById(R.id.lbl_address).performClick();
        findButton(string(R.string.lbl_yes)).performClick();
        TestServer.waitFor(() -> toast() != null && toast().contains("Address"));
        assertEquals(0, AddressManager.getInstance().getSelectedAddress());
        assertEquals(1, Session.getInstance().cart().productCount());

        click(main, R.id.btn_continue);
        // Continue moves on to the business list.
        TestServer.waitFor(() -> main.findViewById(R.id.business_list_view) != null);
    }

    private static TextView findButton(String text) throws Exception {
        // Waits for the newest dialog to show, searches its whole decor view for views with the
        // given text, and returns the first. If the text is absent, found.get(0) throws
        // IndexOutOfBoundsException.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.view.ViewGroup root = (android.view.ViewGroup) ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return (TextView) found.get(0);
    }

    @Test
    public void chooseDeliveryOrPickup() throws Exception {
        MainActivity main = mainScreen();
        // The saved address from mainScreen becomes the selection (index 0) before the order type
        // is changed.
        TestServer.waitFor(() -> AddressManager.getInstance().getSelectedAddress() == 0);
        click(main, R.id.btn_pickup);
        assertEquals(OrderType.PICKUP, Session.getInstance().orderType());
        click(main, R.id.btn_continue);
        TestServer.waitFor(() -> main.findViewById(R.id.lbl_delivery_type) != null);
        // After continuing, the header shows the pickup label.
        assertEquals(string(R.string.lbl_pickup_from), ((TextView) main.findViewById(R.id.lbl_delivery_type)).getText().toString());
    }
}
