/*
 * Holds int codes 0 to 4 for five tabs, with NONE set to -1, outside that range.
 */
package com.dalrivel.ordering.constants;

public class Tab {
    public static int NONE = -1;
    public static int HOME = 0;
    public static int SEARCH = 1;
    public static int PROMOTION = 2;
    public static int MY_ORDER = 3;
    public static int ACCOUNT = 4;
}
