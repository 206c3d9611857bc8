/*
 * Shows a confirmation screen for a scanned screen target passed in as a parcelable ScanInfo
 * extra, and on confirm hands its name and IP addresses to ScreenShareLauncher.connectScreen.
 * onCreate reads the extra in initData before initView, since initView dereferences scanInfo. The
 * network list is shown as one name per line. A confirm is refused with a toast while
 * ScreenSocketClient reports that a share is already running. The lifecycle and touch overrides
 * only wrap the superclass calls with tracing hooks.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.intelligentclassroom.bean.NetInfo;
import com.elnoren.mobile.intelligentclassroom.bean.ScanInfo;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class ConfirmScreenActivity extends BaseActivity {

    /**
     * Intent key the launcher must use for the ScanInfo; initData reads it back with
     * getParcelableExtra.
     */
    public static final String EXTRA_SCAN_INFO = "scan_info";
    public NBSTraceUnit _nbs_trace;


    /**
     * Set in onCreate and dereferenced by initView, getNetNames and onConfirmClick, so the extra
     * must be present when the activity is started.
     */
    public ScanInfo scanInfo;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_screen);

        // Order matters: initView reads scanInfo, which initData sets.
        initData();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    public final void initData() {
        scanInfo = getIntent().getParcelableExtra(EXTRA_SCAN_INFO);
    }

    public final void initView() {
        CToolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.ic_confirm_screen);
        toolbar.setOnActionClickListener(this::onToolbarAction);

        TextView screenName = findViewById(R.id.screen_name);
        String sn = scanInfo.getName();
        screenName.setText(sn);
        // Hides the name row when the name is null or empty, so no blank line is shown.
        screenName.setVisibility(TextUtils.isEmpty(sn) ? View.GONE : View.VISIBLE);
        TextView networkName = findViewById(R.id.network_name);
        networkName.setText(getNetNames());

        TextView btnContentScreen = findViewById(R.id.confirm_screen);
        // The listener captures sn when the view is set up, so the name passed on confirm is the
        // one displayed.
        btnContentScreen.setOnClickListener(v -> onConfirmClick(sn, v));
    }

    private void onToolbarAction(CToolbar toolbar, View action) {
        // Only the left action closes the screen; other toolbar actions are ignored.
        if (action == toolbar.getLeftAction()) {
            finish();
        }
    }

    private void onConfirmClick(String screenName, View view) {
        // Refuses a second share while one is active; the click-exit trace hook is still called
        // before returning so each click's trace is closed.
        if (ScreenSocketClient.getInstance().isSharing()) {
            CxToast.makeText(this, R.string.ic_student_show_duplicate).show();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }

        // Like getNetNames, this path treats a null list as empty.
        List<NetInfo> netInfos = scanInfo.getData();
        if (netInfos == null) {
            netInfos = new ArrayList<>();
        }
        // Collects the IP of each NetInfo in list order; an empty list gives an empty address
        // list.
        List<String> addresses = new ArrayList<>(netInfos.size());
        for (NetInfo netInfo : netInfos) {
            addresses.add(netInfo.getIp());
        }

        ScreenShareLauncher.connectScreen(this, screenName, addresses);

        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Joins the net names with newlines and no trailing separator, so names A, B, C give
     * "A\nB\nC"; a null or empty list gives "".
     */
    public final String getNetNames() {
        List<NetInfo> netInfos = scanInfo.getData();
        if (netInfos == null || netInfos.isEmpty()) {
            return "";
        }


        StringBuilder builder = new StringBuilder();

        int size = netInfos.size();
        for (int i = 0; i < size; i++) {
            NetInfo info = netInfos.get(i);
            if (i == size - 1) {
                builder.append(info.getNetname());
            } else {
                builder.append(info.getNetname()).append("\n");
            }
        }
        return builder.toString();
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
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
