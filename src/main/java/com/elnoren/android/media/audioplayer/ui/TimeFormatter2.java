/*
 * Formats millisecond durations as clock text, formatting in GMT so the value reads as a span and
 * writing out hour counts of a day or more in full.
 */
package com.elnoren.android.media.audioplayer.ui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeFormatter2 {
  public static String formatDuration(long duration) {
    long hours = TimeUnit.MILLISECONDS.toHours(duration);
    String pattern = hours > 0 ? "H:mm:ss" : "m:ss";
    DateFormat formatter = new SimpleDateFormat(pattern);
    formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
    String result = formatter.format(new Date(duration));
    // H wraps at 24, so the computed hour count replaces the text before the first colon:
    // 90,061,000 ms prints 25:01:01 instead of 1:01:01.
    if (hours >= 24) {
      result = hours + result.substring(result.indexOf(':'));
    }
    return result;
  }

  /**
   * 格式化当前与总时长（均向上取整到秒），两者使用由较大值决定的同一格式。
   */
  public static String[] formatDurationRange(long current, long total) {
    // Adding 999 rounds up to whole seconds, so 1 ms shows 0:01; when both values are 0 or less,
    // the result is two 0:00 strings.
    current += 999;
    total += 999;
    String pattern;
    if (current < 1000 && total < 1000) {
      return new String[]{"0:00", "0:00"};
    }
    // The pattern comes from the larger value so both strings share one width: current 5,000 and
    // total 754,000 use mm:ss and print 00:05 and 12:34.
    long duration = Math.max(current, total);
    long hours = TimeUnit.MILLISECONDS.toHours(duration);
    long minutes = TimeUnit.MILLISECONDS.toMinutes(duration - TimeUnit.HOURS.toMillis(hours));
    if (hours >= 10) {
      pattern = "HH:mm:ss";
    } else if (hours > 0) {
      pattern = "H:mm:ss";
    } else if (minutes >= 10) {
      pattern = "mm:ss";
    } else {
      pattern = "m:ss";
    }
    DateFormat formatter = new SimpleDateFormat(pattern);
    formatter.setTimeZone(TimeZone.getTimeZone("GMT+0:00"));
    String result1 = formatter.format(new Date(current));
    long currentHours = TimeUnit.MILLISECONDS.toHours(current);
    if (currentHours >= 24) {
      result1 = currentHours + result1.substring(result1.indexOf(':'));
    }
    String result2 = formatter.format(new Date(total));
    hours = TimeUnit.MILLISECONDS.toHours(total);
    if (hours >= 24) {
      result2 = hours + result2.substring(result2.indexOf(':'));
    }
    return new String[]{result1, result2};
  }
}
