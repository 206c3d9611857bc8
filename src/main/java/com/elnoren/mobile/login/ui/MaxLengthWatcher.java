package com.elnoren.mobile.login.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Caps an EditText by a weighted length, trimming from the caret backwards after each edit.
 */
public class MaxLengthWatcher implements TextWatcher {
    public int maxLength;
    public EditText editText;

    public MaxLengthWatcher(int maxLength, EditText editText) {
        this.maxLength = maxLength;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // ASCII characters count as half, all others as one
    public final long byteLength(CharSequence str) {
        double sum=0;
        for(int i=0; i<str.length(); i++) {
            // Characters 0x01 to 0x7E count 0.5, all others count 1, and the sum is rounded: "abc"
            // is 1.5, giving 2.
            sum+=((str.charAt(i)>0x00) && (str.charAt(i)<0x7F)) ? 0.5 : 1;
        }
        return Math.round(sum);
    }

    @Override
    public void afterTextChanged(Editable s) {
        int selectionStart = editText.getSelectionStart();
        int selectionEnd = editText.getSelectionEnd();
        // Removed during trimming so the deletes do not call this watcher again.
        editText.removeTextChangedListener(this);
        while (byteLength(s.toString()) > maxLength) {
            // Deletes one character before the caret per pass. If the caret is at 0 while still
            // over the limit, the last character is deleted instead.
            if (selectionStart > 0) {
                s.delete(--selectionStart, selectionEnd--);
            } else {
                s.delete(s.length() - 1, s.length());
            }
        }
        editText.setSelection(selectionStart);
        editText.addTextChangedListener(this);
    }
}
