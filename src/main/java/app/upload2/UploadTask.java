/*
 * Runs one upload as a MyAsyncTask. doInBackground posts a multipart form with metadata fields and
 * the local file to the upload URL, then turns the response into an integer code. onPostExecute
 * reports completion or error through the notifier, a CompositeDownloadListener. Progress from
 * ProgressSource is stored in the progress field and published as a total and a written count,
 * which onProgressUpdate forwards. call keeps the HTTP call so cancel() can abort it.
 */
package app.upload2;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.download.CompositeDownloadListener;
import com.elnoren.download.DownloadListener;
import com.gartetor.task.MyAsyncTask;
import com.elnoren.upload.entity.UploadFileInfo;

import app.http.HttpCall;
import app.http.NetworkClient;
import app.http.UriRequestBody;

import app.file.FileExtensionUtils;
import app.file.MediaTypes;

import com.elnoren.mobile.util.ProgressRequestBody;

import progress.ProgressSource;
import progress.UploadProgress;

import com.elnoren.core.util.StringUtils2;

import java.io.File;

import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.Response;

import org.json.JSONObject;

public class UploadTask extends MyAsyncTask<Void, Integer, Integer> {
	public String taskId;
	public UploadFileInfo fileInfo;
	public Context context;

	public UploadProgress progress;
	public HttpCall call;
	public CompositeDownloadListener notifier;

	public UploadTask(Context context, UploadFileInfo fileinfo, DownloadListener listener) {
		this.context = context;
		this.fileInfo = fileinfo;
		// The upid becomes the id that UploadManager uses for every lookup.
		this.taskId = fileinfo.getUpid();
		notifier = new CompositeDownloadListener();
		notifier.addListener(listener);
	}

	public UploadTask(UploadTask task) {
		this(task.context, task.fileInfo, null);
		// The copy takes over the original's notifier object, so both report to the same listener
		// set.
		notifier = task.notifier;
	}

	public void clearListeners() {
		notifier.clearListeners();
	}

	public void addListener(DownloadListener listener) {
		notifier.removeListener(listener);
	}


	/**
	 * The HTTP call is cancelled first, where one exists, before the async task itself is
	 * cancelled.
	 */
	public void cancel() {
		if (call != null) {
			call.cancel();
		}
		cancel(false);
	}

	@Override
	public void onPreExecute() {
		notifier.onStart(taskId);
	}

	public void setListener(DownloadListener listener) {
		notifier.addListener(listener);
	}

	@Override
	public Integer doInBackground(Void... params) {
		// The code stays -1 when any exception occurs before a code is set.
		int code = -1;
		try {
			ProgressSource body = new ProgressSource();
			body.getProgressData().observeForever(new Observer<UploadProgress>() {
				@Override
				public void onChanged(@Nullable UploadProgress uploadProgress) {
					setProgress(UploadTask.this, uploadProgress);
					// The array holds the total first and the written count second, which is the
					// order onProgressUpdate reads.
					publishValues(UploadTask.this, new Integer[]{(int) uploadProgress.contentLength, (int) uploadProgress.bytesWritten});
				}
			});
			MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
			FormBody.Builder formBuilder = new FormBody.Builder();
			formBuilder.add("restype", "" + fileInfo.getFileType());
			if (!StringUtils2.isEmpty(fileInfo.getTitle())) {
				formBuilder.add("title",fileInfo.getTitle());
			}

			if (!StringUtils2.isEmpty(fileInfo.getAutor())) {
				String autor = fileInfo.getAutor();
				// Fields are cut to 100 characters for author, 300 for source and 600 for
				// description. A 250-character author is sent as its first 100 characters.
				if (autor.length() > 100) {
					autor = autor.substring(0, 100);
				}
				formBuilder.add("author",autor);
			}
			if (!StringUtils2.isEmpty(fileInfo.getBooksource())) {
				String booksource = fileInfo.getBooksource();

				if (booksource.length() > 300) {
					booksource = booksource.substring(0, 300);
				}
				formBuilder.add("source",booksource);
			}

			if (!StringUtils2.isEmpty(fileInfo.getAbstracts())) {
				String abstracts = fileInfo.getAbstracts();
				if (abstracts.length() > 600) {
					abstracts = abstracts.substring(0, 600);
				}
				formBuilder.add("description",abstracts);
			}

			formBuilder.add("enctype", "multipart/form-data");
			FormBody form = formBuilder.build();
			// Both the form part and the file part are wrapped with body.track, so they report
			// through the same ProgressSource.
			builder.addPart(new ProgressRequestBody(form, body.track(form)));
			// With an empty local path, only the metadata form is sent.
			if (!StringUtils2.isEmpty(fileInfo.getLocalPath())) {
				File file = new File(fileInfo.getLocalPath());

					UriRequestBody requestBody = new UriRequestBody(file, MediaTypes.getMimeType(FileExtensionUtils.getExtension(file)));
					builder.addFormDataPart("files", file.getName(), new ProgressRequestBody(requestBody, body.track(requestBody)));
			}
			call = NetworkClient.newHttpRequest(fileInfo.getUploadUrl())
					.post(builder.build()).execute();
			try(Response response = call.execute()) {
				if (response.isSuccessful() && response.body() != null) {
					String responseInfo = response.body().string();
					if (responseInfo != null) {
						JSONObject jsonObject = new JSONObject(responseInfo);
						int result = jsonObject.optInt("result");
						// HTTP 200 with result 1 gives 200. Result 0, or a missing result (optInt
						// returns 0), gives 0. A failed response such as 404 gives 404.
						code = result == 1 ? response.code() : result;
					}
				} else {
					code = response.code();
				}
			}

		} catch (Exception e){
			e.printStackTrace();
		}

		return Integer.valueOf(code);
	}

	public static UploadProgress setProgress(UploadTask uploadTask, UploadProgress uploadProgress) {
		return uploadTask.progress = uploadProgress;
	}

	public static void publishValues(UploadTask uploadTask, Integer[] array) {
		uploadTask.publishProgress(array);
	}

	@Override
	public void onPostExecute(Integer code) {
		// Success needs code 200 and a last recorded progress of exactly 100 percent. A 200
		// response with no progress event ends in onError with a null throwable.
		if (code == 200 && progress != null && progress.percent == 100.0f) {
			notifier.onCompleted(taskId);
		} else {
			notifier.onError(taskId, null);
		}
	}
	@Override
	public void onProgressUpdate(Integer... values) {
		// values[0] is the total and values[1] the bytes written. The last argument is always 0.
		notifier.onProgress(taskId, values[0], values[1], 0);
	}

	public String getTaskId() {
		return taskId;
	}

	public DownloadListener getNotifier() {
		return notifier;
	}
}
