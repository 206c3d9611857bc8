/*
 * Ignores clicks that arrive within 2000 ms of the last accepted click and passes the rest to
 * onDebouncedClick. lastClickTime starts at 0, so the first click always passes. It advances only
 * on accepted clicks, so steady taps every 500 ms fire once every 2.5 s.
 */
package com.elnoren.mobile.office.utils;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Calendar;

@NBSInstrumented
public abstract class DebouncedClickListener implements View.OnClickListener {
    public static final int DEBOUNCE_INTERVAL = 2000;
    public long lastClickTime = 0;
    
    public abstract void onDebouncedClick(View v);
    
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        long currentTime = Calendar.getInstance().getTimeInMillis();
        if (currentTime - lastClickTime > DEBOUNCE_INTERVAL) {
            lastClickTime = currentTime;
            onDebouncedClick(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
