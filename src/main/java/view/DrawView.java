package view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import drawconfig.DrawConfig;
import drawing.AttrReader;
import drawing.Drawer;
import drawing.Locator;
import overlay.OverlayListener;

/**
 * Not an Android View. It shares one DrawConfig with the drawer and attribute reader and forwards
 * drawing, measuring and touch to them.
 */
public class DrawView {
    
    public DrawConfig config;
    public Drawer drawer;
    public Locator locator;
    public AttrReader attrReader;

    public DrawView() {
        config = new DrawConfig();
        drawer = new Drawer(config);
        locator = new Locator();
        attrReader = new AttrReader(config);
    }

    /**
     * 绘制到画布上。
     */
    public void draw(@NonNull Canvas canvas) {
        drawer.draw(canvas);
    }

    @NonNull
    public DrawConfig getConfig() {
        // A config created here would not reach drawer or attrReader, which keep the instance from
        // the constructor.
        if (config == null) {
            config = new DrawConfig();
        }
        return config;
    }

    /**
     * 初始化配置。
     */
    public void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // Call this before drawing or locating, so that config holds the values read from attrs.
        attrReader.read(context, attrs);
    }

    public Pair<Integer, Integer> locate(int widthMeasureSpec, int heightMeasureSpec) {
        return locator.locate(config, widthMeasureSpec, heightMeasureSpec);
    }

    public void setClickListener(@Nullable Drawer.ClickListener listener) {
        drawer.setClickListener(listener);
    }

    public void dispatchTouch(@Nullable MotionEvent event) {
        drawer.dispatchTouch(event);
    }

    public void setOverlay(@Nullable OverlayListener listener) {
        drawer.setOverlay(listener);
    }
}
