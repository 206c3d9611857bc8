/*
 * Shows a fixed tip: construction inflates the cover layout into this view and sets its TextView
 * to a string resource.
 */
package com.elnoren.mobile.robot.ui.content;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class RobotCoverView extends BaseContentView {

    public RobotCoverView(Context context) {
        // The one- and two-argument constructors chain down to the three-argument one, so initView
        // runs once per instance.
        this(context, null);
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_robot_cover, this);

        TextView cover = findViewById(R.id.cover);
        cover.setText(getResources().getString(R.string.robot_cover_tip));
    }

    public RobotCoverView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotCoverView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

}
