/*
 * Forwards a click to onDebouncedClick only when more than one second has passed since the last
 * accepted click, with instrumentation calls around each event.
 */
package com.elnoren.mobile.util;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Calendar;

//防抖点击事件
@NBSInstrumented
public abstract class DebouncedClickListener implements View.OnClickListener {
    public abstract void onDebouncedClick(View view);

    public long lastClickTime = 0;
    public final static int debounceInterval = 1000;

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        // The comparison is strict, so a click exactly 1000 ms after the last accepted one is
        // dropped.
        if (currentTime - lastClickTime > debounceInterval) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
