/*
 * Registers this device with whichever vendor push SDK it supports and binds the resulting token
 * to the EMClient push manager. registerPush is the entry point. It acts only when EMPushHelper
 * reports no push type or NORMAL, then tries HeytapPushManager, PushClient and the
 * MzSystemUtils/PushManager pair in that order and registers with the first that applies. Each
 * register method rechecks its own support test, so it can also be called directly. Tokens reach
 * bindDeviceTokenToEM either at once or from an SDK callback.
 */
package com.elnoren.mobile.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.common.BaseManager;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.push.EMPushHelper;
import com.hyphenate.push.EMPushType;
import com.hyphenate.util.EMLog;
import com.meizu.cloud.pushsdk.PushManager;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.util.VivoPushException;

/**
 * 注册厂商推送, 并将Token绑定到EMClient
 */
public class PushManager2 extends BaseManager {

    public static final String TAG = "CxPushManager";

    public static PushManager2 instance;

    public PushManager2(Context context){
        super(context);
    }

    /**
     * Lazily created with ContextHelper's context; the second null check inside the lock stops two
     * threads from both constructing it.
     */
    public static PushManager2 getInstance(){
        if(instance == null){
            synchronized(PushManager2.class){
                if(instance == null){
                    instance = new PushManager2(ContextHelper.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * 绑定HeytapPush / VivoPush/MeizuPush 的token到 EMClient IM
     */
    public final void bindDeviceTokenToEM(String suffix, String token){
        EMLog.i(TAG, "bindDeviceTokenToEM appid = " + suffix + " token " + token);
        // Either value empty returns before any bind call, so nothing reaches EMClient.
        if (TextUtils.isEmpty(suffix) || TextUtils.isEmpty(token)) {
            return;
        }
        // The outcome is only logged; neither success nor error is reported back to the caller.
        EMClient.getInstance().pushManager().bindDeviceToken(suffix, token, new EMCallBack() {

            @Override
            public void onSuccess(){
                EMLog.i(TAG, "bindDeviceToken onSuccess");
            }

            @Override
            public void onError(int code, String error){
                EMLog.i(TAG, code + " = bindDeviceToken e = " + error);
            }
        });
    }

    /**
     * 注册 Meizu 厂商推送
     */
    public final void registerMeizuPush(){
        if (!MzSystemUtils.isBrandMeizu(context)) {
            return;
        }
        // An existing push id binds straight away. With none, PushManager.register is called and
        // this method makes no bind.
        String pushId = PushManager.getPushId(context);
        EMLog.i(TAG, "registerMeizuPush..pushId = " + pushId);
        if(TextUtils.isEmpty(pushId)){
            PushManager.register(context, "", "");
        }else{
            bindDeviceTokenToEM("", pushId);
        }
    }

    /**
     * 注册 Oppo 厂商推送
     */
    public final void registerOppoPush(){
        if (!HeytapPushManager.isSupportPush(context)) {
            return;
        }
        EMLog.i(TAG, "registerOppoPush..");
        // 注册接口
        HeytapPushManager.register(context, "", "", new ICallBackResultService() {

            @Override
            public void onRegister(int i, String s) {
                EMLog.i(TAG, i + " HeytapPushManager onRegister = " + s);
                // Result code 0 binds the returned registration id; any other code is reported to
                // EMPushHelper as an OPPOPUSH error.
                if (i == 0) {
                    bindDeviceTokenToEM("", s);
                } else {
                    EMPushHelper.getInstance().onErrorResponse(EMPushType.OPPOPUSH, i);
                }
            }

            @Override
            public void onUnRegister(int i) {
                EMLog.i(TAG, "HeytapPushManager onUnRegister = " + i);
            }

            @Override
            public void onGetPushStatus(int i, int i1){
            }

            @Override
            public void onGetNotificationStatus(int i, int i1){
            }

            @Override
            public void onError(int i, String e){
                EMLog.i(TAG, i + " = HeytapPushManager e = " + e);
            }

            @Override
            public void onSetPushTime(int i, String s){
            }

        });

    }

    /**
     * 仅在 EMPushType 为空或 NORMAL 时注册厂商推送，比如：Oppo，Vivo，Meizu
     */
    public void registerPush(){
        EMPushType pushType = EMPushHelper.getInstance().getPushType();
        EMLog.i(TAG, "pushType = "+pushType);
        // Any other push type already chosen by EMPushHelper leaves vendor registration untouched.
        if(pushType == null || pushType == EMPushType.NORMAL){
            if (HeytapPushManager.isSupportPush(context)) {
                registerOppoPush();
            } else if (PushClient.getInstance(context).isSupport()) {
                registerVivoPush();
            } else if (MzSystemUtils.isBrandMeizu(context)) {
                registerMeizuPush();
            } else {
                // With no supported SDK, only the brand and model are logged and nothing is
                // registered.
                EMLog.e(TAG, "registerPush e " + Build.BRAND + " " + Build.MODEL);
            }
        }
    }

    /**
     * 注册 Vivo 厂商推送
     */
    public final void registerVivoPush(){
        if (!PushClient.getInstance(context).isSupport()) {
            return;
        }
        EMLog.i(TAG, "registerVivoPush..");
        try {
            // initialize runs before turnOnPush; a VivoPushException thrown in this block is
            // caught below and only logged.
            PushClient.getInstance(context).initialize();
            // 打开push开关
            PushClient.getInstance(context).turnOnPush(new IPushActionListener() {

                /**
                 * 注册调用后返回状态
                 * @param state 返回状态码 0代表成功
                 */
                @Override
                public void onStateChanged(int state){
                    // Any state other than 0 goes to EMPushHelper as a VIVOPUSH error and binds
                    // nothing.
                    if (state == 0) {
                        String regId = PushClient.getInstance(context).getRegId();
                        String appId = "";
                        String apiKey = "";
                        try {
                            ApplicationInfo appInfo = context
                                    .getPackageManager()
                                    .getApplicationInfo(context.getPackageName(),
                                            PackageManager.GET_META_DATA);
                            // The int app id becomes text; with app id 123 and api key "abc" the
                            // bind suffix is "123abc".
                            appId = appId + appInfo.metaData.getInt("com.vivo.push.app_id");
                            apiKey = appInfo.metaData.getString("com.vivo.push.api_key");
                        } catch (PackageManager.NameNotFoundException e) {
                            // A missing package is only logged, leaving appId and apiKey as they
                            // stood when the exception was thrown.
                            EMLog.e(TAG, "NameNotFoundException: " + e.getMessage());
                        }
                        bindDeviceTokenToEM(appId + "" + apiKey, regId);
                    } else {
                        EMPushHelper.getInstance().onErrorResponse(EMPushType.VIVOPUSH, state);
                    }
                }

            });
        } catch (VivoPushException e) {
            EMLog.e(TAG, "Vivo init failed: " + e.getCode() + " " + e.getMessage());
        }
    }

    /**
     * Unregisters only from HeytapPushManager, and only when that SDK reports support.
     */
    public void unRegisterOppoPush(){
        if (!HeytapPushManager.isSupportPush(context)) {
            return;
        }
        EMLog.i(TAG, "unRegisterOppoPush..");
        HeytapPushManager.unRegister();
    }

}
