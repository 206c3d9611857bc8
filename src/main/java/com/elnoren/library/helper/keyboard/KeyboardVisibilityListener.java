package com.elnoren.library.helper.keyboard;

import android.app.Activity;

import com.elnoren.library.helper.KeyboardUtils;

/**
 * Told when the soft keyboard shows or hides (with its height); a KeyboardListener under the
 * method name some screens use.
 */
public interface KeyboardVisibilityListener extends KeyboardUtils.KeyboardListener {
    boolean onVisibilityChanged(Activity activity, boolean visible, int height);

    @Override
    default boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int height) {
        return onVisibilityChanged(activity, visible, height);
    }
}
