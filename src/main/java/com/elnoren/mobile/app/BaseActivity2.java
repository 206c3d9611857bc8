package com.elnoren.mobile.app;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.KeyboardUtils;

/**
 * An activity that opens fragments in a {@link FragmentContainerActivity} and keeps
 * {@link #keyboardVisible} up to date while the soft keyboard comes and goes.
 */
public class BaseActivity2 extends BaseActivity {

    public boolean keyboardVisible;

    private final ViewTreeObserver.OnGlobalLayoutListener keyboardWatcher = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View root = getWindow().getDecorView();
            Rect visible = new Rect();
            root.getWindowVisibleDisplayFrame(visible);
            int hidden = root.getHeight() - visible.bottom;
            boolean shown = root.getHeight() > 0 && hidden > root.getHeight() / 4;
            if (shown != keyboardVisible) {
                keyboardVisible = shown;
                onKeyboardVisibilityChanged(shown);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(keyboardWatcher);
    }

    @Override
    public void onDestroy() {
        getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardWatcher);
        super.onDestroy();
    }

    public void onKeyboardVisibilityChanged(boolean visible) {
        if (visible) {
            onKeyboardShow();
        } else {
            onKeyboardHiden();
        }
    }

    /** The soft keyboard came up; screens that rearrange their panels for it override this. */
    public void onKeyboardShow() {
    }

    /** The soft keyboard went away. */
    public void onKeyboardHiden() {
    }

    /** Hides the soft keyboard from the view that has the focus, if any. */
    public void hideKeyboard3() {
        View focus = getCurrentFocus();
        if (focus != null) {
            KeyboardUtils.hideSoftInput(focus);
        }
    }

    /**
     * The intent names a Fragment class as its component; it is opened inside a
     * FragmentContainerActivity, which takes the class from the "fragment" extra.
     */
    public void startFragmentForResult(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            throw new IllegalArgumentException("intent must name the Fragment class as its component");
        }
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        startActivityForResult(intent, requestCode);
    }
}
