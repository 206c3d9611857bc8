package com.elnoren.android.widget;

import android.content.Context;

/**
 * CxToast under the name a few callers use (see AppToast).
 */
public class Toaster extends AppToast {

    public Toaster(Context context) {
        super(context);
    }
}
