package home.video;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.elnoren.library.data.DataModel;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import http.ApiParam;
import http.GetRequest;

import java.util.List;

import retrofit2.Call;

/**
 * Three GET endpoints. The two subject calls share one path; only the LiveData one sends start and
 * size for paging.
 */
public interface DataApi {
    // 志+视频
    @GetRequest("apis/data/getDataListByPuid")
    Call<DataModel<VideoListData>> getVideoListByPuid(
            @ApiParam("myPuid") String myPuid,
            @ApiParam("puid") String puid
    );

    /**
     * Returns LiveData instead of a Call, so the request runs when it is observed, not when a Call
     * is executed.
     */
    @GetRequest("service/subjectInterface/getSubjectByPuid")
    LiveData<Resource2<DataModel<List<Subject>>>> getSubjectsLive(
            @ApiParam("puid") String puid,
            @ApiParam("enc") String enc,
            @ApiParam("published") int published,
            @ApiParam("start") int start,
            @ApiParam("size") int size
    );

    // 课题
    @GetRequest("service/subjectInterface/getSubjectByPuid")
    Call<DataModel<List<Subject>>> getSubjects(
            @ApiParam("puid") String puid,
            @ApiParam("enc") String enc,
            @ApiParam("published") int published
    );
}
