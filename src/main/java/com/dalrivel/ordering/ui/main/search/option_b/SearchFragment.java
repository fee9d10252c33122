/*
 * Search screen with two modes chosen by the contents of the search box: an empty box shows all
 * categories, otherwise one result list shows matching categories followed by matching businesses.
 * Every text change reruns the search, which rebuilds m_searchList as Item rows and hands it to
 * SearchAdapter. Tapping a category in either list stores it in Session and opens
 * BusinessListActivity, while tapping a business stores it and opens BusinessActivity. The action
 * bar's left button switches to the home tab.
 */
package com.dalrivel.ordering.ui.main.search.option_b;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Tab;
import com.dalrivel.ordering.listener.ItemOnClickListener;
import com.dalrivel.ordering.manager.BusinessManager;
import com.dalrivel.ordering.manager.CategoryManager;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.models.Category;
import com.dalrivel.ordering.models.Item;
import com.dalrivel.ordering.ui.main.MainActivity;
import com.dalrivel.ordering.ui.main.base.BaseFragment;
import com.dalrivel.ordering.ui.main.home.business.BusinessActivity;
import com.dalrivel.ordering.ui.main.search.business.BusinessListActivity;
import com.dalrivel.ordering.utils.Session;
import com.dalrivel.ordering.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Search fragment
 */

public class SearchFragment extends BaseFragment implements ItemOnClickListener {

    ActionBar actionBar;
    LinearLayout searchContainer;
    ImageView icSearch;
    EditText txtSearch;
    TextView lblTopCategory;
    View line;
    RecyclerView categoriesView;
    SearchCategoryAdapter categoryAdapter;
    RecyclerView searchListView;
    SearchAdapter searchAdapter;

    /**
     * Indexed by onClickItem with positions from the category adapter, so it must hold the same
     * order the adapter was last given.
     */
    List<Category> m_categoryList = new ArrayList<>();
    /**
     * These two fields keep the last search results in the order they were added to m_searchList,
     * so the result click handler can map a row position back to them.
     */
    List<Category> m_searchCategories = new ArrayList<>();
    List<Business> m_searchBusinesses = new ArrayList<>();
    List<Item> m_searchList = new ArrayList<>();

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setCurFragment(this);
        View root = inflater.inflate(R.layout.fragment_search_b, container, false);
        actionBar = root.findViewById(R.id.action_bar);
        actionBar.setOnClickListener(new ActionBar.OnClickListener() {
            @Override
            public void onClickedButtonLeft() {
                onClickBackButton();
            }

            @Override
            public void onClickedButtonRight() {

            }
        });

        searchContainer = root.findViewById(R.id.search_container);
        icSearch = root.findViewById(R.id.ic_search);
        txtSearch = root.findViewById(R.id.txt_search);
        line = root.findViewById(R.id.line);
        lblTopCategory = root.findViewById(R.id.lbl_top_category);
        categoriesView = root.findViewById(R.id.category_list);
        searchListView = root.findViewById(R.id.search_list_view);

        m_categoryList = CategoryManager.getInstance().categoryList();

        Context context = root.getContext();
        categoryAdapter = new SearchCategoryAdapter(m_categoryList, this);
        categoriesView.setAdapter(categoryAdapter);

        searchListView.setLayoutManager(new LinearLayoutManager(context));
        searchAdapter = new SearchAdapter(m_searchList, new ItemOnClickListener() {
            @Override
            public void onClickItem(View view, int position) {
                Intent intent;
                // Result rows put categories first, so a position below the category count is a
                // category; with 2 categories and 3 businesses, position 1 opens the second
                // category and position 3 opens the business at index 1.
                if (position < m_searchCategories.size()) {
                    Category category = m_searchCategories.get(position);
                    Session.getInstance().setCategory(category);
                    intent = new Intent(activity, BusinessListActivity.class);
                    startActivity(intent);
                } else {
                    // Business rows follow the category rows in the list
                    position = position - m_searchCategories.size();
                    Business business = m_searchBusinesses.get(position);
                    Session.getInstance().setBusiness(business);
                    intent = new Intent(activity, BusinessActivity.class);
                    startActivity(intent);
                }
            }
        });
        searchListView.setAdapter(searchAdapter);

        // The search reruns on every edit, including a deletion that empties the box, and that
        // switches back to the category view.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                searchCategories();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        return root;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // activity is only assigned when the host is an Activity, and the cast assumes it is a
        // MainActivity; the click handlers use it to build intents.
        if (context instanceof Activity)

            activity = (MainActivity) context;
    }

    @Override
    public void onClickItem(View view, int position) {
        Category category = m_categoryList.get(position);
        Session.getInstance().setCategory(category);
        startActivity(new Intent(activity, BusinessListActivity.class));
    }

    @Override
    public void updateCategoryList() {
        // Refetches all categories and passes them to the adapter, which replaces its copy and
        // redraws.
        m_categoryList = CategoryManager.getInstance().categoryList();
        categoryAdapter.update(m_categoryList);
    }

    private void onClickBackButton() {
        changeTab(Tab.HOME);
    }

    private void searchCategories() {
        String key = txtSearch.getText().toString();
        // An empty key shows the category list and hides the result list and divider;
        // m_categoryList is reloaded so onClickItem indexes current data.
        if (key.equals("")) {
            m_categoryList = CategoryManager.getInstance().categoryList();

            line.setVisibility(View.GONE);
            searchListView.setVisibility(View.GONE);
            lblTopCategory.setVisibility(View.VISIBLE);
            categoriesView.setVisibility(View.VISIBLE);

        } else {
            line.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.VISIBLE);
            lblTopCategory.setVisibility(View.GONE);
            categoriesView.setVisibility(View.GONE);

            // Both results are kept in fields because the result click handler needs them after
            // this method returns.
            m_searchCategories = CategoryManager.getInstance().searchCategoryList(key);
            m_searchBusinesses = BusinessManager.getInstance().searchBusiness(key);

            // m_searchList is refilled in place; SearchAdapter copied it at construction, so the
            // update call below is what makes the new rows appear.
            m_searchList.clear();

            for (int i = 0; i < m_searchCategories.size(); i ++) {
                Category category = m_searchCategories.get(i);
                Item item = new Item();
                item.setName(category.getName());
                item.setLogo(category.logo());
                // Categories are marked open so they always use the normal text colour.
                item.setOpen(true);
                // Only the first row of each section gets a section type, so SearchAdapter shows
                // one title above it; later rows use NONE and show no title.
                if (i == 0) {
                    item.setType(Item.CATEGORY);
                } else {
                    item.setType(Item.NONE);
                }
                m_searchList.add(item);
            }
            for (int i = 0; i < m_searchBusinesses.size(); i ++) {
                Business business = m_searchBusinesses.get(i);
                Item item = new Item();
                item.setName(business.getName());
                item.setLogo(business.hearder());
                // Businesses keep their own open flag, so closed ones appear in the hint colour.
                item.setOpen(business.isOpen());
                if (i == 0) {
                    item.setType(Item.BUSINESS);
                } else {
                    item.setType(Item.NONE);
                }
                m_searchList.add(item);
            }

            searchAdapter.update(m_searchList);
        }
    }
}
