/*
 * Uploads text fields and files to one url as a multipart form and reports the task's lifecycle to
 * its UploadListeners through a TaskListenerGroup. The constructor builds the whole request body
 * up front and wraps each part so that a shared ProgressSource counts the bytes written. Those
 * counts are published as progress and forwarded to onProgress. doInBackground posts the body, and
 * onPostExecute uses the cancelled flag, the returned length and any stored error to send exactly
 * one of onStopped, onComplete or onFailed.
 */
package com.elnoren.mobile.webapp;

import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.gartetor.task.MyAsyncTask;

import app.http.HttpCall;
import app.http.HttpRequest2;
import app.http.NetworkClient;
import app.http.UriRequestBody;
import app.file.FileExtensionUtils;
import app.file.MediaTypes;
import com.elnoren.mobile.util.ProgressRequestBody;

import progress.ProgressSource;
import progress.UploadProgress;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 表单方式上传文本参数和文件
 */
public class MultipartUploadTask extends MyAsyncTask<Void,Long,Long> {
    public static final String TAG = "UploadTask";
    /**
     * 上传状态定义：
     */
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_CANCELLED = -2;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_PROGRESS = 2;
    public static final int STATUS_PAUSED = 3;
    public static final int STATUS_RESUMED = 4;
    public static final int STATUS_COMPLETED = 5;


    public final String url; //服务端的url地址
    public final Map<String, String> textParams; //文本参数
    public final RequestBody requestBody; //请求体
    public final Map<String, java.io.File> fileParams; //文件对象
    public final Map<String, String> headers;
    public TaskListenerGroup dispatcher;

    public int flag; //附加标记
    public String taskId; //本次任务唯一ID
    /**
     * The part separator is fixed from taskId, so taskId "a1" gives "--------a1"; it must be set
     * before buildRequestBody runs, because that method reads it.
     */
    public String boundary;
    /**
     * Set by buildRequestBody or doInBackground; any non-null value sends the outcome to onFailed
     * unless the task was cancelled.
     */
    public Throwable error = null; //请求错误信息
    public HttpCall call;
    public boolean cancelled = false;
    public String responseBody;

    public MultipartUploadTask(String taskId, String url, Map<String, String> textParams, Map<String, java.io.File> fileParams, Map<String, String> headers,int flag) {
        this(taskId, url, textParams, fileParams, headers, flag, null);
    }

    public MultipartUploadTask(String taskId, String url, Map<String, String> textParams, Map<String, java.io.File> fileParams, Map<String, String> headers,int flag, UploadListener listener) {
        this.flag = flag;
        this.taskId = taskId;
        this.boundary = "--------" + taskId;
        this.url = url;
        this.textParams = textParams;
        this.fileParams = fileParams;
        this.headers = headers;
        this.dispatcher = new TaskListenerGroup();
        this.dispatcher.addListener(listener);
        // This must be the last step, because buildRequestBody reads boundary, textParams and
        // fileParams. A null result (the build threw) makes executeRequest skip the upload and
        // return -1.
        this.requestBody = buildRequestBody();
    }

    @Override
    public void onPreExecute() {
        dispatcher.onStarted(taskId,STATUS_STARTED);
    }

    @Override
    public void onProgressUpdate(Long... values) {
        // values[0] is the number of bytes written so far and values[1] is the total, in the order
        // buildRequestBody publishes them.
        dispatcher.onProgress(taskId,values[0],values[1]);
    }

    @Override
    public void onPostExecute(Long result) {
        // Cancellation takes priority over any result or error that was stored.
        if(cancelled) {
            dispatcher.onStopped(taskId,STATUS_CANCELLED);
        } else if(result != -1 && error == null) {
            dispatcher.onComplete(taskId,STATUS_COMPLETED,responseBody);
        } else {
            dispatcher.onFailed(taskId,error,STATUS_FAILED);
        }
    }

    @Override
    public Long doInBackground(Void... params) {
        long contentLength = -1;
        try {
            contentLength = executeRequest();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is kept rather than rethrown, so contentLength stays -1 and
            // onPostExecute reports the failure.
            error = e;
        }
        return contentLength;
    }

    public final long executeRequest() throws Exception {
        // Returns -1 without contacting the server when the task is already cancelled or the body
        // failed to build.
        if(!cancelled && requestBody != null) {
            HttpRequest2.RequestBuilder httpRequest = NetworkClient.newHttpRequest(url);
            // 添加请求头
            if(headers != null) {
                for(Map.Entry<String, String> entry : headers.entrySet()) {
                    httpRequest.header(entry.getKey(), entry.getValue());
                }
            }
            // 执行上传
            call = httpRequest.post(requestBody)
                    .executeCallback()
                    .writeTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
                    .newCall();
            // The response text stored here is what onComplete later passes to the listeners.
            this.responseBody = call.string();
            // The body's total length becomes the task result; onPostExecute only checks it
            // against -1.
            return requestBody.contentLength();
        }
        return -1;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        // The flag makes onPostExecute report onStopped and makes a not-yet-started executeRequest
        // skip the upload. call stays null until executeRequest creates it, so only a request
        // already in flight gets cancelled here.
        this.cancelled = true;
        if(call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * 构建RequestBody
     * @return 返回RequestBody
     */
    public final RequestBody buildRequestBody() {
        try {
            ProgressSource source = new ProgressSource();
            // observeForever attaches without a lifecycle owner. Progress reports that arrive
            // after the task is cancelled are logged but not published.
            source.getProgressData().observeForever(new Observer<UploadProgress>() {
                @Override
                public void onChanged(UploadProgress uploadProgress) {
                    LogFacade.createWriter().d(TAG,uploadProgress.toString());
                    if(!isCancelled()) {
                        publishProgress(new Long[]{uploadProgress.bytesWritten,uploadProgress.contentLength});
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder(boundary)
                .setType(MultipartBody.FORM);
            // 添加文本参数
            if (textParams != null) {
                Set<Map.Entry<String, String>> entries = textParams.entrySet();
                for (Map.Entry<String, String> entry : entries) {
                    // Entries with a null key or a null value are skipped without any error.
                    if(entry.getKey() != null && entry.getValue() != null) {
                        // With a null MediaType the part carries no Content-Type, and the text is
                        // encoded as UTF-8.
                        RequestBody body = RequestBody.create((MediaType) null, entry.getValue());
                        // A null filename makes this a plain form field, not a file part.
                        builder.addFormDataPart(entry.getKey(), null, new ProgressRequestBody(body,source.track(body)));
                    }
                }
            }
            Set<Map.Entry<String, java.io.File>> files;
            //添加文件
            if (fileParams != null) {
                files = fileParams.entrySet();
                for (Map.Entry<String, java.io.File> fileEntry : files) {
                    String fileKey = fileEntry.getKey();
                    java.io.File file = fileEntry.getValue();
                    if (fileKey != null && file != null) {
                        String ext = FileExtensionUtils.getExtension(file);
                        // The media type is looked up from the file's extension; when none is
                        // found, null is passed to UriRequestBody.
                        MediaType mediaType = MediaTypes.getMediaType(ext);
                        UriRequestBody fileBody = new UriRequestBody(file, mediaType == null ? null : mediaType.toString());
                        builder.addFormDataPart(fileKey, file.getName(), new ProgressRequestBody(fileBody,source.track(fileBody)));
                    }
                }
            }
            return builder.build();
        } catch (Exception e) {
            e.printStackTrace();
            error = e;
        }
        return null;
    }

    public String getTaskId() {
        return taskId;
    }

    public void addListener(UploadListener listener) {
        dispatcher.addListener(listener);
    }

    public void removeListener(UploadListener listener) {
        dispatcher.removeListener(listener);
    }

    /**
     * Drops every listener so that no further events reach them.
     */
    public void notifyFinished() {
        dispatcher.clearListeners();
    }

    public UploadListener getListener() {
        return dispatcher;
    }

}
