/*
 * Sends a datalog URL the caller has already built as a GET, through a Retrofit client created on
 * DatalogService's base URL. The @Url argument replaces that base, and the call is enqueued to run
 * asynchronously.
 */
package app.datalog;

import com.gartetor.loader.Result;

import app.net2.RetrofitProvider;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Description: 发送datalog相关请求
 */
public class DatalogSender {

    public void sendDatalog(String url) {
        RetrofitProvider.createRetrofit(DatalogService.baseUrl)
                .create(DatalogService.class)
                .fetchDatalog(url).enqueue(new Callback<Result>() {
            @Override
            public void onResponse(Call<Result> call, Response<Result> response) {

            }

            @Override
            public void onFailure(Call<Result> call, Throwable t) {

            }
        });
    }
}
