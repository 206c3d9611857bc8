/*
 * TextView that acts as a back button: a click calls onBackPressed on the hosting Activity,
 * bracketed by NBS click-instrumentation enter and exit calls. It sets 16sp text and a drawable
 * padding of 3, which subclasses may change.
 */
package com.elnoren.fanya.aphone.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 返回按钮
 */
@NBSInstrumented
public class BackButton extends TextView implements View.OnClickListener {

    public BackButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCompoundDrawablePadding(3);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F);
        setOnClickListener(com.elnoren.fanya.aphone.view.BackButton.this);
    }

    @Override
    public void onClick(View v) {
        // The view's context must be an Activity, or the cast below fails.
        NBSActionInstrumentation.onClickEventEnter(v);

        ((Activity) getContext()).onBackPressed();

        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }
}
