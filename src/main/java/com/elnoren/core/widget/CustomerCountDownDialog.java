/*
 * Builds a confirmation dialog whose OK button can carry a live countdown that closes the dialog
 * when it runs out. The constructors inflate one layout through initViews. Chained setters then
 * fill the title, append message rows to the content layout, or switch to a single edit field, and
 * the apply methods reveal buttons and dividers depending on which buttons are already visible. A
 * single click listener routes each button to its stored DialogInterface listener and then
 * dismisses. show registers the dialog with PopupManager and starts the timer built by
 * applyCountDownButton, while dismiss cancels that timer, hides the keyboard and closes the
 * window.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.gartetor.R;

/**
 * Every setter dereferences the view fields filled by initViews, and both constructors call it, so
 * the views exist before any builder call.
 */
public class CustomerCountDownDialog extends BaseDialog {
    public TextView titleView;
    public Button   cancelButton;
    public Button   okButton;
    public Button   neutralButton;
    public View     firstDividerLine;
    public View     secondDividerLine;
    public EditText editText;
    public Context  context;

    public LinearLayout                    contentLayout;
    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;
    /**
     * Created by applyCountDownButton and set back to null by dismiss; while it is null, show and
     * startCountDown start nothing.
     */
    public CountDownTimer                  countDownTimer;
    /**
     * Keeps the last max passed to applyCountDownButton; show starts the timer only when this is
     * positive, and dismiss does not reset it.
     */
    public int                             maxSeconds;
    /**
     * Called from the timer's onFinish just before the dialog dismisses itself; the positive
     * listener is not invoked when time runs out.
     */
    public CountDownFinishListener         finishListener;

    /**
     * Applies the customer_dialog style; the other constructor passes the cancel settings instead
     * and no style resource.
     */
    public CustomerCountDownDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    public CustomerCountDownDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * Posts to the main looper and, 200 ms later, asks the application's input method service to
     * force the keyboard up for focusView; the null checks run at that later moment, and a null
     * context or view makes it do nothing.
     */
    public static void showSoftInputDelayed(final Context context, final View focusView) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (context != null && focusView != null) {
                    InputMethodManager imm = (InputMethodManager) context.getApplicationContext()
                                                                         .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 200);

    }

    /**
     * One instance is shared by all three buttons and tells them apart by comparing the clicked
     * view with each button field.
     */
    public class CountDownClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The listener runs before any dismiss, so it can still read getInputText while the
            // dialog is on screen.
            if (v.equals(okButton)) {
                if (positiveListener != null) {
                    positiveListener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                // With dismissOnOk false the dialog stays open after OK, and any running countdown
                // keeps going, because only dismiss cancels the timer.
                if (dismissOnOk) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                // Cancel and neutral always dismiss, whatever dismissOnOk says.
                dismiss();
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomerCountDownDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
        }

    }

    /**
     * subTitle 左对齐样式
     */
    public CustomerCountDownDialog addLeftMessage(int stringId) {
        createLeftMessageView().setText(stringId);
        return this;
    }

    /**
     * 自定义颜色大小的msg，创建 TextView
     */
    public CustomerCountDownDialog addStyledMessage(CharSequence text, int textSize, int color) {
        createIntroduceView(textSize, color).setText(text);
        return this;
    }

    /**
     * subTitle 左对齐样式
     */
    public CustomerCountDownDialog addLeftMessage(String text) {
        createLeftMessageView().setText(text);
        return this;
    }

    /**
     * Limits the most recently added message view in the content area.
     */
    public CustomerCountDownDialog setMessageMaxLines(int maxLines) {
        TextView message = null;
        // Walks the children from the last one backwards and stops at the first that holds a
        // tvMessage view, so rows without that id, such as views added through addContentView, are
        // skipped; with no match nothing changes.
        for (int i = contentLayout.getChildCount() - 1; i >= 0 && message == null; i--) {
            message = (TextView) contentLayout.getChildAt(i).findViewById(R.id.tvMessage);
        }
        if (message != null) {
            message.setMaxLines(maxLines);
        }
        return this;
    }

    /**
     * 设置确定按钮
     */
    public CustomerCountDownDialog setPositiveButton(int textId, OnClickListener listener) {
        return applyPositiveButton(null, textId, listener);
    }

    /**
     * 默认正常状态，
     * textId ：按钮文字
     * listener ：监听事件
     * max: 倒计时秒数，不大于0时就是默认情况
     * unit: 时间进度，按秒
     */
    public CustomerCountDownDialog setCountDownPositiveButton(int textId, OnClickListener listener, int max, int unit) {
        // A max of zero or below builds a plain OK button with no timer, so show starts no
        // countdown.
        if (max <= 0) {
            return applyPositiveButton(null, textId, listener);
        } else {
            return applyCountDownButton(null, textId, listener, max, unit);
        }
    }

    public final CustomerCountDownDialog applyPositiveButton(String text, int textId, OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        // Dividers depend only on which buttons are visible at the moment of the call and are
        // never hidden again. For example, setPositiveButton then setNegativeButton shows only
        // firstDividerLine, while the reverse order shows only secondDividerLine.
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        // A non-null text wins over textId; the String overloads pass textId 0, so their text must
        // be non-null or setText is asked for resource 0.
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        this.positiveListener = listener;
        return this;
    }

    public final CustomerCountDownDialog applyCountDownButton(final String text,
                                                              final int textId,
                                                              OnClickListener listener,
                                                              final int max,
                                                              int unit) {
        okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            // The label shows the full count at once, for example "OK(5s)" for max 5, before the
            // timer has ticked.
            okButton.setText(text + "(" + max + "s)");
        } else {
            okButton.setText(getContext().getText(textId) + "(" + max + "s)");
        }
        // Stored so that show knows to start the timer; the timer is only created here, not
        // started.
        maxSeconds = max;
        // The extra 600 ms makes the first tick land just above max seconds, so
        // millisUntilFinished / 1000 reads max first. For example, max 5 and unit 1 give a 5600 ms
        // timer whose ticks read 5, 4, 3, 2, 1. A unit of 0 gives a zero interval.
        countDownTimer = new CountDownTimer(max * 1000 + 600, unit * 1000) {

            @Override
            public void onFinish() {
                // The finish listener runs before dismiss, while the dialog is still showing.
                if (finishListener != null) {
                    finishListener.finish();
                }
                // Goes through the overridden dismiss below, which also cancels and nulls the
                // timer and hides the keyboard if an EditText has focus.
                dismiss();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                LogFacade.createWriter().i("CustomerCountDownDialog", "-----onTick----" + millisUntilFinished);
                // Integer division drops the 600 ms offset, for example 4600 ms reads 4; any tick
                // with under 1000 ms left reads 0.
                long secondsLeft = millisUntilFinished / 1000;
                if (secondsLeft > 0) {
                    if (text != null) {
                        okButton.setText(text + "(" + secondsLeft + "s)");
                    } else {
                        okButton.setText(getContext().getText(textId) + "(" + secondsLeft + "s)");
                    }
                } else {
                    // With no whole seconds left the suffix is dropped and the plain label shows
                    // until onFinish closes the dialog.
                    if (text != null) {
                        okButton.setText(text);
                    } else {
                        okButton.setText(getContext().getText(textId));
                    }
                }
            }
        };

        this.positiveListener = listener;
        return this;
    }

    /**
     * 设置确定按钮
     */
    public CustomerCountDownDialog setPositiveButton(String text, OnClickListener listener) {
        return applyPositiveButton(text, 0, listener);
    }

    /**
     * 默认正常状态，
     * text ：按钮文字
     * listener ：监听事件
     * max: 倒计时秒数，不大于0时就是默认情况
     * unit: 时间进度，按秒
     */
    public CustomerCountDownDialog setCountDownPositiveButton(String text, OnClickListener listener, int max, int unit) {
        if (max <= 0) {
            return applyPositiveButton(text, 0, listener);
        } else {
            return applyCountDownButton(text, 0, listener, max, unit);
        }
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Unlike show, this ignores maxSeconds and starts whatever timer applyCountDownButton left
        // behind.
        if (countDownTimer != null) {
            countDownTimer.start();
        }
    }

    public CustomerCountDownDialog addMessage(CharSequence str) {
        createMessageView().setText(str);
        return this;
    }

    public CustomerCountDownDialog addMessage(String message) {
        createMessageView().setText(message);
        return this;
    }

    public CustomerCountDownDialog addMessage(int stringId) {
        createMessageView().setText(stringId);
        return this;
    }

    /**
     * 设置取消按钮
     */
    public CustomerCountDownDialog setNegativeButton(int textId, OnClickListener listener) {
        return applyNegativeButton(null, textId, listener);
    }

    /**
     * 设置取消按钮，text：按钮文字
     */
    public CustomerCountDownDialog setNegativeButton(String text, OnClickListener listener) {
        return applyNegativeButton(text, 0, listener);
    }

    /**
     * 设置第三个按钮
     */
    public CustomerCountDownDialog setNeutralButton(int textId, OnClickListener listener) {
        return applyNeutralButton(null, textId, listener);
    }

    /**
     * 设置第三个按钮
     */
    public CustomerCountDownDialog setNeutralButton(String text, OnClickListener listener) {
        return applyNeutralButton(text, 0, listener);
    }

    /**
     * 倒计时结束监听回调
     */
    public void setFinishListener(CountDownFinishListener listener) {
        this.finishListener = listener;
    }

    /**
     * 创建样式化的文案 TextView
     */
    public final TextView createIntroduceView(int textSize, int color) {
        // Uses a separate introduce layout, which must contain a tvMessage TextView.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_message_introduce, null);
        TextView message = (TextView) v.findViewById(R.id.tvMessage);
        message.setTextColor(color);
        // TextView.setTextSize with one argument reads the value as scaled pixels (sp), and
        // setTextColor above takes a color int, not a resource id.
        message.setTextSize(textSize);
        addContentView(v);
        return message;

    }

    public final TextView createMessageView() {
        // Each call inflates a fresh row and appends it, so messages appear in the order they were
        // added.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_message, null);
        TextView message = (TextView) v.findViewById(R.id.tvMessage);
        addContentView(v);
        return message;
    }

    public void addContentView(View view) {
        contentLayout.addView(view);
    }

    public final TextView createLeftMessageView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_message, null);
        // left gravity
        TextView message = (TextView) v.findViewById(R.id.tvMessage);
        message.setGravity(Gravity.LEFT);
        // setPadding sets all four sides, so any top or bottom padding from the layout becomes 0;
        // dpToPx uses the context stored by the constructor.
        message.setPadding((int) DimensionUtils.dpToPx(context, 15), 0,
                           (int) DimensionUtils.dpToPx(context, 15), 0);
        addContentView(v);
        return message;
    }

    public Button getOkButton() {
        return this.okButton;
    }

    public interface CountDownFinishListener {
        void finish();
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public final void initViews() {
        // Must run before any other member touches the views; each lookup is cast directly, so the
        // layout must contain every id used here.
        super.setContentView(R.layout.customer_dialog);
        titleView = (TextView) findViewById(R.id.tvTitle);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        neutralButton = (Button) findViewById(R.id.btnNeutral);
        firstDividerLine = findViewById(R.id.vDividerLine);
        secondDividerLine = findViewById(R.id.vDividerLine1);
        contentLayout = (LinearLayout) findViewById(R.id.vContent);
        editText = (EditText) findViewById(R.id.etContent);
        CountDownClickListener listener = new CountDownClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    public final CustomerCountDownDialog applyNeutralButton(String text, int textId, OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        // The neutral button can reveal both dividers: the second when ok is already visible and
        // the first when cancel is.
        if (okButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            firstDividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(textId);
        }
        this.neutralListener = listener;
        return this;
    }

    public final CustomerCountDownDialog applyNegativeButton(String text, int textId, OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        // Mirrors the OK case: the first divider appears only if ok or neutral is already visible
        // at this call.
        if (okButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            firstDividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        this.negativeListener = listener;
        return this;
    }

    /**
     * 显示dialog
     */
    @Override
    public void show() {
        // The dialog is registered with PopupManager only after the window has been shown.
        super.show();
        PopupManager.getInstance().add(this);
        // A timer with maxSeconds of 0 or less is never started here; setCountDownPositiveButton
        // never builds one, but a direct applyCountDownButton call can.
        if (countDownTimer != null && maxSeconds > 0) {
            countDownTimer.start();
        }
    }

    @Override
    public void dismiss() {
        // Cancelling first keeps onFinish from firing after the dialog has closed; nulling the
        // field makes a later show skip the countdown.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The keyboard is hidden only when the focused view is an EditText, using that view's
        // window token.
        View view = this.getCurrentFocus();
        if (view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // The isShowing guard makes a dismiss on a dialog that is not showing skip super.dismiss
        // while still cancelling the timer.
        if (isShowing()) {
            super.dismiss();
        }
    }

    public CustomerCountDownDialog setTitleText(int textId) {
        titleView.setText(textId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerCountDownDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerCountDownDialog setEditContent(String content) {
        editText.setText(content);
        // Puts the cursor after the last character; content must be non-null because its length is
        // read.
        editText.setSelection(content.length());
        editText.setVisibility(View.VISIBLE);
        // Hiding the content layout hides every message row, whether added before or after this
        // call, leaving the edit field as the only body.
        contentLayout.setVisibility(View.GONE);
        return this;
    }

    public CustomerCountDownDialog setEditHint(String content) {
        // A hint judged empty by StringUtils2.isEmpty is not applied, yet the field is still
        // shown, and unlike setEditContent the message rows stay visible.
        if (!StringUtils2.isEmpty(content)) {
            editText.setHint(content);
        }
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Read by the click listener on every OK press, so changing it after show still takes effect.
     */
    public boolean dismissOnOk = true;

    public void setDismissOnOk(boolean isbtnOkDismissDialog) {
        this.dismissOnOk = isbtnOkDismissDialog;
    }
}
