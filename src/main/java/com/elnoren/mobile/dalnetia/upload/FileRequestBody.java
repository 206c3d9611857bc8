/*
 * Streams a local File as an OkHttp request body and reports upload progress after each chunk. The
 * wrapped body built from the file only supplies the application/octet-stream content type;
 * writeTo reads the file itself in 2048-byte chunks and posts each running total to the listener
 * on the main thread, with done set once the total equals the file length.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * 上传文件progress监听
 */
public class FileRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;
    private final RequestBody body;
    private final UploadProgressListener listener;
    private final File file;
    /**
     * Posting through the main looper runs the listener on the UI thread, whatever thread OkHttp
     * writes on.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public FileRequestBody(File file, UploadProgressListener listener) {
        this.file = file;
        body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        this.listener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // Length is read once. A 5000-byte file read in full chunks reports 2048, 4096 and 5000,
        // and only the last has done true.
        final long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                // The running total is copied into a final local so that each posted runnable
                // keeps its own value.
                final long finalUploaded = uploaded;
                sink.write(buffer, 0, read);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onProgress(finalUploaded, fileLength, finalUploaded == fileLength);
                    }
                });
            }
        } finally {
            in.close();
        }
    }

}
