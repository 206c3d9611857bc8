/*
 * Retrofit endpoints: three generic calls whose @Url argument replaces the base URL and which
 * return the raw body, plus one typed endpoint that returns LiveData.
 */
package network;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;

import app.net2.Resource2;

/**
 * 提供的最简单网络请求类
 */
public interface ApiService {

    /**
     * 默认的BaseUrl
     */
    String BASE_URL = "https://app.example/";

    @GET
    Call<ResponseBody> get(@Url String url);

    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);

    @FormUrlEncoded
    @POST
    Call<ResponseBody> postForm(@Url String url, @FieldMap Map<String, String> fields);

    /** Flips one right (by its code) of the user, as the privacy settings' updateUserRights does. */
    @GET("apis/user/updateUserRights")
    LiveData<Resource2<TData<String>>> toggleUserRight(@Query("uid") String uid, @Query("code") long code);
}
