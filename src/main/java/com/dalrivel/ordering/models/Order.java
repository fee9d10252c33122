/*
 * Wraps an order's JSON record, parsed by BaseModel, and exposes typed getters that fall back to a
 * default when a read throws JSONException. Nested customer, business, driver and product values
 * are re-serialised and handed to their own model classes. price() recomputes the total from the
 * products and their suboptions, then adds tax, driver tip, service fee and delivery fee. The
 * status codes map either to a string resource id (statusStringId) or, through LangUtils, to label
 * text (statusString).
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order extends BaseModel {

    /**
     * Codes compared against the "status" field. isUpcoming treats 0, 3, 4, 7, 8 and 9 as
     * upcoming, and both label lookups give each of the thirteen codes its own string.
     */
    public static int PENDING = 0;
    public static int COMPLETED = 1;
    public static int REJECTED = 2;
    public static int DRIVER_IN_BUSINESS = 3;
    public static int PREPARATION_COMPLETED = 4;
    public static int REJECTED_BY_BUSINESS = 5;
    public static int CANCELLED_BY_DRIVER = 6;
    public static int ACCEPTED_BY_BUSINESS = 7;
    public static int ACCEPTED_BY_DRIVER = 8;
    public static int PICKUP_COMPLETED_BY_DRIVER = 9;
    public static int PICKUP_FAILED_BY_DRIVER = 10;
    public static int DELIVERY_COMPLETED_BY_DRIVER = 11;
    public static int DELIVERY_FAILED_BY_DRIVER = 12;

    /**
     * Any JSONException from BaseModel's parse reaches the caller, unlike the getters below, which
     * catch it and return defaults.
     */
    public Order(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    /**
     * 0 when "delivery_type" can't be read.
     */
    public int orderType() {
        int retValue = 0;
        try {
            retValue = getInt("delivery_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The Customer built from "{}" is replaced only once "customer" is read, so a missing or
     * unparsable value yields that empty Customer instead of null.
     */
    public Customer customer() {
        Customer mCustomer = null;
        try {
            mCustomer = new Customer("{}");
            String customerJsonStr = getString("customer");
            mCustomer = new Customer(customerJsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mCustomer;
    }

    /**
     * -1 when "business_id" can't be read, unlike Product.businessId, which falls back to 0.
     */
    public int businessId() {
        int retValue = -1;
        try {
            retValue = getInt("business_id");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Returns null, not an empty Business, when "business" is missing or fails to parse, so
     * callers must check before use.
     */
    public Business business() {
        Business mBusiness = null;
        try {
            String businessStrJson = getString("business");
            mBusiness = new Business(businessStrJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return mBusiness;
    }

    /**
     * The raw value goes through Utils.checkNullString and then DateUtils.formattedDate. If the
     * read throws, formatting is skipped and "" is returned.
     */
    public String deliveryDate() {
        String retValue = "";
        try {
            retValue = getString("delivery_datetime");
            retValue = Utils.checkNullString(retValue);
            retValue = DateUtils.formattedDate(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * The delivery fee is the "delivery_zone_price" field. price() adds it as a flat amount.
     */
    public double deliveryFee() {
        double retValue = 0;
        try {
            retValue = getDouble("delivery_zone_price");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * -1 when unreadable. That value matches no status constant, so isUpcoming gives false and
     * statusStringId gives lbl_space.
     */
    public int status() {
        int retValue = -1;
        try {
            retValue = getInt("status");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Takes "name" from the nested "paymethod" object. The result is "" if either the object or
     * its name can't be read.
     */
    public String payMethod() {
        String retValue = "";
        try {
            JSONObject paymenthodJson = getJSONObject("paymethod");
            retValue = paymenthodJson.getString("name");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Each element of "products" is wrapped as a Product built from its serialised text. An
     * element that isn't an object stops the loop, and the products added before it stay in the
     * list.
     */
    public List<Product> productList() {
        List<Product> retValue = new ArrayList<>();
        try {
            JSONArray productsJsonArray = getJSONArray("products");
            for (int i = 0; i < productsJsonArray.length(); i++) {
                JSONObject productJsonObj = productsJsonArray.getJSONObject(i);
                retValue.add(new Product(productJsonObj.toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Defaults to 1, the type price() treats as untaxed, so an order without a readable "tax_type"
     * is totalled without tax.
     */
    public int taxType() {
        int retValue = 1;
        try {
            retValue = getInt("tax_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Read as an int, so the percentage has no fractional part. 0 when missing.
     */
    public int tax() {
        int retValue = 0;
        try {
            retValue = getInt("tax");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * A raw amount, not a percentage.
     */
    public double driverTips() {
        double retValue = 0;
        try {
            retValue = getDouble("driver_tip");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * A percentage of the product subtotal, not an amount. price() turns it into money.
     */
    public double serviceFee() {
        double retValue = 0;
        try {
            retValue = getDouble("service_fee");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public int offerType() {
        int retValue = 0;
        try {
            retValue = getInt("offer_type");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public double offerRate() {
        double retValue = 0;
        try {
            retValue = getDouble("offer_rate");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * offerType, offerRate and discount are only read here. price() uses none of them.
     */
    public double discount() {
        double retValue = 0;
        try {
            retValue = getDouble("discount");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * True for pending, driver-in-business, preparation-completed, accepted-by-business,
     * accepted-by-driver and pickup-completed. Completed, rejected, cancelled, pickup-failed,
     * delivery-completed and delivery-failed orders, and an unreadable status (-1), give false.
     */
    public boolean isUpcoming() {
        boolean retValue = false;
        int status = status();

        if (status == Order.PENDING || status == Order.DRIVER_IN_BUSINESS
        || status == Order.PREPARATION_COMPLETED || status == Order.ACCEPTED_BY_BUSINESS
        || status == Order.ACCEPTED_BY_DRIVER || status == Order.PICKUP_COMPLETED_BY_DRIVER) {
            retValue = true;
        }

        return retValue;
    }

    /**
     * 0 when the read throws, the same value as a stored score of 0.
     */
    public int review() {
        int retValue = 0;
        try {
            retValue = getInt("review");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Starts true and turns false only when the "review" value reads as the text "null".
     */
    public boolean isReview() {
        boolean retValue = true;
        try {
            String str = getString("review");
            if (str.equals("null")) {
                retValue = false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Null when "driver" can't be read as an object.
     */
    public User driver() {
        User retValue = null;
        try {
            JSONObject driverJsonObj = getJSONObject("driver");
            retValue = new User(driverJsonObj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    /**
     * Recomputes the total from the line items instead of reading a stored total. Example: price
     * 10 with suboptions 1.5 and 0.5 and quantity 2 gives 24. Tax type 2 at 10 adds 2.4. A tip of
     * 3, a service fee of 5 (1.2) and a delivery fee of 2.5 then bring it to 33.1.
     */
    public double price() {
        List<Product> productList = productList();

        double totalCost = 0.00;

        for (int x = 0; x < productList.size(); x++) {
            Product product = productList.get(x);
            double extrasPrice = 0.00;
            // Every suboption listed under the line's top-level "options" adds its price. The
            // isChecked flag is not consulted here.
            List<Option> options = product.optionList();
            for (int i = 0; i < options.size(); i++) {
                Option option = options.get(i);
                List<SubOption> subOptionList = option.subOptions();
                for (int j = 0; j < subOptionList.size(); j++) {
                    SubOption subOption = subOptionList.get(j);
                    extrasPrice += subOption.price();
                }
            }

            double productPrice = product.price() + extrasPrice;
            double price = productPrice * product.quantity();
            totalCost += price;
        }

        // tax type 1 adds no tax on top of the subtotal
        double taxedCost = totalCost;
        if (taxType() != 1) {
            // The percentage applies to the pre-tax subtotal.
            taxedCost += (tax() * totalCost) / 100;
        }

        // Only a positive tip is added. A zero or negative "driver_tip" contributes nothing.
        double totalTips = 0;
        if (driverTips() > 0) {
            totalTips = totalTips + driverTips();
        }

        // Uses the untaxed subtotal, so with a subtotal of 24 and a fee of 5 this is 1.2 whatever
        // the tax.
        double serviceFeeTotal = (totalCost * serviceFee()) / 100;

        // The delivery fee sits outside both the tax base and the service-fee base.
        return taxedCost + totalTips + deliveryFee() + serviceFeeTotal;
    }

    /**
     * Resource id for the current status, or lbl_space when the status matches no constant,
     * including -1.
     */
    public int statusStringId() {
        int status = status();
        int retValue = R.string.lbl_space;
        if (status == PENDING) {
            retValue = R.string.lbl_pending;
        } else if (status == COMPLETED) {
            retValue = R.string.lbl_complete;
        } else if (status == REJECTED) {
            retValue = R.string.lbl_rejected;
        } else if (status == DRIVER_IN_BUSINESS) {
            retValue = R.string.lbl_driver_in_business;
        } else if (status == PREPARATION_COMPLETED) {
            retValue = R.string.lbl_preparation_completed;
        } else if (status == REJECTED_BY_BUSINESS) {
            retValue = R.string.lbl_rejected_by_business;
        } else if (status == CANCELLED_BY_DRIVER) {
            retValue = R.string.lbl_cancelled_by_driver;
        } else if (status == ACCEPTED_BY_BUSINESS) {
            retValue = R.string.lbl_accepted_by_business;
        } else if (status == ACCEPTED_BY_DRIVER) {
            retValue = R.string.lbl_accepted_by_driver;
        } else if (status == PICKUP_COMPLETED_BY_DRIVER) {
            retValue = R.string.lbl_pickup_completed_by_driver;
        } else if (status == PICKUP_FAILED_BY_DRIVER) {
            retValue = R.string.lbl_pickup_failed_by_driver;
        } else if (status == DELIVERY_COMPLETED_BY_DRIVER) {
            retValue = R.string.lbl_delivery_completed_by_driver;
        } else if (status == DELIVERY_FAILED_BY_DRIVER) {
            retValue = R.string.lbl_delivery_failed_by_driver;
        }

        return retValue;
    }

    /**
     * Static counterpart that takes any code and resolves the label text through LangUtils. An
     * unknown code gives "" instead of lbl_space.
     */
    public static String statusString(int status) {
        String retValue = "";
        if (status == PENDING) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_pending);
        } else if (status == COMPLETED) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_complete);
        } else if (status == REJECTED) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_rejected);
        } else if (status == DRIVER_IN_BUSINESS) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_driver_in_business);
        } else if (status == PREPARATION_COMPLETED) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_preparation_completed);
        } else if (status == REJECTED_BY_BUSINESS) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_rejected_by_business);
        } else if (status == CANCELLED_BY_DRIVER) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_cancelled_by_driver);
        } else if (status == ACCEPTED_BY_BUSINESS) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_accepted_by_business);
        } else if (status == ACCEPTED_BY_DRIVER) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_accepted_by_driver);
        } else if (status == PICKUP_COMPLETED_BY_DRIVER) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_pickup_completed_by_driver);
        } else if (status == PICKUP_FAILED_BY_DRIVER) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_pickup_failed_by_driver);
        } else if (status == DELIVERY_COMPLETED_BY_DRIVER) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_delivery_completed_by_driver);
        } else if (status == DELIVERY_FAILED_BY_DRIVER) {
            retValue = LangUtils.getInstance().getString(R.string.lbl_delivery_failed_by_driver);
        }

        return retValue;
    }
}
