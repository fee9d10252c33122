/*
 * Sends a typed address fragment to the Places Autocomplete web service on an AsyncTask worker
 * thread and turns each prediction into an AddressInfo for a listener. getInstance builds a fresh
 * task with its listener, and search stores the input and starts it. doInBackground builds the
 * request URL, reads the whole response, then parses the predictions array. Network failures
 * return without calling the listener, while parse problems still deliver the list built so far,
 * possibly empty. The listener runs on the worker thread.
 */
package com.dalrivel.ordering.api;

import android.os.AsyncTask;
import android.util.Log;

import com.dalrivel.ordering.R;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.models.AddressInfo;
import com.dalrivel.ordering.utils.LangUtils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlaceApi extends AsyncTask {

    private static final String LOG_TAG = "Google Places Autocomplete";
    private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
    private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
    private static final String OUT_JSON = "/json";

    /**
     * Resolved once, when the class is first loaded, and reused by every request.
     */
    private static final String API_KEY = LangUtils.getInstance().getString(R.string.google_maps_key);

    /**
     * Holds only the most recently created task; getInstance replaces it on every call.
     */
    private static GooglePlaceApi instance = null;

    /**
     * A new task is created each time because an AsyncTask can run only once, and reusing an
     * earlier one for a second search would throw.
     */
    public static GooglePlaceApi getInstance(GooglePlaceApiListener listener) {
        instance = new GooglePlaceApi();
        instance.m_listener = listener;
        return instance;
    }

    public void setListener(GooglePlaceApiListener listener) {
        m_listener = listener;
    }

    private GooglePlaceApiListener m_listener = null;

    public interface GooglePlaceApiListener {
        void onSuccess(List<AddressInfo> addressInfos);
    }

    /**
     * The input is kept in m_input, which doInBackground reads; the argument passed to execute is
     * not used there.
     */
    public void search(String input) {

        m_input = input;
        execute(input);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        List<AddressInfo> resultList = new ArrayList<>();

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try {
            StringBuilder sb = new StringBuilder(PLACES_API_BASE + TYPE_AUTOCOMPLETE + OUT_JSON);

            // Example: input "12 main st" is UTF-8 form-encoded to "12+main+st", giving
            // ".../place/autocomplete/json?key=…&input=12+main+st".
            sb.append("?key=" + API_KEY);
            sb.append("&input=" + URLEncoder.encode(m_input, "utf8"));
            // The components filter is appended only when Config.IS_AUTO_COMPLETE is true and
            // Config.AUTOCOMPLETE_COUNTRIES is not "*".
            if(Config.IS_AUTO_COMPLETE && !Config.AUTOCOMPLETE_COUNTRIES.equals("*"))
                sb.append("&components=" + Config.AUTOCOMPLETE_COUNTRIES);

            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Reads the body in 1024-character chunks until end of stream; the reader uses the
            // platform default charset.
            int read; char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }

        } catch (MalformedURLException e) {
            Log.e(LOG_TAG, "Error processing Places API URL", e);
            // On request failure the listener is not notified
            return resultList;

        } catch (IOException e) {
            Log.e(LOG_TAG, "Error connecting to Places API", e);
            return resultList;

        } finally {
            // Runs on the early returns above as well as on success.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = new JSONArray();

            // A response without "predictions" keeps the empty array, so the listener receives an
            // empty list.
            try {

                predsJsonArray = jsonObj.getJSONArray("predictions");
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Cannot process JSON results", e);
            }

            for (int i = 0; i < predsJsonArray.length(); i++) {
                JSONObject object = null;
                JSONObject structured_formatting = null;

                String addressPrimary = "";
                String address = "";
                String addressLocation = "";

                // The fields are read in order and the first failure skips the rest, so a
                // prediction lacking main_text also keeps an empty description.
                try{
                    object = predsJsonArray.getJSONObject(i);
                    structured_formatting = object.getJSONObject("structured_formatting");
                    addressPrimary = structured_formatting.getString("main_text");
                    address = object.getString("description");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Read apart from the others so that a missing secondary_text blanks only this
                // field.
                try{
                    if (structured_formatting != null)
                        addressLocation = structured_formatting.getString("secondary_text");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Every prediction yields one entry, even when all three fields stayed empty.
                AddressInfo addressInfo = new AddressInfo(
                        address,
                        addressPrimary,
                        addressLocation
                );
                resultList.add(addressInfo);
            }
        } catch (JSONException e) {
            // Reached only when the body is not a JSON object; the list is then empty and is still
            // delivered below.
            Log.e(LOG_TAG, "Cannot process JSON results", e);
        }

        // The listener is optional, and with none set the results are dropped.
        if(m_listener != null) {
            m_listener.onSuccess(resultList);
        }

        return null;
    }

    /**
     * Set by search before execute starts the task.
     */
    private String m_input = "";
}
