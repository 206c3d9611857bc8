/*
 * Provides the chat input field. It reports back-key presses made while the soft keyboard is up,
 * and after a paste it re-renders the whole text through SmileUtils.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.elnoren.mobile.chat.util.SmileUtils;

/**
 * 说明：直播聊天脚 输入框<br>
 */
public class LiveChatFooterEditText extends AppCompatEditText {
    public interface OnKeyboardListener {
        void onKeyboardBack();
    }

    public OnKeyboardListener keyboardListener;

    public LiveChatFooterEditText(Context context) {
        super(context);
    }

    public LiveChatFooterEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP is acted on, so one press fires once. Returning false lets the back event
        // continue, so the keyboard still closes.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardListener != null) {
                keyboardListener.onKeyboardBack();
            }
        }
        return false;
    }

    public static final int pasteId = android.R.id.paste;

    /**
     * super runs first and performs the paste; the whole text is then replaced by SmileUtils'
     * result. True is returned for every id, whatever super returned.
     */
    @Override
    public boolean onTextContextMenuItem(int id) {
        super.onTextContextMenuItem(id);
        if (id == pasteId) {
            setText(SmileUtils.getSmiledText(getContext(), getText()));
        }
        return true;
    }

    public void setOnKeyboardListener(OnKeyboardListener listener) {
        keyboardListener = listener;
    }
}
