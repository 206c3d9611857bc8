/*
 * Lets the user type a code by hand and hands it back to the caller as an activity result.
 * onCreate inflates the layout, then setSystemUI makes the screen draw behind transparent system
 * bars, then initView wires the toolbar back arrow and the confirm button. Confirm puts the
 * trimmed text under INPUT_CODE_KEY with RESULT_OK and finishes. Back goes through onBackPressed,
 * so the caller gets no code. The lifecycle overrides only wrap the normal super calls with
 * tracing hooks.
 */
package com.elnoren.android.scan;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class InputCodeActivity extends AppCompatActivity {
    /**
     * Extra name under which the caller reads the entered code from the result Intent.
     */
    public static final String INPUT_CODE_KEY = "inputCode";
    public NBSTraceUnit nbsTraceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture is recorded before normal dispatch, so the return value still comes from the
        // platform.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public Toolbar toolbar;
    public EditText codeInput;
    public Button confirmButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        // Must come before setSystemUI and initView, because both look up views from this layout
        // and would get null otherwise.
        setContentView(R.layout.cx_scan_activity_input_code);
        setSystemUI();
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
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

    public final void setSystemUI() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        // Status and navigation bar icons are made dark only when the night-mode bits are not set
        // to yes, so they stay readable over the light background.
        int uiMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        boolean isLightMode = uiMode != Configuration.UI_MODE_NIGHT_YES;
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
        windowInsetsController.setAppearanceLightStatusBars(isLightMode);
        windowInsetsController.setAppearanceLightNavigationBars(isLightMode);
        // From here the content extends under the status bar, which is why the app bar needs the
        // inset padding added below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        AppBarLayout appBar = findViewById(R.id.appBarLayout);
        // The padding from the layout is captured once, before any insets arrive. Insets may be
        // dispatched several times, and adding to the current padding would keep pushing the bar
        // down.
        int top = appBar.getPaddingTop();
        ViewCompat.setOnApplyWindowInsetsListener(appBar, (v, insets) -> applyWindowInsets(appBar, top, v, insets));
    }

    /**
     * Sets the top padding to the captured base plus the system bar inset. For example, a base of
     * 16px and a 63px status bar give 79px on every dispatch. Returning CONSUMED stops the insets
     * from reaching the app bar's children.
     */
    public static WindowInsetsCompat applyWindowInsets(AppBarLayout appBar, int top, View v, WindowInsetsCompat insets) {
        Insets insets1 = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(appBar.getPaddingStart(), top + insets1.top, appBar.getPaddingEnd(), appBar.getPaddingBottom());
        return WindowInsetsCompat.CONSUMED;
    }

    public final void initView() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationContentDescription(R.string.cx_scan_content_description_navigation_back);
        toolbar.setNavigationOnClickListener(this::onBackClick);
        codeInput = findViewById(R.id.etCode);
        codeInput.requestFocus();
        confirmButton = findViewById(R.id.btnConfirm);
        confirmButton.setOnClickListener(this::onConfirmClick);
    }

    private void onConfirmClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        // Trimming means input made only of spaces counts as empty, shows the toast, and keeps the
        // screen open.
        String code = codeInput.getText().toString().trim();
        if (code.length() == 0) {
            Toast.makeText(this, R.string.cx_scan_toast_input_isbn_code, Toast.LENGTH_SHORT).show();
            // The exit hook is also called on this early return, so every enter call is matched by
            // an exit call.
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        Intent intent = new Intent();
        intent.putExtra(INPUT_CODE_KEY, code);
        setResult(RESULT_OK, intent);
        finish();
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onBackClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }
}
