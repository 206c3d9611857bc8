/*
 * Shows a web page and keeps the user on it until a countdown ends. onCreate binds the views,
 * creates a CountdownTimer wired to timeChangeListener, then calls initData. initData builds the
 * web client, loads the page, shows the full count on a disabled button and starts the timer one
 * second later. The listener locks the button when the timer starts, relabels it on each tick and
 * unlocks it on finish, and a click on the unlocked button closes the activity. The other
 * lifecycle overrides wrap the superclass calls in tracing hooks.
 */
package com.elnoren.mobile.chat.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.CountdownTimer;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.ui.ScrollWebView;
import com.gartetor.ui.WebClient;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.webview2.ContentWebViewClient;
import app.webview2.MediaWebChromeClient;
import web.settings.DefaultWebViewConfigurator;
import web.settings.WebDownloadHandler;

@NBSInstrumented
public class AntiFraudTipsActivity extends BaseActivity2 implements View.OnClickListener {

    private Button button;

    //倒计时时间
    private int countdownSeconds = 15;

    private CToolbar toolbar;

    WebClient webClient;
    private com.gartetor.ui.ScrollWebView webView;

    private WebViewerParams webViewerParams;

    private CountdownTimer countdownTimer;

    public NBSTraceUnit traceUnit;

    /**
     * Only the unlocked branch sets a label, so while locked the button keeps its last text:
     * either the initial count or the latest tick.
     */
    private void updateButtonState(boolean clickable) {
        if (clickable) {
            button.setText(R.string.message_antifraud_button);
            button.setEnabled(true);
            button.setClickable(true);
            button.setBackgroundResource(R.drawable.cloud_file_btn_down);
        } else {
            button.setEnabled(false);
            button.setClickable(false);
            button.setBackgroundResource(R.drawable.cloud_file_ziping);
        }
    }

    //倒计时监听
    private CountdownTimer.TimeChangeListener timeChangeListener = new CountdownTimer.TimeChangeListener() {
        @Override
        public void onTick(int time) {
            // Only rewrites the label; the enabled state set by onStart is left as it is.
            button.setText(String.format(getString(R.string.message_antifraud_button_time), time));
        }

        @Override
        public void onStart() {
            updateButtonState(false);
        }

        @Override
        public void onFinish() {
            updateButtonState(true);
        }
    };

    /**
     * Needs webView, so it only works after initView has run.
     */
    void initWebView() {
        webClient = WebClient.with(webView).setWebAppSettings(new DefaultWebViewConfigurator())
                .setWebViewClient(new ContentWebViewClient()) //链接处理
                .setWebChromeClient(new MediaWebChromeClient(this))
                .setWebDownloadListener(new WebDownloadHandler(this))
                .create();
    }

    private void initData() {
        initWebView();
        if (webView != null) {
            // Both branches load the same page; the first routes the load through the tracing
            // helper.
            if (webView instanceof View) {
                NBSWebLoadInstrument.loadUrl((View) webView, "https://www.baidu.com");
            } else {
                webView.loadUrl("https://www.baidu.com");
            }
        }
        // Shows the full count right away, because the timer itself only starts after the
        // one-second delay below.
        button.setText(String.format(getString(R.string.message_antifraud_button_time), countdownSeconds));
        updateButtonState(false);
        //延迟一秒启动计时器
        new Handler().postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                countdownTimer.start(countdownSeconds, 1);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 1000);

    }

    private void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolBar);
        toolbar.setTitle(R.string.message_dialog_fraud_title);
        toolbar.getLeftAction().setVisibility(View.GONE);//toolbar返回按钮

        webView = (com.gartetor.ui.ScrollWebView) findViewById(R.id.webView);
        button = findViewById(R.id.btn_read);
        button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The button is enabled only by onFinish, so this close happens only after the countdown
        // has run out.
        if (v == button) {//阅读已知

            this.finish();

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_antifraud_tips);
        // initView must come first because initData and the listener use button and webView.
        initView();
        countdownTimer = new CountdownTimer();
        countdownTimer.setTimeChangeListener(timeChangeListener);
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    //-----HOOK CODE-----

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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

}
