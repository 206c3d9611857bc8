/*
 * Obtains the device OAID from the MSA SDK off the main thread and serves it from memory or
 * OaidStorage. init records the application context and settings, then startAsyncInit marks
 * LOADING and runs initSdk on a new thread; the SDK hands its supplier to handleSupplier, which
 * sets state and the value and saves a good one. checkCertUpdate passes a newer online certificate
 * to the CertChecker, and an accepted one is saved and starts a fresh init. handleSupplier
 * schedules the callback on the main thread five seconds after an OAID differing from the stored
 * one arrives.
 */
package oaid;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.elnoren.securitylib.cert.OnlineCert;
import com.elnoren.securitylib.oaid.OAidError;

import app.cert.CertManager;
import app.cert.CertUpdateInfo;

public class OaidManager {
    static {
        // Loaded once when the class is initialized, so the native code is in place before any
        // MdidSdkHelper call made here.
        System.loadLibrary("msaoaidsec");
    }

    public static final class Holder {
        public static final OaidManager INSTANCE = new OaidManager();
    }

    public static OaidManager getInstance() {
        return Holder.INSTANCE;
    }

    public OaidManager() {
        certState = CertState.create();
    }

    public Callback2 callback;
    public Context appContext;
    public boolean certInited;
    public String oaid = "";
    public static final int STATE_LOADING = 1;
    public static final int STATE_SUCCESS = 2;
    public static final int STATE_FAILED = 3;
    /**
     * Written by startAsyncInit, initSdk and handleSupplier and read by getOaid, possibly on
     * different threads; 0 until the first startAsyncInit.
     */
    public volatile int state;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public CertState certState;

    //处理证书更新结果
    private void onCertResult(OnlineCert onlineCert, CertUpdateInfo result) {
        // STATUS_NONE means nothing to do and STATUS_DONE means a newer cert was accepted; any other
        // status is logged as a failure.
        if (result.getStatus() == CertUpdateInfo.STATUS_NONE) {
            logDebug("oaid cert is the latest version");
        } else if (result.getStatus() == CertUpdateInfo.STATUS_DONE) {
            CertManager.saveCert(appContext, onlineCert);
            // Cleared so the next initSdk calls InitCert again with the newly saved cert instead
            // of skipping it.
            certInited = false;
            startAsyncInit();
        } else {
            logDebug("oaid cert update failed");
        }
    }

    private void handleSupplier(Context context, IdSupplier supplier) {
        String oaid;
        // A null, unsupported or limited supplier records an error value built by OAidError and
        // marks the state failed; the stored OAID is left untouched.
        if (supplier == null || !supplier.isSupported()) {
            state = STATE_FAILED;
            oaid = OAidError.errorOAid(supplier);
            this.oaid = oaid;
            logDebug("OAid_SDK返回失败：" + oaid);
            return;
        }
        if (supplier.isLimited()) {
            state = STATE_FAILED;
            oaid = OAidError.errorOAid(supplier);
            this.oaid = oaid;
            logDebug("OAid_SDK返回失败：" + oaid);
            return;
        }
        state = STATE_SUCCESS;
        oaid = supplier.getOAID();
        String oldKey = OaidStorage.getOaid(context);

        OaidStorage.saveOaid(appContext, oaid);
        this.oaid = oaid;
        if (!TextUtils.isEmpty(oldKey) && !TextUtils.equals(oldKey, oaid)) {//旧oaid非空且与新值不同时，通知上层更换
            scheduleRetry();
        }
    }

    //通知使用者oaid已经准备好
    private void notifyCallback() {

        if (callback != null) {
            callback.onOaidReady();
        }
    }

    //5秒后通知使用者
    public final void scheduleRetry() {
        mainHandler.postDelayed(() -> {
            notifyCallback();
        }, 5000);
    }


    public final void startAsyncInit() {
        state = STATE_LOADING;
        new Thread(OaidManager.this::initSdkInBackground).start();
    }

    private void initSdkInBackground() {
        String cert = CertManager.resolveCert(appContext, certState);
        if (TextUtils.isEmpty(cert)) {
            cert = "";
        }
        initSdk(appContext, cert);
    }

    /**
     * 证书版本发生变化时，重新再刷一次。
     */
    public void checkCertUpdate(final OnlineCert certInfo) {
        // Only a version strictly above certState's proceeds; equal or older ones return at once.
        if (certInfo.getCertificateVersion() <= certState.getVersion()) {
            return;
        }
        OnlineCert oldCert = CertManager.loadCachedCert(appContext);

        if (certState.getCert() != null) {
            final LiveData<CertUpdateInfo> liveData = certState.getCert().check(appContext, certInfo, oldCert);
            // observeForever must run on the main thread, so checkCertUpdate must be called there;
            // each emitted result goes to onCertResult with the same certInfo.
            liveData.observeForever(result -> onCertResult(certInfo, result));
        }
    }

    public String getOaid() {
        String curOaid = "";

        // An empty or error-marked in-memory value falls back to the stored OAID. Example: oaid
        // still "" while loading and nothing stored gives OAID_LOADING's value; once a supplier id
        // is held it is returned directly.
        if (TextUtils.isEmpty(oaid) || OAidError.isErrorOAid(oaid)) {
            curOaid = OaidStorage.getOaid(appContext);
        } else {
            curOaid = oaid;
        }
        if (TextUtils.isEmpty(curOaid)) {
            if (state == STATE_LOADING) {
                curOaid = OAidError.OAID_LOADING.value();
            } else if (state == STATE_FAILED) {
                curOaid = OAidError.OAID_UPDATE_FAIL.value();
            } else {
                // Reached with state SUCCESS or the initial 0, returning the in-memory value,
                // which here is "" or error-marked.
                curOaid = oaid;
            }
        }

        return curOaid;
    }

    public String getCachedOaid() {
        return OaidStorage.getOaid(appContext);
    }


    /**
     * 初始化证书与 MSA SDK
     */
    public final synchronized void initSdk(Context cxt, String cert) {
        // InitCert runs until it once reports success; a throw leaves certInited false so a later
        // call retries.
        if (!certInited) {
            try {
                certInited = MdidSdkHelper.InitCert(cxt, cert);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Stays 0 if InitSdk throws, which the check below treats as a failure.
        int ret = 0;
        try {
            ret = MdidSdkHelper.InitSdk(cxt, true, true, false, false, _supplier -> {
                handleSupplier(cxt, _supplier);
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // 1008610 与 1008614 以外的返回值视为初始化失败
        if (ret != 1008610
                && ret != 1008614) {
            state = STATE_FAILED;
            oaid = OAidError.errorOAid(ret);
        }
        logDebug("OAid_SDK初始化:" + OAidError.msg(ret));
    }


    public void init(Context context, CertState certState, Callback2 callback) {
        // Set before startAsyncInit because the background thread and later checkCertUpdate and
        // getOaid calls read appContext.
        appContext = context.getApplicationContext();

        if (certState != null) {
            this.certState = certState;
        }

        this.callback = callback;

        startAsyncInit();
    }

    public interface Callback2 {
        void onOaidReady();
    }

    public final void logDebug(String msg) {
        if (certState.isDebug())
            Log.d("cx_oaid::", msg);
    }
}
