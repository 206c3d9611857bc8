/*
 * LiveData that enqueues its HttpCall the first time it gains an active observer and then receives
 * one byte-array result from BytesCallback.
 */
package app.http;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class BytesLiveData extends LiveData<ApiResponse<byte[]>> {

    public final HttpCall httpCall;
    /**
     * Flips to true on the first activation, so later activations never enqueue the call again;
     * LiveData redelivers the last posted value instead.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public BytesLiveData(HttpCall httpCall) {
        this.httpCall = httpCall;
    }

    @Override
    public void onActive() {
        super.onActive();
        if (started.compareAndSet(false, true)) httpCall.enqueue(new BytesCallback(this));
    }

    /**
     * postValue hands the value from OkHttp's callback thread to the main thread.
     */
    public static void postSuccess(BytesLiveData liveData, ApiResponse<byte[]> value) {
        liveData.postValue(value);
    }

    public static void postFailure(BytesLiveData liveData, ApiResponse<byte[]> value) {
        liveData.postValue(value);
    }

    public static void postNullBodyError(BytesLiveData liveData, ApiResponse<byte[]> value) {
        liveData.postValue(value);
    }

    public static void postServerError(BytesLiveData liveData, ApiResponse<byte[]> value) {
        liveData.postValue(value);
    }
}
