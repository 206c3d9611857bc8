/*
 * Clickable error panel whose message joins three string resources and colours them grey, blue and
 * grey. Tapping anywhere on it reports onDismiss to the listener.
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class RobotErrorView extends RelativeLayout {

    public RobotListener listener;

    public RobotErrorView(Context context) {
        this(context, null);
    }

    public RobotErrorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        View view = View.inflate(getContext(), R.layout.view_robot_error, this);
        // View.inflate with this as root returns the root itself, so the listener covers the whole
        // panel and not just the inflated child.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // Taps are ignored while no listener is set.
                if (listener != null) {
                    listener.onDismiss();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        TextView errorView = view.findViewById(R.id.error);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String errorDesc = getResources().getString(R.string.robot_click);
        int descLength = errorDesc.length();
        String errorScreen = getResources().getString(R.string.robot_screen);
        int descScreen = errorScreen.length();
        String errorRetry = getResources().getString(R.string.robot_reload);
        int descRetry = errorRetry.length();
        // The append order must match the span offsets below: click text, then screen text, then
        // reload text.
        ssb.append(errorDesc)
                .append(errorScreen)
                .append(errorRetry);
        // Spans cover consecutive ranges built from the three lengths. With lengths 4, 2 and 5
        // they cover [0,4), [4,6) and [6,11), so only the middle string is blue.
        // INCLUSIVE_EXCLUSIVE gives text inserted at a span's start that span's colour, but not
        // text inserted at its end.
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc)), 0, descLength, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.elnoren_blue)), descLength, descLength + descScreen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_cccccc)), descLength + descScreen, descLength + descScreen + descRetry, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        errorView.setText(ssb);
    }

    public void setOnRobotListener(RobotListener onRobotListener) {
        this.listener = onRobotListener;
    }
}
