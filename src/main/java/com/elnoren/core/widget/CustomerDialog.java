/*
 * Builds the same button-and-message dialog as CustomerCountDownDialog, but without a timer. The
 * constructors inflate the customer_dialog layout through initViews. Chained setters then set the
 * title, append message rows to the content layout or switch to a single edit field, and the apply
 * methods reveal buttons and the dividers between them. One ClickListener routes presses to the
 * stored DialogInterface listeners and dismisses, and show registers the dialog with PopupManager.
 */
package com.elnoren.core.widget;

import android.content.Context;
import android.content.DialogInterface;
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

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.PopupManager;
import com.elnoren.core.util.StringUtils2;
import com.gartetor.R;

public class CustomerDialog extends BaseDialog {

    /**
     * Used only for the dp-to-pixel conversion in createLeftMessageView.
     */
    public Context context_;

    public TextView titleView;
    public Button cancelButton;
    public Button okButton;
    public Button neutralButton;
    public View firstDividerLine;
    public View secondDividerLine;
    public EditText editText;

    public LinearLayout contentLayout;
    public OnClickListener positiveListener;
    public OnClickListener negativeListener;
    public OnClickListener neutralListener;

    /**
     * Passes the cancel settings to BaseDialog but no style resource, unlike the single-argument
     * constructor, which applies customer_dialog.
     */
    public CustomerDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context_ = context;
        initViews();
    }

    /**
     * Posts to the main looper and, 200 ms later, asks the application's input method service to
     * force the keyboard up for focusView; a null context or view at that time makes it do
     * nothing.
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

    public CustomerDialog(Context context) {
        super(context, R.style.customer_dialog);
        this.context_ = context;
        initViews();
    }

    public CustomerDialog addMessage(CharSequence str) {
        createMessageView().setText(str);
        return this;
    }

    /**
     * 自定义颜色大小的msg，创建 TextView
     */
    public CustomerDialog addStyledMessage(CharSequence str, int textSize, int color) {
        createIntroduceView(textSize, color).setText(str);
        return this;
    }

    public CustomerDialog addMessage(String message) {
        createMessageView().setText(message);
        return this;
    }

    /**
     * subTitle 左对齐样式
     */
    public CustomerDialog addLeftMessage(int stringId) {
        createLeftMessageView().setText(stringId);
        return this;
    }

    /**
     * subTitle 左对齐样式
     */
    public CustomerDialog addLeftMessage(String message) {
        createLeftMessageView().setText(message);
        return this;
    }

    /**
     * Limits the most recently added message view in the content area.
     */
    public CustomerDialog setMessageMaxLines(int maxLines) {
        TextView message = null;
        // Searches from the newest row backwards and stops at the first one holding a tvMessage
        // view; if none does, no view changes.
        for (int i = contentLayout.getChildCount() - 1; i >= 0 && message == null; i--) {
            message = (TextView) contentLayout.getChildAt(i).findViewById(R.id.tvMessage);
        }
        if (message != null) {
            message.setMaxLines(maxLines);
        }
        return this;
    }

    public CustomerDialog setNegativeButton(int textId, OnClickListener listener) {
        return applyNegativeButton(null, textId, listener);
    }

    public CustomerDialog setNegativeButton(String text, OnClickListener listener) {
        return applyNegativeButton(text, 0, listener);
    }

    public CustomerDialog setNeutralButton(int textId, OnClickListener listener) {
        return applyNeutralButton(null, textId, listener);
    }

    public CustomerDialog setNeutralButton(String text, OnClickListener listener) {
        return applyNeutralButton(text, 0, listener);
    }

    public CustomerDialog setPositiveButton(int textId, OnClickListener listener) {
        return applyPositiveButton(null, textId, listener);
    }

    /**
     * The divider shown depends on which buttons are already visible, so call order matters:
     * positive then negative shows only the first divider, negative then positive shows only the
     * second. Dividers are never hidden again.
     */
    public final CustomerDialog applyPositiveButton(String text, int textId, OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            secondDividerLine.setVisibility(View.VISIBLE);
        }
        // Text takes priority over textId; the String setters pass textId 0, so a null text there
        // would make setText look up resource 0.
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        this.positiveListener = listener;
        return this;
    }

    public CustomerDialog setPositiveButton(String text, OnClickListener listener) {
        return applyPositiveButton(text, 0, listener);
    }

    @Override
    public void dismiss() {
        // Only a focused EditText triggers hiding the keyboard, using its window token.
        View view = this.getCurrentFocus();
        if (view instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) this.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // There is no isShowing check here, so super.dismiss is called even on a dialog that is
        // not showing.
        super.dismiss();
    }

    public void addContentView(View view) {
        contentLayout.addView(view);
    }

    public final TextView createMessageView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_message, null);
        TextView message = (TextView) v.findViewById(R.id.tvMessage);
        addContentView(v);
        return message;
    }

    /**
     * 创建样式化的文案 TextView
     */
    public final TextView createIntroduceView(int textSize, int color) {
        // setTextSize with a single argument takes scaled pixels (sp), and color is a color int
        // rather than a resource id.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_message_introduce, null);
        TextView message = (TextView) v.findViewById(R.id.tvMessage);
        message.setTextColor(color);
        message.setTextSize(textSize);
        addContentView(v);
        return message;

    }

    public final TextView createLeftMessageView() {
        View v = LayoutInflater.from(getContext()).inflate(R.layout.customer_dialog_message, null);
        // left gravity
        TextView message = (TextView) v.findViewById(R.id.tvMessage);
        message.setGravity(Gravity.LEFT);
        // setPadding replaces all four sides, zeroing the layout's top and bottom padding while
        // adding 15 dp left and right.
        message.setPadding((int) DimensionUtils.dpToPx(context_, 15), 0,
                (int) DimensionUtils.dpToPx(context_, 15), 0);
        addContentView(v);
        return message;
    }

    /**
     * getCancelButton and getCancelButtonView return the same field.
     */
    public Button getCancelButton() {
        return this.cancelButton;
    }

    public Button getOkButton() {
        return this.okButton;
    }

    public String getInputText() {
        return editText.getText().toString();
    }

    public EditText getEditText() {
        return editText;
    }


    public Button getCancelButtonView() {
        return cancelButton;
    }

    public LinearLayout getContentLayout() {
        return contentLayout;
    }

    public final void initViews() {
        // Every other member relies on these fields, so both constructors run this before any
        // setter; the layout must contain each id looked up here.
        super.setContentView(R.layout.customer_dialog);
        titleView = (TextView) findViewById(R.id.tvTitle);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        neutralButton = (Button) findViewById(R.id.btnNeutral);
        firstDividerLine = findViewById(R.id.vDividerLine);
        secondDividerLine = findViewById(R.id.vDividerLine1);
        contentLayout = (LinearLayout) findViewById(R.id.vContent);
        editText = (EditText) findViewById(R.id.etContent);
        // One shared listener identifies the pressed button by comparing it with the stored
        // fields.
        ClickListener listener = new ClickListener();
        cancelButton.setOnClickListener(listener);
        okButton.setOnClickListener(listener);
        neutralButton.setOnClickListener(listener);
    }

    public final CustomerDialog applyNeutralButton(String text, int textId, OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        // The neutral button can turn on both dividers: the second if ok is already visible, the
        // first if cancel is.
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

    public final CustomerDialog applyNegativeButton(String text, int textId, OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        // The first divider appears only when ok or neutral is already visible at this call.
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
        super.show();
        // The dialog is added to PopupManager after super.show returns.
        PopupManager.getInstance().add(this);
    }

    public CustomerDialog setTitleText(int textId) {
        titleView.setText(textId);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerDialog setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerDialog setEditContent(String content) {
        editText.setText(content);
        // The cursor goes to the end of the text; content must be non-null because its length is
        // read.
        editText.setSelection(content.length());
        editText.setVisibility(View.VISIBLE);
        // Hiding the content layout hides all message rows, including ones added later.
        contentLayout.setVisibility(View.GONE);
        return this;
    }

    public CustomerDialog setEditHint(String content) {
        // A hint judged empty by StringUtils2.isEmpty is not applied, yet the field is still shown
        // and the message rows stay visible.
        if (!StringUtils2.isEmpty(content)) {
            editText.setHint(content);
        }
        editText.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Checked on every OK press, so it can be changed while the dialog is up.
     */
    public boolean dismissOnOk = true;

    public void setDismissOnOk(boolean isbtnOkDismissDialog) {
        this.dismissOnOk = isbtnOkDismissDialog;
    }


    public class ClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The matching listener runs before dismiss, so it can still read getInputText.
            if (v.equals(okButton)) {
                if (positiveListener != null) {
                    positiveListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                // Only OK honours dismissOnOk; cancel and neutral always close the dialog.
                if (dismissOnOk) {
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                dismiss();
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomerDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
                dismiss();
            }
        }

    }

    public CustomerDialog addMessage(int stringId) {
        createMessageView().setText(stringId);
        return this;
    }

}
