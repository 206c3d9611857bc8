/*
 * Provides a text view capped at two lines that, when auto-size is enabled, applies maxTextSize on
 * every setText and then, 100 ms later, drops to minTextSize if the text wraps past one line. The
 * delay gives layout time to compute the line count before getLineCount is checked.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 最多显示两行的TextView。开启autosize后，设置文字时先使用最大字号，
 * 若内容超过一行，则改用最小字号。最大值和最小值可通过属性设置。
 */
public class AutoSizeTextView extends AppCompatTextView {
    public int maxTextSize;
    public int minTextSize;
    public boolean autoSizeEnabled = false;
    public int lastWidthSpec;
    public int lastHeightSpec;
    /**
     * Field initializers run only after the superclass constructor, so this is still null whenever
     * TextView's own constructor calls setText.
     */
    public Handler handler = new Handler();

    public AutoSizeTextView(Context context) {
        this(context, null);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(2);
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs,
                    R.styleable.AutoSizeTextView);
            // The defaults are 18sp and 14sp converted to pixels, so the maximum is larger than
            // the minimum unless the attributes say otherwise.
            maxTextSize = ta.getDimensionPixelSize(
                    R.styleable.AutoSizeTextView_maxTextSize,
                    (int) DimensionUtils.spToPx(getContext(), 18));
            minTextSize = ta.getDimensionPixelSize(
                    R.styleable.AutoSizeTextView_minTextSize,
                    (int) DimensionUtils.spToPx(getContext(), 14));
            // Keeps max no smaller than min: for example, max 12sp and min 14sp both become 14sp.
            if (maxTextSize < minTextSize) {
                maxTextSize = minTextSize;
            }
        } else {
            maxTextSize = (int) DimensionUtils.spToPx(getContext(), 18);
            minTextSize = (int) DimensionUtils.spToPx(getContext(), 14);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        lastWidthSpec = widthMeasureSpec;
        lastHeightSpec = heightMeasureSpec;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAutoSizeEnable(boolean enable) {
        // Takes effect only on the next setText and does not resize text that is already shown.
        autoSizeEnabled = enable;
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // Each new text starts again from maxTextSize, so a short text shown after a long one
        // grows back.
        if (autoSizeEnabled) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
            // The null check covers setText calls made while the superclass is still being
            // constructed.
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        // Skips resizing once the hosting activity has been destroyed during the
                        // delay.
                        if (ImageLoader2.isActivityDestroyed(AutoSizeTextView.this.getContext())) {
                            NBSRunnableInstrumentation.sufRunMethod(this);
                            return;
                        }
                        // More than one line at maxTextSize means the text wrapped, so it shrinks
                        // once to minTextSize; no further step is tried.
                        if (getLineCount() > 1) {
                            setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                    minTextSize);
                        }
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                }, 100);
            }
        }
    }

}
