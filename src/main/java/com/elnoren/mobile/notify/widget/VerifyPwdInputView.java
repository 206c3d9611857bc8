/*
 * Six-box PIN entry row that keeps typed digits in inputBuilder and mirrors them in digitViews.
 * Each new digit is shown briefly before DotHandler masks it. appendDigit posts a delayed
 * MSG_SHOW_DOT carrying the box index. clearInput drops pending messages, while deleteDigit only
 * blanks the box and relies on DotHandler's length check.
 */
package com.elnoren.mobile.notify.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;

/**
 * 验证密码输入框
 */
public class VerifyPwdInputView extends LinearLayout {
    /**
     * Sets the size of digitViews and the most digits appendDigit accepts.
     */
    public static final int PWD_LENGTH = 6;// 密码长度

    public static final int MSG_SHOW_DOT = 1;// 显示●

    /**
     * Its length is the index of the next empty box; DotHandler reads it through getInputBuilder.
     */
    public StringBuilder inputBuilder;// 用于存储输入的密码
    public Handler handler;

    public TextView[] digitViews;// 6个数字

    public VerifyPwdInputView(Context context) {
        super(context);
        inputBuilder = new StringBuilder();
        digitViews = new TextView[PWD_LENGTH];
        handler = new DotHandler(this);
        buildDigitViews();
    }

    public VerifyPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inputBuilder = new StringBuilder();
        digitViews = new TextView[PWD_LENGTH];
        handler = new DotHandler(this);
        buildDigitViews();
    }

    /**
     * Static accessors that DotHandler uses to reach this view's state.
     */
    public static StringBuilder getInputBuilder(VerifyPwdInputView view) {
        return view.inputBuilder;
    }

    public static TextView[] getDigitViews(VerifyPwdInputView view) {
        return view.digitViews;
    }

    /**
     * 构建6个数字的view
     */
    public final void buildDigitViews() {
        Context context = getContext();

        setBackgroundResource(R.drawable.border_verify_pwd_input_view);

        //6个数字的布局参数
        LayoutParams digitViewLp = new LayoutParams(0,
                (int) DimensionUtils.dpToPx(context, 47));
        // A width of 0 with weight 1 splits the row's width equally among the six boxes.
        digitViewLp.weight = 1;

        //分割线的布局参数
        LayoutParams dividerLp = new LayoutParams(1,
                (int) DimensionUtils.dpToPx(context, 47));

        for (int i = 0; i < PWD_LENGTH; i++) {
            TextView digitView = new TextView(context);
            digitView.setGravity(Gravity.CENTER);
            digitView.setTextSize(16);
            digitView.setTextColor(0xFF333333);
            addView(digitView, digitViewLp);
            digitViews[i] = digitView;

            // Puts a 1-pixel divider only between boxes, which gives five dividers for six boxes.
            if (i < PWD_LENGTH - 1) {
                View divider = new View(context);
                divider.setBackgroundColor(0xFFB3B3B3);
                addView(divider, dividerLp);
            }
        }
    }

    /**
     * 添加一个数字，添加后延后500ms显示●
     *
     * @param digit 数字
     */
    public void appendDigit(String digit) {
        // The length before appending is the target box. For example, with "12" typed, the next
        // digit goes to box 2 and its message carries arg1 = 2.
        int length = inputBuilder.length();
        if (length == PWD_LENGTH) return;// 已满6位，不作处理
        inputBuilder.append(digit);
        digitViews[length].setText(digit);

        Message msg = new Message();
        msg.what = MSG_SHOW_DOT;
        msg.arg1 = length;
        // The digit stays readable for 500 ms before DotHandler replaces it with a dot.
        handler.sendMessageDelayed(msg, 500);
    }

    /**
     * 清空输入框
     */
    public void clearInput() {
        inputBuilder = new StringBuilder();
        // Drops dots still pending so none appear on the boxes that were just emptied.
        handler.removeMessages(MSG_SHOW_DOT);
        for (TextView digitView : digitViews) {
            digitView.setText("");
        }
    }

    /**
     * 删除一个数字
     */
    public void deleteDigit() {
        int length = inputBuilder.length();
        if (length == 0) return;
        // Blanks the last filled box. If its dot is still pending, DotHandler skips it because the
        // input length drops below the index.
        digitViews[length - 1].setText("");
        inputBuilder.deleteCharAt(inputBuilder.length() - 1);
    }

    /**
     * 获取已输入的密码
     */
    public String getInputText() {
        return inputBuilder.toString();
    }

}
