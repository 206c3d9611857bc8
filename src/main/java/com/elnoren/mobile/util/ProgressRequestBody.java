/*
 * Wraps a file or another OkHttp request body so that each upload reports bytes sent to a
 * ProgressListener. For a file it streams the contents itself in 2048-byte chunks and posts each
 * update to the main thread. For a wrapped body it inserts a counting sink and reports on the
 * writing thread. Content type always comes from the wrapped body.
 */
package com.elnoren.mobile.util;

import android.os.Handler;
import android.os.Looper;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * 带进度的文件请求体
 */
public class ProgressRequestBody extends RequestBody {

    public static final int BUFFER_SIZE = 2048;
    public final File file;
    public final RequestBody body;
    public final ProgressListener progressListener;
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public ProgressRequestBody(File file, final ProgressListener listener) {
        this.file = file;
        // With a file, this body supplies only the content type; writeTo streams the file itself.
        this.body = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        this.progressListener = listener;
    }

    /** Reports the bytes of another request body as it is sent. */
    public ProgressRequestBody(RequestBody body, final ProgressListener listener) {
        this.file = null;
        this.body = body;
        this.progressListener = listener;
    }

    @Override
    public long contentLength() throws IOException {
        // The file length matches exactly what writeTo streams for a file.
        return file != null ? file.length() : body.contentLength();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException { //监听上传过程
        // Progress runs on the calling thread, and done is true only when the count equals
        // contentLength, so a body reporting -1 for an unknown length never reports done.
        if (file == null) {
            final long total = body.contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    progressListener.onProgress(written, total, written == total);
                }
            });
            body.writeTo(counting);
            // Flushing pushes bytes still held in the counting buffer into the wrapped sink, so
            // the last progress call happens before writeTo returns.
            counting.flush();
            return;
        }
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(file);
        long uploaded = 0;
        try {
            int read;
            // Each chunk is written before its progress is posted, and the count goes through a
            // final local so every update keeps its own value; a 5000-byte file yields 2048, 4096
            // and 5000, only the last with done true.
            while ((read = in.read(buffer)) != -1) {
                uploaded += read;
                final long finalUploaded = uploaded;
                sink.write(buffer, 0, read); //上传数据

                // Updates are posted, not called, so listeners run on the main thread and may
                // arrive after writeTo has returned.
                mainHandler.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        progressListener.onProgress(finalUploaded, fileLength, finalUploaded == fileLength);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
            }
        } finally {
            // The file stream is closed even when a write fails; the sink is left open for its
            // owner.
            in.close();
        }
    }
}
