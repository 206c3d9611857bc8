/*
 * Runs one HTTP GET or POST off the main thread and hands the response string to a TaskListener.
 * Callers pass execute the URL and, optionally, a query-style parameter string, or they set a
 * parameter map beforehand.
 */
package com.elnoren.mobile.webapp;

import android.text.TextUtils;

import url.UrlBuilder;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;

import java.util.Map;

/**
 * http请求工作线程
 */

public class HttpRequestTask extends MyAsyncTask<String, Void, String> {
	
	public TaskListener listener;
	public Map<String, String> paramMap;
	
	@Override
	public TaskListener getAsyncTaskListener() {
		return listener;
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		if (listener != null) {
			listener.onPreExecute();
		}
	}

	@Override
	public void setListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public String doInBackground(String... params) {
		String url = params[0];
		String content = params.length > 1 ? params[1] : null;
		
		if (url == null) {
			return null;
		}
		return requestUrl(url, content);
	}
	
	@Override
	public void onPostExecute(String result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Cleared after delivery so that the listener is called at most once and is not retained.
		listener = null;
	}
	
	public void setParamMap(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}

	public final String requestUrl(String url, String content) {
		// A GET is sent only when there is neither content nor a parameter map. Non-empty content
		// replaces any map given through setParamMap before the POST.
		if (TextUtils.isEmpty(content)) {
			if (paramMap == null) {
				return HttpUtil2.get(url);
			}
		} else {
			// 借助一个占位地址把参数串解析为键值对
			paramMap = UrlBuilder.parseParams("https://portal.example/" + content);
		}
		return HttpUtil2.post(url, paramMap);
	}
}
