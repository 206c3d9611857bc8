/*
 * Sets the fragment's status bar color for CLIENT_CHANGE_STATUS_BAR_COLOR from four integer
 * channels, then paints the fragment's root view the same color. Blank arguments are ignored, and
 * any exception is only printed.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import app.util4.CommonUtils2;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

/**
 * 更改状态栏颜色
 * 设置状态栏是否显示请使用CLIENT_CUSTOM_STATUSBAR协议
 *
 */
@Protocol(name = "CLIENT_CHANGE_STATUS_BAR_COLOR")
public class StatusBarColorProtocol extends BaseJsExecutor {
    public StatusBarColorProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String args) {
        if (CommonUtils2.isBlank(args)) return;
        try {
            JSONObject jsonObject = new JSONObject(args);
            // Each missing channel reads as 0, so an empty object gives fully transparent black.
            // For example, alpha 255, red 0, green 128 and blue 255 give 0xFF0080FF.
            int alpha = jsonObject.optInt("alpha");
            int red = jsonObject.optInt("red");
            int green = jsonObject.optInt("green");
            int blue = jsonObject.optInt("blue");
            WebAppViewerFragment fragment = getFragment();
            fragment.setStatusBarColor2(Color.argb(alpha, red, green, blue));
            // The color is stored first and updateStatusBar then applies it; a null root view only
            // skips the background step.
            fragment.updateStatusBar();
            View rootView = fragment.getRootView();
            if (rootView != null) {
                rootView.setBackgroundColor(Color.argb(alpha, red, green, blue));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
