/*
 * Bottom-anchored 24-hour time picker: OK reports the picker's hour and minute to TimeOkListener
 * and closes, while back only closes. One constructor uses the plain layout; the other uses a
 * layout with a title chosen by a type code. Views are bound in the constructor, so setTime works
 * before or after show(), while the window placement is applied in onCreate.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class ScheduleTimePickerDialog extends Dialog implements View.OnClickListener {

    public TimeOkListener okListener;
    public TextView backView;
    public TimePicker timePicker;
    public TextView titleView;
    public TextView okView;
    public Context context;
    public long timeValue;

    public ScheduleTimePickerDialog(Context context) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
    }

    public interface TimeOkListener {
        void onTimeSet(int hr, int min);
    }

    public ScheduleTimePickerDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.dialog_schedule_happen_time_picker, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        initViews(view, 0);
    }

    /**
     * Type 1 shows the start title and any other nonzero type shows the end title. Type 0 skips
     * the title view.
     */
    public ScheduleTimePickerDialog(Context context, int theme, int type) {
        super(context, theme);
        this.context = context;
        View view;
        view = getLayoutInflater().inflate(R.layout.dialog_schedule_happen_time_picker_check, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        initViews(view, type);
    }

    public void initViews(View view, int type) {

        if (type != 0) {
            titleView = view.findViewById(R.id.tvtoptimetext);
            switch (type) {
                case 1:
                    titleView.setText(this.getContext().getString(R.string.start_week_date_time));
                    break;
                default:
                    titleView.setText(this.getContext().getString(R.string.end_week_date_time));
                    break;
            }
        }

        backView = view.findViewById(R.id.dialog_happen_time_back);
        timePicker = view.findViewById(R.id.schedule_happen_time_picker);
        okView = view.findViewById(R.id.happen_time_ok);

        // Hours run from 0 to 23, matching the hour value the caller stores.
        timePicker.setIs24HourView(true);
        backView.setOnClickListener(this);
        okView.setOnClickListener(this);
    }

    /**
     * Anchors the window to the bottom at full width and content height, and lets a touch outside
     * cancel it.
     */
    public void setWindow() {
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);
        this.setCanceledOnTouchOutside(true);
    }

    public void setOkListener(TimeOkListener timeOkListener) {
        this.okListener = timeOkListener;
    }

    /**
     * Overrides the picker's initial hour and minute; a caller that never calls it gets the
     * picker's own default.
     */
    public void setTime(int hours, int minute) {
        timePicker.setCurrentHour(hours);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        if (i == R.id.dialog_happen_time_back) {
            this.dismiss();
        } else if (i == R.id.happen_time_ok) {
            // okListener is called without a null check, so setOkListener must run before the user
            // can press OK.
            okListener.onTimeSet(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
            this.dismiss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window layout is applied here, at the first show, rather than in the constructor.
        setWindow();
    }

}
