/*
 * Full-screen warning page that closes itself about five seconds after it is first shown. onCreate
 * reads a violationUrl extra, wires the back icon, acknowledge button and appeal text, and pads
 * the top bar by the system inset. The first onResume starts a countdown whose ticks relabel the
 * button with the remaining seconds and whose finish calls onBackPressed. The appeal text opens
 * violationUrl through WebAppLauncher when the URL is non-empty. Lifecycle and touch methods also
 * forward to NBS instrumentation hooks around the normal calls.
 */
package com.elnoren.mobile.conferencesw;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebAppLauncher;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import insets.InsetsHelper;
import insets.InsetsProvider;

@NBSInstrumented
public class ViolationWarnActivity  extends BaseActivity implements InsetsProvider, View.OnClickListener {
    public static final String TAG = "ViolationWarnActivity";
    public ImageView backIcon;
    public Button knowButton;
    public TextView appealText;
    /**
     * Taken from the intent extra "violationUrl"; it is null when the extra is absent, and then
     * the appeal tap only logs.
     */
    public String violationUrl;
    public View topLayout;
    public NBSTraceUnit traceUnit;

    /**
     * The countdown starts only on the first onResume, so coming back from the appeal page does
     * not restart it.
     */
    public boolean firstResume = true;

    /**
     * The first tick arrives with about 5500 ms left, so integer division shows 5, then 4, 3, 2
     * and 1 before onFinish.
     */
    public final CountDownTimer countDownTimer = new CountDownTimer(5500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            long seconds = millisUntilFinished / 1000;
            // Below one second, the label drops the count and shows the plain text.
            if (seconds > 0){
                knowButton.setText(getString(R.string.violation_know_text,seconds));
            }else {
                knowButton.setText(getString(R.string.violation_know_text));
            }
        }

        @Override
        public void onFinish() {
            // Finishing the countdown closes the page the same way the back button does.
            onBackPressed();
        }
    };

    @Override
    public LiveData getInsetsLiveData() {
        return InsetsHelper.observeInsets(this);
    }

    @Override
    public void applyInsets(View decorView) {
        InsetsHelper.applyInsetsTo(this, decorView);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Must run after setContentView, since each findViewById needs the inflated layout. The
     * activity is the single click listener for all three views.
     */
    public final void initView() {
        backIcon = (ImageView) findViewById(R.id.iv_back);
        knowButton = (Button) findViewById(R.id.btn_violation_know);
        appealText = (TextView) findViewById(R.id.tv_appeal);
        topLayout = findViewById(R.id.rl_top);
        backIcon.setOnClickListener(this);
        knowButton.setOnClickListener(this);
        appealText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // The back icon and the acknowledge button both close the page at once, without waiting
        // for the countdown.
        if (viewId == R.id.iv_back || viewId == R.id.btn_violation_know) {
            onBackPressed();
        }else if (viewId == R.id.tv_appeal) {
            LogFacade.createWriter().info(TAG,"onClick tv appeal");
            // An empty or missing URL makes the appeal tap do nothing beyond the log line.
            if (!TextUtils.isEmpty(violationUrl)){
                WebAppLauncher.launch(this,violationUrl);
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_violation_warn_layout);
        // Content is laid out under a transparent status bar; setSystemUI then adds the top inset
        // back as padding on the top bar.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        Intent intent = getIntent();
        violationUrl = intent.getStringExtra("violationUrl");
        // initView must come before setSystemUI, because setSystemUI reads topLayout's padding.
        initView();
        setSystemUI();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps a pending onFinish from calling onBackPressed after the activity is
        // destroyed.
        if (countDownTimer != null){
            countDownTimer.cancel();
        }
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
        if (firstResume){
            countDownTimer.start();
            firstResume = false;
        }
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

    public final void setSystemUI(){
        applyInsets(getWindow().getDecorView());
        // With a base of 10 px and an inset of 60 px the top padding becomes 70 px; a later inset
        // of 0 sets it back to 10 px.
        final int baseTopPadding = topLayout.getPaddingTop();
        getInsetsLiveData().observe(this, new Observer<InsetsProvider.Insets2>() {
            @Override
            public void onChanged(@Nullable InsetsProvider.Insets2 insets2) {
                // The inset is added to the original top padding, so repeated inset changes do
                // not accumulate.
                topLayout.setPadding(topLayout.getPaddingLeft(),baseTopPadding+insets2.systemInsets.top,topLayout.getPaddingRight(),topLayout.getPaddingBottom());
            }
        });
    }
}
