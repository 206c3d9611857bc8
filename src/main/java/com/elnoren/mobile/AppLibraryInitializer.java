/*
 * Starts the app's third-party SDKs from initThirdParty, in a fixed order on the calling thread
 * apart from one background thread. OAID setup and UMConfigure.preInit run first; the background
 * thread then may delete the HMS push token and afterwards runs the full initUmeng, concurrently
 * with the remaining steps. The agent, chat and call, map and reserved steps share one try, so an
 * exception in one skips those after it, while initMiaoyan and the MirrorController init still
 * run. A flag stored through SharedPrefsUtils under FIRST_DELETE_TOKEN_KEY records whether token
 * deletion has succeeded.
 */
package com.elnoren.mobile;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.CoordType;
import com.baidu.mapapi.SDKInitializer;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.rtc.EaseCallKit;
import com.elnoren.mobile.miaoyan.MobManager;
import com.elnoren.mobile.push.UmengPushHelper;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.networkbench.agent.impl.NBSAppAgent;
import com.uc.crashsdk.export.CrashApi;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.UMShareAPI;

import app.umeng.UmengApi;
import app.umeng.UmengManager;
import appinfo.AppInfo2;
import app.rtc.call.CallKitCallback;
import app.cert2.OnlineCertUpdater;
import config.AppConfig;
import app.mirror.control.MirrorController;
import oaid.CertState;
import oaid.OaidManager;

/**
 * description: 应用内使用的第三方库
 **/
public class AppLibraryInitializer {
    /**
     * Stays false until deleteHuaweiToken succeeds, so while shouldDeleteHmsToken holds the
     * deletion is retried on each launch until then.
     */
    public static final String FIRST_DELETE_TOKEN_KEY = "first_delete_token";

    public static void initThirdParty(Application application) {
        initOaid(application);
        preInitUmeng(application);
        // The token check and full UMConfigure.init run here, off the calling thread, after
        // preInitUmeng has already returned.
        new Thread(() -> {
            checkAndDeleteToken(application);
        }).start();

        // initTingyun catches its own exceptions, so this catch mainly covers initChatCalls,
        // initBaiduMap and initReserved.
        try {
            initTingyun(application);
            initChatCalls(application);
            initBaiduMap(application);
            initReserved(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
        initMiaoyan(application);
        MirrorController.getInstance().init2(application);
    }

    public static void initBaiduMap(Application application) {
        SDKInitializer.setAgreePrivacy(application, true);
        //隐私合规性相关
        LocationClient.setAgreePrivacy(true);
        SDKInitializer.initialize(application);
        SDKInitializer.setCoordType(CoordType.BD09LL);
    }

    public static void initReserved(Application application) {
    }

    /**
     * ChatManager.getInstance is called only to create its instance with the application; the
     * returned value is not kept.
     */
    public static void initChatCalls(Application application) {
        // 初始化音视频通信SDK
        EaseCallKit.getInstance().init(application, new CallKitCallback());
        // 初始化聊天SDK
        ChatManager.getInstance(application);
    }

    public static void initMiaoyan(Application application) {
        //接入秒验
        if (AppConfig.MOB_ENABLED)
            MobManager.init(application, false);
    }

    public static void initTingyun(Application application) {
        try {
            // The inner catch keeps an agent startup failure from reaching initThirdParty, so
            // initChatCalls still runs.
            NBSAppAgent.setCellCollectEnabled(false);
            NBSAppAgent.setLicenseKey("YOUR_TINGYUN_LICENSE_KEY")
                    .setRedirectHost("wkrd.tingyun.com")
                    .setStartOption(511)
                    .start(application);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The cert path is built from the package name, e.g. package com.example.app gives
     * oaid_cert/com.example.app.cert.pem.
     */
    public static void initOaid(Application application) {
        // 证书链接
        CertState certParams = CertState.create()
                // 是否开启debug
                .setDebug(false)
                .setVersion(20230831L)
                .setOaid("oaid_cert/" + application.getPackageName() + ".cert.pem");
        certParams.setCert(new OnlineCertUpdater());
        OaidManager.getInstance().init(application, certParams, new OaidManager.Callback2() {
            @Override
            public void onOaidReady() {
                // Once the OAID is ready, only a signed-in account has its login status refreshed.
                if (!AccountManager.getInstance().isGuest()) {
                    AccountManager.getInstance().refreshLoginStatus();
                }
            }
        });
    }

    public static void initUmeng(Application application) {
        try {
            // The inner catch lets UMConfigure.init run even if UMShareAPI.get fails; the outer
            // Throwable catch also absorbs Errors from the rest.
            try {
                UMShareAPI.get(application);
            } catch (Exception e) {
                e.printStackTrace();
            }
            UMConfigure.init(application, "YOUR_UMENG_APP_KEY",
                    application.getResources().getString(R.string.app_name_study),
                    UMConfigure.DEVICE_TYPE_PHONE,
                    "YOUR_UMENG_PUSH_SECRET");
            Bundle b = new Bundle();
            b.putBoolean("mCallNativeDefaultHandler", true);
            CrashApi.getInstance().updateCustomInfo(b);
            UMConfigure.setLogEnabled(AppInfo2.isDebug());
            // Lifecycle calls made through UmengManager are forwarded to MobclickAgent.
            UmengManager.setApi(new UmengApi() {
                @Override
                public void onResume(Context context) {
                    MobclickAgent.onResume(context);
                }

                @Override
                public void onPause(Context context) {
                    MobclickAgent.onPause(context);
                }
            });
            // Push is initialized before its vendor channels are registered.
            UmengPushHelper pushHelper = UmengPushHelper.getInstance();
            pushHelper.init(application);
            pushHelper.registerVendorChannels(application);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public static void checkAndDeleteToken(Application application) {
        // Defaults to false when the key is unset, so a first launch treats the token as not yet
        // deleted.
        boolean tokenDeleted = (boolean) SharedPrefsUtils.getValue(application, FIRST_DELETE_TOKEN_KEY, false);
        // initUmeng below runs whether or not this branch is taken, and only after
        // deleteHuaweiToken has returned.
        if (AppInfo2.shouldDeleteHmsToken() && !tokenDeleted) {
            com.elnoren.android.log.LogFacade.createWriter().i("ThirdLibraries", "token deleted start.....");
            deleteHuaweiToken(application);
        }
        initUmeng(application);
    }

    public static void deleteHuaweiToken(Application application) {
        try {
            HmsInstanceId.getInstance(application).deleteToken("YOUR_HUAWEI_APP_ID", "HCM");
            com.elnoren.android.log.LogFacade.createWriter().i("ThirdLibraries", "token deleted successfully");
            // Only an ApiException is caught, and it resets the flag to false; the flag turns true
            // only after deleteToken returns normally.
            SharedPrefsUtils.putValue(application, FIRST_DELETE_TOKEN_KEY, true);
        } catch (ApiException e) {
            com.elnoren.android.log.LogFacade.createWriter().e("ThirdLibraries", "deleteToken failed.", e);
            SharedPrefsUtils.putValue(application, FIRST_DELETE_TOKEN_KEY, false);
        }
    }

    /**
     * Only the key and channel are passed at this stage. The full init follows later in initUmeng.
     */
    public static void preInitUmeng(Application application) {
        try {
            UMConfigure.preInit(application, "YOUR_UMENG_APP_KEY",
                    application.getResources().getString(R.string.app_name_study));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
