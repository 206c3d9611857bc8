package com.elnoren.mobile.intelligentclassroomfeitu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;

import java.util.ArrayList;
import java.util.Collection;

import app.mirror.control.MirrorController;

/**
 * Connects to a classroom screen given only its addresses ("screen_ips", as the web page or the
 * teacher's share passes them): waits for the screen to show up among the devices the cast
 * service finds, connects to it, and on success opens the cast-mode picker for it. Gives up after
 * CONNECT_TIMEOUT_MS with a message.
 */
public class FeituConnectingDialogActivity extends FeiTuBaseActivity {

    public static final String SCREEN_IPS_EXTRA = "screen_ips";
    public static final long CONNECT_TIMEOUT_MS = 15000L;
    /** The device list of the cast service changed. */
    public static final int MSG_DEVICES_CHANGED = 4208;
    /** The cast service connected to a device (obj: its address). */
    public static final int MSG_DEVICE_CONNECTED = 4239;
    /** Connecting was refused (arg1 tells why). */
    public static final int MSG_CONNECT_FAILED = 4240;

    public ArrayList<String> screenIps;
    public DeviceInfo selectedDevice;
    public boolean finished;

    public final Handler castHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (isFinishing()) {
                return;
            }
            onCastMessage(msg);
        }
    };

    public final Runnable timeoutTask = this::onConnectTimeout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feitu_connecting);
        screenIps = getIntent().getStringArrayListExtra(SCREEN_IPS_EXTRA);
        if (screenIps == null || screenIps.isEmpty()) {
            CxToast.makeText(this, R.string.ic_sel_ip).show();
            finish();
            return;
        }
        HandlerManager.getInstance().register(getClass().hashCode(), castHandler);
        castHandler.postDelayed(timeoutTask, CONNECT_TIMEOUT_MS);
        if (!connectKnownDevice()) {
            MirrorController.getInstance().scanDevices2();
        }
    }

    /** Connects to the first known device at one of the addresses; false when none is known yet. */
    public final boolean connectKnownDevice() {
        if (selectedDevice != null) {
            return true;
        }
        Collection<DeviceInfo> devices = MirrorController.getInstance().getDeviceList();
        if (devices == null) {
            return false;
        }
        for (DeviceInfo device : devices) {
            if (device != null && device.ip != null && screenIps.contains(device.ip)) {
                selectedDevice = device;
                MirrorController.getInstance().connect2(device);
                return true;
            }
        }
        return false;
    }

    public void onCastMessage(Message msg) {
        switch (msg.what) {
            case MSG_DEVICES_CHANGED:
                connectKnownDevice();
                break;
            case MSG_DEVICE_CONNECTED:
                if (selectedDevice != null && (msg.obj == null || selectedDevice.ip.equals(msg.obj))) {
                    openScreenModes();
                }
                break;
            case MSG_CONNECT_FAILED:
                if (selectedDevice != null) {
                    failAndFinish();
                }
                break;
            default:
                break;
        }
    }

    public final void openScreenModes() {
        if (finished) {
            return;
        }
        finished = true;
        castHandler.removeCallbacks(timeoutTask);
        Intent intent = new Intent(this, FeituSelectScreenModeActivity.class);
        intent.putExtra(FeituSelectScreenModeActivity.DEVICE_INFO_EXTRA, selectedDevice);
        startActivity(intent);
        finish();
    }

    public final void onConnectTimeout() {
        if (!finished) {
            failAndFinish();
        }
    }

    public final void failAndFinish() {
        finished = true;
        castHandler.removeCallbacks(timeoutTask);
        CxToast.makeText(this, R.string.ic_screen_connect_fail).show();
        finish();
    }

    @Override
    public void onDestroy() {
        castHandler.removeCallbacksAndMessages(null);
        HandlerManager.getInstance().unregister(castHandler);
        super.onDestroy();
    }
}
