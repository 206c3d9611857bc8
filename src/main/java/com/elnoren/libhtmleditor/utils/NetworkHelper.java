/*
 * Watches connectivity broadcasts and reports the current network as an integer code to one
 * listener. register creates a single receiver for CONNECTIVITY_ACTION and registers it on the
 * stored context, and unregister removes it. Each broadcast is reduced to a code that is passed on
 * through notifyListener. The listener may be set before or after register, and broadcasts that
 * arrive with no listener are dropped.
 */
package com.elnoren.libhtmleditor.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络变化监听
 */

public class NetworkHelper {
    public Context context;
    public NetWorkChangeReceiver receiver;
    public NetworkStateListener listener;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public void register() {
        // The null check makes repeated register calls register only one receiver.
        if (receiver == null) {
            receiver = new NetWorkChangeReceiver();
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(receiver, filter);
        }
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets register create a new receiver later and makes a second
            // unregister do nothing.
            receiver = null;
        }
    }

    /**
     * Non-static so that onReceive can reach the enclosing helper's listener through
     * notifyListener.
     */
    public class NetWorkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Wi-Fi is tested first, so when both Wi-Fi and mobile report connected the code is 1.
            NetworkInfo wifiNetInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // 1: wifi, 2: mobile, 0: none
            if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
                notifyListener(1);
            } else if (activeNetInfo != null && activeNetInfo.isConnected()) {
                notifyListener(2);
            } else {
                notifyListener(0);
            }
        }
    }

    public final void notifyListener(int state) {
        if (listener != null) {
            listener.onStateChanged(state);
        }
    }

    public interface NetworkStateListener {
        void onStateChanged(int state);
    }
}
