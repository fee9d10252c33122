/*
 * Fetches a product's details or its gallery from the server by store, category and product id,
 * and hands the outcome to a ProductInfoListener. Each call builds a fresh AsyncHttpClient, passes
 * it to Http.addToken, starts a GET and returns at once, so the listener is called later from the
 * response handler. Both requests expect a JSON envelope with a boolean "error" and a "result"
 * field, and every outcome is reported as onSuccess or onFailed.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.models.Product;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductHelper {

    /**
     * Shared instance, created lazily by getInstance; the class keeps no other state.
     */
    private static ProductHelper instance;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static ProductHelper getInstance() {
        if(instance == null)
            instance = new ProductHelper();
        return instance;
    }

    /**
     * Returns before the response arrives, so callers must wait for the listener. On success the
     * listener gets a Product built from the JSON text of the "result" object.
     */
    public void getProductInfo(int store_id, int category_id, int product_id, final ProductInfoListener listener) {
        String url = Url.getProduct(store_id, category_id, product_id);
        RequestParams params = new RequestParams();
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    // Decoded with the platform default charset. A body that is not JSON, or lacks
                    // "error" or "result", throws inside the try and is reported as
                    // Http.ERR_UNKNOWN.
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        // A 2xx reply can still carry error:true; any server text is ignored here
                        // and the fixed Http.MSG_FAILED is sent instead.
                        if(error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONObject result = response.getJSONObject("result");
                            Product product = new Product(result.toString());

                            listener.onSuccess(product);
                        }

                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable error) {
                    // For a failed status the first string of the "result" array becomes the
                    // message, e.g. {"result":["Not found"]} gives "Not found". An empty array, a
                    // non-JSON body or no body at all falls back to Http.ERR_NETWORK.
                    if(responseBody != null) {
                        String response_str = new String(responseBody);
                        try {
                            JSONObject response = new JSONObject(response_str);
                            JSONArray errors = response.getJSONArray("result");
                            listener.onFailed(errors.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception e) {
            // Reached only by throws while building or starting the request; anything after the
            // response arrives goes through the handler methods.
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

    /**
     * Same flow as getProductInfo against the gallery URL, except that "result" must be a JSON
     * array, and the array's text is what the Product constructor receives.
     */
    public void getProductGallery(int store_id, int category_id, int product_id, final ProductInfoListener listener) {
        String url = Url.getProductGallery(store_id, category_id, product_id);
        RequestParams params = new RequestParams();
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONArray result = response.getJSONArray("result");
                            Product product = new Product(result.toString());

                            listener.onSuccess(product);
                        }

                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable error) {
                    if(responseBody != null) {
                        String response_str = new String(responseBody);
                        try {
                            JSONObject response = new JSONObject(response_str);
                            JSONArray errors = response.getJSONArray("result");
                            listener.onFailed(errors.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception e) {
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

    // Listener
    public interface ProductInfoListener {
        /**
         * Called with the parsed product when the envelope reports no error.
         */
        public void onSuccess(Product product);
        /**
         * Receives either a server message or one of the Http constants.
         */
        public void onFailed(String msg);
    }
}
