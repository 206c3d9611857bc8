/*
 * Fetches the promotion config over Retrofit, stores the raw response through
 * SplashPromotionStore, and applies it by copying flags into the static AppConfig fields and
 * pre-caching ad images with Glide. fetchPromotion is the entry point: the network call runs
 * asynchronously, and on a successful response the body is saved first, then handed to the
 * optional callback, then parsed and applied. applyPromotion can also be called directly with
 * already parsed data.
 */
package com.elnoren.mobile.activity;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.gartetor.to.TData;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import app.util4.CommonUtils2;
import config.AppConfig;

import java.util.concurrent.ExecutionException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PromotionManager {
    public interface FetchCallback {
        void onResult(String result);
    }

    public static void applyPromotion(Context context, PromotionData data) {
        applyPromotionConfig(context, data);
    }

    public static void applyPromotionConfig(Context context, final PromotionData data) {
        // Each integer flag is true only when it equals 1; 0, 2 or any other value turns it off.
        AppConfig.forbidShare = data.getForbidShare() == 1;
        AppConfig.realnameForAlbumAndCamera = data.getRealnameForAlbumAndCamera() == 1;
        AppConfig.realnameForYunpan = data.getRealnameForYunpan() == 1;
        // A missing gray config sets both gray fields to empty strings rather than leaving older
        // values in place.
        AppConfig.graySer = data.getGrayConfig() == null ? "" : data.getGrayConfig().getGraySer();
        AppConfig.grayVer = data.getGrayConfig() == null ? "" : data.getGrayConfig().getGrayVer();

        // The application context lets the download thread outlive the caller without holding on
        // to an activity.
        final Context applicationContext = context.getApplicationContext();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                // 下载图片缓存
                if (data != null && data.getAd() != null) {
                    for (Ad ad : data.getAd()) {
                        for (String imgUrl : ad.getImgs()) {
                            // submit().get() blocks until the image is in Glide's cache, which is
                            // why this loop runs on its own thread; each URL has its own try, so a
                            // failed download is logged and the next one still runs.
                            try {
                                //通过Glide下载图片缓存
                                Glide.with(applicationContext)
                                        .downloadOnly()
                                        .load(imgUrl).submit().get();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } catch (ExecutionException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }

    public static void fetchPromotion(Context context, FetchCallback callback) {
        final Context appContext = context.getApplicationContext();
        RetrofitProvider.createTokenRetrofit(AppConfigApi.BASE_URL)
                .create(AppConfigApi.class).getAppConfig().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // Catching Throwable keeps a parse or apply failure from escaping the Retrofit
                // callback.
                try {
                    if (response.isSuccessful()) {
                        String json = response.body();

                        // 本地保存配置
                        SplashPromotionStore.savePromotionData(appContext, json);

                        if (callback != null) {
                            callback.onResult(json);
                        }

                        // 处理promo
                        if (CommonUtils2.isNotBlank(json)) {
                            TData<PromotionData> result = JsonUtils.fromJsonType(json, new TypeToken<TData<PromotionData>>() {
                            }.getType());
                            if (result != null) {
                                applyPromotion(appContext, result.getData());
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

            }
        });
    }
}
