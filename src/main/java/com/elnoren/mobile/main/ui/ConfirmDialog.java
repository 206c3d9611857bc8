/*
 * Custom-layout dialog with ok, cancel and close controls, a title and a message, set up through
 * chainable setters that return the dialog. Both constructors run initViews, which inflates the
 * layout and routes all three controls to one ButtonClickListener. That listener passes a tap to
 * the matching stored DialogInterface listener with BUTTON_POSITIVE, BUTTON_NEGATIVE or
 * BUTTON_NEUTRAL, and the close icon counts as neutral. Nothing in the click handling dismisses
 * the dialog, so a listener that wants it closed must call dismiss itself.
 */
package com.elnoren.mobile.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

public class ConfirmDialog extends Dialog {

    /**
     * A null listener makes a tap on its control do nothing.
     */
    public DialogInterface.OnClickListener okListener;

    public DialogInterface.OnClickListener cancelListener;

    /**
     * Fired by the close icon, since the layout has no separate neutral button.
     */
    public DialogInterface.OnClickListener neutralListener;

    public TextView okButton;

    public TextView cancelButton;

    public ImageView closeButton;

    public TextView titleView;

    public TextView messageView;


    public ConfirmDialog(Context context) {
        // This constructor applies the custom style; the other uses the default dialog theme and
        // takes cancelability and a cancel listener.
        super(context, R.style.customer_dialog);
        initViews();
    }

    public ConfirmDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }

    /**
     * Being final, it cannot be overridden by a subclass while it runs from the constructors,
     * before subclass fields are set.
     */
    public final void initViews() {
        // The content view must be set before the findViewById calls, or they would return null.
        super.setContentView(R.layout.updateversion_dialog_gray);
        okButton = (TextView) findViewById(R.id.btnOk);
        cancelButton = (TextView) findViewById(R.id.btnCancel);
        closeButton = (ImageView) findViewById(R.id.ivClose);
        titleView = (TextView) findViewById(R.id.title);
        messageView = (TextView) findViewById(R.id.tvMessage);
        // One shared instance serves all three controls; onClick tells them apart by the view it
        // receives.
        ButtonClickListener clickListener = new ButtonClickListener();
        okButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Only the visibility and the listener change; the button keeps the label its layout defines.
     */
    public final ConfirmDialog setOkButton(String text, int textId, OnClickListener listener) {
        okButton.setVisibility(View.VISIBLE);
        okListener = listener;
        return this;
    }

    /**
     * Passes 0 for the resource id; setOkButtonRes passes null for the text in the same way.
     */
    public ConfirmDialog setOkButtonText(String text, DialogInterface.OnClickListener listener) {
        return setOkButton(text, 0, listener);
    }

    public ConfirmDialog setOkButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setOkButton(null, textId, listener);
    }

    /**
     * Stores the listener only and leaves the cancel button's visibility as the layout has it.
     */
    public final ConfirmDialog setCancelButton(String text, int textId, DialogInterface.OnClickListener listener) {
        cancelListener = listener;
        return this;
    }

    public ConfirmDialog setCancelButtonText(String text, DialogInterface.OnClickListener listener) {
        return setCancelButton(text, 0, listener);
    }

    public ConfirmDialog setCancelButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setCancelButton(null, textId, listener);
    }

    /**
     * The listener stored here runs when the close icon is tapped.
     */
    public final ConfirmDialog setNeutralButton(String text, int textId, DialogInterface.OnClickListener listener) {
        neutralListener = listener;
        return this;
    }

    public ConfirmDialog setNeutralButtonText(String text, DialogInterface.OnClickListener listener) {
        return setNeutralButton(text, 0, listener);
    }

    public ConfirmDialog setNeutralButtonRes(int textId, DialogInterface.OnClickListener listener) {
        return setNeutralButton(null, textId, listener);
    }

    /**
     * An overload of Dialog.setTitle, not an override: a String argument lands here and sets the
     * centered in-layout title, while a non-String CharSequence goes to Dialog.setTitle instead.
     */
    public ConfirmDialog setTitle(String text) {
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(text);
        return this;
    }

    public ConfirmDialog setTitleText(String text) {
        return this;
    }

    public ConfirmDialog setTitleRes(int textId) {
        return this;
    }

    public ConfirmDialog setCenterMessage(String text) {
        // TextView.setGravity adds TOP when no vertical gravity is given, so the text is centered
        // across but sits at the top.
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(text);
        return this;
    }

    public ConfirmDialog setCenterMessageRes(int textId) {
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(textId);
        return this;
    }

    public ConfirmDialog setLeftMessage(String text) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(text);
        return this;
    }

    /**
     * Taking a SpannableString keeps its styling spans, such as colors or links, in the message.
     */
    public ConfirmDialog setLeftMessageSpan(SpannableString spannableString) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(spannableString);
        return this;
    }

    public ConfirmDialog setLeftMessageRes(int textId) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(textId);
        return this;
    }


    /**
     * An inner class, so it can reach the dialog's listener fields and pass ConfirmDialog.this as
     * the DialogInterface.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // View does not override equals, so this is an identity check; a click from any other
            // view falls through every branch and does nothing.
            if (v.equals(okButton)) {
                if (okListener != null) {
                    okListener.onClick(ConfirmDialog.this, Dialog.BUTTON_POSITIVE);
                }
            } else if (v.equals(closeButton)) {
                if (neutralListener != null) {
                    neutralListener.onClick(ConfirmDialog.this, Dialog.BUTTON_NEUTRAL);
                }
            } else if (v.equals(cancelButton)) {
                if (cancelListener != null) {
                    cancelListener.onClick(ConfirmDialog.this, Dialog.BUTTON_NEGATIVE);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }

    }
}
