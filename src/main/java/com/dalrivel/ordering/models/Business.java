/*
 * Wraps one business record parsed from JSON and offers typed readers over its fields. Each reader
 * catches JSONException, prints the stack trace and returns a default such as an empty string,
 * zero, false, null or the partial list built so far. Nested data is read on demand: schedule
 * entries become OpenTime; categories become Category and Product; paymethods, offers and menus
 * become PayMethods, Offer and Menu, each built from the nested object's JSON text. Nothing is
 * cached, so every call walks the stored JSON again. Promotion and upselling lists go through
 * categoryList and so skip any category named favorites, while productList and productById walk
 * every category.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.DateUtils;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Business extends BaseModel {
    public Business() {
    }

    /**
     * Lets any JSONException from the parent constructor reach the caller, unlike the readers
     * below, which swallow it.
     */
    public Business(String data) throws JSONException {
        super(data);
    }

    /**
     * If the key is missing, getString throws before str is assigned, so the catch returns the
     * initial empty string; otherwise the value goes through Utils.checkNullString.
     */
    public String logo() {
        String str = "";
        try {
            str = getString("logo");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Reads the header key, with the same empty-string fallback and checkNullString pass as logo.
     */
    public String hearder() {
        String str = "";
        try {
            str = getString("header");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Reads the cellphone key, with the same fallback pattern as logo.
     */
    public String cellPhone() {
        String str = "";
        try {
            str = getString("cellphone");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Reads the phone key, with the same fallback pattern as logo.
     */
    public String phone() {
        String str = "";
        try {
            str = getString("phone");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Unlike the other string readers, the value is returned without the checkNullString pass.
     */
    public String address() {
        try {
            return getString("address");
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns the stored open flag as is; it does not compare the schedule with the current time,
     * and a missing key gives false.
     */
    public boolean isOpen() {
        try {
            return getBoolean("open");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // Joins today's opening lapses as formatted "open - close" ranges.
    public String openTime() {
        // The schedule is indexed from zero, so the value from DateUtils.curDayOfWeek is shifted
        // down by one; a shorter schedule or a day without a lapses array makes the whole method
        // return an empty string.
        int day = DateUtils.curDayOfWeek() - 1;
        try {
            JSONArray lapses = getJSONArray("schedule").getJSONObject(day).getJSONArray("lapses");
            int i = 0;
            String time = "";
            while (i < lapses.length()) {
                JSONObject lapse = lapses.getJSONObject(i);
                JSONObject open = lapse.getJSONObject("open");
                JSONObject close = lapse.getJSONObject("close");
                int hour = open.getInt("hour");
                int minute = open.getInt("minute");
                int closehour = close.getInt("hour");
                int closeminute = close.getInt("minute");
                // Each part is zero-padded to two digits before formatting, so an open of hour 9,
                // minute 5 and a close of hour 23, minute 0 become 09:05 and 23:00, which
                // DateUtils.formattedTime then converts.
                String openHour = hour < 10 ? "0" + hour : String.valueOf(hour);
                String openMinute = minute < 10 ? "0" + minute : String.valueOf(minute);
                String closeHour = closehour < 10 ? "0" + closehour : String.valueOf(closehour);
                String closeMinute = closeminute < 10 ? "0" + closeminute : String.valueOf(closeminute);
                String openTime = openHour + ":" + openMinute;
                String closeTime = closeHour + ":" + closeMinute;
                openTime = DateUtils.formattedTime(openTime);
                closeTime = DateUtils.formattedTime(closeTime);
                // The first lapse starts the string and later ones follow a comma, giving the
                // shape A - B, C - D; a day with an empty lapses array returns an empty string.
                if (i == 0) {
                    time = openTime + " - " + closeTime;
                } else {
                    time = time + ", " + openTime + " - " + closeTime;
                }
                i++;
            }
            return time;
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Unlike openTime(), day is used directly as a zero-based schedule index with no shift; an
     * index past the end throws inside and yields null, so callers must handle null.
     */
    public OpenTime openTime(int day) {
        try {
            return new OpenTime(getJSONArray("schedule").getJSONObject(day).toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the aggregate total inside the reviews object; a missing object or key gives 0.0.
     */
    public double score() {
        try {
            return getJSONObject("reviews").getDouble("total");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Counts the entries in reviews.reviews rather than summing them, so an empty array gives 0.
     */
    public int reviews() {
        try {
            return getJSONObject("reviews").getJSONArray("reviews").length();
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Averages the review entries and truncates toward zero: entries 4, 5 and 5 sum to 14, and 14
     * / 3 is about 4.67, which becomes 4. An empty array gives 0.0 / 0, which is NaN, and the int
     * cast turns NaN into 0. A non-numeric entry throws and also gives 0.
     */
    public int reviewValue() {
        double dblValue = 0.0d;
        try {
            JSONArray jsonArray = getJSONObject("reviews").getJSONArray("reviews");
            for (int i = 0; i < jsonArray.length(); i++) {
                dblValue += jsonArray.getDouble(i);
            }
            return (int) (dblValue / jsonArray.length());
        } catch (JSONException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Reads delivery_price as a double; a missing key gives 0.0.
     */
    public double deliveryPrice() {
        try {
            return getDouble("delivery_price");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * The fallback when tax_type is missing is 1, not 0, so callers get that type by default.
     */
    public int taxType() {
        try {
            return getInt("tax_type");
        } catch (JSONException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Reads the tax key as a double; a missing key gives 0.0, so no tax is added.
     */
    public double tax() {
        try {
            return getDouble("tax");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Reads service_fee as a double; a missing key gives 0.0.
     */
    public double serviceFee() {
        try {
            return getDouble("service_fee");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Reads delivery_zone as a string, with the same fallback pattern as logo.
     */
    public String deliveryZone() {
        String str = "";
        try {
            str = getString("delivery_zone");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    public boolean featured() {
        try {
            return getBoolean("featured");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other string readers, the checked value also goes through
     * DateUtils.formattedTime; if getString throws, the empty initial value is returned
     * unformatted.
     */
    public String deliveryTime() {
        String str = "";
        try {
            str = getString("delivery_time");
            str = Utils.checkNullString(str);
            return DateUtils.formattedTime(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Same steps as deliveryTime, applied to the pickup_time key.
     */
    public String pickupTime() {
        String str = "";
        try {
            str = getString("pickup_time");
            str = Utils.checkNullString(str);
            return DateUtils.formattedTime(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Reads the minimum key as a double; a missing key gives 0.0, so no minimum applies.
     */
    public double minPrice() {
        try {
            return getDouble("minimum");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    public String currency() {
        String str = "";
        try {
            str = getString("currency");
            return Utils.checkNullString(str);
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Drops any category whose name lower-cases to favorites, so Favorites and FAVORITES are both
     * left out. A JSONException part way through returns the categories collected before it.
     */
    public List<Category> categoryList() {
        List<Category> arrayList = new ArrayList<>();
        try {
            JSONArray categories = getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject item = categories.getJSONObject(i);
                Category category = new Category(item.toString());
                if (!category.getName().toLowerCase().equals("favorites")) {
                    arrayList.add(category);
                }
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Joins every category name, favorites included, with a spaced middle dot: Pizza and Drinks
     * give Pizza · Drinks. No categories give an empty string. An error part way through returns
     * the empty str, not the partial result.
     */
    public String categoryNames() {
        String str = "";
        try {
            JSONArray categories = getJSONArray("categories");
            String result = str;
            int i = 0;
            while (i < categories.length()) {
                JSONObject item = categories.getJSONObject(i);
                result = i == 0 ? item.getString("name") : result + " \u00b7 " + item.getString("name");
                i++;
            }
            return result;
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Flattens the products of every category, favorites included, in category order, keeping
     * duplicates that appear in more than one category. A category without a products array ends
     * the walk and returns what was gathered so far.
     */
    public List<Product> productList() {
        List<Product> arrayList = new ArrayList<>();
        try {
            JSONArray categories = getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray products = category.getJSONArray("products");
                for (int j = 0; j < products.length(); j++) {
                    JSONObject product = products.getJSONObject(j);
                    arrayList.add(new Product(product.toString()));
                }
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Returns the first product with a matching id in category order. It returns null when nothing
     * matches, and also when a category without products or a product without an id is reached
     * before a match.
     */
    public Product productById(int productId) {
        try {
            JSONArray categories = getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                JSONObject category = categories.getJSONObject(i);
                JSONArray products = category.getJSONArray("products");
                for (int j = 0; j < products.length(); j++) {
                    JSONObject product = products.getJSONObject(j);
                    if (product.getInt("id") == productId) {
                        return new Product(product.toString());
                    }
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps only entries whose nested gateway passes Utils.isAvailablePaymethod, and wraps the
     * whole entry, not just its paymethod object.
     */
    public List<PayMethods> payMethods() {
        List<PayMethods> arrayList = new ArrayList<>();
        try {
            JSONArray paymethods = getJSONArray("paymethods");
            for (int i = 0; i < paymethods.length(); i++) {
                JSONObject method = paymethods.getJSONObject(i);
                if (Utils.isAvailablePaymethod(method.getJSONObject("paymethod").getString("gateway"))) {
                    arrayList.add(new PayMethods(method.toString()));
                }
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Matches on the nested paymethod id and applies no availability filter, so it can return an
     * entry that payMethods() leaves out; null if no id matches.
     */
    public PayMethods payMethod(int payId) {
        try {
            JSONArray paymethods = getJSONArray("paymethods");
            for (int i = 0; i < paymethods.length(); i++) {
                JSONObject method = paymethods.getJSONObject(i);
                if (method.getJSONObject("paymethod").getInt("id") == payId) {
                    return new PayMethods(method.toString());
                }
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Scans every entry, so when several use the paypal_express gateway the last one's
     * data.client_id wins; none gives an empty string.
     */
    public String payPaypalClientId() {
        String str = "";
        try {
            JSONArray paymethods = getJSONArray("paymethods");
            String id = str;
            for (int i = 0; i < paymethods.length(); i++) {
                JSONObject method = paymethods.getJSONObject(i);
                if (method.getJSONObject("paymethod").getString("gateway").equals("paypal_express")) {
                    id = method.getJSONObject("data").getString("client_id");
                }
            }
            return id;
        } catch (JSONException e) {
            e.printStackTrace();
            return str;
        }
    }

    /**
     * Defaults to true both when no paypal_express entry exists and on any JSON error; as in
     * payPaypalClientId, the last matching entry decides.
     */
    public boolean isSandbox() {
        try {
            JSONArray paymethods = getJSONArray("paymethods");
            boolean isSand = true;
            for (int i = 0; i < paymethods.length(); i++) {
                JSONObject method = paymethods.getJSONObject(i);
                if (method.getJSONObject("paymethod").getString("gateway").equals("paypal_express")) {
                    isSand = method.getBoolean("sandbox");
                }
            }
            return isSand;
        } catch (JSONException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Wraps each offers entry in order; a JSON error returns the offers built so far.
     */
    public List<Offer> offerList() {
        List<Offer> arrayList = new ArrayList<>();
        try {
            JSONArray offers = getJSONArray("offers");
            for (int i = 0; i < offers.length(); i++) {
                JSONObject offer = offers.getJSONObject(i);
                arrayList.add(new Offer(offer.toString()));
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Wraps each menus entry in order; a JSON error returns the menus built so far.
     */
    public List<Menu> menuList() {
        List<Menu> arrayList = new ArrayList<>();
        try {
            JSONArray menus = getJSONArray("menus");
            for (int i = 0; i < menus.length(); i++) {
                JSONObject menu = menus.getJSONObject(i);
                arrayList.add(new Menu(menu.toString()));
            }
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Gathers Category.promotionList for each category from categoryList, so favorites is excluded
     * and the order follows the categories.
     */
    public List<Product> promotionList() {
        List<Product> arrayList = new ArrayList<>();
        for (Category ca : categoryList()) {
            arrayList.addAll(ca.promotionList());
        }
        return arrayList;
    }

    /**
     * Walks Category.productList rather than the raw JSON and keeps the products whose isUpselling
     * is true; favorites is again excluded via categoryList.
     */
    public List<Product> upsellingList() {
        List<Product> arrayList = new ArrayList<>();
        List<Category> categories = categoryList();
        for (int i = 0; i < categories.size(); i++) {
            List<Product> products = categories.get(i).productList();
            for (int j = 0; j < products.size(); j++) {
                Product product = products.get(j);
                if (product.isUpselling()) {
                    arrayList.add(product);
                }
            }
        }
        return arrayList;
    }

    /**
     * A missing location reads as 0.0, so a business without one appears at coordinates 0, 0.
     */
    public double lat() {
        try {
            return getJSONObject("location").getDouble("lat");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Same fallback as lat: a missing location gives 0.0.
     */
    public double lng() {
        try {
            return getJSONObject("location").getDouble("lng");
        } catch (JSONException e) {
            e.printStackTrace();
            return 0.0d;
        }
    }

    /**
     * Builds four fixed businesses from literal JSON, each with a seven-entry schedule and an
     * empty reviews array, differing in id, delivery_zone, prices and hours. If one literal fails
     * to parse, the businesses built before it are returned.
     */
    public static List<Business> businessList() {
        List<Business> arrayList = new ArrayList<>();
        try {
            arrayList.add(new Business("{\"id\":7,\"name\":\"Fresh Laundry\",\"slug\":\"Freshlaundry\",\"logo\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664252\\/vue8ljtqpk5g9fkktxet.jpg\",\"header\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664259\\/itvkr2ggeguagc9nnfoe.jpg\",\"location\":{\"lat\":40.7127837,\"lng\":-74.0059413,\"zipcode\":-1,\"zoom\":15},\"description\":\"\",\"delivery_price\":1,\"minimum\":2,\"schedule\":[{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}}],\"featured\":true,\"timezone\":\"America\\/Tegucigalpa\",\"open\":true,\"reviews\":{\"reviews\":[],\"quality\":0,\"delivery\":0,\"service\":0,\"package\":0,\"total\":0},\"distance\":7.7295395225617,\"delivery_zone\":2}"));
            arrayList.add(new Business("{\"id\":23,\"name\":\"Twirly Laundry\",\"slug\":\"twirlylaundry\",\"logo\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664253\\/zxn89uvhnrhevpayqry2.jpg\",\"header\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664259\\/h4pxux7ajg3bhlytugao.jpg\",\"location\":{\"lat\":40.7127837,\"lng\":-74.0059413,\"zipcode\":-1,\"zoom\":15},\"description\":\"\",\"delivery_price\":1,\"minimum\":2,\"schedule\":[{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}}],\"featured\":true,\"timezone\":\"America\\/Tegucigalpa\",\"open\":true,\"reviews\":{\"reviews\":[],\"quality\":0,\"delivery\":0,\"service\":0,\"package\":0,\"total\":0},\"distance\":7.7295395225617,\"delivery_zone\":4}"));
            arrayList.add(new Business("{\"id\":38,\"name\":\"Pizza Hut\",\"slug\":\"pizzahut\",\"logo\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664251\\/s0oz0xptpcuevlzltwmk.jpg\",\"header\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664258\\/nxqmmdsfxetnutqo3bus.png\",\"location\":{\"lat\":40.7127837,\"lng\":-74.0059413,\"zipcode\":-1,\"zoom\":15},\"description\":\"\",\"delivery_price\":5,\"minimum\":10,\"schedule\":[{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":9,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":8,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":8,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":8,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":8,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":8,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":8,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":0}}],\"featured\":false,\"timezone\":\"America\\/Tegucigalpa\",\"open\":true,\"reviews\":{\"reviews\":[],\"quality\":0,\"delivery\":0,\"service\":0,\"package\":0,\"total\":0},\"distance\":7.7295395225617,\"delivery_zone\":36}"));
            arrayList.add(new Business("{\"id\":41,\"name\":\"McDonalds\",\"slug\":\"mcdonalds\",\"logo\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664254\\/tulbog4gk5ivhczxxu8y.jpg\",\"header\":\"https:\\/\\/res.cloudinary.com\\/ordering\\/image\\/upload\\/v1490664257\\/nkfqakl4nixvpxo4qxa0.jpg\",\"location\":{\"lat\":40.7127837,\"lng\":-74.0059413,\"zipcode\":-1,\"zoom\":15},\"description\":\"\",\"delivery_price\":2,\"minimum\":2,\"schedule\":[{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}},{\"enabled\":true,\"open\":{\"tomorrow\":false,\"hour\":0,\"minute\":0},\"close\":{\"tomorrow\":false,\"hour\":23,\"minute\":59}}],\"featured\":false,\"timezone\":\"America\\/Tegucigalpa\",\"open\":true,\"reviews\":{\"reviews\":[],\"quality\":0,\"delivery\":0,\"service\":0,\"package\":0,\"total\":0},\"distance\":7.7295395225617,\"delivery_zone\":35}"));
            return arrayList;
        } catch (JSONException e) {
            e.printStackTrace();
            return arrayList;
        }
    }

    /**
     * Returns a fixed comma-separated list of field keys, among them the schedule, categories,
     * paymethods, menus and offers keys read by the methods above.
     */
    public static String params() {
        return "name,zones,email,slug,shedule,description,about,logo,header,phone,cellphone,owner_id,city_id,address,address_notes,zipcode,location,featured,timezone,currency,printer_id,minimum,delivery_price,always_deliver,tax_type,tax,delivery_time,pickup_time,service_fee,fixed_usage_fee,percentage_usage_fee,enabled,reviews,schedule,categories,paymethods,menus,products,offers";
    }
}
