/*
 * An EditText for the danmu bar that reports a released Back key to a listener before the IME
 * handles it. After a paste, it runs the field's whole text through SmileUtils so emoji codes show
 * as smile spans.
 */
package com.elnoren.mobile.player.danmu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.elnoren.mobile.chat.util.SmileUtils;

class VideoDanmuEditText extends AppCompatEditText {

    public static final int pasteMenuId = android.R.id.paste;

    public interface OnBackPressedListener {
        void onBackPressed();
    }

    public OnBackPressedListener keyboardListener;

    public VideoDanmuEditText(Context context) {
        super(context);
    }

    public VideoDanmuEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeyboardListener(OnBackPressedListener onKeyboardListener) {
        this.keyboardListener = onKeyboardListener;
    }

    /**
     * 监听键盘的隐藏事件
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only ACTION_UP triggers the listener, so one Back press notifies once; returning false
        // lets the IME still close the keyboard.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (keyboardListener != null) {
                keyboardListener.onBackPressed();
            }
        }
        return false;//不需要截断其他事件
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The default paste runs first; then the entire text, not just the pasted part, is
        // re-converted and set back, and true is returned for every menu id.
        super.onTextContextMenuItem(id);

        if (id == pasteMenuId) {
            setText(SmileUtils.getSmiledText(getContext(), getText()));
        }
        return true;
    }
}
