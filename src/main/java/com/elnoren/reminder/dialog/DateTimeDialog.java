/*
 * Shows a dialog for picking a date and a time on two ViewPager pages, with a radio group above
 * them acting as tabs. The tabs and the pager keep each other in step. Both pickers write into one
 * shared Calendar, which starts from the given Date or from the current time. The two header
 * buttons show that Calendar formatted. OK hides the dialog and passes the Calendar's time to the
 * listener; cancel only hides it. The constructor stores the date and listener before calling
 * initView, which reads the date.
 */
package com.elnoren.reminder.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TimePicker;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.elnoren.reminder.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@NBSInstrumented
public class DateTimeDialog extends AlertDialog implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener, TimePicker.OnTimeChangedListener, DatePicker.OnDateChangedListener,
        View.OnClickListener {

    public DateSelectListener listener;
    public Button okButton;
    public Button cancelButton;
    public DatePicker datePicker;
    public TimePicker timePicker;
    public RadioButton dateButton;
    public RadioButton timeButton;
    public ViewPager contentViewPager;
    public RadioGroup titleGroup;
    /**
     * Holds the current selection. onDateChanged and onTimeChanged change it, and onClick reads it
     * when OK is pressed.
     */
    public Calendar calendar;
    public View datePageView;
    public View timePageView;
    public Date date;
    /**
     * dateFormat labels dateButton and timeFormat labels timeButton, both in initView and again in
     * the change callbacks.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("");
    public SimpleDateFormat timeFormat = new SimpleDateFormat("");

    public DateTimeDialog(Context context, DateSelectListener listener) {
        this(context, null, listener);
    }

    /**
     * @param date          可以为null,为null时自动取当前日期
     */
    public DateTimeDialog(Context context, Date date, DateSelectListener listener) {
        super(context);
        this.date = date;
        this.listener = listener;
        initView();
    }

    public final void initView() {

        // Clones the inflater into a Holo Light themed context, so the dialog layout and both
        // picker pages are inflated with that theme rather than the dialog's own.
        Context myThemeContext = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light);
        LayoutInflater inflater = LayoutInflater.from(getContext()).cloneInContext(myThemeContext);

        View view = inflater.inflate(R.layout.layout_date_time_picker_dialog, null);
        this.setView(view);
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(true);
        contentViewPager = (ViewPager) view.findViewById(R.id.contentViewPager);
        okButton = (Button) view.findViewById(R.id.okButton);
        cancelButton = (Button) view.findViewById(R.id.cancelButton);
        titleGroup = (RadioGroup) view.findViewById(R.id.titleGroup);
        dateButton = (RadioButton) view.findViewById(R.id.dateButton);
        timeButton = (RadioButton) view.findViewById(R.id.timeButton);

        datePageView = inflater.inflate(R.layout.layout_date_picker, null);
        datePicker = (DatePicker) datePageView.findViewById(R.id.datePicker);

        timePageView = inflater.inflate(R.layout.layout_time_picker, null);
        timePicker = (TimePicker) timePageView.findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);

        // A null date is replaced with the current time, and the field is filled in as well, so
        // the header labels below always have a Date to format.
        if (date == null) {
            calendar = Calendar.getInstance();
            date = calendar.getTime();
        } else {
            calendar = Calendar.getInstance();
            calendar.setTime(date);
        }
        dateButton.setText(dateFormat.format(date));
        timeButton.setText(timeFormat.format(date));

        // UNSPECIFIED specs let each picker report its natural height. The pager gets the larger
        // one so neither page is clipped. For example, date 400 and time 300 give mh = 400. On a
        // tie both heights are equal, so either value works.
        int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        timePicker.measure(width, height);
        datePicker.measure(width, height);

        int mh = datePicker.getMeasuredHeight();
        if (datePicker.getMeasuredHeight() <= timePicker.getMeasuredHeight())
            mh = timePicker.getMeasuredHeight();

        // RelativeLayout params with a BELOW rule place the pager under the tab group; this relies
        // on the pager's parent in the layout being a RelativeLayout.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, mh);
        lp.addRule(RelativeLayout.BELOW, titleGroup.getId());
        contentViewPager.setLayoutParams(lp);

        ViewPagerAdapter adapter = new ViewPagerAdapter();
        contentViewPager.setAdapter(adapter);
        // Calendar.MONTH and DatePicker both count months from 0, so the values pass straight
        // through. init also registers this dialog as the date listener.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                DateTimeDialog.this);
        // The initial hour and minute are set before the time listener is attached, so these calls
        // do not run onTimeChanged.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        titleGroup.setOnCheckedChangeListener(DateTimeDialog.this);
        contentViewPager.addOnPageChangeListener(DateTimeDialog.this);
        timePicker.setOnTimeChangedListener(DateTimeDialog.this);

        cancelButton.setOnClickListener(DateTimeDialog.this);
        okButton.setOnClickListener(DateTimeDialog.this);
    }

    public void setListener(DateSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // Tab to page: date is page 0, any other checked id goes to page 1. onPageSelected maps
        // back the other way. When either one triggers the other, the target is already in the
        // right state, so the two settle.
        if (checkedId == dateButton.getId()) {
            contentViewPager.setCurrentItem(0);
        } else
            contentViewPager.setCurrentItem(1);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);

        // Both buttons call toggle. The dialog is showing when a button is clicked, so toggle
        // dismisses it. Only OK then reports the selection, and only if a listener is set.
        int id = v.getId();

        if (id == R.id.cancelButton)
            toggle();
        else if (id == R.id.okButton) {
            toggle();
            if (listener != null)
                listener.onDateSelected(calendar.getTime());
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Only the year, month and day change, so the hour and minute chosen on the time page are
        // kept.
        calendar.set(Calendar.YEAR, view.getYear());
        calendar.set(Calendar.MONTH, view.getMonth());
        calendar.set(Calendar.DAY_OF_MONTH, view.getDayOfMonth());
        dateButton.setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        NBSActionInstrumentation.onPageSelectedEnter(position, this);

        if (position == 0)
            titleGroup.check(dateButton.getId());
        else
            titleGroup.check(timeButton.getId());
        NBSActionInstrumentation.onPageSelectedExit();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        // Only the hour and minute are set; the seconds and milliseconds stay from the starting
        // Date. For example, a start of 10:15:42 and a pick of 18:30 gives 18:30:42 in the result.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        timeButton.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * 选择日期监听接口
     */
    public interface DateSelectListener {
        /**
         * Called from onClick with the Calendar's time when OK is pressed.
         */
        void onDateSelected(Date date);
    }

    /**
     * 切换弹窗
     */
    public void toggle() {

        // Shows the dialog if it is hidden, otherwise dismisses it.
        if (!isShowing())
            show();
        else
            dismiss();
    }

    /**
     * Serves exactly two prebuilt views, datePageView at position 0 and timePageView at position
     * 1. instantiateItem returns the view itself as the page key, so isViewFromObject compares by
     * identity. destroyItem removes nothing from the container.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public int getCount() {

            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view;
            if (position == 0)
                view = datePageView;
            else
                view = timePageView;

            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }
    }
}
