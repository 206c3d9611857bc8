/*
 * Records each logout in its own preferences file as pushId mapped to session, then posts ss and
 * mid to /3.0/logout.do over HTTPS; the request's callback deletes the record only on result code
 * 0, and clearCache deletes it whenever the caller asks.
 */
package com.calvodor.sdkbase.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.HashMap;

import org.apache.http.HttpHost;

/**
 * Unbinds a push id from the signed-out session on the server. Each logout is remembered until the
 * server took it, and forgotten when the id is bound to a session again (clearCache).
 */
public class LogoutManager {
	private static final String TAG = LogoutManager.class.getSimpleName();
	private static final String PREFS_NAME = "zalveto_logout_cache";
	private static LogoutManager mInstance;

	public static synchronized LogoutManager getInstance() {
		if (mInstance == null) {
			mInstance = new LogoutManager();
		}
		return mInstance;
	}

	public void logout(final Context context, String host, int port, final String pushId, String session) {
		// Stored before sending, so a logout that fails or never gets an answer stays recorded; a
		// second logout for the same push id replaces the stored session.
		prefs(context).edit().putString(pushId, session).apply();
		Request request = new Request(BaseHttpRequestType.BASE_LOGOUT, new HttpHost(host, port, "https"), "/3.0/logout.do");
		request.params = new HashMap<String, String>();
		request.params.put("ss", session);
		request.params.put("mid", pushId);
		request.mHttpCallback = new HttpCallback() {
			@Override
			public void onThreadResponse(Result result) {
				ZalveToLog.i(TAG, "logout--opCode=" + result.getResultCode());
				// Any nonzero code, including the transport codes 1 to 5, leaves the record in
				// place.
				if (result.getResultCode() == 0) {
					clearCache(context, pushId);
				}
			}

			@Override
			public void onThreadProgress(Progress progress) {
			}
		};
		// Sent with service number 0, which is none of ZalveTo's chat, AV or multi-voice numbers
		// (1 to 3).
		ZalveToImpl.zalveToHttpKit.realRequest(request, 0);
	}

	public void clearCache(Context context, String pushId) {
		prefs(context).edit().remove(pushId).apply();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
