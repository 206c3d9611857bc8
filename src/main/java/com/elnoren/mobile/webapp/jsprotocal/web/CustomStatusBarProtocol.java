/*
 * Shows or hides the system status bar for CLIENT_CUSTOM_STATUSBAR by toggling FLAG_FULLSCREEN on
 * the activity window. It also sets the root view's top padding to match. destory clears the flag
 * again when the protocol is torn down, so the window does not stay full screen.
 */
package com.elnoren.mobile.webapp.jsprotocal.web;

import android.app.Activity;
import android.view.WindowManager;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置状态栏
 * 该协议用于设置状态栏是否显示,修改状态栏颜色请使用CLIENT_CHANGE_STATUS_BAR_COLOR协议
 *
 */
@Protocol(name = "CLIENT_CUSTOM_STATUSBAR")
public class CustomStatusBarProtocol extends BaseJsExecutor {
    public CustomStatusBarProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void applyStatusBarVisibility(String args) {
        try {
            JSONObject jsonObject = new JSONObject(args);
            int hidden = 0;
            // Only 1 hides the bar; a missing value or any other number shows it.
            hidden = jsonObject.optInt("hidden",0);

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            if (hidden == 1) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;

                // The attributes object is changed in place, so setAttributes must be called for
                // the window to apply the new flag.
                getActivity().getWindow().setAttributes(attrs);
                // 全屏时在顶部留出状态栏高度的间距
                rootView.setPadding(0, ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
            } else {
                attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                getActivity().getWindow().setAttributes(attrs);
                // Sets all four paddings to 0, dropping any padding the root view had before.
                rootView.setPadding(0, 0, 0, 0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void destory() {
        // Only the window flag is cleared here; the root view padding is left as the last call set
        // it.
        WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
        attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getActivity().getWindow().setAttributes(attrs);
    }

    @Override
    public void execute(String args) {
        applyStatusBarVisibility(args);
    }
}
