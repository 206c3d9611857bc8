/*
 * A Retrofit call adapter that wraps each Call in a CallLiveData, so the request runs only once
 * the LiveData is observed. responseType is the body type T inside ApiResponse<T> that Retrofit
 * converts to, and EnqueueCallback reads throwOnNullBody.
 */
package app.net.livedata;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import app.http.ApiResponse;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

public class LiveDataCallAdapter<T> implements CallAdapter<T, LiveData<ApiResponse<T>>> {

    @NonNull
    public final Type responseType;
    public final boolean throwOnNullBody;

    /**
     * The one-argument form leaves throwOnNullBody false, so null bodies are posted as successes.
     */
    public LiveDataCallAdapter(@NonNull Type responseType) {
        this.responseType = responseType;
        this.throwOnNullBody = false;
    }

    public LiveDataCallAdapter(@NonNull Type responseType, boolean throwOnNullBody) {
        this.responseType = responseType;
        this.throwOnNullBody = throwOnNullBody;
    }

    @NonNull
    @Override
    public Type responseType() {
        return responseType;
    }

    @NonNull
    @Override
    public LiveData<ApiResponse<T>> adapt(@NonNull Call<T> call) {
        return new CallLiveData(this, call);
    }
}
