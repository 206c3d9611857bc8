/*
 * Finds a reachable address for a screen and opens a socket connection to it. connect first checks
 * the network. A single background thread then picks the first address that
 * IpAddressUtils.isLocalIp accepts or, for typed addresses, the first that answers a reachability
 * probe. The result is posted through the handler to the creating thread. There the code either
 * connects through ScreenSocketClient, after checking float window permission, or opens the
 * network screen.
 */
package com.elnoren.mobile.intelligentclassroom;

import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import app.network2.NetworkUtils2;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;
import app.push4.PushConnectInfo;

import permission.FloatWindowPermission;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ScreenConnectHelper {
    public final Activity activity;
    public final List<String> screenIps;
    public final String connectCode;
    public final boolean inputIp;
    public final String screenName;

    /**
     * At most one worker thread with an unbounded queue, so successive connect calls are checked
     * one after another; the thread ends once idle.
     */
    public final Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Bound to the looper of the thread that creates the helper, which is where ConnectTask runs.
     */
    public final Handler handler = new Handler();

    public ScreenConnectHelper(Activity activity, String screenName, List<String> screenIps, boolean inputIp, String connectCode) {
        this.activity = activity;
        this.screenName = screenName;
        // A copy, so later changes to the caller's list do not affect the background iteration.
        this.screenIps = new CopyOnWriteArrayList<>(screenIps);
        this.connectCode = connectCode;
        this.inputIp = inputIp;
    }

    public void connect() {
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            openNetworkSettings();
            return;
        }
        connectInBackground();
    }


    public final void connectInBackground() {
        executor.execute(this::resolveReachableScreen);
    }

    private void resolveReachableScreen() {
        String validateIp = "";
        boolean isSameLAN = false;
        // Typed addresses get a second pass that probes each one for up to 1000 ms. With n
        // addresses and none local, the worst-case wait is about n seconds; a probe that throws
        // counts as unreachable.
        if (inputIp) {
            for (String ip : screenIps) {
                if (IpAddressUtils.isLocalIp(ip)) {
                    validateIp = ip;
                    isSameLAN = true;
                    break;
                }
            }
            if (!isSameLAN) {
                for (String ip : screenIps) {
                    try {
                        boolean reachable = InetAddress.getByName(ip).isReachable(1000);
                        if (reachable) {
                            validateIp = ip;
                            isSameLAN = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            for (String ip : screenIps) {
                if (IpAddressUtils.isLocalIp(ip)) {
                    validateIp = ip;
                    isSameLAN = true;
                    break;
                }
            }
        }
        // validateIp stays empty when nothing matched; ConnectTask then ignores it and opens the
        // network screen.
        handler.post(new ConnectTask(isSameLAN, validateIp));
    }

    @NBSInstrumented
    public final class ConnectTask implements Runnable {
        private final boolean isSameLAN;
        private final String validateIp;

        public ConnectTask(boolean isSameLAN, String validateIp) {
            this.isSameLAN = isSameLAN;
            this.validateIp = validateIp;
        }

        @Override
        public void run() {
            if (isSameLAN) {
                connectScreen(activity, validateIp);
            } else {
                openNetworkSettings();
            }
        }
    }

    public final void openNetworkSettings() {
        Intent intent = new Intent(activity, StudentShowNetActivity.class);
        activity.startActivity(intent);
    }

    public final void connectScreen(Activity activity, String validateIp) {
        // Without float window permission, a non-cancelable dialog asks for it. OK opens the
        // settings screen and Cancel only closes the dialog, so connect has to be called again
        // afterwards.
        if (FloatWindowPermission.hasPermission(activity)) {
            // Replaces the shared client's listener. Success posts a PushConnectInfo with the
            // chosen address and the connect code on the EventBus, and a stop shows an error
            // toast.
            ScreenSocketClient.getInstance().setListener(new ScreenSocketClient.ScreenSocketListener() {
                @Override
                public void onSuccess() {
                    EventBus.getDefault().post(new PushConnectInfo(validateIp, connectCode));
                }

                @Override
                public void onStop() {
                    CxToast.makeText(activity, R.string.ic_content_screen_error).show();
                }
            });
            // Command 13 and port 7003 are fixed here; only the address and the code vary.
            ScreenSocketClient.getInstance().startConnect(activity, 13, validateIp, 7003, connectCode);
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openFloatWindowSettings(activity, dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();

        }
    }

    /**
     * Takes the dialog and button index only to match the click listener shape; both are ignored.
     */
    public static void openFloatWindowSettings(Activity activity, DialogInterface dialog, int which) {
        Intent permissionIntent = FloatWindowPermission.getSettingsIntent(activity);
        activity.startActivity(permissionIntent);
    }
}
