/*
 * Shows one person's profile in a PersonalInfoFragment, chosen by the "puid" or "uid" intent
 * extras, and closes at once when both are blank. onCreate places the fragment as the first
 * back-stack entry, and onBackPressed depends on that: it pops fragments pushed above it and only
 * finishes, passing the fragment's result code, when the root is reached. setSystemUI draws the
 * window edge to edge with transparent bars and hooks up swipe-back through InsetsHelper.
 * onNewIntent ignores requests for the profile already shown and starts a separate activity for
 * any other. The lifecycle overrides wrap the superclass calls with tracing begin and end calls.
 */
package com.elnoren.study.mine;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.util4.CommonUtils2;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Objects;

import insets.InsetsHelper;
import insets.InsetsProvider;

@NBSInstrumented
public class PersonalInfoActivity extends BaseActivity implements InsetsProvider {

    /**
     * Assigned only at the end of onCreate, so it stays null if onCreate finished early for
     * missing ids; getFragment and onBackPressed read it.
     */
    public PersonalInfoFragment fragment;
    /**
     * Ids of the profile on screen, kept so onNewIntent can tell a repeat request from a different
     * profile.
     */
    public String targetPuid, targetUid;
    public NBSTraceUnit traceUnit;

    @Override
    public LiveData getSwipeBackState() {
        return InsetsHelper.getSwipeBackState(this);
    }

    @Override
    public void initSwipeBack(View target) {
        InsetsHelper.initSwipeBack(this, target);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void setStatusBarColor() {
        // status bar is set up in setSystemUI()
    }

    @Override
    public void onBackPressed() {
        // The root fragment is itself a back-stack entry, so a count of 1 means only the profile
        // is showing. With a count of 2, one entry is popped and the count drops to 1; popping at
        // 1 would leave an empty container instead of finishing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 1
                && getSupportFragmentManager().popBackStackImmediate()) {

            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                // Back at the root fragment, so swipe-back is switched on again.
                SwipeBackHelper.of(this).setEnabled(true);
                // On API 28 and lower the light status bar is cleared in a posted runnable, so it
                // runs on a later pass of the message loop after the pop, and only if the fragment
                // is still added.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    getWeakHandler().post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            if (getFragment(PersonalInfoActivity.this) != null && getFragment(PersonalInfoActivity.this).isAdded()) {
                                getFragment(PersonalInfoActivity.this).clearLightStatusBar();
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            }
            // A fragment was popped, so the activity stays open.
            return;
        }

        // The fragment is null when onCreate bailed out early; the activity then finishes without
        // setting a result.
        if (fragment != null) {
            setResult(fragment.getActivityResultCode());
        }
        finish();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate; both exit paths below end it with
        // activityCreateEndIns.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        setSystemUI();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            targetPuid = extras.getString("puid");
            targetUid = extras.getString("uid");
        }

        // Null extras leave both ids null, so this branch also covers an intent without extras.
        if (CommonUtils2.isBlank(targetPuid) && CommonUtils2.isBlank(targetUid)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        // The whole extras bundle goes to the fragment. addToBackStack makes this the first entry,
        // which is why onBackPressed needs a count above 1 before popping.
        PersonalInfoFragment fragment = PersonalInfoFragment.newInstance(extras);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(PersonalInfoFragment.class.getName())
                .commit();

        // The local variable shadows the field, so the field is assigned explicitly here.
        this.fragment = fragment;
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String puid = null;
        String uid = null;
        // The ids are read from the new intent passed in, not from getIntent(), which still holds
        // the starting intent.
        Bundle extras = intent.getExtras();
        if (null != extras) {
            puid = extras.getString("puid");
            uid = extras.getString("uid");
        }

        // A new intent naming no profile closes this screen.
        if (CommonUtils2.isBlank(puid) && CommonUtils2.isBlank(uid)) {
            finish();
            return;
        }

        // Either non-blank id matching the current one counts as the same profile. For example, a
        // new puid equal to targetPuid returns here even if its uid differs.
        if ((!CommonUtils2.isBlank(puid) && Objects.equals(puid, targetPuid))
                || (!CommonUtils2.isBlank(uid) && Objects.equals(uid, targetUid))) {
            return;
        }

        // A different profile opens as a new activity rather than replacing this one. The flags
        // that delivered this intent here are dropped, or the start would come back to this
        // screen's onNewIntent again.
        intent.removeFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK is added before the intent is restarted.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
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

    /**
     * Called from onCreate after setContentView, so the decor view already exists when swipe-back
     * is attached to it.
     */
    public final void setSystemUI() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //使得状态栏透明
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        // The layout flags let content extend under both system bars, and LAYOUT_STABLE keeps the
        // reported insets fixed as the bars show or hide. LIGHT_NAVIGATION_BAR asks for dark
        // navigation icons on the transparent bar.
        int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        window.getDecorView().setSystemUiVisibility(uiFlags);

        initSwipeBack(window.getDecorView());
    }

    /**
     * Used by the posted runnable in onBackPressed and may return null.
     */
    public static PersonalInfoFragment getFragment(PersonalInfoActivity activity) {
        return activity.fragment;
    }
}
