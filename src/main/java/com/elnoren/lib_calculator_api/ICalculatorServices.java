/*
 * Declares an ARouter IProvider service that opens a calculator, either plainly or from a given
 * View, configured by CommonParams and answering through CalculatorCallback.
 */
package com.elnoren.lib_calculator_api;

import android.content.Context;
import android.view.View;

import com.alibaba.android.arouter.facade.template.IProvider;

import app.calculator.CalculatorCallback;

public interface ICalculatorServices extends IProvider {
    void launch(Context context, CommonParams commonParams, CalculatorCallback callback);

    void launchFromView(View view, Context context, CommonParams commonParams, CalculatorCallback callback);

}
