/*
 * Lets the user choose between two reply modes for a notice and returns the choice to the caller.
 * The mode arrives as the "replyMode" string extra ("1" or "0"). The two rows switch it through
 * setReplyMode, which keeps the icons and the string in step, and onBackPressed returns it under
 * the same key with RESULT_OK.
 */
package com.elnoren.mobile.notify.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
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

/**
 * 通知回复方式选择
 */
@NBSInstrumented
public class NoticeReplyModeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds "1" or "0". If the extra is missing, onCreate calls setReplyMode(false), which resets
     * this to "0".
     */
    public String replyMode = "0";//1:回复  0:评论
    public ImageView replyModeIcon;
    public ImageView commentModeIcon;
    public NBSTraceUnit traceUnit;

    /**
     * Shows the mode icon on the chosen row, clears the other row's icon with resource 0, and
     * stores the matching string.
     */
    public final void setReplyMode(boolean isReply) {
        replyModeIcon.setImageResource(isReply ? R.drawable.ic_notice_reply_mode : 0);
        commentModeIcon.setImageResource(!isReply ? R.drawable.ic_notice_reply_mode : 0);
        replyMode = isReply ? "1" : "0";
    }

    public final void initView() {
        TextView tvBack = (TextView) findViewById(R.id.tvBack);
        TextView tvFinish = (TextView) findViewById(R.id.tvFinish);
        View rlReply = findViewById(R.id.rl_reply);
        View rlComment = findViewById(R.id.rl_comment);
        replyModeIcon = (ImageView) findViewById(R.id.iv_reply);
        commentModeIcon = (ImageView) findViewById(R.id.iv_comment);

        tvBack.setOnClickListener(this);
        tvFinish.setOnClickListener(this);
        rlReply.setOnClickListener(this);
        rlComment.setOnClickListener(this);

        // Finish is hidden, but its click handler stays wired to the same result path as back.
        tvFinish.setVisibility(View.GONE);
    }

    /**
     * Every exit through here reports RESULT_OK with the current mode. super.finish() is called
     * instead of the base onBackPressed.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("replyMode", replyMode);
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onClick(View v) {

        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.rl_reply) {
            // A row click switches the mode and shows a toast only when the mode actually changes;
            // tapping the row already selected does nothing.
            if ("0".equals(replyMode)) {
                setReplyMode(true);
                CxToast.makeText(this, R.string.notice_letter_mode_success).show();
            }
        } else if (v.getId() == R.id.rl_comment) {
            if ("1".equals(replyMode)) {
                setReplyMode(false);
                CxToast.makeText(this, R.string.notice_letter_mode_success).show();
            }
        } else if (v.getId() == R.id.tvBack) {
            onBackPressed();
        } else if (v.getId() == R.id.tvFinish) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // With swipe-back off, a swipe cannot close the screen; leaving goes through
        // onBackPressed, which sets the result.
        SwipeBackHelper.of(this).setSwipeBackEnable(false);
        setContentView(R.layout.activity_notice_reply_mode);
        // initView must run before setReplyMode, which needs both icon views.
        initView();
        replyMode = getIntent().getStringExtra("replyMode");
        setReplyMode("1".equals(replyMode));
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The lifecycle and touch overrides only wrap the base calls with tracing hooks.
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

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
