/*
 * Turns key presses from the calculator keyboard into edits of one EditText. The constructor loads
 * the key layout, turns off key previews and registers itself as the listener. onKey then inserts,
 * deletes, clears or evaluates according to the key code. Only onKey does anything; the other
 * listener methods are empty.
 */
package com.elnoren.lib_calculator;

import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

/**
 * Binds the keyboard view to the edit text: keys type into it at the cursor, del removes the
 * character before it, C clears it and = replaces it with the result.
 */
public class KeyBoardController implements KeyboardView.OnKeyboardActionListener {
    private final CustomKeyBoardView keyBoardView;
    private final EditText editText;

    public KeyBoardController(CustomKeyBoardView keyBoardView, EditText editText) {
        this.keyBoardView = keyBoardView;
        this.editText = editText;
        // Loads the key layout and sets this object as the listener; until then the view shows no
        // keys and its presses go nowhere.
        keyBoardView.setKeyboard(new Keyboard(keyBoardView.getContext(), R.xml.lib_cal_keyboard));
        keyBoardView.setPreviewEnabled(false);
        keyBoardView.setOnKeyboardActionListener(this);
    }

    public void showKeyBoard() {
        keyBoardView.setVisibility(View.VISIBLE);
    }

    public void hideKeyBoard() {
        keyBoardView.setVisibility(View.GONE);
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        Editable editable = editText.getText();
        // A negative selection start, meaning no cursor, is treated as the end of the text.
        int start = editText.getSelectionStart() < 0 ? editable.length() : editText.getSelectionStart();
        if (primaryCode == Calculator.KEY_DELETE_CODE) {
            // At position 0 there is nothing before the cursor, so the key does nothing.
            if (start > 0) {
                editable.delete(start - 1, start);
            }
        } else if (primaryCode == Calculator.KEY_DEL) {
            editable.clear();
        } else if (primaryCode == Calculator.KEY_EQUAL) {
            try {
                // The whole text is replaced by Calculator.calculate's result, with the cursor
                // moved to its end. If the calculation throws, the exception is printed and the
                // text stays as it was.
                editText.setText(Calculator.calculate(editable.toString()));
                editText.setSelection(editText.length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Any other key types the character of its code at the selection start. Example: code
            // 55 inserts "7". A selected range is not replaced; the character goes in before it.
            editable.insert(start, Character.toString((char) primaryCode));
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }
}
