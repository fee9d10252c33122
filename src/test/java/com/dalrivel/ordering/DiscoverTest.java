/*
 * Drives the discovery screens against TestServer: the home list of businesses near the chosen
 * address, with its logo filter, search box and promotion rows, then a business's menu, the
 * promotions and search tabs, and the previous-orders row. Each test starts from the home screen,
 * clicks rows by position, and checks either a list's row count and texts or, after next() lands
 * on an activity, the business or product Session holds. Positions matter: filtering to one
 * business leaves 5 rows with it at row 4, so the home list keeps four leading rows before the
 * businesses.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.ui.main.home.checkout.CheckoutActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.ui.main.search.business.BusinessListActivity;
import com.dalrivel.ordering.utils.Session;

import org.junit.Test;

import java.util.ArrayList;

public class DiscoverTest extends AppTest {
    @Test
    public void browseBusinessesNearTheAddressOpenOnesFirst() throws Exception {
        // Seven rows are the four leading rows plus three businesses; the closed Sushi Go comes
        // after the open Pasta Roma and Burger Barn, which is the open-first order the test name
        // means.
        MainActivity main = home();
        View list = main.findViewById(R.id.business_list_view);
        assertEquals(7, count(main, R.id.business_list_view));
        assertEquals("Pasta Roma", text(row(list, 4), R.id.lbl_business_name));
        // Categories are joined with a spaced middle dot, and the check fixes their order as well
        // as their names.
        assertEquals("Favorites · Drinks · Pasta · Desserts", text(row(list, 4), R.id.lbl_categories));
        assertEquals("Sushi Go", text(row(list, 6), R.id.lbl_business_name));
        // A closed business shows the closed label in its time field.
        assertEquals(string(R.string.lbl_closed), text(row(list, 6), R.id.time));
        // Row 5 is Burger Barn; opening it must record that business in Session.
        row(list, 5).findViewById(R.id.item_business).performClick();
        next(main, BusinessActivity.class);
        assertEquals("Burger Barn", Session.getInstance().business().getName());
    }

    @Test
    public void noBusinessNearTheAddressShowsItsMessage() throws Exception {
        logIn("ana@example.com", "secret1");
        // The address at 10,10 is placed so that no business is near it.
        addAddress("Far away", 10.0, 10.0);
        MainActivity main = start(MainActivity.class);
        // performClick does nothing on a disabled view, so the test waits for Continue to be
        // enabled first.
        TestServer.waitFor(() -> main.findViewById(R.id.btn_continue).isEnabled());
        click(main, R.id.btn_continue);
        // The label may not exist until the empty result arrives, hence the null check before
        // reading its visibility.
        TestServer.waitFor(() -> main.findViewById(R.id.lbl_no_business) != null
                && main.findViewById(R.id.lbl_no_business).getVisibility() == View.VISIBLE);
    }

    @Test
    public void businessesFoundWhileHomeWasHiddenShowOnReturn() throws Exception {
        MainActivity main = home();
        // The lambda runs while the home screen is away: a search at 10,10 empties
        // BusinessManager's list, and on return the screen must show the no-business label from
        // that newer result rather than the seven rows it held before.
        comeBack(main, () -> {
            BusinessManager.getInstance().searchBusiness(10.0, 10.0);
            TestServer.waitFor(() -> BusinessManager.getInstance().businessList().isEmpty());
        });
        assertEquals(View.VISIBLE, main.findViewById(R.id.lbl_no_business).getVisibility());
    }

    @Test
    public void filterHomeByABusinessLogo() throws Exception {
        MainActivity main = home();
        // Row 0 of the home list holds the logo strip.
        View logos = row(main.findViewById(R.id.business_list_view), 0).findViewById(R.id.logo_list_view);
        // Picking the third logo narrows the list to one business: 5 rows, with Burger Barn at row
        // 4.
        row(logos, 2).findViewById(R.id.item_logo).performClick();
        assertEquals(5, count(main, R.id.business_list_view));
        assertEquals("Burger Barn", text(row(main.findViewById(R.id.business_list_view), 4), R.id.lbl_business_name));
        // The first logo clears the filter and restores all 7 rows.
        row(logos, 0).findViewById(R.id.item_logo).performClick();
        assertEquals(7, count(main, R.id.business_list_view));
    }

    @Test
    public void searchBusinessesFromHome() throws Exception {
        MainActivity main = home();
        click(main, R.id.btn_search);
        // The search ignores case: "SUSHI" leaves 5 rows, with the single match at row 4.
        type(main, R.id.txt_search, "SUSHI");
        assertEquals(5, count(main, R.id.business_list_view));
        assertEquals("Sushi Go", text(row(main.findViewById(R.id.business_list_view), 4), R.id.lbl_business_name));
        // Cancelling clears the query and brings back the full 7 rows.
        click(main, R.id.btn_cancel);
        assertEquals(7, count(main, R.id.business_list_view));
    }

    @Test
    public void openAPromotedProductFromHome() throws Exception {
        MainActivity main = home();
        // Row 2 holds the promotions strip; its second item is Pasta Roma's Tiramisu.
        View promotions = row(main.findViewById(R.id.business_list_view), 2).findViewById(R.id.promotion_list_view);
        row(promotions, 1).findViewById(R.id.item_promotion).performClick();
        next(main, ProductActivity.class);
        // Opening a promotion must set both the product and its owning business in Session.
        assertEquals("Tiramisu", Session.getInstance().product().getName());
        assertEquals("Pasta Roma", Session.getInstance().business().getName());
    }

    @Test
    public void browseABusinessMenu() throws Exception {
        MainActivity main = home();
        row(main.findViewById(R.id.business_list_view), 4).findViewById(R.id.item_business).performClick();
        BusinessActivity business = next(main, BusinessActivity.class);
        LinearLayout container = business.findViewById(R.id.container);
        // Menu sections fill in asynchronously, so the container stays empty until its first child
        // appears.
        TestServer.waitFor(() -> container.getChildCount() > 0);
        ArrayList<String> titles = new ArrayList<>();
        // Children with lbl_title are section headers; product rows have none and are skipped, so
        // the list gives the section order alone.
        for (int i = 0; i < container.getChildCount(); i++) {
            TextView title = container.getChildAt(i).findViewById(R.id.lbl_title);
            if (title != null) titles.add(title.getText().toString());
        }
        assertEquals("[Pasta, Desserts, Drinks]", titles.toString());
        // Pasta Roma shows one favourite and two featured products, and the cart button stays
        // hidden at this point.
        assertEquals(View.VISIBLE, business.findViewById(R.id.container_favorites).getVisibility());
        assertEquals(1, count(business, R.id.favorite_list_view));
        assertEquals(2, count(business, R.id.featured_list_view));
        assertEquals(View.GONE, business.findViewById(R.id.btn_view_cart_container).getVisibility());

        // Child 0 is the Pasta header, so child 1 is the first product under it, Spaghetti
        // Carbonara.
        container.getChildAt(1).findViewById(R.id.item_product).performClick();
        next(business, ProductActivity.class);
        assertEquals("Spaghetti Carbonara", Session.getInstance().product().getName());

        // The favourite strip leads to the same product through a separate list and click path.
        row(business.findViewById(R.id.favorite_list_view), 0).findViewById(R.id.item_product).performClick();
        next(business, ProductActivity.class);
        assertEquals("Spaghetti Carbonara", Session.getInstance().product().getName());
    }

    @Test
    public void aClosedBusinessOpensNoProduct() throws Exception {
        MainActivity main = home();
        // Row 6 is the closed Sushi Go.
        row(main.findViewById(R.id.business_list_view), 6).findViewById(R.id.item_business).performClick();
        BusinessActivity business = next(main, BusinessActivity.class);
        LinearLayout container = business.findViewById(R.id.container);
        TestServer.waitFor(() -> container.getChildCount() > 0);
        // Both the menu product tap and the search result tap below must open nothing for a closed
        // business.
        container.getChildAt(1).findViewById(R.id.item_product).performClick();
        click(business, R.id.btn_search);
        type(business, R.id.txt_search, "a");
        row(business.findViewById(R.id.product_list_view), 0).findViewById(R.id.item_product).performClick();
        // Drains every start recorded on the business screen; each must have a null component, so
        // no explicit screen such as ProductActivity was opened.
        for (android.content.Intent started = org.robolectric.Shadows.shadowOf(business).getNextStartedActivity(); started != null;
             started = org.robolectric.Shadows.shadowOf(business).getNextStartedActivity()) {
            assertTrue(started.toString(), started.getComponent() == null);
        }
    }

    @Test
    public void searchProductsInsideABusiness() throws Exception {
        MainActivity main = home();
        row(main.findViewById(R.id.business_list_view), 4).findViewById(R.id.item_business).performClick();
        BusinessActivity business = next(main, BusinessActivity.class);
        TestServer.waitFor(() -> ((ViewGroup) business.findViewById(R.id.container)).getChildCount() > 0);
        click(business, R.id.btn_search);
        // "lasa" matches only Lasagna, giving one row.
        type(business, R.id.txt_search, "lasa");
        assertEquals(1, count(business, R.id.product_list_view));
        row(business.findViewById(R.id.product_list_view), 0).findViewById(R.id.item_product).performClick();
        next(business, ProductActivity.class);
        assertEquals("Lasagna", Session.getInstance().product().getName());
    }

    @Test
    public void thePromotionsTab() throws Exception {
        MainActivity main = home();
        main.changeTab(Tab.PROMOTION);
        // Waiting for lbl_no_promotions to exist confirms the promotions layout is showing before
        // the list is counted.
        TestServer.waitFor(() -> main.findViewById(R.id.lbl_no_promotions) != null);
        // Two businesses have promotions; the search box narrows them by business name, and
        // "burger" leaves only Burger Barn.
        assertEquals(2, count(main, R.id.business_list_view));
        type(main, R.id.txt_search, "burger");
        assertEquals(1, count(main, R.id.business_list_view));
        View burgers = row(main.findViewById(R.id.business_list_view), 0);
        assertEquals("Burger Barn", text(burgers, R.id.lbl_business_name));
        // Burger Barn's first promotion is the Cheeseburger.
        row(burgers.findViewById(R.id.promotion_list_view), 0).findViewById(R.id.item_promotion).performClick();
        next(main, ProductActivity.class);
        assertEquals("Cheeseburger", Session.getInstance().product().getName());
    }

    @Test
    public void theSearchTabOptionA() throws Exception {
        MainActivity main = home();
        main.changeTab(Tab.SEARCH);
        // lbl_no_business belongs to the home layout, so its absence shows the search tab has
        // replaced it.
        TestServer.waitFor(() -> main.findViewById(R.id.lbl_no_business) == null);
        // Option A lists 3 businesses, with Burger Barn at row 1.
        assertEquals(3, count(main, R.id.business_list_view));
        row(main.findViewById(R.id.business_list_view), 1).findViewById(R.id.item_business).performClick();
        next(main, BusinessActivity.class);
        assertEquals("Burger Barn", Session.getInstance().business().getName());
    }

    @Test
    public void theSearchTabOptionB() throws Exception {
        // The Config flags are static and shared by every test in the process, so option B is
        // switched on only here, and the finally restores option A even if an assertion fails.
        Config.IS_SEARCH_OPTION_A = false;
        Config.IS_SEARCH_OPTION_B = true;
        try {
            MainActivity main = home();
            main.changeTab(Tab.SEARCH);
            TestServer.waitFor(() -> main.findViewById(R.id.category_list) != null);
            // Categories load after the layout appears, hence two waits: first for the view, then
            // for its rows.
            TestServer.waitFor(() -> count(main, R.id.category_list) > 0);
            type(main, R.id.txt_search, "burg");
            // "burg" yields 2 search rows; the first opens a BusinessListActivity of 5 rows, with
            // Burger Barn at row 4.
            assertEquals(2, count(main, R.id.search_list_view));
            row(main.findViewById(R.id.search_list_view), 0).findViewById(R.id.item_row).performClick();
            BusinessListActivity list = next(main, BusinessListActivity.class);
            assertEquals(5, count(list, R.id.business_list_view));
            row(list.findViewById(R.id.business_list_view), 4).findViewById(R.id.item_business).performClick();
            next(list, BusinessActivity.class);
            assertEquals("Burger Barn", Session.getInstance().business().getName());
        } finally {
            Config.IS_SEARCH_OPTION_A = true;
            Config.IS_SEARCH_OPTION_B = false;
        }
    }

    @Test
    public void previousOrdersOnHome() throws Exception {
        placedOrder();
        // placedOrder() leaves the order in Session; TestServer.control then sets that order's
        // status on the server to 11 before the app reads it.
        TestServer.control("orders/" + Session.getInstance().order().getId(), new org.json.JSONObject("{\"status\": 11}"));
        MainActivity main = start(MainActivity.class);
        // After the order, MainActivity opens on the orders list, so the test switches to the home
        // tab explicitly.
        TestServer.waitFor(() -> main.findViewById(R.id.order_list_view) != null);
        main.changeTab(Tab.HOME);
        TestServer.waitFor(() -> main.findViewById(R.id.business_list_view) != null);
        View previous = row(main.findViewById(R.id.business_list_view), 1).findViewById(R.id.preorder_list_view);
        // The previous-orders strip in row 1 fills asynchronously and must reach 2 items before
        // its rows are read.
        TestServer.waitFor(() -> ((androidx.recyclerview.widget.RecyclerView) previous).getAdapter().getItemCount() == 2);
        assertEquals("Pasta Roma", text(row(previous, 0), R.id.lbl_business_name));
        // The first item is the Pasta Roma order and opens OrderInfoActivity; the second item's
        // see-more button shows the previous-orders container on the main screen.
        row(previous, 0).findViewById(R.id.btn_view_order).performClick();
        next(main, com.dalrivel.ordering.ui.main.myorders.order.OrderInfoActivity.class);
        row(previous, 1).findViewById(R.id.btn_see_more).performClick();
        TestServer.waitFor(() -> main.findViewById(R.id.container_previous_orders) != null);
    }
}
