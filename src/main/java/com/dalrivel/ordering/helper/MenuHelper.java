/*
 * Fetches the menus of one business and turns each entry of the reply's "result" array into a
 * Menu, handing the list to the listener. The request carries the token from Http.addToken and no
 * query parameters; the business id appears only in the URL. A server "error" flag gives
 * MSG_FAILED, and parse or setup exceptions give ERR_UNKNOWN. HTTP failures give the body's first
 * "result" string or ERR_NETWORK.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.models.Menu;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuHelper {

    public interface MenuListListener {
        /**
         * Gets menus in server order; the list may be empty.
         */
        void onSuccess(List<Menu> data);
        void onFailed(String error);
    }

    private static MenuHelper instance;
    public static MenuHelper getInstance() {
        if(instance == null)
            instance = new MenuHelper();
        return instance;
    }

    public void fetchMenuList(final int businessId, final MenuListListener listener) {

        String url = Url.getMenuList(businessId);

        // An empty RequestParams selects the get(url, params, handler) overload; no fields are
        // added.
        RequestParams params = new RequestParams();

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonStr = new String(responseBody);
                    try {
                        JSONObject jObject = new JSONObject(jsonStr);
                        Boolean error = jObject.getBoolean("error");

                        if(error) {
                            // The server's own error text is not read on this path.
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONArray resultArray = jObject.getJSONArray("result");

                            List<Menu> menuList = new ArrayList<>();

                            // One Menu per array entry, built from that entry's JSON text; any
                            // failure discards the whole list and ERR_UNKNOWN is reported instead.
                            for (int i=0; i<resultArray.length(); i++) {
                                JSONObject menuObject = resultArray.getJSONObject(i);
                                Menu menu = new Menu(menuObject.toString());
                                menuList.add(menu);
                            }

                            listener.onSuccess(menuList);
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A null body, as on a lost connection, skips parsing and reports ERR_NETWORK.
                    if(responseBody != null) {
                        String jsonStr = new String(responseBody);
                        try {
                            JSONObject jObject = new JSONObject(jsonStr);
                            JSONArray resultArray = jObject.getJSONArray("result");
                            listener.onFailed(resultArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    }
                    else
                        listener.onFailed(Http.ERR_NETWORK);
                }
            });
        } catch (Exception e) {
            // Only synchronous exceptions from creating or starting the request land here.
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

}
