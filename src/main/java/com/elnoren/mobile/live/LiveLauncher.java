/*
 * Routes requests to open a live broadcast or its replay. The parse methods turn a JSON string
 * into LiveParams; openLiveSession and openReplaySession then open LaunchLiveActivity at once for
 * float-view reopens or the account's own broadcast. Otherwise checkLiveAndOpen asks the server
 * whether a password is needed. handleVerificationResult then opens the player or
 * LiveVerificationActivity, or, for protocol launches carrying a password, checks it through
 * checkLivePassword and handlePasswordResult. A per-account float-view switch is kept in shared
 * preferences.
 */
package com.elnoren.mobile.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.live.bean.response.LorreRia;
import com.elnoren.mobile.live.bean.response.PwdVerification;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.controllerpanel.MediaCastController;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;

import chat.PasswordCheck;

import live.LiveService2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LiveLauncher {

    /**
     * The key below is suffixed with the account puid, so each account keeps its own float-view
     * switch in this file.
     */
    public static final String FLOAT_VIEW_PREFS_NAME = "sp_float_view_open_status";
    public static final String FLOAT_VIEW_OPEN_KEY = "sp_key_float_view_open_status";

    /**
     * Created lazily by isFloatViewOpen or setFloatViewOpen when still null, then reused by both.
     */
    public static SharedPreferences preferences;


    /**
     * 打开直播
     *
     * @param isForResult      是否通过activity的{@link Activity#startActivityForResult(Intent, int)}方式打开
     * @param requestCode      请求码，{@link Activity#startActivityForResult(Intent, int)}方式使用
     */
    public static void launchLiveForResult(final Context context, String showInvite, String source, String sourceKey, boolean isForResult, int requestCode) {
        // Forwards unchanged; requestCode matters only when isForResult is true and context is an
        // Activity.
        launchLiveActivity(context, showInvite, source, sourceKey, isForResult, requestCode);
    }

    public static void playLive(final Context context, final String liveParamsStr, final String subTitle) {
        // Plain launch: no new-task flag, not from the float view, not by protocol.
        parseAndPlayLive(context, liveParamsStr, subTitle, false, false, false);
    }

    public static void playLiveByProtocol(final Context context, final String liveParamsStr, final String subTitle, boolean isByProtocol) {
        // Only the protocol flag varies; it decides whether a password inside the params is
        // checked directly on the server.
        parseAndPlayLive(context, liveParamsStr, subTitle, false, false, isByProtocol);
    }

    public static void parseAndPlayLive(final Context context, final String liveParamsStr,
                                        final String subTitle, boolean isActivityNewTask, boolean isStartFromFloatView, boolean isByProtocol) {
        // A blank string stops here with the parameter-error toast.
        if (CommonUtils2.isBlank(liveParamsStr)) {
            CxToast.makeText(context, R.string.live_params_error).show();
            return;
        }
        try {
            // org.json first requires the text to be a single JSON object; an array or malformed
            // text throws. Gson then maps the re-serialized object onto LiveParams. Any exception
            // from either step reaches the catch and shows the same error toast.
            JSONObject jsonObject = new JSONObject(liveParamsStr);
            LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
            if (liveParams == null) {
                CxToast.makeText(context, R.string.live_params_error).show();
                return;
            }
            openLiveSession(context, liveParamsStr, liveParams, subTitle, isActivityNewTask, isStartFromFloatView, isByProtocol);
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(context, R.string.live_params_error).show();
        }
    }


    /**
     * 打开直播回放，解析page传递过来的参数
     */
    public static void playReplay(final Context context, final String liveParamsStr, final String subTitle) {
        // Replay counterpart of playLive, with all three flags false.
        parseAndPlayReplay(context, liveParamsStr, subTitle, false, false, false);
    }

    public static void playReplayByProtocol(final Context context, final String liveParamsStr, final String subTitle, boolean isByProtocol) {
        parseAndPlayReplay(context, liveParamsStr, subTitle, false, false, isByProtocol);
    }

    public static void parseAndPlayReplay(final Context context, final String liveParamsStr,
                                          final String subTitle, boolean isActivityNewTask, boolean isStartFromFloatView, boolean isByProtocol) {
        // Parsing and error handling match parseAndPlayLive; only the final routing differs, going
        // to openReplaySession.
        if (CommonUtils2.isBlank(liveParamsStr)) {
            CxToast.makeText(context, R.string.live_params_error).show();
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(liveParamsStr);
            LiveParams liveParams = GsonHolder.gson().fromJson(jsonObject.toString(), LiveParams.class);
            if (liveParams == null) {
                CxToast.makeText(context, R.string.live_params_error).show();
                return;
            }
            openReplaySession(context, liveParamsStr, liveParams, subTitle, isActivityNewTask, isStartFromFloatView, isByProtocol);
        } catch (Exception e) {
            e.printStackTrace();
            CxToast.makeText(context, R.string.live_params_error).show();
        }
    }

    public static void launchLive(final Context context, String showInvite, String source, String sourceKey) {
        launchLiveActivity(context, showInvite, source, sourceKey, false, 0);
    }

    public static void launchLiveActivity(final Context context, final String showInvite, final String source, final String sourceKey,
                                          boolean isForResult, int requestCode) {
        // Opens the launch screen in "live" mode with invite and source extras but no LiveParams.
        hideControlPanel();
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", "live");
        intent.putExtra("showInvite", showInvite);
        intent.putExtra("source", source);
        intent.putExtra("sourceKey", sourceKey);
        // startActivityForResult exists only on Activity, so a non-Activity context falls through
        // to a plain start and requestCode is dropped. Android requires FLAG_ACTIVITY_NEW_TASK
        // when a non-Activity context starts an activity.
        if (isForResult && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void hideControlPanel() {
        // Releases the MediaCastController singleton before the launch paths open a screen.
        MediaCastController.getInstance().release();
    }


    /**
     * 直播流程：
     * 1、请求sever接口，判断是否需要密码，免密直接打开
     * 2、需要密码时，协议方式打开且带有密码的请求sever接口验证密码，否则打开密码验证页面
     * 3、密码验证成功后打开直播
     */
    public static void openLiveSession(final Context context,
                                       final String liveParamsStr /*透传参数，用来在打开直播播放页的时候使用*/,
                                       final LiveParams liveParams,
                                       final String subTitle,
                                       boolean isActivityNewTask,
                                       boolean isStartFromFloatView /*是否是从悬浮框重新打开*/,
                                       boolean isByProtocol /*是否是通过协议方式打开的*/) {
        hideControlPanel();
        // A float-view reopen skips both the owner check and the server check and opens directly.
        if (isStartFromFloatView) {
            startLiveActivity(context, "live", liveParamsStr, liveParams, subTitle, isStartFromFloatView);
        } else {
            //自己的直播直接打开
            if (isSameUser(liveParams)) {
                // The current account's own broadcast opens without asking the server.
                startLiveActivity(context, "live", liveParamsStr, liveParams, subTitle, isStartFromFloatView);
            } else {
                //查询直播是否需要密码验证
                checkLiveAndOpen(context, "live", liveParamsStr, liveParams, subTitle, isStartFromFloatView, isByProtocol);
            }
        }
    }


    public static void openReplaySession(final Context context,
                                         final String liveParamsStr,
                                         final LiveParams liveParams,
                                         final String subTitle,
                                         boolean isActivityNewTask,
                                         boolean isStartFromFloatView /*是否是从悬浮框重新打开*/,
                                         boolean isByProtocol /*是否是通过协议方式打开的*/) {
        hideControlPanel();
        // While LiveRoomState reports a live session in the float view, a replay is refused with a
        // status toast and nothing opens; openLiveSession has no such check.
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(context);
            return;
        }
        if (isStartFromFloatView) {
            startLiveActivity(context, "replay", liveParamsStr, liveParams, subTitle, isStartFromFloatView);
        } else {
            //自己的直播直接打开
            if (isSameUser(liveParams)) {
                startLiveActivity(context, "replay", liveParamsStr, liveParams, subTitle, isStartFromFloatView);
            } else {
                checkLiveAndOpen(context, "replay", liveParamsStr, liveParams, subTitle, isStartFromFloatView, isByProtocol);
            }
        }
    }

    public static void startLiveActivity(Context context, String method, String liveParamsStr, LiveParams liveParams, String subTitle, boolean isStartFromFloatView) {
        // Carries the mode ("live" or "replay"), the raw JSON string and the parsed LiveParams
        // together.
        Intent intent = new Intent(context, LaunchLiveActivity.class);
        intent.putExtra("method", method);
        intent.putExtra("liveParamsStr", liveParamsStr);
        intent.putExtra("liveParams", liveParams);
        intent.putExtra("subTitle", subTitle);
        intent.putExtra("isStartFromFloatView", isStartFromFloatView);

        // For a float-view reopen, the current activity starts the screen with REORDER_TO_FRONT,
        // which brings an existing LaunchLiveActivity in the task forward instead of creating
        // another. If that activity is missing or finishing, the Application context starts it
        // instead and also needs FLAG_ACTIVITY_NEW_TASK.
        if (isStartFromFloatView) {
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            if (activity != null && !activity.isFinishing()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
                return;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppLifecycleManager.getInstance().getApplication().startActivity(intent);
            return;
        }
        // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开密码验证页面
     */
    public static void startVerificationActivity(Context context, String method, String liveParamsStr, LiveParams liveParams, String subTitle, boolean isStartFromFloatView) {
        // Packs the same launch data as startLiveActivity into a single Params extra.
        Intent intent = new Intent(context, LiveVerificationActivity.class);
        LiveVerificationActivity.Params params = new LiveVerificationActivity.Params();
        params.setMethod(method);
        params.setLiveParamsStr(liveParamsStr);
        params.setLiveParams(liveParams);
        params.setSubTitle(subTitle);
        params.setStartFromFloatView(isStartFromFloatView);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }

    public static void checkLiveAndOpen(final Context context, String method, final String liveParamsStr, final LiveParams liveParams,
                                        final String subTitle,
                                        boolean isStartFromFloatView,
                                        boolean isByProtocol) {
        // context is cast to LifecycleOwner, so it must be one, such as an AndroidX activity. The
        // observer is bound to that lifecycle, and handleVerificationResult ignores loading
        // states.
        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveService2.class)
                .checkNewLorreRia(liveParams.getLiveId())
                .observe((LifecycleOwner) context,
                        resource -> handleVerificationResult(context, isByProtocol, liveParams, method, liveParamsStr, subTitle, isStartFromFloatView, resource));
    }

    public static void handleVerificationResult(Context context, boolean isByProtocol, LiveParams liveParams, String method,
                                                String liveParamsStr, String subTitle, boolean isStartFromFloatView,
                                                Resource2 resource) {
        // Null and loading states do nothing. On success with data, a live that needs no password
        // opens the player. A needed password opens the verification page, unless the launch came
        // by protocol with a non-empty pwd, which is checked on the server instead. For example,
        // isByProtocol true with an empty pwd opens the page, while a set pwd calls
        // checkLivePassword. Success with null data, or an error, shows the open-error toast.
        if (resource != null && !resource.isLoading()) {
            if (resource.isSuccess()) {
                PwdVerification data = (PwdVerification) resource.data;
                if (data != null) {
                    if (data.needVerify()) {
                        if (isByProtocol) {
                            if (StringUtils3.isEmpty(liveParams.getPwd())) {
                                startVerificationActivity(context, method, liveParamsStr, liveParams, subTitle, isStartFromFloatView);
                            } else {
                                checkLivePassword(context, method, liveParamsStr, liveParams, subTitle, isStartFromFloatView);
                            }
                        } else {
                            startVerificationActivity(context, method, liveParamsStr, liveParams, subTitle, isStartFromFloatView);
                        }
                    } else {
                        startLiveActivity(context, method, liveParamsStr, liveParams, subTitle, isStartFromFloatView);
                    }
                } else {
                    CxToast.makeText(context, R.string.live_open_error).show();
                }
            } else if (resource.isError()) {
                CxToast.makeText(context, R.string.live_open_error).show();
            }
        }
    }

    /**
     * 检查密码是否正确
     */
    public static void checkLivePassword(Context context, String method, String liveParamsStr, LiveParams liveParams, String subTitle, boolean isStartFromFloatView) {
        // Second request, sending the live id with the password from LiveParams; it has the same
        // LifecycleOwner requirement as checkLiveAndOpen.
        RetrofitProvider.createRetrofit("https://broadcast.example/")
                .create(LiveService2.class)
                .checkLorreRia(liveParams.getLiveId(), liveParams.getPwd())
                .observe((LifecycleOwner) context,
                        resource2 -> handlePasswordResult(context, method, liveParamsStr, liveParams, subTitle, isStartFromFloatView, resource2));
    }

    public static void handlePasswordResult(Context context, String method, String liveParamsStr, LiveParams liveParams,
                                            String subTitle, boolean isStartFromFloatView, Resource2 resource2) {
        // Success and error outcomes post a PasswordCheck on the default EventBus. A validated
        // password posts 1 just before the player opens. An invalid password, null data or an
        // error posts 0, each with the password-error toast. Null and loading states post nothing.
        if (resource2 != null && !resource2.isLoading()) {
            if (resource2.isSuccess()) {
                LorreRia lorreRia = (LorreRia) resource2.data;
                if (lorreRia != null) {
                    if (lorreRia.isValidate()) {
                        EventBus.getDefault().post(new PasswordCheck(1));
                        startLiveActivity(context, method, liveParamsStr, liveParams, subTitle, isStartFromFloatView);
                    } else {
                        EventBus.getDefault().post(new PasswordCheck(0));
                        CxToast.makeText(context, R.string.live_pwd_error).show();
                    }
                } else {
                    EventBus.getDefault().post(new PasswordCheck(0));
                    CxToast.makeText(context, R.string.live_pwd_error).show();
                }
            } else if (resource2.isError()) {
                EventBus.getDefault().post(new PasswordCheck(0));
                CxToast.makeText(context, R.string.live_pwd_error).show();
            }
        }
    }

    public static boolean isSameUser(LiveParams liveParams) {
        // puid is joined with an empty string, so a numeric or null value is compared as text with
        // the current account's puid. A null liveParams gives false.
        return liveParams != null && StringUtils3.isEqual(liveParams.getPuid() + "", AccountManager.getInstance().getAccount().getPuid());
    }

    /**
     * 悬浮播放是否开启
     */
    public static boolean isFloatViewOpen(Context context) {
        // The key is FLOAT_VIEW_OPEN_KEY followed by the current account's puid, so puid 42 gives
        // sp_key_float_view_open_status42. With nothing stored, the switch reads as on.
        Context applicationContext = context.getApplicationContext();
        if (preferences == null) {
            preferences = applicationContext.getSharedPreferences(FLOAT_VIEW_PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = FLOAT_VIEW_OPEN_KEY + AccountManager.getInstance().getAccount().getPuid();
        return preferences.getBoolean(key, true);
    }

    /**
     * 标记悬浮播放状态
     */
    public static void setFloatViewOpen(Context context, boolean isOpen) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // following isFloatViewOpen already sees the new value.
        Context applicationContext = context.getApplicationContext();
        if (preferences == null) {
            preferences = applicationContext.getSharedPreferences(FLOAT_VIEW_PREFS_NAME, Context.MODE_PRIVATE);
        }
        String key = FLOAT_VIEW_OPEN_KEY + AccountManager.getInstance().getAccount().getPuid();
        preferences.edit().putBoolean(key, isOpen).apply();
    }
}
