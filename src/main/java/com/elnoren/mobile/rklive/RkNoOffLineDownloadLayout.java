/*
 * Builds all of its content in code, whichever constructor creates the view: a vertical, centred
 * container with one text child that the owner fills through setTipText.
 */
package com.elnoren.mobile.rklive;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

/**
 * What the offline download page shows when nothing is downloaded: a centred tip (how to
 * download chapters) on the page's white background.
 */
public class RkNoOffLineDownloadLayout extends LinearLayout {

    /**
     * Created in initViews, so it exists before any constructor returns and setTipText can be
     * called straight away.
     */
    private TextView tipView;

    public RkNoOffLineDownloadLayout(Context context) {
        super(context);
        initViews();
    }

    public RkNoOffLineDownloadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public RkNoOffLineDownloadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // 30 dp is turned into pixels using the screen density, so the margin around the tip keeps
        // its physical size; at density 2.0 it is 60 px on each side.
        int padding = (int) DimensionUtils.dpToPx(getContext(), 30);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(getResources().getColor(R.color.white));
        tipView = new TextView(getContext());
        tipView.setGravity(Gravity.CENTER);
        tipView.setTextSize(15);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTipText(CharSequence text) {
        tipView.setText(text);
    }
}
