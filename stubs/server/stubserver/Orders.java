// Part of the replacement server (see StubServer): orders priced from the catalogue, their
// messages and reviews, and the business's and driver's side of them.
package stubserver;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class Orders {
    /**
     * An offer whose rate_type equals this value takes a percentage off; any other value takes a
     * fixed amount.
     */
    static int PERCENT = 1;

    /**
     * An order that belongs to another customer gets the same 404 as one that does not exist.
     */
    static Map<String, Object> order(Store s, int uid, String id) throws Api.Refusal {
        Map<String, Object> order = Store.find(s.orders, "id", id);
        if (order == null || !order.get("customer_id").equals(uid)) throw new Api.Refusal(404, "Order not found");
        return order;
    }

    static Map<String, Object> place(Store s, Map<String, Object> user, Map<String, Object> f) throws Exception {
        // When the form carries the whole order as a JSON string under "order", that object
        // replaces the form fields.
        if (f.get("order") instanceof String) f = StubServer.JSON.readValue((String) f.get("order"), Map.class);
        Map<String, Object> business = Store.find(s.businesses, "id", f.get("business_id"));
        if (business == null) throw new Api.Refusal(404, "Business not found");
        Map<String, Object> paymethod = null;
        // The posted id is compared with equals against toInt's result, so it matches only if the
        // seed stores the id as an integer; if several match, the last one wins.
        for (Object method : StubServer.list(business.get("paymethods"))) {
            Map<String, Object> pm = (Map<String, Object>) ((Map<String, Object>) method).get("paymethod");
            if (pm.get("id").equals(Api.toInt(f.get("paymethod_id")))) paymethod = pm;
        }
        if (paymethod == null) throw new Api.Refusal(422, "The business does not take this pay method");
        int uid = (Integer) user.get("id");
        String gateway = (String) paymethod.get("gateway");
        Object payData = f.get("pay_data");
        // For Stripe, pay_data must be the id of a charge made by this same user; charges are
        // filtered by user_id first, so another user's charge does not count.
        if (gateway.equals("stripe") && Store.find(Store.filter(s.charges, "user_id", uid), "id", payData) == null)
            throw new Api.Refusal(402, "The card was not charged");
        if (gateway.equals("paypal_express") && String.valueOf(payData).isEmpty()) throw new Api.Refusal(402, "No PayPal payment");
        // For openpay, card_data must lead Payments.card to a card of this user; a null answer
        // refuses the order with 402.
        if (gateway.equals("openpay") && Payments.card(s, uid, String.valueOf(f.get("card_data"))) == null)
            throw new Api.Refusal(402, "No card to pay with");

        List<Object> lines = new ArrayList<>();
        double subtotal = 0;
        // The products field is itself a JSON array in a string; each element is priced by line(),
        // and an unknown product refuses the whole order.
        for (Object posted : StubServer.JSON.readValue(String.valueOf(f.get("products")), List.class)) {
            Map<String, Object> line = line(s, business, (Map<String, Object>) posted);
            subtotal += Api.toDouble(line.get("total"));
            lines.add(line);
        }
        // These checks run after pricing, so a bad product is reported before an empty or
        // too-small order.
        if (lines.isEmpty()) throw new Api.Refusal(422, "The order has no products");
        // The minimum and the delivery price apply only to delivery_type 1. Example: with a
        // minimum of 10, a subtotal of 8 gives 422 for type 1 but passes for any other type.
        int type = Api.toInt(f.get("delivery_type"));
        if (type == 1 && subtotal < Api.toDouble(business.getOrDefault("minimum", 0)))
            throw new Api.Refusal(422, "The order is below the business's minimum");

        Map<String, Object> order = new LinkedHashMap<>();
        order.put("id", s.newId());
        order.put("status", 0);
        order.put("customer_id", uid);
        order.put("customer", StubServer.JSON.readValue(String.valueOf(f.get("customer")), Map.class));
        order.put("location", f.get("location"));
        order.put("business_id", business.get("id"));
        // The order holds a snapshot of the business with its coupon offers hidden.
        order.put("business", Catalog.business(business));
        order.put("delivery_type", type);
        // Without a posted delivery time, the order is due now, in UTC.
        order.put("delivery_datetime", f.getOrDefault("delivery_datetime", Store.now()));
        order.put("delivery_zone_price", type == 1 ? business.get("delivery_price") : 0);
        order.put("tax_type", business.get("tax_type"));
        order.put("tax", business.get("tax"));
        order.put("service_fee", business.get("service_fee"));
        order.put("driver_tip", f.getOrDefault("driver_tip", 0));
        order.put("paymethod", paymethod);
        order.put("pay_data", payData);
        order.put("products", lines);
        order.put("subtotal", subtotal);
        double discount = 0;
        if (f.get("offer_id") != null) {
            // The lookup runs over the stored offers, coupon ones included, so an offer found
            // through a coupon code can be applied by its id.
            Map<String, Object> offer = Store.find((List<Map<String, Object>>) business.get("offers"), "id", f.get("offer_id"));
            if (offer == null || !usable(offer, subtotal)) throw new Api.Refusal(422, "The offer does not apply");
            // Each use lowers the stored limit by one, and usable() refuses the offer once the
            // limit reaches 0.
            offer.put("limit", Api.toInt(offer.get("limit")) - 1);
            double rate = Api.toDouble(offer.get("rate"));
            // Example: a percentage rate of 10 on a subtotal of 25 gives 2.5; a fixed rate of 30
            // on 25 is capped at 25. The subtotal itself stays undiscounted.
            discount = Api.toInt(offer.get("rate_type")) == PERCENT ? subtotal * rate / 100 : Math.min(rate, subtotal);
            order.put("offer_id", offer.get("id"));
            order.put("offer_type", offer.get("rate_type"));
            order.put("offer_rate", rate);
        }
        order.put("discount", discount);
        order.put("review", null);
        order.put("driver", null);
        order.put("created_at", Store.now());
        // The order is stored before it is sent to the customer's orders room, so a client that
        // reloads on the event finds it.
        s.orders.add(order);
        s.emit("orders/" + uid, "order_change", order);
        return order;
    }

    /** One posted line {id, quantity, options: [{id, suboptions: [ids]}], ingredients: [removed ids], comment}, priced. */
    private static Map<String, Object> line(Store s, Map<String, Object> business, Map<String, Object> posted) throws Exception {
        // Prices one posted line; the product must be in one of the business's categories.
        Map<String, Object> product = Catalog.product(business, posted.get("id"));
        if (product == null) throw new Api.Refusal(422, "Unknown product " + posted.get("id"));
        // A JSON round trip makes a deep copy, so the isChecked flags set below change this line
        // and not the catalogue.
        Map<String, Object> line = StubServer.JSON.readValue(StubServer.JSON.writeValueAsString(product), Map.class);
        line.put("id", s.newId());
        line.put("product_id", product.get("id"));
        // A zero or negative quantity becomes 1.
        int quantity = Math.max(1, Api.toInt(posted.get("quantity")));
        line.put("quantity", quantity);
        line.put("comment", posted.getOrDefault("comment", ""));
        List<Object> chosen = new ArrayList<>();
        double price = Api.toDouble(product.get("price"));
        for (Object o : StubServer.list(posted.get("options"))) {
            Map<String, Object> postedOption = (Map<String, Object>) o;
            for (Object extra : StubServer.list(line.get("extras"))) {
                for (Object opt : StubServer.list(((Map<String, Object>) extra).get("options"))) {
                    Map<String, Object> option = (Map<String, Object>) opt;
                    // The posted option is looked for in every extra of the product; an id that
                    // matches nothing adds nothing, and an id found in two extras is added twice.
                    if (!option.get("id").equals(Api.toInt(postedOption.get("id")))) continue;
                    List<Object> subs = new ArrayList<>();
                    for (Object so : StubServer.list(option.get("suboptions"))) {
                        Map<String, Object> sub = (Map<String, Object>) so;
                        // A suboption counts as chosen when its id is among the posted suboption
                        // ids; each chosen one adds its price once per unit. Example: a base price
                        // of 8 with chosen suboptions of 1.5 and 0.5, at quantity 2, gives a total
                        // of 20.
                        boolean checked = StubServer.list(postedOption.get("suboptions")).stream().anyMatch(id -> Api.toInt(id) == (Integer) sub.get("id"));
                        sub.put("isChecked", checked);
                        if (checked) {
                            subs.add(Map.of("id", sub.get("id"), "name", sub.get("name"), "price", sub.get("price")));
                            price += Api.toDouble(sub.get("price"));
                        }
                    }
                    chosen.add(Map.of("id", option.get("id"), "name", option.get("name"), "suboptions", subs));
                }
            }
        }
        line.put("options", chosen);
        List<Object> removed = new ArrayList<>();
        for (Object i : StubServer.list(product.get("ingredients"))) {
            Map<String, Object> ingredient = (Map<String, Object>) i;
            // Posted ingredient ids name the ingredients to leave out, so only those are listed on
            // the line.
            if (StubServer.list(posted.get("ingredients")).stream().anyMatch(id -> Api.toInt(id) == (Integer) ingredient.get("id")))
                removed.add(ingredient);
        }
        line.put("ingredients", removed);
        // The price field keeps the product's base price; suboption prices appear only in the
        // total.
        line.put("price", product.get("price"));
        line.put("total", price * quantity);
        return line;
    }

    /**
     * An offer is usable if today lies between start and end (ISO dates, both days included), the
     * subtotal reaches its minimum, and its limit is still above 0.
     */
    static boolean usable(Map<String, Object> offer, double subtotal) {
        LocalDate today = LocalDate.now();
        return !today.isBefore(LocalDate.parse((String) offer.get("start"))) && !today.isAfter(LocalDate.parse((String) offer.get("end")))
                && subtotal >= Api.toDouble(offer.get("minimum")) && Api.toInt(offer.get("limit")) > 0;
    }

    /**
     * Codes match without regard to case, and the first matching offer is returned as the stored
     * map itself, not a copy.
     */
    static Map<String, Object> coupon(Map<String, Object> business, String code) throws Api.Refusal {
        for (Object o : StubServer.list(business.get("offers"))) {
            Map<String, Object> offer = (Map<String, Object>) o;
            if (code.equalsIgnoreCase(String.valueOf(offer.get("coupon")))) return offer;
        }
        throw new Api.Refusal(404, "The coupon code " + code + " is not valid");
    }

    /** The business's or driver's side: a new status and/or driver, each also told in the chat. */
    static Map<String, Object> change(Store s, Map<String, Object> order, Map<String, Object> f) throws Api.Refusal {
        // A driver change is recorded before a status change, so its chat message comes first;
        // with no driver yet, the old value is written as an empty string.
        if (f.containsKey("driver_id")) {
            Map<String, Object> driver = Store.find(s.drivers, "id", f.get("driver_id"));
            if (driver == null) throw new Api.Refusal(404, "Driver not found");
            status(s, order, "driver_id", order.get("driver") == null ? "" : ((Map<String, Object>) order.get("driver")).get("id"), driver.get("id"));
            order.put("driver", driver);
        }
        if (f.containsKey("status")) {
            int status = Api.toInt(f.get("status"));
            // The message records the old status before the order is updated.
            status(s, order, "status", order.get("status"), status);
            order.put("status", status);
        }
        // The order is sent to the customer once, after both changes, even when the form held
        // neither key.
        s.emit("orders/" + order.get("customer_id"), "order_change", order);
        return order;
    }

    /**
     * Writes a type 1 change message authored by the business's owner, at level 2, visible to
     * levels 0, 2, 3 and 4; old and new values are stored as strings.
     */
    private static void status(Store s, Map<String, Object> order, String attribute, Object from, Object to) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", s.newId());
        message.put("order_id", order.get("id"));
        message.put("type", 1);
        Map<String, Object> business = (Map<String, Object>) order.get("business");
        message.put("author_id", business.get("owner_id"));
        message.put("author", Map.of("name", business.get("name"), "lastname", "", "level", 2));
        message.put("can_see", "0,2,3,4");
        message.put("change_attribute", attribute);
        message.put("change_old", String.valueOf(from));
        message.put("change_new", String.valueOf(to));
        message.put("created_at", Store.now());
        s.messages.add(message);
    }

    static Map<String, Object> message(Store s, Map<String, Object> order, Map<String, Object> author, int level, Map<String, Object> f) throws Api.Refusal {
        // Type defaults to 2, a text message that must have a non-blank comment; type 3 must carry
        // a data URI, which is stored and replaced by its URL; other types carry neither.
        int type = Api.toInt(f.getOrDefault("type", 2));
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", s.newId());
        message.put("order_id", order.get("id"));
        message.put("type", type);
        message.put("author_id", author.get("id"));
        message.put("author", Map.of("name", author.get("name"), "lastname", author.getOrDefault("lastname", ""), "level", level));
        message.put("can_see", f.getOrDefault("can_see", "0,2,3,4"));
        if (f.get("driver_id") != null) message.put("driver_id", Api.toInt(f.get("driver_id")));
        if (type == 2) {
            if (String.valueOf(f.getOrDefault("comment", "")).isBlank()) throw new Api.Refusal(422, "The message is empty");
            message.put("comment", f.get("comment"));
        } else if (type == 3) {
            String file = String.valueOf(f.get("file"));
            if (!file.startsWith("data:")) throw new Api.Refusal(422, "The image is missing");
            message.put("source", s.storeImage(file));
        }
        message.put("created_at", Store.now());
        s.messages.add(message);
        // Messages written at level 3 are stored but not sent to the customer's messages room.
        if (level != 3) s.emit("messages/" + order.get("customer_id"), "message", message);
        return message;
    }

    static Map<String, Object> review(Store s, int uid, String businessId, Map<String, Object> f) throws Api.Refusal {
        // order() makes sure the order belongs to this user; the business id is compared as a
        // string, and each order can be reviewed only once.
        Map<String, Object> order = order(s, uid, String.valueOf(f.get("order_id")));
        if (!String.valueOf(order.get("business_id")).equals(businessId)) throw new Api.Refusal(422, "The order is not of this business");
        if (order.get("review") != null) throw new Api.Refusal(422, "The order has been reviewed already");
        Map<String, Object> review = new LinkedHashMap<>();
        double sum = 0;
        for (String key : List.of("quality", "delivery", "service", "package")) {
            int value = Api.toInt(f.get(key));
            if (value < 1 || value > 5) throw new Api.Refusal(422, "Each rating is from 1 to 5");
            review.put(key, value);
            sum += value;
        }
        review.put("comment", f.get("comment"));
        order.put("review", review);
        Map<String, Object> business = Store.find(s.businesses, "id", businessId);
        Map<String, Object> reviews = (Map<String, Object>) business.get("reviews");
        List<Object> scores = new ArrayList<>(StubServer.list(reviews.get("reviews")));
        // The order's score is the mean of its four ratings; for example, 5, 4, 4 and 3 give 4.0.
        scores.add(sum / 4);
        double total = 0;
        for (Object score : scores) total += Api.toDouble(score);
        // The business total is recomputed as the mean of all stored scores. Example: earlier
        // scores 5.0 and 3.0 plus a new 4.0 give 4.0. The list is copied at 587 first because
        // Map.of gives an unmodifiable map.
        business.put("reviews", Map.of("total", total / scores.size(), "reviews", scores));
        return review;
    }
}
