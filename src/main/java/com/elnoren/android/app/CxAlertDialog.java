/*
 * AppCompatDialog exposing the three standard constructors, each passed unchanged to the
 * superclass, with no behaviour of its own added.
 */
package com.elnoren.android.app;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatDialog;

public class CxAlertDialog extends AppCompatDialog implements DialogInterface {

    public CxAlertDialog(Context context) {
        super(context);
    }

    public CxAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public CxAlertDialog(Context context, boolean cancelable, OnCancelListener listener) {
        super(context, cancelable, listener);
    }
}
