/*
 * Keeps a window-manager float view above the soft keyboard. A keyboard listener feeds visibility
 * changes into adjustForKeyboard. When the keyboard shows and overlaps the view, it raises the
 * view by the overlap plus a margin and records that amount in shift. When the keyboard hides, a
 * restore is posted on the main-thread handler 200 ms later, and it lowers the view by shift
 * again. registerKeyboardListener and release are meant as a pair; release also drops any pending
 * restore.
 */
package com.elnoren.library.floatwindow;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.library.app.KeyboardListenerRegistry;
import com.elnoren.library.helper.KeyboardUtils;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class FloatWindowKeyboardAdjuster {
    public WindowManager windowManager;
    public View floatView;
    /**
     * Pixels the view is currently raised by; 0 means it sits at its own position and
     * restorePosition does nothing.
     */
    public int shift;
    /**
     * Extra gap in px kept between the view's bottom and the keyboard top; defaults to 20dp.
     */
    public int margin;

    public KeyboardUtils.KeyboardListener keyboardListener = new KeyboardUtils.KeyboardListener() {
        @Override
        public boolean onKeyboardVisibilityChanged(Activity activity, boolean keyboardVisible, int keyboardHeight) {
            adjustForKeyboard(activity, keyboardVisible, keyboardHeight);
            // Always false; under observeKeyboard's contract a true return would end observation.
            return false;
        }
    };

    // Moves the float view up so that it stays above the keyboard
    public final void adjustForKeyboard(Activity activity, boolean keyboardVisible, int keyboardHeight) {
        if (keyboardVisible) {
            // Cancels a restore still pending from a recent hide, so a quick hide-then-show does
            // not drop the view back under the keyboard.
            handler.removeCallbacks(restoreTask);
            if (listener != null) listener.onBeforeAdjust(activity, this, keyboardVisible, keyboardHeight);
            int[] loc = new int[2];
            floatView.getLocationOnScreen(loc);
            int floatBottom = loc[1] + floatView.getHeight();
            // Screen y of the keyboard top. Example: display 2000 and keyboard 800 give 1200; view
            // at y 1100 with height 300 ends at 1400, so with margin 60, newShift = 200 + 60 =
            // 260.
            int need = ScreenUtil.getDisplay(activity).getHeight() - keyboardHeight;
            if (floatBottom > need) {
                int newShift = (floatBottom - need) + margin;
                WindowManager.LayoutParams p = (WindowManager.LayoutParams) floatView.getLayoutParams();
                // Screen y minus the shift, converted into a window y by removing the status bar
                // height, as the restore step does.
                p.y = loc[1] - newShift - ScreenUtil.getStatusBarHeight(floatView.getContext());
                windowManager.updateViewLayout(floatView, p);
                // Replaces rather than adds to the previous shift, so restore moves the view down
                // only by the latest raise.
                shift = newShift;
            }
            // Both listener callbacks run whenever the keyboard shows, even if the view did not
            // overlap and was not moved; neither runs on hide or restore.
            if (listener != null) listener.onAfterAdjust(activity, this, keyboardVisible, keyboardHeight);
        } else {
            scheduleRestore(200L);
        }
    }

    public FloatWindowKeyboardAdjuster(WindowManager windowManager, View floatView) {
        this.windowManager = windowManager;
        this.floatView = floatView;
        this.margin = (int) DimensionUtils.dp2px(floatView.getContext(), 20.0F);
        // Bound to the main looper, so the restore task runs on the UI thread whichever thread
        // built the adjuster.
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Makes the next restorePosition a no-op without moving the view, for when the view was placed
     * elsewhere after a raise.
     */
    public void resetShift() {
        shift = 0;
    }

    public void registerKeyboardListener() {
        KeyboardListenerRegistry.getInstance().addListener(keyboardListener);
    }

    public Runnable restoreTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            restorePosition();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };
    public Handler handler;
    public final void scheduleRestore(long delay) {
        // Removing first keeps at most one restore pending; each new call pushes the restore
        // later.
        handler.removeCallbacks(restoreTask);
        handler.postDelayed(restoreTask, delay);
    }

    // Moves the float view back down by the amount it was shifted
    public final void restorePosition() {
        // Guards against restoring twice or restoring without a prior raise.
        if (shift <= 0) return;
        int[] loc = new int[2];
        floatView.getLocationOnScreen(loc);
        WindowManager.LayoutParams p = (WindowManager.LayoutParams) floatView.getLayoutParams();
        // Current screen y plus the recorded shift, less the status bar height, undoes the raise
        // made in adjustForKeyboard.
        p.y = loc[1] + shift - ScreenUtil.getStatusBarHeight(floatView.getContext());
        windowManager.updateViewLayout(floatView, p);
        shift = 0;
    }

    public void setMargin(int margin) {
        // Takes effect only on the next raise; an existing shift keeps the margin it was computed
        // with.
        this.margin = margin;
    }

    public FloatWindowListener listener;
    public void setListener(FloatWindowListener listener) {
        this.listener = listener;
    }

    public void release() {
        // Drops every pending post, including a scheduled restore, so a raised view stays where it
        // is.
        handler.removeCallbacksAndMessages(null);
        KeyboardListenerRegistry.getInstance().removeListener(keyboardListener);
    }

    public interface FloatWindowListener {
        void onBeforeAdjust(Activity activity, FloatWindowKeyboardAdjuster adjuster, boolean keyboardVisible, int keyboardHeight);
        void onAfterAdjust(Activity activity, FloatWindowKeyboardAdjuster adjuster, boolean keyboardVisible, int keyboardHeight);
    }
}
