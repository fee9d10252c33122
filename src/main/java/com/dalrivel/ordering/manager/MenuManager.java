/*
 * Loads the menus of one business through MenuHelper; onSuccess keeps the received list,
 * broadcasts MENU_LIST and dismisses the progress display, while failure only dismisses it.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.helper.MenuHelper;
import com.dalrivel.ordering.models.Menu;
import com.dalrivel.ordering.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class MenuManager implements MenuHelper.MenuListListener {
    private static MenuManager instance;
    private List<Menu> m_menuList = new ArrayList<>();


    public static MenuManager getInstance() {
        if (instance == null) {
            instance = new MenuManager();
        }
        return instance;
    }

    public List<Menu> menuList() {
        return m_menuList;
    }

    public void fetchMenuList(int businessId) {
        MenuHelper.getInstance().fetchMenuList(businessId, this);
    }


    @Override
    public void onSuccess(List<Menu> menuList) {
        // The field now points at the received list object, so a list returned earlier by
        // menuList() is not updated and receivers must call menuList() again.
        m_menuList = menuList;
        Intent intent = new Intent(Consts.MENU_LIST);
        App.context().sendBroadcast(intent);

        Utils.dismissProgress();
    }

    @Override
    public void onFailed(String msg) {
        Utils.dismissProgress();
    }
}
