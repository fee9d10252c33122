/*
 * Holds app-wide settings as public static fields: server and socket endpoints, the deep link
 * base, time, distance and currency display choices, a default map position, and feature switches.
 * None of the fields are final, so any code can reassign them at run time. BASE_URL,
 * SOCKET_PROJECT and DEEPLINK_BASE are computed once when the class initializes. Changing API_URL,
 * API_VERSION, PROJECT_NAME or DEEPLINK_ROOT afterwards does not update them.
 */
package com.dalrivel.ordering.constants;

public class Config {
    //server setting
    public static String API_URL = "https://api4.foodapp.example/";
    public static String API_VERSION = "v400";
    public static String APP_ID = "Android App";
    public static String APP_NAME = "dalrivel";

    public static String LANGUAGE = "en";
    public static String PROJECT_NAME = "dalrivel";

    /**
     * API_URL already ends in a slash, so BASE_URL is API_URL, then "v400/". Url.base_url then
     * appends the language, the project and the path after it.
     */
    public static String BASE_URL = API_URL + API_VERSION + "/";
    /**
     * Copies PROJECT_NAME once at class init, so later reassigning PROJECT_NAME leaves
     * SOCKET_PROJECT unchanged.
     */
    public static String SOCKET_PROJECT = PROJECT_NAME;
    public static String SOCKET_URL = "https://socket.foodapp.example";



    //deeplink testing
    private static String DEEPLINK_ROOT = "http://deeplink.foodapp.example";
    private static String DEEPLINK_ROOT_DEV = "http://192.168.0.128/deeplink";
    /**
     * DEEPLINK_BASE already ends in a query string, so Url.getProductShareLink adds its parameters
     * with "&" rather than "?".
     */
    public static String DEEPLINK_BASE = DEEPLINK_ROOT + "?app=android&deep_link=com.dalrivel.ordering";

    //web setting
    public static boolean IS_DEVELOPMENT = false;
    public static boolean IS_TIME_FORMAT_24 = true;
    public static boolean IS_DISTANCE_UNIT_KM = true;
    public static boolean GOOGLE_AUTOCOMPLETE_SELECTION_REQUIRED = false;

    public static String ADDRESS_STREET = "";
    /**
     * ADDRESS_LAT and ADDRESS_LNG are kept as one coordinate pair; change them together.
     */
    public static double ADDRESS_LAT = 40.774333;
    public static double ADDRESS_LNG = -73.965682;

    //currency setting
    public static String CURRENCY_POSITION = "left";
    public static String CURRENCY = "USD";
    public static int NUMBER_FORMAT_DECIMAL_PLACE = 2;
    public static String NUMBER_FORMAT_SEPARATOR = ".";

    public static boolean IS_ENABLE_FACEBOOK_LOGIN = true; // facebook login

    //feature on/off settings
    public static boolean IS_AUTO_COMPLETE = true;
    public static boolean IS_PICKUP = true;
    public static boolean IS_PREORDER_OPTION = true;
    public static boolean IS_UPSELLING_POPUP = true;
    public static boolean IS_SHARE_PRODUCT = false;
    public static boolean IS_LOGO_FILTER = true;
    public static boolean IS_PROMOTION_OPTION = true;
    public static boolean IS_PREVIOUS_ORDERS = true;
    public static boolean IS_ENABLE_NAME = true;
    public static boolean IS_ENABLE_MIDDLE_NAME = false;
    public static boolean IS_ENABLE_LAST_NAME = true;
    public static boolean IS_ENABLE_SECOND_LAST_NAME = false;
    public static boolean IS_ENABLE_EMAIL = true;
    public static boolean IS_ENABLE_PASSWORD = true;
    public static boolean IS_ENABLE_CONFIRM_PASSWORD = false;
    public static boolean IS_ENABLE_MOBILE_PHONE = true;
    public static boolean IS_ENABLE_ZIP_CODE = false;
    public static boolean IS_ENABLE_MULTI_LANGUAGE = true;
    public static boolean IS_SEARCH_OPTION_A = true;
    public static boolean IS_SEARCH_OPTION_B = false;
    public static String AUTOCOMPLETE_COUNTRIES = "*";
}
