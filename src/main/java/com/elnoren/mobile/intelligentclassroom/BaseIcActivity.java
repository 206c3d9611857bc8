package com.elnoren.mobile.intelligentclassroom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.elnoren.library.app.BaseActivity;

import app.util4.CommonUtils2;

/**
 * Base of the intelligent-classroom screens: while the screen lives it follows the phone's connectivity
 * and tells onNetworkStateChanged whether there is a network and whether it is Wi-Fi.
 */
public class BaseIcActivity extends BaseActivity {
    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onNetworkStateChanged(CommonUtils2.isNetworkAvailable(context), CommonUtils2.isWifiConnected(context));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void onNetworkStateChanged(boolean network, boolean networkType) {
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }
}
