/*
 * Wraps an InputConnection so that a registered listener can take over single-character backspace
 * deletions. When no listener is set, or the listener declines, the request goes on to the wrapped
 * connection unchanged.
 */
package com.elnoren.mobile.chat;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * 能感知到backspace的InputConnection
 */
public class BackspaceAwareInputConnection extends InputConnectionWrapper {
    public BackspaceListener backspaceListener;

    public BackspaceAwareInputConnection(InputConnection target, boolean mutable) {
        super(target, mutable);
    }

    public void setBackspaceListener(BackspaceListener backspaceListener) {
        this.backspaceListener = backspaceListener;
    }

    public interface BackspaceListener {
        boolean onBackspace();
    }

    /**
     * Only the exact shape (1, 0) is offered to the listener, so deleting a selection or several
     * characters at once never reaches it and always falls through to the wrapped connection.
     */
    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        // 在删除前，回调是否感知，如果是，直接返回true
        if (backspaceListener != null && beforeLength == 1 && afterLength == 0 && backspaceListener.onBackspace()) {
            return true;
        } else {
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
    }
}
