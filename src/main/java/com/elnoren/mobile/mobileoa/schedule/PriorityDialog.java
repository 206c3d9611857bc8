/*
 * Shows a centered priority picker with three rows (high, mid, none) plus cancel and done buttons,
 * and reports the choice as an int through PriorityCheckedListener: 2 for high, 1 for mid, 0 for
 * none. Views are inflated and bound only in onCreate, which Dialog runs on first show, so
 * setPriority must be called after that or the check boxes are still null. Tapping a row checks
 * its box, clears the other two, reports that row's value and closes the dialog. Done reports the
 * value last passed to setPriority.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 日程的优先级选择对话框
 */
@NBSInstrumented
public class PriorityDialog extends Dialog implements View.OnClickListener{

    /**
     * Check boxes bound in bindViews; they stay null until onCreate has run.
     */
    public CheckBox priorityHighCb;
    public CheckBox priorityMidCb;
    public CheckBox priorityNoCb;
    public Context context;

    /**
     * Called without a null check in onClick for every row and for done, so it must be set before
     * the user can tap.
     */
    public PriorityCheckedListener priorityListener;
    public TextView cancelView;
    public TextView doneView;
    /**
     * Assigned only in setPriority; the row branches in onClick report their own constants and
     * leave this unchanged, so done sends back the starting priority.
     */
    public int selectedPriority;

    public PriorityDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public PriorityDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    /**
     * Called from onCreate. Inflating with a null parent drops the layout root's own size params,
     * so the window is then forced to wrap its content and centered.
     */
    public void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_priority_check_layout,null);
        setContentView(view);
        bindViews(view);

        // 设置宽高，
        // 并使对话框位于活动的中间
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

        dialogWindow.setAttributes(lp);

        // Touching outside closes the dialog without calling the listener, the same as cancel.
        setCanceledOnTouchOutside(true);
    }

    /**
     * The three rows get the click listeners, not the check boxes, so a tap anywhere in a row
     * selects it; the casts to RelativeLayout throw if the layout changes those rows' type.
     */
    public void bindViews(View view){

        View priorityHighGroup = (RelativeLayout) view.findViewById(R.id.rl_priority_high);
        View priorityMidGroup = (RelativeLayout) view.findViewById(R.id.rl_priority_mid);
        View priorityNoGroup = (RelativeLayout) view.findViewById(R.id.rl_priority_no);
        priorityHighCb = (CheckBox) view.findViewById(R.id.priority_high_cb);
        priorityMidCb = (CheckBox) view.findViewById(R.id.priority_mid_cb);
        priorityNoCb = (CheckBox) view.findViewById(R.id.priority_no_cb);
        cancelView = (TextView)view.findViewById(R.id.set_priority_cancle);
        doneView = (TextView)view.findViewById(R.id.set_priority_done);

        priorityHighGroup.setOnClickListener(this);
        priorityMidGroup.setOnClickListener(this);
        priorityNoGroup.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    /**
     * 根据传入的优先级设置对话框默认选中哪个优先级
     */
    public void setPriority(int checkedpriority){
        selectedPriority = checkedpriority;

        // Only the matching box is checked and the others are left as they are; any value other
        // than 0 or 1, e.g. 2 or 5, falls to the else branch and checks high.
        if (checkedpriority == 0) {//不指定优先级
            priorityNoCb.setChecked(true);
        } else if (checkedpriority == 1) {//中优先级
            priorityMidCb.setChecked(true);
        } else {//高优先级
            priorityHighCb.setChecked(true);
        }
    }

    public void setPriorityListener(PriorityCheckedListener priorityListener) {
        this.priorityListener = priorityListener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Each row branch checks its own box, clears the other two and reports its constant at
        // once, so a row tap both selects and confirms.
        int i = v.getId();
        if (i == R.id.rl_priority_high) {
            priorityHighCb.setChecked(true);
            priorityMidCb.setChecked(false);
            priorityNoCb.setChecked(false);
            priorityListener.onPrioritySelected(2);

        } else if (i == R.id.rl_priority_mid) {
            priorityMidCb.setChecked(true);
            priorityHighCb.setChecked(false);
            priorityNoCb.setChecked(false);
            priorityListener.onPrioritySelected(1);

        } else if (i == R.id.rl_priority_no) {
            priorityNoCb.setChecked(true);
            priorityMidCb.setChecked(false);
            priorityHighCb.setChecked(false);
            priorityListener.onPrioritySelected(0);

        } else if (i == R.id.set_priority_cancle) {
            dismiss();

        } else if (i == R.id.set_priority_done) {
            priorityListener.onPrioritySelected(selectedPriority);
            dismiss();

        }
        // Runs after every branch, so any click, including an id not matched above, closes the
        // dialog.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    public interface PriorityCheckedListener{
        void onPrioritySelected(int priority);
    }

}
