package com.elnoren.mobile.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elnoren.android.app.BaseFragment;

/**
 * A fragment that keeps its host activity in {@link #activity}, knows whether the soft keyboard is
 * up, and lets its host ask it first when back is pressed.
 */
public class BaseFragment2 extends BaseFragment implements View.OnLayoutChangeListener {

    public Activity activity;
    private boolean keyboardVisible;
    private View watchedView;
    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (watchedView == null) {
                return;
            }
            View root = watchedView.getRootView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int hidden = root.getHeight() - visible.bottom;
            // The keyboard covers at least a quarter of the window; bars alone cover far less.
            boolean visibleNow = root.getHeight() > 0 && hidden > root.getHeight() / 4;
            if (visibleNow != keyboardVisible) {
                keyboardVisible = visibleNow;
                if (visibleNow) {
                    onKeyboardShown();
                } else {
                    onKeyboardHidden();
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        watchedView = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
        view.addOnLayoutChangeListener(this);
    }

    @Override
    public void onDestroyView() {
        if (watchedView != null) {
            watchedView.getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
            watchedView.removeOnLayoutChangeListener(this);
            watchedView = null;
        }
        keyboardVisible = false;
        super.onDestroyView();
    }

    /** Called when this fragment's view is laid out at a new position or size. */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
            int oldBottom) {
    }

    public boolean isKeyboardVisible() {
        return keyboardVisible;
    }

    /** Called when the soft keyboard comes up over this fragment's window. */
    public void onKeyboardShown() {
    }

    /** Called when the soft keyboard goes away again. */
    public void onKeyboardHidden() {
    }

    /** Returns true when the fragment handled back itself, so the host does not close. */
    public boolean onBackPressed() {
        return false;
    }
}
