/*
 * Hosts the cloud recycle bin screen. launch packs a MirrorConfig into a Params parcelable in the
 * intent extras, and onCreate hands those extras to CloudRecycleBinHubFragment.h8 and shows the
 * resulting fragment in the container layout. Back presses go to that fragment first. The
 * lifecycle overrides bracket the base behavior with NBS tracing and app-state calls.
 */
package com.elnoren.mobile.dalnetia.recyclebin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CloudRecycleBinActivity extends BaseActivity {
    /**
     * Set in onCreate and null before it, which is why onBackPressed checks it.
     */
    public CloudRecycleBinHubFragment mHubFragment;

    public NBSTraceUnit _nbs_trace;

    public static void launch(Context context, MirrorConfig mirrorConfig) {
        Intent intent = new Intent(context, CloudRecycleBinActivity.class);
        CloudRecyclerBinFragment.Params params = new CloudRecyclerBinFragment.Params();
        params.setMirror(mirrorConfig);
        Bundle bundle = new Bundle();
        // onCreate passes the whole extras bundle carrying this entry to h8, so this key must
        // match what the fragment side reads.
        bundle.putParcelable("params",params);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent( ev );
        return super.dispatchTouchEvent(ev);
    }

    /**
     * java回退按键
     */
    @Override
    public void onBackPressed() {
        // A true result means the fragment consumed back, so the activity stays open.
        if(mHubFragment!=null&&mHubFragment.onBackPressed()){
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing begun here is closed by activityCreateEndIns at the end of onCreate.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState
        );
        setContentView(com.elnoren.mobile.R.layout.fragment_container);

        mHubFragment = CloudRecycleBinHubFragment.h8(getIntent().getExtras());
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // risk of it being dropped if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.container, mHubFragment).commitAllowingStateLoss();
        getSupportFragmentManager().beginTransaction().replace(com.elnoren.mobile.R.id.container,mHubFragment).commitAllowingStateLoss();NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * java获取物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Each Begin call before super is paired with an End call after it.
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
        // Start and stop are reported to the application state monitor before the base class
        // handles them.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
