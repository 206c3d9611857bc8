package com.elnoren.library.app;

import android.content.Context;

/**
 * CustomDialog under the name some screens use.
 */
public class CommonDialog extends CustomDialog {

    public CommonDialog(Context context) {
        super(context);
    }
}
