/*
 * Adds an index-selection notification to the chat expression callback contract.
 */
package com.elnoren.libhtmleditor.ui;

import com.elnoren.mobile.chat.ui.ChatExpressionCallback;

public interface IndexCallback extends ChatExpressionCallback {
    void onIndexSelected(int index);
}
