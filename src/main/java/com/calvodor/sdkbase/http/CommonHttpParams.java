package com.calvodor.sdkbase.http;

import org.apache.http.HttpVersion;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/** The HTTP parameters the SDK's posts start from: HTTP/1.1, UTF-8. */
class CommonHttpParams {
	private static CommonHttpParams mInstance;

	static synchronized CommonHttpParams getInstance() {
		if (mInstance == null) {
			mInstance = new CommonHttpParams();
		}
		return mInstance;
	}

	/** A fresh set each time, so the timeouts one post sets don't leak into another. */
	HttpParams getHttpParams() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
		return params;
	}
}
