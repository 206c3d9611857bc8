/*
 * Shows one block of text from an inflated layout; both setters return this so calls can chain, as
 * in new RobotTextView(ctx).setText("hi").
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class RobotTextView extends BaseContentView {

    public TextView textView;

    public RobotTextView(Context context) {
        this(context, null);
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_robot_text, this);
        textView = findViewById(R.id.content);
    }

    /**
     * Takes a string resource id, which TextView resolves itself; a number that is not a resource
     * id makes the resource lookup throw.
     */
    public RobotTextView setTextResId(int id) {
        textView.setText(id);
        return this;
    }

    public RobotTextView setText(CharSequence text) {
        textView.setText(text);
        return this;
    }

    public RobotTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
