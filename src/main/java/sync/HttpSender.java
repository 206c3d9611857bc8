/*
 * Sends asynchronous GET and form POST requests with OkHttp, building a fresh client from
 * OkHttpConfigs with an HttpInterceptor for each call and handing the result to the caller's
 * Callback.
 */
package sync;

import app.net2.OkHttpConfigs;

import app.net3.HttpInterceptor;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpSender {

    /**
     * Returns a new instance on every call, so callers share no state through it.
     */
    public static HttpSender getInstance(){
        return new HttpSender() ;
    }

    /**
     * 发起get 请求
     */
    public void get2(String url, final Callback callback) {
        Request request = new Request.Builder().get().url(url).build();
        OkHttpClient mOkHttpClient = OkHttpConfigs.createConfig(true)
                .addInterceptor(new HttpInterceptor())
                .build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once; the callback runs later on an OkHttp worker thread, not on the
        // caller's thread.
        call.enqueue(callback);
    }

    /**
     * 发起post 请求
     */
    public void post4(String url, FormBody formBody, Callback callback) {
        Request request1 = new Request.Builder().post(formBody).url(url).build();
        OkHttpClient mOkHttpClient = OkHttpConfigs.createConfig(true)
                .addInterceptor(new HttpInterceptor())
                .build();
        Call call = mOkHttpClient.newCall(request1);
        call.enqueue(callback);
    }


}
