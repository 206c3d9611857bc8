package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The edit box of a note text item (ContentTextView). It keeps the item's text watcher, which
 * ContentTextView also registers on it.
 */
public class ContentEditText extends AppCompatEditText {

    public TextWatcher textWatcher;

    public ContentEditText(Context context) {
        super(context);
    }

    public ContentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }
}
