/*
 * Uploads a list of local file paths one by one as multipart POST requests on a background thread
 * and collects the parsed server replies into a Result. Paths that do not exist are skipped. After
 * each uploaded file a progress update goes to an optional UploadFileListener on the main thread,
 * and so does the final Result. The listener must be set before execute for onStart to be seen. An
 * exception stops the loop, but the entries already collected are still returned.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.loader.Result;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.file.FileExtensionUtils;
import app.file.MediaTypes;
import app.format.JsonUtil;
import app.http.NetworkClient;
import app.http.UriRequestBody;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;

import org.json.JSONObject;

@NBSInstrumented
public class FileUploadTask extends AsyncTask<String, Integer, Result>{

	private Context mContext;
	private UploadFileListener mUploadFileListener;
	private List<String> mFilePaths;
	public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();
	
	public FileUploadTask(Context context, List<String> filePaths) {
		// Keeps the application context, so the running task does not hold on to an Activity.
		mContext = context.getApplicationContext();
		mFilePaths = filePaths;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Clearing the listener means a cancelled task reports nothing more to its caller.
		if (mUploadFileListener != null) {
			mUploadFileListener = null;
		}
		this.cancel(true);
	}
	
	@Override
	protected void onPreExecute() {
		if (mUploadFileListener != null) {
			mUploadFileListener.onStart();
		}
	}
	
	public void setUploadFileListener(UploadFileListener listener) {
		mUploadFileListener = listener;
	}
	
	@Override
	protected Result doInBackground(String... arg0) {
		NBSRunnableInstrumentation.preRunMethod(this);
		// Status 0 is replaced by 1 after the loop, even when an exception ended it early, so the
		// data list is what shows which files went through.
		Result result = new Result();
		result.setStatus(0);
		ArrayList<ThirdCloudData> datas = new ArrayList<ThirdCloudData>();
		try {
			int len = mFilePaths.size();
			for (int i = 0; i < len; i++) {
				File file = new File(mFilePaths.get(i));
				if (file.exists()) {
					String url = ApiUrls.getFileUploadUrl();
					// The file part is streamed from a file Uri, and its MIME type is looked up
					// from the file's extension.
					MultipartBody requestBody = new MultipartBody.Builder()
						    .setType(MultipartBody.FORM)
						    .addFormDataPart("bucketName", "smallfiles")
						    .addFormDataPart("source", "SOOC")
						    .addFormDataPart("qqfile", file.getName(), new UriRequestBody(mContext, Uri.fromFile(file),MediaTypes.getMimeType(FileExtensionUtils.getExtension(file))))
						    .build();
					String resultStr = NetworkClient.newHttpRequest(url).post(requestBody).execute().string();
					ThirdCloudData  data = parseResultData(file, resultStr);
					if (data != null) {
						datas.add(data);
					}
					if (i < len) {
						// Sends the zero-based index of the file just finished and the total path
						// count. For example, after the first of three files the listener gets (0,
						// 3). Skipped paths send no update.
						publishProgress(i, len);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.setStatus(1);
		result.setData(datas);
		NBSRunnableInstrumentation.sufRunMethod(this);
		return result;
	}

	/**
	 * Returns null unless the reply parses as JSON with "succ" true; parse errors are swallowed.
	 * The local file length is stored on the parsed entry.
	 */
	private ThirdCloudData parseResultData(File file, String response) {
		ThirdCloudData data = null;
		try {
			JSONObject responseJson = new JSONObject(response);
			if(responseJson.optBoolean("succ")){
				data = new ThirdCloudData();
				data = JsonUtil.fromJson(response, ThirdCloudData.class);
				data.setSize(file.length());
			}
		} catch (Exception e) {
		}
		return data;
	}
	
	@Override
	protected void onPostExecute(Result result) {
		if (mUploadFileListener != null) {
			mUploadFileListener.onResult(result);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		// Values come in the order given to publishProgress: the current index first, then the
		// total.
		int current = progress[0];
		int total = progress[1];
		if (mUploadFileListener != null) {
			mUploadFileListener.onProgress(current, total);
		}
	}
	
	public interface UploadFileListener {
		
		void onResult(Result result);
		
		void onProgress(int current, int total);
		
		void onStart();
	}
}
