// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail.
package com.mob.secverify;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.mob.secverify.common.exception.VerifyException;
import com.mob.secverify.ui.component.LoginAdapter;

public class SecVerify {
    /** MobTech's code for "no carrier network to verify over". */
    static final int CODE_NO_CARRIER = 6119140;

    private static Class<? extends LoginAdapter> adapterClass;
    private static int timeOut;

    public static void setDebugMode(boolean debug) {
    }

    public static void setTimeOut(int ms) {
        timeOut = ms;
    }

    public static void closeOrientationDetector(boolean close) {
    }

    public static void setAdapterClass(Class<? extends LoginAdapter> cls) {
        adapterClass = cls;
    }

    public static void autoFinishOAuthPage(boolean auto) {
    }

    public static void finishOAuthPage() {
    }

    /** The sign-in page is never opened here. */
    public static Activity getAuthPageActivity() {
        return null;
    }

    public static void preVerify(PreVerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure(new VerifyException(CODE_NO_CARRIER, "carrier sign-in not available")));
    }

    public static void verify(VerifyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() ->
                callback.onFailure(new VerifyException(CODE_NO_CARRIER, "carrier sign-in not available")));
    }
}
