/*
 * LiveData that enqueues its HttpCall the first time it becomes active and receives the text
 * result from StringCallback.
 */
package app.http;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class StringLiveData extends LiveData<ApiResponse<String>> {

    public final HttpCall httpCall;
    /**
     * Only the first activation enqueues the call; later ones rely on LiveData redelivering the
     * last posted value.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public StringLiveData(HttpCall httpCall) {
        this.httpCall = httpCall;
    }

    @Override
    public void onActive() {
        super.onActive();
        if (started.compareAndSet(false, true)) httpCall.enqueue(new StringCallback(this));
    }

    /**
     * All four post methods perform the same postValue; the names only tell which outcome reaches
     * the main-thread observers.
     */
    public static void postFailure(StringLiveData liveData, ApiResponse<String> value) {
        liveData.postValue(value);
    }

    public static void postNullBodyError(StringLiveData liveData, ApiResponse<String> value) {
        liveData.postValue(value);
    }

    public static void postServerError(StringLiveData liveData, ApiResponse<String> value) {
        liveData.postValue(value);
    }

    public static void postSuccess(StringLiveData liveData, ApiResponse<String> value) {
        liveData.postValue(value);
    }
}
