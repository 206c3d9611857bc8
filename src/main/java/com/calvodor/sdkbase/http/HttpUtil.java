package com.calvodor.sdkbase.http;

import com.calvodor.sdkbase.Request;
import com.calvodor.sdkbase.Result;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/** HTTP helpers of the SDK: clients, closing answers and reading an answer into a Result. */
class HttpUtil {

	/** A new client whose connect and read timeouts are the given seconds. */
	static DefaultHttpClient getHttpClient(int timeoutSeconds) {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, timeoutSeconds * 1000);
		HttpConnectionParams.setSoTimeout(params, timeoutSeconds * 1000);
		return new DefaultHttpClient(params);
	}

	static void closeHttpEntity(HttpEntity entity) {
		if (entity == null) {
			return;
		}
		try {
			EntityUtils.consume(entity);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads a 200 answer: a JSON object whose "opCode" is the result code (0 success); the whole
	 * text is kept as the result's JSON.
	 */
	static Result process(Request req, HttpResponse httpResp) throws IOException, JSONException {
		Result result = new Result(req.type);
		String body = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		JSONObject json = new JSONObject(body);
		result.setResultCode(json.getInt("opCode"));
		result.setJsonResult(body);
		return result;
	}
}
