/*
 * An activity that hosts a TopicVideoReplyEditorFragment in flContainer over a tappable
 * background. The intent's "args" bundle chooses the soft-keyboard mode and is given to the
 * fragment. The activity registers itself as the fragment's completion listener. When a reply
 * completes, it removes the fragment, hides the background and backs out. finish suppresses the
 * exit animation, and NBS instrumentation brackets the lifecycle callbacks.
 */
package com.elnoren.mobile.group.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class TopicVideoEditorActivity extends BaseActivity implements BaseReplyEditorFragment.ReplyCompletedListener {

    /**
     * Set to null after a reply completes, which makes later background taps skip the fragment.
     */
    public TopicVideoReplyEditorFragment replyEditorFragment;
    public View replyBackground;
    public NBSTraceUnit traceUnit;

    @Override
    public void onKeyboardStateChanged(boolean visible) {

    }

    @Override
    public void setLoadingVisibility(int visibility) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        // The "args" extra must be present, because getInt is called on it without a null check.
        Bundle bundle = getIntent().getBundleExtra("args");
        int inputType = bundle.getInt("inputType");
        if (inputType == 1) {// 软键盘保持隐藏
            // The input mode is set before super.onCreate and setContentView, so it is in place
            // before the content is laid out.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            // Any other inputType shows the keyboard, including 0, which getInt returns when the
            // key is missing.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_video_editor);
        // Swipe-back is turned off, so the only ways out are the background tap, the back key and
        // completion.
        SwipeBackHelper.getHelper(this).setSwipeEnabled(false);
        // After recreation the FragmentManager restores the fragment in flContainer. Looking it up
        // first keeps a second copy from being added.
        replyEditorFragment = (TopicVideoReplyEditorFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        if (replyEditorFragment == null) {
            replyEditorFragment = TopicVideoReplyEditorFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, replyEditorFragment).commit();
        }
        // The fragment is either restored or newly created, so this check always passes.
        if (replyEditorFragment != null) {
            // The listener is set on every create, including after a restore, so completion
            // reaches the current activity instance.
            replyEditorFragment.setReplyCompletedListener(this);
        }
        replyBackground = findViewById(R.id.reply_bg);
        replyBackground.setVisibility(View.VISIBLE);
        // A tap outside the editor forwards back handling to the fragment and hides the
        // background.
        replyBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                if (replyEditorFragment != null) {
                    replyEditorFragment.onBackPressed();
                }
                if (replyBackground != null) {
                    replyBackground.setVisibility(View.GONE);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // The status bar takes night_float_color, with false passed as the style's boolean
        // argument.
        StatusBarUtils.applyStatusBarStyle(getWindow(), ContextCompat.getColor(this, R.color.night_float_color), false);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The touch is reported to the gesture monitor before normal dispatch, which still decides
        // the result.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onReplyCompleted(Bundle pBundle) {
        if (replyEditorFragment != null) {
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // has been saved, where commit would throw.
            getSupportFragmentManager().beginTransaction().remove(replyEditorFragment).
                    commitAllowingStateLoss();
        }
        replyEditorFragment = null;
        if (replyBackground != null) {
            replyBackground.setVisibility(View.GONE);
        }
        // The fragment and background are cleared first, so the back step leaves only the activity
        // to close.
        TopicVideoEditorActivity.this.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Calling overridePendingTransition(0, 0) right after finish removes the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onStart() {
        // The start is reported to the state monitor before super.onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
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
    public void onStop() {
        // The stop is reported before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
