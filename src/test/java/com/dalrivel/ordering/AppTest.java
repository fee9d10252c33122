/*
 * Base class for the Robolectric tests. Before each test it clears the app's static singletons by
 * reflection and starts TestServer. After each test it restores the time zone, tears down every
 * activity it started and drains the main looper. In between, helpers drive the real screens:
 * start() builds an activity and records its controller, and next() picks up the intent a screen
 * fired and builds that screen. Higher-level steps such as home(), business(), product() and
 * checkout() chain these with waits on TestServer.waitFor; business() stores its screen in
 * m_business, which product() and checkout() then use, so it must run first.
 */
package com.dalrivel.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrivel.ordering.helper.AddressHelper;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.confirmation.ConfirmationActivity;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.ui.main.home.checkout.CheckoutActivity;
import com.dalrivel.ordering.ui.main.home.checkout.payment.PaymentMethodActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.AppInfo;
import com.loopj.android.http.RequestParams;

import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.constants.Url;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Each test starts from a fresh app and fresh server data: the app's singletons are dropped and
 * the replacement server is reset. Helpers walk the screens as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Each name is a class under com.dalrivel.ordering that must declare a static field called
     * instance. A listed class without one makes getDeclaredField throw, and every test then fails
     * in setup. A singleton not listed here keeps its state from one test to the next.
     */
    private static final String[] SINGLETONS = {"utils.Session", "utils.AppInfo", "manager.AddressManager",
            "manager.BusinessManager", "manager.CategoryManager", "manager.LangManager", "manager.MessageManager",
            "manager.OrderManager", "manager.PaymentManager", "manager.ProductManager", "manager.MenuManager",
            "manager.SocketManager", "gps.LocationInfo"};
    /**
     * One controller for each activity built by start(), in start order; closeActivities, resume
     * and comeBack find activities here. JUnit 4 builds a new test object for each test, so the
     * list begins empty every time.
     */
    private final List<ActivityController<?>> m_controllers = new ArrayList<>();

    @Before
    public void resetApp() throws Exception {
        for (String name : SINGLETONS) {
            // The field is static, so it is read and later set with null as the target object.
            Field field = Class.forName("com.dalrivel.ordering." + name).getDeclaredField("instance");
            field.setAccessible(true);
            Object instance = field.get(null);
            // Only SocketManager needs more than clearing: its private m_socket is read from the
            // old instance while that instance can still be reached.
            if (instance != null && name.endsWith("SocketManager")) {
                // The previous test's socket would go on delivering its events.
                Field socket = instance.getClass().getDeclaredField("m_socket");
                socket.setAccessible(true);
                if (socket.get(instance) != null) ((io.socket.client.Socket) socket.get(instance)).disconnect();
            }
            // Cleared only after the socket step, because once the field is null the old instance
            // and its socket can no longer be reached from here.
            field.set(null, null);
        }
        TestServer.start();
    }

    /**
     * Read when the class loads, before any clockAt call, and put back after each test so a moved
     * clock never carries into the next one.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    /** Moves the default time zone so that the device's clock reads that time of day now. */
    protected static void clockAt(int hour, int minute) {
        // Milliseconds in a day, as a long so the products below cannot overflow int.
        long day = 24 * 3600_000L;
        // The wanted local time of day in ms, plus five seconds, minus the current UTC instant,
        // reduced into [0, day); adding this offset to now lands on that time of day. Example:
        // 10:45 gives 38,705,000 ms. At 20:00 UTC, which is 72,000,000 ms into the day, that is
        // -33,295,000, and floorMod turns it into 53,105,000.
        long offset = Math.floorMod(((hour * 60L + minute) * 60 + 5) * 1000 - System.currentTimeMillis(), day);
        // Offsets of half a day or more are moved down by a day, so the zone lies between -12h and
        // just under +12h. In the example 53,105,000 becomes -33,295,000, about UTC-9:15, and the
        // clock reads 10:45:05. The local date follows from that offset and can differ from the
        // UTC date.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset >= day / 2 ? offset - day : offset), "clock"));
    }

    @After
    public void closeActivities() {
        TimeZone.setDefault(ZONE);
        for (ActivityController<?> controller : m_controllers) {
            try {
                // Activities the test already finished throw here; the catch lets the remaining
                // controllers still be closed.
                controller.pause().stop().destroy();
            } catch (Exception ignored) {
                // already finished
            }
        }
        // Answers still on their way are let in here, not into the next test's new app.
        for (int i = 0; i < 10; i++) {
            try {
                // Ten rounds of idling the main looper, each followed by 50 ms of sleep, give
                // about half a second for late callbacks to be posted and run; whatever they throw
                // is swallowed.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                Thread.sleep(50);
            } catch (Exception ignored) {
                // a late answer of a closed screen
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type) {
        // Builds the explicit intent with the application as context, so no other screen has to be
        // running first.
        return start(type, new Intent(org.robolectric.RuntimeEnvironment.getApplication(), type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist when this returns. The controller is kept for the later lifecycle calls.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        m_controllers.add(controller);
        return controller.get();
    }

    /** Waits for the activity to start another one, and starts that one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        // A one-element array lets the lambda hand the found intent out.
        final Intent[] found = {null};
        TestServer.waitFor(() -> {
            // Other screens started on the way, and implicit intents such as permission requests,
            // are passed over.
            for (Intent intent = shadowOf(from).getNextStartedActivity(); intent != null; intent = shadowOf(from).getNextStartedActivity()) {
                // getNextStartedActivity removes each intent from the queue as it is read, so
                // intents skipped here are gone for later calls. A match stops the scan and leaves
                // the intents after it queued.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        org.junit.Assert.assertEquals(expected.getName(), found[0].getComponent().getClassName());
        // The new screen is built from the found intent itself, so the extras the old screen put
        // in reach it.
        return start(expected, found[0]);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        // performClick runs the click listener at once; work the listener posts or sends to the
        // server still needs a wait afterwards.
        activity.findViewById(id).performClick();
    }

    protected static String toast() {
        // The most recent toast of the whole run, which may come from an earlier step of the same
        // test.
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a dialog showing the view with that id, and returns the text of that view. */
    protected static String dialogText(int id) throws Exception {
        // All three are checked on each poll, because the latest dialog can exist and show without
        // holding the wanted view.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        // Cast to TextView; pickFromGallery uses this only to wait for a button, which is a
        // TextView as well.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    protected static String string(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** Logs in through the app's own UserHelper, as the login screen does. */
    protected static void logIn(String email, String password) throws Exception {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        // await fails the test with the app's message if the login answers onFailed.
        await(listener -> UserHelper.getInstance().login(params, listener));
        // Reached only after onSuccess, since await returns on nothing else.
        AppInfo.getInstance().setInstalled();
    }

    /** Saves an address as the address screen does, through the app's own AddressHelper. */
    protected static void addAddress(String address, double lat, double lng) throws Exception {
        JSONObject params = new JSONObject();
        params.put("address", address);
        // location is sent as the string form of a JSON object, not as a nested object.
        params.put("location", new JSONObject().put("lat", lat).put("lng", lng).toString());
        params.put("default", true);
        params.put("tag", "home");
        await(listener -> AddressHelper.getInstance().addAddress(params, listener));
    }

    /** A signed-in user with a saved address, on the main screen. */
    protected MainActivity mainScreen() throws Exception {
        logIn("ana@example.com", "secret1");
        addAddress("Central Park West, New York, NY, USA", 40.7794, -73.9691);
        MainActivity main = start(MainActivity.class);
        // On a freshly reset server the address saved above is the only one, so index 0 is that
        // address.
        TestServer.waitFor(() -> AddressManager.getInstance().getSelectedAddress() == 0);
        return main;
    }

    /** The row at that position of a list, laid out as on a screen. */
    protected static View row(View list, int position) throws Exception {
        RecyclerView recycler = (RecyclerView) list;
        TestServer.waitFor(() -> {
            // A RecyclerView binds rows only for the area it is laid out in, so the list is
            // measured and laid out at 1080x4000 on every poll. Rows that lie beyond 4000 px never
            // get a holder, and the wait cannot succeed for them.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            recycler.layout(0, 0, 1080, 4000);
            return recycler.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again after the wait, and its root view is returned.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** What the server holds now, read through its own API as the signed-in user. */
    protected static JSONArray serverList(String path) throws Exception {
        // The token from AppInfo goes in the Authorization header, so a logIn must have run first.
        HttpURLConnection connection = (HttpURLConnection) new URL(Url.base_url(path)).openConnection();
        connection.setRequestProperty("Authorization", AppInfo.getInstance().fullToken());
        // The body is decoded as UTF-8 and only its result array is returned; an error status
        // makes getInputStream throw an IOException.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("result");
    }

    /** The home screen, reached from the address page, with the businesses listed. */
    protected MainActivity home() throws Exception {
        MainActivity main = mainScreen();
        // btn_continue leads from the address page to home.
        click(main, R.id.btn_continue);
        // More than 4 businesses, so row 4, which business(4) uses, can be found.
        TestServer.waitFor(() -> main.findViewById(R.id.business_list_view) != null
                && ((RecyclerView) main.findViewById(R.id.business_list_view)).getAdapter().getItemCount() > 4);
        return main;
    }

    protected static int count(Activity activity, int listId) {
        // The adapter's full count, which includes rows that are not laid out.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    /** Pauses and resumes the activity, as when the screen above it closes. */
    protected void resume(Activity activity) {
        for (ActivityController<?> controller : m_controllers) {
            // Matched by identity; an activity that start() did not build is left alone.
            if (controller.get() == activity) controller.pause().resume();
        }
    }

    /** Stops and starts the activity again, as when the user comes back to it. */
    protected void comeBack(Activity activity) throws Exception {
        comeBack(activity, () -> { });
    }

    protected interface Step {
        /**
         * Lets comeBack take a body that throws checked exceptions, which Runnable cannot.
         */
        void run() throws Exception;
    }

    /** The same, with what happens while the activity is out of sight. */
    protected void comeBack(Activity activity, Step meanwhile) throws Exception {
        for (ActivityController<?> controller : m_controllers) {
            if (controller.get() == activity) {
                controller.pause().stop();
                // meanwhile runs between stop and start, while the activity is out of sight; if it
                // throws, the activity stays stopped.
                meanwhile.run();
                controller.start().resume();
            }
        }
    }

    /**
     * Set by business() and read by product(), checkout() and the subclasses' tests; it is null
     * until business() has run.
     */
    protected BusinessActivity m_business;

    /** Home, then a business by its row in the home list, with its menu loaded. */
    protected BusinessActivity business(int row) throws Exception {
        MainActivity main = home();
        // The row is the adapter position in the home list.
        row(main.findViewById(R.id.business_list_view), row).findViewById(R.id.item_business).performClick();
        m_business = next(main, BusinessActivity.class);
        // The menu counts as loaded once the container holds any child view.
        TestServer.waitFor(() -> ((ViewGroup) m_business.findViewById(R.id.container)).getChildCount() > 0);
        return m_business;
    }

    /** Opens the product of that row of the menu. */
    protected ProductActivity product(int menuRow) throws Exception {
        ((ViewGroup) m_business.findViewById(R.id.container)).getChildAt(menuRow).findViewById(R.id.item_product).performClick();
        return next(m_business, ProductActivity.class);
    }

    protected CheckoutActivity checkout() throws Exception {
        click(m_business, R.id.btn_view_cart);
        CheckoutActivity checkout = next(m_business, CheckoutActivity.class);
        // Checkout counts as ready once the business name label has text.
        TestServer.waitFor(() -> ((TextView) checkout.findViewById(R.id.lbl_business_name)).getText().length() > 0);
        return checkout;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void payWith(CheckoutActivity checkout, int row) throws Exception {
        click(checkout, R.id.btn_change_payment);
        PaymentMethodActivity methods = next(checkout, PaymentMethodActivity.class);
        // Only the row is tapped: Save is not pressed and the methods screen is not closed here.
        row(methods.findViewById(R.id.payment_method_list_view), row).findViewById(R.id.item_paymethod).performClick();
    }

    protected void placeWithCash(CheckoutActivity checkout) throws Exception {
        // A paymethod of zero or less means none is chosen yet. Row 0, the cash method, is then
        // picked, and checkout is resumed so it reads the new choice.
        if (Session.getInstance().paymethod() <= 0) {
            payWith(checkout, 0);
            resume(checkout);
        }
        click(checkout, R.id.btn_place_order);
        // Returns once checkout has started the confirmation screen.
        next(checkout, ConfirmationActivity.class);
    }

    /** A Lasagna ordered from Pasta Roma, paid cash, on its confirmation screen. */
    protected ConfirmationActivity placedOrder() throws Exception {
        business(4);
        ProductActivity product = product(2);
        // A successful add finishes the product screen, so the business screen below it is
        // resumed.
        click(product, R.id.btn_add_to_cart);
        resume(m_business);
        CheckoutActivity checkout = checkout();
        // btn_no_thanks is tapped before the payment method is chosen.
        click(checkout, R.id.btn_no_thanks);
        payWith(checkout, 0);
        resume(checkout);
        click(checkout, R.id.btn_place_order);
        return next(checkout, ConfirmationActivity.class);
    }

    /** Saves a card from a Stripe token, as the add-card screen does. */
    protected static void addCard(String token) throws Exception {
        // The token goes through PaymentHelper.addCard, and the call must answer onSuccess.
        await(listener -> com.dalrivel.ordering.helper.PaymentHelper.getInstance().addCard(token, listener));
    }

    protected interface Call {
        /**
         * Lets await start any helper call that reports to a BaseListener, including one that
         * throws checked exceptions.
         */
        void start(BaseListener listener) throws Exception;
    }

    /** Makes an app call that answers a BaseListener and waits for its success. */
    protected static void await(Call call) throws Exception {
        // A one-element array so the anonymous listener can flag that it is done.
        final boolean[] done = {false};
        call.start(new BaseListener() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailed(String msg) {
                // A failure answer fails the test with the app's message instead of leaving the
                // wait to run on.
                throw new AssertionError(msg);
            }
        });
        // Returns only after onSuccess has set the flag.
        TestServer.waitFor(() -> done[0]);
    }

    /**
     * Taps the gallery button of the shown image-source dialog and hands the host the picked
     * picture back, as the system's gallery would.
     */
    protected static void pickFromGallery(Activity host) throws Exception {
        // A 20x20 PNG is written to the app's cache directory under a fixed name, replacing any
        // earlier file.
        java.io.File picture = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        pickFromGallery(host, picture);
    }

    /** The same with a file of the test's own. */
    protected static void pickFromGallery(Activity host, java.io.File picture) throws Exception {
        // Used only to wait for the dialog with the gallery button; its text is ignored.
        dialogText(R.id.btn_gallery);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
        // Intents started for result are skipped until the first ACTION_PICK one, and the ones
        // before it are removed from the queue.
        Intent pick = shadowOf(host).getNextStartedActivityForResult().intent;
        while (!Intent.ACTION_PICK.equals(pick.getAction())) pick = shadowOf(host).getNextStartedActivityForResult().intent;
        // RESULT_OK with the file's Uri is handed to the host's onActivityResult as the gallery's
        // answer.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    protected static String names(List<Product> products) {
        List<String> names = new ArrayList<>();
        // List.toString gives the "[A, B]" form that the tests compare against.
        for (Product product : products) names.add(product.getName());
        return names.toString();
    }
}
