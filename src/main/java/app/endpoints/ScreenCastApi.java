/*
 * Retrofit interface for pushing course content, notes, topics, notices and commands to a screen,
 * and for reading the cast switch status. Annotated paths resolve against the base URL of the
 * Retrofit instance that creates it. Methods taking @Url skip that base and use the given URL or
 * path directly. Every @FormUrlEncoded POST sends its fields as a form body. All calls except the
 * status query return the raw body as a String for the caller to parse.
 */
package app.endpoints;

import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;

import app.net2.Resource2;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.Map;

public interface ScreenCastApi {
    /**
     * These three constants match DomainConfig's fixed xxtClassUrl, mobileLearnUrl and moocUrl
     * values.
     */
    String xxtBaseUrl = "https://x.eduhub.example/";
    String mobileLearnBaseUrl = "https://mobilelearn.eduhub.example/";
    String mooc1BaseUrl = "https://mooc1-api.eduhub.example/";

    @GET
    Call<String> fetchRawUrl(@Url String url);

    /**
     * The send argument goes out as the form field "opt".
     */
    @FormUrlEncoded
    @POST("apis/toScreen/courseCatalogToScreen")
    Call<String> sendCourseCatalog(@Field("courseId") String courseId, @Field("opt") int send);

    /**
     * Posts to teachPlanToScreen directly under the base URL, not under apis/toScreen. Retrofit
     * rejects a null key or value in the field map.
     */
    @FormUrlEncoded
    @POST("teachPlanToScreen")
    Call<String> sendTeachPlan(@FieldMap HashMap<String, String> param);

    /**
     * The Java names differ from the wire names: preview is sent as messageType and muteTime as
     * timeLong.
     */
    @FormUrlEncoded
    @POST("apis/toScreen/imMessageToScreen")
    Call<String> sendImMessage(@Field("panelid") String panelid, @Field("messageType") int preview, @Field("puid") String puid, @Field("timeLong") long muteTime, @Field("atime") long atime, @Field("opt") int opt);

    /**
     * subjectId is sent as "uuid" and option as "opt".
     */
    @FormUrlEncoded
    @POST("apis/toScreen/topicToScreen")
    Call<String> sendTopic(@Field("uuid") String subjectId, @Field("topicId") String topicId, @Field("opt") int option, @Field("isoUnit") int isoUnit, @Field("isoFid") String isoFid);

    @FormUrlEncoded
    @POST("apis/toScreen/noteToScreen")
    Call<String> sendNote(@Field("uuid") String uuid, @Field("opt") int option);

    @FormUrlEncoded
    @POST("apis/toScreen/documentToScreen")
    Call<String> sendDocument(@Field("url") String url, @Field("page") int page);

    /**
     * Media info (playable address) of a cast media item; the path is resolved against the base URL.
     */
    @GET
    Call<String> getMediaInfo(@Url String mediaInfoPath);

    /**
     * The uuid argument is sent as "idCode".
     */
    @FormUrlEncoded
    @POST("apis/toScreen/noticeToScreen")
    Call<String> sendNoticeToScreen(@Field("idCode") String uuid, @Field("opt") int option);

    /**
     * The only call with a typed result, so the Retrofit instance needs a converter that can build
     * ScreenCastStatusResponseResult. Map values become query strings through their toString.
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<ScreenCastStatusResponseResult> getScreenCastStatus(@QueryMap Map<String, Object> param);

    @GET
    Call<String> fetchUrl(@Url String paramString);

    @GET("apis/choiceClass/choice")
    Call<String> chooseClass(@Query("courseId") String courseId, @Query("classId") String classId);

    /**
     * Posts form fields to an absolute URL, as used with the URLs built in ScreenCastUrls.
     */
    @FormUrlEncoded
    @POST
    Call<String> postToUrl(@Url String url, @FieldMap Map<String, Object> map);

    @FormUrlEncoded
    @POST("apis/toScreen/sendCmdToClient")
    Call<String> sendCmd(@FieldMap Map<String, Object> map);


}
