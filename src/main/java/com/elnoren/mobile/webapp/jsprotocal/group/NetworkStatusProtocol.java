/*
 * Reports the device's network state to the page each time a connectivity broadcast arrives.
 * execute registers a ConnectivityReceiver on the activity, replacing any receiver from an earlier
 * call, and destory unregisters the current one. The receiver maps the state to a string code sent
 * through triggerCallback. The codes are "2" when Wi-Fi is connected, "1" when mobile data is
 * connected, "0" when neither is, and "-1" when the system has no info for either network type.
 */
package com.elnoren.mobile.webapp.jsprotocal.group;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;

//网络状态监测
@Protocol(name = "CLIENT_NETWORK_STATUS")
public class NetworkStatusProtocol extends BaseJsExecutor {
    private Activity activity;
    /**
     * The receiver currently registered with the activity, or null before the first execute.
     */
    private ConnectivityReceiver receiver;

    public NetworkStatusProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.activity = activity;
    }

    private void checkParams(String paramsJson) {
        if (StringUtils3.isEmpty(paramsJson)) {
            return;
        }
    }

    private void registerNetworkReceiver() {
        // Each execute unregisters the previous receiver before registering a new one, so only
        // one is active and destory unregisters it.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        receiver = new ConnectivityReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION );
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destory() {
        // Unregisters only when execute has registered a receiver, because unregisterReceiver
        // throws for a receiver that was never registered.
        if (activity != null && receiver != null) {
            activity.unregisterReceiver(receiver);
        }
        super.destory();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void execute(String paramsJson) {
        checkParams(paramsJson);
        registerNetworkReceiver();
    }

    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, Intent intent) {
            ConnectivityManager connMgr = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Both lookups returning null means neither network type is known, reported as "-1".
            if (wifiNetInfo == null && mobNetInfo == null) {
                triggerCallback("-1");
                return ;
            }
            // Wi-Fi is tested first, so with both Wi-Fi and mobile data connected the code is "2".
            if (wifiNetInfo != null && wifiNetInfo.isConnected()){
                triggerCallback("2");
            } else if (mobNetInfo != null && mobNetInfo.isConnected()) {
                triggerCallback("1");
            } else {
                triggerCallback("0");
            }
        }

    }

}
