/*
 * Caches the business list and a derived list of businesses that have promotions, and answers
 * lookups and searches over them by linear scans. fetchBusiness and searchBusiness(lat, lng) both
 * send the request through BusinessHelper and land in the same onSuccess. That callback replaces
 * the whole cache, rebuilds the promotion list, and has CategoryManager, ProductManager and
 * OrderManager rebuild their data. Only then does it broadcast BUSINESS_LIST and call the optional
 * listener. businessList() and businessList(int) reorder the cached list in place, open businesses
 * first, and return it rather than a copy.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.BusinessHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class BusinessManager implements BusinessHelper.BusinessListListener {
    private static BusinessManager instance;
    private List<Business> m_businessList = new ArrayList<>();
    private List<Business> m_promotionBusinessList = new ArrayList<>();

    private BaseListener m_listener = null;

    public static BusinessManager getInstance() {
        if (instance == null) {
            instance = new BusinessManager();
        }
        return instance;
    }

    /**
     * Linear scan returning the first business with this id, or null.
     */
    public Business businessById(int id) {
        for (Business business : m_businessList) {
            if (business.getId() == id) return business;
        }
        return null;
    }

    /**
     * Returns the first business whose category list holds a category with this id, or null when
     * none does.
     */
    public Business businessByCategoryId(int id) {
        for (Business business : m_businessList) {
            for (Category category : business.categoryList()) {
                if (category.getId() == id) return business;
            }
        }
        return null;
    }

    public List<Business> businessList() {
        sortClosedBusiness();
        return m_businessList;
    }


    /**
     * Rebuilds the promotion list from the current cache; onSuccess calls it after each refill,
     * and nothing else keeps it in step with m_businessList.
     */
    public void filterPromotionBusinesses() {
        m_promotionBusinessList.clear();
        for (Business business :
                m_businessList) {
            if (business.promotionList().size() > 0) {
                m_promotionBusinessList.add(business);
            }
        }
    }

    public List<Business> promotionBusinessList() {
        return m_promotionBusinessList;
    }

    // open businesses only, one per name
    public List<Business> filteredList() {

        // Each business is checked against the names already kept, so the first open business of
        // each name wins; names compare case-sensitively. Example: [X closed, X open#1, Y open, X
        // open#2] gives [X open#1, Y open].
        List<Business> filterList = new ArrayList<>();
        for (int index = 0; index < m_businessList.size(); index ++) {
            boolean isDuplicate = false;
            Business aBusiness = m_businessList.get(index);
            for (int i = 0; i < filterList.size(); i ++) {
                Business filtered = filterList.get(i);
                if (aBusiness.getName().equals(filtered.getName())) {
                    isDuplicate = true;
                    break;
                }
            }

            // A closed business is never added, so it cannot hide a later open business with the
            // same name.
            if (!aBusiness.isOpen()) isDuplicate = true;
            if (!isDuplicate) filterList.add(aBusiness);
        }
        return filterList;
    }

    /**
     * Passing -1 returns every promotion business, and any other id keeps only matching ones. The
     * result is a new list, so callers may change it without touching the cache.
     */
    public List<Business> promotionBusinessList(int businessId) {
        List<Business> businessList = new ArrayList<>();
        if (businessId == -1) {
            businessList.addAll(m_promotionBusinessList);
        } else {
            for (Business business : m_promotionBusinessList) {
                if (business.getId() == businessId)
                    businessList.add(business);
            }
        }
        return businessList;
    }

    /**
     * Case-insensitive substring match on the name; an empty search matches every promotion
     * business, and search must not be null.
     */
    public List<Business> searchPromotionBusinessList(String search) {
        List<Business> businessList = new ArrayList<>();
        String lowerSearch = search.toLowerCase();
        for (Business business : m_promotionBusinessList) {
            if (business.getName().toLowerCase().contains(lowerSearch))
                businessList.add(business);

        }
        return businessList;
    }

    /**
     * Reorders the cached list in place with open businesses first and returns the cached list
     * itself, as businessList() does.
     */
    public List<Business> businessList(int type) {
        sort(type);
        sortClosedBusiness();
        return m_businessList;
    }


    /**
     * Case-insensitive substring match over all cached businesses in their current order; an empty
     * search returns all of them in a new list.
     */
    public List<Business> searchBusiness(String search) {
        List<Business> businessList = new ArrayList<>();
        String lowerSearch = search.toLowerCase();
        for (int index = 0; index < m_businessList.size(); index ++) {
            Business business = m_businessList.get(index);

            if (business.getName().toLowerCase().contains(lowerSearch))
                businessList.add(business);

        }
        return businessList;
    }

    // moves closed businesses behind the open ones
    private void sortClosedBusiness() {
        // Two passes keep the relative order inside the open and the closed groups: [C1 closed,
        // O1, C2 closed, O2] becomes [O1, O2, C1, C2].
        List<Business> list = new ArrayList<>();
        for (int index = 0; index < m_businessList.size(); index ++) {
            Business business = m_businessList.get(index);
            if (business.isOpen()) list.add(business);
        }

        for (int index = 0; index < m_businessList.size(); index ++) {
            Business business = m_businessList.get(index);
            if (business.isOpen()) continue;
            list.add(business);
        }
        // The same list object is cleared and refilled, so references handed out earlier see the
        // new order.
        m_businessList.clear();
        m_businessList.addAll(list);
    }

    /**
     * Exact, case-sensitive name match; several businesses can share a name, so more than one may
     * be returned.
     */
    public List<Business> searchBusinessByName(String businessName) {
        List<Business> businessList = new ArrayList<>();
        for (int index = 0; index < m_businessList.size(); index ++) {
            Business business = m_businessList.get(index);
            if (business.getName().equals(businessName)) {
                businessList.add(business);
            }
        }
        return businessList;
    }
    public List<Business> businessListByCategory(Category category) {

        // Category names compare case-insensitively, and the break adds each business at most once
        // even if several of its categories match.
        String categoryName = category.getName().toLowerCase();
        List<Business> businessList = new ArrayList<>();
        for (int index = 0; index < m_businessList.size(); index ++) {
            Business business = m_businessList.get(index);
            List<Category> categories = business.categoryList();
            for (int i = 0; i < categories.size(); i ++) {
                Category aCategory = categories.get(i);
                if (categoryName.equals(aCategory.getName().toLowerCase())) {
                    businessList.add(business);
                    break;
                }
            }
        }
        return businessList;
    }

    private void sort(int type) {

    }

    /**
     * Clearing the field keeps a listener from an earlier call from being told about this fetch.
     */
    public void fetchBusiness() {
        m_listener = null;
        BusinessHelper.getInstance().fetchBusiness(this);
    }
    public void fetchBusiness(BaseListener listener) {
        m_listener = listener;
        BusinessHelper.getInstance().fetchBusiness(this);
    }
    /**
     * Results of this search go through the same onSuccess and replace the whole cache, including
     * the promotion list.
     */
    public void searchBusiness(double lat, double lng) {
        m_listener = null;
        BusinessHelper.getInstance().searchBusiness(lat, lng, this);
    }

    public void searchBusiness(double lat, double lng, BaseListener listener) {
        m_listener = listener;
        BusinessHelper.getInstance().searchBusiness(lat, lng, this);
    }
    @Override
    public void onSuccess(List<Business> businessList) {

        // The cache and promotion list are refilled first because CategoryManager.addCategoryList
        // and OrderManager.initOrderList read from this manager, and the broadcast goes out only
        // after those rebuilds.
        m_businessList.clear();
        m_businessList.addAll(businessList);


        filterPromotionBusinesses();

        // addCategoryList calls businessList(), which also reorders this cache with open
        // businesses first.
        CategoryManager.getInstance().addCategoryList();
        ProductManager.getInstance().initProductList();

        OrderManager.getInstance().initOrderList();

        Intent intent = new Intent(Consts.BUSINESS_LIST);
        App.context().sendBroadcast(intent);

        if (m_listener != null) {
            m_listener.onSuccess();
        }
    }

    @Override
    public void onFailed(String msg) {
        // The old cache is kept, yet BUSINESS_LIST is still broadcast, so receivers redraw from
        // it; only the listener learns of the failure.
        Utils.dismissProgress();

        Intent intent = new Intent(Consts.BUSINESS_LIST);
        App.context().sendBroadcast(intent);

        if (m_listener != null) {
            m_listener.onFailed(msg);
        }
    }
}
