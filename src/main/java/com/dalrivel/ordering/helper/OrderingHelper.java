/*
 * Fetches the available payment methods over HTTP and hands them to a PaymentListListener as
 * PayMethod objects. fetchPayments builds a fresh AsyncHttpClient and passes it to Http.addToken,
 * then reads the reply as a JSON envelope whose "error" flag decides failure. On success it parses
 * the "result" array element by element. Failures reach onFailedFetchPaymethod as a server message
 * or as MSG_FAILED, ERR_UNKNOWN or ERR_NETWORK.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.models.PayMethod;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance creates one shared instance on first use, and the class keeps no state besides that
 * reference, so calls never affect each other.
 */
public class OrderingHelper {

    private static OrderingHelper instance;

    public static OrderingHelper getInstance() {
        if (instance == null) {
            instance = new OrderingHelper();
        }

        return instance;
    }

    /* ======================================== PUBLIC-METHODS ======================================== */

    public void fetchPayments(final PaymentListListener listener) {
        String url = Url.getPayMethods();

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);

            client.get(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        // A missing or non-boolean "error" field throws here and is reported as
                        // ERR_UNKNOWN; "error" true is reported as MSG_FAILED with no server
                        // detail.
                        Boolean error = jObject.getBoolean("error");
                        if (error) {
                            listener.onFailedFetchPaymethod(Http.MSG_FAILED);
                        } else {
                            JSONArray jArray = jObject.getJSONArray("result");

                            List<PayMethod> list = new ArrayList<>();
                            // Elements are parsed in order. One element that is not an object, or
                            // that PayMethod cannot parse, makes the whole call report
                            // ERR_UNKNOWN, while an empty array gives an empty list.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);

                                list.add(new PayMethod(object.toString()));
                            }

                            listener.onSuccessFetchPaymethod(list);
                        }

                    } catch (Exception ex) {
                        listener.onFailedFetchPaymethod(Http.ERR_UNKNOWN);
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
                            // The first entry of the failure body's "result" array is the message;
                            // an empty array or a non-JSON body throws JSONException and becomes
                            // ERR_NETWORK.
                            listener.onFailedFetchPaymethod(jArray.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onFailedFetchPaymethod(Http.ERR_NETWORK);
                        }
                    } else {
                        listener.onFailedFetchPaymethod(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception ex) {
            listener.onFailedFetchPaymethod(Http.ERR_UNKNOWN);
            ex.printStackTrace();
        }
    }

    /* ======================================== PUBLIC-COMPONENTS  ======================================== */

    public interface PaymentListListener {
        /**
         * Receives the parsed payment methods in server order, possibly an empty list.
         */
        void onSuccessFetchPaymethod(List<PayMethod> list);

        void onFailedFetchPaymethod(String error);
    }
}
