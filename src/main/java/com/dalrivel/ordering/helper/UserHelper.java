/*
 * Runs the account requests against the server: fetching an access token with fixed credentials,
 * registering, logging in, updating a profile, resetting a password, Facebook and SMS sign-in, and
 * adding or removing a push token. Each method builds its own AsyncHttpClient, sends the request
 * asynchronously and returns at once; the handler then reads a JSON envelope with a boolean
 * "error" and a "result" field. Successful sign-ins write the returned user, login flag, token and
 * token type into the shared AppInfo singleton and call save, so that state outlives the request.
 * Outcomes go to a BaseListener, except in getToken, which only shows toasts.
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
import com.dalrivel.ordering.models.User;
import com.dalrivel.ordering.utils.AppInfo;
import com.dalrivel.ordering.utils.Utils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserHelper {

    /**
     * Public, non-final statics, so they can be reassigned before getToken reads them.
     */
    public static String TOKEN_EMAIL = "admin@shop.example";
    public static String TOKEN_PASSWORD = "YOUR_PASSWORD";

    /**
     * Shared instance, created lazily by getInstance; the class keeps no other state.
     */
    private static UserHelper instance;

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static UserHelper getInstance() {
        if(instance == null)
            instance = new UserHelper();
        return instance;
    }

    /**
     * Posts the credentials held in the two statics to the auth URL without calling Http.addToken,
     * then stores the session's access_token and token_type in AppInfo and saves. There is no
     * listener, so callers learn the outcome only from the toasts or by reading AppInfo
     * afterwards.
     */
    public void getToken() {
        String url = Url.auth();
        RequestParams params = new RequestParams();
        params.put("email", UserHelper.TOKEN_EMAIL);
        params.put("password", UserHelper.TOKEN_PASSWORD);
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    // Decoded with the platform default charset, as in every handler below.
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            // An error flag only produces a toast; the stored token is left as it
                            // was.
                            Utils.showToast(Http.MSG_FAILED);
                        } else {
                            JSONObject result = response.getJSONObject("result");
                            // Expects result.session.access_token and result.session.token_type. A
                            // missing key throws before any setter runs, so AppInfo stays
                            // unchanged and the Http.ERR_UNKNOWN toast appears.
                            JSONObject session = result.getJSONObject("session");
                            String access_token = session.getString("access_token");
                            String token_type = session.getString("token_type");

                            AppInfo.getInstance().setToken(access_token);
                            AppInfo.getInstance().setTokenType(token_type);
                            AppInfo.getInstance().save();
                        }

                    } catch (Exception e) {
                        Utils.showToast(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable error) {
                    // Same fallback as the other handlers: the first message of "result",
                    // otherwise Http.ERR_NETWORK.
                    if(responseBody != null) {
                        String response_str = new String(responseBody);
                        try {
                            JSONObject response = new JSONObject(response_str);
                            JSONArray errors = response.getJSONArray("result");
                            Utils.showToast(errors.getString(0));
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(Http.ERR_NETWORK);
                        }
                    } else {
                        Utils.showToast(Http.ERR_NETWORK);
                    }
                }
            });
        } catch (Exception e) {
            Utils.showToast(Http.ERR_UNKNOWN);
            e.printStackTrace();
        }
    }

    /**
     * Posts form params built by the caller to the register URL. On success the returned user
     * becomes the logged-in user and its token the stored token, and AppInfo is saved before the
     * listener hears of it.
     */
    public void register(RequestParams params, final BaseListener listener) {
        String url = Url.register();
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            // Unlike login, every server message is kept, each followed by a
                            // newline: ["Email taken","Too short"] becomes "Email taken\nToo
                            // short\n", and an empty array yields an empty string.
                            JSONArray errors = response.getJSONArray("result");
                            String msg = "";
                            for(int i=0; i<errors.length(); i++) {
                                msg += errors.getString(i) + "\n";
                            }
                            listener.onFailed(msg);
                        } else {
                            JSONObject result = response.getJSONObject("result");
                            User user = new User(result.toString());

                            // User, login flag, token and token type are all set before the single
                            // save call, so that one save persists them together, and onSuccess
                            // runs only after save returns.
                            AppInfo.getInstance().setUser(user);
                            AppInfo.getInstance().setLogin(true);
                            AppInfo.getInstance().setToken(user.token());
                            AppInfo.getInstance().setTokenType(user.tokenType());
                            AppInfo.getInstance().save();

                            listener.onSuccess();
                        }

                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int status_code, Header[] headers, byte[] responseBody, Throwable error) {
                    // Failure replies are joined the same way as the error:true case above.
                    if(responseBody != null) {
                        String response_str = new String(responseBody);
                        try {
                            JSONObject response = new JSONObject(response_str);
                            JSONArray errors = response.getJSONArray("result");
                            String msg = "";
                            for(int i=0; i<errors.length(); i++) {
                                msg += errors.getString(i) + "\n";
                            }
                            listener.onFailed(msg);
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

    /**
     * Sends data as a UTF-8 JSON body in a POST to this user's URL, with the client passed to
     * Http.addToken. On success only the stored user is replaced; the login flag and token stay as
     * they were.
     */
    public void update(int user_id, JSONObject data, final BaseListener listener) {
        String url = Url.users(user_id);
        try {
            // Anything StringEntity throws reaches the outer catch and gives ERR_UNKNOWN.
            StringEntity entity = new StringEntity(data.toString(), "UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            // The entity overload of post takes a Context and an explicit content type, here plain
            // application/json.
            client.post(App.context(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            // Only the first server message is reported, e.g. ["Name
                            // required","Email invalid"] gives "Name required"; an empty array
                            // throws and becomes Http.ERR_UNKNOWN.
                            JSONArray errors = response.getJSONArray("result");
                            String msg = errors.getString(0);
                            listener.onFailed(msg);
                        } else {
                            JSONObject result = response.getJSONObject("result");
                            User user = new User(result.toString());

                            // The returned user overwrites the stored one; save is needed or the
                            // change lasts only in memory.
                            AppInfo.getInstance().setUser(user);
                            AppInfo.getInstance().save();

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
                        String response_str = new String(responseBody);
                        try {
                            JSONObject response = new JSONObject(response_str);
                            JSONArray errors = response.getJSONArray("result");
                            String msg = errors.getString(0);
                            listener.onFailed(msg);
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

    /**
     * Posts the caller's params to the same auth URL that getToken uses. On success it stores the
     * returned user, sets the login flag, copies the user's token and token type, then saves.
     */
    public void login(RequestParams params, final BaseListener listener) {
        String url = Url.auth();
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            // The server's error text is dropped here and only Http.MSG_FAILED
                            // reaches the listener, while a failed HTTP status passes the first
                            // server message through.
                            listener.onFailed(Http.MSG_FAILED);
                        } else {
                            JSONObject result = response.getJSONObject("result");
                            User user = new User(result.toString());

                            AppInfo.getInstance().setUser(user);
                            AppInfo.getInstance().setLogin(true);
                            AppInfo.getInstance().setToken(user.token());
                            AppInfo.getInstance().setTokenType(user.tokenType());
                            AppInfo.getInstance().save();

                            listener.onSuccess();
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

    /**
     * Posts only the email. The reply's "result" is never read, so success carries no data and
     * AppInfo is untouched.
     */
    public void forgotPassword(String email, final BaseListener listener) {
        String url = Url.forgot();
        RequestParams params = new RequestParams();
        params.put("email", email);
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status_code, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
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

    /**
     * Exchanges a Facebook access token, sent with the app language as a UTF-8 JSON body, for a
     * user record. Accept and Content-type headers are set on the client as well as the content
     * type given to post.
     */
    public void authWithFacebook(String access_token, final BaseListener listener) {
        String url = Url.authWithFacebook();
        try {
            JSONObject pair = new JSONObject();
            pair.put("language", AppInfo.getInstance().lang());
            pair.put("access_token", access_token);

            StringEntity entity = new StringEntity(pair.toString(), "UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Accept", "application/json");
            client.addHeader("Content-type", "application/json;charset=utf-8");
            client.post(App.context(), url, entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            JSONArray errors = response.getJSONArray("result");
                            String msg = errors.getString(0);
                            listener.onFailed(msg);
                        } else {
                            JSONObject result = response.getJSONObject("result");

                            User user = new User(result.toString());

                            // An empty token in the reply means no session: only the stored token
                            // is cleared, and the user and login flag are left as they were.
                            // onSuccess still fires in both branches, so callers must read
                            // AppInfo's token to tell them apart. If token() returned null, equals
                            // would throw and the listener would get Http.ERR_UNKNOWN.
                            if(user.token().equals("")) {
                                AppInfo.getInstance().setToken("");
                            } else {
                                AppInfo.getInstance().setUser(user);
                                AppInfo.getInstance().setLogin(true);
                                // This branch also stores the email, which login and register do
                                // not.
                                AppInfo.getInstance().setEmail(user.email());
                                AppInfo.getInstance().setToken(user.token());
                                AppInfo.getInstance().setTokenType(user.tokenType());
                            }
                            // Saved in both branches, so a cleared token is persisted too.
                            AppInfo.getInstance().save();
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

    /**
     * Sends a code and a cellphone number with the app language as a JSON body, and handles an
     * accepted reply exactly as authWithFacebook does, including the empty-token branch.
     */
    public void authWithFacebookSMS(String code, String cellphone, final BaseListener listener) {
        String url = "";
        try {
            JSONObject pair = new JSONObject();
            pair.put("language", AppInfo.getInstance().lang());
            pair.put("code", code);
            pair.put("cellphone", cellphone);

            StringEntity entity = new StringEntity(pair.toString(), "UTF-8");
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Accept", "application/json");
            client.addHeader("Content-type", "application/json;charset=utf-8");
            client.post(App.context(), url, entity, "application/json;charset=utf-8", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            // An error:true reply reports only its first message, while the
                            // failure handler below joins all of them.
                            JSONArray errors = response.getJSONArray("result");
                            String msg = errors.getString(0);
                            listener.onFailed(msg);
                        } else {
                            JSONObject result = response.getJSONObject("result");

                            User user = new User(result.toString());

                            if(user.token().equals("")) {
                                AppInfo.getInstance().setToken("");
                            } else {
                                AppInfo.getInstance().setUser(user);
                                AppInfo.getInstance().setLogin(true);
                                AppInfo.getInstance().setEmail(user.email());
                                AppInfo.getInstance().setToken(user.token());
                                AppInfo.getInstance().setTokenType(user.tokenType());
                            }
                            AppInfo.getInstance().save();
                            listener.onSuccess();
                        }

                    } catch (Exception e) {
                        listener.onFailed(Http.ERR_UNKNOWN);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // On a failed status all server messages are joined, each followed by a
                    // newline, as in register.
                    if(responseBody != null) {
                        String response_str = new String(responseBody);
                        try {
                            JSONObject response = new JSONObject(response_str);
                            JSONArray errors = response.getJSONArray("result");
                            String msg = "";
                            for(int i=0; i<errors.length(); i++) {
                                msg += errors.getString(i) + "\n";
                            }
                            listener.onFailed(msg);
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

    /**
     * Registers token_str for the current user, tagged with Config.APP_NAME. The URL is built from
     * AppInfo's user before any try block, so if no user is stored and user() returns null, the
     * resulting NullPointerException escapes to the caller instead of reaching the listener.
     */
    public void updatePushToken(final String token_str, final BaseListener listener) {
        String url = Url.updateToken(AppInfo.getInstance().user().getId());
        JSONObject data = new JSONObject();
        try {
            data.put("token", token_str);
            data.put("app", Config.APP_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            StringEntity entity = new StringEntity(data.toString());
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.post(App.context(), url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        Boolean error = response.getBoolean("error");
                        if(error) {
                            // As in login, the server's text is replaced by Http.MSG_FAILED when
                            // error is true.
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

    /**
     * Removes a push token with an HTTP DELETE whose URL carries the user id and the token itself,
     * so no body is sent. Like updatePushToken, it reads AppInfo's user outside the try block.
     */
    public void deletePushToken(final String token_str, final BaseListener listener) {
        String url = Url.deleteToken(AppInfo.getInstance().user().getId(), token_str);
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            Http.addToken(client);
            client.delete(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String response_str = new String(responseBody);
                    try {
                        JSONObject response = new JSONObject(response_str);
                        // Only the error flag is checked; "result" is ignored on success.
                        Boolean error = response.getBoolean("error");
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
                    // Same fallback as the other handlers: the first message of "result",
                    // otherwise Http.ERR_NETWORK.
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

}
