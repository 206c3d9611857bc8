package com.calvodor.sdkbase.impl;

import android.text.TextUtils;

import com.calvodor.sdkbase.HttpCallback;
import com.calvodor.sdkbase.Progress;
import com.calvodor.sdkbase.Result;
import com.calvodor.sdkbase.ZalveTo;
import com.calvodor.sdkbase.ZalveToLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the messages of the account, pushed one by one over the LPS connection or fetched in
 * batches (getMessage), and hands each to every registered ZalveTo.MessageCallBack. The highest
 * message number ("sl") taken so far is kept as key_max_message_id, so the next fetch starts after
 * it; a full batch is followed at once by the next fetch.
 */
public class BaseMessageManager implements HttpCallback {
	private static final String TAG = BaseMessageManager.class.getSimpleName();
	private static BaseMessageManager mInstance;

	public static synchronized BaseMessageManager getInstance() {
		if (mInstance == null) {
			mInstance = new BaseMessageManager();
		}
		return mInstance;
	}

	/** One message pushed over the connection. */
	public void onReceivedMessage(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}
		dispatch(message);
		long sl = getSl(message);
		if (sl > 0) {
			saveMaxMessageId(sl);
			ZalveToImpl.zalveToHttpKit.ackMessage(sl);
		}
	}

	@Override
	public void onThreadResponse(Result result) {
		if (BaseHttpRequestType.BASE_GET_MESSAGE != result.getType()) {
			ZalveToLog.d(TAG, "onThreadResponse--type=" + result.getType() + ", opCode=" + result.getResultCode());
			return;
		}
		if (result.getResultCode() != 0) {
			ZalveToLog.w(TAG, "getMessage failed, opCode=" + result.getResultCode());
			return;
		}
		List<String> messages = new ArrayList<String>();
		try {
			JSONArray array = new JSONObject(result.getJsonResult()).optJSONArray("result");
			for (int i = 0; array != null && i < array.length(); i++) {
				messages.add(array.get(i).toString());
			}
		} catch (JSONException e) {
			ZalveToLog.w(TAG, "getMessage--bad answer: " + e.getMessage());
			return;
		}
		long maxSl = 0;
		for (String message : messages) {
			dispatch(message);
			maxSl = Math.max(maxSl, getSl(message));
		}
		if (maxSl > 0) {
			saveMaxMessageId(maxSl);
			ZalveToImpl.zalveToHttpKit.ackMessage(maxSl);
		}
		if (messages.size() >= GetMessage.getInstance(ZalveToImpl.context).getCountOfGetMessage()) {
			ZalveToImpl.zalveToHttpKit.getMessage();
		}
	}

	@Override
	public void onThreadProgress(Progress progress) {
	}

	private void dispatch(String message) {
		for (ZalveTo.MessageCallBack callBack : new ArrayList<ZalveTo.MessageCallBack>(
				ZalveToImpl.getMessageCallBacks().values())) {
			callBack.onReceivedMessage(message);
		}
	}

	private static long getSl(String message) {
		try {
			String sl = new JSONObject(message).optString("sl", null);
			return TextUtils.isEmpty(sl) ? 0 : Long.parseLong(sl);
		} catch (JSONException | NumberFormatException e) {
			return 0;
		}
	}

	private static void saveMaxMessageId(long sl) {
		if (ZalveToImpl.config != null && sl > ZalveToImpl.config.getLong("key_max_message_id", 0)) {
			ZalveToImpl.config.put("key_max_message_id", sl);
		}
	}
}
