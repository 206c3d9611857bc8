/*
 * Turns voice invigilation messages into system overlay windows and an RTC voice call. A message's
 * "data" JSON becomes a VoiceInvigilateInfo, which is shown as a full-width prompt at the top of
 * the screen. Answer joins the RTC channel; refuse sends an end message to the caller through
 * RtcManager. When the join succeeds, the prompt is replaced by a small floating window at the
 * bottom right. An end message with reason "0" for the current channel removes both windows and
 * leaves the channel. The methods share context, channelId, windowManager and the two views, so
 * handleVoiceCall must run first, and all window work is posted to the main thread.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.rtc.RtcManager;
import com.elnoren.mobile.chat.ui.InvigilateCallWindow;
import com.elnoren.mobile.chat.ui.VoiceInvigilateView;
import com.elnoren.mobile.exam.bean.UserInfo;
import com.elnoren.mobile.exam.bean.VoiceInvigilateInfo;
import com.elnoren.study.account.AccountManager;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.util.EasyUtils;

import app.content.GsonHolder;
import app.util4.CommonUtils2;

import io.agora.rtc2.Constants;
import io.agora.rtc2.IRtcEngineEventHandler;
import io.agora.rtc2.RtcEngine;

import org.json.JSONObject;

import permission.FloatWindowPermission;

public class InvigilateVoiceManager {

    public static final String TAG = "InvigilateVoiceManager";
    public static volatile InvigilateVoiceManager instance;
    public boolean enabled = true;
    /**
     * Replaced by showVoiceInvigilateView and joinChannel; handleVoiceCallEnd cleans up only when
     * the incoming channel id equals this value.
     */
    public String channelId = " ";
    /**
     * Window add and remove calls and RTC callbacks are funnelled through this main-looper
     * handler.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    public Context context;
    public RtcEngine rtcEngine;
    public WindowManager.LayoutParams layoutParams;
    public VoiceInvigilateView invigilateView;
    public InvigilateCallWindow callWindow;
    /**
     * Shared by both overlays; it is set when either one is shown and read by both remove methods.
     */
    public WindowManager windowManager = null;
    public String callerId;
    public String callerName;

    public static InvigilateVoiceManager getInstance() {
        if (instance == null) {
            synchronized (InvigilateVoiceManager.class) {
                if (instance == null) {
                    instance = new InvigilateVoiceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs on the main thread. Without overlay permission it only logs a warning. The message
     * sender becomes the caller id used by a later refusal.
     */
    private void handleVoiceCallOnMain(final String data, final EMMessage message) {
        if (FloatWindowPermission.hasPermission(context)) {
            VoiceInvigilateInfo info = GsonHolder.gson().fromJson(data, VoiceInvigilateInfo.class);
            showVoiceInvigilateView(info, message.getFrom());
        } else {
            LogFacade.createWriter().warn(TAG, "handleExamVoiceCall no Permission SYSTEM_ALERT_WINDOW");
        }
    }

    /**
     * Checks, in order, that the manager is enabled, that "data" is non-empty and that a current,
     * non-finishing Activity is in the foreground. A non-null context argument takes priority over
     * the Activity's application context.
     */
    public void handleVoiceCall(Context context, final EMMessage message) {
        if (!enabled) {
            return;
        }
        final String data = message.getStringAttribute("data", null);
        LogFacade.createWriter().debug(TAG, "handleExamVoiceCall data empty = " + TextUtils.isEmpty(data));
        if (TextUtils.isEmpty(data)) {
            return;
        }
        Activity curActivity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (!EasyUtils.isAppRunningForeground(curActivity) || curActivity ==
                null || curActivity.isFinishing()) {
            LogFacade.createWriter().warn(TAG, "handleExamVoiceCall activity error,return");
            return;
        }
        this.context = context == null ? curActivity.getApplicationContext() : context;
        mainHandler.post(() -> handleVoiceCallOnMain(data, message));
    }

    /**
     * Removes both overlays, then leaves the channel, then shows a toast in the given context.
     */
    private void cleanUp(Context context) {
        removeVoiceView();
        removeCallWindowView();
        // 关闭RTC
        leaveChannel();
        CxToast.makeText(context,"").show();
    }

    /**
     * The engine object is kept after leaving, but its handler is removed so no later callback
     * reaches this manager. It does nothing when no engine was created.
     */
    public final void leaveChannel() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.removeHandler(rtcEventHandler);
        }
    }

    /**
     * Only a JSON payload with reason "0" and a matching channel id triggers cleanup; for example
     * {"reason":"0","channelId":"c1"} acts only while channelId is "c1". Other reasons and parse
     * failures are ignored.
     */
    public void handleVoiceCallEnd(Context context, final EMMessage message) {
        String data = message.getStringAttribute("data", null);
        LogFacade.createWriter().debug(TAG, "handleExamVoiceCallEnd data = " + data);
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            String reason = jsonObject.optString("reason");
            String channelId = jsonObject.optString("channelId");
            if ("0".equals(reason) && this.channelId.equals(channelId)) {
                mainHandler.post(() -> cleanUp(context));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns early with a toast when there is no network. Otherwise a new engine is created from
     * the info's app id, and success is reported later to rtcEventHandler.onJoinChannelSuccess.
     */
    public final void joinChannel(VoiceInvigilateInfo info) {
        // 检测网络连接
        if (!CommonUtils2.isNetworkAvailable(context)) {
            CxToast.makeText(context, R.string.net_connection_closed_message).show();
            return;
        }
        LogFacade.createWriter().info(TAG, "joinChannel...");
        try {
            rtcEngine = RtcEngine.create(context, info.getAppid(), rtcEventHandler);
            rtcEngine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION);
            String uid = AccountManager.getInstance().getAccount().getPuid();
            this.channelId = info.getChannelId();
            // The account puid is parsed as the integer RTC user id. A non-numeric puid throws,
            // and the catch then sets rtcEngine back to null.
            rtcEngine.joinChannel(info.getToken(), this.channelId, null, Integer.parseInt(uid));
        } catch (Exception e) {
            LogFacade.createWriter().e(TAG, "joinChannel init: create rtc engine failed :",
                    e);
            rtcEngine = null;
            e.printStackTrace();
            return;
        }
    }

    /**
     * Both references are needed to remove the window; clearing callWindow makes the next show
     * build a fresh one.
     */
    public final void removeCallWindowView() {
        if (callWindow != null && windowManager != null) {
            windowManager.removeView(callWindow);
            callWindow = null;
        }
    }

    public final void removeVoiceView() {
        if (invigilateView != null && windowManager != null) {
            windowManager.removeView(invigilateView);
            invigilateView = null;
        }
    }

    public void setEnabled(boolean isTestEnableCall) {
        this.enabled = isTestEnableCall;
    }

    /**
     * Clears both overlays first so the small window is the only one shown. Its refuse button only
     * removes the window and leaves the channel, without sending an end message.
     */
    public final void showInvigilateCallWindow() {
        LogFacade.createWriter().debug(TAG, "mRtcEventHandler onJoinChannelSuccess showInvigilateCallWindow");
        removeVoiceView();
        removeCallWindowView();
        if (callWindow == null) {
            callWindow = new InvigilateCallWindow(context);
        }
        callWindow.setOnViewClickListener(new InvigilateCallWindow.OnViewClickListener() {
            @Override
            public void onRefuseClick() {
                LogFacade.createWriter().debug(TAG, "callWindow Click onRefuseCall");
                removeCallWindowView();
                leaveChannel();
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION_OVERLAY exists only from API 26; older releases fall back to
        // TYPE_PHONE.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window does not take key focus, and touches outside it pass through to the windows
        // below.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With BOTTOM|RIGHT gravity, x and y are offsets from the right and bottom edges, giving
        // margins of 16 dp and 18 dp.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        layoutParams.x = (int) DimensionUtils.dpToPx(context, 16f);
        layoutParams.y = (int) DimensionUtils.dpToPx(context, 18f);
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        windowManager.addView(callWindow, layoutParams);
    }

    /**
     * Shows nothing when the info or its user is missing. It stores channelId, callerName and
     * callerId, which the refuse path and handleVoiceCallEnd later read.
     */
    public final void showVoiceInvigilateView(VoiceInvigilateInfo info, String callerId) {
        LogFacade.createWriter().info(TAG, "showVoiceInvigilateView...");
        if (info == null || info.getUserInfo() == null) {
            return;
        }
        removeVoiceView();
        if (invigilateView == null) {
            invigilateView = new VoiceInvigilateView(context);
        }
        UserInfo mUserInfo = info.getUserInfo();
        this.channelId = info.getChannelId();
        callerName = mUserInfo.getUsername();
        this.callerId = callerId;
        invigilateView.setTvInviTitle(callerName);
        invigilateView.setOnViewClickListener(new VoiceInvigilateView.OnInvigilateActionListener() {
            @Override
            public void onAnswer() {
                removeVoiceView();
                joinChannel(info);
            }

            @Override
            public void onRefuse() {
                removeVoiceView();
                try {
                    RtcManager.getInstance().sendChannelEndMsg(InvigilateVoiceManager.this.callerId, channelId);
                } catch (Exception e) {
                    LogFacade.createWriter().warn(TAG, "onRefuseVoice...ex=" + e);
                }
            }
        });
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // The prompt spans the full screen width from the top-start corner, with zero offsets.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(invigilateView, layoutParams);
    }

    /**
     * RTC callbacks do not arrive on the main thread, so the join handler posts the window change
     * to mainHandler.
     */
    public final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        // 显示当前window 布局
        private void showCallWindowOnMain() {
            showInvigilateCallWindow();
        }

        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
            super.onJoinChannelSuccess(channel, uid, elapsed);
            mainHandler.post(() -> showCallWindowOnMain());
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            super.onUserOffline(uid, reason);
            // A remote user leaving is only logged; the call window stays until it is closed or an
            // end message arrives.
            LogFacade.createWriter().log("onUserOffline uid = " + uid + " ;reason = " + reason);
        }
    };
}
