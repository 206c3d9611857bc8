/*
 * A Retrofit call adapter factory for service methods that return LiveData<ApiResponse<T>>. It
 * builds a LiveDataCallAdapter for T that carries this factory's null-body setting. Any other
 * return type gets null, so Retrofit asks the next registered factory.
 */
package app.net.livedata;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import app.http.ApiResponse;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class LiveDataCallAdapterFactory extends CallAdapter.Factory {

    public final boolean throwOnNullBody;

    public LiveDataCallAdapterFactory(boolean throwOnNullBody) {
        this.throwOnNullBody = throwOnNullBody;
    }

    public static LiveDataCallAdapterFactory createDefault() {
        return new LiveDataCallAdapterFactory(false);
    }

    public static LiveDataCallAdapterFactory create(boolean throwOnNullBody) {
        return new LiveDataCallAdapterFactory(throwOnNullBody);
    }

    @Nullable
    @Override
    public CallAdapter<?, ?> get(@NonNull Type returnType, @NonNull Annotation[] annotations, @NonNull Retrofit retrofit) {
        if (getRawType(returnType) != LiveData.class) {
            return null;
        }
        // getParameterUpperBound unwraps wildcards, so LiveData<? extends ApiResponse<User>>
        // yields ApiResponse<User>.
        Type observableType = getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = getRawType(observableType);
        if (rawObservableType != ApiResponse.class) {
            // Any other LiveData element type throws here instead of returning null, so no later
            // factory gets a chance at it.
            throw new IllegalArgumentException("type must be a Response");
        }
        if (!(observableType instanceof ParameterizedType)) {
            throw new IllegalArgumentException("resource must be parameterized");
        }
        // For ApiResponse<List<User>>, bodyType is List<User>. It becomes the adapter's
        // responseType, which drives the converter lookup.
        Type bodyType = getParameterUpperBound(0, (ParameterizedType) observableType);
        return new LiveDataCallAdapter<>(bodyType, throwOnNullBody);
    }
}
