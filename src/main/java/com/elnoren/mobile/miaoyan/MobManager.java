/*
 * Singleton that drives the SecVerify one-click login for both login and register. init configures
 * the SDK with a custom page class and manual page closing, records the policy grant, and
 * pre-fetches the number. startVerify sets the static mode, informs the caller's listener, checks
 * the network, then calls SecVerify.verify. On completion the token is passed to MobHandler login
 * or register according to the mode. MobLoginPage calls start on create and release on destroy,
 * which bound the lifetime of mobHandler and listener.
 */
package com.elnoren.mobile.miaoyan;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import storage.PreferenceStore;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.account.LoginActivity;
import com.elnoren.mobile.study.account.QuickLoginSelector;
import com.elnoren.study.account.AccountManager;
import app.show.ShowFlag;
import app.util4.CommonUtils2;
import com.mob.MobSDK;
import com.mob.secverify.PreVerifyCallback;
import com.mob.secverify.SecVerify;
import com.mob.secverify.VerifyCallback;
import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.datatype.VerifyResult;

import org.greenrobot.eventbus.EventBus;

/**
 * 闪验登录/注册处理器
 */
public class MobManager {

    /**
     * Used by MobLoginPage as the document link for every operator code.
     */
    public final static String CONTRACT_URL = "https://wap.cmpassport.com/resources/html/contract.html";
    public final static String CONTRACT_URL_ALT = "https://wap.cmpassport.com/resources/html/contract.html";
    public final static String CONTRACT_URL_BACKUP = "https://wap.cmpassport.com/resources/html/contract.html";
    public final static String EMPTY_URL = "";

    /**
     * Created eagerly; getInstance always returns this one object.
     */
    public final static MobManager INSTANCE = new MobManager();
    @Nullable
    public MobHandler mobHandler;
    @Nullable
    public QuickLoginSelector.QuickLoginListener listener;
    /**
     * Static and defaulting to Login; startVerify overwrites it and MobLoginPage reads it to pick
     * texts.
     */
    public static Mode mode = Mode.Login;

    public enum Mode {
        Login,
        Register,
    }

    public static void finishAuthPage() {
        SecVerify.finishOAuthPage();
    }

    public static MobManager getInstance() {
        return INSTANCE;
    }

    /**
     * Always posts show=false, which hides MobLoginPage's loading view.
     */
    public static void postLoadingEvent() {
        EventBus.getDefault().post(new ShowFlag(false));
    }

    public static void init(Context context, boolean debug) {
        SecVerify.setDebugMode(debug);
        SecVerify.setTimeOut(15 * 1000);
        SecVerify.closeOrientationDetector(true);

        //自定义授权页面
        SecVerify.setAdapterClass(MobLoginPage.class);

        //设置授权页面由OAuth服务完成返回时，SDK是否自动关闭授权页面
        SecVerify.autoFinishOAuthPage(false);
        // With released false the grant is submitted only on the first run, tracked by a
        // preference flag.
        grantPolicy(context, false);
        preVerify();
    }

    public static void openLoginPage() {
        // LoginActivity is launched with 3 only if a usable activity exists, but the authorization
        // page is closed in either case, since autoFinishOAuthPage is off.
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null && !activity.isFinishing()) {
            LoginActivity.launch(activity, 3);
        }
        finishAuthPage();
    }

    /**
     * 预取号
     */
    public static void preVerify() {
        // When login is disabled no pre-fetch is made; otherwise both outcomes of the pre-fetch
        // are ignored.
        boolean banQuickLogin = AccountManager.getInstance().isLoginDisabled();
        if (banQuickLogin) {
            return;
        }
        SecVerify.preVerify(new PreVerifyCallback() {
            @Override
            public void onComplete(Void data) {
            }

            @Override
            public void onFailure(VerifyException e) {
            }
        });
    }

    /**
     * released true submits the grant on every call. Otherwise the policy_grant flag limits it to
     * once: on the first call the flag is false, so the grant is submitted and true is stored;
     * later calls read true and do nothing.
     */
    public static void grantPolicy(Context context, boolean released) {
        if (released) {
            MobSDK.submitPolicyGrantResult(true);
        } else {
            SharedPreferences preferences = PreferenceStore.open(context, "");
            boolean checkFirst = preferences.getBoolean("policy_grant", false);
            if (!checkFirst) {
                MobSDK.submitPolicyGrantResult(true);
                PreferenceStore.open(context, "").edit().putBoolean("policy_grant", true).apply();
            }
        }
    }

    public void start() {
        // Any listener left from startVerify gets onCancel(true) in Login mode and onCancel(false)
        // in Register mode.
        if (listener != null) {
            listener.onCancel(mode == Mode.Login);
        }
        // Created once per page life; its callback opens the regular login page after account
        // success.
        if (mobHandler == null) {
            mobHandler = new MobHandler();
            mobHandler.setCallback(() -> openLoginPage());
        }
    }

    public void release() {
        listener = null;
        if (mobHandler != null) {
            mobHandler.destroy();
        }
        mobHandler = null;
    }

    /**
     * 开启一键登录
     */
    public void startVerify(Context context, boolean loginMode, QuickLoginSelector.QuickLoginListener quickLoginListener) {
        // Mode is set before any callback, so the listener and the page both see the new mode.
        mode = loginMode ? Mode.Login : Mode.Register;
        if (quickLoginListener != null) {
            // onSuccess is called before the network check, so when offline the same listener then
            // also receives onFailure.
            quickLoginListener.onSuccess(loginMode);
        }
        // When offline the listener is not stored and verify is never called.
        if (!CommonUtils2.isNetworkAvailable(context)) {
            if (quickLoginListener != null) {
                quickLoginListener.onFailure(loginMode);
            }
            return;
        }
        listener = quickLoginListener;
        SecVerify.verify(new VerifyCallback() {
            @Override
            public void onOtherLogin() {
            }

            @Override
            public void onUserCanceled() {
            }

            @Override
            public void onComplete(VerifyResult data) {
                // A missing result, or a handler already released by release(), shows a toast and
                // closes the page.
                if (data == null || mobHandler == null) {
                    CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "").show();
                    MobManager.finishAuthPage();
                    return;
                }
                String token = data.getToken();
                String opToken = data.getOpToken();
                String operator = data.getOperator();
                // Both branches pass the same three values; only the backend call differs.
                if (mode == Mode.Login) {
                    mobHandler.login(token, opToken, operator);
                } else {
                    mobHandler.register(token, opToken, operator);
                }
            }

            @Override
            public void onFailure(VerifyException e) {
                LogFacade.createWriter().e("", e.toString());
                // If the authorization page is gone or finishing, the failure goes to the listener
                // and state is released here. Otherwise the error code and message are shown and
                // the page is closed, and release happens later in MobLoginPage.onDestroy.
                Activity authPageActivity = SecVerify.getAuthPageActivity();
                if (authPageActivity == null || authPageActivity.isFinishing()) {
                    if (listener != null) {
                        listener.onFailure(loginMode);
                    }
                    release();
                } else {
                    CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), e.getCode() + "" + e.getMessage()).show();
                    MobManager.finishAuthPage();
                }
            }
        });
    }
}
