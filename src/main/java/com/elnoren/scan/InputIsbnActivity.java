/*
 * Shows a full-screen form for typing an ISBN by hand and returns it to the calling activity as a
 * result. The submit button and the keyboard Done action both go through submitIsbn, which rejects
 * blank input with a toast and otherwise returns RESULT_OK with the trimmed text under EXTRA_ISBN.
 * The back control returns RESULT_CANCELED instead. The lifecycle and touch callbacks only wrap
 * their super calls with the monitoring agent's begin and end hooks.
 */
package com.elnoren.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.scan.hms.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

/**
 * @brief 本地ISBN输入页面
 */
@NBSInstrumented
public class InputIsbnActivity extends AppCompatActivity {

    /**
     * Key under which the caller reads the trimmed ISBN string from the result Intent.
     */
    public static final String EXTRA_ISBN = "isbn";

    /**
     * Assigned in onCreate after setContentView; submitIsbn reads it, so submitting cannot happen
     * before onCreate has run.
     */
    public EditText inputEditText;
    public NBSTraceUnit _nbsTraceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns closes it after the
        // listeners are attached, so the traced span covers the whole setup.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setSystemUI();
        setContentView(R.layout.cxscan_activity_input_isbn);
        // The listeners attached here are instance fields created at construction, so they are
        // already non-null when onCreate runs.
        findViewById(R.id.tv_left).setOnClickListener(clickListener);
        inputEditText = findViewById(R.id.et_input);
        inputEditText.setOnEditorActionListener(editorActionListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);
        NBSAppInstrumentation.activityCreateEndIns();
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lets content draw behind transparent status and navigation bars and requests dark bar icons
     * through the LIGHT flags. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for the bar colors to
     * take effect.
     */
    public final void setSystemUI(){
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /**
     * Returns whether the ISBN was accepted. Only leading and trailing whitespace is removed
     * before the emptiness check, so " 9787 " is returned as "9787". A blank or all-space field
     * shows a toast, keeps the activity open and returns false.
     */
    public final boolean submitIsbn() {
        String isbn = inputEditText.getText().toString().trim();
        if (isbn.length() == 0){
            Toast.makeText(InputIsbnActivity.this, "请输入ISBN号", Toast.LENGTH_SHORT).show();
            return false;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);

        Intent data = new Intent();
        data.putExtra(EXTRA_ISBN, isbn);
        // setResult comes before finish so the caller receives RESULT_OK together with the extra
        // in its result callback.
        setResult(RESULT_OK, data);
        finish();
        return true;
    }

    public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Done action from et_input is handled. On success it returns false and
            // leaves the event unconsumed; every other action also returns false and gets the
            // default handling.
            if (v.getId() == R.id.et_input && actionId == EditorInfo.IME_ACTION_DONE) {
                // 提交失败时消费该事件，保留输入法
                return !submitIsbn();
            }
            return false;
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The enter and exit hooks bracket both branches, so the agent times every click
            // routed here, including clicks on views with other ids, which do nothing.
            NBSActionInstrumentation.onClickEventEnter(v);
            final int id = v.getId();
            if (id == R.id.tv_left) {
                // The back control cancels without any data, so the caller gets no EXTRA_ISBN.
                setResult(RESULT_CANCELED);
                InputIsbnActivity.this.finish();
            }else if (id == R.id.btn_submit) {
                submitIsbn();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
}
