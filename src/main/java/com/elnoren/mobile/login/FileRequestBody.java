/*
 * Streams a file from disk as an OkHttp octet-stream request body and reports upload progress as a
 * whole percentage to an optional ProgressListener.
 */
package com.elnoren.mobile.login;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * 上传带进度的FileRequestBody
 */

public class FileRequestBody extends RequestBody {
    public static final int BUFFER_SIZE = 2048;

    public ProgressListener progressListener;
    public String filePath;

    public FileRequestBody(String filePath) {
        this.filePath = filePath;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public long contentLength() throws IOException {
        // The size is read again on every call, and File.length() gives 0 for a missing file.
        File file = new File(filePath);
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/octet-stream");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Each call reopens the file and restarts the count at zero, so a body written twice
        // reports its progress twice.
        File file = new File(filePath);
        long fileLength = file.length();
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream inputStream = new FileInputStream(file);
        long upload = 0;
        int read;
        try {
            while ((read = inputStream.read(buffer)) != -1) {
                upload += read;
                sink.write(buffer, 0, read);
                // Progress is cumulative and truncated. For a 5000-byte file read in chunks of
                // 2048, 2048 and 904 bytes, it reports 40, 81 and then 100. The value is capped at
                // 100 in case the file grew after fileLength was taken.
                float progress = (upload / (float) fileLength) * 100;
                int pro = (int) (progress);
                if (pro > 100) {
                    pro = 100;
                }
                if (progressListener != null) {
                    progressListener.onProgress(pro);
                }
            }
        } finally {
            inputStream.close();
        }

    }
}
