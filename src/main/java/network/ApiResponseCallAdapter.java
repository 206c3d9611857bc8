/*
 * Retrofit call adapter that turns each Call into an ApiLiveData, so a request runs only once it
 * is observed. It also carries the empty-body flag that ApiCallback reads when each reply arrives.
 */
package network;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.CallAdapter;

/**
 * 用于对网络请求结果封装
 *
 * @param <R> 返回结果
 */
public class ApiResponseCallAdapter<R> implements CallAdapter<R, LiveData<Resource2<R>>> {

    /**
     * Type inside Resource2, e.g. TData<String> for LiveData<Resource2<TData<String>>>; Retrofit
     * uses it to choose the body converter.
     */
    public final Type responseType;
    /**
     * 如果结果是ApiDataEmptyException是空Body时，
     */
    public boolean throwApiDataEmptyException;

    public ApiResponseCallAdapter(Type responseType) {
        this.responseType = responseType;
    }

    public static boolean isThrowApiDataEmptyException(ApiResponseCallAdapter callAdapter) {
        return callAdapter.throwApiDataEmptyException;
    }

    @Override
    public Type responseType() {
        return responseType;
    }

    public void setThrowApiDataEmptyException(boolean throwApiDataEmptyException) {
        this.throwApiDataEmptyException = throwApiDataEmptyException;
    }

    @Override
    public LiveData<Resource2<R>> adapt(final Call<R> call) {
        return new ApiLiveData(this, call);
    }
}
