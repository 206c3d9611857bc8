package com.elnoren.android.widget;

import android.content.Context;

/**
 * CxToast under the name a few callers use (see AppToast).
 */
public class TipToast extends AppToast {

    public TipToast(Context context) {
        super(context);
    }
}
