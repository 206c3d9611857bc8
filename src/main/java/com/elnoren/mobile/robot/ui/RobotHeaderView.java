/*
 * Header showing a query line and a Lottie loading indicator. Each setter returns the view so
 * calls chain, for example setQueryText(q).setLoadingVisibility(GONE).
 */
package com.elnoren.mobile.robot.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.elnoren.mobile.R;

public class RobotHeaderView extends RelativeLayout {

    public TextView queryView;
    public LottieAnimationView loadingView;

    public RobotHeaderView(Context context) {
        this(context, null);
    }

    public RobotHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RobotHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Views are inflated and bound here, so the setters work right after construction.
        initView();
    }

    public final void initView() {
        View.inflate(getContext(), R.layout.view_robot_header, this);
        queryView = findViewById(R.id.query);
        loadingView = findViewById(R.id.loading_view);
    }

    /**
     * Changes only the loading view; the query line keeps its own visibility, which is set through
     * setQueryVisibility.
     */
    public RobotHeaderView setLoadingVisibility(int visibility) {
        loadingView.setVisibility(visibility);
        return this;
    }

    /**
     * Takes a string resource id, whereas setQueryText takes the text itself.
     */
    public RobotHeaderView setQueryResource(int titleRes) {
        queryView.setText(titleRes);
        return this;
    }

    public RobotHeaderView setQueryText(String query) {
        queryView.setText(query);
        return this;
    }

    public RobotHeaderView setQueryVisibility(int visibility) {
        queryView.setVisibility(visibility);
        return this;
    }
}
