/*
 * A full-screen warning that states how many minutes the user has studied and offers to stop or to
 * continue. onCreate checks the same reminder flag and interval that the receiver checked, and
 * finishes at once if either check fails, so a launch with a disabled reminder shows nothing. Back
 * presses and swipe-back are both turned off, so within the screen only the two buttons close it.
 * The lifecycle overrides only wrap the superclass calls with NBS tracing hooks.
 */
package com.elnoren.mobile.study.app;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import prefs.reminder.ReminderPrefs;

import com.elnoren.android.util.DimensionUtils;

import java.util.concurrent.TimeUnit;

@NBSInstrumented
public class ZenvaRioWarningActivity extends BaseActivity {

    public TextView tipsText;
    public TextView stopButton;
    public TextView continueButton;
    public NBSTraceUnit traceUnit;

    /**
     * Stop sends the whole task to the background and then finishes. Continue only finishes, which
     * returns to whatever was beneath this screen.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int viewId = v.getId();
            if (viewId == R.id.tv_stop) {
                moveTaskToBack(true);
                finish();
            } else if (viewId == R.id.tv_continue) {
                finish();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    @Override
    public int getBaseStatusBarColor() {
        return Color.TRANSPARENT;
    }

    public final void showStudyDuration(long reminderElapsedTime) {
        // Converts to whole minutes, rounding down. For example, 2,700,000 ms becomes " 45 ", and
        // the spaces separate the number from the text around it.
        String text = " " + TimeUnit.MILLISECONDS.toMinutes(reminderElapsedTime) + " ";
        SpannableString textSpannable = new SpannableString(text);
        // Converts 18sp to pixels, because AbsoluteSizeSpan with one argument takes its size in
        // pixels.
        textSpannable.setSpan(new AbsoluteSizeSpan((int) DimensionUtils.spToPx(this, 18.0F)), 0,
                text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Places the enlarged bold number between the fixed sentence before it and the fixed
        // sentence after it.
        spannableStringBuilder.append("你已连续学习")
                .append(textSpannable)
                .append("分钟，请注意用眼健康，适当休息，合理安排学习时间");
        tipsText.setText(spannableStringBuilder);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and every exit path below calls
        // activityCreateEndIns.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);  // 布局延伸到状态栏下方
        }
        // Swipe-back is disabled so the warning cannot be dismissed by a gesture.
        SwipeBackHelper.from(this).setSwipeBackEnabled(false);
        setContentView(R.layout.activity_anti_addiction_warning);
        tipsText = findViewById(R.id.tv_tips);
        stopButton = findViewById(R.id.tv_stop);
        stopButton.setOnClickListener(clickListener);
        continueButton = findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(clickListener);
        // The click listeners are set before these checks. An early finish returns before
        // showStudyDuration runs.
        if (!ReminderPrefs.getInstance().isFlagSet(this)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        long reminderElapsedTime = ReminderPrefs.getInstance().getIntervalMillis(this);
        // A non-positive interval leaves no duration to show, so the screen closes.
        if (reminderElapsedTime <= 0) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        showStudyDuration(reminderElapsedTime);
        NBSAppInstrumentation.activityCreateEndIns();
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent paramMotionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(paramMotionEvent);
        return super.dispatchTouchEvent(paramMotionEvent);
    }

    /**
     * The empty body swallows the back key.
     */
    @Override
    public void onBackPressed() {
        // don't invoke super.onBackPressed()
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
