/*
 * Hosts a single confirmation dialog that asks whether to end screen mirroring. onCreate turns off
 * swipe-back and shows the dialog, which cannot be cancelled. Ending stops the mirror through
 * MirrorController, hides the mirroring float and closes the activity. Cancelling only closes the
 * activity.
 */
package com.elnoren.mobile.intelligentclassroomfeitu;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.mirror.control.MirrorController;

@NBSInstrumented
public class FeituMirrFinishDialogActivity extends BaseActivity {

  public NBSTraceUnit _nbs_trace;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    NBSTraceEngine.startTracing(getClass().getName());
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_feitu_mirror_end_dialog);
    // With swipe-back off and the dialog not cancelable, the two dialog buttons are the only ways
    // to leave this screen.
    SwipeBackHelper.get(this).setSwipeBackEnabled(false);
    showFinishDialog();
    NBSAppInstrumentation.activityCreateEndIns();
  }

  public final void showFinishDialog() {
    CustomerDialog customerDialog = new CustomerDialog(this);
    customerDialog.addMessage(R.string.ic_show_finish3);
    customerDialog.setCancelable(false);
    customerDialog.setNegativeButton(R.string.cancel, this::onCancelClicked);
    customerDialog.setPositiveButton(R.string.mission_end, this::onEndClicked);
    customerDialog.show();
  }

  /**
   * The mirror is stopped before its float is hidden, and the activity finishes last.
   */
  private void onEndClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
    MirrorController.getInstance().stopTffMirror2();
    FeituMirrFloatManager.getInstance(this).hide();
    finish();
  }

  /**
   * The mirror keeps running; only this activity and its dialog go away.
   */
  private void onCancelClicked(DialogInterface dialog, int which) {
    dialog.dismiss();
    finish();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    return super.onKeyDown(keyCode, event);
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

  @Override
  public void onRestart() {
    NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
    super.onRestart();
    NBSAppInstrumentation.activityRestartEndIns();
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    NBSGestureInstrument.dispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }
}
