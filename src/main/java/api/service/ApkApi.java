/*
 * Retrofit interface with one form-encoded POST that sends an apk id and a puid and delivers the
 * string reply through LiveData.
 */
package api.service;

import androidx.lifecycle.LiveData;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import app.net2.Resource2;

public interface ApkApi {

    /**
     * 获取apk信息
     */
    @FormUrlEncoded
    @POST("apis/apk/apkInfos.jspx")
    LiveData<Resource2<String>> loadApkInfos(@Field("apkid") String apkId, @Field("puid") String puid);
}
