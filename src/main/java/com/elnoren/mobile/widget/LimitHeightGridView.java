/*
 * Measures the grid as usual, then caps its measured height at one third of the screen height
 * while keeping the measured width.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;

public class LimitHeightGridView extends GridView {

    public static final String TAG = LimitHeightGridView.class.getSimpleName();


    public LimitHeightGridView(Context context) {
        super(context);
    }

    public LimitHeightGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LimitHeightGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Limit the grid to a third of the screen height
        int maxHeight = ScreenUtil.getScreenSize(ScreenUtil.getDisplay(getContext())).getHeight() / 3;

        // E.g. on a screen 1920 px tall the cap is 640, so content measuring 900 px is clipped to
        // 640 and logged, while shorter content keeps its own height.
        if (getMeasuredHeight() > maxHeight) {
            setMeasuredDimension(getMeasuredWidth(), maxHeight);
            LogFacade.createWriter().i(TAG, "onMeasure height:" + getMeasuredHeight() + ", width:" + getMeasuredWidth() + ", setMeasuredDimension:" + maxHeight);
        }
    }
}
