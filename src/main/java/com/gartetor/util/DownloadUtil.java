package com.gartetor.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.gartetor.to.TData;

import java.io.File;

/** Downloads in the background, reporting through LiveData. */
public class DownloadUtil {

    /**
     * Downloads url to path; the LiveData gets result 1 with the file, or result 0 with the
     * reason. A download that takes longer than timeoutMillis counts as failed.
     */
    public static LiveData<TData<File>> download(final String url, final String path, final long timeoutMillis) {
        final MutableLiveData<TData<File>> live = new MutableLiveData<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TData<File> answer = new TData<>();
                File file = new File(path);
                long start = System.currentTimeMillis();
                try {
                    if (file.getParentFile() != null) file.getParentFile().mkdirs();
                    HttpUtil2.download(url, file);
                    if (System.currentTimeMillis() - start > timeoutMillis) throw new java.io.IOException("timed out");
                    answer.setResult(1);
                    answer.setData(file);
                } catch (Exception e) {
                    file.delete();
                    answer.setResult(0);
                    answer.setErrorMsg(e.getMessage());
                }
                live.postValue(answer);
            }
        }, "DownloadUtil").start();
        return live;
    }
}
