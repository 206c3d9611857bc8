/*
 * Title bar view that inflates its own layout into itself and exposes its buttons, title text,
 * check box and right layout as public fields for the host screen to set up; the left button acts
 * as Back.
 */
package com.elnoren.mobile.common;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;

/**
 * 定义Title 视图
 */
public class TitleBarView extends LinearLayout {
    public Button leftButton;
    public Button leftButton2;
    public TextView titleText;
    public CheckBox leftCheckBox;
    public LinearLayout rightLayout;
    public Button rightButton2;
    public Button rightButton;
    public TextView rightText;

    /**
     * Both constructors call init, so the fields are bound whichever constructor is used.
     */
    public TitleBarView(Context context) {
        super(context);
        init();
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Must run after the layout is inflated into this view, or every lookup returns null.
     */
    public final void bindViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton2 = (Button) findViewById(R.id.btnLeft2);
        titleText = (TextView) findViewById(R.id.tvTitle);
        rightLayout = (LinearLayout) findViewById(R.id.llRight);
        rightButton2 = (Button) findViewById(R.id.btnRight2);
        rightButton = (Button) findViewById(R.id.btnRight);
        rightText = (TextView) findViewById(R.id.btnRight3);
        leftCheckBox = (CheckBox) findViewById(R.id.btnLeft3);
    }

    public final void init() {
        LayoutInflater
                .from(getContext())
                .inflate(
                        R.layout.common_title_bar_4,
                        this);
        // Binding must follow inflation, and the click listener below needs leftButton already
        // bound.
        bindViews();
        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is triggered only when the view's context is an Activity; in any other
                // context the tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).onBackPressed();
                }
            }
        });
    }
}
