/*
 * Hosts a web viewer fragment in an activity whose lifecycle and touch events are reported to the
 * NetworkBench agent. The viewer parameters come from a parcelable extra, or else are built from
 * plain url/title/extras extras. Back presses go first to the fragment's page history, then
 * optionally to a press-twice-to-exit rule, and only then to the default behaviour. A result with
 * "goBack" from a child screen makes this activity finish as well and pass that result on.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.Timer;
import java.util.TimerTask;

@NBSInstrumented
public class WebAppViewerShowSoftKeyActivity extends DefaultFragmentActivity {

    /**
     * Shared between the UI thread and the timer thread, so it is only touched under this
     * activity's lock.
     */
    public int backPressCount;
    public Timer exitTimer = new Timer();
    public WebViewerParams webViewerParams;
    public WebAppViewerFragment fragment;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation is measured. It is
        // closed by activityCreateEndIns at the end of the method.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_app_viewer);
        webViewerParams = getIntent().getParcelableExtra("webViewerParams");

        // Fallback for callers that send raw extras: a missing or empty "url" leaves the params
        // null. In that case no fragment is added and the container stays empty.
        if (webViewerParams == null) {
            String url = getIntent().getStringExtra("url");
            if (!TextUtils.isEmpty(url)) {
                String extras = getIntent().getStringExtra("extras");
                String title = getIntent().getStringExtra("title");

                webViewerParams = new WebViewerParams();
                webViewerParams.setUrl(url);
                webViewerParams.setTitle(title);
                webViewerParams.setExtras(extras);
                // "useClientTool" defaults to 0 when absent.
                webViewerParams.setUseClientTool(getIntent().getIntExtra("useClientTool", 0));
            }
        }

        if (webViewerParams != null) {
            fragment = createFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }

        NBSAppInstrumentation.activityCreateEndIns();
    } //end onCreate

    /**
     * Builds the plain viewer fragment; subclasses can override it to host a different viewer.
     */
    public WebAppViewerFragment createFragment() {
        return WebAppViewerFragment.newInstance(webViewerParams);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        // A fragment with page history consumes the press, so the activity only reacts once the
        // web page cannot go back any further.
        if (fragment != null && fragment.hasPrevious()) {
            fragment.onBackPressed();
        } else if (webViewerParams.getSystemBtnCanBack() == 1) {
            // 连续点两次系统返回键，退出应用
            handleExitPress();
        } else {
            super.onBackPressed();
        }


    }

    /**
     * Synchronized because the timer's reset task runs on another thread. For example, a first
     * press sets the count to 1, shows a toast and arms a 2000 ms reset; a second press within
     * that time reaches 2, exits the app and clears the count. A later press starts over at 1.
     */
    public final synchronized void handleExitPress() {
        backPressCount++;
        if (backPressCount >= 2) {
            AppLifecycleManager.getInstance().exitApp();
            backPressCount = 0;
        } else {
            CxToast.makeText(this, R.string.hint_app_exit).show();
            // A cancelled java.util.Timer cannot schedule again, so a new one is made. Cancelling
            // the old one drops any pending reset, so each first press gets a full two seconds.
            exitTimer.cancel();
            exitTimer = new Timer();
            exitTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    synchronized (WebAppViewerShowSoftKeyActivity.this) {
                        backPressCount = 0;
                    }
                }
            }, 2000);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 20565 is handled; the same Intent is passed back unchanged as this
        // activity's result.
        if (requestCode == 20565) {
            // 结果要求回退时，结束自己
            if (data != null && Boolean.valueOf(data.getBooleanExtra("goBack", false))) {
                setResult(RESULT_OK, data);
                this.finish();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Reports the touch to the agent before normal dispatch, without changing the result.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
