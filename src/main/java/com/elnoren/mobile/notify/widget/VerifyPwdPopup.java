/*
 * Shows a bottom-anchored popup with a grid keypad that collects a six-digit permission password.
 * Keypad taps edit the VerifyPwdInputView: blanks are ignored, "del" removes a digit, and digits
 * are appended up to six, at which point the PasswordInputListener receives the full input.
 * Callers report failures through setMessage and showErrorHint and reset with clearInput. A tap on
 * the cover view dismisses the popup.
 */
package com.elnoren.mobile.notify.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.ui.KeyboardAdapter;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

/**
 * 输入权限密码弹窗
 *
 */
public class VerifyPwdPopup extends PopupWindow {

    public Activity activity;
    public VerifyPwdInputView inputView;
    public GridView keyboardView;
    public KeyboardAdapter keyboardAdapter;
    public TextView messageView;
    // 密码输入监听
    public PasswordInputListener inputListener;

    public VerifyPwdPopup(Activity activity) {
        super(activity);
        this.activity = activity;
        initViews();
    }

    /**
     * Empties the digits; this is needed after a rejected password, since six held digits block
     * any further entry.
     */
    public void clearInput() {
        inputView.clearInput();
    }

    public final void initViews() {
        View content = LayoutInflater.from(activity).inflate(R.layout.popup_verify_pwd, null);
        inputView = content.findViewById(R.id.view_input);
        messageView = content.findViewById(R.id.tv_show_msg);
        keyboardView = content.findViewById(R.id.gv_keyboard);
        // Tapping the cover view closes the popup without notifying the listener.
        content.findViewById(R.id.view_cover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        keyboardAdapter = new KeyboardAdapter();
        keyboardView.setAdapter(keyboardAdapter);
        keyboardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                String item = parent.getItemAtPosition(position).toString();
                if ("".equals(item)) {  // 空白
                    // Every early return calls onItemClickExit first, so each enter call is paired
                    // with an exit.
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if ("del".equals(item)) {  // 删除
                    inputView.deleteDigit();
                } else {  // 数字
                    // Once six digits are held, further digits are dropped until a delete or
                    // clearInput, so the listener fires once each time the input reaches six.
                    if (inputView.getInputText().length() >= 6) {
                        NBSActionInstrumentation.onItemClickExit();
                        return;
                    }
                    inputView.appendDigit(item);
                    // 清除提示信息
                    setMessage("请输入权限密码");
                    String input = inputView.getInputText();
                    // 输入完成
                    if (inputListener != null && input.length() == 6) {
                        inputListener.onInputComplete(input);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new BitmapDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    public void setInputListener(PasswordInputListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Changes only the color, to color_f86161; set the text with setMessage first, because
     * setMessage resets the color.
     */
    public void showErrorHint() {
        messageView.setTextColor(activity.getResources().getColor(R.color.color_f86161));
    }

    public void setMessage(String msg) {
        messageView.setText(msg);
        messageView.setTextColor(activity.getResources().getColor(R.color.color_333333));
    }

    public void show() {
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        PopupManager.getInstance().addPopupWindow(this);
    }

    public interface PasswordInputListener {
        void onInputComplete(String input);
    }

}
