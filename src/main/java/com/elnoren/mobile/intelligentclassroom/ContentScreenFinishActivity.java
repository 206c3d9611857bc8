/*
 * Shows a non-cancelable dialog asking whether to end an ongoing content screen share, started
 * from the floating view with the share's PushParams in the intent. Cancel re-expands the floating
 * view and closes the activity. Ending the mission removes the floating view, reconnects through
 * ScreenSocketClient with the saved command, IP, port and connect code, requests status "0"
 * through IcViewModel, and posts PushingFlag(false) on the default EventBus. Either button
 * finishes the activity, so it lives only as long as the dialog.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.lifecycle.ViewModelProvider;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.PushParams;
import com.elnoren.mobile.intelligentclassroom.viewmodel.IcViewModel;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;

import app.push4.PushingFlag;

@NBSInstrumented
public class ContentScreenFinishActivity extends BaseActivity {
    /**
     * Key shared with ContentScreenFloatManager, which puts the PushParams under it when the
     * floating view's finish listener fires.
     */
    public static final String EXTRA_PUSH_PARAMS = "push_params";
    public NBSTraceUnit _nbs_trace;

    public PushParams pushParams;
    public IcViewModel viewModel;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_live);
        // Swipe-back is turned off so the activity cannot be swiped away behind the dialog.
        SwipeBackHelper.obtain(this).setEnabled(false);

        pushParams = getIntent().getParcelableExtra(EXTRA_PUSH_PARAMS);

        // The view model is set up before the dialog so that onEndMissionClick can call
        // requestStatus on it.
        initViewModel();

        showFinishDialog();

        NBSAppInstrumentation.activityCreateEndIns();
    }


    public final void initViewModel() {
        viewModel = new ViewModelProvider(this).get(IcViewModel.class);
        // The observer is bound to this activity's lifecycle, so it is removed when the activity
        // is destroyed.
        viewModel.getStatusResult().observe(this, ContentScreenFinishActivity::onScreenMessage);
    }

    public static void onScreenMessage(String s) {
    }

    public final void showFinishDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(R.string.ic_show_finish3);
        // Not cancelable, so a back press or a touch outside cannot dismiss it; one of the two
        // buttons must be chosen.
        dialog.setCancelable(false);
        dialog.setNegativeButton(R.string.cancel, this::onCancelClick);
        dialog.setPositiveButton(R.string.mission_end, this::onEndMissionClick);
        dialog.show();
    }

    private void onCancelClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ContentScreenFloatManager.INSTANCE.showFloatView();
        finish();
    }

    private void onEndMissionClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // The floating view is released before the socket call, so the manager no longer reports
        // screening and its stored params are cleared.
        ContentScreenFloatManager.INSTANCE.releaseFloatView();

        ScreenSocketClient.getInstance().startConnect(this, pushParams.getCommand(), pushParams.getIp(), pushParams.getPort(), pushParams.getConnectCode());
        viewModel.requestStatus("0");
        EventBus.getDefault().post(new PushingFlag(false));
        finish();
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
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());// 监测每个页面的onstart并通知moinitoragent
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
