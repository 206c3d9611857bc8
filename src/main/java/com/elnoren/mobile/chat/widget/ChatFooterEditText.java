/*
 * Chat input field. It wraps the IME's InputConnection in a ChatInputConnection tied to the host
 * lifecycle, passes that connection the image-input observer, and turns IME backspace into a DEL
 * key press so deletion follows the normal key path. It posts a KeyboardShownEvent when its height
 * grows from a non-zero value, and it replaces the default paste with one that converts smiley
 * codes in the pasted text into icon spans.
 */
package com.elnoren.mobile.chat.widget;

import android.content.ClipData;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.chat.event.KeyboardShownEvent;
import app.storage.ClipboardHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.chat.BackspaceAwareInputConnection;
import com.elnoren.mobile.chat.ChatInputConnection;
import com.elnoren.mobile.chat.util.SmileUtils;
import com.gartetor.to.TData;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class ChatFooterEditText extends AppCompatEditText {
    /**
     * Icon size passed to SmileUtils when pasted text is turned into smiley spans.
     */
    public static final int SMILE_ICON_SIZE = 20;

    public static final int SELECT_TEXT_MODE = android.R.id.selectTextMode;
    public static final int SELECT_ALL = android.R.id.selectAll;
    public static final int CUT = android.R.id.cut;
    public static final int COPY = android.R.id.copy;
    public static final int PASTE = android.R.id.paste;
    public ChatInputConnection inputConnection;
    public Observer<TData<File>> imageInputObserver;

    public ChatFooterEditText(Context context) {
        this(context, null);
    }

    public ChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputConnection getInputConnection() {
        // Returns null until an IME has connected through onCreateInputConnection.
        return inputConnection;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection ic = super.onCreateInputConnection(outAttrs);
        // The context is cast to LifecycleOwner, so the host must be lifecycle-aware. The observer
        // is copied in when the connection is created, so setImageInputObserver has to be called
        // before the IME connects to take effect.
        this.inputConnection = new ChatInputConnection(ic, false, ((LifecycleOwner) getContext()));
        inputConnection.setDataObserver(imageInputObserver);
        inputConnection.setBackspaceListener(new BackspaceAwareInputConnection.BackspaceListener() {
            @Override
            public boolean onBackspace() {
                KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                // Routing backspace through onKeyDown makes it delete exactly like a hardware DEL
                // key and also logs it.
                onKeyDown(KeyEvent.KEYCODE_DEL, event);
                return true;
            }
        });
        return inputConnection;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogFacade.createWriter().i("ChatFooterEditText", "onKeyDown:" + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh > 0 skips the first layout pass, so only a later growth counts. For example, a
        // change from 120 to 180 posts the event, while one from 0 to 120 does not.
        if (h > oldh && oldh > 0) {
            EventBus.getDefault().post(new KeyboardShownEvent(getContext()));
        }
    }

    //处理粘贴
    @Override
    public boolean onTextContextMenuItem(int id) {
        switch (id) {
            case PASTE:
                // When the field is not focused, the paste replaces all of the text. When focused,
                // min and max normalise a selection made backwards, and a plain cursor gives an
                // empty range, so the text is inserted at the cursor.
                int min = 0;
                int max = getText().length();
                if (isFocused()) {
                    final int selStart = getSelectionStart();
                    final int selEnd = getSelectionEnd();
                    min = Math.max(0, Math.min(selStart, selEnd));
                    max = Math.max(0, Math.max(selStart, selEnd));
                }
                CharSequence paste = null;
                ClipboardHelper clipboardHelper = ClipboardHelper.create(getContext());
                ClipData clipData = clipboardHelper.getPrimaryClip();
                if (clipData != null && clipData.getItemCount() > 0) {
                    // Only the first clip item is used, coerced to text, so non-text clips still
                    // paste as their text form.
                    paste = clipData.getItemAt(0).coerceToText(getContext());
                }
                if (paste != null) {
                    Spannable span = SmileUtils.getSmiledTextByIconSize(getContext(), paste, SMILE_ICON_SIZE);//转换为SpannableString
                    Editable editable = getText();
                    // The cursor is placed at the end of the range first, so after the replace it
                    // sits after the pasted text.
                    Selection.setSelection(getText(), max);
                    editable.replace(min, max, span);
                }
                // Returns true even when the clipboard holds nothing, so the default paste never
                // runs.
                return true;
        }
        return super.onTextContextMenuItem(id);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    public void setImageInputObserver(Observer<TData<File>> imageInputObserver) {
        this.imageInputObserver = imageInputObserver;
    }
}
