/*
 * Turns reservation data into display text: a title built from name fields, a start time that
 * drops the year when it matches the current year, and a start–end range that drops the end's date
 * when both fall on the same day. All formatting uses SimpleDateFormat in the device's default
 * time zone and locale.
 */
package com.elnoren.reserveseat.ui;

import com.elnoren.reserveseat.model.ReserveInfo;
import com.gartetor.util.StringUtils3;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ReserveFormatter {
	
	/**
	 * Joins building, floor and room names, skipping empty parts.
	 */
	public static String buildReserveTitle(ReserveInfo reserveInfo) {
		// Parts are joined with no separator, so a reservation whose three names are all empty
		// yields an empty string.
		String buildingTitle = "";
		if (!StringUtils3.isEmpty(reserveInfo.getCname())) {
			buildingTitle += reserveInfo.getCname();
		}
		if (!StringUtils3.isEmpty(reserveInfo.getLname())) {
			buildingTitle += reserveInfo.getLname();
		}
		if (!StringUtils3.isEmpty(reserveInfo.getRname())) {
			buildingTitle += reserveInfo.getRname();
		}

		return buildingTitle;
	}
	
	public static String formatStartTime(long reserveStattime){
		// Only the years are compared first. A start in the current year renders as MM-dd HH:mm,
		// and any other start as yyyy-MM-dd HH:mm.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy");
		String currYear = sdf.format(new Date()).toString();
		String startTimeYear = sdf.format(new Date(reserveStattime)).toString();
		String formatStr = "";
		if(currYear.equals(startTimeYear)){
			formatStr = "MM-dd HH:mm";
		} else {
			formatStr = "yyyy-MM-dd HH:mm";
		}
		sdf = new SimpleDateFormat(formatStr);
		return sdf.format(new Date(reserveStattime)).toString();
	}
	
	public static String formatTimeRange(long reserveStartTime,long endTime){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// DateFormat.format accepts a Number as epoch milliseconds, so the boxed Long works like
		// new Date. The two day strings decide the shape: on the same day the result is the full
		// start, a dash, then only the end's HH:mm.
		String startTContent = sdf.format(Long.valueOf(reserveStartTime)).toString();
		String endTContent = sdf.format(new Date(endTime)).toString();
		String formatStr = "";
		String originalTime = "";
		if(startTContent.equals(endTContent)){
			formatStr = "yyyy-MM-dd HH:mm";
			sdf = new SimpleDateFormat(formatStr);
			originalTime = sdf.format(new Date(reserveStartTime)).toString();
			originalTime+= "-";
			formatStr = "HH:mm";
			sdf = new SimpleDateFormat(formatStr);
			originalTime+= sdf.format(Long.valueOf(endTime)).toString();
		}else{
			formatStr = "yyyy-MM-dd HH:mm";
			sdf = new SimpleDateFormat(formatStr);
			originalTime = sdf.format(new Date(reserveStartTime)).toString();
			originalTime+= "-";
			sdf = new SimpleDateFormat(formatStr);
			originalTime += sdf.format(new Date(endTime)).toString();
		}
		return originalTime;
	}
}
