// Part of the replacement server (see StubServer): the businesses and their menus.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over the seeded businesses: filtering by distance, hiding coupon-only offers, and
 * looking up products by id.
 */
@SuppressWarnings("unchecked")
class Catalog {
    /**
     * Distance in kilometres beyond which near() leaves a business out.
     */
    static final double DELIVERY_RADIUS_KM = 30;

    /** The businesses within reach of "lat,lng". */
    static List<Object> near(Store s, String location) {
        List<Object> found = new ArrayList<>();
        // With a null location, or one that does not split into exactly two parts, latLng.length
        // is not 2, so the distance test is skipped and every business is returned.
        String[] latLng = location == null ? new String[0] : location.split(",");
        for (Map<String, Object> business : s.businesses) {
            Map<String, Object> at = (Map<String, Object>) business.get("location");
            if (latLng.length == 2 && distanceKm(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]),
                    Api.toDouble(at.get("lat")), Api.toDouble(at.get("lng"))) > DELIVERY_RADIUS_KM) continue;
            // Each business goes through business(), so the app never sees offers that need a
            // coupon.
            found.add(business(business));
        }
        return found;
    }

    /** The business as the app sees it: offers that need a coupon code stay hidden. */
    static Map<String, Object> business(Map<String, Object> business) {
        // This is a shallow copy, so the stored business keeps all its offers, including coupon
        // ones that Orders.coupon and Orders.place still look up.
        Map<String, Object> copy = new LinkedHashMap<>(business);
        List<Object> offers = new ArrayList<>();
        for (Object offer : StubServer.list(business.get("offers"))) {
            if (((Map<String, Object>) offer).get("coupon") == null) offers.add(offer);
        }
        copy.put("offers", offers);
        return copy;
    }

    /**
     * Haversine distance on a sphere of radius 6371 km; for example, (0,0) to (0,1) gives a =
     * sin²(0.0087266) ≈ 7.6e-5, which comes to about 111.2 km.
     */
    static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /**
     * Categories are searched in order, and ids are compared as strings through Store.find; the
     * first match wins, and null means no category holds the id.
     */
    static Map<String, Object> product(Map<String, Object> business, Object productId) {
        for (Object category : StubServer.list(business.get("categories"))) {
            Map<String, Object> product = Store.find((List<Map<String, Object>>) ((Map<String, Object>) category).get("products"), "id", productId);
            if (product != null) return product;
        }
        return null;
    }
}
