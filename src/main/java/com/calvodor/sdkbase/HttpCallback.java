package com.calvodor.sdkbase;

/** Hears a request's result and its upload progress, on the request's worker thread. */
public interface HttpCallback {
	void onThreadResponse(Result result);

	void onThreadProgress(Progress progress);
}
