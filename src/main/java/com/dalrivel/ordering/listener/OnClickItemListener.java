/*
 * Callback for a click, given the View, an index, a position and a Consts.OrderInfoType.
 */
package com.dalrivel.ordering.listener;

import android.view.View;

import com.dalrivel.ordering.constants.Consts;

public interface OnClickItemListener {
    void onClickItem(View view, int index, int position, Consts.OrderInfoType orderInfoType);
}
