/*
 * Declares Retrofit endpoints for talent lists, recommended resources, subscription counts and
 * ordering, custom folders, activity data and special courses. Each returns LiveData of Resource2
 * around a response bean. GET methods send their arguments as query parameters, and the
 * @FormUrlEncoded methods send every map entry as a form field. The constants hold host roots for
 * callers.
 */
package app.api4;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;
import com.elnoren.mobile.attention.model.SharedData;
import com.elnoren.mobile.resource.RecommendSubscripData;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.SubscribePublicCnt;
import com.elnoren.mobile.resource.TalentData;
import com.elnoren.mobile.resource.bean.RecommendResourceList;
import com.elnoren.mobile.resource.bean.SortResult;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Data2;
import com.gartetor.loader.Data3;
import com.gartetor.loader.Result;
import com.gartetor.to.TMsg;

import okhttp3.ResponseBody;

import retrofit2.http.Query;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

import java.util.List;
import java.util.Map;

public interface ResourceApi {


    String APPS_URL = "https://apps.edu-platform.example/";
    String REC_URL = "https://rec.edu-platform.example/";
    String SPECIAL_URL = "https://special.edu-platform.example/";

    /**
     * The Java parameter limit is sent under the pageSize key.
     */
    @GET("apis/user/getUserTalents")
    LiveData<Resource2<Data2<TalentData>>> getUserTalents(
            @Query("page") int page,
            @Query("pageSize") int limit,
            @Query("praiseStatus") int praiseStatus);


    /**
     * With encoded = true, puid is inserted into the path without escaping, so callers must pass
     * an already encoded value; a slash inside it would add a path segment.
     */
    @GET("api/subject/recommend2/{puid}")
    LiveData<Resource2<Result<RecommendResourceList>>> getRecommendResources(
            @Path(value = "puid", encoded = true) String puid,
            @Query("cpage") int cpage,
            @Query("size") int size);

    @GET("apis/subscribe/getCntForPubSub.jspx")
    LiveData<Resource2<Result<List<SubscribePublicCnt>>>> getSubscribePublicCnt(@Query("puids") String companyId);

    /**
     * Posting to "." targets the base URL itself with an empty body, and the raw ResponseBody is
     * returned unparsed.
     */
    @POST(".")
    LiveData<Resource2<ResponseBody>> postToBaseUrl();

    @FormUrlEncoded
    @POST("apis/subscribe/addSubscribe.jspx")
    LiveData<Resource2<Result<Resource>>> addSubscribe(@FieldMap Map<String, String> requestParams);

    @GET("apis/activity/dataActivity")
    LiveData<Resource2<Data2<SharedData>>> getActivityData(
            @Query("uid") String uid,
            @Query("puid") String puid,
            @Query("page") int page,
            @Query("pageSize") int pageSize);

    @FormUrlEncoded
    @POST("apis/subscribe/addCustomFolder.jspx")
    LiveData<Resource2<TMsg<Resource>>> addCustomFolder(@FieldMap Map<String, String> params);

    @GET("apis/special/getSpecial")
    LiveData<Resource2<Data3<RecommendSubscripData>>> getSpecialCourse(
            @Query("courseId") String courseId,
            @Query("fields") String fields,
            @Query("version") String version);

    /**
     * version travels in the query string while the ordering entries go in the form body.
     */
    @FormUrlEncoded
    @POST("apis/subscribe/moveSubscribeOrder.jspx")
    LiveData<Resource2<Data1<SortResult>>> moveSubscribeOrder(
            @Query("version") String versions, @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("apis/subscribe/updateCustomFolder.jspx")
    LiveData<Resource2<TMsg<Resource>>> updateCustomFolder(@FieldMap Map<String, String> params);
}
