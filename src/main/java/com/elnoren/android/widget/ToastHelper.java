package com.elnoren.android.widget;

import android.content.Context;

/**
 * CxToast under the name a few callers use (see AppToast).
 */
public class ToastHelper extends AppToast {

    public ToastHelper(Context context) {
        super(context);
    }
}
