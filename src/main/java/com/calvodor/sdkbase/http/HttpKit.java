package com.calvodor.sdkbase.http;

import android.content.Context;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

/**
 * The SDK's HTTP front: queued requests (execute, getMessageExecute) and requests made on the
 * calling thread (directRequest), all run by SynRequest.
 */
class HttpKit {
	private static HttpKit mInstance;

	private final SynRequest mSynRequest;

	private HttpKit(Context context) {
		mSynRequest = SynRequest.getInstance(context);
	}

	static synchronized HttpKit getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new HttpKit(context);
		}
		return mInstance;
	}

	void execute(Request request) {
		mSynRequest.execute(request);
	}

	/** The fetch of new messages: queued like any request; the queue keeps only the latest such fetch. */
	void getMessageExecute(Request request) {
		request.requestType = Request.RequestType.MESSAGE;
		mSynRequest.execute(request);
	}

	Result directRequest(Request request) {
		return mSynRequest.directRequest(request);
	}

	/** Drops the requests still waiting in the queue. */
	void clearHttpRequest() {
		mSynRequest.interuptAllRequest();
	}
}
