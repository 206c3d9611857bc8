/*
 * A screen that shows the emoticon picker fragment and hands the chosen emoticon's resource id
 * back to the caller. onCreate inflates the layout, wires the back label and the outer container
 * to onBackPressed, and then mounts the picker. A selection flows from the fragment's listener
 * through returnResult into setResultAndFinish, which sets RESULT_OK with the id under "rid" and
 * closes the screen. The networkbench calls wrap the lifecycle callbacks, touch dispatch and
 * clicks so that library can trace them.
 */
package com.elnoren.mobile.group.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import app.group.ui.NoOpChatListener;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.SmileFragment;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class SelectSmailAndTransBgActivity extends BaseActivity {
    public NBSTraceUnit _nbs_trace;
    public SmileFragment smileFragment;
    /**
     * Static entry used by the picker listener; it only forwards to setResultAndFinish on the
     * given activity.
     */
    public static void returnResult(SelectSmailAndTransBgActivity activity, int rid){
        activity.setResultAndFinish(rid);
    }

    /**
     * The caller reads the id as an int extra named "rid". setResult runs before finish so the
     * result is in place before the screen closes.
     */
    public final void setResultAndFinish(int rid){
        Intent intent = new Intent();
        intent.putExtra("rid",rid);
        this.setResult(RESULT_OK,intent);
        this.finish();
    }

    public final void showSmileFragment(){
        Bundle bundle = new Bundle();
        // Passes a "noDel" flag of 1 to the picker in its arguments bundle.
        bundle.putInt("noDel",1);
        smileFragment = SmileFragment.newInstance(bundle);
        smileFragment.setItemClickListener(new NoOpChatListener() {
            @Override
            public void onSmileSelected(SmileUtils.SmileData data) {
                SelectSmailAndTransBgActivity.returnResult(SelectSmailAndTransBgActivity.this, data.resId);
            }
        });
        // Using replace on rlContainer means a second call swaps in a new picker rather than
        // stacking another one on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.rlContainer, smileFragment).commit();
    }

    @NBSInstrumented
    public class BackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();

            // Both the back label and a tap on the outer container dismiss the screen the same
            // way. No result is set on this path, so the caller gets the default cancelled result.
            if (id == R.id.tvBack) {
                onBackPressed();

            } else if (id == R.id.mainContainer) {
                onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_smail_and_transbg);
        findViewById(R.id.tvBack).setOnClickListener(new BackClickListener());
        findViewById(R.id.mainContainer).setOnClickListener(new BackClickListener());
        showSmileFragment();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onPause() {
        // Passing 0, 0 turns off the enter and exit transition animations as the screen leaves.
        overridePendingTransition(0, 0);
        super.onPause();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
