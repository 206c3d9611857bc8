/*
 * Streams the content behind a UriFile as an OkHttp request body, reading it through the content
 * resolver in 2048-byte chunks and posting cumulative progress to the listener on the main thread.
 * contentType uses the file's own MIME type, falls back to one looked up from the name's
 * extension, and then to application/octet-stream.
 */
package com.elnoren.mobile.dalnetia.upload;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.provider.ContextProvider;

import app.file.FileExtensionUtils;
import app.file.MediaTypes;
import app.util4.CommonUtils2;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class UriRequestBody extends RequestBody {
    private static final int BUFFER_SIZE = 2048;
    private final UriFile uriFile;
    private final UploadProgressListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UriRequestBody(UriFile file, UploadProgressListener listener) {
        this.uriFile = file;
        this.listener = listener;
    }

    /**
     * The listener may be null. done is true only when the bytes sent equal the expected length.
     */
    private void notifyProgress(long contentLength, long totalLength) {
        if (listener != null) {
            listener.onProgress(contentLength, totalLength, contentLength == totalLength);
        }
    }

    @Override
    public long contentLength() throws IOException {
        return uriFile.length();
    }

    @Override
    public MediaType contentType() {
        // For a name such as clip.mp4 with a blank MIME type, the type is looked up from the
        // extension; a blank lookup gives application/octet-stream.
        String mimeType = uriFile.getMimeType();
        if (CommonUtils2.isBlank(mimeType)) {
            mimeType = MediaTypes.getMimeType(FileExtensionUtils.getExtension(uriFile.getName()));
            if (CommonUtils2.isBlank(mimeType)) {
                mimeType = "application/octet-stream";
            }
        }
        return MediaType.parse(mimeType);
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // Expected length comes from uriFile.length(); if the stream yields a different number of
        // bytes, no callback ever reports done.
        final long totalLength = uriFile.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        InputStream in = ContextProvider.getContext().getContentResolver()
                .openInputStream(uriFile.getUri());
        long contentLength = 0;
        try {
            int read;
            while ((read = in.read(buffer)) != -1) {
                contentLength += read;
                final long finalUploaded = contentLength;
                sink.write(buffer, 0, read);
                // Each chunk posts its own runnable, so callbacks run on the main thread after the
                // bytes have been written to the sink.
                mainHandler.post(() -> notifyProgress(finalUploaded, totalLength));
            }
        } finally {
            in.close();
        }
    }

}
