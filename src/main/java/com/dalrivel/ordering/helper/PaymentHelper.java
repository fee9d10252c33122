/*
 * Manages saved Stripe cards for the current user: it fetches the publishable key into Session,
 * adds a card from a token, lists cards, marks one as default and deletes one. Each call builds a
 * fresh AsyncHttpClient, passes it to Http.addToken, and reads the reply as a JSON envelope whose
 * boolean "error" decides failure. The card calls identify the user by AppInfo's current user id
 * and send business_id as 0. Outcomes go to a BaseListener, or to a PaymentListener for the card
 * list. Failures arrive as the first string of a failure body's "result" array or as one of the
 * Http message constants.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.Card;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.Session;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purpose of this class is to manage the payment methods.
 */
public class PaymentHelper {

    /**
     * The shared instance is created on the first getInstance call; the helper holds no other
     * fields.
     */
    private static PaymentHelper instance;

    public static PaymentHelper getInstance() {
        if (instance == null) {
            instance = new PaymentHelper();
        }

        return instance;
    }

    /* ======================================== PUBLIC-METHODS ======================================== */

    public void getCredential(final BaseListener listener) {
        String url = Url.getCredentials();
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
                            JSONObject object = jObject.getJSONObject("result");
                            // getString throws if "publishable" is missing, so the key is stored
                            // only when present, and a missing key is reported as ERR_UNKNOWN.
                            String publishableApiKey = object.getString("publishable");

                            // The key is written to Session before onSuccess, so the listener can
                            // read it there at once; on every failure path Session is left
                            // untouched.
                            Session.getInstance().setStripeApiKey(publishableApiKey);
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

    public void addCard(String token, final BaseListener listener) {
        String url = Url.paymentsAddCard();

        // The JSON body is built by hand; if a put throws, the JSONException is only printed and
        // the request still goes out with the fields set so far.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("language", AppInfo.getInstance().lang());
            // business_id is sent as 0 here, as in the other card calls.
            jsonObject.put("business_id", 0);
            jsonObject.put("user_id", AppInfo.getInstance().user().getId());
            jsonObject.put("token_id", token);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // The entity is built outside the try below, so an exception here reaches the caller
        // instead of the listener.
        StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");

        try {
            AsyncHttpClient client = new AsyncHttpClient();

            Http.addToken(client);

            // The body is JSON, so these headers are set; unlike placeOrder, no x-app-x header is
            // added.
            client.addHeader("Accept", "application/json");
            client.addHeader("Content-type", "application/json;charset=utf-8");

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
                            // Only the "error" flag is checked and "result" is not read, so the
                            // new card is not returned; getCards is needed to see it.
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

    public void getCards(final PaymentListener listener) {
        String url = Url.paymentsCard();
        // These values go into the GET query string; they are collected before the try block, so
        // exceptions from AppInfo reach the caller rather than the listener.
        RequestParams params = new RequestParams();
        params.put("language", AppInfo.getInstance().lang());
        params.put("gateway", "stripe");
        params.put("user_id", AppInfo.getInstance().user().getId());
        params.put("business_id", 0);

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");
                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONArray jArray = jObject.getJSONArray("result");

                            List<Card> cards = new ArrayList<>();
                            // Cards keep the server's order; an empty "result" array gives an
                            // empty list, and one unparseable element sends the whole call to
                            // ERR_UNKNOWN.
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject object = jArray.getJSONObject(i);
                                cards.add(new Card(object.toString()));
                            }
                            listener.onSuccess(cards);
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

    public void setDefaultCard(String id, final BaseListener listener) {
        String url = Url.setDefaultCard();
        RequestParams params = new RequestParams();
        // card_id is the id string passed in, sent with the same business_id, gateway and user_id
        // as the other card calls, in a POST form body.
        params.put("card_id", id);
        params.put("business_id", 0);
        params.put("gateway", "stripe");
        params.put("user_id", AppInfo.getInstance().user().getId());

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");
                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            // Success carries no data; callers see the new default only by
                            // fetching the cards again.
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

    public void deleteCard(String id, final BaseListener listener) {
        // Deletion uses the same URL as getCards; the DELETE method tells them apart, and card_id
        // and the other values go in the query string.
        String url = Url.paymentsCard();
        RequestParams params = new RequestParams();
        params.put("card_id", id);
        params.put("business_id", 0);
        params.put("gateway", "stripe");
        params.put("user_id", AppInfo.getInstance().user().getId());

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.delete(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response = new String(responseBody);

                    try {
                        JSONObject jObject = new JSONObject(response);
                        Boolean error = jObject.getBoolean("error");
                        if (error) {
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            // Only the "error" flag matters; any 2xx reply with "error" false
                            // counts as deleted, whatever else it contains.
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

    /* ======================================== PUBLIC-INTERFACE  ======================================== */

    public interface PaymentListener {
        /**
         * Receives the parsed cards in server order, possibly an empty list.
         */
        void onSuccess(List<Card> list);

        void onFailed(String error);
    }
}
