/*
 * Builds a confirmation or input dialog from one fixed layout, in builder style. Both constructors
 * call initViews, which binds the title, three buttons, two dividers, a content container and an
 * input field, and routes all buttons to one click handler. Add methods append message rows to the
 * container in call order. Button setters reveal a button, store its listener and set dividers
 * from whichever buttons are already visible, so setter order changes the dividers. A click calls
 * the stored listener then dismisses, hiding the soft keyboard first if an input field has focus.
 */
package com.elnoren.library.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util4.CommonUtils2;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.library.R;

/**
 * Custom Dialog with options
 */
public class CustomDialog extends Dialog {

    public TextView titleView;
    public Button cancelButton;
    public Button okButton;
    public Button neutralButton;
    public EditText contentEdit;

    /**
     * dividerLine is set by the cancel setter and dividerLine2 by the OK setter, and the neutral
     * setter can set either.
     */
    public View dividerLine;
    public View dividerLine2;

    /**
     * Set by the button setters and called by MyButtonClickHandler; when null, a click only
     * dismisses.
     */
    public OnClickListener cancelListener;
    public OnClickListener okListener;
    public OnClickListener neutralListener;
    public Context context;

    public LinearLayout contentContainer;

    /**
     * Uses the context's default dialog theme rather than cl_AppTheme_Dialog from the other
     * constructor; context is kept for showKeyboard and createLeftAlignedView.
     */
    public CustomDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public static void showKeyboard(final Context context, final View focusView) {
        // Returns quietly when either argument is null; otherwise asks the application context's
        // input method service to show the keyboard for focusView.
        if (context == null) {
            return;
        }
        if (focusView == null) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) context.getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(focusView, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Only the OK button honours this; cancel and neutral always dismiss.
     */
    public boolean dismissOnOk = true;

    public CustomDialog(Context context) {
        super(context, R.style.cl_AppTheme_Dialog);
        this.context = context;
        initViews();
    }

    /**
     * 可自定义字号大小和颜色的提示信息
     *
     * @param message  提示信息
     * @param fontSize 字体大小
     * @param color    字体颜色
     */
    public CustomDialog addStyledMessage(CharSequence message, int fontSize, int color) {
        // fontSize reaches TextView.setTextSize(float), which reads it as scaled pixels; the row
        // uses the introduce layout rather than the plain message layout.
        TextView tvMessage = createIntroduceView(fontSize, color);
        tvMessage.setText(message);
        return this;
    }

    public CustomDialog addMessage(String message) {
        TextView tvMessage = createMessageView();
        tvMessage.setText(message);
        return this;
    }

    public CustomDialog addMessageById(int resId) {
        TextView tvMessage = createMessageView();
        tvMessage.setText(resId);
        return this;
    }

    public CustomDialog addLeftAlignedMessageById(int resId) {
        TextView tvMessage = createLeftAlignedView();
        tvMessage.setText(resId);
        return this;
    }

    /**
     * Takes a CharSequence, so styled text such as spans can be shown, which the String variants
     * cannot carry.
     */
    public CustomDialog addMessageSequence(CharSequence message) {
        TextView tvMessage = createMessageView();
        tvMessage.setText(message);
        return this;
    }

    public CustomDialog addLeftAlignedMessage(String message) {
        TextView tvMessage = createLeftAlignedView();
        tvMessage.setText(message);
        return this;
    }

    /**
     * Applies the line limit to the most recently added message view; has no effect when no
     * message has been added yet.
     */
    public CustomDialog setMessageMaxLines(int lines) {
        // Looks for tvMessage only inside the last appended row; if a custom view added through
        // appendContent is last and lacks that id, nothing changes, even when earlier rows are
        // messages.
        int count = contentContainer.getChildCount();
        if (count > 0) {
            TextView tvMessage = contentContainer.getChildAt(count - 1).findViewById(R.id.tvMessage);
            if (tvMessage != null) {
                tvMessage.setMaxLines(lines);
            }
        }
        return this;
    }

    public CustomDialog setCancelButtonById(int resId, final OnClickListener listener) {
        return setCancelButton(null, resId, listener);
    }

    public final CustomDialog setCancelButton(String text, int resId, final OnClickListener listener) {
        // text takes precedence and resId is used only when text is null. dividerLine appears if
        // OK or neutral is already visible. Example: setOkButton then setCancelButton shows only
        // dividerLine, because setOkButton ran while cancel was still hidden.
        this.cancelButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(resId);
        }
        cancelListener = listener;
        return this;
    }

    public CustomDialog setCancelButton(String text, final OnClickListener listener) {
        return setCancelButton(text, 0, listener);
    }

    public CustomDialog setNeutralButtonById(int resId, final OnClickListener listener) {
        return setNeutralButton(null, resId, listener);
    }

    public CustomDialog setNeutralButton(String text, final OnClickListener listener) {
        return setNeutralButton(text, 0, listener);
    }

    public CustomDialog setOkButtonById(int resId, final OnClickListener listener) {
        return setOkButton(null, resId, listener);
    }

    public final CustomDialog setOkButton(String text, int resId, final OnClickListener listener) {
        // dividerLine2 appears if cancel or neutral is already visible; setting cancel first and
        // then OK shows only dividerLine2.
        this.okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine2.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(resId);
        }
        okListener = listener;
        return this;
    }

    public CustomDialog setOkButton(String text, final OnClickListener listener) {
        return setOkButton(text, 0, listener);
    }

    public void appendContent(View v) {
        // Rows inflated with a null parent carry no layout params, so the container applies its
        // default params when adding them.
        contentContainer.addView(v);
    }

    public void setDismissOnOk(boolean isbtnOkDismissDialog) {
        this.dismissOnOk = isbtnOkDismissDialog;
    }

    public final TextView createMessageView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with a null parent, so the root's layout width and height are not applied.
        View v = inflater.inflate(R.layout.cl_customer_dialog_message, null);
        TextView tvMessage = v.findViewById(R.id.tvMessage);
        appendContent(v);
        return tvMessage;
    }

    public final TextView createIntroduceView(int fontSize, int color) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.cl_customer_dialog_message_introduce, null);
        TextView tvMessage = v.findViewById(R.id.tvMessage);
        tvMessage.setTextColor(color);
        tvMessage.setTextSize(fontSize);
        appendContent(v);
        return tvMessage;
    }

    public final TextView createLeftAlignedView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.cl_customer_dialog_message, null);
        TextView tvMessage = v.findViewById(R.id.tvMessage);
        tvMessage.setGravity(Gravity.LEFT);
        // setPadding replaces all four values, so any top and bottom padding from the layout is
        // dropped in favour of 15 dp on the left and right.
        tvMessage.setPadding((int) DimensionUtils.dpToPx(context, 15.0F), 0,
                (int) DimensionUtils.dpToPx(context, 15.0F), 0);
        appendContent(v);
        return tvMessage;
    }

    public Button getOkButton() {
        return okButton;
    }

    public String getInputText() {
        // Reads the field even while hidden; it becomes visible only through setInputAndFocus or
        // setInputHint.
        return contentEdit.getText().toString();
    }

    public EditText getContentEdit() {
        return contentEdit;
    }

    public LinearLayout getContentContainer() {
        return contentContainer;
    }

    public final void initViews() {
        // Must run before any setter or add method, since each of them uses the views bound here.
        super.setContentView(R.layout.cl_customer_dialog);
        this.titleView = findViewById(R.id.tvTitle);
        this.cancelButton = findViewById(R.id.btnCancel);
        this.okButton = findViewById(R.id.btnOk);
        this.neutralButton = findViewById(R.id.btnNeutral);
        this.dividerLine = findViewById(R.id.vDividerLine);
        this.dividerLine2 = findViewById(R.id.vDividerLine1);
        this.contentContainer = findViewById(R.id.vContent);
        this.contentEdit = findViewById(R.id.etContent);

        // One shared handler tells the buttons apart by comparing the clicked view in onClick.
        MyButtonClickHandler listener = new MyButtonClickHandler();
        this.cancelButton.setOnClickListener(listener);
        this.okButton.setOnClickListener(listener);
        this.neutralButton.setOnClickListener(listener);
    }

    public final CustomDialog setNeutralButton(String text, int resId, final OnClickListener listener) {
        this.neutralButton.setVisibility(View.VISIBLE);
        // dividerLine2 follows OK's visibility and dividerLine follows cancel's, each checked at
        // call time.
        if (okButton.getVisibility() == View.VISIBLE) {
            dividerLine2.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(resId);
        }
        neutralListener = listener;
        return this;
    }

    @Override
    public void show() {
        // Delegates unchanged to Dialog.show.
        super.show();
    }

    public CustomDialog setTitleById(int resId) {
        // Only these setters make the title view visible.
        this.titleView.setText(resId);
        this.titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomDialog setTitleText(String titleText) {
        this.titleView.setText(titleText);
        this.titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public class MyButtonClickHandler implements View.OnClickListener {

        /**
         * The listener runs before dismiss, so it can still read getInputText and the dialog's
         * views.
         */
        @Override
        public void onClick(View v) {
            /*
             * Just go the corresponding listener to handle click action,
             * only when listener not be null.
             */
            //确定键
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(CustomDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                // With dismissOnOk false, the dialog stays up after the OK listener returns.
                if (dismissOnOk) {
                    dismiss();
                }
            }
            //取消键
            else if (v.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            }
            //中间键
            else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
        }
    }

    public CustomDialog setInputAndFocus(String content) {
        contentEdit.setText(content);
        // The cursor goes to the end of the text; the field is shown and the message container
        // hidden, so the input takes the content area.
        contentEdit.setSelection(content.length());
        contentEdit.requestFocus();
        contentEdit.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
        // new Handler() binds to the calling thread's looper, so this must be called on a looper
        // thread; the keyboard is requested 100 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(context, contentEdit);
            }
        }, 100);
        return this;
    }

    public CustomDialog setInputHint(String hint) {
        // An empty hint is not applied, but the field is still shown; unlike setInputAndFocus, the
        // message container stays visible.
        if (!CommonUtils2.isEmpty(hint)) {
            contentEdit.setHint(hint);
        }
        contentEdit.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 隐藏软键盘后关闭对话框
     */
    @Override
    public void dismiss() {
        // Focus is read before super.dismiss tears the window down; only a focused EditText
        // triggers hiding the keyboard.
        View v = getCurrentFocus();
        if (v instanceof EditText) {

            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
        super.dismiss();


    }



    public CustomDialog setMessage(String message) {
        // Appends another row like addMessage, so calling it twice shows two messages rather than
        // replacing the first.
        return addMessage(message);
    }
}
