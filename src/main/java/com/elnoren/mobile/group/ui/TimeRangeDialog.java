/*
 * Full-screen dialog offering three time-range options and a cancel entry. Callers attach a
 * handler to each option through chainable setters, then call highlightOption with the current
 * selection, which colors the matching option and shows the dialog. Cancel only dismisses; the
 * options get no behavior beyond what the caller attaches.
 */
package com.elnoren.mobile.group.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class TimeRangeDialog extends Dialog {

    public Context context;
    public View rootView;
    public TextView day90Option;
    public TextView day180Option;
    public TextView day365Option;
    public TextView cancelView;

    public TimeRangeDialog(@NonNull Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;
        setContentView(R.layout.dialog_pop_list);
        rootView = findViewById(R.id.rootView);
        day90Option = findViewById(R.id.tv_90);
        day180Option = findViewById(R.id.tv_180);
        day365Option = findViewById(R.id.tv_365);
        cancelView = findViewById(R.id.tv_cancel);
        // Cancel is the only entry wired here; the three option views do nothing until their
        // setters are called.
        cancelView.setOnClickListener(this::onCancelClick);
        // The window fills the screen and the layout places the list itself.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
    }

    private void onCancelClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Each setter returns the dialog so several handlers can be attached in one chained expression
     * before it is shown.
     */
    public TimeRangeDialog setOnDays180Click(View.OnClickListener onClickListener) {
        ViewHelper.setClickListener(day180Option, onClickListener);
        return this;
    }

    public TimeRangeDialog setOnDays365Click(View.OnClickListener onClickListener) {
        ViewHelper.setClickListener(day365Option, onClickListener);
        return this;
    }

    public TimeRangeDialog setOnDays90Click(View.OnClickListener onClickListener) {
        ViewHelper.setClickListener(day90Option, onClickListener);
        return this;
    }

    /**
     * Types 0, 1 and 2 highlight the views bound to tv_90, tv_180 and tv_365 in blue and leave the
     * others dark; any other value leaves all three dark. The dialog is shown afterwards, so this
     * method is the call that displays it.
     */
    public void highlightOption(int type) {
        day90Option.setTextColor(context.getResources().getColor(type == 0 ? R.color.blue_0099ff : R.color.color_333333));
        day180Option.setTextColor(context.getResources().getColor(type == 1 ? R.color.blue_0099ff : R.color.color_333333));
        day365Option.setTextColor(context.getResources().getColor(type == 2 ? R.color.blue_0099ff : R.color.color_333333));
        super.show();
    }
}
