/*
 * Shows a non-cancelable dialog that reports progress while connecting to a content screen. It has
 * a progress bar, a status image and a tip text, and callers switch them through the public
 * setters. The close button is the only way out: it dismisses the dialog and then tells the
 * optional listener.
 */
package com.elnoren.mobile.intelligentclassroom;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ContentScreenConnectDialog extends Dialog {
    public ContentScreenConnectDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setContentView(R.layout.dialog_content_screen_connect);
        initViews();
    }

    public void setConnectListener(ContentScreenConnectListener listener) {
        this.listener = listener;
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout; every
     * setter below relies on the fields filled here.
     */
    public final void initViews() {
        Button close = findViewById(R.id.close);
        progressBar = findViewById(R.id.connect_progress);
        statusImage = findViewById(R.id.img_status);
        tipText = findViewById(R.id.tip_status);
        close.setOnClickListener(this::onCloseClicked);
    }

    /**
     * Dismisses before notifying, so the listener sees the dialog already closed; with no listener
     * set, the click only dismisses.
     */
    private void onCloseClicked(View v) {
        dismiss();
        if (listener != null) {
            listener.onClose();
        }
    }

    public void setProgressVisibility(int visibility) {
        progressBar.setVisibility(visibility);
    }

    public void setTipText(@StringRes int tipTextRid) {
        tipText.setText(tipTextRid);
    }

    public void setStatusBackground(@DrawableRes int drawableRid) {
        statusImage.setBackground(getContext().getResources().getDrawable(drawableRid));
    }

    public void setStatusVisibility(int visibility) {
        statusImage.setVisibility(visibility);
    }

    public ContentScreenConnectListener listener;
    public ProgressBar progressBar;
    public ImageView statusImage;
    public TextView tipText;

    /**
     * Callback for the close button, the only event this dialog reports.
     */
    public interface ContentScreenConnectListener {
        void onClose();
    }
}
