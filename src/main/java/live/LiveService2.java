package live;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.live.bean.response.LorreRia;
import com.elnoren.mobile.live.bean.response.PwdVerification;

import app.net2.Resource2;

import ey.c;
import ey.e_2;
import ey.f_2;
import ey.o_2;
import ey.t_2;
import ey.y_2;

import okhttp3.ResponseBody;

import retrofit2.Call;

public interface LiveService2 {
    /**
     * Paths beginning with "/" resolve from the base URL's host root; the others are appended to
     * the base URL's path.
     */
    @f_2("/liveAPI/checkNewLorreRia")
    LiveData<Resource2<PwdVerification>> checkNewLorreRia(@t_2("liveId") String liveId);

    /**
     * Form-encoded POST; each field annotation becomes one form field.
     */
    @e_2
    @o_2("/live/checkPwd")
    LiveData<Resource2<LorreRia>> checkLorreRia(@c("liveId") String liveId, @c("pwd") String password);

    @f_2("apis/live/put/watchMoment")
    LiveData<Resource2<String>> putWatchMoment(@t_2("liveId") String liveId, @t_2("streamName") String streamName, @t_2("vdoid") String vdoid, @t_2("watchMoment") long watchMoment, @t_2("drag") int drag);

    @f_2("apis/live/createLive")
    LiveData<Resource2<String>> createLive(@t_2("source") String source, @t_2("sourceKey") String sourceKey, @t_2("title") String title);

    @f_2("live/xxt/watch/update")
    LiveData<Resource2<String>> updateWatchStatus(@t_2("liveId") String liveId);

    /**
     * Requests the full URL passed in, ignoring any relative path.
     */
    @f_2
    LiveData<Resource2<String>> getByUrl(@y_2 String url);

    @f_2("liveAPI/selectLiveReplayTime")
    LiveData<Resource2<String>> selectReplayTime(@t_2("streamName") String streamName);

    /**
     * Several download and status calls send time, version and sn together; these come from the
     * caller and are sent unchanged as query parameters.
     */
    @f_2("api/course/download/chapterList")
    LiveData<Resource2<String>> getChapterList(@t_2("courseId") String courseId, @t_2("fid") String fid, @t_2("puid") String puid, @t_2("time") String time, @t_2("version") String version, @t_2("sn") String sn);
    @f_2("/apis/live/watching/counts")
    LiveData<Resource2<String>> getWatchingCounts(@t_2("streamName") String streamName, @t_2("vdoid") String vdoid);


    @f_2("api/timestamp")
    LiveData<Resource2<String>> getTimestamp();

    /**
     * The Java parameters puid and clazzId are sent under the query names "uid" and "classId".
     */
    @f_2("apis/live/saveOrUpdateKnowledgeLiveJobStudent")
    LiveData<Resource2<String>> saveKnowledgeLiveJob(@t_2("courseId") long courseId, @t_2("knowledgeid") String knowledgeid, @t_2("jobid") String jobid, @t_2("liveId") String liveId, @t_2("uid") long puid, @t_2("classId") long clazzId);

    @f_2("live/yunshi/get")
    LiveData<Resource2<String>> getYunshiInfo(@t_2("infoId") String infoId);

    @f_2("/apis/live/watch/end")
    LiveData<Resource2<String>> endWatch(@t_2("streamName") String streamName, @t_2("vdoid") String vdoid);

    @f_2("liveAPI/getlivestatus")
    LiveData<Resource2<String>> getLiveStatus(@t_2("streamName") String streamName, @t_2("vdoid") String vdoid);

    @f_2("api/live/status")
    LiveData<Resource2<String>> getLiveStatusByCourse(@t_2("courseId") String courseId, @t_2("roomId") String roomId, @t_2("liveId") String liveId, @t_2("puid") String puid, @t_2("fid") String fid, @t_2("time") String time, @t_2("version") String version, @t_2("sn") String sn);

    @f_2("api/course/download/resourceInfo")
    LiveData<Resource2<String>> getResourceInfo(@t_2("puid") String puid, @t_2("courseId") String courseId, @t_2("chapterId") String chapterId, @t_2("fid") String fid, @t_2("time") String time, @t_2("version") String version, @t_2("sn") String sn);

    @f_2("liveAPI/newLiveDetail")
    LiveData<Resource2<String>> getLiveDetail(@t_2("streamName") String streamName, @t_2("vdoid") String vdoid);

    @f_2("live/watch/counts")
    LiveData<Resource2<String>> getWatchCounts(@t_2("liveId") String liveId);

    /**
     * Returns a Call instead of LiveData, so the caller runs it and must close the ResponseBody.
     */
    @f_2
    Call<ResponseBody> getRawByUrl(@y_2 String url);

    /**
     * Synchronous-capable Call; liveStatus and forbiddenReview are sent as integer form fields.
     */
    @e_2
    @o_2("liveAPI/updateLiveStatus")
    Call<String> updateLiveStatus(@c("streamName") String streamName, @c("vdoid") String vdoid, @c("liveStatus") int liveStatus, @c("forbiddenReview") int forbiddenReview);

    @f_2("api/live/authorize")
    LiveData<Resource2<String>> authorizeLive(@t_2("courseId") String courseId, @t_2("chapterId") String chapterId, @t_2("roomId") String roomId, @t_2("puid") String puid, @t_2("fid") String fid, @t_2("liveId") String liveId, @t_2("time") String time, @t_2("version") String version, @t_2("playType") int playType, @t_2("sn") String sn);

    /**
     * All fields are strings, isStart included, and they are sent as form text.
     */
    @e_2
    @o_2("liveAPI/updateOnlineCount")
    LiveData<Resource2<String>> updateOnlineCount(@c("streamName") String streamName,
                                                  @c("vdoid") String vdoid,
                                                  @c("puid") String uid,
                                                  @c("iconUrl") String iconUrl,
                                                  @c("userName") String userName,
                                                  @c("isStart") String isStart,
                                                  @c("courseId") String courseId,
                                                  @c("funConfig") String funConfig);

}
