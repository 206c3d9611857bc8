/*
 * Full-screen text input for entering or editing watermark text and returning it as a result.
 * Preset text comes in the "content" extra and is shown with the cursor at its end. The confirm
 * button returns the trimmed text under the same key with RESULT_OK. Tapping the surrounding
 * container, or the soft keyboard closing, leaves without a result. Every exit goes through
 * onBackPressed, which turns off the transition animation.
 */
package com.elnoren.imageeditlibrary.watermark.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.util4.CommonUtils2;

@NBSInstrumented
public class WatermarkTextEditActivity extends BaseActivity implements View.OnClickListener {
    public NBSTraceUnit _nbs_trace;


    public View containerView;
    public EditText inputEditText;
    public ImageView confirmButton;

    // Closes the editor once the soft keyboard is hidden
    public final KeyboardUtils.KeyboardListener backPressHandler = (activity, isOpen, keyboardHeight) -> {
        // Hiding the keyboard counts as leaving the screen; the handler returns true after closing
        // and false while the keyboard is open.
        if (!isOpen) {
            onBackPressed();
            return true;
        }
        return false;
    };

    /**
     * The text is trimmed, so for example "  hi " is returned as "hi". Blank or whitespace-only
     * input is ignored and the editor stays open, so the caller never gets empty text.
     */
    public final void submitText() {
        String textContent = inputEditText.getText().toString().trim();
        if (CommonUtils2.isBlank(textContent)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("content", textContent);
        // The result must be set before onBackPressed finishes the activity, or the caller would
        // get no data.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Builds a new drawable on each call: white fill, a 0.5dp translucent black stroke whose pixel
     * width is cast to int, and 2dp corners.
     */
    public final GradientDrawable createInputBackground() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#FFFFFF"));
        background.setStroke((int) DimensionUtils.dpToPx(this, 0.5f), Color.parseColor("#66000000"));
        background.setCornerRadius(DimensionUtils.dpToPx(this, 2));
        background.setShape(GradientDrawable.RECTANGLE);
        return background;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_watermark_activity_text_edit);
        initView();
        initEvent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initEvent() {
        confirmButton.setOnClickListener(this);
        containerView.setOnClickListener(this);
        // From here on, a keyboard-hidden event closes the screen through backPressHandler.
        KeyboardUtils.observeKeyboard(this, backPressHandler);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public void initView() {
        Intent intent = getIntent();
        String content = intent.getStringExtra("content");
        containerView = findViewById(R.id.view_container);
        findViewById(R.id.et_container).setBackground(createInputBackground());
        inputEditText = (EditText) findViewById(R.id.et_input);
        inputEditText.setFocusable(true);
        inputEditText.setFocusableInTouchMode(true);
        // Focus is requested so the input is active as soon as the screen opens.
        inputEditText.requestFocus();
        if (CommonUtils2.isNotBlank(content)) {
            inputEditText.setText(content);
            // Puts the cursor after the preset text, so new typing appends to it.
            inputEditText.setSelection(content.length());
        }
        confirmButton = (ImageView) findViewById(R.id.iv_ok);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, so the finish done by the base back handling plays no exit animation;
        // every exit path in this class calls onBackPressed.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        // Dispatches by view id, unlike the reference checks in the selection screen, and other
        // ids do nothing.
        if (viewId == R.id.iv_ok) {
            submitText();
        } else if (viewId == R.id.view_container) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only wrap the super call in tracing hooks.
     */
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
