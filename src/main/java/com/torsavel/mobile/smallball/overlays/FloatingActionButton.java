package com.torsavel.mobile.smallball.overlays;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A view floating over other apps in its own window (the screen-cast small ball): it holds one
 * content view, keeps its window position and size (param x/y/w/h) and is removed from the window
 * manager on release.
 */
public class FloatingActionButton extends FrameLayout {

    /** Window flags of a panel that takes no focus and lets touches outside it through. */
    public static int TURN_OFF_FLAGS = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

    private final WindowManager windowManager;
    private View contentView;
    private WindowManager.LayoutParams layoutParams;
    private boolean draggable;
    private boolean attached;

    public FloatingActionButton(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManager getWindowManager() {
        return windowManager;
    }

    public View getContentView() {
        return contentView;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public int getParamX() {
        return layoutParams.x;
    }

    public int getParamY() {
        return layoutParams.y;
    }

    public int getParamW() {
        return layoutParams.width;
    }

    public int getParamH() {
        return layoutParams.height;
    }

    public void setParamX(int x) {
        layoutParams.x = x;
    }

    public void setParamY(int y) {
        layoutParams.y = y;
    }

    public void setParamW(int width) {
        layoutParams.width = width;
    }

    public void setParamH(int height) {
        layoutParams.height = height;
    }

    public void updatePosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
    }

    public void updateSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
    }

    /** Puts the window on screen with its layout params (once). */
    public void attach() {
        if (!attached) {
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    /** Takes the window off the screen. */
    public void release() {
        if (attached) {
            windowManager.removeView(this);
            attached = false;
        }
    }

    public static class FloatingButtonBuilder {
        private final Context context;
        private boolean draggable;
        private View contentView;
        private ViewGroup.LayoutParams contentParams;
        private int visibility = View.VISIBLE;
        private WindowManager.LayoutParams layoutParams;

        public FloatingButtonBuilder(Context context) {
            this.context = context;
        }

        /** Window params of an overlay at the top left, sized to its content, not focusable. */
        public static WindowManager.LayoutParams createLayoutParams(Context context) {
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                    type, TURN_OFF_FLAGS, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.TOP | Gravity.START;
            return params;
        }

        public FloatingButtonBuilder setDraggable(boolean draggable) {
            this.draggable = draggable;
            return this;
        }

        /** The view shown in the window; null params fill the window. */
        public FloatingButtonBuilder setContentView(View contentView, ViewGroup.LayoutParams params) {
            this.contentView = contentView;
            this.contentParams = params;
            return this;
        }

        public FloatingButtonBuilder setVisibility(int visibility) {
            this.visibility = visibility;
            return this;
        }

        public FloatingButtonBuilder setLayoutParams(WindowManager.LayoutParams layoutParams) {
            this.layoutParams = layoutParams;
            return this;
        }

        /** Makes the button with its content and adds its window. */
        public FloatingActionButton build() {
            FloatingActionButton button = new FloatingActionButton(context);
            button.draggable = draggable;
            button.layoutParams = layoutParams != null ? layoutParams : createLayoutParams(context);
            if (contentView != null) {
                button.contentView = contentView;
                button.addView(contentView, contentParams != null ? contentParams
                        : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            button.setVisibility(visibility);
            button.attach();
            return button;
        }
    }
}
