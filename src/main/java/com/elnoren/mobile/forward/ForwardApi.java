/*
 * Declares the Retrofit endpoints used when forwarding or sharing content: recording a forward,
 * checking a device binding, pushing a course or magazine as a JSON body, fetching share details
 * and running a content check. addForward returns a raw Call that the caller must enqueue or
 * execute itself. The other methods return LiveData wrapping Resource2, so the Retrofit instance
 * they are built on needs a call adapter that can produce LiveData.
 */
package com.elnoren.mobile.forward;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.forward.bean.ShareData;
import com.gartetor.to.TData;
import com.gartetor.to.TDataListNew;

import app.net2.Resource2;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ForwardApi {
    /**
     * Host roots kept as constants for building Retrofit instances. Every endpoint path below
     * starts with a slash, so Retrofit resolves it against the host root and ignores any path
     * segment in the chosen base URL.
     */
    String losBaseUrl = "https://los.bookhost.example/";
    String libBaseUrl = "https://lib.bookhost.example/";
    String devLibBaseUrl = "http://dev.lib.bookhost.example/";
    String devLosBaseUrl = "http://dev.los.bookhost.example/";
    String groupBaseUrl = "https://groupyd2.apphost.example/";
    String shareBaseUrl = "https://sharewh.apphost.example/";
    String noteBaseUrl = "https://noteyd.apphost.example/";

    /**
     * The three form fields are sent as given, and sourceInfo and destination are plain strings,
     * so the caller must serialize any structured value first. The raw ResponseBody is left for
     * the caller to parse and close.
     */
    @FormUrlEncoded
    @POST("/apis/forward/addForward")
    Call<ResponseBody> addForward(@Field("puid") String puid,
                                  @Field("sourceInfo") String sourceInfo,
                                  @Field("destination") String destination);

    /**
     * 设备绑定验证
     */
    @GET("/api/plat/device/bind/check")
    LiveData<Resource2<String>> checkDeviceBind(@Query("uid") String uid,
                                                @Query("puid") String puid);

    /**
     * 发送课程
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/api/plat/course/push")
    LiveData<Resource2<String>> pushCourse(@Body RequestBody requestBody);

    /**
     * 发送期刊
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST("/api/plat/magazine/push")
    LiveData<Resource2<String>> pushMagazine(@Body RequestBody requestBody);


    /**
     * shares is one string, so several shares must be joined or serialized by the caller.
     * needCount goes out as an int form field, and the converter on the Retrofit instance parses
     * the reply into a TDataListNew of ShareData.
     */
    @FormUrlEncoded
    @POST("/apis/share/getShare")
    LiveData<Resource2<TDataListNew<ShareData>>> getShare(@Field("puid") String puid,
                                                          @Field("shares") String shares,
                                                          @Field("needCount") int needCount);

    /**
     * 超级盾内容检测接口
     */
    @FormUrlEncoded
    @POST("/apis/superdun/superDunContentCheck")
    LiveData<Resource2<TData<String>>> checkSuperDunContent(@Field("puid") String puid,
                                                            @Field("json") String json);
}
