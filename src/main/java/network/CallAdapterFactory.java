/*
 * Retrofit factory that claims only methods returning LiveData<Resource2<X>>, building an
 * ApiResponseCallAdapter for X with this factory's empty-body flag. Other return types are left to
 * the next factory, and malformed LiveData types fail with IllegalArgumentException.
 */
package network;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import retrofit2.CallAdapter;
import retrofit2.Retrofit;

public class CallAdapterFactory extends CallAdapter.Factory {

    public boolean throwApiDataEmptyException;

    public CallAdapterFactory(boolean throwApiDataEmptyException) {
        this.throwApiDataEmptyException = throwApiDataEmptyException;
    }

    public static CallAdapterFactory createDefault() {
        return new CallAdapterFactory(false);
    }

    public static CallAdapterFactory create(boolean throwApiDataEmptyException) {
        return new CallAdapterFactory(throwApiDataEmptyException);
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType,
                                 Annotation[] annotations,
                                 Retrofit retrofit) {

        // Returning null makes Retrofit try the next registered factory, such as the RxJava one
        // that HttpClientBuilder adds after this one.
        if (CallAdapter.Factory.getRawType(returnType) != LiveData.class) {
            return null;
        }

        // The return type must be parameterized here; for LiveData<String> the raw type is String,
        // so the check below throws.
        Type observableType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) returnType);
        Class<?> rawObservableType = CallAdapter.Factory.getRawType(observableType);
        if (rawObservableType != Resource2.class) {
            throw new IllegalArgumentException("type must be a ApiResponse");
        }

        if (observableType instanceof ParameterizedType) {
            // For Resource2<TData<String>> this yields TData<String>, the type the body is parsed
            // into.
            Type resourceType = CallAdapter.Factory.getParameterUpperBound(0, (ParameterizedType) observableType);

            ApiResponseCallAdapter callAdapter = new ApiResponseCallAdapter(resourceType);
            // 设置附加属性
            callAdapter.setThrowApiDataEmptyException(throwApiDataEmptyException);
            return callAdapter;
        } else {
            throw new IllegalArgumentException("resource must be parameterized");
        }
    }
}
