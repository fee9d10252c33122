/*
 * Returns the layout direction of the context's current configuration, such as
 * View.LAYOUT_DIRECTION_RTL.
 */
package com.dalrivel.ordering.manager;

import android.content.Context;

public class LayoutManager {
    public static int layoutDirection(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection();
    }
}
