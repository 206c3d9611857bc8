/*
 * Detects, shows and hides the soft keyboard. Visibility is inferred from the gap between the root
 * view's height and the window's visible display frame: a gap over 100dp counts as a keyboard.
 * observeKeyboard re-measures that gap on every global layout and tells the listener only when
 * visibility flips. It removes its layout listener when the listener returns true or the
 * activity's destroy callback fires. Show and hide go through the application context's
 * InputMethodManager with SHOW_IMPLICIT and flag 0.
 */
package com.elnoren.library.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.app.ActivityLifecycleAdapter;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 输入法软键盘工具
 */
public class KeyboardUtils {

    /**
     * keyboardHeight is the root-minus-visible-frame gap in px; returning true tells
     * observeKeyboard to stop observing.
     */
    public interface KeyboardListener {
        boolean onKeyboardVisibilityChanged(Activity activity, boolean keyboardVisible, int keyboardHeight);
    }

    /**
     * 软键盘高度阈值（dp）
     */
    public static final int KEYBOARD_THRESHOLD_DP = 100;

    /**
     * 显示键盘延迟（ms）
     */
    public static final int SHOW_DELAY_MS = 200;

    public static void showSoftInput2(View view) {
        // Zero delay, so the keyboard is requested at once on the calling thread.
        showSoftInputDelayed(view, 0);
    }

    /**
     * 延迟显示键盘
     */
    public static void showSoftInputWithDelay(View view, boolean delay) {
        showSoftInputDelayed(view, delay ? SHOW_DELAY_MS : 0);
    }

    public static void showSoftInputDelayed(final View view, final int delayMillis) {
        if (view == null) {
            return;
        }
        // Nothing is shown unless the view actually takes focus.
        if (!view.requestFocus()) {
            return;
        }
        if (delayMillis > 0) {
            // The delayed path runs on the view's message queue and swallows any exception. The
            // immediate path below has no such guard.
            view.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    try {
                        final InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    } catch (Exception e) {
                        // ignore
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, delayMillis);
        } else {
            final InputMethodManager imm = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * hide keyboard
     */
    public static boolean hideSoftInput(View view) {
        if (view == null) {
            return false;
        }
        Context context = view.getContext().getApplicationContext();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Returns false for a null view, otherwise whatever the input method manager reports for
        // this window token.
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * 判断软键盘是否可见
     */
    public static boolean isKeyboardVisible(Activity activity) {
        if (activity == null) {
            return false;
        }
        // Example: at density 3 the threshold is 300 px; with a root of 2400 and a visible frame
        // of 1500 the gap is 900, so the keyboard counts as visible. Smaller gaps, such as those
        // left by system bars, count as hidden.
        int threshold = (int) DimensionUtils.dp2px(activity, KEYBOARD_THRESHOLD_DP);
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Expects the activity to have set its content view; the first child of the content frame
        // is measured.
        View contentView = root.getChildAt(0);
        Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        int heightDiff = contentView.getRootView().getHeight() - visibleFrame.height();
        return heightDiff > threshold;
    }

    /**
     * 获取页面键盘高度
     */
    public static int getKeyboardHeight(Activity activity) {
        if (activity == null) {
            return 0;
        }
        // Returns 0 below the threshold; above it, the value is the full gap, system bar space
        // included.
        if (!isKeyboardVisible(activity)) {
            return 0;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        View contentView = root.getChildAt(0);
        Rect visibleFrame = new Rect();
        contentView.getWindowVisibleDisplayFrame(visibleFrame);
        return contentView.getRootView().getHeight() - visibleFrame.height();
    }

    /**
     * 观察Activity键盘状态变化
     */
    public static void observeKeyboard(final Activity activity, final KeyboardListener listener) {
        if (activity == null || listener == null) {
            return;
        }
        ViewGroup root = activity.findViewById(android.R.id.content);
        final View contentView = root.getChildAt(0);
        // Without a content child nothing is observed, so this must run after setContentView.
        if (contentView == null) {
            return;
        }
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            // Computed once when observation starts.
            private final int threshold = (int) DimensionUtils.dp2px(activity, KEYBOARD_THRESHOLD_DP);
            private Rect visibleFrame = new Rect();
            // Starts false, so a first layout with the keyboard hidden reports nothing. Height
            // changes while the keyboard stays visible are never reported.
            private boolean keyboardVisible;

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                final int heightDiff = contentView.getRootView().getHeight() - visibleFrame.height();
                boolean visibleChanged = heightDiff > threshold;
                if (visibleChanged == keyboardVisible) {
                    return;
                }
                keyboardVisible = visibleChanged;
                if (listener.onKeyboardVisibilityChanged(activity, keyboardVisible, heightDiff)) {
                    // 如果返回true, 结束监听
                    contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter(activity) {
            @Override
            public void handleDestroyed(Activity targetActivity) {
                // Unhooks the layout listener when the adapter reports destruction, so the
                // contentView and listener are no longer kept by the view tree observer.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    // The show / hide calls under the names other callers use.

    public static boolean hideKeyboard(View view) {
        return hideSoftInput(view);
    }

    public static void showKeyboard(View view) {
        showSoftInput2(view);
    }

    public static void showSoftInput(View view) {
        showSoftInput2(view);
    }

    /** When a screen last saw the keyboard grow / shrink its layout (ms); kept for those screens. */
    public static long lastGrowTime;
    public static long lastShrinkTime;
}
