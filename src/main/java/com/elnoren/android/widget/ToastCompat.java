package com.elnoren.android.widget;

import android.content.Context;

/**
 * CxToast under the name a few callers use (see AppToast).
 */
public class ToastCompat extends AppToast {

    public ToastCompat(Context context) {
        super(context);
    }
}
