/*
 * Provides a ScrollView that limits its own height so that its content plus a fixed reserved
 * footer height fits within the screen height. The constructor caches the screen height and
 * density, and onMeasure uses them to cap the child's measured height and pass an AT_MOST spec to
 * the superclass.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ScrollView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;

/**
 * 根据屏幕高度限制自身最大高度的ScrollView
 */
public class AutoFitScrollView extends ScrollView {
    public int screenHeight;
    public float density;

    public AutoFitScrollView(Context context) {
        this(context, null);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoFitScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        screenHeight = display.getHeight();
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @SuppressWarnings("deprecation")
	@Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            // At density 2 with a status bar of 50 px the reserve is 176 + 80 + 238 + 214 + 50 =
            // 758 px; the 238/357 term is raw pixels and is not scaled by density.
            int maxFooterHeight = (int) (88 * density) + (int) (40 * density)
                    + (density >= 3 ? 357 : 238) + (int) (107 * density)
                    + ScreenUtil.getStatusBarHeight(getContext());
            // With no child this throws; the catch logs it and the original height spec is used
            // unchanged.
            int measuredHeight = getChildAt(0).getMeasuredHeight();
            // On a 1920 px screen with a 758 px reserve, a 1500 px child is capped to 1162 px,
            // while a 1000 px child keeps its height.
            if (measuredHeight + maxFooterHeight >= screenHeight) {
                measuredHeight = screenHeight - maxFooterHeight;
            }
            // AT_MOST is applied even when no cap is needed, so the view never grows taller than
            // its child's measured height.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(measuredHeight,
                    MeasureSpec.AT_MOST);
        } catch (Exception e) {
            LogFacade.createWriter().e(AutoFitScrollView.class.getSimpleName(), null, e);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
