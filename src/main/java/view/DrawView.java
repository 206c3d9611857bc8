/*
 * Bundles an indicator's options, drawer, measurer and attribute reader behind view-like methods,
 * without being an Android View itself. The constructor builds one IndicatorOptions object and
 * hands it to the drawer and the attribute reader, and locate passes it to the measurer, so all
 * three share one configuration. The remaining methods forward drawing, touch events, the click
 * listener and the animation manager to the drawer.
 */
package view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import indicator2.IndicatorOptions;
import indicator.AttributeReader;
import indicator.IndicatorDrawer;
import indicator.MeasureHelper;
import animation.AnimationManager;

public class DrawView {
    
    public IndicatorOptions config;
    public IndicatorDrawer drawer;
    public MeasureHelper locator;
    public AttributeReader attrReader;

    public DrawView() {
        config = new IndicatorOptions();
        drawer = new IndicatorDrawer(config);
        locator = new MeasureHelper();
        attrReader = new AttributeReader(config);
    }

    /**
     * 绘制到画布上。
     */
    public void draw(@NonNull Canvas canvas) {
        drawer.draw(canvas);
    }

    @NonNull
    public IndicatorOptions getConfig() {
        // A replacement made here is not passed to the drawer or the reader, which keep the object
        // from the constructor.
        if (config == null) {
            config = new IndicatorOptions();
        }
        return config;
    }

    /**
     * 初始化配置。
     */
    public void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        attrReader.readAttributes(context, attrs);
    }

    public Pair<Integer, Integer> locate(int widthMeasureSpec, int heightMeasureSpec) {
        // Returns the pair the measurer computes from the current config and the two measure
        // specs.
        return locator.measure(config, widthMeasureSpec, heightMeasureSpec);
    }

    public void setClickListener(@Nullable IndicatorDrawer.ClickListener listener) {
        drawer.setListener(listener);
    }

    public void dispatchTouch(@Nullable MotionEvent event) {
        drawer.onTouchEvent(event);
    }

    public void setOverlay(@Nullable AnimationManager listener) {
        drawer.setAnimator(listener);
    }
}
