package com.elnoren.mobile.common;

import android.content.Context;

/**
 * Base of the app's managers: each works for the context it was made with.
 */
public class BaseManager {

    public Context context;

    public BaseManager(Context context) {
        this.context = context;
    }
}
