/*
 * Hosts a folder-choosing fragment in a shared container layout and decides what back navigation
 * means. When the "from" extra equals FROM_CLOUD_SAVE, back asks whether to abandon the save.
 * Otherwise the fragment handles back first, and swipe-back is intercepted while the fragment
 * reports a previous level. Lifecycle and touch methods call tracing hooks around the normal
 * framework calls.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class CloudChooseFolderActivity extends BaseActivity {
    /**
     * Value of the "from" extra that switches back presses to the abandon-save confirmation.
     */
    public static final int FROM_CLOUD_SAVE = 119;

    private CloudFolderHubFragment folderFragment;
    private int fromSource;
    public NBSTraceUnit _nbs_trace;
    /**
     * Intercepts swipe-back while the fragment has a previous level. It reads folderFragment, so
     * it depends on onCreate having assigned it.
     */
    private SwipeBackCallback swipeBackCallback = new SwipeBackCallback() {
        @Override
        public boolean interceptSwipeBack() {
            return folderFragment.hasPrevious();
        }
    };

    // back_operate
    @Override
    public void onBackPressed() {
        // When opened from a cloud save, back never reaches the fragment; it always asks for
        // confirmation.
        if (fromSource == FROM_CLOUD_SAVE) {
            showAbandonDialog();
        } else {
            //fragment处理返回事件
            if (folderFragment.onBackPressed()) {
                // The fragment returns true when it has handled back. Only otherwise does super
                // close the activity.
                return;
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end, so
        // it brackets the whole creation.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(com.gartetor.R.layout.activity_common_fragment);
        SwipeBackHelper.from(this).setInterceptor(swipeBackCallback);
        //获取传过来的参数
        Bundle bundle = getIntent().getExtras();
        // Requires the launching intent to carry extras, because a null bundle would throw here. A
        // missing "from" key reads as 0.
        fromSource = bundle.getInt("from");
        // After recreation the FragmentManager has already restored the fragment into flContainer.
        // Reusing it avoids adding a second copy on top.
        if (savedInstanceState != null) {
            folderFragment = (CloudFolderHubFragment) getSupportFragmentManager().findFragmentById(R.id.flContainer);
        }
        if (folderFragment == null) {
            // A new fragment receives the whole extras bundle as its arguments.
            folderFragment = CloudFolderHubFragment.newInstance(bundle);
            getSupportFragmentManager().beginTransaction().add(R.id.flContainer, folderFragment).commit();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void showAbandonDialog() {
        CustomerDialog customerDialog = new CustomerDialog(this);
        customerDialog.addMessage("是否放弃保存?");
        // Not cancelable, so the dialog closes only through one of its two buttons.
        customerDialog.setCancelable(false);
        customerDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        customerDialog.setPositiveButton(R.string.common_abadon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clears the picker before finishing, so this screen's choice is dropped when the
                // user abandons the save.
                DalneTiaFolderPicker.clear();
                finish();
            }
        });

        customerDialog.show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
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

    /**
     * Each touch event is reported to the gesture instrumentation before normal dispatch, and
     * dispatch's result is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
