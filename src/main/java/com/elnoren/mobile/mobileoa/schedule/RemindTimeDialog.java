/*
 * Shows a centered reminder-time picker whose eight rows map to an offset in milliseconds: -1 for
 * no reminder, 0 for on time, then 2, 5 and 30 minutes, one hour, one day and two days. A row tap
 * reports the offset to RemindTimeOKListener, re-syncs the check boxes through updateChecked and
 * closes the dialog. Views are bound only in onCreate, which Dialog runs on first show, so
 * setRemindTime must come after that. Each offset is written as the same int product in both
 * updateChecked and onClick, and the two must stay equal for the right box to be checked.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class RemindTimeDialog extends Dialog implements View.OnClickListener {

    /**
     * Dereferenced without a null check on every row tap, so it must be set before the dialog is
     * shown.
     */
    public RemindTimeOKListener remindTimeListener;
    public Context context;

    /**
     * One check box per offset; which one is on is decided entirely by updateChecked.
     */
    public CheckBox cbTwoDay;
    public CheckBox oneDayCb;
    public CheckBox oneHourCb;
    public CheckBox thirtyMinCb;
    public CheckBox fiveMinCb;
    public CheckBox twoMinCb;
    public CheckBox zhunshiCb;
    public CheckBox noRemindCb;

    /**
     * Row containers that receive the clicks; their ids select the branch in onClick.
     */
    public LinearLayout twoDayRemindLayout;
    public LinearLayout oneDayRemindLayout;
    public LinearLayout oneHourRemindLayout;
    public LinearLayout thirtyMinRemindLayout;
    public LinearLayout fiveMinRemindLayout;
    public LinearLayout twoMinRemindLayout;
    public LinearLayout zhunshiRemindLayout;
    public LinearLayout noRemindLayout;

    public TextView twoDayRemindView;
    public TextView oneDayRemindView;
    public TextView oneHourRemindView;
    public TextView thirtyMinRemindView;
    public TextView fiveMinRemindView;
    public TextView twoMinRemindView;
    public TextView zhunshiRemindView;
    public TextView noRemindView;

    /**
     * The back label has its own listener, but its branch in onClick is empty, so tapping it only
     * reaches the dismiss at the end.
     */
    public TextView backView;

    public RemindTimeDialog(Context context) {
        this(context, R.style.schedule_common_dialog_style);
    }

    public RemindTimeDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }


    /**
     * Called from onCreate. Inflating with a null parent drops the root layout params, so the
     * window is then sized to wrap its content and centered.
     */
    public void initView(){
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_schedule_remind_time_picker,null);
        setContentView(view);
        bindViews(view);

        // 设置宽高，
        // 并使对话框位于活动的中间
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);

        // Touching outside closes the dialog without calling the listener, leaving the previous
        // reminder as it was.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Clicks go to the row layouts and the back view, not to the check boxes, so the boxes change
     * only through updateChecked.
     */
    public void bindViews(View view){
        backView = (TextView)view.findViewById(R.id.dialog_remind_back);
        zhunshiRemindView = (TextView) view.findViewById(R.id.zhunshi_remind);
        twoMinRemindView = (TextView)view.findViewById(R.id.two_min_remind);
        fiveMinRemindView = (TextView)view.findViewById(R.id.five_min_remind);
        thirtyMinRemindView = (TextView)view.findViewById(R.id.thirty_min_remind);
        oneHourRemindView = (TextView)view.findViewById(R.id.one_hour_remind);
        noRemindView = (TextView)view.findViewById(R.id.no_schedule_remind);
        oneDayRemindView = (TextView)view.findViewById(R.id.one_day_remind);
        twoDayRemindView = (TextView)view.findViewById(R.id.two_day_remind);

        noRemindLayout = (LinearLayout) view.findViewById(R.id.ll_no_remind);
        zhunshiRemindLayout = (LinearLayout) view.findViewById(R.id.ll_zhunshi_remind);
        twoMinRemindLayout = (LinearLayout)view.findViewById(R.id.ll_2_min_remind);
        fiveMinRemindLayout = (LinearLayout)view.findViewById(R.id.ll_5_min_remind);
        thirtyMinRemindLayout = (LinearLayout)view.findViewById(R.id.ll_30_min_remind);
        oneHourRemindLayout = (LinearLayout)view.findViewById(R.id.ll_one_hour_remind);
        oneDayRemindLayout = (LinearLayout)view.findViewById(R.id.ll_one_day_remind);
        twoDayRemindLayout = (LinearLayout)view.findViewById(R.id.ll_two_day_remind);

        noRemindCb = (CheckBox) view.findViewById(R.id.cb_no_remind);
        zhunshiCb = (CheckBox) view.findViewById(R.id.cb_zhunshi);
        twoMinCb = (CheckBox)view.findViewById(R.id.cb_2_min);
        fiveMinCb = (CheckBox)view.findViewById(R.id.cb_5_min);
        thirtyMinCb = (CheckBox)view.findViewById(R.id.cb_30_min);
        oneHourCb = (CheckBox)view.findViewById(R.id.cb_one_hour);
        oneDayCb = (CheckBox)view.findViewById(R.id.cb_one_day);
        cbTwoDay = (CheckBox)view.findViewById(R.id.cb_two_day);

        backView.setOnClickListener(this);
        noRemindLayout.setOnClickListener(this);
        zhunshiRemindLayout.setOnClickListener(this);
        twoMinRemindLayout.setOnClickListener(this);
        fiveMinRemindLayout.setOnClickListener(this);
        thirtyMinRemindLayout.setOnClickListener(this);
        oneHourRemindLayout.setOnClickListener(this);
        oneDayRemindLayout.setOnClickListener(this);
        twoDayRemindLayout.setOnClickListener(this);
    }

    /**
     * 通过时间毫秒数更新选中状态
     */
    public void updateChecked(long since) {
        // Each box is set to whether since equals its offset, so at most one ends up checked. An
        // offset not in the list, e.g. 600000 for ten minutes, unchecks all eight.
        noRemindCb.setChecked(-1 == since);
        zhunshiCb.setChecked(0 == since);
        // The products are computed as int and widened to long for the comparison. The largest, 48
        // * 60 * 60 * 1000 = 172800000, is well below the int limit, so none of them overflows.
        twoMinCb.setChecked(2 * 60 * 1000 == since);
        fiveMinCb.setChecked(5 * 60 * 1000 == since);
        thirtyMinCb.setChecked(30 * 60 * 1000 == since);
        oneHourCb.setChecked(1 * 60 * 60 * 1000 == since);
        oneDayCb.setChecked(24 * 60 * 60 * 1000 == since);
        cbTwoDay.setChecked(48 * 60 * 60 * 1000 == since);
    }

    public void setRemindTimeListener(RemindTimeOKListener listener) {
        this.remindTimeListener = listener;
    }

    /**
     * Entry point for the caller's current reminder; it only delegates to updateChecked and
     * likewise needs the views bound.
     */
    public void setRemindTime(long since) {
        updateChecked(since);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        // Empty branch: back falls through to the dismiss below without reporting anything.
        if (i == R.id.dialog_remind_back) {

        } else if (i == R.id.ll_no_remind) {
            // The flag is false only here, together with -1; every other row sends true with its
            // offset, e.g. one hour as 3600000.
            remindTimeListener.onRemindTimeSelected(false, -1);
            // The listener runs before the boxes are updated, and the dialog is dismissed right
            // after. The new check state is therefore seen only if the same instance is shown
            // again.
            updateChecked(-1);

        } else if (i == R.id.ll_zhunshi_remind) {
            remindTimeListener.onRemindTimeSelected(true, 0);
            updateChecked(0);

        } else if (i == R.id.ll_2_min_remind) {
            remindTimeListener.onRemindTimeSelected(true, 2 * 60 * 1000);
            updateChecked(2 * 60 * 1000);

        } else if (i == R.id.ll_5_min_remind) {
            remindTimeListener.onRemindTimeSelected(true, 5 * 60 * 1000);
            updateChecked(5 * 60 * 1000);

        } else if (i == R.id.ll_30_min_remind) {
            remindTimeListener.onRemindTimeSelected(true, 30 * 60 * 1000);
            updateChecked(30 * 60 * 1000);

        } else if (i == R.id.ll_one_hour_remind) {
            remindTimeListener.onRemindTimeSelected(true, 1 * 60 * 60 * 1000);
            updateChecked(1 * 60 * 60 * 1000);

        } else if (i == R.id.ll_one_day_remind) {
            remindTimeListener.onRemindTimeSelected(true, 24 * 60 * 60 * 1000);
            updateChecked(24 * 60 * 60 * 1000);

        } else if (i == R.id.ll_two_day_remind) {
            remindTimeListener.onRemindTimeSelected(true, 48 * 60 * 60 * 1000);
            updateChecked(48 * 60 * 60 * 1000);

        }
        // Reached by every click, so each row choice also closes the dialog.
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    /**
     * delayTime is in milliseconds; -1 comes only with remindSetted false.
     */
    public interface RemindTimeOKListener {
        void onRemindTimeSelected(boolean remindSetted, long delayTime);
    }

}
