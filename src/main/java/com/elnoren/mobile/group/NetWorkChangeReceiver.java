/*
 * Broadcast receiver that reacts when neither mobile data nor Wi-Fi reports a connection. It then
 * waits 1.5 seconds and shows a connection-closed toast only if CommonUtils2 still finds no Wi-Fi
 * and no available network.
 */
package com.elnoren.mobile.group;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    public interface OnNetChangeListener {
        void onNetworkDisconnected();
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the receiver, so that
     * thread needs a Looper; the delayed check runs on it.
     */
    public Handler handler = new Handler();
    public OnNetChangeListener netChangeListener;

    public void setOnNetChangeListener(OnNetChangeListener netChangeListener) {
        this.netChangeListener = netChangeListener;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null on devices without that network type, which is why both
        // checks below accept null as disconnected.
        NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        //wif和data都disconnect时
        if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            //delay to show mini toast
            handler.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    // The state is checked again after the delay, so a connection that comes back
                    // within 1.5 seconds, such as a switch from Wi-Fi to mobile, shows no toast.
                    if(!CommonUtils2.isWifiConnected(context) && !CommonUtils2.isNetworkAvailable(context)){
                        CxToast.makeText(context, context.getString(R.string.net_connection_closed_message)).show();    
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 1500);
        }
    }
}
