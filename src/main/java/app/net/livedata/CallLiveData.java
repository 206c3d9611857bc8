/*
 * A LiveData that starts its Retrofit call only when it first gains an active observer, and
 * publishes whatever EnqueueCallback posts; the adapter field lets that callback read the
 * null-body setting.
 */
package app.net.livedata;

import androidx.lifecycle.LiveData;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;

public class CallLiveData extends LiveData {

    public final AtomicBoolean started = new AtomicBoolean(false);

    public final Call call;

    public final LiveDataCallAdapter adapter;

    public CallLiveData(LiveDataCallAdapter adapter, Call call) {
        super();
        this.adapter = adapter;
        this.call = call;
    }

    // Exposed so the enqueue callback can publish results
    @Override
    public void postValue(Object value) {
        super.postValue(value);
    }

    @Override
    public void onActive() {
        super.onActive();
        // compareAndSet lets the call be enqueued at most once, so observers leaving and returning
        // do not repeat the request; they get the last posted value instead.
        if (started.compareAndSet(false, true)) {
            call.enqueue(new EnqueueCallback(this));
        }
    }
}
