package com.elnoren.download;

import android.content.Context;

import com.elnoren.download.error.FileAlreadyExistException;
import com.gartetor.task.MyAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Fetches a book cover into coverPath in the background; a cover already on disk is reported as
 * a FileAlreadyExistException error. The callback hears onCompleted / onError with the path.
 */
public class CoverDownloadTask extends MyAsyncTask<Void, Void, Throwable> {

    public final Context context;
    public final URL url;
    public final String coverPath;
    public DownloadListener callback;

    public CoverDownloadTask(Context context, String coverUrl, String coverPath) throws MalformedURLException {
        this.context = context;
        this.url = new URL(coverUrl);
        this.coverPath = coverPath;
    }

    public void setCallback(DownloadListener callback) {
        this.callback = callback;
    }

    @Override
    public Throwable doInBackground(Void... params) {
        File target = new File(coverPath);
        if (target.exists() && target.length() > 0) {
            return new FileAlreadyExistException(coverPath);
        }
        File temp = new File(coverPath + ".tmp");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() >= 400) {
                return new java.io.IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            File parent = temp.getParentFile();
            if (parent != null) parent.mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            }
            if (!temp.renameTo(target)) {
                return new java.io.IOException("can't move " + temp + " to " + target);
            }
            return null;
        } catch (Exception e) {
            temp.delete();
            return e;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    public void onPostExecute(Throwable error) {
        if (callback == null) {
            return;
        }
        if (error == null) {
            callback.onCompleted(coverPath);
        } else {
            callback.onError(coverPath, error);
        }
    }
}
