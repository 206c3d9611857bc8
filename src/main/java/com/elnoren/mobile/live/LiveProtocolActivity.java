/*
 * Shows a live-streaming protocol page and records whether the current account agreed to it.
 * onCreate sets the layout and disables swipe-back, and initView then relabels the left button and
 * loads the protocol URL into a WebAppViewerFragment placed in the container. Agreeing writes
 * STATUS_AGREED under a per-uid key in the liveProtocol preferences and finishes with RESULT_OK.
 * The left button finishes without setting a result, which the caller receives as RESULT_CANCELED.
 * The lifecycle overrides only wrap the superclass calls with instrumentation hooks.
 */
package com.elnoren.mobile.live;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class LiveProtocolActivity extends BaseActivity implements View.OnClickListener {
    /**
     * These are the stored values for the agreement flag; this class writes only STATUS_AGREED.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_AGREED = 1;
    public NBSTraceUnit _nbs_trace;

    /**
     * Resolved once per instance, when the activity object is constructed and before onCreate
     * runs.
     */
    public final String protocolUrl = ApiUrls.getLiveTelecastUrl();

    /**
     * 开始加载协议页面
     */
    public final void loadProtocolPage() {
        Intent intent = getIntent();
        // The title comes from the launching intent's "title" extra and is passed on as is, or as
        // null when the extra is absent.
        String title = intent.getStringExtra("title");
        WebViewerParams params = new WebViewerParams();
        params.setUrl(protocolUrl);
        params.setTitle(title);
        params.setUseClientTool(0);
        params.setScalability(false);
        WebAppViewerFragment replaceFragment = WebAppViewerFragment.newInstance(params);
        // replace swaps out any fragment already in the container. commitAllowingStateLoss commits
        // even after state has been saved, at the cost that this change may be missing after a
        // restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.container,replaceFragment).commitAllowingStateLoss();
    }

    /**
     * 保存用户已同意的状态
     */
    public final void saveAgreedStatus() {
        SharedPreferences sp = getSharedPreferences("liveProtocol", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The key is per account; for example, uid 42 gives "status_42". The current account must
        // exist, or getUid throws.
        editor.putInt("status_" + AccountManager.getInstance().getAccount().getUid(), STATUS_AGREED);
        // commit writes synchronously, so the flag is on disk before onClick sets the result and
        // finishes.
        editor.commit();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch events go to the gesture instrumentation first and then through normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        Button btnLeft = findViewById(R.id.btnLeft);
        TextView tvTitle = findViewById(R.id.tvTitle);
        Button btnAgree = findViewById(R.id.btnAgree);

        // Removing the compound drawables strips the left button's icon, so it shows only the
        // btn_no text as a decline button.
        btnLeft.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        btnLeft.setText(R.string.btn_no);
        btnLeft.setTextColor(Color.parseColor("#0099ff"));
        tvTitle.setText(R.string.live_protocol_title);

        loadProtocolPage();

        btnLeft.setOnClickListener(this);
        btnAgree.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            // Declining closes the page without saving anything.
            finish();
        } else if (id == R.id.btnAgree) {
            // Saving happens before setResult and finish, so the stored flag already exists when
            // the caller sees RESULT_OK.
            saveAgreedStatus();
            setResult(RESULT_OK);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole setup is measured up to
        // activityCreateEndIns.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_protocol);
        // Swipe-back is disabled so a swipe gesture cannot dismiss the protocol page.
        SwipeBackHelper.from(this).setSwipeBackEnabled(false);

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Adds nothing to the superclass key handling, so the back key is not treated as agreement
        // here.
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
}
