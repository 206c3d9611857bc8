package com.elnoren.mobile.office;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elnoren.mobile.office.utils.PunchUtils;

/**
 * The punch pages: a main-thread handler, and the receivers of the network changes and of the attendance Wi-Fi
 * list changes (PunchUtils.ACTION_STATE_CHANGE), both handed to onConnectivityOrStateChanged.
 */
public abstract class PunchBaseFragment extends Fragment {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context receiverContext;

    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                onConnectivityOrStateChanged();
            }
        }
    };

    public Handler getHandler() {
        return handler;
    }

    public void onConnectivityOrStateChanged() {
    }

    public void registerReceivers() {
        if (receiverContext != null || getActivity() == null) {
            return;
        }
        receiverContext = getActivity().getApplicationContext();
        receiverContext.registerReceiver(stateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        LocalBroadcastManager.getInstance(receiverContext).registerReceiver(stateReceiver, new IntentFilter(PunchUtils.ACTION_STATE_CHANGE));
    }

    /**
     * Unregisters on the main thread after what it is doing now (on a handler of its own: the pages clear
     * getHandler()'s queue as they end).
     */
    public void unregisterReceiversAsync() {
        final Context context = receiverContext;
        receiverContext = null;
        if (context == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            context.unregisterReceiver(stateReceiver);
            LocalBroadcastManager.getInstance(context).unregisterReceiver(stateReceiver);
        });
    }
}
