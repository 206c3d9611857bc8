/*
 * LiveData that enqueues its HttpCall the first time it becomes active and delivers the
 * InputStream result from StreamCallback. postValue moves each value from OkHttp's callback thread
 * to the main thread.
 */
package app.http;

import androidx.lifecycle.LiveData;

import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

public class StreamLiveData extends LiveData<ApiResponse<InputStream>> {

    public final HttpCall httpCall;
    /**
     * Set on the first activation; later activations leave the call alone, and observers get the
     * last posted value.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public StreamLiveData(HttpCall httpCall) {
        this.httpCall = httpCall;
    }

    @Override
    public void onActive() {
        super.onActive();
        if (started.compareAndSet(false, true)) httpCall.enqueue(new StreamCallback(this));
    }

    /**
     * All four post methods perform the same postValue; the names only mark which outcome is being
     * posted.
     */
    public static void postFailure(StreamLiveData liveData, ApiResponse<InputStream> value) {
        liveData.postValue(value);
    }

    public static void postNullBodyError(StreamLiveData liveData, ApiResponse<InputStream> value) {
        liveData.postValue(value);
    }

    public static void postServerError(StreamLiveData liveData, ApiResponse<InputStream> value) {
        liveData.postValue(value);
    }

    public static void postSuccess(StreamLiveData liveData, ApiResponse<InputStream> value) {
        liveData.postValue(value);
    }
}
