/*
 * Holds the settings used to launch an activity: the Intent, an optional request code and the
 * enter and exit animation resources. Fields are public and also reachable through getters and
 * setters.
 */
package com.elnoren.mobile.main.ui;

import android.content.Intent;

/**
 * activity启动的参数
 */
public class ActivityLaunchParams {
    public Intent intent;
    public int requestCode;
    public int enterAnim;
    public int exitAnim;

    public ActivityLaunchParams(Intent intent, int enterAnim, int exitAnim) {
        // requestCode stays at Integer.MIN_VALUE until setRequestCode replaces it, because the
        // constructor takes no request code.
        this.requestCode = Integer.MIN_VALUE;
        this.intent = intent;
        this.enterAnim = enterAnim;
        this.exitAnim = exitAnim;
    }

    public int getEnterAnim() {
        return enterAnim;
    }

    public int getExitAnim() {
        return exitAnim;
    }

    public Intent getIntent() {
        return intent;
    }

    public int getRequestCode() {
        return this.requestCode;
    }

    public void setEnterAnim(int enterAnim) {
        this.enterAnim = enterAnim;
    }

    public void setExitAnim(int exitAnim) {
        this.exitAnim = exitAnim;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void setRequestCode(int requestCode) {
        this.requestCode = requestCode;
    }

}
