/*
 * Declares the Retrofit endpoints the course player uses. Annotated paths resolve against the base
 * address given when the client is built, while the @Url methods take a full address that
 * overrides it. Methods returning LiveData depend on a call adapter supplied by the builder that
 * creates the service, and the Call methods are enqueued by their callers.
 */
package com.elnoren.mobile.player.course.model;

import androidx.lifecycle.LiveData;

import com.elnoren.videoplayer.model.LanguageData;
import com.gartetor.loader.Result;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import app.net2.Resource2;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface PlayerApi {
    /**
     * Query template for String.format with eleven placeholders in a fixed order. duration and
     * isdrag are %d and need integer arguments; the rest are %s.
     */
    String REPORT_QUERY_FORMAT = "?otherInfo=%s&playingTime=%s&duration=%d&akid=null&jobid=%s&clipTime=%s&clazzId=%s&objectId=%s&userid=%s&isdrag=%d&enc=%s&rt=%s&dtype=Video&view=json";
    String CONVERT_SERVICE_URL = "https://convertservice.example/";

    @GET("richvideo/subtitle")
    Call<Result> getSubtitle(@Query("mid") String mid, @Query("view") String view);

    /**
     * Sent as a form-encoded POST. Its first field is courseid, unlike the next-video query, which
     * starts with clazzId, so callers must order their arguments to match.
     */
    @FormUrlEncoded
    @POST("knowledge/getknowledgecurvideo")
    LiveData<Resource2<Result<NextPlayerVideo>>> getCurrentKnowledgeVideo(@Field("courseid") String courseId,
                                                                           @Field("clazzid") String clazzid,
                                                                           @Field("knowledgeid") String knowledgeid,
                                                                           @Field("cpi") String cpi,
                                                                           @Field("mid") String mid);

    @GET("srt/querySrtResult")
    LiveData<Resource2<LanguageData>> querySubtitles(@Query("objectid") String objectId);

    @GET
    Call<Result> fetchResult(@Url String url);

    @GET
    Call<Result> fetchIgnoringResult(@Url String url);

    @GET("knowledge/getnextknowledgevideo")
    LiveData<Resource2<Result<NextPlayerVideo>>> getNextKnowledgeVideo(@Query("clazzId") String clazzId,
                                                                       @Query("courseId") String courseId,
                                                                       @Query("knowledgeId") String knowledgeId,
                                                                       @Query("cardId") String cardId,
                                                                       @Query("cpi") String cpi,
                                                                       @Query("attachmentId") String attachmentId,
                                                                       @Query("isPhone") int isPhone);

    /**
     * Returns the body unconverted so it can be streamed to disk.
     */
    @GET
    Call<ResponseBody> downloadFile(@Url String url);

    @GET
    Call<Result> reportDotServerUrl(@Url String url);
}
