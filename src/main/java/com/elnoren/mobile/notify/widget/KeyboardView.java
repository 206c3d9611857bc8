/*
 * A grid keypad that turns cell taps into key events for a single listener. The two-argument
 * constructor installs a KeyboardAdapter and a click handler. The tapped item's string decides the
 * event: an empty string does nothing, "del" calls onDelete, and any other text is passed to
 * onKey. setOnInputChanged replaces any earlier listener.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnoren.mobile.notify.ui.KeyboardAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 键盘view
 */

public class KeyboardView extends GridView {
    public KeyboardAdapter adapter;
    public KeyInputListener inputListener;

    public KeyboardView(Context context) {
        super(context);
    }

    public KeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        adapter = new KeyboardAdapter();
        this.setAdapter(adapter);
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // The item's toString is the key value, so the adapter's items decide which cells
                // are blanks, delete or input keys.
                String key = parent.getItemAtPosition(position).toString();
                if ("".equals(key)) {
                    //none
                } else if ("del".equals(key)) {
                    // With no listener set yet, taps are dropped without any event.
                    if (inputListener != null) {
                        inputListener.onDelete();
                    }
                } else {
                    if (inputListener != null) {
                        inputListener.onKey(key);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    public void setOnInputChanged(KeyInputListener listener) {
        this.inputListener = listener;
    }

    public static interface KeyInputListener {
        void onKey(String value);

        void onDelete();
    }

}
