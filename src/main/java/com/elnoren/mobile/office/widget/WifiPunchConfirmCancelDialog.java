/*
 * Shows a message with confirm and cancel buttons; each button calls the matching method of an
 * optional OnConfirmCancelListener and then dismisses the dialog. The Builder supplies the message
 * and the listener, and onCreate inflates the layout before initView attaches them.
 */
package com.elnoren.mobile.office.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class WifiPunchConfirmCancelDialog extends Dialog implements View.OnClickListener {

    private final String message;
    private final OnConfirmCancelListener listener;

    private WifiPunchConfirmCancelDialog(@NonNull Context context, Builder builder) {
        super(context, R.style.wifipunch_dialog_style);
        this.message = builder.message;
        this.listener = builder.listener;
    }

    public static class Builder {
        private final Context context;
        private String message;
        private OnConfirmCancelListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setListener(OnConfirmCancelListener listener) {
            this.listener = listener;
            return this;
        }

        public WifiPunchConfirmCancelDialog build() {
            return new WifiPunchConfirmCancelDialog(context, this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_punch_confirm_cancel_dialog);
        initView();
    }

    private void initView() {
        // A touch outside closes the dialog without going through onClick, so neither listener
        // method is called.
        setCanceledOnTouchOutside(true);
        TextView cancelView = findViewById(R.id.tv_cancel);
        TextView messageView = findViewById(R.id.tv_message);
        TextView confirmView = findViewById(R.id.tv_confirm);
        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        // A null or empty message leaves whatever text the layout defines.
        if (!TextUtils.isEmpty(message)) {
            messageView.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        // The enter and exit calls wrap the whole handler, so a click on any other view only
        // passes through them.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.tv_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
            // Dismisses even when no listener is set, so both buttons always close the dialog.
            WifiPunchConfirmCancelDialog.this.dismiss();
        } else if (v.getId() == R.id.tv_confirm) {
            if (listener != null) {
                listener.onConfirm();
            }
            WifiPunchConfirmCancelDialog.this.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public interface OnConfirmCancelListener {
        void onConfirm();

        void onCancel();
    }
}
