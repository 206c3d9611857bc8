// Stand-in for MobTech's SecVerify one-tap carrier sign-in (com.mob); no carrier is reached, so pre-verify and verify fail: the base of the app's own sign-in page.
package com.mob.secverify.ui.component;

import android.app.Activity;

public abstract class LoginAdapter {
    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
