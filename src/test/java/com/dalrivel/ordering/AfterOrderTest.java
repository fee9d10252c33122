/*
 * Robolectric tests for what follows a placed order: live status and driver tracking, calling and
 * chatting with the business, the receipt, the My Orders lists with reorder and review, a
 * message's age text, and opened push notifications. placedOrder leaves the new order in the
 * Session. change() and TestServer.control then move the server's copy forward, and each screen is
 * polled with waitFor until it shows the new state.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.helper.UserHelper;
import com.dalrivel.ordering.manager.MessageManager;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.confirmation.ConfirmationActivity;
import com.dalrivel.ordering.ui.main.home.checkout.CheckoutActivity;
import com.dalrivel.ordering.ui.main.myorders.chat.ChatActivity;
import com.dalrivel.ordering.ui.main.myorders.order.OrderInfoActivity;
import com.dalrivel.ordering.ui.splash.SplashActivity;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class AfterOrderTest extends AppTest {
    /**
     * Reads the Session's current order, so it only works after placedOrder has set one.
     */
    private static int orderId() {
        return Session.getInstance().order().getId();
    }

    private static Object change(String what) throws Exception {
        // Sends the JSON as a change to this order's server record through the test server's
        // control path.
        return TestServer.control("orders/" + orderId(), new JSONObject(what));
    }

    @Test
    public void trackAnOrderAsTheBusinessAndTheDriverMoveItOn() throws Exception {
        ConfirmationActivity confirmation = placedOrder();
        TestServer.waitFor(() -> text(confirmation, R.id.lbl_order_status).equals(string(R.string.lbl_pending)));
        assertEquals("Lasagna", ((TextView) ((ViewGroup) confirmation.findViewById(R.id.container_product_details))
                .getChildAt(0).findViewById(R.id.lbl_product_name)).getText().toString());
        // No driver is shown before one is assigned.
        assertEquals(View.GONE, confirmation.findViewById(R.id.container_driver_detail).getVisibility());

        // Status 7 shows as accepted by the business and fills that step's dot.
        change("{\"status\": 7}");
        TestServer.waitFor(() -> text(confirmation, R.id.lbl_order_status).equals(string(R.string.lbl_accepted_by_business)));
        assertEquals(R.drawable.dot_fill, shadowOf(confirmation.findViewById(R.id.img_dot_accept_by_business).getBackground()).getCreatedFromResId());
        // Status 8 with a driver id brings the driver block into view, with the name taken from
        // driver 50's record.
        change("{\"status\": 8, \"driver_id\": 50}");
        TestServer.waitFor(() -> confirmation.findViewById(R.id.container_driver_detail).getVisibility() == View.VISIBLE);
        assertTrue(text(confirmation, R.id.lbl_driver_name).contains("Dave"));
        assertEquals(string(R.string.lbl_accepted_by_driver), text(confirmation, R.id.lbl_order_status));

        TestServer.control("drivers/50", new JSONObject("{\"lat\": 40.7801, \"lng\": -73.9750}"));
        // The driver's new position reaches the Session order asynchronously, so it is polled.
        TestServer.waitFor(() -> Session.getInstance().order().driver().lat() == 40.7801);
        // Status 3 shows as the driver being at the business and fills the driver step's dot.
        change("{\"status\": 3}");
        TestServer.waitFor(() -> text(confirmation, R.id.lbl_order_status).equals(string(R.string.lbl_driver_in_business)));
        assertEquals(R.drawable.dot_fill, shadowOf(confirmation.findViewById(R.id.img_dot_accept_by_driver).getBackground()).getCreatedFromResId());
    }

    @Test
    public void callTheBusinessAfterThePermission() throws Exception {
        ConfirmationActivity confirmation = placedOrder();
        click(confirmation, R.id.btn_bs_phone);
        Intent asked = shadowOf(confirmation).getNextStartedActivity();
        // Without CALL_PHONE, the first tap starts the system permission request, not a call.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", asked.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // After the grant, the same button starts ACTION_CALL to the business's number.
        click(confirmation, R.id.btn_bs_phone);
        Intent call = shadowOf(confirmation).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+12125550111", call.getData().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are decoded for real
    public void chatAboutAnOrder() throws Exception {
        ConfirmationActivity confirmation = placedOrder();
        change("{\"status\": 7}");
        TestServer.waitFor(() -> text(confirmation, R.id.lbl_order_status).equals(string(R.string.lbl_accepted_by_business)));
        click(confirmation, R.id.btn_bs_chat);
        ChatActivity chat = next(confirmation, ChatActivity.class);
        // The chat already holds one message when it opens.
        TestServer.waitFor(() -> count(chat, R.id.message_list_view) == 1);

        click(chat, R.id.btn_send);
        // An empty message is refused before anything is sent.
        assertEquals(string(R.string.msg_enter_message), toast());
        type(chat, R.id.txt_message, "Extra napkins, please");
        click(chat, R.id.btn_send);
        // The list is rebuilt from the manager while the send is still on its way.
        RuntimeEnvironment.getApplication().sendBroadcast(new android.content.Intent(com.dalrivel.ordering.constants.Consts.MESSAGE_LIST));
        // The server now holds the earlier message plus the one just sent.
        TestServer.waitFor(() -> serverList("orders/" + orderId() + "/messages").length() == 2);
        assertEquals("Extra napkins, please", serverList("orders/" + orderId() + "/messages").getJSONObject(1).getString("comment"));
        TestServer.waitFor(() -> count(chat, R.id.message_list_view) == 2);

        // With CAMERA granted, the photo button goes straight on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(chat, R.id.btn_photo);
        pickFromGallery(chat);
        TestServer.waitFor(() -> serverList("orders/" + orderId() + "/messages").length() == 3);
        // A picked picture is uploaded, and the message's source is the uploaded image's URL
        // rather than the picture itself.
        assertTrue(serverList("orders/" + orderId() + "/messages").getJSONObject(2).getString("source").startsWith("https://api4.foodapp.example/images/"));
        TestServer.waitFor(() -> count(chat, R.id.message_list_view) == 3);

        // A picked file that is no picture is not sent.
        click(chat, R.id.btn_photo);
        java.io.File notes = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notes.toPath(), "not a picture".getBytes());
        pickFromGallery(chat, notes);
        // The text file does not decode as a picture, so a failure toast shows and no message is
        // added.
        assertEquals(string(R.string.msg_failed), toast());
        assertEquals(3, count(chat, R.id.message_list_view));

        // A message posted on the business side (level 2) reaches the open chat. Its sender label
        // ends with the business owner role in parentheses.
        TestServer.control("orders/" + orderId() + "/messages", new JSONObject("{\"comment\": \"On its way!\", \"level\": 2}"));
        TestServer.waitFor(() -> count(chat, R.id.message_list_view) == 4);
        assertEquals("On its way!", MessageManager.getInstance().messageList().get(3).comment());
        assertTrue(text(row(chat.findViewById(R.id.message_list_view), 3), R.id.lbl_name).endsWith(string(R.string.lbl_business_owner) + ")"));
    }

    @Test
    public void aMessagesAgeCountsFromItsTime() {
        // With the clock at 13:30, 12:15 today is 75 minutes back and reads as a whole hour, "a
        // hour ago".
        clockAt(13, 30);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals("a hour ago", com.dalrivel.ordering.utils.DateUtils.differenceDate(today + " 12:15:00"));
        // Text that is not a date gives an empty string.
        assertEquals("", com.dalrivel.ordering.utils.DateUtils.differenceDate("yesterday"));
    }

    @Test
    public void seeTheReceipt() throws Exception {
        ConfirmationActivity confirmation = placedOrder();
        click(confirmation, R.id.btn_receipt);
        OrderInfoActivity receipt = next(confirmation, OrderInfoActivity.class);
        // The receipt of a pending order offers no reorder.
        assertEquals(View.GONE, receipt.findViewById(R.id.btn_reorder).getVisibility());
        ViewGroup lines = receipt.findViewById(R.id.container_products);
        assertEquals("Lasagna", ((TextView) lines.getChildAt(0).findViewById(R.id.lbl_product_name)).getText().toString());
        assertEquals(Utils.formatPrice(14.0), text(receipt, R.id.lbl_subtotal));
        assertEquals(Utils.formatPrice(2.5), text(receipt, R.id.lbl_delivery_fee));
        // 14.00 plus 2.50 is 16.50, so the total of 18.32 also holds 1.82 from lines not checked
        // here.
        assertEquals("$18.32", text(receipt, R.id.lbl_total_price));
    }

    private MainActivity myOrders() throws Exception {
        // A fresh MainActivity each time, so the orders are fetched again rather than shown from
        // an earlier screen.
        MainActivity main = start(MainActivity.class);
        main.changeTab(Tab.MY_ORDER);
        TestServer.waitFor(() -> main.findViewById(R.id.container_previous_orders) != null);
        return main;
    }

    @Test
    public void myOrdersSplitsUpcomingAndPast() throws Exception {
        placedOrder();
        int upcoming = orderId();
        MainActivity main = myOrders();
        TestServer.waitFor(() -> count(main, R.id.order_list_view) == 1);
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.container_previous_orders)).getChildCount());
        // Status 11 moves the order from upcoming to past, which only a new My Orders screen
        // shows.
        change("{\"status\": 11}");
        MainActivity again = myOrders();
        TestServer.waitFor(() -> ((ViewGroup) again.findViewById(R.id.container_previous_orders)).getChildCount() == 1);
        assertEquals(0, count(again, R.id.order_list_view));
        ((ViewGroup) again.findViewById(R.id.container_previous_orders)).getChildAt(0).findViewById(R.id.btn_view_ticket).performClick();
        next(again, OrderInfoActivity.class);
        // The ticket opens the same order.
        assertEquals(upcoming, Session.getInstance().order().getId());
    }

    /** My Orders with the placed order delivered, so listed among the past ones. */
    private MainActivity pastOrder() throws Exception {
        placedOrder();
        change("{\"status\": 11}");
        MainActivity main = myOrders();
        TestServer.waitFor(() -> ((ViewGroup) main.findViewById(R.id.container_previous_orders)).getChildCount() == 1);
        return main;
    }

    @Test
    public void reorderAPastOrder() throws Exception {
        MainActivity main = pastOrder();
        ((ViewGroup) main.findViewById(R.id.container_previous_orders)).getChildAt(0).findViewById(R.id.btn_reorder).performClick();
        OrderInfoActivity info = next(main, OrderInfoActivity.class);
        click(info, R.id.btn_reorder);
        CheckoutActivity checkout = next(info, CheckoutActivity.class);
        assertEquals("Lasagna", Session.getInstance().cart().productList().get(0).getName());
        // Reordering fills the cart with the past order's products.
        assertEquals(1, Session.getInstance().cart().productCount());

        // A product taken off the menu since is left out.
        Session.getInstance().order().getJSONArray("products").getJSONObject(0).put("product_id", 9999);
        click(info, R.id.btn_reorder);
        next(info, CheckoutActivity.class);
        // A count of 0 rather than 1 shows that reordering rebuilds the cart instead of adding to
        // it.
        assertEquals(0, Session.getInstance().cart().productCount());
    }

    @Test
    public void reviewAPastOrder() throws Exception {
        MainActivity main = pastOrder();
        ((ViewGroup) main.findViewById(R.id.container_previous_orders)).getChildAt(0).findViewById(R.id.btn_review).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.txt_comments) != null);
        click(main, R.id.img_q_4);
        // The star ids count from zero: img_q_4 gives quality 5 and img_s_2 gives service 3.
        click(main, R.id.img_s_2);
        click(main, R.id.btn_continue);
        // Stars alone are not enough; a comment is required.
        assertEquals(string(R.string.msg_enter_comment), toast());
        type(main, R.id.txt_comments, "Great lasagna");
        click(main, R.id.btn_continue);
        TestServer.waitFor(() -> serverList("orders").getJSONObject(0).optJSONObject("review") != null);
        JSONObject review = serverList("orders").getJSONObject(0).getJSONObject("review");
        assertEquals(5, review.getInt("quality"));
        assertEquals(3, review.getInt("service"));
        // Once reviewed, the past order's row no longer shows the review button.
        TestServer.waitFor(() -> main.findViewById(R.id.container_previous_orders) != null
                && ((ViewGroup) main.findViewById(R.id.container_previous_orders)).getChildCount() == 1
                && ((ViewGroup) main.findViewById(R.id.container_previous_orders)).getChildAt(0).findViewById(R.id.btn_review).getVisibility() != View.VISIBLE);
    }

    private static void openNotification(String type, JSONObject order) throws Exception {
        // Builds the result the OneSignal SDK hands over when a notification is tapped, with the
        // type and the order in its additional data, and passes it straight to App's handler.
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = new JSONObject().put("type", type).put("order", order);
        new App.NotificationOpenedHandler().notificationOpened(result);
    }

    @Test
    public void pushTokenAndOpenedNotifications() throws Exception {
        placedOrder();
        JSONObject order = new JSONObject(Session.getInstance().order().toString());
        // The push player id is sent and awaited before any notification is opened.
        await(listener -> UserHelper.getInstance().updatePushToken("player-1", listener));

        openNotification("message", order);
        SplashActivity splash = start(SplashActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // A "message" notification makes the splash go on to that order's chat.
        next(splash, ChatActivity.class);
        assertEquals(order.getInt("id"), Session.getInstance().orderId());

        MainActivity main = start(MainActivity.class);
        openNotification("update", order);
        // An "update" opened while the main screen exists is acted on when that screen resumes.
        // The orders list is shown, and the notify type is cleared to NONE so it is handled only
        // once.
        resume(main);
        TestServer.waitFor(() -> main.findViewById(R.id.order_list_view) != null);
        assertEquals(Consts.NotifyType.NONE, Session.getInstance().notifyType());
    }
}
