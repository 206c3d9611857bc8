/*
 * Handles incoming chat command messages that start or stop screen sharing, broadcast viewing and
 * meetings. onCmdMessage reads the command's attributes and routes on its "type" string. A share
 * request goes through scheduleShowScreen, a contact lookup and a consent dialog. The user's
 * choice is then reported by updateStuShowRecord, and on agreement postFetchAndShow fetches the
 * meeting tokens, which handleMeetingResult uses to join the RTC session. Broadcast commands skip
 * the dialog and go straight to the fetch, ending in startBroadcastActivity. State shared across
 * these steps is the singleton, a main-looper handler that moves work onto the UI thread, the
 * single showScreenDialog reference, and LessonOnlineManager's current channel, which decides
 * whether a share or broadcast request is accepted.
 */
package com.elnoren.mobile.chat.manager;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.activity.SplashActivity;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.conferencesw.CmdMeetRtcBroadcastScreenActivity;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.bean.MeetingBean;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserInfoLoadManager;
import com.gartetor.to.TData;
import com.hyphenate.chat.EMMessage;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.error.ErrorMessages;
import app.chat3.CustomerServiceApi;
import event.CmdUndBroadcastScreenEvent;
import conference.MeetingApiHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EngineListener extends BaseManager {

    public static final String TAG = "CmdMeetRtcStuScreenManager";

    public static EngineListener instance;

    /**
     * Lazily creates the shared instance on first call, using the context from ContextHelper;
     * synchronized so two threads calling first do not each construct one.
     */
    public static synchronized EngineListener getInstance() {
        if (instance == null) {
            instance = new EngineListener(ContextHelper.getContext());
        }
        return instance;
    }

    /**
     * The consent dialog currently on screen, kept so a later request, an unShowScreen command or
     * dismissShowScreenDialog can close it.
     */
    public ShowScreenDialog showScreenDialog;
    /**
     * Bound to the main looper so that dialog, LiveData and session work triggered from command or
     * network callbacks runs on the UI thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public EngineListener(Context context) {
        super(context);
    }

    /**
     * A null message is ignored, and absent attributes default to "" or 0. A type that matches no
     * branch therefore does nothing.
     */
    public void onCmdMessage(EMMessage cmdMessage) {
        if (cmdMessage == null) {
            return;
        }
        String type = cmdMessage.getStringAttribute("type", "");
        String uuid = cmdMessage.getStringAttribute("uuid", "");
        String shareUidSelf = cmdMessage.getStringAttribute("shareUidSelf", "");
        String requestUuid = cmdMessage.getStringAttribute("requestUuid", "");
        String screenStatus = cmdMessage.getStringAttribute("screenStatus", "");
        String channel = cmdMessage.getStringAttribute("meetCode", "");
        String lock = cmdMessage.getStringAttribute("lock", "");
        String classId = cmdMessage.getStringAttribute("courseId", "");
        int bigScreenUid = cmdMessage.getIntAttribute("bigScreenUid", 0);
        LogFacade.getInstance().logger().i(TAG, "onReceiver_CMD_MEET_RTC_STU_SCREEN... = " + type);

        //共享屏幕
        if (TextUtils.equals(type, "showScreen")) {
            // A non-empty channel means a session is already running, so the request is logged and
            // dropped instead of interrupting it.
            if (!TextUtils.isEmpty(LessonOnlineManager.getInstance(context).getChannel())) {
                LogFacade.getInstance().logger().i(TAG, "\u6b63\u5728\u8bfe\u5802\u4e2d\u3002\u3002\u3002\u65e0\u6cd5\u54cd\u5e94");
                return;
            }
            // The sender id is passed on so the dialog can name the requester and a rejection can
            // be sent back to them.
            scheduleShowScreen(cmdMessage.getFrom(), uuid, classId, channel, type, lock, bigScreenUid, requestUuid, shareUidSelf);
        }
        // 学员静音
        else if (TextUtils.equals(type, "screenSoundOp")) { //静音/解除静音
            // Only tag 1 mutes; any other value, including a missing tag (0), unmutes.
            int tag = cmdMessage.getIntAttribute("tag", 0);
            LessonOnlineManager.getInstance(context).setMuted(tag == 1);

        }
        // 取消共享屏幕
        else if (TextUtils.equals(type, "unShowScreen")) {
            // Leaving the session and dismissing the dialog touch UI, so this is posted to the
            // main thread.
            handler.post(() -> {
                stopLessonShowScreen();
            });
        }
        // 大群直播
        else if (TextUtils.equals(type, "broadcastScreen")) { // 大群直播
            if (!TextUtils.isEmpty(LessonOnlineManager.getInstance(context).getChannel())) {
                LogFacade.getInstance().logger().i(TAG, "\u6b63\u5728\u8bfe\u5802\u4e2d\u3002\u3002\u3002\u65e0\u6cd5\u54cd\u5e94");
                return;
            }
            String excludePuids = cmdMessage.getStringAttribute("excludePuids", "");
            // The excluded list lets one broadcast command skip specific accounts; see
            // isExcludedPuid for how a match is decided.
            if (isExcludedPuid(excludePuids)) {
                LogFacade.getInstance().logger().i(TAG, "return excludePuids = " + excludePuids);
                return;
            }

            // Unlike a share request, a broadcast needs no consent, so the meeting info is fetched
            // at once.
            postFetchAndShow(uuid, classId, channel, type, lock, bigScreenUid);

        } else if (TextUtils.equals(type, "unBroadcastScreen")) { // 停止大群直播
            // Only posts an event; whatever subscribes to CmdUndBroadcastScreenEvent does the
            // actual closing.
            stopBroadcastScreen();
        } else if (TextUtils.equals(type, "endMeeting")) {
            // 结束会议
            if (LessonOnlineManager.isActive()) {
                String streamId = LessonOnlineManager.getInstance(context).getChannel();
                // Leaves only when the ending meeting's code matches the active channel, so an end
                // command for another meeting leaves the current session running.
                if (TextUtils.equals(streamId, channel)) {
                    LessonOnlineManager.getInstance(context).leave();
                }
            }
        }
    }

    /**
     * Returns true only when the current account's puid equals the string form of some array
     * element. A null argument, an empty puid or malformed JSON (which is logged) all give false.
     * Example: "[\"12\",456]" with puid "456": the second item is an Integer whose toString is
     * "456", so the result is true.
     */
    public final boolean isExcludedPuid(String excludePuidJson) {
        if (excludePuidJson != null) {
            try {
                String mPuid = AccountManager.getInstance().getAccount().getPuid();
                if (TextUtils.isEmpty(mPuid)) {
                    return false;
                }
                JSONArray puidsArray = new JSONArray(excludePuidJson);
                for (int i = 0; i < puidsArray.length(); i++) {
                    Object item = puidsArray.get(i);
                    if (item != null && TextUtils.equals(item.toString(), mPuid)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                LogFacade.getInstance().logger().i(TAG, "puidsArray\u3002e = " + e);
            }
        }
        return false;
    }

    /**
     * Parses bean.tokens as JSON; a missing key yields "" through optString rather than failing.
     * An empty tokens string returns silently. Any exception, such as a parse error, is logged and
     * nothing is started. Only the "showScreen" and "broadcastScreen" types act.
     */
    public final void handleMeetingResult(MeetingBean bean, String type, String lock, int bigScreenUid) {
        LogFacade.getInstance().logger().debug("onMeetingResult.bean.." + type);
        try {
            String tokensJson = bean.tokens;
            if (TextUtils.isEmpty(tokensJson)) {
                return;
            }
            JSONObject tokens = new JSONObject(tokensJson);
            String rtcScreenToken = tokens.optString("rtc_screen_token");
            String rtcVideoToken = tokens.optString("rtc_video_token");
            String rtmVideoToken = tokens.optString("rtm_video_token");
            String rtcAppId = tokens.optString("rtc_appid");
            if (TextUtils.equals(type, "showScreen")) {//共享屏幕
                // The bean is marked with type 8 and stored on the manager before joining, so the
                // session can read it once started.
                bean.type = 8;
                LessonOnlineManager.getInstance(context).setMeetingBean(bean);
                joinShowScreen(rtcAppId, rtcScreenToken, rtcVideoToken, rtmVideoToken, bean.qrcode, bean.sdkType);
            }
            else if (TextUtils.equals(type, "broadcastScreen")) {//大群直播
                // The meeting's qrcode is used as the channel, and bigScreenUid becomes the shared
                // uid the broadcast screen shows.
                startBroadcastActivity(rtcAppId, rtcVideoToken, bean.qrcode, bigScreenUid, lock);
            }
        } catch (Exception e) {
            LogFacade.getInstance().logger().error("onMeetingResult.bean..e = " + e);
        }
    }

    /**
     * LiveData.observeForever must be called on the main thread, which is why callers reach this
     * only through postFetchAndShow.
     */
    private void fetchMeetingInfo(final String uuid, String classId, final String channel, String type, String lock, int bigScreenUid) {
        MeetingApiHelper.getMeetingLiveData(uuid, classId, channel, "").observeForever(new Observer<Resource2<TData<MeetingBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<MeetingBean>> resource) {
                if (resource.isSuccess()) {
                    TData<MeetingBean> response = resource.data;
                    // Success needs both a result of 1 and non-null data. Otherwise the server's
                    // errorMsg is logged, or a fixed fallback text if that is empty.
                    if (response != null && response.getResult() == 1) {
                        MeetingBean bean = response.getData();
                        if (bean != null) {
                            handleMeetingResult(bean, type, lock, bigScreenUid);
                        } else {
                            LogFacade.getInstance().logger().e(TAG, "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5");
                        }
                    } else {
                        String errorMsg = "";
                        if (response != null) {
                            errorMsg = response.getErrorMsg();
                        }

                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5";
                        }
                        LogFacade.getInstance().logger().e(TAG, errorMsg);
                    }
                } else if (resource.isError()) {
                    Throwable throwable = resource.throwable;
                    String error = "";
                    if (throwable != null) {
                        error = ErrorMessages.getMessage(throwable);
                    }
                    if (TextUtils.isEmpty(error)) {
                        error = "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25\uff0c\u8bf7\u9000\u51fa\u91cd\u8bd5";
                    }
                    LogFacade.getInstance().logger().e(TAG, error);

                }
            }
        });
    }

    /**
     * Captures the top activity and the account puid when the command arrives. A null activity
     * abandons the request before anything is scheduled. The delay is set before that check, but
     * null is never a SplashActivity, so it stays 0 in that case.
     */
    public final void scheduleShowScreen(String fromUid, String uuid, String classId, String channel,
                                    String type, String lock, int bigScreenUid, String requestUuid, String shareUidSelf) {
        final Activity activity = AppLifecycleManager.getInstance().getTopActivity();
        final String mPuid = AccountManager.getInstance().getAccount().getPuid();
        int delay = 0;
        // the splash screen is still in front, wait before asking the user
        if (activity instanceof SplashActivity) {
            delay = 5000;
        }
        if (activity == null) {
            LogFacade.getInstance().logger().e(TAG, "onShowScreen error Activity");
            return;
        }
        LogFacade.getInstance().logger().i(TAG, "onShowScreen...");
        // Posted even with a 0 delay, so the contact lookup and the dialog always start on the
        // main thread.
        handler.postDelayed(() -> queryContactThenShow(fromUid, activity, mPuid, uuid, classId, channel,
                type, lock, bigScreenUid, requestUuid, shareUidSelf), delay);

    }

    private void queryContactThenShow(String from, Activity activity, String mPuid, String uuid, String classId, String channel,
                                      String type, String lock, int bigScreenUid, String requestUuid, String shareUidSelf) {
        // Each value the contact LiveData emits calls showRequestDialog, which closes the previous
        // dialog first, so repeated emissions replace the dialog rather than stack it.
        UserInfoLoadManager.getInstance(context).loadPersonByUid(from)
                .observeForever(contactPersonInfo -> {
                    showRequestDialog(activity, mPuid, uuid, from, classId, channel,
                            type, lock, bigScreenUid, requestUuid, shareUidSelf, contactPersonInfo);
                });
    }

    private void showRequestDialog(Activity activity, String mPuid, String uuid, String fromUid,
                                   String classId, String channel, String type, String lock,
                                   int bigScreenUid, String requestUuid, String shareUidSelf,
                                   ContactPersonInfo contactPersonInfo) {
        // Runs before the null check, so a null contact still closes an older dialog but shows no
        // new one.
        dismissShowScreenDialog();
        if (contactPersonInfo != null) {
            // The top activity is read again because after the delay and lookup the captured one
            // may no longer be in front; the captured one is still used for string lookups.
            Activity activity4Show = AppLifecycleManager.getInstance().getTopActivity();
            if (activity4Show == null) {
                return;
            }
            showScreenDialog = new ShowScreenDialog(activity4Show);
            String name = contactPersonInfo.getName();
            // The message is the contact's name followed by a fixed request text; each button
            // reports the choice to the server rather than acting directly.
            showScreenDialog.setMessage(name + "\u8bf7\u6c42\u5c55\u793a\u4f60\u7684\u5c4f\u5e55")
                    .setCancelButton(activity.getString(R.string.jujue),
                            (dialog, which) -> onRejectShowScreen(mPuid, uuid, fromUid, classId,
                                    channel, type, lock, bigScreenUid, requestUuid, shareUidSelf, dialog, which))//拒绝
                    .setOkButton(activity.getString(R.string.cx_agree),
                            (dialog, which) -> onAgreeShowScreen(mPuid, uuid, fromUid, classId,
                                    channel, type, lock, bigScreenUid, requestUuid, shareUidSelf, dialog, which))//同意
                    .show();
        }
    }


    //接受，投屏
    private void onAgreeShowScreen(String mPuid, String uuid, String fromUid, String classId, String channel,
                                   String type, String lock, int bigScreenUid, String requestUuid, String shareUidSelf, DialogInterface dialog, int which) {
        // Status 1 marks acceptance; onResponse maps it to fetching the meeting and joining.
        updateStuShowRecord(mPuid, 1, uuid, fromUid, classId, channel, type, lock, bigScreenUid, requestUuid, shareUidSelf);
    }

    //拒绝，投屏
    private void onRejectShowScreen(String mPuid, String uuid, String fromUid, String classId, String channel,
                                    String type, String lock, int bigScreenUid, String requestUuid, String shareUidSelf, DialogInterface dialog, int which) {
        // Status 2 marks refusal; onResponse maps it to sending a rejection back to the requester.
        updateStuShowRecord(mPuid, 2, uuid, fromUid, classId, channel, type, lock, bigScreenUid, requestUuid, shareUidSelf);
    }

    //投屏确认
    public final void updateStuShowRecord(String mPuid, int status, String uuid, String fromUid, String classId,
                                    final String channel, String type, String lock, int bigScreenUid, String requestUuid, final String shareUidSelf) {
        // Reports the choice with puid, status, uuid and requestUuid. Only an HTTP success whose
        // JSON result is "1" continues the flow. A result of "0" shows the server's errorMsg, any
        // other result is ignored, and failures are only logged.
        RetrofitProvider.createRetrofitBuilderWithToken().build("https://k.example/").create(CustomerServiceApi.class).updateStuShowRecord(mPuid, status, uuid, requestUuid)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        LogFacade.getInstance().logger().i(TAG, "updateStuShowRecord onFailure" + t.toString());
                    }

                    private void showErrorToast(String msg) {
                        CxToast.makeText(context, msg).show();
                    }

                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        try {
                            if (response.isSuccessful()) {
                                // getString throws JSONException for a missing key, which the
                                // catch below logs, so a malformed body stops the flow silently.
                                JSONObject object = new JSONObject(response.body());
                                String result = object.getString("result");
                                LogFacade.getInstance().logger().i(TAG, "updateStuShowRecord result " + result);
                                if (result.equals("1")) {
                                    if (status == 1) {
                                        postFetchAndShow(uuid, classId, channel, type, lock, bigScreenUid);
                                    } else if (status == 2) {//拒绝
                                        ChatCmdManager.sendRejectScreenShare(fromUid, shareUidSelf);
                                    }
                                } else if (result.equals("0")) {
                                    final String errorMsg = object.getString("errorMsg");
                                    // The toast is posted to the main-thread handler, so it is
                                    // shown there whichever thread runs this callback.
                                    handler.post(() -> showErrorToast(errorMsg));
                                }
                            }

                        } catch (JSONException e) {
                            LogFacade.getInstance().e(TAG, null, e);
                        }
                    }
                });

    }

    /**
     * Used for unShowScreen. It leaves the session and also closes a consent dialog that may still
     * be waiting for an answer.
     */
    private void stopLessonShowScreen() {
        LessonOnlineManager.getInstance(context).leave();
        dismissShowScreenDialog();
    }


    public final void startBroadcastActivity(String rtcAppId, String rtcToken,
                                        String channel, int shareUid, String lock) {
        LogFacade.getInstance().logger().i(TAG, "cmdBroadcastScreen...");
        // Any running broadcast screen is finished first, so a new broadcast restarts it instead
        // of stacking a second copy.
        AppLifecycleManager.getInstance().finishActivity(CmdMeetRtcBroadcastScreenActivity.class);
        Intent intent = new Intent(context, CmdMeetRtcBroadcastScreenActivity.class);
        intent.putExtra("lock", lock);
        intent.putExtra("rtc_appid", rtcAppId);
        intent.putExtra("rtc_video_token", rtcToken);
        intent.putExtra("channel", channel);
        intent.putExtra("shareUid", shareUid);
        // The singleton's context is normally not an Activity, and starting an activity from such
        // a context requires FLAG_ACTIVITY_NEW_TASK.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Initializes the session with rtcToken in the primary token slot, null RTM token and channel
     * keys, and the given lock and shareUid, then sets the SDK type and starts on the top
     * activity.
     */
    public void startCastScreen(String rtcAppId, String rtcToken, String channel, String lock, int shareUid, int sdkType) {
        LogFacade.getInstance().logger().debug(sdkType + " = toShowScreen4Cast... = " + channel);
        Activity activity = AppLifecycleManager.getInstance().getTopActivity();
        String channelKey = null;
        String rtmToken = null;
        String rtmChannelKey = null;
        int autoSubUid = 0;
        LessonOnlineManager.getInstance(context).initRtc(rtcAppId, rtcToken, rtmToken,
                channelKey, rtmChannelKey, channel, 0, 0,
                autoSubUid, "", lock, shareUid);
        LessonOnlineManager.getInstance(context).setSdkType(sdkType);
        LessonOnlineManager.getInstance(context).start(activity);

    }

    public final void joinShowScreen(String rtcAppId, String rtcToken, String rtcVideoToken,
                                String rtmToken, String channel, int sdkType) {
        LogFacade.getInstance().logger().debug(sdkType + " = toShowScreen... = " + channel);
        Activity activity = AppLifecycleManager.getInstance().getTopActivity();
        String channelKey = null;
        int autoSubUid = 0;
        // The video token takes the primary token slot and the screen token the fourth slot; lock
        // is empty and shareUid 0. initRtc and setSdkType must come before start.
        LessonOnlineManager.getInstance(context).initRtc(rtcAppId, rtcVideoToken, rtmToken,
                rtcToken, channelKey, channel, 0, 0,
                autoSubUid, "", "", 0);
        LessonOnlineManager.getInstance(context).setSdkType(sdkType);
        LessonOnlineManager.getInstance(context).start(activity);
        // Unmuting after start means a new share always begins with sound, whatever an earlier
        // screenSoundOp set.
        LessonOnlineManager.getInstance(context).setMuted(false);
    }

    /**
     * Dismisses only a dialog that is showing and whose owning activity is not destroyed, so the
     * dialog's window is never closed after its activity has gone.
     */
    public final void dismissShowScreenDialog() {
        if (showScreenDialog != null && showScreenDialog.isShowing()) {
            if (showScreenDialog.isAlive()) {
                LogFacade.getInstance().i(TAG, "dismissShowScreen...");
                showScreenDialog.dismiss();
            }
        }
    }

    public void stopBroadcastScreen() {
        LogFacade.getInstance().logger().i(TAG, "unBroadcastScreen.CmdUndBroadcastScreenEvent..");
        // Posts to the default EventBus; if nothing is subscribed, the command has no effect.
        EventBus.getDefault().post(new CmdUndBroadcastScreenEvent());
    }

    public final void postFetchAndShow(String uuid, String classId, String channel, String type,
                                  String lock, int bigScreenUid) {
        // Posting moves the observeForever call onto the main thread, both from the command
        // handler and from the Retrofit callback in updateStuShowRecord.
        handler.post(() -> {
            fetchMeetingInfo(uuid, classId, channel, type, lock, bigScreenUid);
        });

    }

    /**
     * Keeps the activity the dialog was built on, so isAlive can report whether that activity is
     * destroyed before dismissal.
     */
    public static class ShowScreenDialog extends CustomDialog {
        public Activity activity;

        public ShowScreenDialog(Activity context) {
            super(context);
            this.activity = context;
        }

        public boolean isAlive() {
            return activity != null && !activity.isDestroyed();
        }
    }

}
