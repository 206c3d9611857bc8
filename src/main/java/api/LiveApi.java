package api;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Requests of a live broadcast, keyed by its stream name and video id. Every answer is the raw JSON
 * text, which the live screens parse themselves.
 */
public interface LiveApi {
    /** Whether the broadcast is live, waiting or over. */
    @GET("live/getLiveStatus")
    LiveData<Resource2<String>> getLiveStatus(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** The broadcast's title and HTML introduction. */
    @GET("live/getLiveDetail")
    LiveData<Resource2<String>> getLiveDetail(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** The broadcast's settings (liveId, reward and forward switches ...). */
    @GET("live/getLiveInfo")
    LiveData<Resource2<String>> getLiveInfo(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** Keeps the viewer in the room; status "0" on the first call, "1" after. */
    @FormUrlEncoded
    @POST("live/heartbeat")
    LiveData<Resource2<String>> sendHeartbeat(@Field("streamName") String streamName, @Field("vdoid") String vdoid,
                                              @Field("puid") String puid, @Field("pic") String pic, @Field("name") String name,
                                              @Field("status") String status, @Field("courseId") String courseId,
                                              @Field("funconfig") String funconfig);

    @GET("live/leave")
    LiveData<Resource2<String>> leaveLive(@Query("streamName") String streamName, @Query("vdoid") String vdoid);

    /** Counts one view of the broadcast. */
    @GET("live/addViewRecord")
    LiveData<Resource2<String>> addViewRecord(@Query("liveId") String liveId);

    /** Marks the course job of this broadcast as watched by the user in the class. */
    @GET("live/recordJob")
    LiveData<Resource2<String>> recordJob(@Query("courseId") long courseId, @Query("knowledgeId") String knowledgeId,
                                          @Query("jobId") String jobId, @Query("liveId") String liveId,
                                          @Query("userId") long userId, @Query("classId") long classId);
}
