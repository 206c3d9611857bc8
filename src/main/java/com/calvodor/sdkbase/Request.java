package com.calvodor.sdkbase;

import java.io.File;
import java.util.HashMap;

import org.apache.http.HttpHost;

/**
 * One HTTP request of the SDK: its type (a Type number), the host and path, the form parameters and
 * files, and the callback that hears its result and upload progress. requesterId, arg0, arg1 and
 * obj are handed back on the Result so the caller can match it to its request.
 */
public class Request {

	public enum Method {
		GET, POST
	}

	/** NORMAL requests are sent as queued; MESSAGE marks the fetch of new messages. */
	public enum RequestType {
		NORMAL, MESSAGE
	}

	public int type;
	public HttpHost host;
	public String url;
	public Method method = Method.POST;
	public RequestType requestType = RequestType.NORMAL;
	public HashMap<String, String> params;
	public HashMap<String, File> files;
	public HttpCallback mHttpCallback;
	public String requesterId;
	public int arg0;
	public int arg1;
	public Object obj;
	/** Length of the multipart body being uploaded, and the last percentage reported. */
	public long totalUploadFilesSize;
	public int processValue;

	private volatile boolean canceled;

	public Request(int type, HttpHost host, String url) {
		this.type = type;
		this.host = host;
		this.url = url;
	}

	public void cancel() {
		canceled = true;
	}

	public boolean isCanceled() {
		return canceled;
	}
}
