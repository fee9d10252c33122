/*
 * Callback for an action on an item, given its index and a Consts.ActionType.
 */
package com.dalrivel.ordering.listener;

import com.dalrivel.ordering.constants.Consts;

public interface ItemActionClickListener {
    void onClickedItem(int index, Consts.ActionType actionType);
}
