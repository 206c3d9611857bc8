/*
 * Supplies home-screen configuration from remote endpoints through one lazily created shared
 * instance. The banner and recommended-ad requests return LiveData wrapped in Resource2, so
 * callers can observe loading, error and success. The micro config request returns nothing and
 * delivers its outcome to a Retrofit Callback. The ad request installs its own converter, which
 * passes the raw response text to parseRecommendAds; that method takes the object under the msg
 * key and maps it with Gson.
 */
package com.elnoren.mobile.study.home.config;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.config.bean.BannerBean;
import com.elnoren.mobile.study.home.config.bean.MicroConfig;
import com.elnoren.mobile.study.home.config.bean.RecommendAdsData;
import com.gartetor.util.StringUtils3;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import network.ResponseConverter;
import network.HttpClientBuilder;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.api3.HomeApi;

import com.google.gson.reflect.TypeToken;

import retrofit2.Callback;

public class HomeConfigRepository {

    public static volatile HomeConfigRepository instance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two racing threads from each building one. The volatile field makes the
     * finished object visible to other threads.
     */
    public static HomeConfigRepository getInstance() {
        if (instance == null) {
            synchronized (HomeConfigRepository.class) {
                if (instance == null) {
                    instance = new HomeConfigRepository();
                }
            }
        }
        return instance;
    }

    public LiveData<Resource2<TData<List<BannerBean>>>> fetchBanners() {
        return RetrofitProvider.createTokenRetrofit("https://home-yd.example/")
                .create(HomeApi.class).getBannerConfig("client");
    }


    /**
     * Built with HttpClientBuilder rather than createTokenRetrofit so the reply goes through the
     * converter below instead of the default JSON mapping.
     */
    public LiveData<Resource2<RecommendAdsData>> fetchRecommendAds() {
        return new HttpClientBuilder().setJsonConverter(new ResponseConverter<RecommendAdsData>() {
            @Override
            public RecommendAdsData convert(ResponseBody responseBody) throws IOException {
                String body = responseBody.string();
                return parseRecommendAds(body);
            }
        }).build(RetrofitProvider.ClientHolder.TOKEN_CLIENT, "https://home-yd.example/")
                .create(HomeApi.class)
                .getAdsRecommend();
    }

    /**
     * The request runs asynchronously, and its success or failure reaches the given callback.
     */
    public void fetchMicroConfig(String fid, Callback<TData<MicroConfig>> callback) {
        RetrofitProvider.createTokenRetrofit("https://guanli.example")
                .create(HomeApi.class)
                .getSiteType(fid)
                .enqueue(callback);
    }

    public static RecommendAdsData parseRecommendAds(String json) {
        return HomeConfigRepository.parseRecommendAdsData(json);
    }

    /**
     * Returns null for empty text, for a body with no msg object, and for any parse failure, so
     * callers must check for null. For example, {"msg":{"isSearch":1}} yields an object with
     * isSearch 1. {"msg":"x"} yields null, because optJSONObject returns null for a value that is
     * not an object.
     */
    public static RecommendAdsData parseRecommendAdsData(String json) {
        if (StringUtils3.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject data = new JSONObject(json).optJSONObject("msg");
            if (data != null) {
                // The anonymous TypeToken subclass keeps the generic type at runtime so Gson can
                // read it.
                return GsonHolder.gson().fromJson(data.toString(), new TypeToken<RecommendAdsData>() {
                }.getType());
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return null;
    }


}
