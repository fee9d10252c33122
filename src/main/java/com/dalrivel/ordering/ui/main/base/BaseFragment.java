/*
 * Gives fragments hosted in MainActivity a shared base. The navigation and tab-bar helpers pass
 * straight through to the activity field, and the update methods are empty hooks that subclasses
 * can override to refresh their own lists.
 */
package com.dalrivel.ordering.ui.main.base;

import androidx.fragment.app.Fragment;

import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.ui.main.MainActivity;

public class BaseFragment extends Fragment {

    /**
     * Must be assigned before any helper below is called, since each one dereferences it directly.
     */
    public MainActivity activity;

    protected void onChangeFragment(int resID, Consts.Page page) {
        activity.onChangeFragment(resID, page);
    }

    protected void setCurFragment(BaseFragment fragment) {
        activity.setCurFragment(fragment);
    }

    protected void changeTab(int index) {
        activity.changeTab(index);
    }

    protected void changeTabLayout() {
        activity.changeTabLayout();
    }

    protected void showTabBar() {
        activity.showTabBar();
    }

    protected void hideTabBar() {
        activity.hideTabBar();
    }

    public void updateCategoryList() {

    }

    public void updateBusinessList() {

    }

    public void updateAddressList() {

    }

    public void updateOrderList() {

    }

    public void updateLangList() {

    }

    public void updateDriver() {

    }
}
