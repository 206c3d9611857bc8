/*
 * Holds a user on a waiting screen until the teacher joins an online lesson. onCreate sets up an
 * edge-to-edge window, registers on the event bus, shows a notice that joining before the teacher
 * is not allowed, starts the engine through the LessonOnlineManager singleton, and pads the layout
 * for insets. A StopEvent for the current scene mode, received by a non-manager user, resets the
 * manager state and forwards the launch extras, marked isTeacherJoined, to the online lesson
 * screen. Back press and both leave buttons reset the state with resetStateAfterLeave and finish.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.event.StopEvent;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferenceys.MeetingUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import insets.InsetsHelper;
import insets.InsetsProvider;

/**
 * 直播等候室
 */
@NBSInstrumented
public class LesssonOnlineWaitingTeacherActivitySw extends BaseActivity implements InsetsProvider , View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public RelativeLayout topLayout;
    public TextView themeView;
    public View waitingRoomView;
      public TextView tipView;
      public ViewGroup leaveClassLayout;
    public NBSTraceUnit traceUnit;

    /**
     * onCreate requires these extras to be non-null, and the StopEvent handler forwards them.
     * REORDER_TO_FRONT reuses an existing instance instead of stacking a new one.
     */
    public static void start(Activity context, String uuid, String channel, String classid, String ext) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("channel", channel);
        bundle.putString("classid", classid);
        bundle.putString("ext", ext);
        Intent intent = new Intent(context, LesssonOnlineWaitingTeacherActivitySw.class);
        intent.putExtras(bundle);
        //可以重用已经存在的实例
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Launching from an Application context needs FLAG_ACTIVITY_NEW_TASK, since that context is
     * not an Activity.
     */
    public static void startFromApplication(Application context, String uuid, String channel, String classid, String ext) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("channel", channel);
        bundle.putString("classid", classid);
        bundle.putString("ext", ext);
        Intent intent = new Intent(context, LesssonOnlineWaitingTeacherActivitySw.class);
        intent.putExtras(bundle);
        //可以重用已经存在的实例
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Starts the engine with the manager's current SDK type. It runs only after the extras check
     * and initView.
     */
    public final void syncRoomState(){
        LessonOnlineManager.getInstance(this).startEngine(LessonOnlineManager.getInstance(this).getSdkType());
    }

    @Override
    public LiveData getInsetsLiveData() {
        return InsetsHelper.getInsets(this);
    }

    @Override
    public void applyInsets(View root) {
        InsetsHelper.applyInsets(this, root);
    }
    /**
     * Records each touch for tracing, then returns the superclass result unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev); 
		return super.dispatchTouchEvent(ev);
        
        
    }
    /**
     * The inner views are found inside waitingRoomView. The theme line is hidden when there is no
     * meeting title; otherwise it gets a fixed prefix. This method must run before setSystemUI,
     * which reads topLayout.
     */
    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_tile);
        topLayout=findViewById(R.id.rl_top);
        waitingRoomView=findViewById(R.id.waitingRoomView);
        tipView=waitingRoomView.findViewById(R.id.tv_tip);
        tipView.setText(getString(R.string.course_online_unallowed_join_before_teacher_notice));
        themeView=waitingRoomView.findViewById(R.id.tv_theme);
        leaveClassLayout=waitingRoomView.findViewById(R.id.rl_leave_class);
        leaveClassLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        if (StringUtils3.isEmpty(LessonOnlineManager.getInstance(this).getMeetingTitle())) {
            themeView.setVisibility(View.GONE);
        } else {
            themeView.setText("课堂主题:" + LessonOnlineManager.getInstance(this).getMeetingTitle());
            themeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also reached from onCreate when extras are missing, so that case still resets the state
     * before finishing.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LessonOnlineManager.getInstance(this).resetStateAfterLeave();
        finish();
    }

    /**
     * Both leave controls reset the state and finish. Other views only pass through
     * instrumentation.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            LessonOnlineManager.getInstance(this).resetStateAfterLeave();
            finish();
        } else if (v == leaveClassLayout) {
            LessonOnlineManager.getInstance(this).resetStateAfterLeave();
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        SwipeBackHelper.get(this).setEnabled(false);
        setContentView(R.layout.activity_lesson_online_waitingroom_sw);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Content draws under a transparent status bar, which is why setSystemUI adds inset
        // padding.
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Registration comes before the early return, so the unregister in onDestroy always has a
        // matching registration.
        EventBus.getDefault().register(this);
        if(getIntent().getExtras()==null){
            onBackPressed();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        syncRoomState();
        setSystemUI();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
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

    /**
     * Ignored after the activity is destroyed, when the SDK type differs from the current scene
     * mode, or for a manager puid.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitRoomChanged(StopEvent wrcEvent) {
        boolean shareData = ImageLoader2.isActivityDestroyed(this);
        if (shareData) {
            return;
        }
        if (LessonOnlineManager.getInstance(this).getSdkType()!= LessonOnlineManager.currentSceneMode) {
            return;
        }
            if (ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())){
                return;
        }
        // The state is reset before the online lesson screen is launched. The page finishes even
        // when the extras are missing, in which case nothing is launched.
        LessonOnlineManager.getInstance(this).resetStateAfterLeave();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putBoolean("isTeacherJoined", true);
            MeetingUtils.startOnlineActivity(this, bundle);
        }
        finish();
    }
    // 根据窗口插入区域调整顶部栏和根布局的内边距
    public final void setSystemUI() {
        // Captures the baseline paddings once, so each insets update replaces the earlier
        // addition. For example, an 8 px right padding with a 30 px right inset gives 38, never 68
        // after two updates.
        applyInsets(getWindow().getDecorView());
        int toolTopPaddingTop = topLayout.getPaddingTop();
        int topRight = topLayout.getPaddingEnd();
        View root=findViewById(R.id.main);
        int rootBottom = root.getPaddingBottom();
        int rotRight = root.getPaddingEnd();
        getInsetsLiveData().observe(this, new Observer<Insets2>() {
            @Override
            public void onChanged(@Nullable Insets2 windowInsets) {
                int currentOrientation = getResources().getConfiguration().orientation;
                // In landscape (orientation 2), the right inset widens the top bar and the root on
                // the right, and the root bottom goes back to its original value. In portrait, the
                // top bar keeps only its original top padding plus the top inset, and the root
                // bottom grows by the bottom inset.
                if (currentOrientation == 2) {
                    topLayout.setPadding(topLayout.getPaddingStart(), topLayout.getPaddingTop(), topRight + windowInsets.insets.right, topLayout.getPaddingBottom());
                    root.setPadding(root.getPaddingStart(), root.getPaddingTop(), rotRight + windowInsets.insets.right, rootBottom);
                } else {
                    topLayout.setPadding(0, toolTopPaddingTop + windowInsets.insets.top, 0, 0);
                    root.setPadding(root.getPaddingStart(), root.getPaddingTop(), rotRight, rootBottom + windowInsets.insets.bottom);
                }

            }
        });
    }

}
