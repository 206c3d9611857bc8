/*
 * Base dialog that keeps an index number and a focus flag, and makes closing consistent: dismiss
 * hides the soft keyboard when a text view holds focus, and hide is routed to dismiss. dialogIndex
 * is only stored and logged, while windowFocused follows the window's focus events.
 */
package dialogs;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

public class BaseDialog2 extends Dialog {
    public int dialogIndex;
    public boolean windowFocused = false;

    public BaseDialog2(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public int getDialogIndex() {
        return dialogIndex;
    }

    public void setDialogIndex(int index) {
        Log.e("BaseDialog", "create dialog index=" + index);
        dialogIndex = index;
    }

    public boolean isWindowFocused() {
        return windowFocused;
    }

    @Override
    public void dismiss() {
        View currentFocus = getCurrentFocus();
        // EditText extends TextView, so a focused input field passes this check and its keyboard
        // is closed before the window goes away.
        if (currentFocus instanceof TextView) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        super.dismiss();
    }

    @Override
    public void hide() {
        // hide closes the dialog the same way as dismiss, keyboard handling included.
        dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.e("BaseDialog", "onWindowFocusChanged() hasFocus=" + hasFocus);
        windowFocused = hasFocus;
    }

    @Override
    public void show() {
        super.show();
        Log.e("BaseDialog", "show dialog index=" + dialogIndex);
    }
}
