/*
 * Callback for a click on an item, given its index and an integer type.
 */
package com.dalrivel.ordering.listener;

public interface AddressClickListener {
    void onClickedItem(int index, int type);
}
