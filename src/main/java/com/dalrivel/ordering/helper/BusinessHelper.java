/*
 * Sends the app's business requests through AsyncHttpClient and turns the JSON replies into
 * Business models, or into a plain success, for the caller's listener. Each request method builds
 * its URL from Url, calls Http.addToken, and reads the same reply shape: on HTTP success a boolean
 * "error" and a "result" payload, on HTTP failure an optional body whose "result" array holds a
 * message. Methods return at once, and results arrive later through the handler callbacks. One
 * shared instance from getInstance keeps a list of clients that cancelTask uses to stop requests
 * started by businessInfo.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.manager.AddressManager;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.models.Business;
import com.dalrivel.ordering.utils.Session;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessHelper {

    /**
     * Callback for requests that yield a list; onFailed gets either the server's first "result"
     * string or one of the Http message constants.
     */
    public interface BusinessListListener {
        void onSuccess(List<Business> data);
        void onFailed(String error);
    }

    /**
     * Same contract as BusinessListListener, but for a request that yields one Business.
     */
    public interface BusinessInfoListener {
        void onSuccess(Business data);
        void onFailed(String error);
    }

    /**
     * Clients whose requests cancelTask can cancel; only businessInfo adds to it, and cancelTask
     * empties it.
     */
    private List<AsyncHttpClient> m_taskList;

    /**
     * The list starts empty; an instance made here instead of through getInstance gets its own
     * list.
     */
    public BusinessHelper() {
        m_taskList = new ArrayList<>();
    }

    private static BusinessHelper instance;
    /**
     * Creates the helper on first use and returns the same one afterwards, so callers going
     * through it share m_taskList.
     */
    public static BusinessHelper getInstance() {
        if(instance == null)
            instance = new BusinessHelper();
        return instance;
    }

    /**
     * Requests businesses for the address currently selected in AddressManager; unlike
     * searchBusiness and businessInfo, no order type is sent.
     */
    public void fetchBusiness(final BusinessListListener listener) {
        String url = Url.getBusiness();

        AddressInfo info = AddressManager.getInstance().selectedAddress();
        // Built as "lat,lng" by plain string concatenation of the two values.
        String location = info.lat() + "," + info.lng();

        RequestParams params = new RequestParams();
        params.put("location", location);
        // Business.params() supplies the "params" query field; every business request here sends
        // the same value.
        params.put("params", Business.params());

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // Http.addToken runs before get, so whatever it sets on the client applies to this
            // request.
            Http.addToken(client);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // The body is decoded with the platform default charset.
                    String jsonStr = new String(responseBody);
                    try {
                        JSONObject jObject = new JSONObject(jsonStr);
                        // A missing or non-boolean "error" key throws JSONException, which the
                        // catch below turns into ERR_UNKNOWN.
                        Boolean error = jObject.getBoolean("error");

                        if(error) {
                            // When the server flags an error, only the generic MSG_FAILED is
                            // passed on; the body's "result" is not read.
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONArray resultArray = jObject.getJSONArray("result");

                            List<Business> businessList = new ArrayList<>();

                            // Each array entry is turned back into JSON text and handed to the
                            // Business constructor; order is kept, and an empty array gives an
                            // empty list passed to onSuccess.
                            for (int i=0; i<resultArray.length(); i++) {
                                JSONObject businessObject = resultArray.getJSONObject(i);
                                Business business = new Business(businessObject.toString());
                                businessList.add(business);
                            }

                            listener.onSuccess(businessList);
                        }
                    } catch (Exception e) {
                        // Catches any exception from parsing or building a model, and also one
                        // thrown by the listener's own onSuccess, in which case onFailed follows
                        // it.
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure body is read as JSON whose "result" array's first string is the
                    // message, so {"result":["Closed"]} gives onFailed("Closed"); with no body, as
                    // on a connection failure, ERR_NETWORK is reported.
                    if(responseBody != null) {
                        String jsonStr = new String(responseBody);
                        try {
                            JSONObject jObject = new JSONObject(jsonStr);
                            JSONArray resultArray = jObject.getJSONArray("result");
                            listener.onFailed(resultArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Reached on a non-JSON body, a missing "result" array or an empty
                            // one, since getString(0) then throws.
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    }
                    else
                        listener.onFailed(Http.ERR_NETWORK);
                }
            });
        } catch (Exception e) {
            // Covers exceptions raised synchronously while creating the client or starting the
            // request, before any callback runs.
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

    /**
     * Searches at the given coordinates instead of the selected address and also sends the
     * session's order type; lat 40.5 and lng -3.7 give location "40.5,-3.7". Replies are handled
     * as in fetchBusiness.
     */
    public void searchBusiness(double lat, double lng, final BusinessListListener listener) {
        String url = Url.getBusiness();
        String location = lat + "," + lng;

        RequestParams params = new RequestParams();
        params.put("type", Session.getInstance().orderType());
        params.put("location", location);
        params.put("params", Business.params());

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

                            List<Business> businessList = new ArrayList<>();

                            for (int i=0; i<resultArray.length(); i++) {
                                JSONObject businessObject = resultArray.getJSONObject(i);
                                Business business = new Business(businessObject.toString());
                                businessList.add(business);
                            }

                            listener.onSuccess(businessList);
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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

    /**
     * Fetches one business by id, sending the selected address as location and the session order
     * type, as searchBusiness does.
     */
    public void businessInfo(int businessId, final BusinessInfoListener listener) {
        String url = Url.getBusinessById(businessId);

        AddressInfo info = AddressManager.getInstance().selectedAddress();
        String location = info.lat() + "," + info.lng();

        RequestParams params = new RequestParams();
        params.put("type", Session.getInstance().orderType());
        params.put("location", location);
        params.put("params", Business.params());

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // Registered before the request starts so cancelTask can cancel it; the client stays
            // in the list after it completes, until cancelTask clears it.
            m_taskList.add(client);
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
                            // Here "result" is a single object, not an array; an array would make
                            // getJSONObject throw and end in ERR_UNKNOWN.
                            JSONObject resultObject = jObject.getJSONObject("result");
                            Business business = new Business(resultObject.toString());
                            listener.onSuccess(business);
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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

    /**
     * Posts a review for business id with the caller's params unchanged; success carries no data,
     * so only the "error" flag is checked.
     */
    public void addReview(int id, RequestParams params, final BaseListener listener) {
        String url = Url.addBusinessReviewById(id);

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonStr = new String(responseBody);
                    try {
                        JSONObject jObject = new JSONObject(jsonStr);
                        Boolean error = jObject.getBoolean("error");

                        if(error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            listener.onSuccess();
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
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

    /**
     * Cancels each registered client's requests for the application context, letting running ones
     * be interrupted, then empties the list so the same clients are not cancelled again.
     */
    public void cancelTask() {
        for(AsyncHttpClient client : m_taskList)
            client.cancelRequests(App.context(), true);

        m_taskList.clear();
    }
}
