/*
 * Bottom-anchored chat input dialog with a text field, a speech button and an action button whose
 * label doubles as its state. Views are bound in onCreate, which Dialog runs on the first show, so
 * view methods must not be called before that. Typing switches the label between send and cancel,
 * and a click reads the label to choose onSend or onCancel. The speech button and editor actions
 * go straight to the RobotListener. show() focuses the field and opens the keyboard after a delay,
 * while hide() and dismiss() close the keyboard.
 */
package com.elnoren.mobile.robot.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class RobotChatDialog extends Dialog implements View.OnClickListener {

    public EditText inputField;
    public ImageView speechButton;
    public TextView actionButton;
    /**
     * Optional; while it is unset, clicks are ignored and editor actions do nothing.
     */
    public RobotListener robotListener;

    public RobotChatDialog(@NonNull Context context) {
        super(context);
    }

    public RobotChatDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public RobotChatDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void clearInput() {
        inputField.setText("");
    }

    public void releaseFocus() {
        inputField.clearFocus();
    }

    @Override
    public void dismiss() {
        View focus = getCurrentFocus();
        // The keyboard is hidden only when the focused view is a TextView, which covers the
        // EditText input field.
        if (focus != null && focus instanceof TextView) {
            hideKeyboard();
        }
        super.dismiss();
    }

    public void focusInput() {
        // Both focusable flags are set before requestFocus, since requestFocus does nothing on a
        // view that cannot take focus.
        inputField.setFocusable(true);
        inputField.setFocusableInTouchMode(true);
        inputField.requestFocus();
    }

    public CharSequence getInputText() {
        return inputField.getText();
    }

    public final void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
    }

    public final void initViews() {
        // Back presses and outside taps do not close the dialog, so closing is left to the code's
        // own hide and dismiss calls.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {//创建属性对象，并从window中获取
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            // Plain assignment replaces all existing window flags. FLAG_NOT_TOUCH_MODAL lets
            // touches outside the dialog reach the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度：match-parent
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度：wrap-content
            // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens.
            params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            window.setAttributes(params);
        }
        speechButton = findViewById(R.id.c_speech);
        inputField = findViewById(R.id.c_chat);
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text shows the send string and empty text shows the cancel string.
                // onClick relies on these exact strings.
                actionButton.setText(s.length() > 0 ? getContext().getResources().getString(R.string.send) : getContext().getResources().getString(R.string.cancel));
            }
        });
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Every editor action sends, whatever its actionId, and returning true consumes
                // the action so the IME takes no default action.
                if (robotListener != null) {
                    robotListener.onSend();
                }
                return true;
            }
        });
        actionButton = findViewById(R.id.c_action);
        speechButton.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    public void hide() {
        super.hide();
        releaseFocus();
        hideKeyboard();
    }

    public void setRobotListener(RobotListener onRobotListener) {
        this.robotListener = onRobotListener;
    }

    public final void showKeyboardDelayed() {
        // Runs 200 ms later on actionButton's handler, after show() has already requested focus.
        actionButton.postDelayed(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                try {
                    InputMethodManager imm = (InputMethodManager) getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput flips the keyboard's current state rather than forcing it
                    // open. Any exception is printed and swallowed.
                    if (imm != null) imm.toggleSoftInput(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }, 200);
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Every return path calls onClickEventExit to balance onClickEventEnter.
        if (robotListener == null) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v == speechButton) {
            robotListener.onSpeechClick();
        } else if (v == actionButton) {
            // The label is compared with freshly loaded strings; a label that matches neither
            // string does nothing.
            if (getContext().getResources().getString(R.string.send).equals(actionButton.getText().toString())) {
                robotListener.onSend();
            } else if (getContext().getResources().getString(R.string.cancel).equals(actionButton.getText().toString())) {
                robotListener.onCancel();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_robot_chat);
        // Must follow setContentView, since initViews looks up views in that layout.
        initViews();
    }

    @Override
    public void show() {
        super.show();
        // super.show() runs first, so onCreate has bound inputField before it is focused.
        focusInput();
        showKeyboardDelayed();
    }
}
