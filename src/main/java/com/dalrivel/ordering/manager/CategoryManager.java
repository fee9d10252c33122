/*
 * Merges the categories of all cached businesses into one list, one entry per case-insensitive
 * name, sorted by rank, and searches it. addCategoryList, called by BusinessManager after each
 * business refresh, rebuilds the list. A same-named category from a later business gives its
 * products to the entry already listed. searchCategoryList fills a separate reused list. The fetch
 * methods ask CategoryHelper per business, but onSuccess only broadcasts CATEGORY_LIST and changes
 * neither list.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.CategoryHelper;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.models.Product;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class CategoryManager implements CategoryHelper.CategoryListListener {
    private static CategoryManager instance;
    /**
     * Holds new Category objects built from each first-seen category's string form; addProduct for
     * merged products is called on these, not on the businesses' own instances.
     */
    private List<Category> m_categoryList = new ArrayList<>();
    /**
     * Reused by each search, so a list returned earlier is cleared by the next non-empty search.
     */
    private List<Category> m_searchCategories = new ArrayList<>();


    public static CategoryManager getInstance() {
        if (instance == null) {
            instance = new CategoryManager();
        }
        return instance;
    }

    /**
     * Returns the live list that addCategoryList clears and refills.
     */
    public List<Category> categoryList() {

        return m_categoryList;
    }

    public void sort(List<Category> list) {
        // Ascending rank; Collections.sort is stable, so equal ranks keep their merge order.
        Collections.sort(list, new Comparator<Category>() {
            @Override
            public int compare(Category category1, Category category2) {
                if (category1.rank() > category2.rank()) {
                    return 1;
                }
                else if (category1.rank() == category2.rank()) {
                    return 0;
                }
                else if (category1.rank() < category2.rank()) {
                    return -1;
                }
                return 0;
            }
        });
    }


    // -1: not found, -2: same category already listed, otherwise index of a category with the same name
    private int existCategoryInSearchList(Category category) {
        // An empty name returns -1, so empty-named categories are always treated as new. Only the
        // first same-named entry is compared: with [Pizza id 3], "pizza" id 3 gives -2 and "PIZZA"
        // id 7 gives 0.
        String categoryName = category.getName().toLowerCase();
        if (categoryName.equals("")) return -1;

        for (int index = 0; index < m_searchCategories.size(); index ++) {
            Category aCategory = m_searchCategories.get(index);

            if (categoryName.equals(aCategory.getName().toLowerCase())) {
                if (category.getId() == aCategory.getId()) return -2;
                else
                    return index;
            }
        }
        return -1;
    }

    private void addCategoryToSearchList(Category category) {

        // Only a name not yet listed is added, so results hold one category per name and the first
        // match wins.
        int foundCategory = existCategoryInSearchList(category);
        if (foundCategory == -1) {
            m_searchCategories.add(category);
        }
    }

    public List<Category> searchCategoryList(String str) {

        // An empty query returns the full merged list itself, disabled entries included, and
        // leaves m_searchCategories untouched.
        if (str.equals("")) return  m_categoryList;

        m_searchCategories.clear();
        String lowerStr = str.toLowerCase();
        for (Category category : m_categoryList) {

            if (!category.isEnable()) continue;
            // A name match only counts when the category has products; otherwise the category
            // qualifies if any of its products match the already lowercased query.
            if (category.getName().toLowerCase().contains(lowerStr)) {
                if (category.productList().size() > 0)
                    addCategoryToSearchList(category);
            } else {

                if (category.searchProduct(lowerStr).size() > 0) {
                    addCategoryToSearchList(category);
                }
            }
        }
        return m_searchCategories;
    }

    /**
     * Linear scan of the merged list; null when no entry has this id.
     */
    public Category getCategoryById(int id) {
        for (Category category : m_categoryList) {
            if (id == category.getId()) return category;
        }
        return null;
    }

    // fetch categories for every business
    public void fetchAllCategories() {
        // One request goes out per business, and each reply reaches onSuccess separately, so
        // CATEGORY_LIST is broadcast once per business. Calling businessList() also reorders
        // BusinessManager's cache.
        List<Business> businessList = BusinessManager.getInstance().businessList();
        for (int index = 0; index < businessList.size(); index ++) {

            Business business = businessList.get(index);
            fetchCategoriesByBusiness(business.getId());
        }
    }

    public void fetchCategoriesByBusiness(int businessId) {
        CategoryHelper.getInstance().fetchCategoriesByBusiness(businessId, this);
    }

    // -1: not found, -2: same category already listed, otherwise index of a category with the same name
    private int existCategory(Category category) {
        // Same rules as existCategoryInSearchList, applied to the merged list.
        String categoryName = category.getName().toLowerCase();
        if (categoryName.equals("")) return -1;

        for (int index = 0; index < m_categoryList.size(); index ++) {
            Category aCategory = m_categoryList.get(index);

            if (categoryName.equals(aCategory.getName().toLowerCase())) {
                if (category.getId() == aCategory.getId()) return -2;
                else
                    return index;
            }
        }
        return -1;
    }
    public void addCategoryList() {
        // Example: business A has "Drinks" id 1 with p1 and B has "drinks" id 2 with p2; the list
        // gets a copy of id 1, then p2 is added to it.
        m_categoryList.clear();

        List<Business> businessList = BusinessManager.getInstance().businessList();
        for (int index = 0; index < businessList.size(); index ++) {
            Business business = businessList.get(index);
            List<Category> categories = business.categoryList();
            for (int i = 0; i < categories.size(); i ++) {

                // A JSONException thrown inside the try skips only the current category; the loop
                // goes on with the next.
                try {
                    Category category = categories.get(i);
                    // Disabled categories are skipped; a result of -2 means the same category is
                    // already listed, so its products are not merged twice.
                    if (!category.isEnable()) continue;
                    int foundCategory = existCategory(category);
                    // A new name without products falls to the last branch, whose loop runs zero
                    // times, so it is left out and a later same-named category with products can
                    // still be added.
                    if (foundCategory == -1 && category.productList().size() > 0) {
                        Category newCategory = new Category(category.toString());
                        m_categoryList.add(newCategory);
                    }
                    else if (foundCategory == -2) continue;
                    else {
                        List<Product> products = category.productList();
                        for (Product product : products) {
                            m_categoryList.get(foundCategory).addProduct(product);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        sort(m_categoryList);
    }

    @Override
    public void onSuccess(JSONArray categories) {
        // The received array is not stored; receivers reread categoryList(), which addCategoryList
        // builds from the business data.
        Intent intent = new Intent(Consts.CATEGORY_LIST);
        App.context().sendBroadcast(intent);
    }

    /**
     * A failed fetch is ignored: no broadcast and no change to either list.
     */
    @Override
    public void onFailed(String msg) {

    }

}
