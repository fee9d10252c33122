/*
 * Shows the businesses that have promotions, filterable by a logo strip or by search text, and
 * opens the product screen when a promotion is tapped. m_businessList holds the businesses
 * currently shown. It is reloaded from BusinessManager when a logo is tapped, when the search text
 * changes or when updateBusinessList is called. Each reload pushes the list into PromotionsAdapter
 * and toggles the empty-state label. Positions reported by the adapter index into m_businessList,
 * so the field and the adapter's data must stay in step. Tapping a promotion stores the business,
 * product, action and page in Session before ProductActivity starts.
 */
package com.dalrivel.ordering.ui.main.promotions;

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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.listener.PromotionClickListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Product;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.ui.main.home.LogoAdapter;
import com.dalrivel.ordering.ui.main.home.product.ProductActivity;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class PromotionsFragment extends BaseFragment implements PromotionClickListener, ItemOnClickListener {
    ActionBar actionBar;
    EditText txtSearch;
    TextView lblNoPromotions;

    RecyclerView logoListView;
    RecyclerView businessListView;

    List<Business> m_logoList = new ArrayList<>();
    List<Business> m_businessList = new ArrayList<>();

    /**
     * m_logoAdapter reports taps to this fragment through onClickItem, and m_adapter reports
     * promotion taps through onClickedItem.
     */
    LogoAdapter m_logoAdapter;
    PromotionsAdapter m_adapter;

    private int m_selLogo = 0;



    public static PromotionsFragment newInstance() {
        PromotionsFragment fragment = new PromotionsFragment();
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCurFragment(this);
        View view = inflater.inflate(R.layout.fragment_promotions, container, false);

        actionBar = view.findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBtnBack();

            }
            @Override
            public void onClickedButtonRight() {

            }
        });
        txtSearch = view.findViewById(R.id.txt_search);
        lblNoPromotions = view.findViewById(R.id.lbl_no_promotions);

        m_logoList = BusinessManager.getInstance().promotionBusinessList();
        logoListView = view.findViewById(R.id.logo_list_view);
        m_logoAdapter = new LogoAdapter(m_logoList, this);
        logoListView.setAdapter(m_logoAdapter);

        businessListView = view.findViewById(R.id.business_list_view);
        // The outer list is vertical; each row contains its own nested RecyclerView of promotions.
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        businessListView.setLayoutManager(layoutManager);
        // The first load uses the same BusinessManager call as updateBusinessList.
        m_businessList = BusinessManager.getInstance().promotionBusinessList(-1);
        m_adapter = new PromotionsAdapter(m_businessList, this);
        businessListView.setAdapter(m_adapter);

        txtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the filter from scratch. A search replaces any logo filter
                // and a logo tap replaces any search, so whichever happened last decides the list.
                searchBusinessList();
            }
        });

        // With the logo filter disabled, the strip is only hidden; its adapter is still created
        // and filled.
        if (!Config.IS_LOGO_FILTER) {
            logoListView.setVisibility(View.GONE);
        }

        updateUI();
        return view;
    }

    private void updateUI() {
        // Shows the "no promotions" label whenever the current list is empty, including after a
        // search or logo filter that matches nothing.
        if (m_businessList.size() == 0)
            lblNoPromotions.setVisibility(View.VISIBLE);
        else
            lblNoPromotions.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity){
            this.activity =(MainActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClickedItem(int businessPosition, int productPosition) {
        // businessPosition indexes m_businessList. This works because every reload passes that
        // same list to m_adapter.update, so what the adapter shows matches the field.
        Business business = m_businessList.get(businessPosition);
        Product product = (Product) business.promotionList().get(productPosition);
        // The selection goes into Session, not into the Intent, which carries no extras. The
        // Session values are set before startActivity.
        Session.getInstance().setBusiness(business);
        Session.getInstance().setProduct(product);
        Session.getInstance().setProductActionType(Product.ACTION_ADD);
        Session.getInstance().setPage(Consts.Page.PROMOTIONS);
        Intent intent = new Intent(activity, ProductActivity.class);
        startActivity(intent);
    }

    @Override
    public void updateBusinessList() {
        m_businessList = BusinessManager.getInstance().promotionBusinessList(-1);
        m_adapter.update(m_businessList);
        updateUI();
    }

    private void onClickBtnBack() {
        changeTab(Tab.HOME);
    }

    @Override
    public void onClickItem(View view, int position) {
        // Position 0 is not mapped to a logo and loads the unfiltered list. Any other position is
        // shifted down by one, so position 3 filters by the id of m_logoList.get(2).
        if (position == 0) {
            m_businessList = BusinessManager.getInstance().promotionBusinessList();
        } else {
            Business business = m_logoList.get(position -1);
            m_businessList = BusinessManager.getInstance().promotionBusinessList(business.getId());
        }
        m_adapter.update(m_businessList);
        updateUI();
    }

    private void searchBusinessList() {
        String pattern = txtSearch.getText().toString();
        // Clearing the search box restores the full list. There is no trim, so text made only of
        // spaces is passed to searchPromotionBusinessList.
        if (pattern.equals("")) {
            m_businessList = BusinessManager.getInstance().promotionBusinessList();
        } else {
            m_businessList = BusinessManager.getInstance().searchPromotionBusinessList(pattern);
        }
        m_adapter.update(m_businessList);
        updateUI();
    }
}
