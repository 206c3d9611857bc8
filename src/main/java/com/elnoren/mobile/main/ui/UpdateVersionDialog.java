/*
 * A dialog built from the updateversion_dialog2 layout, with an OK button, a close icon and a
 * message text view. The setters store listeners or set text and return the dialog so calls can be
 * chained. One ButtonClickListener handles both clickable views: an OK tap calls the positive
 * listener with BUTTON_POSITIVE, and a close-icon tap calls the neutral listener with
 * BUTTON_NEUTRAL. The views are looked up in both constructors, so any setter can be used right
 * after construction.
 */
package com.elnoren.mobile.main.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.mobile.R;

public class UpdateVersionDialog extends Dialog {

    public Button okButton;
    public TextView messageView;
    public OnClickListener negativeListener;
    public OnClickListener positiveListener;
    public OnClickListener neutralListener;
    public ImageView closeButton;
    
    public UpdateVersionDialog(Context context) {
        super(context, R.style.customer_dialog);
        initViews();
    }
    
    public UpdateVersionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initViews();
    }
    
    /**
     * Must run before any setter, because the setters dereference okButton and messageView. Both
     * constructors call it for that reason.
     */
    public final void initViews() {
        super.setContentView(R.layout.updateversion_dialog2);
        okButton = (Button) findViewById(R.id.btnOk);
        closeButton = (ImageView)findViewById(R.id.ivClose);
        messageView = (TextView) findViewById(R.id.tvMessage);
        // A single listener instance serves both views and tells them apart by identity.
        ButtonClickListener buttonListener = new ButtonClickListener();
        okButton.setOnClickListener(buttonListener);
        closeButton.setOnClickListener(buttonListener);
    }

    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // A listener left null makes the tap do nothing, so the dialog stays open unless the
            // caller's listener dismisses it.
            if (v.equals(okButton)) {
                if (positiveListener != null) {
                    positiveListener.onClick(UpdateVersionDialog.this, BUTTON_POSITIVE);
                }
            } else if (v.equals(closeButton)){
                if (neutralListener != null) {
                    neutralListener.onClick(UpdateVersionDialog.this, BUTTON_NEUTRAL);
                }
            }
        }
    }
    
    /**
     * All setMessage variants set the gravity before the text, and each overload accepts a
     * different text source.
     */
    public UpdateVersionDialog setMessageLeft(String message) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(message);
        return this;
    }
    
    public UpdateVersionDialog setMessageLeft(int messageResId) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(messageResId);
        return this;
    }

    public UpdateVersionDialog setMessageLeft(SpannableString message) {
        messageView.setGravity(Gravity.LEFT);
        messageView.setText(message);
        return this;
    }
    
    /**
     * Centers the message horizontally instead of left-aligning it.
     */
    public UpdateVersionDialog setMessageCentered(String message) {
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(message);
        return this;
    }
    
    public UpdateVersionDialog setMessageCentered(int messageResId) {
        messageView.setGravity(Gravity.CENTER_HORIZONTAL);
        messageView.setText(messageResId);
        return this;
    }
    
    /**
     * The negative listener is only stored in a field.
     */
    public final UpdateVersionDialog setNegativeButtonInternal(String buttonText, int buttonTextResId,
                                             OnClickListener listener) {
        negativeListener = listener;
        
        return this;
    }
    
    public final UpdateVersionDialog setPositiveButtonInternal(String buttonText, int buttonTextResId,
                                             OnClickListener listener) {
        // Makes the OK button visible and stores the listener that an OK tap calls.
        okButton.setVisibility(View.VISIBLE);
        
        positiveListener = listener;
        return this;
    }
    
    public final UpdateVersionDialog setNeutralButtonInternal(String buttonText, int buttonTextResId,
                                                            OnClickListener listener) {
        // The neutral listener is the one called when the close icon is tapped.
        neutralListener = listener;
        
        return this;
    }
    
    public UpdateVersionDialog setHeaderText(String title) {
        return this;
    }
    
    public UpdateVersionDialog setHeaderTextId(int resId) {
        return this;
    }
    
    /**
     * The public button setters pass 0 or null for whichever text form was not given, then
     * delegate to the internal setter.
     */
    public UpdateVersionDialog setNegativeButton(String buttonText,
                                              OnClickListener listener) {
        return setNegativeButtonInternal(buttonText, 0, listener);
    }
    
    public UpdateVersionDialog setNegativeButton(int buttonTextResId, OnClickListener listener) {
        return setNegativeButtonInternal(null, buttonTextResId, listener);
    }
    
    public UpdateVersionDialog setNeutralButton(String buttonText, OnClickListener listener) {
        return setNeutralButtonInternal(buttonText, 0, listener);
    }
    
    public UpdateVersionDialog setNeutralButton(int buttonTextResId, OnClickListener listener) {
        return setNeutralButtonInternal(null, buttonTextResId, listener);
    }
    
    public UpdateVersionDialog setPositiveButton(String buttonText,
                                              OnClickListener listener) {
        return setPositiveButtonInternal(buttonText, 0, listener);
    }
    
    public UpdateVersionDialog setPositiveButton(int buttonTextResId, OnClickListener listener) {
        return setPositiveButtonInternal(null, buttonTextResId, listener);
    }
}
