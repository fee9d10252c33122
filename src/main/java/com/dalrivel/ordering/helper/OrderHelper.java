/*
 * Sends order-side HTTP requests (Stripe confirmation, user address update, order placement, order
 * list and single-order fetch, and coupon checks) and reports each outcome to a listener the
 * caller supplies. Every public method builds a fresh AsyncHttpClient, passes it to Http.addToken
 * and sends the request. An anonymous response handler then handles the reply after the method has
 * returned. Replies are read as a JSON envelope: a boolean "error" field decides failure, and on
 * success the "result" field becomes an Order, a list of Orders, an Offer, or a value stored in
 * Session. Failure bodies are expected to carry a "result" array whose first entry becomes the
 * error text.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Offer;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.models.PayMethods;
import com.dalrivel.ordering.utils.Session;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose of this class is to manage the order related operation.
 */
public class OrderHelper {

    /**
     * Holds the one shared helper; it is set on the first getInstance call and never cleared.
     */
    private static OrderHelper instance;

    /**
     * Creates the helper lazily on first use and returns that same object on later calls; the
     * helper keeps no other state, so every request stands on its own.
     */
    public static OrderHelper getInstance() {
        if (instance == null) {
            instance = new OrderHelper();
        }

        return instance;
    }

    /* ======================================== PUBLIC-METHODS ======================================== */

    public void confirmStripe(RequestParams param, final BaseListener listener) {
        // The URL is built before the try block, so anything Url.confirmStripe throws reaches the
        // caller rather than the listener.
        String url = Url.confirmStripe();

        try {
            // A new client per call keeps headers set for one request off every other request;
            // Http.addToken has to run before post so the request goes out with whatever it adds.
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);

            // The param values go out as a POST, and the handler below fires later, after
            // confirmStripe has returned, so the outer try only covers building and queuing the
            // request.
            client.post(url, param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // No charset is given, so the body is decoded with the platform default
                    // charset.
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        // getBoolean throws when "error" is absent or not convertible to a
                        // boolean, which lands in the catch as ERR_UNKNOWN; a body of
                        // {"result":"x"}, for example, ends there.
                        Boolean error = jObject.getBoolean("error");

                        // A reply the server flags as an error collapses to the generic
                        // MSG_FAILED, and any message it carried is dropped.
                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            String token = jObject.getString("result");
                            // The "result" string is stored in Session before onSuccess fires, so
                            // the listener can read it from Session inside its callback; swapping
                            // the two calls would give the listener the previous value.
                            Session.getInstance().setPayData(token);

                            listener.onSuccess();
                        }

                    } catch (Exception ex) {
                        // Catches parse errors and also anything thrown by the listener's own
                        // onSuccess, so a throwing onSuccess is followed by onFailed(ERR_UNKNOWN)
                        // for the same request.
                        listener.onFailed(Http.ERR_UNKNOWN);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failed request with no body, such as a connection error, goes straight to
                    // ERR_NETWORK.
                    if (responseBody != null) {
                        String response = new String(responseBody);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("result");
                            // Only the first string of the "result" array is reported;
                            // getString(0) throws on an empty array, so {"result":[]} falls into
                            // the catch and reports ERR_NETWORK, as does a non-JSON error page.
                            listener.onFailed(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            // Reached only for errors thrown while creating or queuing the request, never for
            // anything inside the handler callbacks.
            listener.onFailed(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /**
     * Posts the given address params to the user resource for userId; success carries no data,
     * only that the server returned a "result" object.
     */
    public void updateUserAddress(int userId, RequestParams param, final BaseListener listener) {
        String url = Url.users(userId);

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            // Reply handling matches confirmStripe: "error" true gives MSG_FAILED, parse failures
            // give ERR_UNKNOWN, and failure bodies give the first entry of their "result" array or
            // ERR_NETWORK.
            client.post(url, param, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");

                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            // Fails into the catch block when the response has no result object
                            jObject.getJSONObject("result");
                            listener.onSuccess();
                        }

                    } catch (Exception ex) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        String response = new String(responseBody);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("result");
                            listener.onFailed(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            listener.onFailed(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /**
     * Sends the prepared order JSON as the request body and, on success, builds an Order from the
     * reply's "result" object.
     */
    public void placeOrder(PayMethods method, JSONObject jsonObject, final OrderListener listener) {
        String url = Url.placeOrder();

        try {
            // The JSON text is encoded as UTF-8 inside the try, so a null jsonObject ends in
            // onFailed(ERR_UNKNOWN) rather than escaping to the caller.
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            // This request sends JSON rather than form params, so Accept and Content-type are set
            // on the client, and x-app-x carries Config.APP_ID.
            client.addHeader("Accept", "application/json");
            client.addHeader("Content-type", "application/json;charset=utf-8");
            client.addHeader("x-app-x", Config.APP_ID);
            // Passing App.context() ties the request to the application context inside the client,
            // and the same content type is given again for the entity itself.
            client.post(App.context(), url, entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");

                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONObject resultObject = jObject.getJSONObject("result");
                            // Order parses the serialized "result" object; if its constructor
                            // throws, the catch below reports ERR_UNKNOWN and onSuccess is never
                            // called with a half-built order.
                            Order order = new Order(resultObject.toString());
                            listener.onSuccess(order);
                        }

                    } catch (Exception ex) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        String response = new String(responseBody);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("result");
                            listener.onFailed(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            listener.onFailed(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /**
     * GETs the order list with no parameters beyond whatever Http.addToken puts on the client.
     */
    public void fetchOrderList(final OrderListListener listener) {
        String url = Url.getOrders();

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");

                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            // getJSONArray throws when "result" is missing or is an object, which
                            // ends in ERR_UNKNOWN.
                            JSONArray jArray = jObject.getJSONArray("result");

                            List<Order> list = new ArrayList<>();

                            // An empty array yields onSuccess with an empty list. If any element
                            // fails, the whole call reports ERR_UNKNOWN and no partial list is
                            // delivered; with three entries where the second is not an object,
                            // getJSONObject(1) throws and onSuccess never runs.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);

                                list.add(new Order(object.toString()));
                            }

                            listener.onSuccess(list);
                        }

                    } catch (Exception ex) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        String response = new String(responseBody);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("result");
                            listener.onFailed(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            listener.onFailed(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /**
     * Fetches one order by id; the reply is handled as in placeOrder, with "result" parsed into a
     * single Order.
     */
    public void getOrder(int orderId, final OrderListener listener) {
        String url = Url.getOrder(orderId);
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");

                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            // A "result" that is not an object, such as null or an array, throws
                            // here and surfaces as ERR_UNKNOWN rather than MSG_FAILED.
                            JSONObject resultObject = jObject.getJSONObject("result");
                            Order order = new Order(resultObject.toString());
                            listener.onSuccess(order);
                        }

                    } catch (Exception ex) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        String response = new String(responseBody);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("result");
                            listener.onFailed(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            listener.onFailed(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /**
     * Checks a coupon code against the given business. Both values go into the URL through
     * Url.checkCoupon.
     */
    public void checkCouponCode(int businessId, String code, final CouponListener listener) {
        // The code is passed to Url.checkCoupon as given, with no trimming or empty check here, so
        // an empty code still produces a request.
        String url = Url.checkCoupon(businessId, code);
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");

                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONObject resultObject = jObject.getJSONObject("result");
                            // A valid coupon arrives as a "result" object turned into an Offer; a
                            // reply with "error" true gives only MSG_FAILED, without the server's
                            // reason.
                            Offer offer = new Offer(resultObject.toString());
                            listener.onSuccess(offer);
                        }

                    } catch (Exception ex) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (responseBody != null) {
                        String response = new String(responseBody);

                        try {
                            JSONObject jObject = new JSONObject(response);
                            JSONArray jArray = jObject.getJSONArray("result");
                            listener.onFailed(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailed(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailed(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            listener.onFailed(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /* ======================================== PUBLIC-INTERFACE  ======================================== */

    public interface OrderListListener {
        /**
         * Receives every parsed order in the same order as the server's array, possibly none.
         */
        void onSuccess(List<Order> list);

        /**
         * The error is either the first string from a failure body's "result" array or one of
         * Http.MSG_FAILED, Http.ERR_UNKNOWN and Http.ERR_NETWORK; the same holds for the other
         * listeners here.
         */
        void onFailed(String error);
    }

    public interface OrderListener {
        /**
         * Receives the Order parsed from a "result" object; placeOrder and getOrder both report
         * through this.
         */
        void onSuccess(Order order);

        void onFailed(String error);
    }

    public interface CouponListener {
        /**
         * Receives the Offer built from a coupon check's "result" object.
         */
        void onSuccess(Offer offer);

        void onFailed(String error);
    }

}
