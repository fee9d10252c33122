/*
 * Checks ProductManager's promotion, favourite and lookup results once the home screen has loaded
 * the businesses from TestServer, because the managers derive these from that loaded list.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;

import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.ProductManager;
import com.dalrivel.ordering.models.Business;

import org.junit.Test;

import java.util.Arrays;

/** The rules of the managers that the jobs rest on. */
public class ManagerTest extends AppTest {
    @Test
    public void promotionsAndFavouritesComeFromTheLoadedBusinesses() throws Exception {
        home();
        ProductManager products = ProductManager.getInstance();
        // -1 takes the promotions of all businesses; 2 keeps only business 2's Cheeseburger.
        assertEquals("[Spaghetti Carbonara, Tiramisu, Cheeseburger]", names(products.promotionList(-1)));
        assertEquals("[Cheeseburger]", names(products.promotionList(2)));
        Business pasta = BusinessManager.getInstance().businessById(1);
        assertEquals("[Spaghetti Carbonara, Tiramisu]", names(products.promotionListByBusinesses(Arrays.asList(pasta))));
        // Only three promotions exist, fewer than five, so all three come back.
        assertEquals(3, products.promotionListFive().size());
        assertEquals("[Spaghetti Carbonara]", names(products.favoriteList(pasta)));
        assertEquals("Lasagna", products.productById(102).getName());
        // An unknown id gives null rather than throwing.
        assertEquals(null, products.productById(999));
    }
}
