package progress;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.util.ProgressListener;

import java.io.IOException;

import okhttp3.RequestBody;

/**
 * Adds up the bytes of every request body that reports to it, so one progress covers all parts of
 * a multipart upload.
 */
public class ProgressSource {
    public final MutableLiveData<UploadProgress> progressData = new MutableLiveData<UploadProgress>() {
        /** The upload tasks observe from their worker thread: the observer is added on the main thread, as LiveData wants. */
        @Override
        public void observeForever(Observer<? super UploadProgress> observer) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.observeForever(observer);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> super.observeForever(observer));
            }
        }
    };
    public long contentLength;
    public long bytesWritten;

    public LiveData<UploadProgress> getProgressData() {
        return progressData;
    }

    public synchronized void addLength(long length) {
        if (length > 0) {
            contentLength += length;
        }
    }

    /** Counts the body's length in, and returns the listener its ProgressRequestBody reports to. */
    public ProgressListener track(RequestBody body) {
        try {
            addLength(body.contentLength());
        } catch (IOException e) {
            // unknown length: this part only adds to the bytes written
        }
        return new ProgressListener() {
            long last;

            @Override
            public void onProgress(long progress, long total, boolean done) {
                onWritten(progress - last);
                last = progress;
            }
        };
    }

    public synchronized void onWritten(long count) {
        bytesWritten += count;
        progressData.postValue(new UploadProgress(bytesWritten, contentLength));
    }
}
