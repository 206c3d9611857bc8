/*
 * Shows the album by placing the album fragment in the container, passing the launching intent's
 * extras as the fragment's arguments. When the app config requires real-name verification, the
 * fragment is shown only after the check succeeds, and cancelling the check closes the activity.
 * Results of activities started from this screen are passed to whatever fragment is in the
 * container.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.RealNameHelper;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import config.AppConfig;

@NBSInstrumented
public class AlbumActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.album_main);

        // While verification is required, nothing is placed in the container until onSuccess runs,
        // so until then the layout shows no fragment.
        if (AppConfig.needRealNameAuth) {
            RealNameHelper.checkLiveCertify(this, "当前账号暂未实名认证，根据法律法规规定，使用上传图片/视频到云盘功能时，需要您上传身份信息完成实名认证。",
                    new RealNameHelper.RealNameCallback() {
                @Override
                public void onSuccess() {
                    showAlbumFragment();
                }
            }, new RealNameHelper.CancelCallback() {
                @Override
                public void onCancel() {
                    // Declining verification closes the screen before any fragment has been shown.
                    AlbumActivity.this.finish();
                }
            });
        } else {
            showAlbumFragment();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Uses replace rather than add, so calling this again swaps the fragment instead of stacking a
     * second one over it.
     */
    public final void showAlbumFragment() {
        FragmentManager fm = getSupportFragmentManager();
        AlbumFragment fragment = (AlbumFragment) AlbumFragment.newInstance();
        fragment.setArguments(getIntent().getExtras());
        fm.beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment starts the crop with this activity (ImageCropHelper): its result is handed on.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // The container stays empty while the verification check is pending or after it was
        // cancelled, so the lookup can return null.
        if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
