/*
 * Turns a user level code into a display suffix: a localized role name in parentheses, with a
 * leading space.
 */
package com.dalrivel.ordering.constants;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.utils.LangUtils;

public class Level {
    /**
     * Has no initializer, so it holds the int default 0 until some code assigns it.
     */
    public static int ADMINISTRATOR;
    public static int BUSINESS = 2;
    public static int CUSTOMER = 3;
    public static int DRIVER = 4;

    public static String levelString(int _level) {
        if (_level == ADMINISTRATOR) return " (" + LangUtils.getInstance().getString(R.string.lbl_administrator) + ")";
        else if (_level == BUSINESS) return " (" + LangUtils.getInstance().getString(R.string.lbl_business_owner) + ")";
        else if (_level == DRIVER) return " (" + LangUtils.getInstance().getString(R.string.lbl_driver) + ")";
        // CUSTOMER (3) and any unmatched code reach this line. So levelString(3) gives "", while
        // levelString(4) gives " (" + the driver label + ")".
        return "";
    }
}
