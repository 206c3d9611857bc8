/*
 * Downloads a file through Retrofit into a directory and reports the saved path to a
 * ResultCallback2 as a Result with status 1 and the path as data. downloadFile fetches the raw
 * body from a full URL. It names the file by hashing the URL and keeping the URL's extension, then
 * writes it with writeBodyToFile. fetchAndDownload first asks a page URL for a Result, which
 * CourseVideoParser parses. When that status is 1, it feeds the data as the file URL into
 * downloadFile with the same callback. download chooses the directory from
 * CachePaths.getSubtitleDir.
 */
package com.elnoren.mobile.player.web;

import android.content.Context;
import android.net.Uri;

import com.elnoren.library.exception.MessageException;
import com.gartetor.loader.Result;

import app.net2.RetrofitProvider;

import network.ResultCallback2;

import app.util4.HashUtil;

import app.player2.CachePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import network.ResponseConverter;

import okhttp3.ResponseBody;

import app.config.DomainConfig;

import com.elnoren.mobile.player.course.model.CourseVideoParser;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoDownloader {

    public void download(Context context, String fullUrl, ResultCallback2<Result> callback) {
        // The directory string goes to downloadFile unchanged, where it is joined to the file name
        // with no separator added.
        String downloadDirPath = CachePaths.getSubtitleDir(context);
        downloadFile(fullUrl, downloadDirPath, callback);
    }

    /**
     * Any I/O failure here is only printed and the partial file is deleted, so callers can check
     * whether the file exists.
     */
    public final void writeBodyToFile(ResponseBody body, String filePath) {
        // The input stream is opened before the file is touched, and try-with-resources closes it
        // whether the copy succeeds or throws.
        try (InputStream is = body.byteStream()) {
            File file = new File(filePath);
            // Missing parent directories are created first; the result of mkdirs is not checked,
            // so a failure surfaces as an exception when the output stream opens and lands in the
            // catch below.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // An existing file is deleted and a missing one is created. Either way the
            // FileOutputStream below starts from an empty file, so an older download at the same
            // path is replaced, not appended to.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.delete();
            }
            try (OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[1024];
                int len;
                // Copies in 1024-byte chunks until read returns -1; streams are closed on every
                // path.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new File(filePath).delete();
        }
    }

    //直接下载一个文件
    public void downloadFile(String fullUrl, String dirPath, ResultCallback2<Result> callback) {
        try {
            // A fresh WebApi service is created per download, and the call is enqueued, so this
            // method returns before any bytes arrive and results come only through the callback.
            WebApi api = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                    .create(WebApi.class);
            Call<ResponseBody> call = api.fetchRawData(fullUrl);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        String fileNameWithoutExt = HashUtil.hash(fullUrl);
                        // The extension is everything from the last dot of the last path
                        // segment, e.g. "a/b.mp4" gives ".mp4"; no dot gives an empty extension.
                        String urlPath = Uri.parse(fullUrl).getEncodedPath();
                        String lastSegment = urlPath == null ? "" : urlPath.substring(urlPath.lastIndexOf('/') + 1);
                        int dot = lastSegment.lastIndexOf('.');
                        String ext = dot < 0 ? "" : lastSegment.substring(dot);
                        String fullPath = dirPath + fileNameWithoutExt + ext;
                        writeBodyToFile(response.body(), fullPath);
                        // A missing file after writing means the copy failed, and that is reported
                        // through onFailure instead of as a status-1 result.
                        if (!new File(fullPath).exists()) {
                            callback.onFailure(new MessageException("网络异常"));
                            return;
                        }
                        // Success carries status 1 and the written path as data; fetchAndDownload
                        // checks the same status value before starting a download.
                        Result result = new Result();
                        result.setStatus(1);
                        result.setData(fullPath);
                        callback.onResponse(result);
                    } else {
                        // A non-successful HTTP response writes nothing to disk and fails with a
                        // MessageException.
                        callback.onFailure(new MessageException("网络异常"));
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport errors are forwarded to the caller unchanged.
                    callback.onFailure(t);
                }
            });
        } catch (Exception e) {
            // Only errors while building and enqueuing the call reach this catch; exceptions
            // thrown later inside the callbacks are not routed here.
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

    /**
     * Two-step download: the page URL is first resolved to a Result, and only a status of 1 leads
     * to the file download. The callback then sees the download's outcome, the resolver's
     * other-status response, or a failure.
     */
    public void fetchAndDownload(String pageUrl, String dirPath, ResultCallback2<Result> callback) {
        try {
            // A custom converter turns the whole response body into a Result via
            // CourseVideoParser.parseResult; body.string() reads the entire body into memory
            // first.
            WebApi api = RetrofitProvider.createRetrofitBuilder()
                    .setJsonConverter(new ResponseConverter<Result>() {
                        @Override
                        public Result convert(ResponseBody body) throws IOException {
                            String json = body.string();
                            return CourseVideoParser.parseResult(json);
                        }
                    })
                    .build(DomainConfig.MOOC1_API_URL)
                    .create(WebApi.class);
            Call<Result> call = api.fetchResult(pageUrl);
            call.enqueue(new Callback<Result>() {
                @Override
                public void onResponse(Call<Result> call, Response<Result> response) {
                    if (response.isSuccessful()) {
                        Result result = response.body();
                        // An empty body is replaced by a new Result so getStatus can be read, and
                        // it then goes through the same status check.
                        if (result == null) {
                            result = new Result();
                        }
                        if (result.getStatus() == 1) {
                            // With status 1 the data must be a String URL. It is downloaded into
                            // the same dirPath, and the same callback receives that download's
                            // outcome.
                            String fileUrl = (String) result.getData();
                            downloadFile(fileUrl, dirPath, callback);
                        } else {
                            // Any other status is handed back as a normal response holding
                            // response.body(), not as a failure, so callers must check the status
                            // themselves.
                            callback.onResponse(response.body());
                        }
                    } else {
                        callback.onFailure(new MessageException("网络异常"));
                    }
                }

                @Override
                public void onFailure(Call<Result> call, Throwable t) {
                    callback.onFailure(t);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFailure(e);
        }
    }

}
