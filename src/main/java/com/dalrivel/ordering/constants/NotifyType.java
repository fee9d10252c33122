/*
 * Holds int notification codes 1200 to 1202, under the same names as the Consts.NotifyType enum.
 */
package com.dalrivel.ordering.constants;

public class NotifyType {
    public static int NONE = 1200;
    public static int OrderMessage = 1201;
    public static int OrderUpdate = 1202;
}
