package com.elnoren.mobile.intelligentclassroomfeitu;

import android.os.Build;
import android.os.Bundle;
import android.os.Message;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroomfeitu.util.WifiUtils;

import app.util4.CommonUtils2;
import com.torsavel.mobile.base.HandlerManager;

/**
 * Base of the classroom-screen (feitu) screens: the handler's messages come to onHandleMessage with their
 * code; the line that tells which network the phone is on (the screens must share it).
 */
public class FeiTuBaseActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HandlerManager.getInstance().register(getClass().hashCode(), getWeakHandler());
    }

    @Override
    public void onDestroy() {
        HandlerManager.getInstance().unregister(getWeakHandler());
        super.onDestroy();
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        onHandleMessage(msg, msg.what);
    }

    public void onHandleMessage(Message msg, int what) {
    }

    /** From Android 9 the Wi-Fi name needs the location permission. */
    public boolean isApi28OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    public String getNetworkStatusText() {
        if (CommonUtils2.isNetworkAvailable(this)) {
            String networkTitle = getResources().getString(R.string.ic_current_network);
            if (CommonUtils2.isMobileConnected(this)) {
                return networkTitle + getResources().getString(R.string.ic_net_type);
            }
            if (CommonUtils2.isWifiConnected(this)) {
                return networkTitle + WifiUtils.getWifiName(this);
            }
        }
        return getResources().getString(R.string.ic_check_network);
    }
}
