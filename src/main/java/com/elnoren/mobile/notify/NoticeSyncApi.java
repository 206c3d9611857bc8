/*
 * Declares the notice sync endpoints: pushing local folders and notices up, pulling folder and
 * notice data down, fetching status changes, and managing drafts. The upload and pull methods each
 * take one @QueryMap, so the caller assembles the full parameter set, and they return a Call that
 * the caller must execute or enqueue. Draft, status and folder-list methods return
 * LiveData<Resource2<...>> through a call adapter instead.
 */
package com.elnoren.mobile.notify;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.notify.bean.PullFolderData;
import com.elnoren.mobile.notify.bean.PullNoticeData;
import com.elnoren.mobile.notify.bean.SyncDataInfo;
import com.elnoren.mobile.notify.bean.TListDraft;
import com.elnoren.mobile.notify.bean.UploadResult;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;

import app.net2.Resource2;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

/**
 * Description:公告同步api接口
 *
 */
public interface NoticeSyncApi {
    /**
     * Same string as NoticeApi.NOTICE_BASE_URL; it ends with "/" as Retrofit requires for relative
     * paths.
     */
    String BASE_URL = "https://notice.example/";


    @GET("apis/notice/uploadFolder")
    Call<TData<UploadResult>> uploadFolder(@QueryMap Map<String, String> map);


    /**
     * Pulls folder data down as TData<PullFolderData>; the same no-null map rule applies.
     */
    @GET("apis/notice/pullFolderData")
    Call<TData<PullFolderData>> pullFolderData(@QueryMap Map<String, String> map);
    /**
      * 获取草稿列表
      * @param map
      * @return
      */
    @GET("apis/draft/getNoticeDrafts")
    LiveData<Resource2<TData<TListDraft>>> getNoticeDrafts(@QueryMap Map<String, String> map);

    /**
     * 删除草稿列表
     * @param puid
     * @param uuid
     * @return
     */
    @GET("apis/draft/deleteNoticeDraftScheduled")
    LiveData<Resource2<TData<String>>> deleteNoticeDraftScheduled(@Query("puid") String puid,@Query("uuid") String uuid );



    /**
     * Whether the server still holds the notice (result 1), looked up by its id code.
     */
    @GET("apis/notice/checkNotice")
    Call<TData<String>> checkNotice(@Query("puid") String puid, @Query("idCode") String idCode);

    /**
     * 取消已读
     * @param puid
     * @param noticeId 公告id
     * @return
     */
    @GET("apis/notice/setNoticeUnread")
    Call<TData<String>> setNoticeUnread(@Query("puid") String puid, @Query("sid") String noticeId);


    /**
     * 公告&评论添加或取消点赞
     * @param map
     * @return
     */
    @GET("apis/notice/addOrCancelPraise")
    Call<TData<PraiseResult>> addOrCancelPraise(@QueryMap Map<String, String> map);

    /**
     * 获取公告状态改变的数据
     *
     * @param map
     * @return
     */
    @GET("apis/notice/getDataChangeStatus")
    LiveData<Resource2<TData<SyncDataInfo>>> getDataChangeStatus(@QueryMap Map<String, String> map);

    /**
     * Upload counterpart for notices; like uploadFolder, it sends the map as GET query parameters
     * and answers with TData<UploadResult>.
     */
    @GET("apis/notice/uploadNotice")
    Call<TData<UploadResult>> uploadNotice(@QueryMap Map<String, String> map);

    /**
     * Pulls notice data from the _v2 path, returned as a Call that the caller must run.
     */
    @GET("apis/notice/pullNoticeData_v2")
    Call<TData<PullNoticeData>> pullNoticeData(@QueryMap Map<String, String> map);

    /**
     * 获取文件夹下的数据
     *
     * @param puid
     * @param uuid
     * @return
     */
    @GET("apis/notice/getFolderNotices")
    LiveData<Resource2<TDataList<NoticeInfo>>> getFolderNotices(@Query("puid") String puid,
                                                                @Query("folderUUID") String uuid,
                                                                @Query("kw") String kw,
                                                                @Query("lastGetId") String lastGetId,
                                                                @Query("pageSize") String pageSize
    );

    /**
     * 上传草稿列表
     * @param params
     * @return
     */
    @FormUrlEncoded
    @POST("apis/draft/uploadNoticeDraft")
    LiveData<Resource2<TData<String>>> uploadNoticeDraft(@FieldMap Map<String, String> params);

    /**
     * 删除草稿
     * @param params
     * @return
     */
    @GET("apis/draft/deleteNoticeDraft")
    LiveData<Resource2<TData<String>>> deleteNoticeDraft(@QueryMap Map<String, String> params);

}
