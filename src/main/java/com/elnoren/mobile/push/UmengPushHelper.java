/*
 * Connects the app to the Umeng push SDK and keeps the server told which device token belongs to
 * the signed-in account. init stores the context, registers this object with PushDispatcher,
 * registers with PushAgent and installs the message and click handlers; a successful registration
 * moves to the main thread and passes the token to PushDispatcher. onToken uses the stored token
 * and its upload time to decide whether to save the token and post it through addClient, while
 * cancelClient posts a logoff and clears the upload time. State is shared through PushPrefs and
 * the lastTokenKey field, and init must run before any method that uses context or pushAgent.
 */
package com.elnoren.mobile.push;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.rss.PostRequestTask;
import app.util4.PermissionHelper;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.push.service.UmengNotificationService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.util.AppConfig;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;
import com.umeng.socialize.PlatformConfig;

import java.util.HashMap;
import java.util.Objects;

import appinfo.AppInfo2;

import org.android.agoo.honor.HonorRegister;
import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;

public class UmengPushHelper implements PushEventListener {
    public static final String TAG = "UmengHelper";

    /**
     * Process-wide instance, created lazily by getInstance.
     */
    public static UmengPushHelper instance;

    public static final String ACTION_UPDATE_STATUS = "com.umeng.message.example.action.UPDATE_STATUS";

    public Context context ;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Assigned in init; receives the custom messages that onMessage2 forwards.
     */
    public PushListener listener;
    /**
     * Token and account of the last request sent by addClient; a repeat with both equal is skipped
     * until cancelClient resets this field.
     */
    public PushTokenKey lastTokenKey;

    public PushAgent pushAgent;

    /**
     * Creates the instance under the class lock, checked twice, so callers that arrive together
     * the first time get the same object.
     */
    public static UmengPushHelper getInstance(){
        if (instance == null){
            synchronized (UmengPushHelper.class) {
                if (instance == null) {
                    instance = new UmengPushHelper();
                }
            }
        }
        return instance;
    }

    @Override
    public void onMessage2(Context context, String customMessage) {
        if (listener != null) {
            listener.onMessage(context, customMessage);
        }
    }

    @Override
    public void onToken(Context context, String token) {
        // When this ends up true, the method returns without saving or uploading.
        boolean needUpdate;
        if (PushPrefs.getStringPref(context, "token").equals(token)) {
            needUpdate = false;
            String tokenTime = PushPrefs.getStringPref(context, "token_Time");
            try {
                // The upload is skipped only when the incoming token equals the stored one and its
                // upload time is present and at most 24 hours old. A different token, an empty
                // time, a time more than 24 hours old or a time that fails to parse all fall
                // through. For example, the same token uploaded 30 hours ago makes
                // isTokenTimeValid return false, so the token is saved and sent again.
                if (!TextUtils.isEmpty(tokenTime) && PushPrefs.isTokenTimeValid(tokenTime, 24)) {
                    needUpdate = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (needUpdate) {
                return;
            }
        }
        // The token is saved before the upload because uploadToken reads it back from PushPrefs.
        PushPrefs.saveToken(context, token);
        uploadToken(context);
    }

    @Override
    public void onNotification(Context context, String alert, String title, String customMessage) {

    }

    @Override
    public void onError(Context context, int reason) {

    }

    public void uploadToken(Context context) {
        addClient(context, PushPrefs.getStringPref(context, "token"));
    }

    /**
     * Sends the token only when it is non-empty and the account has a puid; otherwise nothing is
     * sent and no upload time is recorded.
     */
    public void addClient(final Context context, String token) {
        if (!TextUtils.isEmpty(token)) {
            if (TextUtils.isEmpty(AccountManager.getInstance().getAccount().getPuid())) {
                return;
            }
            // The key captures the current puid, so the same token under a different account still
            // gets posted.
            PushTokenKey tokenKey = new PushTokenKey(token);
            if (lastTokenKey != null && lastTokenKey.equals(tokenKey)) {
                return;
            } else {
                // The key is stored before the request finishes, so a second call with the same
                // token and account is skipped whatever the outcome of the first request.
                lastTokenKey = tokenKey;
            }
            PostRequestTask postRequestTask = new PostRequestTask();
            postRequestTask.setTaskListener(new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    // The result is cast to Integer, so the task must deliver an Integer state.
                    // Saving the token time here starts the 24-hour window that onToken checks.
                    int state = (Integer) result;
                    PushPrefs.setIntPref(context, PushPrefs.KEY_ADD_CLIENT_STATE, state);
                    PushPrefs.saveTokenTime(context);
                }
            });
            String fid = AccountManager.getInstance().getAccount().getFid();
            postRequestTask.execute(ApiUrls.registerUmengUrl(
                    AccountManager.getInstance().getAccount().getPuid()
                    ,fid
                    ,AppConfig.PRODUCT_ID + ""
                    ,token));
        }
    }

    /**
     * Clearing lastTokenKey lets the next addClient post again, even with the same token and
     * account.
     */
    public void cancelClient(final Context context, final TaskListener taskListener){
        lastTokenKey = null;
        PostRequestTask postRequestTask = new PostRequestTask();
        postRequestTask.setTaskListener(new TaskCallback() {
            @Override
            public void onPostExecute(Object result) {
                int state = (Integer)result;
                PushPrefs.setIntPref(context,PushPrefs.KEY_CANCEL_CLIENT_STATE, state);
                // An empty upload time makes the next onToken with the same token upload it again.
                // The caller's listener runs only after the preferences are updated.
                PushPrefs.clearTokenTime(context);
                if (taskListener != null){
                    taskListener.onPostExecute(result);
                }
            }
        });
        // Uses the stored token, which is "" if none was ever saved.
        String token = PushPrefs.getStringPref(context, PushPrefs.KEY_TOKEN);
        String fid = AccountManager.getInstance().getAccount().getFid();
        postRequestTask.execute(ApiUrls.logoffUmengUrl(
                AccountManager.getInstance().getAccount().getPuid()
                ,fid
                ,AppConfig.PRODUCT_ID + ""
                ,token));
    }

    /**
     * Reads context, so this works only after init has set it; the SDK and app versions are fixed
     * literals, not read from the package.
     */
    public final void logDeviceInfo() {
        String packageName = context.getPackageName();
        String driverToken = PushAgent.getInstance(context).getRegistrationId();
        String sdkVersion = "6.6.1";
        String appVersionName = "6.2.7";
        int appVersionCode = 1037;
        String text = String.format("DeviceToken:%s\nSdkVersion:%s\nAppVersionCode:%s\nAppVersionName:%s",
                driverToken, sdkVersion, appVersionCode, appVersionName);
        LogFacade.createWriter().d(TAG, "应用包名:" + packageName + "\n" + text);
    }

    public void init(Context context) {
        this.context = context;
        this.listener = PushMessageListener.getInstance();
        // Registers this object, as a PushEventListener, with PushDispatcher, which the
        // registration callbacks below notify.
        PushDispatcher.getInstance().setListener(this);

        pushAgent = PushAgent.getInstance(context);

        // 注册推送服务
        pushAgent.setResourcePackageName("com.elnoren.mobile");
        pushAgent.setNotificationChannelName("离线推送");
        pushAgent.register(new UPushRegisterCallback() {

            @Override
            public void onSuccess(final String deviceToken) {
                LogFacade.createWriter().t().i(TAG, "友盟推送注册成功：deviceToken：-------->  " + deviceToken);
                if (!TextUtils.isEmpty(deviceToken)) {
                    // The work moves to the main thread through mainHandler before the preferences
                    // are touched and the token is dispatched.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            String lastToken = PushPrefs.getStringPref(UmengPushHelper.this.context, PushPrefs.KEY_TOKEN);
                            // If no token is stored, or the stored one differs from the new one,
                            // the upload time is cleared so that onToken will not skip the upload;
                            // a matching token keeps its time.
                            if (!TextUtils.isEmpty(lastToken)) {
                                if (!lastToken.equals(deviceToken)) {
                                    PushPrefs.clearTokenTime(UmengPushHelper.this.context);
                                }
                            } else {
                                PushPrefs.clearTokenTime(UmengPushHelper.this.context);
                            }
                            PushDispatcher.getInstance().notifyToken(UmengPushHelper.this.context, deviceToken);
                        }
                    });

                }
            }

            @Override
            public void onFailure(String code, String msg) {
                LogFacade.createWriter().t().e(TAG, "注册失败：-------->  " + "s:" + code + ",s1:" + msg);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reports the failure with reason 1, on the main thread.
                        PushDispatcher.getInstance().notifyError(UmengPushHelper.this.context, 1);
                    }
                });
            }
        });

        pushAgent.setPushIntentServiceClass(UmengNotificationService.class);

        // logDeviceInfo and the handler setup rely on the context assigned at the top of this
        // method.
        logDeviceInfo();
        setupMessageHandler();
        setupClickHandler();
    }

    /**
     * Does nothing unless PermissionHelper.isGranted returns true. The Huawei call casts context
     * to Application, so callers must pass the Application object, or the cast throws
     * ClassCastException.
     */
    public void registerVendorChannels(Context context) {
        if (PermissionHelper.isGranted(context)){
            // 微信分享
            PlatformConfig.setWXFileProvider(AppInfo2.getApplicationId() + ".appFileProvider");
            // QQ分享
            PlatformConfig.setQQFileProvider(AppInfo2.getApplicationId() + ".appFileProvider");
            MiPushRegistar.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
            HuaWeiRegister.register((Application) context);
            MeizuRegister.register(context, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

            OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
            VivoRegister.register(context);
            HonorRegister.register(context);
        }
    }

    // 自定义消息接收器
    public void setupMessageHandler() {
        UmengMessageHandler messageHandler = new UmengMessageHandler() {
            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // new Handler() binds to the Looper of the calling thread, so that thread must
                // have one. The posted task records a click for the message and shows its custom
                // text in a toast.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        UTrack.getInstance(UmengPushHelper.this.context).trackMsgClick(msg);
                        CxToast.makeText(context, msg.custom).setDuration(1).show();
                    }
                });
            }

            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
            }

            @Override
            public Notification getNotification(Context context, UMessage msg) {
                LogFacade.createWriter().d(TAG, "getNotification 111 msg=" + msg + ", msg.builder_id=" + msg.builder_id);
                // builder_id 1 and every other value both return the SDK's default notification.
                if (msg.builder_id == 1) {
                    return super.getNotification(context, msg);
                } else {
                    return super.getNotification(context, msg);
                }
            }
        };
        PushAgent.getInstance(context).setMessageHandler(messageHandler);
    }

    // 自定义通知处理
    public void setupClickHandler() {
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                // Each click path logs the message and then runs the superclass behaviour
                // unchanged.
                LogFacade.createWriter().d(TAG, "launchApp msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                super.launchApp(context, msg);
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                LogFacade.createWriter().d(TAG, "openActivity msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                super.openActivity(context, msg);
            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                LogFacade.createWriter().d(TAG, "openUrl msg=" + msg.toString() + ", msg.custom=" + msg.custom);
                super.openUrl(context, msg);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                HashMap<String, String> map = new HashMap<>();
                map.put("msg_id", msg.msg_id);
                LogFacade.createWriter().d(TAG, "dealWithCustomAction msg=" + msg.toString() + ", msg.custom=" + msg.custom);
            }
        };
        PushAgent.getInstance(context).setNotificationClickHandler(notificationClickHandler);
    }

    /**
     * Adds and then sets a fixed alias of a fixed type through pushAgent, which init must have
     * assigned; both callbacks ignore the result.
     */
    public final void setupAlias() {
        pushAgent.addAlias("xxxx", "aaaa", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });

        pushAgent.setAlias("xxxx", "aaaa", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean isSuccess, String message) {

            }
        });
    }

    /**
     * Adds two fixed tags; the callback ignores the outcome.
     */
    public final void addTags2() {
        pushAgent.getTagManager().addTags(new TagManager.TCallBack() {
            @Override
            public void onMessage(final boolean isSuccess, final ITagManager.Result result) {
            }
        }, "movie", "sport");
    }

    /**
     * Identifies one addClient request as the token plus the puid read at construction. Equality
     * needs both fields to match, so equal tokens under different accounts count as different
     * keys.
     */
    public static class PushTokenKey {
        public String puid;
        public String token;

        public PushTokenKey(String token) {
            this.token = token;
            puid = AccountManager.getInstance().getAccount().getPuid();
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PushTokenKey that = (PushTokenKey) o;
            // Objects.equals treats two null values as equal, so two keys whose puids are both
            // null still match on token alone.
            return Objects.equals(token, that.token) && Objects.equals(puid, that.puid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(token, puid);
        }
    }
}
