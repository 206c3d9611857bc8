/*
 * Lets a screen follow the network and Wi-Fi by subclassing and overriding empty callbacks.
 * startNetworkDetection registers one receiver for connectivity, Wi-Fi state and scan result
 * broadcasts; the receiver turns each broadcast into callback calls, and onDestroy unregisters it.
 * The detecting flag makes a second start a no-op and keeps onDestroy from unregistering a
 * receiver that was never registered.
 */
package com.elnoren.mobile.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.office.utils.PunchUtils;

/**
 * The Wi-Fi screens of the attendance: startNetworkDetection listens to the network, the Wi-Fi state and the Wi-Fi
 * scans until the screen ends, and hands each change to the callbacks below for the screen to follow.
 */
public abstract class NetWorkDetectionActivity extends BaseActivity {

    private boolean detecting;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                // Only the disabled and enabling states reach a callback; enabled, disabling and
                // unknown are ignored.
                if (state == WifiManager.WIFI_STATE_DISABLED) {
                    onWifiDisabled();
                } else if (state == WifiManager.WIFI_STATE_ENABLING) {
                    onWifiEnabling();
                }
            } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                // The extra defaults to true when absent, so a broadcast without it is treated as
                // carrying fresh results.
                onScanResults(intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, true));
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // Runs on every connectivity broadcast, before the narrower callbacks; at most one
                // of those follows.
                onConnectivityChanged();
                if (PunchUtils.isWifiPunchAvailable(context)) {
                    onWifiConnected();
                } else if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                    onNetworkDisconnected();
                }
            }
        }
    };

    public void startNetworkDetection() {
        if (detecting) {
            return;
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(networkReceiver, filter);
        detecting = true;
    }

    public void onConnectivityChanged() {
    }

    public void onNetworkDisconnected() {
    }

    public void onWifiConnected() {
    }

    public void onWifiDisabled() {
    }

    public void onWifiEnabling() {
    }

    public void onScanResults(boolean updateWhenRefresh) {
    }

    @Override
    public void onDestroy() {
        if (detecting) {
            unregisterReceiver(networkReceiver);
            detecting = false;
        }
        super.onDestroy();
    }
}
