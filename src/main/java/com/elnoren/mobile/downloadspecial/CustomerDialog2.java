/*
 * Builds a themed dialog whose layout is inflated once in the constructor, with a title, a stack
 * of content views and up to three buttons set through chainable setters. Each button setter makes
 * its button visible, sets the label from a string or a resource id, stores the listener, and may
 * reveal a divider depending on which buttons are already visible, so the dividers shown depend on
 * call order. One inner click listener routes taps on the three buttons to their stored listeners
 * and then dismisses the dialog. Message setters inflate a new message view and append it to the
 * content area.
 */
package com.elnoren.mobile.downloadspecial;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 自定义样式对话窗
 */
public class CustomerDialog2 extends Dialog {
    public Context context;

    public TextView titleView;
    public Button cancelButton;
    public Button okButton;
    public Button neutralButton;
    public View dividerLine;
    public View dividerLine1;
    public LinearLayout contentLayout;

    public DialogInterface.OnClickListener positiveListener;
    public DialogInterface.OnClickListener negativeListener;
    public DialogInterface.OnClickListener neutralListener;
    public boolean dismissOnOk = true;

    /**
     * Uses the customer_dialog style; initViews must run here because every setter dereferences
     * the views it binds.
     */
    public CustomerDialog2(Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        initViews();
    }

    /**
     * Keeps the default dialog theme rather than the customer_dialog style, and passes
     * cancelability and the cancel callback on to Dialog.
     */
    public CustomerDialog2(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    /**
     * One instance is shared by all three buttons; the tapped view is matched with equals against
     * the bound buttons, and any other view is ignored.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            if (v.equals(okButton)) {
                // With no listener stored, the tap does nothing and the dialog stays open; the
                // listener runs before dismiss is called.
                if (positiveListener != null) {
                    positiveListener.onClick(CustomerDialog2.this, DialogInterface.BUTTON_POSITIVE);
                    dismiss();
                }
            } else if (v.equals(cancelButton)) {
                if (negativeListener != null) {
                    negativeListener.onClick(CustomerDialog2.this, DialogInterface.BUTTON_NEGATIVE);
                    dismiss();
                }
            } else if (v.equals(neutralButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(CustomerDialog2.this, DialogInterface.BUTTON_NEUTRAL);
                    dismiss();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Appends in call order, below any views added earlier.
     */
    public void addContent(View view) {
        contentLayout.addView(view);
    }

    public CustomerDialog2 setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        return setPositiveButtonInternal(text, 0, listener);
    }

    public CustomerDialog2 setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        return setPositiveButtonInternal(null, textId, listener);
    }

    /**
     * A non-null text wins over textId; the String overloads pass 0 as the id, so null text there
     * reaches setText(0), which needs a valid resource id. Divider example: setNegativeButton then
     * setPositiveButton shows only dividerLine1, because the cancel button is already visible
     * here, while the reverse order shows only dividerLine, set by the negative setter.
     */
    public final CustomerDialog2 setPositiveButtonInternal(String text, int textId, DialogInterface.OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        if (cancelButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine1.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            okButton.setText(text);
        } else {
            okButton.setText(textId);
        }
        positiveListener = listener;
        return this;
    }


    public void setDismissOnOk(boolean bool) {
        dismissOnOk = bool;
    }

    public CustomerDialog2 setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        return setNegativeButtonInternal(text, 0, listener);
    }

    public CustomerDialog2 setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        return setNegativeButtonInternal(null, textId, listener);
    }

    /**
     * Mirrors the positive setter but governs dividerLine; setters only turn dividers on, so
     * calling them again never hides one.
     */
    public final CustomerDialog2 setNegativeButtonInternal(String text, int textId, DialogInterface.OnClickListener listener) {
        cancelButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE || neutralButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            cancelButton.setText(text);
        } else {
            cancelButton.setText(textId);
        }
        negativeListener = listener;
        return this;
    }

    public CustomerDialog2 setNeutralButton(String text, DialogInterface.OnClickListener listener) {
        return setNeutralButtonInternal(text, 0, listener);
    }

    public CustomerDialog2 setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButtonInternal(null, textId, listener);
    }

    /**
     * Checks both other buttons separately, so adding neutral after positive and negative turns
     * both dividers on.
     */
    public final CustomerDialog2 setNeutralButtonInternal(String text, int textId, DialogInterface.OnClickListener listener) {
        neutralButton.setVisibility(View.VISIBLE);
        if (okButton.getVisibility() == View.VISIBLE) {
            dividerLine1.setVisibility(View.VISIBLE);
        }
        if (cancelButton.getVisibility() == View.VISIBLE) {
            dividerLine.setVisibility(View.VISIBLE);
        }
        if (text != null) {
            neutralButton.setText(text);
        } else {
            neutralButton.setText(textId);
        }
        neutralListener = listener;
        return this;
    }

    /**
     * Binds the layout's widgets into the public fields and attaches one ButtonClickListener to
     * all three buttons.
     */
    public final void initViews() {
        super.setContentView(R.layout.customer_dialog);
        titleView = (TextView) findViewById(R.id.tvTitle);
        cancelButton = (Button) findViewById(R.id.btnCancel);
        okButton = (Button) findViewById(R.id.btnOk);
        neutralButton = (Button) findViewById(R.id.btnNeutral);
        dividerLine = findViewById(R.id.vDividerLine);
        dividerLine1 = findViewById(R.id.vDividerLine1);

        contentLayout = (LinearLayout) findViewById(R.id.vContent);
        ButtonClickListener clickListener = new ButtonClickListener();
        cancelButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        neutralButton.setOnClickListener(clickListener);
    }

    /**
     * Inflated without a parent, so the root's XML layout_ attributes are dropped before
     * addContent attaches it; each call adds another message view instead of replacing one.
     */
    public final TextView createMessageView() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.customer_dialog_message, null);
        TextView messageTextView = (TextView) view.findViewById(R.id.tvMessage);
        addContent(view);
        return messageTextView;
    }

    /**
     * Same as createMessageView but forces left gravity on the text.
     */
    public final TextView createLeftAlignedMessageView() {
        View view = LayoutInflater.from(getContext())
                .inflate(R.layout.customer_dialog_message, null);
        TextView tv = (TextView) view.findViewById(R.id.tvMessage);
        tv.setGravity(Gravity.LEFT);
        addContent(view);
        return tv;

    }

    /**
     * Setting the text also makes the title view visible.
     */
    public CustomerDialog2 setTitleText(String text) {
        titleView.setText(text);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Calling this twice shows two stacked messages, since each call appends a new view.
     */
    public CustomerDialog2 setMessage(String message) {
        createMessageView().setText(message);
        return this;
    }

    public CustomerDialog2 setTitleText(int resid) {
        titleView.setText(resid);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomerDialog2 setMessage(int resid) {
        createMessageView().setText(resid);
        return this;
    }

    public CustomerDialog2 setLeftAlignedMessage(int resid) {
        createLeftAlignedMessageView().setText(resid);
        return this;
    }

    public CustomerDialog2 setLeftAlignedMessage(String msg) {
        createLeftAlignedMessageView().setText(msg);
        return this;
    }

    public CustomerDialog2 setLeftAlignedMessage(SpannableString msg) {
        createLeftAlignedMessageView().setText(msg);
        return this;
    }
}
