package com.elnoren.android.widget;

import android.content.Context;

/**
 * CxToast under the name most screens use.
 */
public class AppToast extends CxToast {

    public AppToast(Context context) {
        super(context);
    }
}
