/*
 * Queries live-stream password data by building a fresh Retrofit client for each call. Each client
 * gets a converter that reads the whole response body as text and parses it with JsonUtils into
 * the target bean. The caller gets LiveData from the LiveService2 method and observes it for the
 * Resource2-wrapped result.
 */
package app.live;

import androidx.lifecycle.LiveData;

import app.json.JsonUtils;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.mobile.live.bean.response.LorreRia;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import live.LiveService2;

import network.ResponseConverter;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * 直播密码相关的仓库类
 */

public final class LorreRiaRepository {

    /**
     * Sends liveId and pwd to the checkLorreRia endpoint on the zhibo base URL, and returns the
     * service's LiveData without waiting for the response.
     */
    public static LiveData<Resource2<LorreRia>> checkLorreRia(String liveId, String pwd) {
        return RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<LorreRia>() {
                    @Override
                    public LorreRia convert(ResponseBody responseBody) throws IOException {
                        // responseBody.string() reads the full body into memory and can be
                        // consumed only once, so the whole JSON document is parsed in one go.
                        return JsonUtils.fromJson(responseBody.string(), LorreRia.class);
                    }
                }).build("https://zhibo.example/")
                .create(LiveService2.class)
                .checkLorreRia(liveId, pwd);
    }

    /**
     * Uses a different base URL from checkLorreRia; the converter parses the whole body the same
     * way.
     */
    public static LiveData<Resource2<PwdVerification>> fetchPwdVerification(String liveId) {
        // Only the live id is sent here, to checkNewLorreRia; no password goes with it.
        return RetrofitProvider
                .createRetrofitBuilder()
                .setJsonConverter(new ResponseConverter<PwdVerification>() {
                    @Override
                    public PwdVerification convert(ResponseBody responseBody) throws IOException {
                        return JsonUtils.fromJson(responseBody.string(), PwdVerification.class);
                    }
                })
                .build("https://live.example/")
                .create(LiveService2.class)
                .checkNewLorreRia(liveId);
    }
}
