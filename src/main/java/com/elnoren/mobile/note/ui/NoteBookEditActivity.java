/*
 * Hosts NoteBookEditFragment in a plain fragment container and offers static launchers that start
 * it for a result. Each launcher fills a fresh NoteBookEditFragment.Params with a different mix of
 * parent notebook, notebook, sort, openedState and from, then hands it to startForResult, which
 * stores it under the extra key "params". onCreate passes the whole extras bundle to the fragment
 * as its arguments, so the fragment reads the same "params" entry. The lifecycle and touch
 * overrides only wrap the base calls with the NBS tracing hooks.
 */
package com.elnoren.mobile.note.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.note.NoteBook;
import com.gartetor.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class NoteBookEditActivity extends BaseActivity {
    public NBSTraceUnit traceUnit;

    /**
     * Launches with a parent notebook and a sort value; a null pNoteBook leaves the Params default
     * untouched instead of overwriting it with null.
     */
    public static void startWithSort(Fragment fragment,
                                     Activity activity,
                                     NoteBook pNoteBook,
                                     double sort,
                                     int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        if (pNoteBook != null) {
            params.pNoteBook = pNoteBook;
        }
        params.sort = sort;
        startForResult(fragment, activity, params, requestCode);
    }
    /**
     * Same as startWithSort but leaves sort at the Params default.
     */
    public static void startWithParent(Fragment fragment,
                                       Activity activity,
                                       NoteBook pNoteBook,
                                       int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        if (pNoteBook != null) {
            params.pNoteBook = pNoteBook;
        }
        startForResult(fragment, activity, params, requestCode);
    }

    /**
     * Unlike the two launchers above, pNoteBook is assigned even when null.
     */
    public static void startWithOpenedState(Fragment fragment,
                                            Activity activity,
                                            NoteBook pNoteBook,
                                            int openedState,
                                            int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        params.pNoteBook = pNoteBook;
        params.openedState = openedState;
        startForResult(fragment, activity, params, requestCode);
    }

    /**
     * Adds a from value on top of what startWithOpenedState sets.
     */
    public static void startWithFrom(Fragment fragment,
                                            Activity activity,
                                            NoteBook pNoteBook,
                                            int openedState,
                                            int from,
                                            int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        params.pNoteBook = pNoteBook;
        params.openedState = openedState;
        params.from = from;
        startForResult(fragment, activity, params, requestCode);
    }

    /**
     * Sets both the notebook itself and pNoteBook, either possibly null, and leaves sort,
     * openedState and from at their defaults.
     */
    public static void startWithNoteBook(Fragment fragment,
                                         Activity activity,
                                         NoteBook noteBook,
                                         NoteBook pNoteBook,
                                         int requestCode) {
        NoteBookEditFragment.Params params = new NoteBookEditFragment.Params();
        params.pNoteBook = pNoteBook;
        params.noteBook = noteBook;
        startForResult(fragment, activity, params, requestCode);
    }


    /**
     * Needs a fragment or an activity, and with both null it returns without launching. When a
     * fragment is given it wins, so the result is delivered to that fragment's onActivityResult
     * with requestCode; otherwise it goes to the activity's.
     */
    public static void startForResult(Fragment fragment,
                                      Activity activity,
                                      NoteBookEditFragment.Params params,
                                      int requestCode) {
        if (fragment == null && activity == null) {
            return;
        }

        Activity target = fragment != null ? fragment.getActivity() : activity;
        Intent intent = new Intent(target, NoteBookEditActivity.class);
        // A null params launches the screen with no "params" extra at all.
        if (params != null) {
            intent.putExtra("params", params);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_container);

        // args is null when the screen was launched without extras, and the fragment then gets
        // null arguments.
        Bundle args = getIntent().getExtras();
        Fragment fragment = new NoteBookEditFragment();
        fragment.setArguments(args);
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // only added on a fresh start; this keeps two copies from stacking in fl_container.
        if (savedInstanceState == null) {
            // commitAllowingStateLoss avoids the IllegalStateException a plain commit throws once
            // the state has already been saved.
            getSupportFragmentManager().beginTransaction().add(com.elnoren.mobile.R.id.fl_container, fragment).commitAllowingStateLoss();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches go to the gesture instrument first, then through normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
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
