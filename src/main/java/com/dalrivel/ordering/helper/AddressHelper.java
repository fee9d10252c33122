/*
 * Reads and changes the signed-in user's saved addresses on the server through asynchronous HTTP
 * calls. Each call builds a new client, adds the token through Http, and puts the current user's
 * id into the URL. Every reply goes through ResponseHandler, which turns the JSON envelope into
 * either a result or an error text. The list fetch parses AddressInfo objects from the result.
 * Add, update and delete only report success or failure through a BaseListener.
 */
package com.dalrivel.ordering.helper;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.listener.BaseListener;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.utils.AppInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton for the signed-in user's saved addresses.
 */
public class AddressHelper {

    /**
     * Receives the parsed addresses in the server's order, or one error text.
     */
    public interface AddressListListener {
        void onSuccess(List<AddressInfo> data);
        void onFailed(String error);
    }

    private static AddressHelper instance;
    public static AddressHelper getInstance() {
        if(instance == null)
            instance = new AddressHelper();
        return instance;
    }

    /**
     * Read on every call, so each request targets the user signed in at that moment; AppInfo must
     * already hold a user.
     */
    private int userId() {
        return AppInfo.getInstance().user().getId();
    }

    public void fetchAddressList(final AddressListListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        Http.addToken(client);
        client.get(Url.addresses(userId()), new ResponseHandler() {
            @Override
            void onResult(JSONObject jObject) throws JSONException {
                // A reply without a "result" array throws here, and the handler reports it as
                // Http.ERR_UNKNOWN.
                JSONArray resultArray = jObject.getJSONArray("result");
                List<AddressInfo> result = new ArrayList<>();
                for(int i=0; i<resultArray.length(); i++) {
                    // Each entry is turned back into JSON text and parsed into its own
                    // AddressInfo.
                    result.add(new AddressInfo(resultArray.getJSONObject(i).toString()));
                }
                // Reached only after every entry has parsed; one bad entry fails the whole list
                // with Http.ERR_UNKNOWN.
                listener.onSuccess(result);
            }

            @Override
            void onError(String error) {
                listener.onFailed(error);
            }
        });
    }

    public void addAddress(JSONObject params, BaseListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        Http.addToken(client);
        // params is sent as a UTF-8 JSON body, and this overload of post needs a Context, which
        // comes from App.
        client.post(App.context(), Url.addresses(userId()), new StringEntity(params.toString(), "UTF-8"),
                "application/json;charset=utf-8", new ResultHandler(listener));
    }

    public void updateAddress(int addressId, JSONObject params, BaseListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        Http.addToken(client);
        client.put(App.context(), Url.address(userId(), addressId), new StringEntity(params.toString(), "UTF-8"),
                "application/json;charset=utf-8", new ResultHandler(listener));
    }

    public void deleteAddress(int addressId, BaseListener listener) {
        AsyncHttpClient client = new AsyncHttpClient();
        Http.addToken(client);
        // A delete carries no body.
        client.delete(Url.address(userId(), addressId), new ResultHandler(listener));
    }

    /**
     * Reads the {"error", "result"} reply; a failure's text is the first entry of its "result".
     */
    private abstract static class ResponseHandler extends AsyncHttpResponseHandler {
        /**
         * Called only when the body parses as JSON and "error" is false.
         */
        abstract void onResult(JSONObject jObject) throws JSONException;
        abstract void onError(String error);

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jObject = new JSONObject(new String(responseBody));
                // A server-flagged error gives only the fixed Http.MSG_FAILED text. A body that is
                // not JSON, or one with no boolean "error", throws and ends as Http.ERR_UNKNOWN.
                if(jObject.getBoolean("error")) {
                    onError(Http.MSG_FAILED);
                } else {
                    onResult(jObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
                onError(Http.ERR_UNKNOWN);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            try {
                // Passes on the server's first message; for example, a body {"result":["Invalid
                // address"]} gives "Invalid address".
                onError(new JSONObject(new String(responseBody)).getJSONArray("result").getString(0));
            } catch (Exception e) {
                e.printStackTrace();
                // A null body, text that is not JSON, or an empty "result" array all end here as
                // Http.ERR_NETWORK.
                onError(Http.ERR_NETWORK);
            }
        }
    }

    /**
     * Used by the calls whose reply content is ignored: any reply without the error flag counts as
     * success.
     */
    private static class ResultHandler extends ResponseHandler {
        private final BaseListener m_listener;

        ResultHandler(BaseListener listener) {
            m_listener = listener;
        }

        @Override
        void onResult(JSONObject jObject) {
            m_listener.onSuccess();
        }

        @Override
        void onError(String error) {
            m_listener.onFailed(error);
        }
    }
}
