/*
 * Loads the list of available languages from the server and turns each entry of the reply's
 * "result" array into a Lang. Unlike the other request methods in these helpers, it sends no
 * Http.addToken call and no query parameters. A server "error" flag gives MSG_FAILED and any
 * parsing exception gives ERR_UNKNOWN. On HTTP failure, the body's first "result" string or
 * ERR_NETWORK is reported.
 */
package com.dalrivel.ordering.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dalrivel.ordering.constants.Http;
import com.dalrivel.ordering.constants.Url;
import com.dalrivel.ordering.models.Lang;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LangHelper {

    public interface LangListener {
        void onSuccess(Lang data);
        void onFailed(String error);
    }

    /**
     * Receives the parsed languages in server order.
     */
    public interface LangListListener {
        void onSuccess(List<Lang> data);
        void onFailed(String error);
    }

    private static LangHelper instance;
    /**
     * Lazily created shared instance with no state of its own.
     */
    public static LangHelper getInstance() {
        if(instance == null)
            instance = new LangHelper();
        return instance;
    }

    public void getLanguages(final LangListListener listener) {
        String url = Url.getLanguages();

        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // Uses the overload without RequestParams, so only the URL from Url.getLanguages is
            // requested.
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

                            List<Lang> result = new ArrayList<>();
                            for(int i=0; i<resultArray.length(); i++) {
                                JSONObject singleObject = resultArray.getJSONObject(i);
                                // Each entry is passed to Lang as its JSON text; any exception
                                // while building one entry drops the whole list and leads to
                                // ERR_UNKNOWN.
                                result.add(new Lang(singleObject.toString()));
                            }

                            listener.onSuccess(result);
                        }
                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A failure body like {"result":["Closed"]} gives onFailed("Closed"); a
                    // missing or unreadable body gives ERR_NETWORK.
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
            // Exceptions while setting up the request are reported as ERR_UNKNOWN instead of
            // reaching the caller.
            listener.onFailed(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }
}
