/*
 * Deprecated activity base that adds shared lifecycle work to DefaultFragmentActivity. It sends
 * analytics pause and resume events, sends start and stop broadcasts through a foreground monitor
 * created in onCreate, and reapplies a stored window brightness on start. It also provides
 * inflation and view-lookup helpers. startFragment rewrites an intent aimed at a Fragment class so
 * it opens FragmentContainerActivity, with the fragment class name in an extra. onStart and onStop
 * use the monitor, so they rely on onCreate having run first.
 */
package com.elnoren.core;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.elnoren.core.util.AndroidUtil;
import com.elnoren.core.util.AppForegroundMonitor;
import com.elnoren.core.util.BrightnessUtil;
import com.elnoren.core.util.StatusBarUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 功能说明:统一处理Activity的生命周期
 */
@Deprecated
public class DefaultActivity extends DefaultFragmentActivity {

    private AppForegroundMonitor appRunningInBackground;

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T create(int layoutId) {
        LayoutInflater localLayoutInflater = LayoutInflater
                .from(this);
        // A null root with attach false means root-level layout parameters from the XML are not
        // applied to the returned view.
        return (T) localLayoutInflater.inflate(layoutId, null, false);
    }


    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Fetched through getInstance with the application context, then initialised before
        // onStart can send broadcasts.
        appRunningInBackground = AppForegroundMonitor.getInstance(getApplicationContext());
        appRunningInBackground.init();
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        appRunningInBackground.sendStartBroadcast();
        //进入时检查brightness是否需要调节
        float b = BrightnessUtil.getBrightness(DefaultActivity.this);
        // A negative value from BrightnessUtil is skipped, leaving the window brightness
        // unchanged.
        if(b>= 0){
            StatusBarUtil.setWindowBrightness(DefaultActivity.this, b);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        appRunningInBackground.sendStopBroadcast();
    }

    /**
     * Passes straight through to the superclass.
     */
    @Override
    public void startActivityForResult(Intent intent,
                                       int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * 以统一的方式启动Fragment
     * @param intent 启动参数,其中Component的类必须为Fragment的子类
     */
    @Override
    public void startFragment(Intent intent) {
        // An intent with no component, such as an implicit one, is rejected with
        // IllegalArgumentException.
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // Example: an intent for fragment class a.b.MyFragment in package a.b is retargeted to
        // a.b's FragmentContainerActivity, with extra "fragment" = "a.b.MyFragment"; the package
        // name is kept from the original component.
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        startActivity(intent);
    }

    @Override
    public <T extends View> T view(int id) {
        // Lookup is delegated to AndroidUtil.
        return AndroidUtil.findActivityView(this, id);
    }

    @Override
    public <T extends View> T view(View parent, int id) {
        return AndroidUtil.findChildView(parent, id);
    }

}
