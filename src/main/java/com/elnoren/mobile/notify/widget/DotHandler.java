/*
 * Masks one digit box of a VerifyPwdInputView with a dot when its delayed MSG_SHOW_DOT message
 * arrives. msg.arg1 holds the box index, and the dot is drawn only if the typed input still
 * reaches that box.
 */
package com.elnoren.mobile.notify.widget;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

/**
 * 数字之后的点点
 **/
@NBSInstrumented
public class DotHandler extends Handler {
    public transient NBSRunnableInspect nbsHandler;
    final VerifyPwdInputView outer;

    public DotHandler(final VerifyPwdInputView outer) {
        nbsHandler = new NBSRunnableInspect();
        this.outer = outer;
    }

    @Override
    public void handleMessage(Message msg) {
        NBSRunnableInstrumentation.preRunMethod(this);
        if (msg.what == VerifyPwdInputView.MSG_SHOW_DOT) {
            // A digit deleted during the delay shortens the input, so the dot is skipped. For
            // example, arg1 = 3 after a delete leaves length 3, and 3 > 3 is false.
            if (VerifyPwdInputView.getInputBuilder(outer).length() > msg.arg1) {
                TextView tv = VerifyPwdInputView.getDigitViews(outer)[msg.arg1];
                tv.setText("●");
            }
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
    }
}
