/*
 * Builds models straight from JSON strings and checks the arithmetic and date rules they compute,
 * with no server or screen involved. line() makes a cart line with a set count. The cart, order
 * and hours tests trace exact totals, and the hours and offer tests build their expectations from
 * the current clock so they hold on any day.
 */
package com.dalrivel.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Cart;
import com.dalrivel.ordering.models.Offer;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.utils.PhoneNumberUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The rules the jobs rest on that live in the models: cart counts and total, an order's and a
 * business's prices and hours, an offer's dates.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    /**
     * Makes a product from JSON and sets how many of it the cart line holds.
     */
    private static Product line(String json, int count) throws Exception {
        Product product = new Product(json);
        product.setProductCount(count);
        return product;
    }

    @Test
    public void cartCountsAndTotalTakeCheckedOptionsTimesTheCount() throws Exception {
        Cart cart = new Cart();
        // Line one costs 10 plus only its checked suboption of 2, so 12 each, and times 3 gives
        // 36; the unchecked 7 is ignored.
        cart.addProduct(line("{\"id\":1,\"price\":10,\"extras\":[{\"options\":[{\"suboptions\":["
                + "{\"id\":5,\"price\":2,\"isChecked\":true},{\"id\":6,\"price\":7,\"isChecked\":false}]}]}]}", 3));
        cart.addProduct(line("{\"id\":2,\"price\":4}", 1));
        // A second line with id 1 stays separate: counts sum to 3+1+2=6, id 1 totals 3+2=5, and
        // the price is 36+4+20=60.
        cart.addProduct(line("{\"id\":1,\"price\":10}", 2));
        assertEquals(6, cart.productCount());
        assertEquals(5, cart.productCountById(1));
        assertEquals(3 * 12 + 4 + 2 * 10, cart.totalPrice(), 1e-9);
        cart.removeProduct(0);
        assertEquals(24, cart.totalPrice(), 1e-9);
        cart.remove();
        assertEquals(0, cart.productCount());
    }

    @Test
    public void orderPriceAddsOptionsTaxServiceFeeTipAndDelivery() throws Exception {
        Order order = new Order("{\"tax_type\":2,\"tax\":10,\"service_fee\":5,\"driver_tip\":3,\"delivery_zone_price\":2,"
                + "\"products\":[{\"price\":8,\"quantity\":2,\"options\":[{\"suboptions\":[{\"price\":1}]}]}]}");
        // (8 + suboption 1) × 2 = 18; tax type 2 adds 10% (1.8), the 5% service fee adds 0.9, and
        // the tip of 3 and delivery of 2 are flat, giving 25.7.
        assertEquals(18 + 1.8 + 0.9 + 3 + 2, order.price(), 1e-9);
        // With tax type 1 the 10% is not added, so the price is just 8.
        Order noTax = new Order("{\"tax_type\":1,\"tax\":10,\"products\":[{\"price\":8,\"quantity\":1}]}");
        assertEquals(8, noTax.price(), 1e-9);
    }

    @Test
    public void businessHoursAreTodaysLapsesFromSunday() throws Exception {
        StringBuilder schedule = new StringBuilder("[");
        // Day i opens at 8+i o'clock, so every day of the week has a distinct opening time.
        for (int day = 0; day < 7; day++) {
            schedule.append(day == 0 ? "" : ",").append("{\"lapses\":[{\"open\":{\"hour\":").append(8 + day)
                    .append(",\"minute\":0},\"close\":{\"hour\":20,\"minute\":30}}],\"open\":{\"hour\":").append(8 + day)
                    .append(",\"minute\":0},\"close\":{\"hour\":20,\"minute\":30}}");
        }
        Business business = new Business("{\"schedule\":" + schedule + "]}");
        // The schedule is indexed from Sunday at 0, so curDayOfWeek is taken as counting from 1;
        // for example, a value of 4 reads index 3 and expects "11:00 - 20:30".
        int today = DateUtils.curDayOfWeek() - 1;
        assertEquals(String.format("%02d:00 - 20:30", 8 + today), business.openTime());
    }

    @Test
    public void aPhoneNumbersAreaCodeGivesItsCountry() {
        // The leading area code alone decides the country: 684 gives AS, while 212 gives US.
        assertEquals("AS", PhoneNumberUtils.getInstance().getCountryIsoCode("6845551234"));
        assertEquals("US", PhoneNumberUtils.getInstance().getCountryIsoCode("2125551234"));
    }

    @Test
    public void anOfferCountsOnlyWithinItsDates() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar day = Calendar.getInstance();
        String today = format.format(day.getTime());
        // Adding 1 gives tomorrow, then subtracting 2 steps back past today to yesterday.
        day.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow = format.format(day.getTime());
        day.add(Calendar.DAY_OF_MONTH, -2);
        String yesterday = format.format(day.getTime());
        Offer offer = new Offer("{\"start\":\"" + yesterday + "\",\"end\":\"" + today + "\",\"rate_type\":1,\"rate\":10,\"minimum\":20,\"limit\":3}");
        // A range from yesterday through today covers today, so the offer is on; a range that is
        // all tomorrow has not begun and one that is all yesterday has ended, so both are off, and
        // the end date counts inclusively.
        assertTrue(DateUtils.enableOffer(offer.startDate(), offer.endDate()));
        assertFalse(DateUtils.enableOffer(tomorrow, tomorrow));
        assertFalse(DateUtils.enableOffer(yesterday, yesterday));
    }
}
