/*
 * Click handler that only dismisses the dialog given at construction, letting any button close its
 * dialog without further action.
 */
package com.torsavel.mobile.ui.activity;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import dialogs.BaseDialog2;

@NBSInstrumented
public class DismissDialogClickListener implements android.view.View.OnClickListener {

    public final BaseDialog2 dialog;

    public DismissDialogClickListener(MainActivityNew activity, BaseDialog2 dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
