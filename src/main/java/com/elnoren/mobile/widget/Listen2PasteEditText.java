/*
 * Intercepts the paste item of a text field's context menu so a listener learns the result. On
 * paste, the view lets EditText insert the clipboard content, then hands the field's whole text,
 * not just the pasted part, to the registered ClipCallback; every other menu item goes straight to
 * EditText.
 */
package com.elnoren.mobile.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

import app.storage.ClipboardHelper;

@SuppressLint("AppCompatCustomView")
public final class Listen2PasteEditText extends EditText {
    public static final String TAG = "Listen2PasteEditText";
    public Context context;
    public ClipCallback clipCallback;

    public Listen2PasteEditText(Context context) {
        super(context);
        this.context = context;
    }

    public Listen2PasteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (id == android.R.id.paste) {
            int start = getSelectionStart();
            ClipData clip = ClipboardHelper.create(context).getPrimaryClip();
            CharSequence text = null;
            if (clip != null && clip.getItemCount() > 0) {
                text = clip.getItemAt(0).coerceToText(getContext());
            }
            boolean ret = super.onTextContextMenuItem(android.R.id.paste);//消费并执行粘贴操作。
            // The callback gets the full field text after insertion: "ab" with "cd" pasted at the
            // end reports "abcd".
            SpannableString spannableString = new SpannableString(getText());
            if (clipCallback != null) {
                clipCallback.onPaste(spannableString.toString());
            }
            // Paste is reported as handled regardless of what the superclass call returned.
            return true;
        } else {
            return super.onTextContextMenuItem(id);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops the paste reports without changing paste
     * itself.
     */
    public void setIClipCallback(ClipCallback pIClipCallback) {
        clipCallback = pIClipCallback;
    }

    public interface ClipCallback {
        /**
         * 粘贴完成后回调当前文本
         *
         * @param clipS
         */
        void onPaste(String clipS);
    }
}
