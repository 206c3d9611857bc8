package com.elnoren.android.widget;

import android.content.Context;

/**
 * CxToast under the name a few callers use (see AppToast).
 */
public class MessageToast extends AppToast {

    public MessageToast(Context context) {
        super(context);
    }
}
