/*
 * Holds int codes for the two order kinds: delivery is 1 and pickup is 2.
 */
package com.dalrivel.ordering.constants;

public class OrderType {
    public static int DELIVERY = 1;
    public static int PICKUP = 2;
}
