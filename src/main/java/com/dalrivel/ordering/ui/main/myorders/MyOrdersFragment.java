/*
 * Shows the customer's orders in two parts: upcoming orders as cards in a RecyclerView fed by
 * OrdersAdapter, and past orders as rows inflated straight into a LinearLayout. Both lists come
 * from the OrderManager singleton. updateUI re-reads them and redraws both parts; it runs on
 * creation, after a first fetch succeeds, and whenever updateOrderList is called. Each tap stores
 * the chosen order in the Session singleton before another screen opens, and nothing is passed in
 * the Intent itself. Past-order buttons carry their list index as a view tag, which onClick maps
 * back into m_pastOrderList.
 */
package com.dalrivel.ordering.ui.main.myorders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.OrderManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.ui.main.confirmation.ConfirmationActivity;
import com.dalrivel.ordering.ui.main.myorders.order.OrderInfoActivity;
import com.dalrivel.ordering.helper.ImageOption;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ActionBar;
import com.dalrivel.ordering.widget.ClickButton;

import java.util.ArrayList;
import java.util.List;

public class MyOrdersFragment extends BaseFragment implements ItemOnClickListener,
        View.OnClickListener {
    private ActionBar actionBar;

    private TextView lblNoOrders;
    private LinearLayout containerView;

    /**
     * Replaced by the manager's lists on each updateUI; these empty lists only cover the time
     * before onCreateView runs.
     */
    private List<Order>     m_orderList = new ArrayList<>();
    private List<Order>     m_pastOrderList = new ArrayList<>();

    private RecyclerView    orderListView;
    private OrdersAdapter   orderListAdapter;
    /**
     * Holds one inflated row per past order, rebuilt from scratch on every updateUI.
     */
    private LinearLayout    containerPreviousOrders;

    public MyOrdersFragment() {
        // Required empty public constructor
    }

    public static MyOrdersFragment newInstance() {
        MyOrdersFragment fragment = new MyOrdersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCurFragment(this);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_orders, container, false);

        actionBar = view.findViewById(R.id.action_bar);
        // The left button returns to the home page and selects the home tab; the right button does
        // nothing on this screen.
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onChangeFragment(R.id.fragment_home, Consts.Page.HOME);
                changeTab(Tab.HOME);
            }

            @Override
            public void onClickedButtonRight() {

            }
        });
        lblNoOrders = view.findViewById(R.id.lbl_no_orders);
        containerView = view.findViewById(R.id.container_view);
        // Read before the adapter is built, so the first cards shown match the manager's current
        // upcoming list.
        m_orderList = OrderManager.getInstance().upcomingOrderList();
        m_pastOrderList = OrderManager.getInstance().pastOrderList();

        orderListView = view.findViewById(R.id.order_list_view);
        orderListAdapter = new OrdersAdapter(m_orderList, this, savedInstanceState);
        orderListView.setAdapter(orderListAdapter);

        containerPreviousOrders = view.findViewById(R.id.container_previous_orders);
        // Draws whatever the manager already holds, so cached orders appear at once; the fetch
        // below runs only when the manager reports it has not started, and a successful fetch
        // redraws.
        updateUI();
        if (!OrderManager.getInstance().isStarted()) {
            Utils.showProgress(activity);
            OrderManager.getInstance().fetchOrderList(new BaseListener() {
                @Override
                public void onSuccess() {
                    // The progress dialog is dismissed on both outcomes; a failure keeps the
                    // earlier drawing and shows the message as a toast.
                    Utils.dismissProgress();
                    updateUI();
                }

                @Override
                public void onFailed(String errMsg) {
                    Utils.dismissProgress();
                    Utils.showToast(errMsg);
                }
            });
        }
        return view;
    }

    /**
     * Needs the views from onCreateView, because every label and container is used without a null
     * check and only the adapter is guarded. The empty state needs both lists empty: with 0
     * upcoming and 2 past orders the container stays visible.
     */
    private void updateUI() {
        m_orderList = OrderManager.getInstance().upcomingOrderList();
        m_pastOrderList = OrderManager.getInstance().pastOrderList();
        if(orderListAdapter != null){
            orderListAdapter.update(m_orderList, m_pastOrderList);
        }

        if (m_orderList.size() == 0 && m_pastOrderList.size() == 0) {
            lblNoOrders.setVisibility(View.VISIBLE);
            containerView.setVisibility(View.GONE);
        } else {
            lblNoOrders.setVisibility(View.GONE);
            containerView.setVisibility(View.VISIBLE);
        }

        // Clearing first stops repeated calls from stacking duplicate rows.
        containerPreviousOrders.removeAllViews();
        for (int i = 0; i < m_pastOrderList.size(); i ++) {
            Order order = m_pastOrderList.get(i);
            LinearLayout view = (LinearLayout) View.inflate(activity, R.layout.item_previous_order, null);
            ImageView imgBusinessLogo = view.findViewById(R.id.img_business_logo);
            TextView lblBusinessName = view.findViewById(R.id.lbl_business_name);
            TextView lblOrderNo = view.findViewById(R.id.lbl_order_no);
            TextView lblDate = view.findViewById(R.id.lbl_date);
            ClickButton btnViewTicket = view.findViewById(R.id.btn_view_ticket);
            ClickButton btnReorder = view.findViewById(R.id.btn_reorder);
            ClickButton btnReview = view.findViewById(R.id.btn_review);

            ImageLoader.getInstance().displayImage(order.business().logo(), imgBusinessLogo, ImageOption.option());
            lblBusinessName.setText(order.business().getName());
            lblOrderNo.setText(LangUtils.getInstance().getString(R.string.lbl_order_no) + ": " + order.getId());
            lblDate.setText(order.deliveryDate());

            // The tag is index i into m_pastOrderList as read in this same call, so onClick stays
            // in step with the rows until the next updateUI swaps both together.
            btnViewTicket.setTag(i);
            btnReorder.setTag(i);
            btnReview.setTag(i);

            btnViewTicket.setOnClickListener(this);
            btnReorder.setOnClickListener(this);
            btnReview.setOnClickListener(this);

            // Each row is freshly inflated with its own buttons, so hiding is enough and no branch
            // has to make the button visible again.
            if (order.isReview()) {
                btnReview.setVisibility(View.GONE);
            }
            containerPreviousOrders.addView(view);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any Activity host is cast to MainActivity, so attaching this fragment to another
        // activity type throws ClassCastException.
        if (context instanceof Activity) {
            activity = (MainActivity)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClickItem(View view, int position) {
        Order order = m_orderList.get(position);
        Session.getInstance().setOrder(order);
        startActivity(new Intent(activity, ConfirmationActivity.class));
    }

    @Override
    public void onClick(View view) {
        // Only the three past-order buttons register this listener, and each carries the Integer
        // tag set in updateUI.
        int position = (int)view.getTag();
        if (view.getId() == R.id.btn_view_ticket) {
            Order order = m_pastOrderList.get(position);
            Session.getInstance().setOrder(order);
            // Ticket and reorder both open OrderInfoActivity, and the OrderInfoType stored in
            // Session is what tells them apart.
            Session.getInstance().setOrderInfoType(Consts.OrderInfoType.TICKET);
            goOrderInfoActivity();
        } else if (view.getId() == R.id.btn_reorder) {
            Order order = m_pastOrderList.get(position);
            Session.getInstance().setOrder(order);
            // If no business matches the order's businessId, the order is still stored in Session
            // but no screen opens.
            Business business = BusinessManager.getInstance().businessById(order.businessId());
            if (business != null) {
                // The cart is emptied first so the reorder never mixes with earlier items, and it
                // is then bound to the business just placed in Session.
                Session.getInstance().cart().remove();
                Session.getInstance().setOrderInfoType(Consts.OrderInfoType.REORDER);
                Session.getInstance().setBusiness(business);
                Session.getInstance().cart().setBusiness(Session.getInstance().business());

                for (Product product : order.productList()) {
                    // Each line item of the past order goes into the cart with its ordered
                    // quantity as count and its productId as id; for example, a line with quantity
                    // 3 and productId 42 enters the cart with count 3 and id 42.
                    product.setProductCount(product.quantity());
                    product.setId(product.productId());
                    Session.getInstance().cart().addProduct(product);
                }
                goOrderInfoActivity();
            }
        } else if (view.getId() == R.id.btn_review) {
            Order order = m_pastOrderList.get(position);
            Session.getInstance().setOrder(order);
            // Review swaps the fragment in place instead of starting an activity.
            onChangeFragment(R.id.fragment_review, Consts.Page.REVIEW);
        }
    }

    private void goOrderInfoActivity() {
        startActivity(new Intent(activity, OrderInfoActivity.class));
    }

    @Override
    public void updateOrderList() {
        updateUI();
    }
}
