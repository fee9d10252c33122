// Part of the replacement server (see StubServer): the app's REST calls under
// /v400/<lang>/dalrivel/, Places autocomplete, uploaded images, and /control/..., through which
// tests and the run play the business and the driver.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unchecked")
class Api {
    private final Store s;

    Api(Store store) {
        s = store;
    }

    static Map<String, Object> success(Object result) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", false);
        reply.put("result", result);
        return reply;
    }

    static Map<String, Object> failure(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("error", true);
        reply.put("result", List.of(message));
        return reply;
    }

    /** An answer other than success: its status and message. */
    static class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    void handle(StubServer.Request r) throws Exception {
        Object reply;
        synchronized (s) {
            try {
                String[] p = r.path;
                if (p[0].equals("images") && s.images.containsKey(p[1])) {
                    StubServer.Request.send(r.exchange, 200, s.images.get(p[1]));
                    return;
                } else if (p[0].equals("maps")) {
                    reply = autocomplete(r.query.getOrDefault("input", ""));
                } else if (p[0].equals("control")) {
                    reply = success(control(r, Arrays.copyOfRange(p, 1, p.length)));
                } else if (p.length > 3 && p[0].equals("v400") && p[2].equals(Store.PROJECT)) {
                    reply = success(api(r, Arrays.copyOfRange(p, 3, p.length)));
                } else {
                    throw new Refusal(404, "Not found");
                }
            } catch (Refusal e) {
                StubServer.Request.send(r.exchange, e.status, failure(e.getMessage()));
                return;
            }
        }
        StubServer.Request.send(r.exchange, 200, reply);
    }

    private Map<String, Object> autocomplete(String input) {
        List<Object> predictions = new ArrayList<>();
        for (Map<String, Object> place : (List<Map<String, Object>>) s.seed.get("places")) {
            // Matches seeded places by plain substring and answers only description and
            // structured_formatting; Google's Places Autocomplete also sends place_id, terms and
            // matched_substrings per prediction.
            if (input.isEmpty() || place.get("description").toString().toLowerCase().contains(input.toLowerCase())) {
                predictions.add(Map.of("description", place.get("description"), "structured_formatting",
                        Map.of("main_text", place.get("main_text"), "secondary_text", place.get("secondary_text"))));
            }
        }
        return Map.of("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    private Map<String, Object> user(StubServer.Request r) throws Refusal {
        String auth = r.header("Authorization");
        Integer id = auth.startsWith("Bearer ") ? s.tokens.get(auth.substring(7)) : null;
        if (id == null) throw new Refusal(401, "Unauthorized");
        return Store.find(s.users, "id", id);
    }

    private static Map<String, Object> need(Map<String, Object> item, String what) throws Refusal {
        if (item == null) throw new Refusal(404, what + " not found");
        return item;
    }

    private Object api(StubServer.Request r, String[] p) throws Exception {
        String m = r.method;
        String route = m + " " + String.join("/", p).replaceAll("/\\d+", "/#").replaceAll("^(business/#/offers)/.*", "$1/*");
        switch (route) {
            case "GET languages":
                return s.seed.get("languages");
            case "POST auth":
                return login(r.fields());
            case "POST auth/facebook":
                return facebook(r.fields());
            case "POST users":
                return register(r.fields());
            case "POST users/forgot": {
                String email = String.valueOf(r.fields().get("email"));
                need(Store.find(s.users, "email", email), "No account with " + email + ";");
                return "An e-mail to reset the password was sent to " + email;
            }
        }
        Map<String, Object> user = user(r);
        int uid = (Integer) user.get("id");
        switch (route) {
            case "POST users/#":
                own(uid, p[1]);
                return updateUser(user, r.fields());
            case "POST users/#/notification_tokens":
                own(uid, p[1]);
                user.put("notification_token", r.fields().get("token"));
                return Map.of();
            case "GET users/#/addresses":
                own(uid, p[1]);
                return Store.filter(s.addresses, "user_id", uid);
            case "POST users/#/addresses":
                own(uid, p[1]);
                Map<String, Object> created = new LinkedHashMap<>();
                created.put("id", s.newId());
                created.put("user_id", uid);
                s.addresses.add(created);
                return saveAddress(uid, created, r.fields());
            case "PUT users/#/addresses/#":
                own(uid, p[1]);
                return saveAddress(uid, need(address(uid, p[3]), "Address"), r.fields());
            case "DELETE users/#/addresses/#":
                own(uid, p[1]);
                s.addresses.remove(need(address(uid, p[3]), "Address"));
                return Map.of();
            case "GET business":
                return Catalog.near(s, r.query.get("location"));
            case "GET business/#":
                return Catalog.business(need(Store.find(s.businesses, "id", p[1]), "Business"));
            case "POST business/#/reviews":
                return Orders.review(s, uid, p[1], r.fields());
            case "GET business/#/offers/*":
                return Orders.coupon(need(Store.find(s.businesses, "id", p[1]), "Business"), p[3]);
            case "GET orders":
                return Store.filter(s.orders, "customer_id", uid);
            case "GET orders/#":
                return Orders.order(s, uid, p[1]);
            case "POST orders":
                return Orders.place(s, user, r.fields());
            case "GET orders/#/messages":
                Orders.order(s, uid, p[1]);
                return Store.filter(s.messages, "order_id", p[1]);
            case "POST orders/#/messages":
                return Orders.message(s, Orders.order(s, uid, p[1]), user, 3, r.fields());
            case "POST payments/stripe":
                return Payments.charge(s, uid, r.fields());
            case "GET payments/stripe/credentials":
                return Map.of("publishable", ((Map<String, Object>) s.seed.get("stripe")).get("publishable"));
            case "GET payments/stripe/cards":
                return Store.filter(s.cards, "user_id", uid);
            case "POST payments/stripe/cards":
                return Payments.addCard(s, uid, String.valueOf(r.fields().get("token_id")));
            case "POST payments/stripe/cards/default":
                return Payments.setDefault(s, uid, String.valueOf(r.fields().get("card_id")));
            case "DELETE payments/stripe/cards":
                s.cards.remove(need(Payments.card(s, uid, r.query.get("card_id")), "Card"));
                return Map.of();
        }
        throw new Refusal(404, "No route " + route);
    }

    private static void own(int uid, String id) throws Refusal {
        if (!String.valueOf(uid).equals(id)) throw new Refusal(403, "Forbidden");
    }

    private Map<String, Object> login(Map<String, Object> f) throws Refusal {
        Map<String, Object> user = Store.find(s.users, "email", f.get("email"));
        if (user == null || !user.get("password").equals(f.get("password")))
            throw new Refusal(401, "The e-mail or the password is wrong");
        return s.publicUser(user, true);
    }

    /** Plays Facebook's check of the token too: data.json lists the tokens it knows and their e-mails. */
    private Map<String, Object> facebook(Map<String, Object> f) throws Refusal {
        Object email = ((Map<String, Object>) s.seed.get("facebook")).get(String.valueOf(f.get("access_token")));
        if (email == null) throw new Refusal(401, "The Facebook session is not valid");
        Map<String, Object> user = Store.find(s.users, "email", email);
        if (user == null) return Map.of("email", email);
        return s.publicUser(user, true);
    }

    private Map<String, Object> register(Map<String, Object> f) throws Refusal {
        String email = String.valueOf(f.getOrDefault("email", ""));
        if (email.isEmpty() || String.valueOf(f.getOrDefault("password", "")).isEmpty())
            throw new Refusal(422, "The e-mail and the password are required");
        if (Store.find(s.users, "email", email) != null)
            throw new Refusal(422, "The e-mail " + email + " has already been taken");
        Map<String, Object> user = new LinkedHashMap<>(f);
        user.put("id", s.newId());
        user.put("country_phone_code", toInt(f.get("country_phone_code")));
        user.put("photo", "");
        user.put("level", 3);
        s.users.add(user);
        return s.publicUser(user, true);
    }

    /** The profile (JSON) or, from checkout, the delivery address (form): both are kept. */
    private Map<String, Object> updateUser(Map<String, Object> user, Map<String, Object> f) throws Exception {
        for (Map.Entry<String, Object> e : f.entrySet()) {
            Object value = e.getValue();
            if (e.getKey().equals("photo") && String.valueOf(value).startsWith("data:")) value = s.storeImage((String) value);
            if (e.getKey().equals("location") && value instanceof String) value = StubServer.JSON.readValue((String) value, Map.class);
            if (e.getKey().equals("password") && String.valueOf(value).isEmpty()) continue;
            if (e.getKey().equals("email") && !value.equals(user.get("email")) && Store.find(s.users, "email", value) != null)
                throw new Refusal(422, "The e-mail " + value + " has already been taken");
            user.put(e.getKey(), e.getKey().equals("country_phone_code") ? toInt(value) : value);
        }
        return s.publicUser(user, false);
    }

    private Map<String, Object> address(int uid, String id) {
        Map<String, Object> address = Store.find(s.addresses, "id", id);
        return address != null && address.get("user_id").equals(uid) ? address : null;
    }

    private Map<String, Object> saveAddress(int uid, Map<String, Object> address, Map<String, Object> f) throws Exception {
        for (String key : List.of("address", "address_notes", "internal_number", "zipcode", "tag", "default", "location")) {
            if (!f.containsKey(key)) continue;
            Object value = f.get(key);
            if (key.equals("location") && value instanceof String) value = StubServer.JSON.readValue((String) value, Map.class);
            if (key.equals("default")) value = Boolean.parseBoolean(String.valueOf(value));
            address.put(key, value);
        }
        if (Boolean.TRUE.equals(address.get("default"))) {
            for (Map<String, Object> other : Store.filter(s.addresses, "user_id", uid)) {
                if (other != address) other.put("default", false);
            }
        }
        return address;
    }

    /** /control/reset, /control/orders/{id} {status, driver_id}, /control/drivers/{id} {lat, lng}, /control/orders/{id}/messages {comment, level}. */
    private Object control(StubServer.Request r, String[] p) throws Exception {
        Map<String, Object> f = r.fields();
        if (p[0].equals("reset")) {
            s.reset();
            return Map.of();
        }
        if (p[0].equals("drivers")) {
            Map<String, Object> driver = need(Store.find(s.drivers, "id", p[1]), "Driver");
            driver.put("location", Map.of("lat", f.get("lat"), "lng", f.get("lng")));
            for (Map<String, Object> order : s.orders) {
                Map<String, Object> assigned = (Map<String, Object>) order.get("driver");
                if (assigned != null && assigned.get("id").equals(driver.get("id"))) order.put("driver", driver);
            }
            s.emit("drivers/" + p[1], "driver_change", driver);
            return driver;
        }
        Map<String, Object> order = need(Store.find(s.orders, "id", p[1]), "Order");
        if (p.length > 2) {
            int level = toInt(f.getOrDefault("level", 2));
            Map<String, Object> business = (Map<String, Object>) order.get("business");
            Map<String, Object> author = level == 4 ? (Map<String, Object>) order.get("driver") : Map.of("id", business.get("owner_id"), "name", business.get("name"));
            return Orders.message(s, order, need(author, "Author"), level, f);
        }
        return Orders.change(s, order, f);
    }

    static int toInt(Object value) {
        try {
            return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(String.valueOf(value));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double toDouble(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(String.valueOf(value));
    }
}
