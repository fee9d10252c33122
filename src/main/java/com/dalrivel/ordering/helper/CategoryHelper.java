/*
 * Fetches a business's categories and passes the raw "result" JSON array to the listener without
 * turning it into models. It uses the same token and reply handling as the other helpers. A server
 * error flag gives MSG_FAILED, and parse or setup exceptions give ERR_UNKNOWN. HTTP failures give
 * the body's first "result" string or ERR_NETWORK.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryHelper {

    /**
     * onSuccess receives the JSONArray as parsed, so callers read the category fields themselves.
     */
    public interface CategoryListListener {
        void onSuccess(JSONArray data);
        void onFailed(String error);
    }

    private static CategoryHelper instance;
    /**
     * Lazily created shared instance; the class holds no state.
     */
    public static CategoryHelper getInstance() {
        if(instance == null)
            instance = new CategoryHelper();
        return instance;
    }

    public void fetchCategoriesByBusiness(int businessId, final CategoryListListener listener) {

        String url = Url.getCategories(businessId);

        // No query parameters are sent; the business id travels only in the URL from
        // Url.getCategories.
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
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONArray resultArray = jObject.getJSONArray("result");
                            // An empty array is passed through as is.
                            listener.onSuccess(resultArray);
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // With a body, the first string of "result" becomes the message; a body that
                    // cannot be read that way falls back to ERR_NETWORK.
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
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

}
