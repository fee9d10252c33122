/*
 * Two-outcome callback the managers use to report a fetch: success with no data, or failure with a
 * message.
 */
package com.dalrivel.ordering.listener;

public interface BaseListener {
    void onSuccess();
    void onFailed(String msg);
}
