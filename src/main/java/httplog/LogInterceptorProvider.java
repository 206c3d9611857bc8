/*
 * Builds the OkHttp interceptor that logs HTTP traffic, creating a new HttpLogInterceptor on every
 * call.
 */
package httplog;

import androidx.annotation.NonNull;

import com.elnoren.mobile.http.log.HttpLogInterceptor;

import app.http.InterceptorProvider;

import okhttp3.Interceptor;

/**
 * Http网络请求的拦截处理
 */
public class LogInterceptorProvider implements InterceptorProvider {
    /**
     * 构造一个网络请求的拦截处理器
     */
    @NonNull
    @Override
    public Interceptor createInterceptor() {
        // The arguments are fixed, so every interceptor gets the same settings.
        return new HttpLogInterceptor(Integer.MAX_VALUE, false);
    }
}
