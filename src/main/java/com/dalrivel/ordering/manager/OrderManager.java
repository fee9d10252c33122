/*
 * Holds all fetched orders and splits them into upcoming and past lists, plus a shared list of at
 * most five past orders whose business is known. fetchOrderList runs one request at a time through
 * OrderHelper, guarded by m_isStarted. onSuccess sorts the orders newest first, rebuilds the split
 * through initOrderList, broadcasts ORDER_LIST and calls the optional listener. BusinessManager
 * also calls initOrderList after a business refresh, because the picks depend on which businesses
 * are cached. preOrderList and preOrderListByBusinesses rebuild the same list object, so each call
 * changes what earlier callers hold.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.OrderHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Order;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class OrderManager implements OrderHelper.OrderListListener {

    private static OrderManager instance;
    List<Order> m_orderList = new ArrayList<>();

    List<Order> m_upcomingOrderList = new ArrayList<>();
    List<Order> m_pastOrderList = new ArrayList<>();

    List<Order> m_preOrderList = new ArrayList<>();

    BaseListener m_listener;
    /**
     * True while a request is in flight; a fetch called meanwhile returns at once without storing
     * its listener, so that caller gets no callback.
     */
    boolean m_isStarted = false;

    public static OrderManager getInstance() {
        if (instance == null) {
            instance = new OrderManager();
        }
        return instance;
    }

    public boolean isStarted() {
        return m_isStarted;
    }

    // newest (highest id) first
    public void sort( List<Order> orders) {

        // Descending id: [3, 9, 5] becomes [9, 5, 3].
        Collections.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order order1, Order order2) {
                if (order1.getId() > order2.getId()) return -1;
                return 1;
            }
        });
    }

    public List<Order> orderList() {
        return m_orderList;
    }

    public List<Order> upcomingOrderList() {
        return m_upcomingOrderList;
    }

    public List<Order> pastOrderList() {
        return m_pastOrderList;
    }

    public List<Order> preOrderList(int businessId) {
        // Clears and refills the shared list; with -1 it walks businesses in BusinessManager's
        // order, open first, collecting each one's past orders until five are held.
        m_preOrderList.clear();

        List<Business> businesses = BusinessManager.getInstance().businessList();

        // With -1, picks are grouped by business order rather than date: with businesses [B1, B2]
        // and past orders [o(B2), o(B1)], the result is [o(B1), o(B2)]. A specific id gives that
        // business's five newest past orders.
        if (businessId == -1) {
            for (Business business : businesses) {

                for (Order order : m_pastOrderList) {
                    if (m_preOrderList.size() >= 5) break;
                    else if (order.businessId() == business.getId()) {

                        m_preOrderList.add(order);
                    }
                }
            }
        } else {
            for (Order order : m_pastOrderList) {
                if (m_preOrderList.size() >= 5) break;
                else if (order.businessId() == businessId) {
                    m_preOrderList.add(order);
                }
            }
        }


        return m_preOrderList;
    }


    /**
     * Keeps pastOrderList order, newest first, and takes at most five orders whose business is in
     * the given list; the size check runs before the add, so the cap holds.
     */
    public List<Order> preOrderListByBusinesses(List<Business> businesses) {

        m_preOrderList.clear();
        for (Order order : m_pastOrderList) {
            boolean isExist = false;
            for (Business business : businesses) {
                if (order.businessId() == business.getId()) {
                    isExist = true;
                    break;
                }
            }
            if (m_preOrderList.size() >= 5) break;
            if (isExist) m_preOrderList.add(order);
        }
        return m_preOrderList;
    }

    public void initOrderList() {
        // Picks are taken in m_orderList order, which onSuccess sorts newest first before calling
        // here; an order counts only if its business is in BusinessManager's cache.
        m_preOrderList.clear();
        m_pastOrderList.clear();
        m_upcomingOrderList.clear();

        for (int index = 0; index < m_orderList.size(); index ++) {

            Order order = m_orderList.get(index);

            if (order.isUpcoming()) {
                m_upcomingOrderList.add(order);
            } else {
                m_pastOrderList.add(order);
                if (m_preOrderList.size() < 5 && BusinessManager.getInstance().businessById(order.businessId()) != null) {
                    m_preOrderList.add(order);
                }

            }
        }

        sort(m_pastOrderList);
        sort(m_upcomingOrderList);
    }
    public void fetchOrderList() {
        if (m_isStarted) return;
        m_isStarted = true;
        m_listener = null;
        OrderHelper.getInstance().fetchOrderList(this);
    }

    public void fetchOrderList(BaseListener listener) {
        if (m_isStarted) return;
        m_isStarted = true;
        m_listener = listener;
        OrderHelper.getInstance().fetchOrderList(this);
    }
    @Override
    public void onSuccess(List<Order> orderList) {


        // Reset first so a fetch started from the listener or a broadcast receiver is not ignored.
        m_isStarted = false;
        m_orderList.clear();
        m_orderList.addAll(orderList);

        sort(m_orderList);

        initOrderList();

        Intent intent = new Intent(Consts.ORDER_LIST);
        App.context().sendBroadcast(intent);

        if (m_listener != null) {
            m_listener.onSuccess();
        }
    }

    @Override
    public void onFailed(String msg) {
        // Reset on failure too; otherwise every later fetch would return at once.
        m_isStarted = false;
        if (m_listener != null) {
            m_listener.onFailed(msg);
        }
    }
}
