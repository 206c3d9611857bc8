/*
 * Gives the web view focus and asks the input method to show the soft keyboard for it, unless the
 * host activity is destroyed; params are ignored.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.ImageLoader2;

/**
 * 显示键盘
 */

@Protocol(name = "CLIENT_SHOW_KEYBOARD")
public class ShowKeyboardProtocol extends BaseJsExecutor {

    public ShowKeyboardProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        if (!ImageLoader2.isActivityDestroyed(getActivity())) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = webClient.getWebView();
            // Focus comes first because showSoftInput acts on the focused view; SHOW_IMPLICIT is a
            // soft request the system may decline.
            view.setFocusable(true);
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
