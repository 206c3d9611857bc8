/*
 * Background task that downloads the URL in params[0] to the path in params[1] and reports success
 * as a Boolean. doInBackground validates the arguments and calls downloadFile. downloadFile writes
 * to "<path>.temp", tries up to three times, and renames the temp file on the first positive
 * result. onPostExecute hands the result to the listener once and then drops it.
 */
package com.elnoren.mobile;

import com.gartetor.task.MyAsyncTask;
import com.gartetor.task.TaskListener;
import com.gartetor.util.HttpUtil2;

import java.io.File;

public class FileDownloadTask  extends MyAsyncTask<String, Void, Boolean> {

    /**
     * Set through setListener before execution. It is nulled after delivery, so each task notifies
     * at most once.
     */
    public TaskListener listener;

    @Override
    public TaskListener getAsyncTaskListener() {
        return listener;
    }

    @Override
    public void setListener(TaskListener l) {
        listener = l;
    }

    @Override
    public Boolean doInBackground(String... params) {
        // The task expects at least two parameters. A null or empty URL or path returns false
        // before any network call.
        String url = params[0];
        String folderPath = params[1];
        if (url == null || folderPath == null || url.equals("") || folderPath.equals("")) {
            return false;
        }

        boolean result = downloadFile(url, folderPath);

        if (result) {

            return true;
        } else {
            return false;
        }
    }

    /**
     * An existing target is deleted first, so a failed download leaves no file at savePath. An
     * exception from download ends the retries at once and returns false.
     */
    public final boolean downloadFile(String downLoadUrl, String savePath) {
        int retryTimes = 3;
        File tempFile = new File(savePath + ".temp");
        File resultFile = new File(savePath);
        if (resultFile.exists()) {
            resultFile.delete();
        }
        try {
            for (int i = 0; i < retryTimes; i++) {
                long first = HttpUtil2.download(downLoadUrl, tempFile);
                if (first > 0) {
                    tempFile.renameTo(resultFile);
                    return true;
                }
            }
            // Reached only after all three attempts returned zero or less. The partial temp file
            // is removed.
            tempFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    @Override
    public void onPostExecute(Boolean result) {
        // The superclass handling runs before the listener sees the result.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onPostExecute(result);
        }
        listener = null;
    }
}
