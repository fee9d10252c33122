/*
 * Turns system connectivity broadcasts into calls on registered listeners. Each broadcast is
 * reduced to connected or not connected. Only a change from the last state seen reaches the
 * listeners, and the first broadcast always does.
 */
package com.dalrivel.ordering.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered for CONNECTIVITY_ACTION: tells its listeners when the network comes or goes, once
 * for each change.
 */
public class NetworkStateReceiver extends BroadcastReceiver {
    private List<NetworkStateReceiverListener> m_listeners = new ArrayList<>();
    /**
     * Null until the first broadcast, so the first state is always reported.
     */
    private Boolean m_connected = null;

    public interface NetworkStateReceiverListener {
        void networkAvailable();
        void networkUnavailable();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as disconnected.
        boolean connected = info != null && info.isConnected();
        if (m_connected != null && m_connected == connected)
            return;
        m_connected = connected;
        // Iterates over a copy, so a listener can add or remove listeners inside its callback
        // without a ConcurrentModificationException.
        for (NetworkStateReceiverListener listener : new ArrayList<>(m_listeners)) {
            if (connected)
                listener.networkAvailable();
            else
                listener.networkUnavailable();
        }
    }

    public void addListener(NetworkStateReceiverListener listener) {
        m_listeners.add(listener);
    }

    public void removeListener(NetworkStateReceiverListener listener) {
        m_listeners.remove(listener);
    }
}
