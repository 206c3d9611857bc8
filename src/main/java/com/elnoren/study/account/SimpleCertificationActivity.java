/*
 * Shows an auto-login screen while AccountManager either checks the account or logs in with device
 * info, and closes itself when that flow ends. onCreate sets the layout, then registers the
 * activity as a dismissible dialog and as an account listener. It then reads the certification URL
 * and login method extras and starts the work. Back is ignored, so the screen leaves only through
 * finish from a listener or from dismiss. The lifecycle methods also report to the NBS
 * instrumentation classes.
 */
package com.elnoren.study.account;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 登录验证过程
 */
@NBSInstrumented
public class SimpleCertificationActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; if the login method extra is absent it defaults to -1.
     */
    public static final String EXTRA_CERTIFICATION_URL = "certificationUrl";
    public static final String EXTRA_LOGIN_METHOD = "login_method";

    public NBSTraceUnit _nbs_trace;

    @Override
    public void finish() {
        super.finish();
        // Zero enter and exit animations, so closing the screen shows no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public int getBaseStatusBarColor() {
        return 0;
    }

    /**
     * The empty body means Back does not close the screen; only the account listener or the
     * dismiss callback finishes it.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * A method of -1 (the default when the extra is absent) or a null URL falls back to
     * checkAccountValidity; e.g. a URL with method 2 goes to loginWithDeviceInfo(url, 2).
     */
    public void loadCertification(String certificationUrl, int loginMethod) {
        if (loginMethod == -1 || certificationUrl == null) {
            AccountManager.getInstance().checkAccountValidity();
        } else {
            AccountManager.getInstance().loginWithDeviceInfo(certificationUrl, loginMethod);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end closes the
        // traced span.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, the layout extends under the status bar with stable insets.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }

        showAutoLoginLayout();
        // When AccountManager dismisses this entry, the activity finishes.
        AccountManager.getInstance().addDialog(this, new Dismissible() {
            @Override
            public void dismiss() {
                SimpleCertificationActivity.this.finish();
            }
        });
        // The listener is attached before loadCertification, so an outcome reported during that
        // call still reaches it.
        setupAccountCallback();

        int loginMethod = getIntent().getIntExtra(EXTRA_LOGIN_METHOD, -1);
        loadCertification(getIntent().getStringExtra(EXTRA_CERTIFICATION_URL), loginMethod);
        NBSAppInstrumentation.activityCreateEndIns();
    }
    /**
     * Success, cancel and failure each finish the screen; skip leaves it open.
     */
    public void setupAccountCallback() {
        AccountManager.getInstance().addAccountListener(this, new LoginCallback() {
            @Override
            public void onSuccess() {
                finish();
            }

            @Override
            public void onSkip() {
            }

            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onFailure() {
                finish();
            }
        });
    }

    public  void showAutoLoginLayout(){
        setContentView(R.layout.study_account_activity_simple_auto_login);
    }
    @Override
    public  boolean dispatchTouchEvent(MotionEvent mv){
        // Hands each touch to the gesture instrumentation before normal dispatch and returns the
        // superclass's result.
        NBSGestureInstrument.dispatchTouchEvent(mv);
        return super.dispatchTouchEvent(mv);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Restart, resume, start and stop each wrap the superclass call with NBS instrumentation;
     * start and stop also report to the application state monitor.
     */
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
