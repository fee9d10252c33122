/*
 * Builds a five-button bottom tab bar by inflating a layout into this LinearLayout and wiring
 * every button's click back to the bar. A click is matched by view id to a Tab constant and passed
 * to selectedTab. selectedTab resets every icon to the hint color, tints the chosen one with the
 * primary color, and then reports the tab to the registered listener. The five button fields and
 * the listener are shared between the constructor, onClick and selectedTab.
 */
package com.dalrivel.ordering.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.utils.Utils;

public class TabBar extends LinearLayout implements View.OnClickListener {

    ClickImageButton tabHome;
    ClickImageButton tabSearch;
    ClickImageButton tabPromotions;
    ClickImageButton tabMyOrders;
    ClickImageButton tabAccount;

    /**
     * Stays null until setTabItemClickListener is called; selectedTab skips the callback while it
     * is null.
     */
    TabItemClickListener m_listener = null;

    public interface TabItemClickListener {
        /**
         * Receives the Tab constant given to selectedTab, not the button's position in the layout.
         */
        void onClickedTab(int pos);
    }

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet source) {
        super(context, source);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, inflate adds the layout's views to this bar and returns the bar
        // itself, so the lookups below search this bar's own children.
        View tslTabView = inflater.inflate(R.layout.tab, this, true);

        tabHome = tslTabView.findViewById(R.id.tab_home);
        tabSearch = tslTabView.findViewById(R.id.tab_search);
        tabPromotions = tslTabView.findViewById(R.id.tab_promotions);
        tabMyOrders = tslTabView.findViewById(R.id.tab_my_orders);
        tabAccount = tslTabView.findViewById(R.id.tab_account);

        // All five buttons share this one listener, so onClick must tell them apart by view id.
        tabHome.setOnClickListener(this);
        tabSearch.setOnClickListener(this);
        tabPromotions.setOnClickListener(this);
        tabMyOrders.setOnClickListener(this);
        tabAccount.setOnClickListener(this);
    }

    public void setTabItemClickListener(TabItemClickListener listener) {
        m_listener = listener;
    }

    @Override
    public void onClick(View view) {
        // A click from a view whose id matches none of the five tabs does nothing.
        int id = view.getId();

        if (id == R.id.tab_home) {
            selectedTab(Tab.HOME);

        } else if (id == R.id.tab_search) {
            selectedTab(Tab.SEARCH);

        } else if (id == R.id.tab_promotions) {
            selectedTab(Tab.PROMOTION);

        } else if (id == R.id.tab_my_orders) {
            selectedTab(Tab.MY_ORDER);

        } else if (id == R.id.tab_account) {
            selectedTab(Tab.ACCOUNT);

        }
    }
    /**
     * Clearing every icon first ensures that at most one tab stays highlighted after selectedTab
     * runs.
     */
    private void initTab() {
        tabHome.setColorFilter(ContextCompat.getColor(App.context(), R.color.hint));
        tabSearch.setColorFilter(ContextCompat.getColor(App.context(), R.color.hint));
        tabPromotions.setColorFilter(ContextCompat.getColor(App.context(), R.color.hint));
        tabMyOrders.setColorFilter(ContextCompat.getColor(App.context(), R.color.hint));
        tabAccount.setColorFilter(ContextCompat.getColor(App.context(), R.color.hint));
    }

    /**
     * A call from code also runs Utils.tapEffect and notifies the listener. An unknown value
     * leaves every icon grey but is still passed to the listener.
     */
    public void selectedTab(int tab) {

        Utils.tapEffect();
        initTab();
        if (tab == Tab.HOME) {
            tabHome.setColorFilter(ContextCompat.getColor(App.context(), R.color.colorPrimary));
        } else if (tab == Tab.SEARCH) {
            tabSearch.setColorFilter(ContextCompat.getColor(App.context(), R.color.colorPrimary));
        } else if (tab == Tab.PROMOTION) {
            tabPromotions.setColorFilter(ContextCompat.getColor(App.context(), R.color.colorPrimary));
        } else if (tab == Tab.MY_ORDER) {
            tabMyOrders.setColorFilter(ContextCompat.getColor(App.context(), R.color.colorPrimary));
        } else if (tab == Tab.ACCOUNT) {
            tabAccount.setColorFilter(ContextCompat.getColor(App.context(), R.color.colorPrimary));
        }

        if (m_listener != null) {
            m_listener.onClickedTab(tab);
        }
    }
}
