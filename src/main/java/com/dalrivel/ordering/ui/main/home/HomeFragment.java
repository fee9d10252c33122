/*
 * Home tab of the main activity. It shows the business list with logo, previous-order and
 * promotion strips, a slide-in search bar, and the current address and order type. Its four lists
 * come from the business, order and product managers. They are narrowed by search text or by a
 * logo tap, then pushed through updateUI() into BusinessListAdapter. Clicks come back through
 * onClickItem and open a business, a product, an order or another tab. On the first start it
 * fetches businesses for the selected address, then follows any deep-link business and product ids
 * stored in Session.
 */
package com.dalrivel.ordering.ui.main.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.OrderType;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.helper.BusinessHelper;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.listener.OnClickItemListener;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.OrderManager;
import com.dalrivel.ordering.manager.ProductManager;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.ui.main.myorders.order.OrderInfoActivity;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.utils.Utils;
import com.dalrivel.ordering.widget.ClickButton;
import com.dalrivel.ordering.widget.ClickImageButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the adapter's click listener. It also receives the update callbacks declared by
 * BaseFragment.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, OnClickItemListener {

    private LinearLayout btnAddress;
    private TextView lblAddress;
    private TextView lblDeliveryType;
    private RecyclerView businessListView;
    private BusinessListAdapter m_adapter;
    private TextView lblNoBusiness;
    private boolean m_isRunning = false;
    private ClickImageButton btnBack;

    private ClickImageButton btnSearch;

    private RelativeLayout searchBar;
    private EditText txtSearch;
    private ClickButton btnCancel;

    private List<Business> m_businessList = new ArrayList<>();
    private List<Business> m_filterList = new ArrayList<>();
    private List<Order> m_preOrderList = new ArrayList<>();
    private List<Product> m_promotionList = new ArrayList<>();

    /**
     * These are the search state. m_strPreSearch holds the last searched text. m_isCancelSearch is
     * set by the cancel button just before it clears the field, so the TextWatcher can tell that
     * clear apart from typing.
     */
    private boolean m_showedSearchBar = false;
    private String m_strPreSearch = "";
    private boolean m_isCancelSearch = false;

    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the view, loads the initial lists from the managers and wires the adapter and search
     * bar. It ends with updateUI() so labels and the empty-state label match the loaded data.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCurFragment(this);
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        btnBack = view.findViewById(R.id.btn_back);
        btnAddress = view.findViewById(R.id.btn_address);
        lblAddress = view.findViewById(R.id.lbl_address);
        lblDeliveryType = view.findViewById(R.id.lbl_delivery_type);

        // The strips open unfiltered: all previous orders (preOrderList(-1)) and the five-item
        // promotion list.
        m_filterList = BusinessManager.getInstance().filteredList();
        m_businessList = BusinessManager.getInstance().businessList();
        m_preOrderList = OrderManager.getInstance().preOrderList(-1);
        m_promotionList = ProductManager.getInstance().promotionListFive();

        businessListView = view.findViewById(R.id.business_list_view);
        businessListView.setLayoutManager(new LinearLayoutManager(App.context(), LinearLayoutManager.VERTICAL, false));
        m_adapter = new BusinessListAdapter(m_filterList, m_businessList, m_preOrderList, m_promotionList, this);
        businessListView.setAdapter(m_adapter);

        lblNoBusiness = view.findViewById(R.id.lbl_no_business);

        btnSearch = view.findViewById(R.id.btn_search);
        searchBar = view.findViewById(R.id.search_bar);
        searchBar.setVisibility(View.VISIBLE);
        txtSearch = view.findViewById(R.id.txt_search);
        btnCancel = view.findViewById(R.id.btn_cancel);

        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing from the cancel button re-runs the search only if a search was active
                // before. For example, after searching "piz" and pressing cancel, the empty text
                // is searched once to restore the full list. Cancelling with an empty field does
                // nothing.
                if (m_isCancelSearch) {
                    m_isCancelSearch = false;
                    if (!m_strPreSearch.equals("")) {
                        m_strPreSearch = "";
                        searchBusiness();
                    }
                } else {
                    m_strPreSearch = txtSearch.getText().toString();
                    searchBusiness();
                }
            }
        });

        // The search bar starts shifted 300 pixels up with zero duration, so it is out of view at
        // once. show and hide animate between -300 and 0 over 300 ms.
        searchBar.animate().translationY(-300).setDuration(0);

        btnBack.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnAddress.setOnClickListener(this);

        showTabBar();
        updateUI();

        return view;
    }

    /**
     * Refreshes the address and order-type labels and the empty-state view, then pushes the
     * current lists into the adapter. m_filterList is re-read from BusinessManager every time, but
     * the other three lists are used as the fields hold them.
     */
    private void updateUI() {
        AddressInfo address = AddressManager.getInstance().selectedAddress();
        if (address != null) {
            if (lblAddress != null)
                lblAddress.setText(address.address());
        }

        if (Session.getInstance().orderType() == OrderType.DELIVERY) {
            lblDeliveryType.setText(R.string.lbl_delivery_to_dot);
        } else {
            lblDeliveryType.setText(R.string.lbl_pickup_from);
        }

        // When no businesses match, the whole list is hidden, including the logo, order and
        // promotion strips, and only the no-business label shows.
        if (m_businessList.size() == 0) {
            businessListView.setVisibility(View.GONE);
            lblNoBusiness.setVisibility(View.VISIBLE);
        } else {
            businessListView.setVisibility(View.VISIBLE);
            lblNoBusiness.setVisibility(View.GONE);
        }

        m_filterList = BusinessManager.getInstance().filteredList();
        m_adapter.update(m_filterList, m_businessList, m_preOrderList, m_promotionList);
    }

    /**
     * The keyword is lower-cased before the business search. Previous orders and promotions are
     * then narrowed to the businesses that matched, so all three lists stay in step.
     */
    private void searchBusiness() {
        String keyword = txtSearch.getText().toString().toLowerCase();
        m_businessList = BusinessManager.getInstance().searchBusiness(keyword);
        m_preOrderList = OrderManager.getInstance().preOrderListByBusinesses(m_businessList);
        m_promotionList = ProductManager.getInstance().promotionListByBusinesses(m_businessList);
        updateUI();
    }

    @Override
    public void onStart() {
        super.onStart();

        AddressInfo address = AddressManager.getInstance().selectedAddress();

        // The isStartHome flag is cleared before the request is sent, so the business fetch by the
        // selected address runs once per flag set. Deep links are followed only after that fetch
        // succeeds; on failure a toast shows the message and no deep link is followed.
        if (Session.getInstance().isStartHome()) {
            Session.getInstance().setStartHome(false);

            Utils.showProgress(activity);
            BusinessManager.getInstance().searchBusiness(address.lat(), address.lng(), new BaseListener() {
                @Override
                public void onSuccess() {
                    Utils.dismissProgress();
                    goDeepLink();
                }

                @Override
                public void onFailed(String messgae) {

                    Utils.dismissProgress();
                    Utils.showToast(messgae);
                }
            });
        } else {
            goDeepLink();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // m_isRunning is true only between onResume and onPause; list callbacks redraw only then,
        // so lists that changed while paused are drawn here.
        m_isRunning = true;
        updateUI();
    }

    @Override
    public void onPause() {
        super.onPause();
        m_isRunning = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void updateCategoryList() {

    }

    @Override
    public void updateBusinessList() {
        m_filterList = BusinessManager.getInstance().filteredList();
        m_businessList = BusinessManager.getInstance().businessList();
        m_preOrderList = OrderManager.getInstance().preOrderList(-1);
        m_promotionList = ProductManager.getInstance().promotionListFive();

        if (m_isRunning)
            updateUI();
    }

    @Override
    public void updateOrderList() {
        if (m_isRunning)
            updateUI();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_address || view.getId() == R.id.btn_back) {
            goAddress();
        } else if (view.getId() == R.id.btn_search) {
            m_isCancelSearch = false;
            showSearchBar();
        } else if (view.getId() == R.id.btn_cancel) {
            // The flag must be set before setText(""), because setText fires the TextWatcher at
            // once and the watcher checks the flag.
            m_isCancelSearch = true;
            txtSearch.setText("");
            hideSearchBar();
        }
    }

    /**
     * HOME is recorded as the previous page before switching, so the address screen can return
     * here.
     */
    private void goAddress() {
        Session.getInstance().setPrevPage(Consts.Page.HOME);
        onChangeFragment(R.id.fragment_address, Consts.Page.NONE);
    }

    /**
     * The chosen business goes into Session, which is where BusinessActivity gets it from.
     */
    private void goBusinessInfo(View view, Business business) {
        Session.getInstance().setBusiness(business);
        Utils.hideKeyboard(activity);

        Intent intent = new Intent(activity, BusinessActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Callers must put the business and product into Session first. This only sets the action type
     * to add and the page to HOME before starting ProductActivity.
     */
    private void goProductInfo() {
        Session.getInstance().setProductActionType(Product.ACTION_ADD);
        Session.getInstance().setPage(Consts.Page.HOME);
        Intent intent = new Intent(activity, ProductActivity.class);
        startActivity(intent);
    }

    private void hideSearchBar() {
        m_showedSearchBar = false;
        searchBar.animate().translationY(-300).setDuration(300);
        Utils.hideKeyboard(activity);
    }

    private void showSearchBar() {
        m_showedSearchBar = true;
        searchBar.animate().translationY(0).setDuration(300);
        txtSearch.requestFocus();
        Utils.showKeyboard();
    }

    @Override
    public void onClickItem(View view, int position, int type, Consts.OrderInfoType infoType) {
        if (type == BusinessListAdapter.VIEW_LOGO) {
            // Logo position 0 resets to all businesses, all previous orders and the full promotion
            // list (promotionList(-1)), not the five-item list used at start.
            if (position == 0) {
                m_businessList = BusinessManager.getInstance().businessList();
                m_preOrderList = OrderManager.getInstance().preOrderList(-1);
                m_promotionList = ProductManager.getInstance().promotionList(-1);
            } else {
                // Any other logo position is one past its filter index. For example, position 3
                // picks m_filterList.get(2), and the strips are narrowed to that business's id.
                Business business = m_filterList.get(position - 1);
                m_businessList = BusinessManager.getInstance().searchBusinessByName(business.getName());
                m_preOrderList = OrderManager.getInstance().preOrderList(business.getId());
                m_promotionList = ProductManager.getInstance().promotionList(business.getId());
            }
            updateUI();
        } else if (type == BusinessListAdapter.VIEW_PREORDER) {
            // A position equal to the list size is the item after the last order. With 3 orders,
            // positions 0 to 2 open an order and 3 switches to the My Orders tab.
            if (position == m_preOrderList.size()) {
                changeTab(Tab.MY_ORDER);
            } else {
                Order order = m_preOrderList.get(position);
                Session.getInstance().setOrder(order);
                Session.getInstance().setOrderInfoType(infoType);

                Intent intent = new Intent(activity, OrderInfoActivity.class);
                activity.startActivity(intent);
            }

        } else if (type == BusinessListAdapter.VIEW_PROMOTION) {
            if (position == m_promotionList.size()) {
                changeTab(Tab.PROMOTION);
            } else {
                Product product = m_promotionList.get(position);
                // The product's business is found through its category id. If no business matches,
                // the click does nothing.
                Business business = BusinessManager.getInstance().businessByCategoryId(product.categoryId());

                if (business != null) {
                    Session.getInstance().setBusiness(business);
                    Session.getInstance().setProduct(product);
                    goProductInfo();
                }
            }

        } else if (type == BusinessListAdapter.VIEW_BUSINESS) {
            // The position here is the business index from the row tag, already minus the four
            // header rows.
            Business business = m_businessList.get(position);
            goBusinessInfo(view, business);
        }
    }

    /**
     * A deep link is followed only when Session holds a business id greater than 0.
     */
    private void goDeepLink() {
        int businessId = Session.getInstance().deepBusinessId();
        if (businessId > 0)
            loadBusiness();
    }

    /**
     * Shows a progress dialog while BusinessHelper fetches the full business for the deep-link id.
     * Errors dismiss it and show a toast.
     */
    private void loadBusiness() {
        int businessId = Session.getInstance().deepBusinessId();
        Utils.showProgress(activity);
        BusinessHelper.getInstance().businessInfo(businessId, new BusinessHelper.BusinessInfoListener() {
            @Override
            public void onSuccess(Business business) {
                Utils.dismissProgress();

                // The deep-link ids are reset once the business is loaded, so the next onStart does
                // not load it again. With no product id, or one the business lacks, nothing is
                // opened.
                int productId = Session.getInstance().deepProductId();
                Session.getInstance().setDeepBusinessId(0);
                Session.getInstance().setDeepProductId(0);
                if (productId > 0) {
                    Product product = business.productById(productId);
                    if (product != null) {
                        Session.getInstance().setBusiness(business);
                        Session.getInstance().setProduct(product);
                        goProductInfo();
                    }

                }
            }

            @Override
            public void onFailed(String error) {
                Utils.dismissProgress();
                Utils.showToast(error);
            }
        });
    }
}
