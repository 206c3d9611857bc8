/*
 * Raw-typed LiveData that enqueues its HttpCall once, on first activation, and receives the
 * converter's result from ParsedCallback. Because of the raw types, the value type of the
 * ApiResponse is unchecked.
 */
package app.http;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicBoolean;

public class ParsedLiveData extends LiveData {

    public final ResponseBodyConverter converter;
    public final HttpCall httpCall;
    /**
     * Guards onActive so that a later activation never enqueues the call again.
     */
    public final AtomicBoolean started = new AtomicBoolean(false);

    public ParsedLiveData(HttpCall httpCall, ResponseBodyConverter converter) {
        this.httpCall = httpCall;
        this.converter = converter;
    }

    @Override
    public void onActive() {
        super.onActive();
        if (started.compareAndSet(false, true)) httpCall.enqueue(new ParsedCallback(this));
    }

    public static void postFailure(ParsedLiveData liveData, ApiResponse<?> value) {
        liveData.postValue(value);
    }

    public static void postSuccess(ParsedLiveData liveData, ApiResponse<?> value) {
        liveData.postValue(value);
    }
}
