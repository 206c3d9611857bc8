/*
 * Starts sharing toward a screen described by AttShareTeacherScreenData, in one of two types. Type
 * 0 opens ShareScreenActivity with the RTSP URL rewritten to the chosen teacher address. Type 1
 * starts a student show or the Feitu connecting flow. startScreenShare validates the data on the
 * calling thread, a single background thread picks the first local or reachable teacher address,
 * and ShareScreenTask runs the chosen step on the handler's thread. The static stopScreenShare
 * ends a running share of either type.
 */
package com.elnoren.mobile.intelligentclassroom;

import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;
import com.elnoren.mobile.intelligentclassroomfeitu.FeituConnectingDialogActivity;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.util4.CommonUtils2;

import app.network2.NetworkUtils2;

import app.mirror.control.MirrorController;

import java.net.InetAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShareScreenLauncher {
    /**
     * Command placed into PushParams for a student show; the two-argument constructor passes -1,
     * which launchStudentShowOrFeitu turns into 10.
     */
    public final int command;
    public final Context context;
    public final AttShareTeacherScreenData shareData;

    /**
     * At most one worker thread, so address checks queue up and run in order.
     */
    public final Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());
    public final Handler handler = new Handler();

    public ShareScreenLauncher(Context context, AttShareTeacherScreenData shareData) {
        this(context, shareData, -1);
    }

    public ShareScreenLauncher(Context context, AttShareTeacherScreenData shareData, int command) {
        this.context = context;
        this.shareData = shareData;
        this.command = command;
    }

    /**
     * Type 0 asks the running ShareScreenActivity, if there is one, to show its error dialog. Type
     * 1 closes the float view only when its push parameters carry the same class and course IDs;
     * classId and courseId are dereferenced, so they must not be null. Other types do nothing.
     */
    public static void stopScreenShare(Context context, int screenShareType, String classId, String courseId) {
        if (screenShareType == 0) {
            if (ShareScreenActivity.instance != null) {
                ShareScreenActivity.instance.showErrorDialog();
            }
        } else if (screenShareType == 1) {
            if (FloatWindowManager.getInstance(context).getPushParams() != null) {
                if (classId.equals(FloatWindowManager.getInstance(context).getPushParams().getClassId())
                        && courseId.equals(FloatWindowManager.getInstance(context).getPushParams().getCourseId())) {
                    FloatWindowManager.getInstance(context).closeFloatView();
                }
            }
        }
    }

    /**
     * Checks run in order, and each failure returns after a toast or the network screen: a type 1
     * share while already sharing, no network, a missing RTSP URL for type 0, then an empty
     * teacher IP list. For type 1 the URL stays empty.
     */
    public void startScreenShare() {
        int screenShareType = shareData.getScreenShareType();
        //处于学生演示状态
        if (screenShareType == 1 && ScreenSocketClient.getInstance().isSharing()) {
            CxToast.makeText(context, context.getResources().getString(R.string.ic_student_show_duplicate)).show();
            return;
        }
        if (!CommonUtils2.isNetworkAvailable(context)) {
            openNetworkSettings();
            return;
        }
        String rtspUrl = "";
        if (screenShareType == 0) {
            rtspUrl = shareData.getRtsppath();
            if (StringUtils3.isEmpty(rtspUrl)) {
                //rtsp开启失败
                CxToast.makeText(context, R.string.ic_get_rtsp_url_error).show();
                return;
            }
        }
        List<String> ipList = shareData.getTeacherip();
        if (ipList == null || ipList.isEmpty()) {
            //获取ip失败
            CxToast.makeText(context, R.string.ic_get_ip_error).show();
            return;
        }

        // Copied so the background loop iterates a snapshot that is independent of shareData.
        CopyOnWriteArrayList<String> ips = new CopyOnWriteArrayList<>(ipList);
        checkInBackground(ips, shareData.getRtspport(), rtspUrl, screenShareType, shareData.getClassId(), shareData.getCourseId());
    }

    public final void checkInBackground(final CopyOnWriteArrayList<String> ips, int port, final String rtspUrl, int type, String classId, String courseId) {
        executor.execute(() -> checkReachableAndPost(ips, rtspUrl, port, classId, courseId, type));
    }

    private void checkReachableAndPost(CopyOnWriteArrayList<String> ips, String rtspUrl, int port, String classId, String courseId, int type) {
        String validateIp = "";
        boolean isSameLAN = false;


        // The first pass takes the first address IpAddressUtils.isLocalIp accepts. Only if none
        // does, the second pass probes each address for up to 1000 ms, takes the first that
        // answers and treats exceptions as unreachable.
        for (String ip : ips) {
            if (IpAddressUtils.isLocalIp(ip)) {
                validateIp = ip;
                isSameLAN = true;
                break;
            }
        }

        if (!isSameLAN) {
            for (String ip : ips) {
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

        // When nothing matched, validateIp is empty and isSameLAN is false, so the task opens the
        // network screen.
        handler.post(new ShareScreenTask(isSameLAN, rtspUrl, validateIp, port, classId, courseId, type));
    }

    @NBSInstrumented
    public class ShareScreenTask implements Runnable {
        private final boolean isSameLAN;
        private final String rtspUrl;
        private final String validateIp;
        private final int port;
        private final String classId;
        private final String courseId;
        private final int type;

        public ShareScreenTask(boolean isSameLAN, String rtspUrl, String validateIp, int port, String classId, String courseId, int type) {
            this.isSameLAN = isSameLAN;
            this.rtspUrl = rtspUrl;
            this.validateIp = validateIp;
            this.port = port;
            this.classId = classId;
            this.courseId = courseId;
            this.type = type;
        }

        /**
         * Runs on the handler's thread. A type other than 0 or 1 does nothing even when an address
         * was found, and type 1 always passes audio type 1.
         */
        @Override
        public void run() {
            if (isSameLAN) {
                if (type == 0) {
                    String updatedUrl = replaceUrlHost(rtspUrl, validateIp);
                    if (StringUtils3.isEmpty(updatedUrl)) {
                        CxToast.makeText(context, R.string.ic_get_rtsp_url_error).show();
                    } else {
                        startShareScreenActivity(updatedUrl, validateIp);
                    }
                } else if (type == 1) {
                    launchStudentShowOrFeitu(validateIp, port, classId, courseId, 1);
                }
            } else {
                openNetworkSettings();
            }
        }
    }

    public final String replaceUrlHost(String rtspUrl, String validateIp) {
        String updatedRtspUrl = "";
        try {
            URI uri = new URI(rtspUrl);
            String host = uri.getHost();
            updatedRtspUrl = rtspUrl.replace(host, validateIp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return updatedRtspUrl;
    }

    public final void openNetworkSettings() {
        Intent intent = new Intent(context, StudentShowNetActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that is
        // not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void startShareScreenActivity(String rtspUrl, String validateIp) {
        Intent intent = new Intent(context, ShareScreenActivity.class);
        intent.putExtra("share_screen_rtsp_url", rtspUrl);
        intent.putExtra("share_screen_rtsp_ip", validateIp);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * ftType 0 builds PushParams for StudentShowActivity. It falls back to port 7003 when the port
     * is not positive and to command 10 when the command is negative, so port 0 with command -1
     * gives 7003 and 10. Any other ftType starts the MirrorController service on the application
     * context and opens FeituConnectingDialogActivity with a one-element IP list.
     */
    public final void launchStudentShowOrFeitu(String validateIp, int port, String classId, String courseId, int audioType) {
        if (shareData.getFtType() == 0) {
            Intent intent = new Intent(context, StudentShowActivity.class);
            PushParams pushParams = new PushParams();
            pushParams.setIp(validateIp);
            pushParams.setPort(port > 0 ? port : 7003);
            pushParams.setClassId(classId);
            pushParams.setCourseId(courseId);
            pushParams.setCommand(command >= 0 ? command : 10);
            pushParams.setAudioType(audioType);
            intent.putExtra("push_params", pushParams);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            MirrorController.getInstance().startService(context.getApplicationContext());
            Intent intent = new Intent(context, FeituConnectingDialogActivity.class);
            ArrayList<String> ips = new ArrayList<>();
            ips.add(validateIp);
            intent.putStringArrayListExtra("screen_ips", ips);
            if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
