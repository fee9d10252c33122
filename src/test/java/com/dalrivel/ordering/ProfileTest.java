/*
 * Drives the account tab against TestServer: editing the profile, changing the photo, managing
 * saved cards and places, switching the language, and signing out. account() opens home and
 * switches to the account tab. me() reads the user back from the server by logging in over HTTP,
 * so the checks see what was stored rather than what the screens show. Stripe's token step
 * succeeds only where a test turns it on, and that test resets it in a finally.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.helper.PaymentHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.PaymentManager;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.account.card.AddCardActivity;
import com.dalrivel.ordering.ui.main.account.card.CardListActivity;
import com.dalrivel.ordering.ui.start.StartActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.Session;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

public class ProfileTest extends AppTest {
    /**
     * btn_update exists only once the account layout is showing, so callers always get a ready
     * screen.
     */
    private MainActivity account() throws Exception {
        MainActivity main = home();
        main.changeTab(Tab.ACCOUNT);
        TestServer.waitFor(() -> main.findViewById(R.id.btn_update) != null);
        return main;
    }

    /**
     * Logs in afresh by posting a form with the current email and the password the tests use, and
     * returns the result object, which holds the user as the server keeps it.
     */
    private static JSONObject me() throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Url.base_url("auth")).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.getOutputStream().write(("email=" + AppInfo.getInstance().user().email() + "&password=secret1").getBytes());
        return new JSONObject(new String(connection.getInputStream().readAllBytes())).getJSONObject("result");
    }

    @Test
    public void viewAndEditTheProfile() throws Exception {
        MainActivity main = account();
        assertEquals("Ana Lopez", text(main, R.id.lbl_name));
        click(main, R.id.btn_edit);
        // An empty first name is refused with a toast.
        type(main, R.id.txt_first_name, "");
        click(main, R.id.btn_update);
        assertEquals(string(R.string.msg_enter_first_name), toast());
        type(main, R.id.txt_first_name, "Łucja");
        type(main, R.id.txt_email, "anna@example.com");
        type(main, R.id.txt_password, "secret1");
        // Changing the email raises a confirming dialog, and the update goes through only after
        // its OK is pressed.
        click(main, R.id.btn_update);
        assertEquals(string(R.string.msg_exit_email), dialogText(R.id.lbl_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        TestServer.waitFor(() -> string(R.string.msg_success).equals(toast()));
        // Both the non-ASCII first name and the new email must reach the server exactly as typed.
        JSONObject stored = me();
        assertEquals("Łucja", stored.getString("name"));
        assertEquals("anna@example.com", stored.getString("email"));
        // The header label rejoins the new first name with the unchanged last name.
        TestServer.waitFor(() -> text(main, R.id.lbl_name).equals("Łucja Lopez"));
    }

    @Test
    public void changeTheProfilePhoto() throws Exception {
        MainActivity main = account();
        click(main, R.id.img_camera);
        // Without the camera permission, the first tap only starts the permission request.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With the permission granted, the second tap reaches the picker, and a gallery image is
        // chosen.
        click(main, R.id.img_camera);
        pickFromGallery(main);
        // The upload runs asynchronously, so the server's user is polled until its photo points at
        // the server's image path; the image is then fetched to prove it was stored with content.
        TestServer.waitFor(() -> me().getString("photo").startsWith("https://api4.foodapp.example/images/"));
        HttpURLConnection image = (HttpURLConnection) new URL(me().getString("photo")).openConnection();
        assertEquals(200, image.getResponseCode());
        assertTrue(image.getInputStream().readAllBytes().length > 0);
    }

    @Test
    public void manageSavedCards() throws Exception {
        MainActivity main = account();
        addCard("tok_visa_4242");
        addCard("tok_card_5555");
        click(main, R.id.btn_saved_cards);
        CardListActivity cards = next(main, CardListActivity.class);
        // Waits for the list to show 3 rows after the two cards are added.
        TestServer.waitFor(() -> count(cards, R.id.recycler_view) == 3);
        assertEquals("xxxx-xxxx-xxxx-5555", text(row(cards.findViewById(R.id.recycler_view), 1), R.id.lbl_card_number));
        // Tapping row 1, the card ending 5555, makes that card the default on the server.
        row(cards.findViewById(R.id.recycler_view), 1).findViewById(R.id.item_card).performClick();
        TestServer.waitFor(() -> serverList("payments/stripe/cards").getJSONObject(1).getBoolean("default"));
        // Removing row 0 leaves one card on the server and two rows on screen.
        row(cards.findViewById(R.id.recycler_view), 0).findViewById(R.id.btn_remove).performClick();
        TestServer.waitFor(() -> serverList("payments/stripe/cards").length() == 1);
        TestServer.waitFor(() -> count(cards, R.id.recycler_view) == 2);
        click(cards, R.id.btn_accept);
        // Accepting stores the remaining card's server id as Session's selected card.
        assertEquals(serverList("payments/stripe/cards").getJSONObject(0).getString("id"), Session.getInstance().selectedCard());
    }

    @Test
    public void addACardOnlyWhenStripeMakesAToken() throws Exception {
        MainActivity main = account();
        // The Stripe key arrives from the server after the account page loads, and without it
        // adding a card stops early, as the next test shows.
        TestServer.waitFor(() -> !Session.getInstance().stripeApiKey().isEmpty());
        click(main, R.id.btn_saved_cards);
        CardListActivity cards = next(main, CardListActivity.class);
        AddCardActivity add = next(cards, AddCardActivity.class);
        // An empty form is refused with the card-number toast.
        click(add, R.id.btn_add);
        assertEquals(string(R.string.msg_enter_card_number), toast());
        android.widget.EditText number = add.findViewById(R.id.txt_card_number);
        // Digits are appended one at a time so the card-number formatting runs on each keystroke
        // and groups them in fours.
        for (char digit : "4242424242424242".toCharArray()) number.append(String.valueOf(digit));
        assertEquals("4242 4242 4242 4242", text(add, R.id.txt_card_number));
        android.widget.EditText expiry = add.findViewById(R.id.txt_expire_data);
        // An expiry typed as "1/30" is kept as typed, with no padding of the month.
        for (char key : "1/30".toCharArray()) expiry.append(String.valueOf(key));
        assertEquals("1/30", text(add, R.id.txt_expire_data));
        type(add, R.id.txt_cvc, "123");
        // While token creation fails, adding a card shows Stripe's error and nothing is saved on
        // the server.
        click(add, R.id.btn_add);
        assertEquals("Stripe is not available", toast());
        assertEquals(0, serverList("payments/stripe/cards").length());

        // setSucceeds is static, so the finally turns it back off for the other tests.
        Stripe.setSucceeds(true);
        try {
            click(add, R.id.btn_add);
            TestServer.waitFor(() -> serverList("payments/stripe/cards").length() == 1);
            JSONObject card = serverList("payments/stripe/cards").getJSONObject(0);
            // The saved card carries the last four digits and the brand taken from the token.
            assertEquals("4242", card.getString("last4"));
            assertEquals("Visa", card.getString("brand"));
        } finally {
            Stripe.setSucceeds(false);
        }
    }

    @Test
    public void withoutAStripeKeyTheAddButtonDoesNothing() throws Exception {
        logIn("ana@example.com", "secret1");
        // Opening the add-card screen right after login, without the account page, leaves no
        // Stripe key loaded, so the invalid-token toast shows on opening and again on add.
        AddCardActivity add = start(AddCardActivity.class);
        assertEquals(string(R.string.msg_invalid_token), toast());
        type(add, R.id.txt_card_number, "4242424242424242");
        type(add, R.id.txt_expire_data, "12/30");
        type(add, R.id.txt_cvc, "123");
        click(add, R.id.btn_add);
        assertEquals(string(R.string.msg_invalid_token), toast());
    }

    @Test
    public void manageSavedPlacesFromTheAccountPage() throws Exception {
        MainActivity main = account();
        click(main, R.id.btn_saved_places);
        TestServer.waitFor(() -> main.findViewById(R.id.address_list_view) != null);
        // Continue leads back from the saved places to the account page, and its sign-out button
        // proves the return.
        click(main, R.id.btn_continue);
        TestServer.waitFor(() -> main.findViewById(R.id.btn_sign_out) != null);
    }

    @Test
    public void switchTheLanguage() throws Exception {
        MainActivity main = account();
        MaterialSpinner languages = main.findViewById(R.id.spinner_lang);
        TestServer.waitFor(() -> languages.getItems() != null && languages.getItems().size() == 2);
        assertEquals("[English, Español]", languages.getItems().toString());
        // The spinner's listener is a private field, so reflection reads it and calls it as if the
        // user chose item 1, Español.
        java.lang.reflect.Field field = MaterialSpinner.class.getDeclaredField("onItemSelectedListener");
        field.setAccessible(true);
        ((MaterialSpinner.OnItemSelectedListener) field.get(languages)).onItemSelected(languages, 1, 1, "Español");
        // The choice changes the app language, the language segment in server URLs, the resources'
        // locale, and the rendered labels.
        assertEquals("es", AppInfo.getInstance().lang());
        assertTrue(Url.base_url("orders").contains("/v400/es/dalrivel/"));
        assertEquals("es", main.getResources().getConfiguration().locale.getLanguage());
        TestServer.waitFor(() -> text(main, R.id.lbl_sign_out).equals("Cerrar sesión"));
    }

    @Test
    public void signOut() throws Exception {
        MainActivity main = account();
        click(main, R.id.btn_sign_out);
        // Signing out returns to StartActivity and clears the logged-in state.
        next(main, StartActivity.class);
        assertTrue(!AppInfo.getInstance().isLogined());
    }
}
