/*
 * Shows the businesses of the category held in Session as a vertical list and opens the tapped
 * one. onCreate reads the category from Session, asks BusinessManager for its businesses and keeps
 * that list, which onClickItem later indexes by position. A tap stores the chosen business back in
 * Session before starting BusinessActivity, so Session carries state both into and out of this
 * screen.
 */
package com.dalrivel.ordering.ui.main.search.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.listener.OnClickItemListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.ui.main.home.BusinessListAdapter;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.LangUtils;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * The businesses of the category in Session; a tap opens the business.
 */
public class BusinessListActivity extends AppCompatActivity implements OnClickItemListener {

    /**
     * This is the same list the adapter shows; onClickItem uses the clicked position as an index
     * into it.
     */
    List<Business> m_businessList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppInfo.getInstance().changeLanguage(this);
        setContentView(R.layout.activity_business_list);

        LangUtils.getInstance().setActivity(this);

        ActionBar actionBar = findViewById(R.id.action_bar);
        // Session must hold a category before this activity starts; its name becomes the title.
        actionBar.setTitle(Session.getInstance().category().getName());
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                // The left button closes the screen; the right one does nothing.
                finish();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        m_businessList = BusinessManager.getInstance().businessListByCategory(Session.getInstance().category());
        RecyclerView businessListView = findViewById(R.id.business_list_view);
        businessListView.setLayoutManager(new LinearLayoutManager(this));
        // Only the second list is filled, and the other three go in empty.
        businessListView.setAdapter(new BusinessListAdapter(new ArrayList<Business>(), m_businessList,
                new ArrayList<>(), new ArrayList<>(), this));
    }

    @Override
    public void onClickItem(View view, int position, int type, Consts.OrderInfoType infoType) {
        // Clicks on other view types are ignored.
        if (type == BusinessListAdapter.VIEW_BUSINESS) {
            Session.getInstance().setBusiness(m_businessList.get(position));
            startActivity(new Intent(this, BusinessActivity.class));
        }
    }
}
