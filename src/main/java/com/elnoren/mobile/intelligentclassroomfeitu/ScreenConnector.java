/*
 * Finds a usable address for a screen off the main thread, then either connects to it or sends the
 * user to StudentShowNetActivity. connect first checks for a network, and that activity also opens
 * when no address qualifies. The search runs on a one-thread executor and hands its result to
 * ConnectionCheckTask through the handler, so dialogs and activity starts happen on the thread
 * that built the connector. Connecting needs overlay permission, then registers a callback on the
 * shared ScreenSocketClient and sends the code; a success reply posts a ValidateCodePair on
 * EventBus.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import com.elnoren.mobile.intelligentclassroom.StudentShowNetActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import androidx.appcompat.app.AlertDialog;

import app.push.ValidateCodePair;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;

import permission.FloatWindowPermission;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ScreenConnector {
    public final Activity activity;
    public final String screenName;
    public final List<String> screenIps;
    public final String connectCode;
    public final boolean inputIp;
    /**
     * At most one worker and an unbounded queue, so searches run one at a time in submission
     * order; with no core threads and zero keep-alive, the worker is not kept once idle.
     */
    public final Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Bound to the Looper of the constructing thread, which must have one.
     */
    public final Handler handler = new Handler();

    public ScreenConnector(Activity activity, String screenName, List<String> screenIps,
            boolean inputIp, String connectCode) {
        this.activity = activity;
        this.screenName = screenName;
        // Copied so that iteration on the worker is not affected by later changes to the caller's
        // list.
        this.screenIps = new CopyOnWriteArrayList<>(screenIps);
        this.connectCode = connectCode;
        this.inputIp = inputIp;
    }

    public void connect() {
        if (!CommonUtils2.isNetworkAvailable(activity)) {
            openNetworkSettings();
            return;
        }
        searchInBackground();
    }

    // 在后台完成 isLocalIp / isReachable 等耗时判断，主线程回调执行连接或打开设置
    public final void searchInBackground() {
        executor.execute(this::findReachableIp);
    }

    private void findReachableIp() {
        boolean reachable = false;
        String validateIp = "";
        // When the address was typed in, the first local address wins; only if none is local is
        // each address probed in order with a 1000 ms isReachable, so n silent entries cost about
        // n seconds. Example: for [a, b] with neither local and only b answering, validateIp
        // becomes b.
        if (inputIp) {
            for (String ip : screenIps) {
                if (!IpAddressUtils.isLocalIp(ip)) {
                    continue;
                } else {
                    validateIp = ip;
                }
                reachable = true;
                break;
            }
            if (!reachable) {
                for (String ip : screenIps) {
                    try {
                        InetAddress inetAddress = InetAddress.getByName(ip);
                        boolean reachableByTcp = inetAddress.isReachable(1000);
                        if (reachableByTcp) {
                            reachable = true;
                            validateIp = ip;
                            break;
                        }
                    } catch (Exception e) {
                        // A lookup or probe failure is logged and the next address is tried.
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // Without typed input there is no probe, so if no address is local, reachable stays
            // false and the network screen opens.
            for (String ip : screenIps) {
                if (!IpAddressUtils.isLocalIp(ip)) {
                    continue;
                } else {
                    validateIp = ip;
                }
                reachable = true;
                break;
            }
        }

        handler.post(new ConnectionCheckTask(reachable, validateIp));
    }

    @NBSInstrumented
    public final class ConnectionCheckTask implements Runnable {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private final boolean isSameLAN;
        private final String validateIp;

        public ConnectionCheckTask(boolean isSameLAN, String validateIp) {
            this.isSameLAN = isSameLAN;
            this.validateIp = validateIp;
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            if (isSameLAN) {
                connectToScreen(activity, validateIp);
            } else {
                openNetworkSettings();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }

    public final void openNetworkSettings() {
        activity.startActivity(new Intent(activity, StudentShowNetActivity.class));
    }

    public final void connectToScreen(Activity activity, String validateIp) {
        // Without overlay permission the user sees a non-cancelable dialog and nothing is sent;
        // granting it in settings does not resume the attempt, so connect must be called again.
        if (!FloatWindowPermission.hasPermission(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission,
                            (dialog, which) -> openFloatPermissionSettings(activity, dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();
            return;
        }
        // The client is a singleton, so this replaces any earlier listener and only the latest
        // connector gets callbacks.
        ScreenSocketClient.getInstance().setListener(new ScreenSocketClient.SocketCallback() {
            @Override
            public void onSuccess() {
                EventBus.getDefault().post(new ValidateCodePair(validateIp, connectCode));
            }

            @Override
            public void onFailure() {
                CxToast.makeText(activity, R.string.ic_content_screen_error).show();
            }
        });
        // 0x0D is the pending value for which ScreenSocketClient.handleResponse posts onSuccess.
        ScreenSocketClient.getInstance().connectWithCode(activity, 0x0D, validateIp, 7003, connectCode);
    }

    /**
     * Signature matches a dialog click handler so the positive button can call it directly.
     */
    public static void openFloatPermissionSettings(Activity activity, DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(activity);

        activity.startActivity(intent);
    }
}
