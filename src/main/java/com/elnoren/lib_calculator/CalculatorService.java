/*
 * Routed calculator service that opens the same keyboard either as a dialog or as a bottom popup,
 * built from the caller's params and callback. Each shown window is handed to a shared manager
 * right after it appears. init does nothing, so either launch method can be called without any
 * setup first.
 */
package com.elnoren.lib_calculator;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.elnoren.core.util.PopupManager;
import com.elnoren.lib_calculator_api.CommonParams;
import com.elnoren.lib_calculator_api.ICalculatorServices;

import app.calculator.CalculatorCallback;

/**
 * Exposes the keyboard dialog and popup as reusable entry points.
 */
@Route(path = "/modulecalculator/service/calculatorservice")
public class CalculatorService implements ICalculatorServices {
    @Override
    public void init(Context context) {

    }

    /**
     * Shows the keyboard as a dialog.
     */
    @Override
    public void launch(Context context, CommonParams params, CalculatorCallback callback) {
        Dialog dialog = new KeyboardDialog.DialogBuilder(context)
                .setListener(callback)
                .setParams(params)
                .create();
        dialog.show();
        // The dialog is registered only after show, so the manager only tracks dialogs that are
        // already on screen.
        DialogManager2.getInstance().addDialog(dialog);

    }

    /**
     * Shows the keyboard as a popup at the bottom of the given view's window.
     */
    @Override
    public void launchFromView(View view, Context context, CommonParams params, CalculatorCallback callback) {
        PopupWindow window = new KeyboardPopup.PopupBuilder(context)
                .setListener(callback)
                .setParams(params)
                .create();
        // Anchoring to the root view uses the window of the caller's view hierarchy, and the popup
        // appears bottom-centered with no offset.
        window.showAtLocation(view.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        PopupManager.getInstance().addPopup(window);
    }
}
