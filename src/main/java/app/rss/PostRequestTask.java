/*
 * Sends a request to a server address and reduces the reply to a single integer status that is
 * handed to a TaskListener on completion. doInBackground takes the address and an optional query
 * string. If a parameter map was set with setParams, it posts that map as a form. Otherwise
 * requestResult does a GET when the query is empty, or turns the query into form fields and posts
 * them. Every reply goes through parseResult.
 */
package app.rss;

import android.text.TextUtils;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;

import app.http.NetworkClient;
import url.UrlBuilder;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

public class PostRequestTask extends MyAsyncTask<String, Void, Integer> {
	public TaskListener listener;
	public Map<String, String> params;
	public boolean cookieEnabled;

	/**
	 * Network IO failures leave result null, which parseResult maps to 0.
	 */
	public int postForm(String url, Map<String, String> params) {
		FormBody.Builder builder = new FormBody.Builder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			builder.add(entry.getKey(), entry.getValue());
		}

		String result = null;

		try {
			result = NetworkClient.newHttpRequest(url).post(builder.build()).execute().string();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return parseResult(result);
	}
	
	/**
	 * Returns the integer under "result" in a JSON reply. optInt yields 0 when the key is missing,
	 * and null, empty or malformed replies also give 0, so 0 covers both failure and a real status
	 * of 0.
	 */
	public final int parseResult(String result) {
		if (!StringUtils3.isEmpty(result)) {
			try {
				JSONObject json = new JSONObject(result);
				return json.optInt("result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return 0;
	}

	@Override
	public Integer doInBackground(String... params) {
		// params[0] is the request address and params[1], if given, is a query string such as
		// "a=1&b=2".
		String url = params[0];
		String paramsWithQuestion = null;
		if (params.length > 1) {
			paramsWithQuestion = params[1];
		}
		if (url == null) {
			return 0;
		}

		int result = 0;

		if (this.params != null) {
			result = postForm(url, this.params);
		} else {
			result = requestResult(url, paramsWithQuestion);
		}

		return result;
	}

	@Override
	public void onPostExecute(Integer result) {
		if (listener != null) {
			listener.onPostExecute(result);
		}
		// Clearing the listener after delivery drops the task's reference to the caller.
		listener = null;
	}

	@Override
	public void setAsyncTaskListener(TaskListener listener) {
		this.listener = listener;
	}

	@Override
	public TaskListener getAsyncTaskListener() {
		return listener;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public void setCookieEnabled(boolean cookieEnabled) {
		this.cookieEnabled = cookieEnabled;
	}
	
	public int requestResult(String url, String params) {
		if (TextUtils.isEmpty(params)) {
			String json = HttpUtil2.get(url);
			return parseResult(json);
		} else {
			// The query text is appended to a fixed base address, and the combined string goes to
			// UrlBuilder.parseParams to produce the form fields.
			String baseUrl = "https://portal.example/";
			String fullUrl = baseUrl + params;
			Map<String, String> postParams = UrlBuilder.parseParams(fullUrl);
			return postForm(url, postParams);
		}
	}
}
