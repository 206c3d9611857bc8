package com.calvodor.sdkbase.util;

/** Small helpers of the SDK. */
public class Tools {

	/** The items' texts joined with the separator, e.g. [0, 1, 2] and "," give "0,1,2". */
	public static String join(Object[] items, String separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < items.length; i++) {
			if (i > 0) {
				sb.append(separator);
			}
			sb.append(items[i]);
		}
		return sb.toString();
	}
}
