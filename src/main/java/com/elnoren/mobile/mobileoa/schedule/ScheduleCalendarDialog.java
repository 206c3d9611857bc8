/*
 * Date-and-time chooser dialog for a schedule entry. It shows a month calendar in which days
 * before today are disabled, plus rows that open a time picker and a reminder-advance picker. The
 * dialog implements the listeners of its calendar and of both child dialogs, so each pick flows
 * back into shared fields (selectedDay, hour, minute, second, timeSet, remindState,
 * remindAdvance), and those fields also drive the row labels and icons. The views are built in
 * onCreate, so methods that touch them need show() first. Pressing OK turns the fields into epoch
 * milliseconds and reports them through TimeInfoListener, which must be set beforehand.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import java.util.Calendar;
import java.util.Date;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;

import com.prolificinteractive.materialcalendarview.spans.DotSpan;

@NBSInstrumented
public class ScheduleCalendarDialog extends Dialog implements com.prolificinteractive.materialcalendarview.OnDateSelectedListener, com.prolificinteractive.materialcalendarview.OnMonthChangedListener, View.OnClickListener, RemindTimeDialog.RemindTimeOKListener, ScheduleTimePickerDialog.TimeOkListener {

    /**
     * Receives the result on OK. onClick calls it without a null check, so set it before the user
     * can press OK.
     */
    public TimeInfoListener timeInfoListener;
    public TextView cancelView;
    public TextView okView;
    public TextView timeText;
    public TextView remindText;
    public LinearLayout timeLayout;
    public LinearLayout remindLayout;
    public TextView clearTimeView;
    public ImageView timeIcon;
    public ImageView remindIcon;
    public TextView titleText;
    public MaterialCalendarView calendarView = null;
    /**
     * Null means no date is picked: OK then reports a zero time, and the time row refuses to open.
     */
    public CalendarDay selectedDay = null;
    /**
     * True only once a clock time is known, either from the saved entry or from the picker. The
     * reminder row stays locked while it is false.
     */
    public boolean timeSet = false;
    public ScheduleInfo scheduleInfo;
    public Context context;

    /**
     * Clock time combined with selectedDay on OK. Hour, minute and second all zero together mean
     * date only.
     */
    public int hour = 0;
    public int minute = 0;
    public int second = 0;
    /**
     * Milliseconds that the reminder fires before the event, and -1 means no reminder is chosen.
     * For example, an advance of 300000 puts the reminder for a 10:00 event at 9:55.
     */
    public long remindAdvance = 0;
    /**
     * Whether OK reports a reminder at all. When false, the reported reminder time is 0.
     */
    public boolean remindState = false;

    public ScheduleCalendarDialog(Context context, ScheduleInfo info) {
        this(context, R.style.schedule_common_dialog_style, info);
    }

    /**
     * Only stores the context and the entry; views are not created until onCreate runs initView. A
     * null info makes initView start from today with no time.
     */
    public ScheduleCalendarDialog(Context context, int themeResId, ScheduleInfo info) {
        super(context, themeResId);
        this.context = context;
        this.scheduleInfo = info;
    }

    public String formatTwoDigits(int num) {
        String formatted;
        if (num < 10) {
            formatted = "" + num;
        } else {
            formatted = num + "";
        }
        return formatted;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // Stored for every selection event, whatever the selected flag says. OK reads this field,
        // not the widget.
        this.selectedDay = date;
    }

    /**
     * Returns the dialog to the no-date, no-time, no-reminder state. Zeroing the entry's happen
     * time matters because the time row reads it to preload the picker; without it, a cleared time
     * would reappear there. remindAdvance is left as it was.
     */
    public void resetTime() {
        this.calendarView.clearSelection();
        this.hour = 0;
        this.minute = 0;
        this.second = 0;

        this.timeSet = false;
        this.remindState = false;

        this.remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
        this.timeText.setText(context.getResources().getString(R.string.schedule_set_time));

        this.timeText.setTextColor(Color.parseColor(""));
        this.remindText.setTextColor(Color.parseColor(""));

        this.timeIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_normal);
        this.remindIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_normal);

        this.selectedDay = null;

        if (this.scheduleInfo != null) {
            this.scheduleInfo.setHappentime(0);
        }
    }

    /**
     * Maps a reminder advance in milliseconds to its label; for example, 1800000 is 30 minutes and
     * 86400000 is one day. Any value first marks the reminder row as checked. A value of -1 then
     * reverts the row to the unset label and icon, and a value not listed stores the advance but
     * leaves the previous label text.
     */
    public void setRemindTime(long remindTime) {
        this.remindIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_checked);
        this.remindText.setTextColor(Color.parseColor(""));
        this.remindAdvance = remindTime;
        if (remindTime == 0) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_zhunshi));
        } else if (remindTime == 120000L) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_2_min_advance));
        } else if (remindTime == 300000L) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_5_min_advance));
        } else if (remindTime == 1800000L) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_30_min_advance));
        } else if (remindTime == 3600000L) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_1_hour_advance));
        } else if (remindTime == 86400000L) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_1_day_advance));
        } else if (remindTime == 172800000L) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_remind_2_day_advance));
        } else if (remindTime == -1) {
            this.remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
            this.remindText.setTextColor(Color.parseColor(""));
            this.remindIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_normal);
        }
    }

    public void initView() {
        // Builds the view tree and fills the rows from scheduleInfo. A happen time of 0 means no
        // saved date, in which case today is selected instead.
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_schedule_calendar, null);
        setContentView(view);
        this.calendarView = view.findViewById(R.id.calendarView);
        this.calendarView.setOnDateChangedListener(this);
        this.calendarView.setOnMonthChangedListener(this);
        // Disables and tints days before today, and marks today with a dot. The calendar evaluates
        // each decorator per day.
        this.calendarView.addDecorator(new PastDateDecorator(Color.YELLOW));
        this.calendarView.addDecorator(new TodayDecorator(Color.YELLOW));
        this.calendarView.setTopbarVisible(false);
        this.cancelView = view.findViewById(R.id.calendar_cancle);
        this.okView = view.findViewById(R.id.calendar_ok);
        this.timeText = view.findViewById(R.id.calendar_time_tv);
        this.remindText = view.findViewById(R.id.calendar_remind_tv);
        this.timeLayout = view.findViewById(R.id.calendar_time);
        this.remindLayout = view.findViewById(R.id.calendar_remind);
        this.timeIcon = view.findViewById(R.id.calendar_dialog_time_flag_icon);
        this.remindIcon = view.findViewById(R.id.calendar_dialog_remind_flag_icon);
        this.clearTimeView = view.findViewById(R.id.clear_schedule_time);
        this.titleText = view.findViewById(R.id.calendar_top_title);

        this.cancelView.setOnClickListener(this);
        this.okView.setOnClickListener(this);
        this.timeLayout.setOnClickListener(this);
        this.remindLayout.setOnClickListener(this);
        this.clearTimeView.setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(layoutParams);


        this.setCanceledOnTouchOutside(true);
        // Without an entry, today is preselected so that OK always has a date.
        if (scheduleInfo == null) {
            this.calendarView.setSelectedDate(LocalDate.now());
            this.selectedDay = this.calendarView.getSelectedDate();
            this.titleText.setText(this.selectedDay.getYear() + "" + this.selectedDay.getMonth() + "");
        } else {
            // Splits the saved epoch milliseconds into a local date (via year and day of year) and
            // a clock time. For 0 this yields the epoch date, which is not used because the branch
            // below selects today.
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(scheduleInfo.getHappentime());
            int year = calendar.get(Calendar.YEAR);
            int day = calendar.get(Calendar.DAY_OF_YEAR);
            LocalDate localDate = LocalDate.ofYearDay(year, day);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            LocalDateTime localDateTime = LocalDateTime.of(localDate, LocalTime.of(hour, minute, second));

            if (scheduleInfo.getHappentime() != 0) {
                this.calendarView.setSelectedDate(localDate);
            } else {
                this.calendarView.setSelectedDate(LocalDate.now());
            }
            this.selectedDay = this.calendarView.getSelectedDate();
            this.titleText.setText(this.selectedDay.getYear() + "" + this.selectedDay.getMonth() + "");
            if (this.scheduleInfo.getHappentime() != 0) {
                // A saved time of exactly midnight is read as date only, since onTimeSet stores
                // second 1 for a picked 00:00. Only the other case fills hour and minute.
                if (localDateTime.getSecond() == 0 && localDateTime.getHour() == 0 && localDateTime.getMinute() == 0) {
                    this.timeSet = false;
                    this.timeText.setText(context.getResources().getString(R.string.schedule_set_time));
                } else {
                    this.timeSet = true;
                    this.timeText.setText(ScheduleTimeFormatter.formatTime(scheduleInfo.getHappentime()));
                    this.hour = localDateTime.getHour();
                    this.minute = localDateTime.getMinute();
                    this.timeText.setTextColor(Color.parseColor(""));
                    this.timeIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_checked);
                }
            } else {
                this.timeSet = false;
                this.timeText.setText(context.getResources().getString(R.string.schedule_set_time));
            }

            // A reminder is restored only when there is a time, a nonzero stored reminder instant
            // and a nonzero stored state. The advance is event time minus reminder time; for
            // example, an event at 10:00 with a reminder at 9:30 gives 1800000, the 30-minute
            // label.
            if (timeSet && scheduleInfo.getRemindtime() != 0 && scheduleInfo.getRemindState() != 0) {
                this.remindState = true;
                this.remindAdvance = scheduleInfo.getHappentime() - scheduleInfo.getRemindtime();
                setRemindTime(scheduleInfo.getHappentime() - scheduleInfo.getRemindtime());
                this.remindText.setTextColor(Color.parseColor(""));
                this.remindIcon.setImageResource(R.drawable.schedule_calendar_remind_icon_checked);
            } else {
                // Otherwise -1 marks no reminder, and setRemindTime(-1) shows the unset label and
                // the normal icon.
                this.remindText.setText(context.getResources().getString(R.string.schedule_set_reminder));
                this.remindAdvance = -1;
                setRemindTime(-1);
            }
        }
    }

    public void setTimeInfoListener(TimeInfoListener listener) {
        timeInfoListener = listener;
    }

    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay calendar) {
        // The title follows the visible month, not the selected day.
        this.titleText.setText(calendar.getYear() + "" + calendar.getMonth() + "");
    }

    @Override
    public void onTimeSet(int hr, int min) {
        // A fresh pick defaults the reminder to on time (advance 0) and enables it, so OK reports
        // a reminder unless the user changes it.
        this.timeSet = true;
        this.hour = hr;
        this.minute = min;
        // a non-zero second keeps a chosen midnight from being read as "no time set"
        this.second = 1;
        this.timeText.setText(formatTwoDigits(hr) + "" + formatTwoDigits(min));
        this.timeIcon.setImageResource(R.drawable.schedule_calendar_happen_icon_checked);
        this.timeText.setTextColor(Color.parseColor(""));

        setRemindTime(0);
        this.remindState = true;
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter call is paired with an exit call on every return path,
        // including the early return below.
        NBSActionInstrumentation.onClickEventEnter(v);
        int i = v.getId();
        if (i == R.id.calendar_cancle) {
            this.dismiss();
        } else if (i == R.id.calendar_ok) {
            // No date after the clear action, so OK reports time 0 without a reminder.
            if (selectedDay == null) {
                timeInfoListener.onTimeChanged(0, false, 0);
            } else {
                Calendar calendar = Calendar.getInstance();
                // CalendarDay months run from 1 to 12 while Calendar months start at 0, hence the
                // minus one. The reminder instant is the event time minus remindAdvance; for
                // example, 14:00 with an advance of 3600000 gives 13:00.
                calendar.set(selectedDay.getYear(), selectedDay.getMonth() - 1, selectedDay.getDay(), hour, minute, second);
                timeInfoListener.onTimeChanged(calendar.getTimeInMillis(), remindState, remindState ? calendar.getTimeInMillis() - remindAdvance : 0);
            }

            this.dismiss();
        } else if (i == R.id.calendar_time) {
            // A time can only be picked after a date; otherwise the toast is shown and the click
            // ends here.
            if (this.selectedDay == null) {
                CxToast.makeText(context, "").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            ScheduleTimePickerDialog dialog = new ScheduleTimePickerDialog(context);
            dialog.setOkListener(this);
            dialog.show();
            // Preloads the picker with the saved clock time, using the same midnight-means-no-time
            // rule as initView. In every other case the picker keeps its own initial time.
            if (this.scheduleInfo == null || this.scheduleInfo.getHappentime() == 0) {

            } else {
                Date date = new Date(scheduleInfo.getHappentime());
                if (date.getSeconds() == 0 && date.getHours() == 0 && date.getMinutes() == 0) {

                } else {
                    dialog.setTime(date.getHours(), date.getMinutes());
                }
            }
        } else if (i == R.id.calendar_remind) {
            // Reminders need a clock time; without one, only a tip toast is shown.
            if (!this.timeSet) {
                CxToast.makeText(context, context.getResources().getString(R.string.schedule_no_set_time_tip)).show();
            } else {
                RemindTimeDialog dialog = new RemindTimeDialog(context);
                dialog.setRemindTimeListener(this);
                dialog.show();
                // Passes the current advance, which is -1 when none is chosen, so the picker can
                // mark it.
                dialog.setRemindTime(this.remindAdvance);
            }
        } else if (i == R.id.clear_schedule_time) {
            resetTime();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after this point, so methods that touch them must not run before
        // show().
        initView();
    }

    public interface TimeInfoListener {
        /**
         * time is the event instant in epoch milliseconds, or 0 when no date is chosen. remindTime
         * is the reminder instant, or 0 when remindFlag is false.
         */
        void onTimeChanged(long time, boolean remindFlag, long remindTime);
    }

    @Override
    public void onRemindTimeSelected(boolean isCheck, long remindTime) {
        // isCheck alone decides whether OK reports a reminder, regardless of the advance value
        // shown.
        this.remindState = isCheck;
        setRemindTime(remindTime);
    }

    /**
     * Puts a dot of radius 6 under today's cell.
     */
    public class TodayDecorator implements com.prolificinteractive.materialcalendarview.DayViewDecorator {
        public final int color;

        public TodayDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            LocalDate date = day.getDate();
            if (date != null) {
                return date.isEqual(LocalDate.now());
            }
            return false;
        }

        @Override
        public void decorate(com.prolificinteractive.materialcalendarview.DayViewFacade view) {
            DotSpan cas = new DotSpan(6.0F, Color.parseColor(""));
            view.addSpan(cas);
        }
    }

    public class PastDateDecorator implements com.prolificinteractive.materialcalendarview.DayViewDecorator {
        public final int color;

        public PastDateDecorator(int color) {
            this.color = color;
        }

        @Override
        public boolean shouldDecorate(CalendarDay day) {
            LocalDate date = day.getDate();
            // Today is excluded so it stays selectable; only strictly earlier days match.
            if (date != null && date.isEqual(LocalDate.now())) {
                return false;
            } else {
                return date.isBefore(LocalDate.now());
            }
        }

        @Override
        public void decorate(com.prolificinteractive.materialcalendarview.DayViewFacade view) {
            // Matched days cannot be selected and get a tinted text colour.
            view.setDaysDisabled(true);
            view.addSpan(new ForegroundColorSpan(Color.parseColor("")));
        }
    }
}
