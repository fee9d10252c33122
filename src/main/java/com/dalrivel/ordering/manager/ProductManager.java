/*
 * Collects the featured products of every business that BusinessManager holds into one list and
 * answers lookups over it. initProductList must run again whenever the businesses change, or the
 * promotion queries keep returning the old products. favoriteList and productById read the
 * businesses directly instead. Each collected product is tagged with its business id so it can be
 * filtered by business later.
 */
package com.dalrivel.ordering.manager;

import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.models.Product;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton holding the promoted (featured) products of the loaded businesses, in business order.
 */
public class ProductManager {
    private static ProductManager instance;
    private List<Product> m_promotionList = new ArrayList<>();

    public static ProductManager getInstance() {
        if (instance == null) {
            instance = new ProductManager();
        }
        return instance;
    }

    /**
     * Rebuilt from BusinessManager's businesses each time they load.
     */
    public void initProductList() {
        m_promotionList.clear();
        for (Business business : BusinessManager.getInstance().businessList()) {
            for (Product product : business.promotionList()) {
                // The id is written into the product object itself, and promotionList(int) filters
                // on it.
                product.setBusinessId(business.getId());
                m_promotionList.add(product);
            }
        }
    }

    public List<Product> promotionListFive() {
        // Copies the first five, so callers can change the result without touching the stored
        // list; fewer than five gives all of them, and none gives an empty list.
        return new ArrayList<>(m_promotionList.subList(0, Math.min(5, m_promotionList.size())));
    }

    /**
     * -1 gives every promotion; any other value only that business's.
     */
    public List<Product> promotionList(int businessId) {
        List<Product> productList = new ArrayList<>();
        for (Product product : m_promotionList) {
            if (businessId == -1 || product.businessId() == businessId)
                productList.add(product);
        }
        return productList;
    }

    public List<Product> promotionListByBusinesses(List<Business> businessList) {
        List<Product> productList = new ArrayList<>();
        for (Business business : businessList) {
            // Follows the order of the given businesses, not the stored order; a business listed
            // twice adds its products twice.
            productList.addAll(promotionList(business.getId()));
        }
        return productList;
    }

    /**
     * The products of the business's "favorites" category, in any letter case.
     */
    public List<Product> favoriteList(Business business) {
        try {
            JSONArray categories = business.getJSONArray("categories");
            for (int i = 0; i < categories.length(); i++) {
                Category category = new Category(categories.getJSONObject(i).toString());
                // Only the first matching category counts: "Favorites" matches, but "My favorites"
                // does not.
                if (category.getName().toLowerCase().equals("favorites"))
                    return category.productList();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Missing categories or a malformed category lead here, giving an empty list.
        return new ArrayList<>();
    }

    /**
     * Null when no loaded business has the product.
     */
    public Product productById(int productId) {
        for (Business business : BusinessManager.getInstance().businessList()) {
            // The first business that has the id wins.
            Product product = business.productById(productId);
            if (product != null)
                return product;
        }
        return null;
    }
}
