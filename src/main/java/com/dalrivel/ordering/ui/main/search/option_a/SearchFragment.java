/*
 * Search tab that shows every business from BusinessManager in a two-column grid and opens the
 * tapped one. The list is fetched in onCreateView and again in updateBusinessList. The same field
 * feeds both the adapter and the click handler, so positions from the adapter index it. A tap
 * stores the business in Session and starts BusinessActivity from the host activity saved in
 * onAttach.
 */
package com.dalrivel.ordering.ui.main.search.option_a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Search tab, option A: the businesses as tiles; a tap opens the business.
 */
public class SearchFragment extends BaseFragment implements ItemOnClickListener {

    RecyclerView businessListView;
    TopBusinessListAdapter m_adapter;
    List<Business> m_businessList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCurFragment(this);
        View root = inflater.inflate(R.layout.fragment_search, container, false);
        ActionBar actionBar = root.findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                // The left button leads to the home tab instead of closing anything.
                changeTab(Tab.HOME);
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        m_businessList = BusinessManager.getInstance().businessList();
        businessListView = root.findViewById(R.id.business_list_view);
        // With two columns, positions run left to right, row by row.
        businessListView.setLayoutManager(new GridLayoutManager(root.getContext(), 2));
        m_adapter = new TopBusinessListAdapter(m_businessList, this);
        businessListView.setAdapter(m_adapter);
        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only MainActivity hosts work: any other Activity fails this cast.
        if (context instanceof Activity)
            activity = (MainActivity) context;
    }

    @Override
    public void onClickItem(View view, int position) {
        Session.getInstance().setBusiness(m_businessList.get(position));
        startActivity(new Intent(activity, BusinessActivity.class));
    }

    /**
     * This needs m_adapter, so it must run only after onCreateView has set it. It replaces the
     * list the clicks use and the adapter's list together.
     */
    @Override
    public void updateBusinessList() {
        m_businessList = BusinessManager.getInstance().businessList();
        m_adapter.update(m_businessList);
    }
}
