package com.elnoren.android.widget;

import android.content.Context;

import androidx.annotation.StringRes;

/**
 * CxToast under the name most screens use; make and makeTextRes are its makeText.
 */
public class AppToast extends CxToast {

    public AppToast(Context context) {
        super(context);
    }

    public static CxToast make(Context context, CharSequence text) {
        return makeText(context, text);
    }

    public static CxToast makeTextRes(Context context, @StringRes int resId) {
        return makeText(context, resId);
    }
}
