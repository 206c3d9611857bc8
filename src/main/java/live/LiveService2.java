package live;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.live.bean.response.LorreRia;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import app.net2.Resource2;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

import okhttp3.ResponseBody;

import retrofit2.Call;

/**
 * Retrofit declarations of the HTTP calls for live sessions: watch progress, status, viewer
 * counts, passwords, course chapters and resources. Most return LiveData<Resource2<…>>, which
 * Retrofit can only build through a call adapter registered for that type. getRawByUrl and
 * updateLiveStatus return plain Call objects that the caller executes or enqueues. Paths starting
 * with "/" resolve from the host root and drop any path on the base URL, while the others are
 * appended to the base URL's path.
 */
public interface LiveService2 {
    @GET("/liveAPI/checkNewLorreRia")
    LiveData<Resource2<PwdVerification>> checkNewLorreRia(@Query("liveId") String liveId);

    @FormUrlEncoded
    @POST("/live/checkPwd")
    LiveData<Resource2<LorreRia>> checkLorreRia(@Field("liveId") String liveId, @Field("pwd") String password);

    /**
     * watchMoment and drag are written into the query string as their decimal text.
     */
    @GET("apis/live/put/watchMoment")
    LiveData<Resource2<String>> putWatchMoment(@Query("liveId") String liveId, @Query("streamName") String streamName, @Query("vdoid") String vdoid, @Query("watchMoment") long watchMoment, @Query("drag") int drag);

    @GET("apis/live/createLive")
    LiveData<Resource2<String>> createLive(@Query("source") String source, @Query("sourceKey") String sourceKey, @Query("title") String title);

    @GET("live/xxt/watch/update")
    LiveData<Resource2<String>> updateWatchStatus(@Query("liveId") String liveId);

    @GET
    LiveData<Resource2<String>> getByUrl(@Url String url);

    @GET("liveAPI/selectLiveReplayTime")
    LiveData<Resource2<String>> selectReplayTime(@Query("streamName") String streamName);

    /**
     * The time, version and sn parameters are sent exactly as the caller passes them; this
     * interface does not compute them.
     */
    @GET("api/course/download/chapterList")
    LiveData<Resource2<String>> getChapterList(@Query("courseId") String courseId, @Query("fid") String fid, @Query("puid") String puid, @Query("time") String time, @Query("version") String version, @Query("sn") String sn);
    @GET("/apis/live/watching/counts")
    LiveData<Resource2<String>> getWatchingCounts(@Query("streamName") String streamName, @Query("vdoid") String vdoid);


    @GET("api/timestamp")
    LiveData<Resource2<String>> getTimestamp();

    /**
     * Parameter names differ from query names here: puid is sent as "uid" and clazzId as
     * "classId".
     */
    @GET("apis/live/saveOrUpdateKnowledgeLiveJobStudent")
    LiveData<Resource2<String>> saveKnowledgeLiveJob(@Query("courseId") long courseId, @Query("knowledgeid") String knowledgeid, @Query("jobid") String jobid, @Query("liveId") String liveId, @Query("uid") long puid, @Query("classId") long clazzId);

    @GET("live/yunshi/get")
    LiveData<Resource2<String>> getYunshiInfo(@Query("infoId") String infoId);

    @GET("/apis/live/watch/end")
    LiveData<Resource2<String>> endWatch(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    @GET("liveAPI/getlivestatus")
    LiveData<Resource2<String>> getLiveStatus(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    @GET("api/live/status")
    LiveData<Resource2<String>> getLiveStatusByCourse(@Query("courseId") String courseId, @Query("roomId") String roomId, @Query("liveId") String liveId, @Query("puid") String puid, @Query("fid") String fid, @Query("time") String time, @Query("version") String version, @Query("sn") String sn);

    @GET("api/course/download/resourceInfo")
    LiveData<Resource2<String>> getResourceInfo(@Query("puid") String puid, @Query("courseId") String courseId, @Query("chapterId") String chapterId, @Query("fid") String fid, @Query("time") String time, @Query("version") String version, @Query("sn") String sn);

    @GET("liveAPI/newLiveDetail")
    LiveData<Resource2<String>> getLiveDetail(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** The live's viewer page: data.viewerUrl. */
    @GET("live/getViewerUrl")
    LiveData<Resource2<String>> getViewerUrl(@Query("liveId") String liveId);

    @GET("live/watch/counts")
    LiveData<Resource2<String>> getWatchCounts(@Query("liveId") String liveId);

    /**
     * The ResponseBody is returned unconverted, so the caller must read it fully or close it to
     * release the connection.
     */
    @GET
    Call<ResponseBody> getRawByUrl(@Url String url);

    /**
     * Returns Call<String>, so the Retrofit instance needs a converter that yields String for this
     * response.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateLiveStatus")
    Call<String> updateLiveStatus(@Field("streamName") String streamName, @Field("vdoid") String vdoid, @Field("liveStatus") int liveStatus, @Field("forbiddenReview") int forbiddenReview);

    @GET("api/live/authorize")
    LiveData<Resource2<String>> authorizeLive(@Query("courseId") String courseId, @Query("chapterId") String chapterId, @Query("roomId") String roomId, @Query("puid") String puid, @Query("fid") String fid, @Query("liveId") String liveId, @Query("time") String time, @Query("version") String version, @Query("playType") int playType, @Query("sn") String sn);

    /**
     * uid is sent under the form key "puid", and every other field keeps its Java name.
     */
    @FormUrlEncoded
    @POST("liveAPI/updateOnlineCount")
    LiveData<Resource2<String>> updateOnlineCount(@Field("streamName") String streamName,
                                                  @Field("vdoid") String vdoid,
                                                  @Field("puid") String uid,
                                                  @Field("iconUrl") String iconUrl,
                                                  @Field("userName") String userName,
                                                  @Field("isStart") String isStart,
                                                  @Field("courseId") String courseId,
                                                  @Field("funConfig") String funConfig);

}
