/*
 * Sets up process-wide services when the app starts and turns an opened push notification into
 * session state. onCreate stores the application context in a static field that context() hands to
 * code without a Context, initialises the image loader with default settings, and starts OneSignal
 * with the handler below. The handler builds an Order from the notification's "order" object. It
 * stores the order, its id and whether it was a message or an update in the Session singleton, for
 * other code to act on.
 */
package com.dalrivel.ordering;

import android.app.Application;
import android.content.Context;

import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.models.Order;
import com.dalrivel.ordering.utils.Session;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.json.JSONObject;

public class App extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Context m_context;

    public static Context context() {
        return m_context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first, so anything started below that calls context() finds it set.
        m_context = getApplicationContext();

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();
    }

    /**
     * A notification carries the order it is about in its data: "type" is "message" for a new
     * chat message, anything else for an order update.
     */
    public static class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
        @Override
        public void notificationOpened(OSNotificationOpenResult result) {
            JSONObject data = result.notification.payload.additionalData;
            // Notifications without an order are ignored, and the session keeps what it had.
            if (data == null || !data.has("order")) {
                return;
            }
            try {
                // The Order is parsed from the nested object's JSON text.
                Order order = new Order(data.getJSONObject("order").toString());
                Session.getInstance().setOrder(order);
                Session.getInstance().setOrderId(order.getId());
                // A missing "type" gives the empty string from optString, which counts as an order
                // update.
                Session.getInstance().setNotifyType("message".equals(data.optString("type"))
                        ? Consts.NotifyType.OrderMessage : Consts.NotifyType.OrderUpdate);
            } catch (JSONException e) {
                // Both parses come before any setter, so malformed order JSON is only logged and
                // the session is left unchanged.
                e.printStackTrace();
            }
        }
    }
}
