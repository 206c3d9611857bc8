/*
 * Gives the batch size for one message fetch from the network in use now: 50 on Wi-Fi, else 20,
 * also when there is no active network or no connectivity service.
 */
package com.calvodor.sdkbase.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** How many messages one fetch asks for: more on Wi-Fi, fewer on a mobile network. */
public class GetMessage {
	private static final int COUNT_WIFI = 50;
	private static final int COUNT_MOBILE = 20;
	private static GetMessage mInstance;

	private final Context mContext;

	private GetMessage(Context context) {
		// Only the application context is held, so the singleton keeps no activity alive.
		mContext = context.getApplicationContext();
	}

	public static synchronized GetMessage getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new GetMessage(context);
		}
		return mInstance;
	}

	public int getCountOfGetMessage() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI ? COUNT_WIFI : COUNT_MOBILE;
	}
}
