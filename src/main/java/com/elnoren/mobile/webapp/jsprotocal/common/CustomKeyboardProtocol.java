/*
 * Shows a calculator keyboard for a web input and scrolls the page so the input stays visible
 * above it. execute parses value, name and height, stores height plus a margin in heightOffset and
 * launches the calculator service on the UI thread with this object as callback. onResult returns
 * each entered value to the page, while onResultWithCode uses the reported keyboard height to
 * scroll the WebView, at most once per execute, guarded by needPerformScroll.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.lib_calculator_api.CommonParams;
import com.elnoren.lib_calculator_api.ICalculatorServices;
import com.elnoren.mobile.office.utils.KeyboardUtil;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.calculator.CalculatorCallback;

import org.json.JSONObject;

/**
 * 自定义键盘
 */

@Protocol(name = "CLIENT_SHOW_CUSTOM_KEYBOARD")
public class CustomKeyboardProtocol extends BaseJsExecutor implements CalculatorCallback {

    public final Activity hostActivity;

    /**
     * Set true by each execute and cleared after one scroll or on a parse error, so later height
     * reports do not scroll the page again.
     */
    public boolean needPerformScroll = true;

    /**
     * Page height plus KEYBOARD_OFFSET; for example "height": "40" gives 50.0.
     */
    public float heightOffset;

    public static final float KEYBOARD_OFFSET = 10.0f;

    public CustomKeyboardProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        this.hostActivity = activity;
    }

    private void launchCalculator(String value, String keyBoardName) {
        // The calculator service is looked up through ARouter on each launch, and this object
        // receives its results through CalculatorCallback.
        ARouter.getInstance()
                .navigation(ICalculatorServices.class)
                .launch(hostActivity, buildCommonParams(value, keyBoardName), this);
    }

    public final CommonParams buildCommonParams(String value, String keyBoardName) {
        CommonParams params = new CommonParams();
        params.setValue(value);
        params.setInputBoxLabel(keyBoardName);
        return params;
    }

    @Override
    public void execute(String params) {
        try {
            needPerformScroll = true;
            JSONObject jsonObject = new JSONObject(params);
            String value = jsonObject.getString("value");
            String name = jsonObject.getString("name");
            // getString throws on a missing key and parseFloat on non-numeric text; either lands
            // in the catch, so no keyboard opens and no scroll is done.
            heightOffset = Float.parseFloat(jsonObject.getString("height")) + KEYBOARD_OFFSET;
            hostActivity.runOnUiThread(() -> launchCalculator(value, name));
        } catch (Exception e) {
            needPerformScroll = false;
            LogFacade.createWriter().e(getProtocolName(), null, e);
        }
    }

    @Override
    public void onResult(String value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", value);
            // Each value goes to the page under this protocol's own name as {"value": value}.
            triggerJsBridge(getProtocolName(), jsonObject.toString());
        } catch (Exception e) {
            LogFacade.createWriter().e(getProtocolName(), null, e);
        }
    }

    @Override
    public void onResultWithCode(String value, int keyboardHeight) {
        // Skipped when the fragment has locked scrolling or this request already scrolled.
        if (needPerformScroll && !fragment.isScrollLocked()) {
            float viewHeight = fragment.getInputBottom();
            DisplayMetrics metrics = new DisplayMetrics();
            hostActivity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            // Screen height left above the keyboard: real display height minus the keyboard
            // height, and minus the navigation bar height when that bar is shown.
            int keyboardLeftHeight = metrics.heightPixels - (KeyboardUtil.isNavigationBarShown(hostActivity) ? (keyboardHeight + ScreenUtil.getNavigationBarHeight(hostActivity)) : keyboardHeight);
            float scrollHeight = 0;
            // Example: display 2000, keyboard 800, no navigation bar gives 1200 left; input bottom
            // 1300 and offset 50 give (1300 - 1200) + 50 = 150; input bottom 1100 gives -50,
            // raised to 0.
            if (keyboardLeftHeight < viewHeight) {
                // Both branches use the same formula; when the input sits above the keyboard
                // the value is kept at zero or more so the page never scrolls back down.
                scrollHeight = (viewHeight - keyboardLeftHeight) + heightOffset;
            } else if (keyboardLeftHeight >= viewHeight) {
                scrollHeight = Math.max(0, (viewHeight - keyboardLeftHeight) + heightOffset);
            }
            // The int cast drops the fraction, so 150.7 scrolls by 150 pixels.
            fragment.getWebClient().getWebView().scrollBy(0, (int) scrollHeight);
            needPerformScroll = false;
        }
    }
}
