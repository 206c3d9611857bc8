/*
 * A reusable dialog with a title, message, notice, password entry view, text input, right-side
 * image and up to two buttons, all inflated from one layout. Callers chain the setters, each of
 * which fills a view and makes it visible, and then call show, which also registers the dialog
 * with PopupManager. One shared click handler sends taps on OK, Cancel and the right image to the
 * stored listeners as BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL. Cancel always closes
 * the dialog, and OK closes it only while isDismissOnOk is true. setVerifyMode switches between
 * showing the message and showing password entry.
 */
package com.elnoren.mobile.chat.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.widget.VerifyPwdInputView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 通用弹出来要的Dialog
 */
public class ContactPersonCache extends Dialog {

    /**
     * Read on every OK tap, so a change made after show still takes effect. It defaults to true,
     * so OK closes the dialog unless told otherwise.
     */
    public boolean isDismissOnOk = true;
    public TextView title;
    public TextView content;
    public TextView notice;
    public Button cancelButton;
    public Button okButton;
    public Context context;
    public View dividerLine;
    public OnClickListener positiveListener;
    public OnClickListener negativeListener;
    public OnClickListener rightButtonListener;
    public EditText input;
    public VerifyPwdInputView passwordInput;
    public ImageView rightImage;

    /**
     * No style is passed here, so the platform's default dialog theme applies, unlike the
     * single-argument constructor. Both constructors bind the views before returning, so the
     * setters can be used right after construction.
     */
    public ContactPersonCache(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public ContactPersonCache(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Must run before any setter or getter, because every view field is null until it is bound
     * here. One listener instance serves all three clickable views, and onClick tells them apart
     * by comparing the tapped view with each field.
     */
    public final void initViews() {
        super.setContentView(R.layout.create_chat_dialog);
        title = (TextView) findViewById(R.id.tvTitle);
        rightImage = findViewById(R.id.ivRight);
        content = (TextView) findViewById(R.id.tvContent);
        input = (EditText) findViewById(R.id.etInput);
        passwordInput = (VerifyPwdInputView) findViewById(R.id.view_input);
        notice = (TextView) findViewById(R.id.tvNotice);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        dividerLine = findViewById(R.id.vDividerLine1);

        ButtonClickListener buttonClickListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        rightImage.setOnClickListener(buttonClickListener);
    }

    /**
     * Setting the text also makes the view visible, so this one call is enough to reveal the
     * message. The same holds for the notice and title setters below.
     */
    public ContactPersonCache setContent(int messageId) {
        content.setText(messageId);
        content.setVisibility(View.VISIBLE);
        return this;
    }

    public ContactPersonCache setContent(String message) {
        content.setText(message);
        content.setVisibility(View.VISIBLE);
        return this;
    }

    public ContactPersonCache setNotice(int messageId) {
        notice.setText(messageId);
        notice.setVisibility(View.VISIBLE);
        return this;
    }

    public ContactPersonCache setNotice(String message) {
        notice.setText(message);
        notice.setVisibility(View.VISIBLE);
        return this;
    }

    public ContactPersonCache setTitleText(int textId) {
        title.setText(textId);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    public ContactPersonCache setTitleText(String text) {
        title.setText(text);
        title.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Registration happens only after super.show returns. If showing throws, the dialog is never
     * added to the manager.
     */
    @Override
    public void show() {
        super.show();
        PopupManager.getInstance().addDialog(this);
    }

    public void setDismissOnOk(boolean isbtnOkDismissDialog) {
        this.isDismissOnOk = isbtnOkDismissDialog;
    }

    /**
     * Passing null as the text makes the shared setter use the string resource id instead.
     */
    public ContactPersonCache setCancelButton(int textId, OnClickListener listener) {
        return setCancelButton(null, textId, listener);
    }

    /**
     * A non-null text takes priority and textId is ignored; when text is null, textId is loaded as
     * a string resource.
     */
    public final ContactPersonCache setCancelButton(String text, int textId, OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        // Replaces any earlier listener. With null, Cancel still closes the dialog but calls
        // nothing.
        negativeListener = listener;
        return this;
    }

    public ContactPersonCache setCancelButton(String text, OnClickListener listener) {
        return setCancelButton(text, 0, listener);
    }

    public ContactPersonCache setOkButton(int textId, OnClickListener listener) {
        return setOkButton(null, textId, listener);
    }

    public ContactPersonCache setOkButton(String text, OnClickListener listener) {
        return setOkButton(text, 0, listener);
    }

    /**
     * Call order matters here: the divider appears only if the cancel button is already visible at
     * this point. Calling setCancelButton after setOkButton leaves the divider hidden.
     */
    public final ContactPersonCache setOkButton(String text, int textId, OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        positiveListener = listener;
        return this;
    }

    public EditText getInput() {
        return input;
    }

    /**
     * Returns the text of the password entry view, not of the EditText; use getInput for that
     * field.
     */
    public String getInputText() {
        return passwordInput.getInputText();
    }

    public TextView getContent() {
        return content;
    }

    public TextView getNotice() {
        return notice;
    }

    public VerifyPwdInputView getPasswordInput() {
        return passwordInput;
    }

    /**
     * true shows password entry, notice and text input and hides the message and right image;
     * false does the reverse. Passing false also hides a notice set earlier with setNotice.
     */
    public void setVerifyMode(boolean isVisibility) {
        if (isVisibility) {
            content.setVisibility(View.GONE);
            passwordInput.setVisibility(View.VISIBLE);
            notice.setVisibility(View.VISIBLE);
            input.setVisibility(View.VISIBLE);
            rightImage.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.GONE);
            notice.setVisibility(View.GONE);
            input.setVisibility(View.GONE);
            rightImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Receives BUTTON_NEUTRAL when the right image is tapped. That tap never closes the dialog.
     */
    public void setRightButtonListener(OnClickListener onRigButtonClickListener){
        rightButtonListener = onRigButtonClickListener;
    }

    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The enter and exit calls bracket all branches, including taps on views that match
            // none of the three.
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.equals(okButton)) {
                if (positiveListener != null) {
                    // The callback runs before any dismissal. With isDismissOnOk set to false, it
                    // can check getInputText and close the dialog itself only once the input is
                    // accepted.
                    positiveListener.onClick(ContactPersonCache.this, DialogInterface.BUTTON_POSITIVE);
                }
                if (isDismissOnOk) {
                    ContactPersonCache.this.dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(ContactPersonCache.this, DialogInterface.BUTTON_NEGATIVE);
                }
                // Closes the dialog whether or not isDismissOnOk is set.
                ContactPersonCache.this.dismiss();
            } else if(v.equals(rightImage)){
                if (rightButtonListener != null) {
                    rightButtonListener.onClick(ContactPersonCache.this, DialogInterface.BUTTON_NEUTRAL);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

}
