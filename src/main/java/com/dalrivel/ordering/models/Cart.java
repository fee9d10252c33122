/*
 * Holds the order being built: one business and the product lines chosen from it, each line with
 * its own count and option choices. Counts and the total are worked out from the lines each time
 * they are asked for, so they always match the list. Nothing here checks that a product belongs to
 * the business. remove() empties both together.
 */
package com.dalrivel.ordering.models;

import java.util.ArrayList;
import java.util.List;

/**
 * The products the user is about to order, all from one business.
 */
public class Cart {
    /**
     * Null until set, and again after removeBusiness or remove.
     */
    private Business m_business = null;
    private List<Product> m_productList = new ArrayList<>();

    public Business business() {
        return m_business;
    }

    public void setBusiness(Business business) {
        m_business = business;
    }

    public void removeBusiness() {
        m_business = null;
    }

    /**
     * The cart's own list: changes to it change the cart.
     */
    public List<Product> productList() {
        return m_productList;
    }

    public void addProduct(Product product) {
        // The same product added twice stays as two lines; productCountById adds their counts
        // together.
        m_productList.add(product);
    }

    public void removeProduct(int index) {
        // An index outside the list throws IndexOutOfBoundsException.
        m_productList.remove(index);
    }

    public void removeProductList() {
        m_productList.clear();
    }

    public void remove() {
        removeBusiness();
        removeProductList();
    }

    public int productCount() {
        int count = 0;
        for (Product product : m_productList) {
            // Sums the line counts, not the number of lines: two lines of 3 and 1 give 4.
            count += product.productCount();
        }
        return count;
    }

    public int productCountById(int productId) {
        int count = 0;
        for (Product product : m_productList) {
            if (product.getId() == productId) {
                count += product.productCount();
            }
        }
        return count;
    }

    /**
     * Each line is its price with its checked sub-options, times its count.
     */
    public double totalPrice() {
        double total = 0;
        for (Product product : m_productList) {
            double price = product.price();
            // Options are read for each extra index from 0 to extraCount() - 1.
            for (int i = 0; i < product.extraCount(); i++) {
                for (Option option : product.options(i)) {
                    for (SubOption subOption : option.subOptions()) {
                        if (subOption.isChecked()) {
                            price += subOption.price();
                        }
                    }
                }
            }
            // Price 8.00 with checked sub-options of 1.50 and 0.50 and a count of 2 gives 20.00.
            total += price * product.productCount();
        }
        return total;
    }
}
