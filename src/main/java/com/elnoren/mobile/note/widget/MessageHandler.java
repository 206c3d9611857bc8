/*
 * Runs the delayed line-break inserts that ContentTextViewNew queues on Enter, writing them into
 * that view's EditText.
 */
package com.elnoren.mobile.note.widget;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;

public class MessageHandler extends Handler {
    final ContentTextViewNew view;

    public MessageHandler(ContentTextViewNew view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == ContentTextViewNew.MSG_INSERT_NEWLINE) {
            int index = msg.arg1;
            Editable text = view.editText.getText();
            // Skips offsets past the end, since the text may have shrunk during the delay.
            if (index <= text.length()) {
                text.insert(index, "\n");
            }
        }
    }
}
