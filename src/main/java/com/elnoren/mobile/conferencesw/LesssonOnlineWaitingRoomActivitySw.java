/*
 * Holds a user on a waiting screen for an online lesson until an event bus message decides what
 * happens next. onCreate sets up an edge-to-edge window, registers for events, fills in the notice
 * and the optional lesson title, restarts the RTC session through the shared LessonOnlineManager
 * singleton, and then pads the layout for window insets. An InStateEvent that admits a non-manager
 * user forwards the launch extras to the online lesson screen and closes this one. An InStateEvent
 * that removes them shows a dialog that closes the page. CourseFinishedEvent, back press and both
 * leave buttons reset the manager state with resetState2 and then finish.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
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

import app.event.CourseFinishedEvent;
import app.event.InStateEvent;

import com.elnoren.core.widget.CustomerCountDownDialog;
import com.elnoren.core.widget.CustomerDialog;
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
public class LesssonOnlineWaitingRoomActivitySw extends BaseActivity implements InsetsProvider , View.OnClickListener {
    public ImageView backButton;
    public TextView titleView;
    public RelativeLayout topLayout;
    public TextView themeView;
    public View waitingRoomView;
      public TextView tipView;
      public ViewGroup leaveClassLayout;
    public NBSTraceUnit traceUnit;

    /**
     * Packs the four launch values into the extras. onCreate requires these extras to be non-null,
     * and the admission handler later forwards them to the online lesson screen. REORDER_TO_FRONT
     * brings an existing instance of this screen forward instead of stacking a second one.
     */
    public static void start(Activity context, String uuid, String channel, String classid, String ext) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("channel", channel);
        bundle.putString("classid", classid);
        bundle.putString("ext", ext);
        Intent intent = new Intent(context, LesssonOnlineWaitingRoomActivitySw.class);
        intent.putExtras(bundle);
        //可以重用已经存在的实例
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Uses the same extras as start, but launches from an Application context. Android requires
     * FLAG_ACTIVITY_NEW_TASK when startActivity is called from outside an Activity.
     */
    public static void startFromApplication(Application context, String uuid, String channel, String classid, String ext) {
        Bundle bundle = new Bundle();
        bundle.putString("uuid", uuid);
        bundle.putString("channel", channel);
        bundle.putString("classid", classid);
        bundle.putString("ext", ext);
        Intent intent = new Intent(context, LesssonOnlineWaitingRoomActivitySw.class);
        intent.putExtras(bundle);
        //可以重用已经存在的实例
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Restarts the RTC session with the SDK type the manager currently holds. onCreate calls it
     * only once the extras check has passed and initView has run.
     */
    public final void syncRoomState(){
        LessonOnlineManager.getInstance(this).restartRtc(LessonOnlineManager.getInstance(this).getSdkType());
    }
    /**
     * Tells the user they were removed from the class. The OK button does nothing itself; the
     * dismiss listener finishes the activity, so closing the dialog by any route leaves the page.
     */
    public final void showRemovedDialog(){
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.setTitleText(getString(R.string.course_online_has_been_removed_from_class));
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();

            }
        });
        dialog.show();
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
     * Reports each touch to the tracing agent first, then returns exactly the superclass result.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev); 
		return super.dispatchTouchEvent(ev);
        
        
    }
    /**
     * The tip, theme and leave row are looked up inside waitingRoomView, not at the root. The
     * theme line is hidden when the manager has no meeting title; for a title "Math" it reads
     * "课堂主题:Math". This method must run before setSystemUI, which reads topLayout's padding.
     */
    public final void initView() {
        backButton = findViewById(R.id.iv_back);
        titleView = findViewById(R.id.tv_tile);
        topLayout=findViewById(R.id.rl_top);
        waitingRoomView=findViewById(R.id.waitingRoomView);
        tipView=waitingRoomView.findViewById(R.id.tv_tip);
        tipView.setText(getString(R.string.course_online_waiting_room_notice));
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
     * Resets the manager state and then finishes. onCreate also comes here when the launch carried
     * no extras, so an empty launch still clears the state.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        LessonOnlineManager.getInstance(this).resetState2();
        finish();
    }

    /**
     * The back arrow and the leave-class row take the same path: reset the state and finish. Any
     * other view only passes through the instrumentation enter and exit calls.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == backButton) {
            LessonOnlineManager.getInstance(this).resetState2();
            finish();
        } else if (v == leaveClassLayout) {
            LessonOnlineManager.getInstance(this).resetState2();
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
        // Lets the waiting screen show over the lock screen, wake the display and stay on while
        // the user waits.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Content is laid out under the status bar, which is made transparent; setSystemUI adds
        // inset padding to make up for this.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        // Registration happens before the extras check, so the unregister in onDestroy always has
        // a matching registration, even when the activity backs out at once.
        EventBus.getDefault().register(this);
        // A launch without extras has nothing to forward later, so the activity backs out and
        // skips view setup.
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
     * Runs on the main thread when the lesson ends and is ignored once the activity is destroyed.
     * Unlike the InStateEvent handler, it does not check the SDK type. When the countdown dialog
     * is dismissed, the state is reset through the application context and the activity finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitRoomChanged(CourseFinishedEvent wrcEvent) {
        boolean shareData = ImageLoader2.isActivityDestroyed(this);
        if (shareData) {
            return;
        }

        CustomerCountDownDialog dialog = new CustomerCountDownDialog(this);
        dialog.setTitleText(getString(R.string.course_online_has_finished));
        dialog.setCountDownPositiveButton(R.string.common_dialog_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, 3, 1);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                LessonOnlineManager.getInstance(getApplicationContext()).resetState2();
                finish();
            }
        });
        dialog.show();
    }
    /**
     * Acts only while the activity is alive and the manager's SDK type equals the current scene
     * mode. It reacts only for users whose puid is not a manager's.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWaitRoomChanged(InStateEvent wrcEvent) {
        boolean shareData = ImageLoader2.isActivityDestroyed(this);
        if (shareData) {
            return;
        }
        if (LessonOnlineManager.getInstance(this).getSdkType()!= LessonOnlineManager.currentSceneMode) {
            return;
        }
        // On admission, the launch extras are marked isWaitingAllowed and handed to the online
        // lesson screen. The page finishes even when the extras are missing, in which case nothing
        // is launched.
        if(wrcEvent.isIn()){
            if(!ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())){
                Bundle bundle=getIntent().getExtras();
                if(bundle!=null) {
                    bundle.putBoolean("isWaitingAllowed", true);
                    MeetingUtils.startOnlineActivity(this, bundle);
                }
                finish();
            }
        }else{
            // When the user is not in, a non-manager sees the removal dialog, which finishes the
            // page once dismissed.
            if(!ConferenceUserManager.isManagerPuid(AccountManager.getInstance().getAccount().getPuid())){
              showRemovedDialog();
           }
        }

    }
    // 根据窗口插入区域调整顶部栏和根布局的内边距
    public final void setSystemUI() {
        // The starting paddings are captured before observing, so each insets update is added to
        // the original values rather than piling up. For example, with a 16 px top padding, a 24
        // px inset gives 40, and a later 30 px inset gives 46, not 70.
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
                // Orientation 2 is landscape: the right inset is added to the right padding of
                // both the top bar and the root, and the root bottom goes back to its original
                // value. In portrait, the top bar gets its original top padding plus the top
                // inset, with its other sides set to 0. The root gets its original right padding
                // and its original bottom padding plus the bottom inset.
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
