/*
 * Hosts a UserInfoFragment in a container and hands it the launch extras, "uid" and optionally
 * "puid", as its arguments. The static launchers start the screen either for a result or plainly,
 * and on back the fragment's result intent, if it builds one, is returned with RESULT_OK.
 * Tracing-agent calls bracket each lifecycle step.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class UserInfoActivity extends BaseActivity {

    private UserInfoFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);

        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * The caller gets its answer in onActivityResult with requestCode once the user presses back.
     */
    public static void launchForResult(Activity activity, String uid, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchForResultWithPuid(Activity activity, String uid,String puid, int requestCode) {
        Intent intent = new Intent(activity, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid",puid);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launch(Context context, String uid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as launch, with "puid" added to the extras that become the fragment's arguments.
     */
    public static void launchWithPuid(Context context, String uid,String puid) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("puid",puid);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Tracing starts before super.onCreate so the full load time is timed up to
     * activityCreateEndIns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 启动计算加载时间
       NBSTraceEngine.startTracing(this.getClass().getName());


        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        Bundle bundle = getIntent().getExtras();
        fragment = (UserInfoFragment) fragmentManager.findFragmentById(R.id.container);
        // A new fragment is added only when the fragment manager has not restored the earlier one.
        if (fragment == null) {
            fragment = new UserInfoFragment();
            // The bundle may be null when the activity was started without extras, and the
            // fragment then gets no arguments.
            fragment.setArguments(bundle);
            fragmentManager.beginTransaction().add(R.id.container, fragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onBackPressed() {
        // The result is always RESULT_OK; the fragment only decides whether extra data goes with
        // it.
        Intent intent = fragment.buildResultIntent();
        if (intent == null) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {

        return super.onKeyDown(keyCode, keyEvent);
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
