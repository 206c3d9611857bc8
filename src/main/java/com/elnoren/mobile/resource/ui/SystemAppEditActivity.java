/*
 * Moves one system app entry in or out of the visible system app list by toggling its cfid, then
 * returns the changed entry to SystemAppActivity. The entry arrives as the "resource" Parcelable
 * extra. initView shows a folder label chosen from its cfid, and tapping the folder row calls
 * saveSelectionAndFinish, which flips the cfid and sets the result. The back button finishes
 * without setting a result.
 */
package com.elnoren.mobile.resource.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.resource.Resource;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * 编辑系统应用
 */
@NBSInstrumented
public class SystemAppEditActivity extends DefaultFragmentActivity {

    public TextView titleView;
    public Button backButton;

    public TextView folderNameView;
    public LinearLayout folderLayout;

    /**
     * Null when the activity is started without the extra. In that case initView leaves the label
     * unset and saveSelectionAndFinish just closes.
     */
    public Resource resource;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_app_edit);

        resource = getIntent().getParcelableExtra("resource");
        initView();
NBSAppInstrumentation.activityCreateEndIns();
}

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                finish();
                NBSActionInstrumentation.onClickEventExit();}
        });
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.folder_move_to));

        folderNameView = (TextView) findViewById(R.id.tvFolderName);
        if (resource != null) {
            // cfid 0, the value SystemAppActivity keeps in its list, shows the note_root text; any
            // other cfid shows the system_app text.
            if (resource.getCfid() == 0) {
                folderNameView.setText(getString(R.string.note_root));
            } else {
                folderNameView.setText(getString(R.string.system_app));
            }
        }

        folderLayout = (LinearLayout) findViewById(R.id.llFolder);
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                saveSelectionAndFinish();
                NBSActionInstrumentation.onClickEventExit();}
        });
    }

    /**
     * Toggles the cfid. 0 becomes -1, which SystemAppActivity treats as hidden and removes. Any
     * other value, including -1, becomes 0. The entry is nested in a "data" bundle, the layout
     * onActivityResult unpacks.
     */
    public final void saveSelectionAndFinish() {
        // With no entry there is nothing to send back, so the activity closes without a result and
        // the caller ignores it.
        if (resource == null) {
            finish();
            return;
        }
        if (resource.getCfid() == 0) {
            resource.setCfid(-1L);
        } else {
            resource.setCfid(0L);
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("resource", resource);
        intent.putExtra("data", bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add tracing calls around the superclass methods.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
NBSAppInstrumentation.activityStartEndIns();
}

    @Override
    public void onResume() {
NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
super.onResume();
NBSAppInstrumentation.activityResumeEndIns();
}

    @Override
    public void onRestart() {
NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
super.onRestart();
NBSAppInstrumentation.activityRestartEndIns();
}

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
