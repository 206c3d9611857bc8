/*
 * Static helpers that turn millisecond counts into minute:second or decimal-second strings and
 * drop a shared leading "00:" hour field.
 */
package com.elnoren.mobile.live;

import java.util.concurrent.TimeUnit;

/**
 * 时间格式化的工具
 */

public class DurationFormatter {

	/**
	 * 格式化毫秒数为分:秒
	 */
	public static String formatDuration(final long millis){

		// Minutes are not wrapped at 60: 3,725,000 ms gives 62 minutes and 3725 - 3720 = 5
		// seconds, so the result is "62:05".
		return String.format("%02d:%02d",
				TimeUnit.MILLISECONDS.toMinutes(millis),
				TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
		);

	}

	/**
	 * 去掉时分秒里面时位统一的0
	 */
	public static String[] removeHourPrefixes(final String... args){

		String[] destArgs=new String[args.length];

		for(int i=0;i<args.length;i++){

			destArgs[i]=args[i];

		}

		// Stays true only if every argument starts with "00:". A single "01:00:00" leaves all the
		// copies unchanged, and an empty array returns empty.
		boolean containManyHour=true;

		//如果从第一个参数开始，到最后一个参数结束，时分秒的时位都统一为0，那么去掉前面的时位统一的0
		for(String currentArg:args){

			if(currentArg.indexOf("00:")!=0){

				containManyHour=false;

				break;

			}

		}

		if(containManyHour){

			for(int i=0;i<args.length;i++){

				destArgs[i]=removeHourPrefix(args[i]);

			}

		}

		return destArgs;

	}

	/**
	 * 毫秒转秒的工具
	 */
	public static String toSecondsString(final long millis){

		return String.valueOf((double)millis/(double)1000);

	}

	public static String removeHourPrefix(final String arg){

		// Removes only the first "00:", so "00:01:05" becomes "01:05".
		return arg.replaceFirst("00:","");

	}

}
