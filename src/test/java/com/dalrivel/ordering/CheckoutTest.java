/*
 * Robolectric tests of product options, the cart and the checkout screen, covering upsells,
 * delivery times, payment methods, coupons, driver tips, and orders paid by cash, card, PayPal and
 * OpenPay. Each test walks the real screens through AppTest's helpers, most of them from Pasta
 * Roma at row 4 of the home list, and reads the app's state back from the Session singleton.
 * Placed orders are checked as the server stored them, through serverList("orders"). Tests that
 * turn on Config.IS_DEVELOPMENT or set PaymentActivity.approveWith undo it in a finally block,
 * since both are static and outlive the test.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.helper.PaymentHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.account.card.CardListActivity;
import com.dalrivel.ordering.ui.main.confirmation.ConfirmationActivity;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.ui.main.home.checkout.CheckoutActivity;
import com.dalrivel.ordering.ui.main.home.checkout.deliverytime.DeliveryTimeActivity;
import com.dalrivel.ordering.ui.main.home.checkout.payment.PaymentMethodActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.stripe.android.Stripe;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;

public class CheckoutTest extends AppTest {
    private static void tap(Activity activity, String tag) {
        // Choices are found by their view tag inside option_container; a tag not on screen gives
        // null, and performClick then throws. In anOptionWithNoMaximumTakesEveryChoice, the
        // product's one extra has one option with three suboptions, tapped as o_0_0_0 to o_0_0_2.
        activity.findViewById(R.id.option_container).findViewWithTag(tag).performClick();
    }

    /** Carbonara, large, with mushrooms, chili and hot chili, twice. */
    private ProductActivity addCarbonara() throws Exception {
        // Menu row 1 of Pasta Roma is the Spaghetti Carbonara, as reviewTheCartEditAndDeleteALine
        // checks by name.
        ProductActivity product = product(1);
        tap(product, "o_0_0_1");
        tap(product, "o_0_1_0");
        tap(product, "o_0_1_2");
        tap(product, "o_0_2_1");
        // One press of plus makes the quantity two.
        click(product, R.id.btn_plus);
        type(product, R.id.txt_special_instructions, "No salt");
        click(product, R.id.btn_add_to_cart);
        // A successful add finishes the product screen, so the business screen is resumed to show
        // the cart bar again.
        resume(m_business);
        return product;
    }

    /** Pasta Roma's menu, the carbonara of addCarbonara in the cart, and checkout. */
    private CheckoutActivity carbonaraCheckout() throws Exception {
        // business(4) must come first, because addCarbonara and checkout both act on m_business.
        business(4);
        addCarbonara();
        return checkout();
    }

    @Test
    public void addAProductWithOptionsToTheCart() throws Exception {
        business(4);
        ProductActivity product = product(1);
        // The first title among the options is the ingredients label.
        assertEquals(string(R.string.lbl_ingredients), ((TextView) product.findViewById(R.id.option_container).findViewById(R.id.lbl_title)).getText().toString());
        tap(product, "o_0_0_1");
        tap(product, "o_0_1_0");
        tap(product, "o_0_1_1");
        // With these choices made, no view tagged o_0_2_0 is on screen.
        assertTrue(product.findViewById(R.id.option_container).findViewWithTag("o_0_2_0") == null);
        tap(product, "o_0_1_2");
        // A third choice within the same option is refused with a dialog naming the maximum of
        // two.
        assertEquals("Only choose max 2 options.", dialogMessage("Only choose max 2 options."));
        // Swapping o_0_1_1 for o_0_1_2 keeps two choices in that option.
        tap(product, "o_0_1_1");
        tap(product, "o_0_1_2");
        click(product, R.id.btn_add_to_cart);
        // Adding before o_0_2_1 is chosen leaves the product screen open.
        assertTrue(!product.isFinishing());
        tap(product, "o_0_2_1");
        click(product, R.id.btn_plus);
        type(product, R.id.txt_special_instructions, "No salt");
        click(product, R.id.btn_add_to_cart);
        assertTrue(product.isFinishing());
        resume(m_business);

        Product line = Session.getInstance().cart().productList().get(0);
        assertEquals(2, line.productCount());
        assertEquals("No salt", line.note());
        // Two of the configured product come to 35.00, or 17.50 each, the subtotal
        // reviewTheCartEditAndDeleteALine sees after lowering the quantity to one.
        assertEquals(35.0, Session.getInstance().cart().totalPrice(), 1e-9);
        assertEquals(View.VISIBLE, m_business.findViewById(R.id.btn_view_cart_container).getVisibility());
        assertEquals("2", text(m_business, R.id.lbl_cart_count));
        assertEquals(Utils.formatPrice(35.0), text(m_business, R.id.lbl_cart_price));
    }

    @Test
    public void anOptionWithNoMaximumTakesEveryChoice() throws Exception {
        business(4);
        // A product built from JSON replaces the one in Session, so the product screen opened next
        // shows it: base price 10, one option with max 0 and three suboptions at 1 each.
        Session.getInstance().setProduct(new Product("{\"id\":101,\"product_id\":101,\"name\":\"Pasta\",\"price\":10,\"extras\":[{\"id\":201,"
                + "\"options\":[{\"id\":302,\"name\":\"Toppings\",\"min\":0,\"max\":0,\"suboptions\":[{\"id\":403,\"name\":\"A\",\"price\":1},"
                + "{\"id\":404,\"name\":\"B\",\"price\":1},{\"id\":405,\"name\":\"C\",\"price\":1}]}]}]}"));
        ProductActivity product = start(ProductActivity.class);
        tap(product, "o_0_0_0");
        tap(product, "o_0_0_1");
        tap(product, "o_0_0_2");
        click(product, R.id.btn_add_to_cart);
        // All three suboptions are kept even though max is 0: 10 + 1 + 1 + 1 = 13.
        assertEquals(13.0, Session.getInstance().cart().totalPrice(), 1e-9);
    }

    private static String dialogMessage(String text) throws Exception {
        TestServer.waitFor(() -> {
            java.util.ArrayList<View> found = new java.util.ArrayList<>();
            // Searches the whole window of the latest dialog for a view whose text contains the
            // string, so it works whatever layout the dialog uses; with no dialog shown yet,
            // getLatestDialog is null and the check throws.
            org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Returns its own argument, so a caller's assertEquals with the same string passes as soon
        // as the wait ends.
        return text;
    }

    @Test
    public void aProductOfAnotherBusinessAsksFirst() throws Exception {
        business(4);
        addCarbonara();
        // Session's business is switched to another id while the cart still holds the Pasta Roma
        // line, and then a product of that business is opened.
        Session.getInstance().setBusiness(new com.dalrivel.ordering.models.Business("{\"id\":2,\"name\":\"Burger Barn\"}"));
        Session.getInstance().setProduct(new Product("{\"id\":201,\"name\":\"Cheeseburger\",\"price\":9}"));
        ProductActivity other = start(ProductActivity.class);
        dialogMessage(string(R.string.lbl_new_cart));
        // Only the dialog appears; the cart still has its single carbonara line.
        assertEquals(1, Session.getInstance().cart().productList().size());
    }

    @Test
    public void shareAProduct() throws Exception {
        business(4);
        ProductActivity product = product(1);
        click(product, R.id.btn_share);
        // The first activity started after the tap is the share intent.
        Intent share = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the ids of Pasta Roma and its carbonara, 1 and 101.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("&business_id=1&product_id=101"));
    }

    @Test
    public void reviewTheCartEditAndDeleteALine() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        // The same btn_no_thanks tap as in placedOrder is made before the cart is read.
        click(checkout, R.id.btn_no_thanks);
        ViewGroup lines = checkout.findViewById(R.id.container_products);
        assertEquals(1, lines.getChildCount());
        assertEquals("Spaghetti Carbonara", ((TextView) lines.getChildAt(0).findViewById(R.id.lbl_product_name)).getText().toString());
        assertEquals("$35.00", ((TextView) lines.getChildAt(0).findViewById(R.id.lbl_product_price)).getText().toString());
        assertEquals("$35.00", text(checkout, R.id.lbl_subtotal));
        // The discount shown is 3.50 on the 35.00 subtotal.
        assertEquals("-$3.50", text(checkout, R.id.lbl_discount));
        assertEquals("$2.52", text(checkout, R.id.lbl_tax));
        assertEquals("$2.50", text(checkout, R.id.lbl_delivery_fee));

        // Leaving the edit without "Update cart" keeps the line as it was.
        lines.getChildAt(0).findViewById(R.id.btn_edit).performClick();
        ProductActivity left = next(checkout, ProductActivity.class);
        tap(left, "o_0_0_0");
        click(left, R.id.btn_close);
        resume(checkout);
        assertEquals(35.0, Session.getInstance().cart().totalPrice(), 1e-9);

        ((ViewGroup) checkout.findViewById(R.id.container_products)).getChildAt(0).findViewById(R.id.btn_edit).performClick();
        ProductActivity edit = next(checkout, ProductActivity.class);
        // One press of minus brings the quantity from two to one, so the line and the subtotal
        // halve to 17.50.
        click(edit, R.id.btn_minus);
        click(edit, R.id.btn_add_to_cart);
        resume(checkout);
        assertEquals(1, Session.getInstance().cart().productCount());
        assertEquals(Utils.formatPrice(17.5), text(checkout, R.id.lbl_subtotal));

        // A product opened afterwards is added, not written over the edited line.
        click(m_business, R.id.btn_search);
        // The search field filters the business's product list, and the first match for "tira" is
        // opened from product_list_view.
        type(m_business, R.id.txt_search, "tira");
        row(m_business.findViewById(R.id.product_list_view), 0).findViewById(R.id.item_product).performClick();
        click(next(m_business, ProductActivity.class), R.id.btn_add_to_cart);
        assertEquals("[Spaghetti Carbonara, Tiramisu]", names(Session.getInstance().cart().productList()));

        ((ViewGroup) checkout.findViewById(R.id.container_products)).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // Deleting the first line removes the carbonara and keeps the line added after it.
        assertEquals("[Tiramisu]", names(Session.getInstance().cart().productList()));
    }

    @Test
    public void addAnUpsellProductAtCheckout() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.upselling_view).getVisibility());
        // Three upsell products are offered for this cart.
        assertEquals(3, count(checkout, R.id.upselling_list_view));
        row(checkout.findViewById(R.id.upselling_list_view), 0).findViewById(R.id.btn_add).performClick();
        assertEquals(string(R.string.lbl_product_added_to_your_cart), dialogText(R.id.lbl_message));
        // The added upsell becomes the cart's second line, after the carbonara.
        assertEquals("Lemonade", Session.getInstance().cart().productList().get(1).getName());
        assertEquals(2, ((ViewGroup) checkout.findViewById(R.id.container_products)).getChildCount());
    }

    @Test
    public void scheduleTheDeliveryTime() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        // The clock is set before the delivery-time screen opens.
        clockAt(10, 45);
        click(checkout, R.id.btn_change_delivery_time);
        DeliveryTimeActivity time = next(checkout, DeliveryTimeActivity.class);
        click(time, R.id.btn_schedule);
        // clockAt puts the clock at 10:45:05, and the first slot offered today is 10:45.
        assertEquals("10:45", ((MaterialSpinner) time.findViewById(R.id.spinner_time)).getItems().get(0).toString());
        select(time.findViewById(R.id.spinner_date), 1);
        select(time.findViewById(R.id.spinner_time), 4);
        // The text of the chosen date is kept to compare with what the server stores.
        String date = ((MaterialSpinner) time.findViewById(R.id.spinner_date)).getItems().get(1).toString();
        click(time, R.id.btn_done);
        // Session holds the chosen time as HH:mm.
        assertEquals("01:00", Session.getInstance().deliveryTime());
        resume(checkout);
        assertTrue(text(checkout, R.id.lbl_delivery_time).contains("01:00"));
        placeWithCash(checkout);
        // The server stores the date spinner's text followed by the time with seconds.
        assertEquals(date + " 01:00:00", serverList("orders").getJSONObject(0).getString("delivery_datetime"));
    }

    /** Picks an entry of a spinner, as a tap in its list does. */
    private static void select(MaterialSpinner spinner, int position) throws Exception {
        Field field = MaterialSpinner.class.getDeclaredField("onItemSelectedListener");
        field.setAccessible(true);
        // setSelectedIndex moves the shown choice. The screen's own listener, kept in the private
        // onItemSelectedListener field, is then called directly, as a tap would call it, with the
        // same number as position and id.
        spinner.setSelectedIndex(position);
        MaterialSpinner.OnItemSelectedListener listener = (MaterialSpinner.OnItemSelectedListener) field.get(spinner);
        // With no listener registered, only the shown index changes.
        if (listener != null) listener.onItemSelected(spinner, position, position, spinner.getItems().get(position));
    }

    @Test
    public void theScheduleOfEachDayIsThatDaysHours() throws Exception {
        // Business row 5 has schedules whose day d opens at 8 + d o'clock, as the assertions below
        // require.
        business(5);
        // At 05:00 every day is still before its opening hour.
        clockAt(5, 0);
        DeliveryTimeActivity time = start(DeliveryTimeActivity.class);
        click(time, R.id.btn_schedule);
        // Before opening, today's times start at today's opening hour.
        assertEquals(String.format("%02d:00", 8 + DateUtils.curDayOfWeek() - 1), ((MaterialSpinner) time.findViewById(R.id.spinner_time)).getItems().get(0).toString());
        // curDayOfWeek is 1-based, so today's schedule index is curDayOfWeek - 1, and date
        // position p is that day plus p, wrapping after the seventh. Example: curDayOfWeek 3 and
        // position 6 give (2 + 6) % 7 = 1, so the first slot expected is 09:00.
        for (int position = 0; position < 7; position++) {
            select(time.findViewById(R.id.spinner_date), position);
            int day = (DateUtils.curDayOfWeek() - 1 + position) % 7;
            String first = ((MaterialSpinner) time.findViewById(R.id.spinner_time)).getItems().get(0).toString();
            assertEquals("day " + day, String.format("%02d:00", 8 + day), first);
        }

        // Forty minutes after opening, the slots start at the next quarter.
        int opening = 8 + DateUtils.curDayOfWeek() - 1;
        // With opening hour h, 40 minutes past gives a first slot at h:45, the next quarter; for
        // example an opening at 10 gives 10:40 on the clock and 10:45 as the first slot.
        clockAt(opening, 40);
        // Each start builds a fresh DeliveryTimeActivity, and the earlier ones stay open until the
        // test ends.
        time = start(DeliveryTimeActivity.class);
        assertEquals(String.format("%02d:45", opening), ((MaterialSpinner) time.findViewById(R.id.spinner_time)).getItems().get(0).toString());

        // An opening at :50 has no slot before the next hour.
        clockAt(5, 0);
        // Today's opening minute is changed in the business JSON that Session holds, and the next
        // screen built reads it. Minute 50 lies past the last quarter of the hour, so the first
        // slot is the next full hour.
        Session.getInstance().business().getJSONArray("schedule").getJSONObject(DateUtils.curDayOfWeek() - 1)
                .getJSONObject("open").put("minute", 50);
        time = start(DeliveryTimeActivity.class);
        assertEquals(String.format("%02d:00", opening + 1), ((MaterialSpinner) time.findViewById(R.id.spinner_time)).getItems().get(0).toString());
    }

    @Test
    public void paymentMethodLeftWithoutSaveIsNotKept() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        payWith(checkout, 0);
        // The method id set by the tap on row 0 is kept for comparison.
        int cash = Session.getInstance().paymethod();
        click(checkout, R.id.btn_change_payment);
        PaymentMethodActivity methods = next(checkout, PaymentMethodActivity.class);
        row(methods.findViewById(R.id.payment_method_list_view), 1).findViewById(R.id.item_paymethod).performClick();
        // Going back without Save must leave the earlier method in Session.
        methods.onBackPressed();
        assertEquals(cash, Session.getInstance().paymethod());

        click(checkout, R.id.btn_change_payment);
        methods = next(checkout, PaymentMethodActivity.class);
        row(methods.findViewById(R.id.payment_method_list_view), 1).findViewById(R.id.item_paymethod).performClick();
        click(methods, R.id.btn_save);
        // Save stores the method of the newly tapped row.
        assertTrue(cash != Session.getInstance().paymethod());
    }

    @Test
    public void tipTheDriver() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        click(checkout, R.id.btn_driver_tip_15p);
        assertEquals(string(R.string.lbl_15p_of_the_tip_goes_to_your_driver), text(checkout, R.id.lbl_btn_driver_tip));
        double discounted = 35 - 3.5;
        // The tip is 15% of the discounted subtotal: (35 - 3.5) x 15 / 100 = 4.725, formatted by
        // Utils.formatPrice.
        assertEquals(Utils.formatPrice(discounted * 15 / 100), text(checkout, R.id.lbl_driver_tip));
        assertEquals("$42.82", text(checkout, R.id.lbl_total_price));
    }

    @Test
    public void applyACouponOrTheBestOffer() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        click(checkout, R.id.btn_apply);
        // Apply with an empty field ends in this toast.
        assertEquals("Please enter coupon code", toast());
        type(checkout, R.id.txt_coupon_code, "NOPE");
        click(checkout, R.id.btn_apply);
        // An unknown code ends in this toast, and the 3.50 discount already shown stays.
        TestServer.waitFor(() -> "The coupon code NOPE is not valid".equals(toast()));
        assertEquals("-" + Utils.formatPrice(3.5), text(checkout, R.id.lbl_discount));
        type(checkout, R.id.txt_coupon_code, "save5");
        click(checkout, R.id.btn_apply);
        // The label changes to 5.00 once the code is accepted, replacing the 3.50.
        TestServer.waitFor(() -> text(checkout, R.id.lbl_discount).equals("-" + Utils.formatPrice(5)));
        payWith(checkout, 0);
        resume(checkout);
        placeWithCash(checkout);
        JSONObject order = serverList("orders").getJSONObject(0);
        // The stored order carries the coupon's offer 502 and its 5.0 discount, not the 3.50.
        assertEquals(502, order.getInt("offer_id"));
        assertEquals(5.0, order.getDouble("discount"), 1e-9);
    }

    @Test
    public void chooseAPaymentMethod() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        click(checkout, R.id.btn_place_order);
        // Placing an order with no method chosen only gives a toast.
        assertEquals(string(R.string.msg_add_payment), toast());
        click(checkout, R.id.btn_change_payment);
        PaymentMethodActivity methods = next(checkout, PaymentMethodActivity.class);
        // Three methods are listed for this business.
        assertEquals(3, count(methods, R.id.payment_method_list_view));
        click(methods, R.id.btn_save);
        // Saving with no row selected is refused with a toast.
        assertEquals(string(R.string.msg_you_must_select_paymethod), toast());
        row(methods.findViewById(R.id.payment_method_list_view), 1).findViewById(R.id.item_paymethod).performClick();
        click(methods, R.id.btn_save);
        resume(checkout);
        assertEquals("Card on delivery", text(checkout, R.id.lbl_payment));
    }

    @Test
    public void placeAnOrderPayingCash() throws Exception {
        CheckoutActivity checkout = carbonaraCheckout();
        placeWithCash(checkout);
        JSONArray orders = serverList("orders");
        assertEquals(1, orders.length());
        JSONObject order = orders.getJSONObject(0);
        assertEquals("cash", order.getJSONObject("paymethod").getString("gateway"));
        // A checkout left on its default settings sends delivery_type 1.
        assertEquals(1, order.getInt("delivery_type"));
        JSONObject line = order.getJSONArray("products").getJSONObject(0);
        assertEquals(101, line.getInt("product_id"));
        assertEquals(2, line.getInt("quantity"));
        assertEquals(35.0, line.getDouble("total"), 1e-9);
        // The customer address is the one mainScreen saved.
        assertTrue(order.getJSONObject("customer").getString("address").startsWith("Central Park West"));
        // Placing the order empties the cart and keeps the new order in Session under the server's
        // id.
        assertEquals(0, Session.getInstance().cart().productCount());
        assertEquals(order.getInt("id"), Session.getInstance().order().getId());
        MainActivity main = start(MainActivity.class);
        // Starting the main screen afterwards shows an order list view.
        TestServer.waitFor(() -> main.findViewById(R.id.order_list_view) != null);
    }

    @Test
    public void belowTheMinimumNothingIsPlaced() throws Exception {
        business(4);
        // Menu row 4 added once stays below the business's minimum.
        ProductActivity product = product(4);
        click(product, R.id.btn_add_to_cart);
        resume(m_business);
        CheckoutActivity checkout = checkout();
        // Below the minimum, the place button starts with the minimum-order label.
        assertTrue(text(checkout, R.id.btn_place_order).startsWith(string(R.string.lbl_min_order)));
        // A method is set in Session directly, so a missing method cannot be what stops the order.
        Session.getInstance().setPaymethod(1);
        click(checkout, R.id.btn_place_order);
        // No order reaches the server.
        assertEquals(0, serverList("orders").length());
    }

    private void payWithACard(CheckoutActivity checkout, int row) throws Exception {
        payWith(checkout, row);
        // This PaymentMethodActivity is only built, never created; it serves as the from argument
        // of next() to pick up the card list that the methods screen starts.
        PaymentMethodActivity methods = (PaymentMethodActivity) org.robolectric.Robolectric.buildActivity(PaymentMethodActivity.class).get();
        CardListActivity cards = next(methods, CardListActivity.class);
        // Waits for more than one row in the card list before row 0 is tapped.
        TestServer.waitFor(() -> count(cards, R.id.recycler_view) > 1);
        row(cards.findViewById(R.id.recycler_view), 0).findViewById(R.id.item_card).performClick();
        // The tap counts as done once Session holds a selected card.
        TestServer.waitFor(() -> !Session.getInstance().selectedCard().isEmpty());
        click(cards, R.id.btn_accept);
        resume(checkout);
    }

    /** Places the carbonara order with a saved card and the pay method of that row; the order as stored. */
    private JSONObject placeWithACard(int row) throws Exception {
        business(4);
        // addCard must answer onSuccess, so the card is saved before checkout opens.
        addCard("tok_visa_4242");
        addCarbonara();
        CheckoutActivity checkout = checkout();
        payWithACard(checkout, row);
        click(checkout, R.id.btn_place_order);
        next(checkout, ConfirmationActivity.class);
        return serverList("orders").getJSONObject(0);
    }

    @Test
    public void placeAnOrderPayingByStripeCard() throws Exception {
        JSONObject order = placeWithACard(2);
        assertEquals("stripe", order.getJSONObject("paymethod").getString("gateway"));
        // A Stripe payment stores a pay_data that starts with ch_.
        assertTrue(order.getString("pay_data").startsWith("ch_"));
    }

    @Test
    public void placeAnOrderPayingWithPayPal() throws Exception {
        // IS_DEVELOPMENT is static, so the finally block resets it whatever the outcome.
        Config.IS_DEVELOPMENT = true;
        try {
            CheckoutActivity checkout = carbonaraCheckout();
            click(checkout, R.id.btn_driver_tip_15p);
            payWith(checkout, 3);
            resume(checkout);
            // Without a PayPal account the business cannot take it, and the screen is not left blocked.
            JSONObject paypal = Session.getInstance().cart().business().getJSONArray("paymethods").getJSONObject(3).getJSONObject("data");
            paypal.put("client_id", "");
            click(checkout, R.id.btn_place_order);
            TestServer.waitFor(() -> "Paypal service don't support".equals(toast()));
            // After the refusal, no dialog is left showing.
            assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            // The client id is put back before the real payment attempts.
            paypal.put("client_id", "sandbox-client-id");

            // PayPal is asked for the total shown: discount, tip and all.
            click(checkout, R.id.btn_place_order);
            // The amount in the PayPal request must match the shown total within half a cent.
            assertEquals(shownTotal(checkout), amount(payPal(checkout)), 0.005);
            // Before approveWith is set, the PayPal screen answers as cancelled and no order is
            // stored.
            TestServer.waitFor(() -> "The user canceled".equals(toast()));
            assertEquals(0, serverList("orders").length());

            // For pickup, without the delivery fee.
            click(checkout, R.id.btn_pickup);
            // After approveWith, the next PayPal screen approves with this id, which the stored
            // order carries as pay_data.
            PaymentActivity.approveWith("PAY-123");
            click(checkout, R.id.btn_place_order);
            assertEquals(shownTotal(checkout), amount(payPal(checkout)), 0.005);
            next(checkout, ConfirmationActivity.class);
            assertEquals("PAY-123", serverList("orders").getJSONObject(0).getString("pay_data"));
        } finally {
            Config.IS_DEVELOPMENT = false;
            // Cleared so the approval set here does not carry into later tests.
            PaymentActivity.approveWith(null);
        }
    }

    /** Runs the PayPal screen that checkout starts and hands its answer back; the request it got. */
    private Intent payPal(CheckoutActivity checkout) throws Exception {
        final Intent[] intent = {null};
        // Polls until an explicit intent has been started; implicit ones read on the way are
        // removed from the queue and dropped.
        TestServer.waitFor(() -> (intent[0] = shadowOf(checkout).getNextStartedActivity()) != null
                && intent[0].getComponent() != null);
        // The PayPal screen is built from checkout's own request, and whatever result it set goes
        // straight to checkout's onActivityResult.
        PaymentActivity pay = start(PaymentActivity.class, intent[0]);
        shadowOf(checkout).receiveResult(intent[0], shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        // The request is returned so that amount() can read what was asked for.
        return intent[0];
    }

    /** The amount a PayPal request asks for, as it travels to PayPal's screen. */
    private static double amount(Intent request) {
        // The payment is written to a Parcel and read back from the start, so this holds only
        // while the first field written is the amount, as a string.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        ((com.paypal.android.sdk.payments.PayPalPayment) request.getParcelableExtra(PaymentActivity.EXTRA_PAYMENT)).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Double.parseDouble(parcel.readString());
    }

    private static double shownTotal(CheckoutActivity checkout) {
        // Drops everything but digits and dots, so "$42.82" becomes 42.82; a minus sign would be
        // dropped as well.
        return Double.parseDouble(text(checkout, R.id.lbl_total_price).replaceAll("[^0-9.]", ""));
    }

    @Test
    public void placeAnOrderPayingWithOpenPay() throws Exception {
        Config.IS_DEVELOPMENT = true;
        try {
            // Row 4, with development mode on, goes through the same saved-card flow as Stripe.
            JSONObject order = placeWithACard(4);
            assertEquals("openpay", order.getJSONObject("paymethod").getString("gateway"));
        } finally {
            Config.IS_DEVELOPMENT = false;
        }
    }
}
