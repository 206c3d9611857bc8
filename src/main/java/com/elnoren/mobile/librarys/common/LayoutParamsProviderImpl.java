/*
 * Supplies window layout parameters by casting the global context to the application class and
 * returning its floating-window parameters.
 */
package com.elnoren.mobile.librarys.common;

import android.view.WindowManager;

import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.AppApplication;

public class LayoutParamsProviderImpl implements app.callbacks.LayoutParamsProvider {

    @Override
    public WindowManager.LayoutParams getLayoutParams() {
        return ((AppApplication) ContextHelper.getContext()).getFloatWindowParams();
    }

}
