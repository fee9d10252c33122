/*
 * Holds int codes 1 to 5 for message kinds: status change, comments, images and two signature
 * kinds.
 */
package com.dalrivel.ordering.constants;

public class MessageType {
    public static int ORDER_STATUS_CHANGE = 1;
    public static int COMMENTS = 2;
    public static int IMAGES = 3;
    public static int SIGNATURE_1 = 4;
    public static int SIGNATURE_2 = 5;

}
