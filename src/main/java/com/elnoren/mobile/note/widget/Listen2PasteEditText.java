/*
 * EditText whose paste first replaces the clipboard's primary clip with a plain-text copy of its
 * first item, then runs the normal paste, so no styling comes through. After pasting, it hands the
 * whole field text, not just the pasted part, to an optional OnClipListener. Every other
 * context-menu action goes straight to the base class.
 */
package com.elnoren.mobile.note.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.EditText;

import app.storage.ClipboardHelper;

/**
 * 粘贴时转为纯文本、无格式的编辑框
 *
 */
@SuppressLint("AppCompatCustomView")
public final class Listen2PasteEditText extends EditText {

    public static final String TAG = "Listen2PasteEditText";
    public Context context;
    public OnClipListener clipCallback;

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
            getSelectionStart();
            ClipboardHelper clipboardManager = ClipboardHelper.create(context);
            CharSequence input = null;
            // coerceToText turns the first item into text whatever its kind. A missing or empty
            // clip leaves input null, and null is then written back as the clip's text.
            ClipData clip = clipboardManager.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0) {
                ClipData.Item item = clipboardManager.getPrimaryClip().getItemAt(0);
                // 将剪贴板内容转换成字符串.
                input = item.coerceToText(context);
            }
            // This overwrites the system clipboard itself, so the plain-text version stays there
            // after the paste.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(null, input));
            // The base paste now reads the plain clip that was just set.
            super.onTextContextMenuItem(android.R.id.paste);
            SpannableString spannableInput = new SpannableString(getText());
            if (clipCallback != null) {
                clipCallback.onPasted(spannableInput.toString());
            }
            // Returning true marks the paste as handled.
            return true;
        }
        return super.onTextContextMenuItem(id);
    }

    public void setIClipCallback(OnClipListener callback) {
        clipCallback = callback;
    }

    public interface OnClipListener {
        void onPasted(String content);
    }
}
