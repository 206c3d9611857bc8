package com.calvodor.sdkbase.thirdpush;

import com.calvodor.sdkbase.ZalveToLog;

/**
 * The phone maker's push channel (Xiaomi or Huawei) the SDK registers with, by the app ids the app
 * set. None of those push services can be reached here, so no token ever comes back and the SDK
 * keeps to its own connection.
 */
public class ThirdPartPushManager {
	private static final String TAG = "ThirdPartPushManager";
	private static final ThirdPartPushManager PUSH = new ThirdPartPushManager();

	private static String huaweiAppId;
	private static String miPushAppId;
	private static String miPushAppKey;

	public static ThirdPartPushManager getPush() {
		return PUSH;
	}

	public static void setHuaweiAppId(String appId) {
		huaweiAppId = appId;
	}

	public static void setMiPushAppIdAndAppKey(String appId, String appKey) {
		miPushAppId = appId;
		miPushAppKey = appKey;
	}

	/** Asks the push channel for a token; without a reachable channel none arrives. */
	public void requestToken() {
		if (miPushAppId == null && huaweiAppId == null) {
			ZalveToLog.w(TAG, "requestToken--no push app id set.");
			return;
		}
		ZalveToLog.w(TAG, "requestToken--push service not available, no token.");
	}

	public void startPush() {
		ZalveToLog.i(TAG, "startPush--push service not available.");
	}

	/** Stops the push of the account registered under pushId. */
	public void stopPush(String pushId) {
		ZalveToLog.i(TAG, "stopPush--pushId=" + pushId + ", key set=" + (miPushAppKey != null));
	}
}
