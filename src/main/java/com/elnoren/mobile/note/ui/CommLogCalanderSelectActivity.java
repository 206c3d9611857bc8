/*
 * Lets the user pick a start date and an end date, then opens ShareCommonLogListActivity with both
 * dates added to the extras this screen was started with. Tapping either row builds a new
 * year-month-day picker. That picker's allowed range is bounded by the date already chosen on the
 * other side, and its selection is written to startDate or endDate and shown in the matching text
 * view. Each time a picker is dismissed, both fields are checked again to turn the OK button on or
 * off. The lifecycle and touch overrides wrap their super calls in tracing instrumentation calls.
 */
package com.elnoren.mobile.note.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.pickerview.TimePickerView;
import com.elnoren.pickerview.view.BasePickerView;
import com.elnoren.pickerview.view.listener.OnDateChangeListener;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import picker.OnDismissListener;

@NBSInstrumented
public class CommLogCalanderSelectActivity extends BaseActivity implements View.OnClickListener{
	public ImageView ivBack;
	public TextView tvTitle;
	public TextView tvStartTime;
	public TextView tvEndTime;
	public TextView tvOk;
	public RelativeLayout rlStart;
	public RelativeLayout rlEnd;
	/**
	 * Stays null until a picker confirms a date. Together with endDate it decides whether OK is
	 * enabled, and it bounds the range offered by the other picker.
	 */
	public Date startDate;
	public Date endDate;
	public NBSTraceUnit _nbs_trace;
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
    	NBSTraceEngine.startTracing(getClass().getName());
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonlog_calander_select);
		initView();

		NBSAppInstrumentation.activityCreateEndIns();
	}
	
	public final void initView(){
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvStartTime = (TextView) findViewById(R.id.tv_startTime);
		tvEndTime = (TextView) findViewById(R.id.tv_endTime);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		rlStart = (RelativeLayout) findViewById(R.id.rl_start);
		rlEnd = (RelativeLayout) findViewById(R.id.rl_end);
		
		ivBack.setOnClickListener(this);
		tvOk.setOnClickListener(this);
		rlStart.setOnClickListener(this);
		rlEnd.setOnClickListener(this);

		// This must come after setOnClickListener, because that call makes the view clickable
		// again. OK then stays disabled, with the grey background, until both dates exist.
		tvOk.setClickable(false);
		tvOk.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
	}
	
	@Override
	public void onClick(View v) {
		NBSActionInstrumentation.onClickEventEnter(v);
		if(v == ivBack){
			finish();
		}else if(v == rlStart){
			showDatePicker(true);
		}else if(v == rlEnd){
			showDatePicker(false);
		}else if(v == tvOk){
			// The launching intent's extras are passed on with the two dates added, and a new
			// Bundle is used when there were no extras. This activity is not finished here, so
			// pressing back from the list returns to it.
			Bundle bundle = getIntent().getExtras();
			if(bundle == null){
				bundle = new Bundle();
			}
			bundle.putSerializable("startTime", startDate);
			bundle.putSerializable("endTime", endDate);
			Intent intent = new Intent(this, ShareCommonLogListActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
		 NBSActionInstrumentation.onClickEventExit();
	}
	
	/**
	 * The start picker allows 1 Jan 2015 up to endDate, or up to the current time if no end is
	 * set. The end picker allows startDate, or 1 Jan 2015 if no start is set, up to the current
	 * time. For example, with endDate on 10 Mar 2020 the start picker spans 1 Jan 2015 to 10 Mar
	 * 2020 and opens on 10 Mar 2020, because setDate also uses endCalendar.
	 */
	public final void showDatePicker(final boolean isStart){
		Calendar startCalendar = Calendar.getInstance();
		Calendar endCalendar = Calendar.getInstance();//最大日期
		// Calendar months are zero-based, so 0 means January. Only the year, month and day are
		// set; the time of day keeps its current value.
		startCalendar.set(2015, 0, 1);
		if(isStart){
			if(endDate != null){
				endCalendar.setTime(endDate);
			}
		}else{
			if(startDate != null){
				startCalendar.setTime(startDate);
			}
		}
		
    	BasePickerView pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(Date date, View v) {
				DateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
				// The chosen text view also switches to a fixed highlight color, so a chosen date
				// looks different from the placeholder.
				if(isStart){
					startDate = date;
					tvStartTime.setText(sdf.format(date));
					tvStartTime.setTextColor(0xff0099ff);
				}else{
					endDate = date;
					tvEndTime.setText(sdf.format(date));
					tvEndTime.setTextColor(0xff0099ff);
				}
			}

		}).setCenterLabel(true)
		.setRangeDate(startCalendar, endCalendar)
		.setDate(endCalendar)
		.setCyclic(false)
		.setCenterLabel(false)
		.setDialog(false)
		.setGravity(Gravity.CENTER)
		.setTitleText(getResources().getString(R.string.choose_year))
		.setTitleColor(getResources().getColor(R.color.color_333333))
		.setType(TimePickerView.Type.YEAR_MONTH_DAY)
		.setCancelColor(getResources().getColor(R.color.elnoren_blue))
		.setSubmitColor(getResources().getColor(R.color.elnoren_blue))
		.setOnDateChangeListener(new OnDateChangeListener() {
			@Override
			public void onDayChanged(int day) {
				
			}

			@Override
			public void onYearChanged(int year) {
			}

			@Override
			public void onMonthChanged(int month) {
			}
		}).build();

		// This runs on every dismissal, so OK is enabled only while both startDate and endDate are
		// non-null.
		pvTime.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(Object borderId) {
				if(startDate != null && endDate != null){
					tvOk.setClickable(true);
					tvOk.setBackgroundResource(R.drawable.bg_circular_bead_ff0099ff);
				}else{
					tvOk.setClickable(false);
					tvOk.setBackgroundResource(R.drawable.bg_circular_bead_ffcdcdcd);
				}
			}
		});

		pvTime.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only delegates to the superclass; the activity adds no key handling of its own.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
		super.onStart();

		NBSAppInstrumentation.activityStartEndIns();
	}

	@Override
	public void onRestart() {
		NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
		super.onRestart();

		NBSAppInstrumentation.activityRestartEndIns();
	}

	@Override
	public void onResume() {
		NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
		super.onResume();

		NBSAppInstrumentation.activityResumeEndIns();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
		super.onStop();
	}
}
