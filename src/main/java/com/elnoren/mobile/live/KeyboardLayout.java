package com.elnoren.mobile.live;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class KeyboardLayout extends RelativeLayout {

    public int screenHeight;
    public int screenWidth;
    public Rect visibleFrame;
    public WindowManager windowManager;
    public DisplayMetrics displayMetrics;

    public int lastWidthSpec;
    public int lastHeightSpec;

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initFields();
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyboardLayout(Context context) {
        this(context, null);
    }

    public final void initFields() {
        screenHeight = 0;
        screenWidth = 0;
        visibleFrame = new Rect();
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = new DisplayMetrics();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The visible frame excludes the area covered by the soft keyboard.
        getWindowVisibleDisplayFrame(visibleFrame);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        int visibleHeight = visibleFrame.bottom - visibleFrame.top;
        // A hidden part larger than a quarter of the screen is treated as the keyboard being open.
        // For example, a height of 2000 with 1200 visible hides 800, and 800 > 500. The last specs
        // are then reused so the layout keeps its size instead of shrinking. If the keyboard is
        // already open at the first measure, both specs are still 0 and this measure's are used.
        if (screenHeight - visibleHeight > (screenHeight / 4)) {
            // 当输入法可见时，不再扩大
            super.onMeasure(lastWidthSpec != 0 ? lastWidthSpec : widthMeasureSpec,
                    lastHeightSpec != 0 ? lastHeightSpec : heightMeasureSpec);
        } else {
            // The specs are only remembered while the keyboard is closed.
            lastWidthSpec = widthMeasureSpec;
            lastHeightSpec = heightMeasureSpec;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
