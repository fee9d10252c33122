/*
 * Holds result and error strings, plus helpers that add headers to a loopj AsyncHttpClient.
 * Headers added to a client go with that client's later requests.
 */
package com.dalrivel.ordering.constants;

import com.loopj.android.http.AsyncHttpClient;
import com.dalrivel.ordering.utils.AppInfo;

public class Http {

    public static String MSG_SUCCESS = "success";
    public static String MSG_FAILED = "failed";
    public static String ERR_NETWORK = "Network Error";
    public static String ERR_UNKNOWN = "Error";

    /**
     * Despite its name, this sets the JSON Accept and Content-Type headers, not an Authorization
     * token.
     */
    public static void addTokens(AsyncHttpClient client) {
        client.addHeader("Accept", "application/json, text/plain, */*");
        client.addHeader("Content-Type", "application/json;charset=UTF-8");
    }

    public static void addToken(AsyncHttpClient client) {
        client.addHeader("Authorization", AppInfo.getInstance().fullToken());
    }

    /**
     * Reads the token from AppInfo's current user rather than from AppInfo itself, so it throws if
     * user() returns null.
     */
    public static void addUserToken(AsyncHttpClient client){
        client.addHeader("Authorization", AppInfo.getInstance().user().fullToken());
    }
}
