/*
 * Sends and loads the messages of an order through one URL per order: a POST creates a message and
 * a GET lists them. sendMessage maps a Message model to form fields, choosing the payload field by
 * message type, and returns the server's copy. fetchMessages parses the reply and keeps only the
 * types that Utils.isAvailableMessageType accepts. Both add the token via Http.addToken and share
 * the other helpers' reply handling: an "error" flag gives MSG_FAILED, parse or setup exceptions
 * give ERR_UNKNOWN, and HTTP failures give the body's first "result" string or ERR_NETWORK.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.MessageType;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.models.Message;
import com.dalrivel.ordering.utils.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageHelper {

    /**
     * Receives the filtered message list of an order.
     */
    public interface MessageListener {
        void onSuccess(List<Message> data);
        void onFailed(String error);
    }

    /**
     * Receives the single message the server returns after a send.
     */
    public interface MessageSendListener {
        void onSuccess(Message data);
        void onFailed(String error);
    }

    private static MessageHelper instance;
    public static MessageHelper getInstance() {
        if(instance == null)
            instance = new MessageHelper();
        return instance;
    }

    /**
     * orderId selects the URL, while the order_id field comes from the message itself; the two are
     * sent independently.
     */
    public void sendMessage(int orderId, Message message, final MessageSendListener listener) {
        String url = Url.messages(orderId);

        RequestParams params = new RequestParams();
        params.put("author_id", message.authorId());
        params.put("order_id", message.orderId());
        params.put("type", message.getType());
        params.put("can_see", message.canSee());

        // driver_id is sent only for a positive id, so driverId 0 or a negative value leaves the
        // field out.
        if(message.driverId() > 0)
            params.put("driver_id", message.driverId());

        // COMMENTS sends the comment text and IMAGES sends the source as "file"; any other type
        // sends neither field.
        if(message.getType() == MessageType.COMMENTS) {
            params.put("comment", message.comment());
        } else if(message.getType() == MessageType.IMAGES) {
            params.put("file", message.source());
        }

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            // Posted with the params built above, so the payload field depends on the type checked
            // earlier.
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
                            JSONObject resultObject = jObject.getJSONObject("result");

                            // The listener gets a Message built from the server's "result", not
                            // the one passed in; this local shadows the parameter.
                            Message message = new Message(resultObject.toString());
                            listener.onSuccess(message);
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure body {"result":["Closed"]} leads to onFailed("Closed"); no body
                    // means ERR_NETWORK.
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
     * Lists an order's messages with a plain GET on the same URL sendMessage posts to, without
     * query parameters.
     */
    public void fetchMessages(int orderId, final MessageListener listener) {
        String url = Url.messages(orderId);

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.get(url, new AsyncHttpResponseHandler() {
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

                            List<Message> messageList = new ArrayList<>();

                            for (int i=0; i<resultArray.length(); i++) {
                                JSONObject messageObject = resultArray.getJSONObject(i);
                                Message message = new Message(messageObject.toString());
                                // Messages whose type Utils.isAvailableMessageType rejects are
                                // dropped after parsing, so the list can be shorter than the
                                // array: three entries with one rejected type give a list of two.
                                if(Utils.isAvailableMessageType(message.getType()))
                                    messageList.add(message);
                            }

                            // The filtered list keeps server order; it may be empty even when the
                            // array is not.
                            listener.onSuccess(messageList);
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
            // Synchronous setup exceptions are reported as ERR_UNKNOWN.
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

}
