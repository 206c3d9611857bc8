/*
 * Picks which of a screen's candidate IP addresses to use, then either opens StudentShowActivity
 * for it or shows a dialog that offers the Wi‑Fi settings. connect checks connectivity on the
 * calling thread. findValidIp then runs on a one-thread executor, where network probes may block.
 * It posts its verdict back as a ValidateTask through a Handler bound to the constructing thread's
 * Looper, so the activity start or dialog happens there. The IP list is copied at construction and
 * only read afterwards.
 */
package com.elnoren.mobile.intelligentclassroom;

import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import app.network2.NetworkUtils2;
import app.util4.CommonUtils2;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;

import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 校验投屏 IP，并进入学生投屏界面
 */
public class ScreenConnector {
    /**
     * Core size 0, at most one thread, unbounded queue: checks run one after another on a single
     * worker that ends as soon as the queue is empty.
     */
    public final Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    /**
     * Uses the Looper of the thread that constructs this object, so construction must happen on a
     * thread with a Looper, normally the main thread.
     */
    public final Handler handler = new Handler();
    public final String screenName;
    public final Context context;
    public final List<String> screenIps;
    /**
     * When true, findValidIp falls back to reachability probes if no address passes the
     * local-address check.
     */
    public final boolean inputIp;

    public ScreenConnector(Context context, String screenName, List<String> screenIps, boolean isInputIp) {
        this.context = context;
        this.screenName = screenName;
        // Copied, so later changes to the caller's list do not affect the check; a null list
        // throws NullPointerException.
        this.screenIps = new CopyOnWriteArrayList<>(screenIps);
        this.inputIp = isInputIp;
    }

    /**
     * IP 校验结果：在同一局域网时打开投屏界面，否则弹出网络提示
     */
    public class ValidateTask implements Runnable {
        private final boolean isSameLAN;
        private final String validateIp; // 验证成功设置成该IP，验证失败就是空字符串

        public ValidateTask(boolean isSameLAN, String validateIp) {
            this.isSameLAN = isSameLAN;
            this.validateIp = validateIp;
        }

        @Override
        public void run() {
            if (isSameLAN) {
                startStudentShow(validateIp, 0);
            } else {
                showWifiDialog();
            }
        }
    }

    /**
     * Runs on the executor thread. With inputIp, the first address accepted by
     * IpAddressUtils.isLocalIp wins. If none is accepted, each address is probed with isReachable
     * and a 1000 ms timeout, so three unreachable addresses hold the worker for about 3 s before
     * failing. Without inputIp only the isLocalIp check is made. A failed lookup or probe is
     * printed and skipped.
     */
    private void findValidIp() {
        boolean isValid = false;
        String validateIp = "";
        if (inputIp) {
            boolean matched = false;
            for (String ip : screenIps) {
                if (IpAddressUtils.isLocalIp(ip)) {
                    validateIp = ip;
                    isValid = true;
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                for (String ip : screenIps) {
                    try {
                        if (InetAddress.getByName(ip).isReachable(1000)) {
                            validateIp = ip;
                            isValid = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // 遍历所有 IP 地址，找到跟自己一个局域网的 IP
            for (String ip : screenIps) {
                if (IpAddressUtils.isLocalIp(ip)) {
                    validateIp = ip;
                    isValid = true;
                    break;
                }
            }
        }
        // Posted even on failure, when validateIp is still empty and ValidateTask shows the Wi‑Fi
        // dialog instead.
        handler.post(new ValidateTask(isValid, validateIp));
    }

    /**
     * With no network the dialog appears at once and no check is queued.
     */
    public void connect() {
        // 网络不可用时给出提示
        if (!CommonUtils2.isNetworkAvailable(context)) {
            showWifiDialog();
            return;
        }
        checkIpsAsync();
    }

    /**
     * 开一个子线程检验IP地址的有效性
     */
    public final void checkIpsAsync() {
        executor.execute(this::findValidIp);
    }

    /**
     * 显示网络提示对话框
     */
    public final void showWifiDialog() {
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.setTitleText(R.string.common_dialog_title);
        customerDialog.addMessage(R.string.ic_network_tip);
        // Not cancelable, so the user must pick a button: cancel just dismisses, while the
        // positive button dismisses and opens the system Wi‑Fi settings.
        customerDialog.setCancelable(false);
        customerDialog.setNegativeButton(R.string.pcenter_contents_cancel,
                ScreenConnector::dismissDialog);
        customerDialog.setPositiveButton(R.string.course_teacher_student_setting,
                this::openWifiSettings);
        customerDialog.show();
    }

    public static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void openWifiSettings(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_WIFI_SETTINGS);
        context.startActivity(intent);
    }


    /**
     * Bundles the chosen address, the screen name, a fixed port and command, and the audio type
     * into PushParams under the key push_params for the started activity; ValidateTask always
     * passes audio type 0.
     */
    public final void startStudentShow(String validateIp, int audioType) {
        Intent intent = new Intent(context, StudentShowActivity.class);
        PushParams pushParams = new PushParams();
        pushParams.setIp(validateIp);
        pushParams.setScreenName(screenName);
        pushParams.setPort(7003);
        pushParams.setCommand(4);
        pushParams.setAudioType(audioType);
        intent.putExtra("push_params", pushParams);
        context.startActivity(intent);
    }

    /**
     * Type 0 asks the live ShareScreenActivity, if any, to show its error dialog. Type 1 closes
     * the floating window only when FloatWindowManager's stored push params match both classId and
     * courseId. Any other type does nothing.
     */
    public static void stopScreenShareRequest(Context context, int screenShareType, String classId, String courseId) {
        if (screenShareType == 0) {
            if (ShareScreenActivity.instance != null) {
                ShareScreenActivity.instance.showErrorDialog();
            }
        } else if (screenShareType == 1) {
            if (FloatWindowManager.getInstance(context).getPushParams() != null
                    && classId.equals(FloatWindowManager.getInstance(context).getPushParams().getClassId())
                    && courseId.equals(FloatWindowManager.getInstance(context).getPushParams().getCourseId())) {
                FloatWindowManager.getInstance(context).closeFloatView();
            }
        }
    }
}
