/*
 * An input field for replies whose paste action inserts the clipboard's first item as text, with
 * emoticon codes turned into icons, in place of the current selection. Every other context-menu
 * action falls through to the parent editor.
 */
package com.elnoren.mobile.group.topic;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

import app.storage.ClipboardHelper;

import com.elnoren.mobile.chat.util.SmileUtils;
import com.elnoren.mobile.group.widget.AtToInBlueEditText;

public class ReplyEditorEditText extends AtToInBlueEditText {

    public ReplyEditorEditText(Context context) {
        super(context);
    }

    public ReplyEditorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ReplyEditorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static final int PASTE_ID = android.R.id.paste;
    public static final int SELECT_TEXT_MODE_ID = android.R.id.selectTextMode;
    public static final int SELECT_ALL_ID = android.R.id.selectAll;
    public static final int CUT_ID = android.R.id.cut;
    public static final int COPY_ID = android.R.id.copy;

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == PASTE_ID) {
            // Without focus the range is the whole text, so a paste replaces everything. With
            // focus it is the selection, ordered and clamped to zero: selStart 7 and selEnd 3 give
            // min 3, max 7, while a caret at 4 gives min = max = 4, a pure insert.
            int min = 0;
            int max = getText().length();
            if (isFocused()) {
                final int selStart = getSelectionStart();
                final int selEnd = getSelectionEnd();

                min = Math.max(0, Math.min(selStart, selEnd));
                max = Math.max(0, Math.max(selStart, selEnd));
            }

            ClipboardHelper clipboard = ClipboardHelper.create(getContext());
            ClipData clipData = clipboard.getPrimaryClip();
            CharSequence pasteText = null;
            // Only the first clip item is used. An empty or missing clip leaves pasteText null, so
            // the text is not changed, yet the action still reports as handled.
            if (clipData != null && clipData.getItemCount() > 0) {
                pasteText = clipData.getItemAt(0).coerceToText(getContext());
            }

            if (pasteText != null) {
                // Pasted text is converted so emoticon codes show as icons
                Spannable span = SmileUtils.getSmiledTextByIconSize(getContext(), pasteText, 20);
                Editable editable = getText();
                Selection.setSelection(getText(), max);
                editable.replace(min, max, span);
            }
            return true;
        }
        // Other actions run in the parent, but true is returned whatever the parent reports.
        super.onTextContextMenuItem(id);
        return true;
    }
}
