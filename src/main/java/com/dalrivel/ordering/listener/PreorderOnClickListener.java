/*
 * Callback for a click, given the View, a position and a Consts.OrderInfoType.
 */
package com.dalrivel.ordering.listener;

import android.view.View;

import com.dalrivel.ordering.constants.Consts;

public interface PreorderOnClickListener {
    void onClickItem(View view, int position, Consts.OrderInfoType orderInfoType);
}
