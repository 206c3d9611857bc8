package progress;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Adds up the bytes of every request body that reports to it, so one progress covers all parts of
 * a multipart upload.
 */
public class ProgressSource {
    public final MutableLiveData<UploadProgress> progressData = new MutableLiveData<>();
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

    public synchronized void onWritten(long count) {
        bytesWritten += count;
        progressData.postValue(new UploadProgress(bytesWritten, contentLength));
    }
}
