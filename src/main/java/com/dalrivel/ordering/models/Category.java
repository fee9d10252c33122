/*
 * A menu category read from the server's JSON, with its products kept in the "products" array.
 * Each productList call builds new Product objects from that array, so a returned list is a
 * snapshot and changes to it are not kept. addProduct writes into the array instead. The search
 * and promotion filters each run over a fresh snapshot.
 */
package com.dalrivel.ordering.models;

import com.dalrivel.ordering.utils.Utils;
import org.json.JSONArray;
import org.json.JSONException;
import java.util.ArrayList;
import java.util.List;

public class Category extends BaseModel {
    public Category(String jsonStr) throws JSONException {
        super(jsonStr);
    }

    public List<Product> productList() {
        List<Product> retValue = new ArrayList<>();
        try {
            // A category without "products" gives an empty list; a bad entry stops the loop,
            // keeping the products parsed before it.
            JSONArray productsJsonArray = getJSONArray("products");
            for (int i = 0; i < productsJsonArray.length(); i++) {
                retValue.add(new Product(productsJsonArray.getJSONObject(i).toString()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public void addProduct(Product product) {
        try {
            if (!has("products")) {
                // Creates the array on first use, so the put below finds it.
                put("products", new JSONArray());
            }
            // The product object itself goes into the array, and productList() later parses it
            // again into a new Product.
            getJSONArray("products").put(product);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The products whose name contains the query, which the caller gives in lower case.
     */
    public List<Product> searchProduct(String query) {
        List<Product> retValue = new ArrayList<>();
        for (Product product : productList()) {
            // The name is lower-cased but the query is not, so a query with capitals never
            // matches, while an empty query matches every product.
            if (product.getName().toLowerCase().contains(query)) {
                retValue.add(product);
            }
        }

        return retValue;
    }

    public List<Product> promotionList() {
        List<Product> retValue = new ArrayList<>();
        for (Product product : productList()) {
            // Keeps only products that report themselves as featured.
            if (product.isFeatured()) {
                retValue.add(product);
            }
        }

        return retValue;
    }

    public int rank() {
        int retValue = 0;
        try {
            // A missing rank gives 0.
            retValue = getInt("rank");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }

    public String logo() {
        String retValue = "";
        try {
            // The logo is the "image" key; a missing one gives an empty string.
            retValue = getString("image");
            retValue = Utils.checkNullString(retValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retValue;
    }
}
