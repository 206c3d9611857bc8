/*
 * Shows the page_loading_circle layout as soon as it is built and cannot be cancelled by the back
 * key or an outside touch; the one-argument constructor passes theme 0.
 */
package com.elnoren.mobile.group.ui;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

import com.gartetor.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        this(context, 0);
    }

    public final void initLayout() {
        super.setContentView(R.layout.page_loading_circle);
        setCancelable(false);
    }

    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initLayout();
    }
}
