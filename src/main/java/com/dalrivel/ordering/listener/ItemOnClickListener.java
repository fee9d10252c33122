/*
 * Callback for a click on an item, given the clicked View and its index.
 */
package com.dalrivel.ordering.listener;

import android.view.View;

public interface ItemOnClickListener {
    void onClickItem(View view, int index);
}
