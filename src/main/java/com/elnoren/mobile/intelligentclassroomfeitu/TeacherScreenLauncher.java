/*
 * Starts the student-side view of a teacher's screen share after a push message arrives.
 * startScreenShare checks the payload in order: share type, network, RTSP path for type 0, then
 * the teacher IP list. probeTeacherIps then looks for a teacher IP on a background executor and
 * posts a ShareProbeTask to the handler. That task opens ShareScreenActivity with the RTSP host
 * rewritten to the found IP (type 0), or StudentShowActivity with PushParams (type 1), or falls
 * back to the network settings screen when no IP matched. stopScreenShare is the static
 * counterpart that ends a running share of either type.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import com.elnoren.mobile.intelligentclassroom.StudentShowNetActivity;
import com.elnoren.mobile.intelligentclassroom.StudentShowActivity;
import com.elnoren.mobile.intelligentclassroom.ShareScreenActivity;
import com.elnoren.mobile.intelligentclassroom.ContentScreenFloatManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.bean.AttShareTeacherScreenData;
import com.elnoren.mobile.intelligentclassroomfeitu.bean.PushParams;
import com.elnoren.mobile.intelligentclassroomfeitu.util.IpAddressUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.util4.CommonUtils2;

import java.net.InetAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 主播推送处理器
 */
public class TeacherScreenLauncher {
    /**
     * Used for toasts and to start every activity. When it is not an Activity, each intent gets
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public final Context context;
    /**
     * Push payload read by startScreenShare: share type, RTSP path and port, teacher IPs, class id
     * and course id.
     */
    public final AttShareTeacherScreenData screenData;
    /**
     * Core size 0, at most one thread and an unbounded queue, so probes queued by repeated calls
     * run one after another in submit order, never in parallel.
     */
    public final Executor executor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>());

    /**
     * Bound to the Looper of the thread that constructs the launcher, so probe results and the
     * activities they start run on that thread. Constructing the launcher on a thread without a
     * Looper throws.
     */
    public final Handler handler = new Handler();

    /**
     * Copied into PushParams. The two-argument constructor sets -1, and any negative value becomes
     * 10 in openStudentShowActivity.
     */
    public final int command;

    public TeacherScreenLauncher(Context context, AttShareTeacherScreenData screenData) {
        this(context, screenData, -1);
    }

    public TeacherScreenLauncher(Context context, AttShareTeacherScreenData screenData, int command) {
        this.context = context;
        this.screenData = screenData;
        this.command = command;
    }

    /**
     * Static forwarders like this one only call the matching instance method on the given
     * launcher.
     */
    public static String callReplaceHostInUrl(TeacherScreenLauncher launcher, String url, String ip) {
        return launcher.replaceHostInUrl(url, ip);
    }

    public static void callOpenShareScreenActivity(TeacherScreenLauncher launcher, String rtspUrl, String validateIp) {
        launcher.openShareScreenActivity(rtspUrl, validateIp);
    }

    public static void callOpenStudentShowActivity(TeacherScreenLauncher launcher, String validateIp, int port,
            String classId, String courseId, int audioType) {
        launcher.openStudentShowActivity(validateIp, port, classId, courseId, audioType);
    }

    public static void callStartNetworkSettingsActivity(TeacherScreenLauncher launcher) {
        launcher.startNetworkSettingsActivity();
    }

    /**
     * 主动结束屏幕共享
     * <p>
     * 专用于接收强制结束消息时调用
     */
    public static void stopScreenShare(Context context, int screenShareType, String classId, String courseId) {
        // Type 0 asks the open ShareScreenActivity, if there is one, to show its error dialog.
        // Type 1 releases the float view only when its PushParams match both classId and courseId,
        // so a stop meant for another class leaves the current share running. Other types do
        // nothing.
        if (screenShareType == 0) {
            // 飞屏
            ShareScreenActivity activityInstance = ShareScreenActivity.instance;
            if (activityInstance != null) {
                activityInstance.showErrorDialog();
            }
        } else if (screenShareType == 1) {
            // 飞图
            // 飞图需要判断当前是否为本次推送
            if (ContentScreenFloatManager.INSTANCE.getPushParams() != null) {
                // 存在飞图接收进程；判断该进程是否是本次控制内容
                if (classId.equals(
                        ContentScreenFloatManager.INSTANCE.getPushParams().getClassId()) &&
                        courseId.equals(
                                ContentScreenFloatManager.INSTANCE.getPushParams().getCourseId())) {
                    // 本次推送
                    ContentScreenFloatManager.INSTANCE.releaseFloatView();
                }
            }
        }
    }

    /**
     * 开始投屏
     * <p>
     * 该方法应由接收到主播推送消息后触发
     */
    public void startScreenShare() {
        // 1. 判断投屏类型
        final int screenShareType = screenData.getScreenShareType();
        // 1.1 如果是飞图投屏并且ScreenSocketClient已在连接中，不要投屏，提示重叠
        // 飞屏不管
        if (screenShareType == 1) {
            // Type 1 is refused with a duplicate toast while ScreenSocketClient reports a live
            // connection. Type 0 skips this check.
            if (ScreenSocketClient.getInstance().isConnected()) {
                CxToast.makeText(context, context.getResources().getString(R.string.ic_student_show_duplicate)).show();
                return;
            }
        }

        // 2. 判断网络连接
        if (!CommonUtils2.isNetworkAvailable(context)) {
            // With no network, the user is sent to the network settings screen and no probe is
            // started.
            startNetworkSettingsActivity();
            return;
        }

        // 3. 获取rtsp串
        String rtspUrl = "";
        // Only type 0 needs an RTSP path. For other types rtspUrl stays empty and ShareProbeTask
        // never reads it.
        if (screenShareType == 0) {
            // 飞屏需要有rtsp串
            rtspUrl = screenData.getRtsppath();
            if (StringUtils3.isEmpty(rtspUrl)) {
                CxToast.makeText(context, R.string.ic_get_rtsp_url_error).show();
                return;
            }
        }

        // 4. 获取主讲老师ip地址
        List<String> ips = screenData.getTeacherip();
        // A null or empty IP list ends here with a toast, so the probe always gets at least one
        // address.
        if (ips == null || ips.isEmpty()) {
            CxToast.makeText(context, R.string.ic_get_ip_error).show();
            return;
        }

        // 5. 探测主讲老师地址是否在同一局域网
        final CopyOnWriteArrayList<String> safeIps = new CopyOnWriteArrayList<>(ips);
        // The payload's list is copied first, so the background probe iterates its own snapshot
        // and is not affected by later changes to screenData.
        probeTeacherIps(safeIps, screenData.getRtspport(), rtspUrl, screenShareType,
                screenData.getClassId(), screenData.getCourseId());
    }

    /**
     * 探测主讲老师ip地址是否在局域网可用范围，若可用拼接成完整rtsp地址
     */
    public final void probeTeacherIps(final CopyOnWriteArrayList<String> teacherIps,
            final int rtspPort,
            final String rtspUrl,
            final int type,
            String classId,
            String courseId) {
        // The work runs in two passes on the executor thread. First, any IP that
        // IpAddressUtils.isLocalIp accepts wins without network traffic. Otherwise each IP is
        // tried with InetAddress.isReachable, waiting up to 1000 ms each, and the first reachable
        // one wins. With three unreachable IPs the task can block for about three seconds before
        // reporting failure.
        executor.execute(() -> {
            boolean isSameLAN = false;
            String validateIp = "";
            // 1. 判断本地IP是否在集合中
            for (String ip : teacherIps) {
                if (IpAddressUtils.isLocalIp(ip)) {
                    isSameLAN = true;
                    validateIp = ip;
                    break;
                }
            }
            // 2. 自动追加IP可用性探测
            if (!isSameLAN) {
                // 本地IP未命中；执行IP探测，遍历所有IP，只要其中一个可用，证明在一个局域网
                for (String ip : teacherIps) {
                    try {
                        if (InetAddress.getByName(ip).isReachable(1000)) {
                            isSameLAN = true;
                            validateIp = ip;
                            break;
                        }
                    } catch (Exception e) {
                        // An address that fails to resolve or probe is logged and skipped, so the
                        // remaining IPs are still tried.
                        e.printStackTrace();
                    }
                }
            }
            // The outcome is handed to the handler's thread, because the follow-up starts
            // activities and shows toasts.
            handler.post(new ShareProbeTask(isSameLAN, rtspUrl, validateIp, rtspPort, classId, courseId, type));
        });
    }

    /**
     * 将Url中的Host换成探测到的IP
     *
     * @param url 需要处理的链接
     * @param ip  待替换host的IP
     * @return 处理结果 若传入的url非法，则返回空字符串
     */
    public final String replaceHostInUrl(String url, String ip) {
        try {
            URI uri = new URI(url);
            String host = uri.getHost();
            return url.replace(host, ip);  // 有可能填的是域名
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Each start method adds FLAG_ACTIVITY_NEW_TASK when context is not an Activity, because
     * starting an activity from a non-Activity context needs a new task.
     */
    public final void startNetworkSettingsActivity() {
        Intent intent = new Intent(context, StudentShowNetActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The RTSP URL, already rewritten to the probed IP, and that IP travel as extras under fixed
     * keys that the receiving activity must read.
     */
    public final void openShareScreenActivity(String rtspUrl, String validateIp) {
        Intent intent = new Intent(context, ShareScreenActivity.class);
        intent.putExtra("share_screen_rtsp_url", rtspUrl);
        intent.putExtra("share_screen_rtsp_ip", validateIp);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public final void openStudentShowActivity(String validateIp, int port,
            String classId, String courseId, int audioType) {
        Intent intent = new Intent(context, StudentShowActivity.class);
        PushParams pushParams = new PushParams();
        pushParams.setIp(validateIp);
        // A port that is not positive falls back to 7003, so 0 or -1 become 7003 while 8000 stays
        // 8000.
        pushParams.setPort(port <= 0 ? 7003 : port);
        pushParams.setClassId(classId);
        pushParams.setCourseId(courseId);
        // A command below 0 becomes 10; 0 and above pass through unchanged.
        pushParams.setCommand(command < 0 ? 10 : command);
        pushParams.setAudioType(audioType);
        intent.putExtra("push_params", pushParams);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Carries the probe outcome and the share data from the executor thread to the handler thread.
     * All values are captured at construction; only context and command are read from the launcher
     * when the task runs.
     */
    @NBSInstrumented
    public class ShareProbeTask implements Runnable {
        /**
         * Instrumentation object used around run; being transient, it is skipped by Java
         * serialization.
         */
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
        private final boolean isSameLAN;
        private final String rtspUrl;
        private final String validateIp;
        private final int port;

        private final String classId;
        private final String courseId;
        private final int type;

        public ShareProbeTask(boolean isSameLAN, String rtspUrl, String validateIp, int port,
                String classId,
                String courseId,
                int type) {
            this.isSameLAN = isSameLAN;
            this.rtspUrl = rtspUrl;
            this.validateIp = validateIp;
            this.port = port;
            this.classId = classId;
            this.courseId = courseId;
            this.type = type;
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            // Runs on the handler's thread. For type 0 the host of rtspUrl is swapped for the
            // probed IP; a malformed rtspUrl yields "" and then only an error toast is shown.
            // Types other than 0 and 1 do nothing.
            if (isSameLAN) {
                // 使用解析出的IP进行RTSP拼接，拼接成功方可进行下一步操作
                if (type == 0) {
                    String shareUrl = replaceHostInUrl(rtspUrl, validateIp);
                    if (StringUtils3.isEmpty(shareUrl)) {
                        CxToast.makeText(context, R.string.ic_get_rtsp_url_error).show();
                    } else {
                        openShareScreenActivity(shareUrl, validateIp);
                    }
                } else if (type == 1) {
                    // 飞图
                    openStudentShowActivity(validateIp, port, classId, courseId, 1);
                }
            } else {
                // When no teacher IP was local or reachable, the fallback is the same as having no
                // network.
                startNetworkSettingsActivity();
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
}
