/*
 * Retrofit service definitions for two remote lookups keyed by puid: a video list and a list of
 * subjects. The Call methods are executed by the caller, while the LiveData method needs a
 * LiveData call adapter registered on the Retrofit instance that creates this interface; base URLs
 * come from that instance.
 */
package home.video;

import androidx.lifecycle.LiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;
import com.elnoren.mobile.personalinfo.dynamic.module.Subject;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;

import retrofit2.http.Query;
import retrofit2.http.GET;

import java.util.List;

import retrofit2.Call;

public interface DataApi {
    // 志+视频
    @GET("apis/data/getDataListByPuid")
    Call<TData<VideoListData>> getVideoListByPuid(
            @Query("myPuid") String myPuid,
            @Query("puid") String puid
    );

    /**
     * Hits the same path as getSubjects but also sends start and size for paging, and wraps the
     * response in Resource2 inside LiveData instead of returning a Call.
     */
    @GET("service/subjectInterface/getSubjectByPuid")
    LiveData<Resource2<TData<List<Subject>>>> getSubjectsLive(
            @Query("puid") String puid,
            @Query("enc") String enc,
            @Query("published") int published,
            @Query("start") int start,
            @Query("size") int size
    );

    // 课题
    @GET("service/subjectInterface/getSubjectByPuid")
    Call<TData<List<Subject>>> getSubjects(
            @Query("puid") String puid,
            @Query("enc") String enc,
            @Query("published") int published
    );
}
