/*
 * Keeps one socket.io connection and turns its events into app broadcasts. initSocket replaces any
 * earlier socket, registers the handlers and connects. On each connect event the user's order and
 * message rooms are joined. Socket callbacks run off the main thread, so broadcast posts its work
 * to the main thread. There a "message" payload is first added to MessageManager's list, then the
 * intent is sent.
 */
package com.dalrivel.ordering.manager;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.dalrivel.ordering.App;
import com.dalrivel.ordering.constants.Config;
import com.dalrivel.ordering.constants.Consts;
import com.dalrivel.ordering.models.Message;
import com.dalrivel.ordering.utils.AppInfo;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Singleton socket.io connection. The server sends "order_change" when one of the user's orders
 * changes, "driver_change" when a followed driver moves and "message" with a new message; each
 * becomes the app's broadcast on the main thread. Rooms are "<project>/<kind>/<id>".
 */
public class SocketManager {
    private static SocketManager instance;
    private Socket m_socket = null;
    /**
     * Bound to the main looper, so the posted work runs on the UI thread.
     */
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    public static SocketManager getInstance() {
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    public void initSocket() {
        if (m_socket != null) {
            // The old connection is closed first, so its events stop arriving.
            m_socket.disconnect();
        }
        try {
            m_socket = IO.socket(Config.SOCKET_URL);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            // A malformed URL leaves m_socket as it was, so no handlers are added and nothing
            // connects.
            return;
        }
        m_socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                // Runs on every connect event and reads the user id at that moment, so a user must
                // be signed in by then.
                int userId = AppInfo.getInstance().user().getId();
                join("orders/" + userId);
                join("messages/" + userId);
            }
        });
        m_socket.on("order_change", broadcast(Consts.UPDATED_ORDER, false));
        m_socket.on("driver_change", broadcast(Consts.UPDATED_DRIVER, false));
        m_socket.on("message", broadcast(Consts.UPDATE_MESSAGE, true));
        m_socket.connect();
    }

    public void joinDriverRoom(int driverId) {
        // Only the user's order and message rooms are joined by the connect handler; a driver room
        // is joined only when this is called.
        join("drivers/" + driverId);
    }

    private void join(String room) {
        if (m_socket != null) {
            // Nothing is sent before initSocket has created a socket. For example, project "shop"
            // and user 7 give the room "shop/orders/7".
            m_socket.emit("join", Config.SOCKET_PROJECT + "/" + room);
        }
    }

    private Emitter.Listener broadcast(final String action, final boolean isMessage) {
        return new Emitter.Listener() {
            @Override
            public void call(final Object... args) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isMessage) {
                            try {
                                // Stored before the broadcast, so receivers find the message in
                                // the list; a payload that does not parse, or a missing one, sends
                                // no broadcast.
                                MessageManager.getInstance().messageList().add(new Message(args[0].toString()));
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // The intent carries only the action and no payload.
                        App.context().sendBroadcast(new Intent(action));
                    }
                });
            }
        };
    }
}
