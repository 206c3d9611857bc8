/*
 * LiveData that wraps one Retrofit call. The first time it gains an active observer, it shows
 * loading and enqueues the call; ApiCallback later posts the ApiResponse back through the static
 * publish methods.
 */
package network;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

public class ApiLiveData extends LiveData {

    public final ApiResponseCallAdapter callAdapter;
    public final Call call;

    public AtomicBoolean started = new AtomicBoolean(false);


    public ApiLiveData(ApiResponseCallAdapter callAdapter,
                       Call call) {
        this.callAdapter = callAdapter;
        this.call = call;
    }

    // postValue is protected, so the callback posts through these
    public static void publishResult(ApiLiveData liveData, Object value) {
        liveData.postValue(value);
    }

    public static void publishError(ApiLiveData liveData, Object value) {
        liveData.postValue(value);
    }

    @Override
    public void onActive() {
        super.onActive();
        // compareAndSet lets the call run only once per instance, even if observers detach and
        // come back.
        if (started.compareAndSet(false, true)) {
            // 置为loading状态
            setValue(Resource2.loading());

            call.enqueue(new ApiCallback(this));
        }
    }
}
