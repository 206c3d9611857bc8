/*
 * Offers a three-column picker of day, start hour and end hour for a seat reservation, and turns
 * the choice into epoch milliseconds. initDefaults builds the linked option lists for three days.
 * show rebuilds them when they have gone stale and then opens a new picker on them. The picker's
 * select callback stores the three indices; the OK button then runs confirmSelection, which reads
 * them back, checks the range and reports the label and times to the TimeSelectListener.
 */
package com.elnoren.reserveseat.ui;

import listener.OnCustomLayoutListener;
import picker2.OptionsPickerView;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.reserveseat.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SeatTimePicker {

	private Activity activity;
	private List<String> dayLabels = new ArrayList<>();
	/**
	 * These lists are indexed in step with dayLabels: startTimes[day] holds the start hours, and
	 * endTimes[day][start] holds the end hours for that start.
	 */
	private List<ArrayList<String>> startTimes = new ArrayList<>();
	private List<ArrayList<ArrayList<String>>> endTimes = new ArrayList<>();
	private OptionsPickerView pickerView;
	private int selectedDayIndex;
	private int selectedStartIndex;
	private int selectedEndIndex;
	private TimeSelectListener selectListener;

	public SeatTimePicker(Activity activity){
		this.activity = activity;
		initDefaults();
	}

	private void initDefaults() {
		dayLabels.clear();
		startTimes.clear();
		endTimes.clear();
		selectedDayIndex = 0;
		selectedStartIndex = 0;
		Calendar calendar = Calendar.getInstance();

		int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		// After 20:00 no start is left today, so the three days begin tomorrow.
		int daySpan = currentHour > 20 ? 1 : 0;

		//设置开始时间的可选值
		ArrayList<String> hourLabels = buildHourOptions();
		for(int i = daySpan; i < (3 + daySpan); i++){
			Calendar day = (Calendar) calendar.clone();
			day.add(Calendar.DATE, i);
			String dayString = new SimpleDateFormat("MM月dd日").format(day.getTime());
			dayLabels.add(dayString);

			ArrayList<String> starts = new ArrayList<>();
			// Starts are whole hours up to 21:00. Only today (i == 0), once the hour is 9 or
			// later, starts at the next full hour: at 14:xx today offers 15:00 to 21:00, while the
			// later days offer 09:00 to 21:00.
			int start = 9;
			if(currentHour >= 9){
				if(i <= 0){
					start = currentHour + 1;
				}
			} else{
				start = 9;
			}

			ArrayList<ArrayList<String>> ends = new ArrayList<>();
			for(int j = start; j < 22; j++){
				String hourStr = String.format("%02d", j) + ":00";
				starts.add(hourStr);
				// Every start hour shares the same end list, 10:00 to 22:00; an end that is not
				// after the start is rejected later in confirmSelection.
				ends.add(hourLabels);
			}

			startTimes.add(starts);
			endTimes.add(ends);
		}
		
		// Chooses an end one hour after today's first start. At 14:xx, 15:00 is index 5 of
		// 10:00..22:00, so the end index is 6, which is 16:00. Outside 9 to 20 the first start is
		// 09:00, and end index 0 gives 10:00. Hours checked here are at least 10, so the unpadded
		// label still matches.
		if(currentHour >= 9 && currentHour <= 20){
			for(int i = 0; i < hourLabels.size(); i++){
				if(((currentHour + 1) + ":00").equals(hourLabels.get(i))){
					selectedEndIndex = i + 1;
					break;
				}
			}
		} else{
			selectedEndIndex = 0;
		}	
	}

	private ArrayList<String> buildHourOptions(){
		ArrayList<String> sections = new ArrayList<>();
		for(int i = 10; i < 23; i++){
			String hourString = String.format("%02d", i) + ":00";
			sections.add(hourString);
		}
		return sections;
	}

	private boolean needsReload(){
		Calendar calendar = Calendar.getInstance();
		int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		// The first day initDefaults would offer now: today, or tomorrow after 20:00.
		if (hourOfDay > 20) {
			calendar.add(Calendar.DATE, 1);
		}
		// Uses the same pattern as the day labels so the two strings compare directly; the start
		// check parses the hour from the first two characters of a label such as 15:00.
		String firstDay = new SimpleDateFormat("MM月dd日").format(calendar.getTime());
		// True when nothing has been built yet, the first day is no longer that day, or today's
		// first start hour is no longer ahead of now.
		return startTimes.isEmpty() || !dayLabels.get(0).equals(firstDay) || (hourOfDay <= 20 && Integer.parseInt(startTimes.get(0).get(0).substring(0, 2)) <= hourOfDay);
	}

	public void show(){
		if(needsReload()){
			// initDefaults replaces the existing lists.
			initDefaults();
		}

		// A new picker is built on every call. The indices it reports overwrite the saved ones,
		// which also preselect the options the next time it opens.
		OptionsPickerView picker = new OptionsPickerView.OptionsPickerBuilder(activity, new OptionsPickerView.OnOptionsSelectListener() {
			@Override
			public void onOptionsSelect(int dayIndex, int startHourIndex, int endHourIndex, View v) {
				selectedDayIndex = dayIndex;
				selectedStartIndex = startHourIndex;
				selectedEndIndex = endHourIndex;
			}
		}).setLayoutRes(R.layout.quick_seat_pickerview, new OnCustomLayoutListener() {
			@Override
			public void customLayout(final View v) {
				TextView tvOK = (TextView) v.findViewById(R.id.tvOk);
				TextView tvCancel = (TextView) v.findViewById(R.id.tvCancel);
				tvOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						// confirmSelection reads the stored indices, so it runs after submit;
						// pickerView is assigned below but is only read here once the button is
						// clicked.
						pickerView.submit();
						confirmSelection();
						pickerView.dismiss();
						NBSActionInstrumentation.onClickEventExit();
                    }
				});
				tvCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						NBSActionInstrumentation.onClickEventEnter(v);
						pickerView.dismiss();
						NBSActionInstrumentation.onClickEventExit();
                    }
				});
			}
		}).setCancelable(true).build();

		pickerView = picker;
		picker.setItemsLinked(dayLabels, startTimes, endTimes);
		picker.setSelectedOptions123(selectedDayIndex, selectedStartIndex, selectedEndIndex);
		picker.show();
	}

	public void setTimeSelectListener(TimeSelectListener listener) {
		this.selectListener = listener;
	}

	private void confirmSelection(){
		try{
			// For example, a start of 15:00 and an end of 16:00 give timeQuantum as the day label
			// plus 15:00-16:00, and hours 15 and 16 after the parsing below.
			String dayString = dayLabels.get(selectedDayIndex);
			String startTimeStr = startTimes.get(selectedDayIndex).get(selectedStartIndex);
			String endTimeStr = endTimes.get(selectedDayIndex).get(selectedStartIndex).get(selectedEndIndex);
			String timeQuantum = dayString + " " + startTimeStr + "-" + endTimeStr;

			if(startTimeStr.contains(":")){
				startTimeStr = startTimeStr.substring(0, startTimeStr.indexOf(":"));
			}

			if (endTimeStr.contains(":")) {
				endTimeStr = endTimeStr.substring(0, endTimeStr.indexOf(":"));
			}

			int shour = Integer.parseInt(startTimeStr);
			int ehour = Integer.parseInt(endTimeStr);

			// A start at or after the end is rejected.
			if(shour >= ehour){
				CxToast.makeText(activity, "开始时间要小于结束时间").show();
				return;
			}

			// The label has no year, so the current year (or the next one for an earlier month) is
			// set explicitly; the parsed date alone would fall in 1970.
			Date date = new SimpleDateFormat("MM月dd日").parse(dayString);
			Calendar startC = Calendar.getInstance();
			Calendar endC = Calendar.getInstance();

			// The years and the month are read from the current time before setTime replaces the
			// calendars' fields with the parsed day.
			final int year = startC.get(Calendar.YEAR);
			final int endYear = endC.get(Calendar.YEAR);
			final int month = startC.get(Calendar.MONTH);

			startC.setTime(date);
			endC.setTime(date);

			// A picked month earlier than the current month means the days have wrapped into the
			// next year, such as picking January while in December.
			int yearShift = startC.get(Calendar.MONTH) < month ? 1 : 0;
			startC.set(Calendar.YEAR, year + yearShift);
			endC.set(Calendar.YEAR, endYear + yearShift);

			// The parsed day is at midnight, so after the hour is set the minutes and seconds are
			// zero.
			startC.set(Calendar.HOUR_OF_DAY, shour);
			endC.set(Calendar.HOUR_OF_DAY, ehour);

			long time1 = startC.getTimeInMillis();
			long time2 = endC.getTimeInMillis();

			if(selectListener != null){
				selectListener.onTimeSelected(timeQuantum, time1, time2);
			}

		} catch (Exception e){
			// A parse or index failure is only printed and the listener is not called, so the
			// caller keeps its previous window.
			e.printStackTrace();
		}
	}

	public interface TimeSelectListener{
		void onTimeSelected(String timeQuantum, long startTime, long endTime);
	}
}
