/*
 * Hosts the new bookshelf screen. The two static launchers put the caller's classify string into
 * the intent extras, and onCreate passes those same extras to NewBookShelfFragment, which it adds
 * to R.id.content under the tag "BookShelf". Each lifecycle override wraps its super call in NBS
 * instrumentation calls, with the begin call before super and the end call after it, so the super
 * call has to stay between them. Touches are reported to NBS before normal dispatch.
 */
package com.elnoren.bookshelf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.core.DefaultFragmentActivity;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NewBookShelfActivity extends DefaultFragmentActivity {

    public NBSTraceUnit _nbs_trace;
    /**
     * Starts the screen from an activity without expecting a result. Despite its name, the
     * fragment parameter is the calling activity and serves as the intent's context.
     */
    public static void launch(Activity fragment, String classify) {
        Bundle bundle = new Bundle();
        bundle.putString("classify", classify);
        Intent launcher = new Intent(fragment, NewBookShelfActivity.class);
        launcher.putExtras(bundle);
        fragment.startActivity(launcher);
    }

    /**
     * The result comes back to this fragment's onActivityResult under requestCode. The fragment
     * must be attached, since its context builds the intent.
     */
    public static void launchForResult(Fragment fragment, String classify, int requestCode) {
        Bundle bundle = new Bundle();
        bundle.putString("classify", classify);
        Intent launcher = new Intent(fragment.getContext(), NewBookShelfActivity.class);
        launcher.putExtras(bundle);
        fragment.startActivityForResult(launcher, requestCode);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super so the whole creation is measured. activityCreateEndIns at
        // the end closes it and must stay the last call.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookshelf_activity);

        // Added only on the first onCreate; after recreation the fragment manager restores it. The
        // tag "BookShelf" is what a lookup through the fragment manager would use.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content,
                            NewBookShelfFragment.newInstance(getIntent().getExtras()), "BookShelf")
                    .commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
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
