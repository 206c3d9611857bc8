/*
 * Declares the Retrofit endpoints of the notice service: composing, sending, editing, recalling,
 * pinning and deleting notices, managing folders and their filter rules, replies and praises,
 * reader lists and read logs, and the user's display mode. Most methods return
 * LiveData<Resource2<...>>, which Retrofit can only produce through a call adapter factory
 * registered on the Retrofit instance, and callers get results by observing it. getUserConfig,
 * setUserConfig and getNotice instead return a plain Call that the caller must enqueue or execute
 * itself. The name sent to the server comes from each @Query, @Field or @FieldMap key, not from
 * the Java parameter name; for example, getReaders sends its folderId argument as s_noticeId.
 * Form-encoded POST methods pair @FormUrlEncoded with @Field or @FieldMap, while GET methods put
 * every argument in the query string.
 */
package com.elnoren.mobile.notify;

import androidx.lifecycle.LiveData;

import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.group.ReplyPosition;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.NotePraiseUser;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.notify.bean.ExternalReadDetailsInfo;
import com.elnoren.mobile.notify.bean.ExternalReadListInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.notify.bean.NoticeDetailsPersonnel;
import com.elnoren.mobile.notify.bean.NoticeReadInfo;
import com.elnoren.mobile.notify.bean.NoticeReadResult;
import com.elnoren.mobile.notify.bean.NoticeSendAuthInfo;
import com.elnoren.mobile.notify.bean.PullFilter;
import com.elnoren.mobile.notify.bean.TDataReaderList;
import com.elnoren.mobile.notify.bean.TListNewData;
import com.elnoren.mobile.notify.bean.TNoticeData;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

/**
 * Description:公告api接口
 */
public interface NoticeApi {
    String NOTICE_BASE_URL = "https://notice.example/";
    String GROUP_BASE_URL = "https://groupyd.example/";
    String SHARE_BASE_URL = "https://sharewh.example/";

    /**
     * 获取公告发送权限和发送参数信息
     *
     * @param puid
     * @return
     */
    @GET("apis/notice/getNoticeSendAuth")
    LiveData<Resource2<TData<List<NoticeSendAuthInfo>>>> getNoticeSendAuthList(@Query("puid") String puid,
                                                                               @Query("sourceType") String sourceType,
                                                                               @Query("noticeId") String noticeId,
                                                                               @Query("remindTypes") String remindTypes);

    /**
     * Pages through the circles the user manages, filtered by kw and paged by page and pageSize.
     * maxW and mems_magnitude are ints, so they are always in the query, even when 0. A null
     * String argument such as searchKey is left out of the URL by Retrofit, whereas an empty
     * string still sends "kw=" with no value. Example: puid "7", maxW 0, mems_magnitude 1, kw
     * null, page 2 and pageSize 20 give ?puid=7&maxW=0&mems_magnitude=1&page=2&pageSize=20.
     */
    @GET("apis/circle/myManageCircle")
    LiveData<Resource2<TDataList<Group>>> getManageCircles(@Query("puid") String puid,
                                                           @Query("maxW") int maxW,
                                                           @Query("mems_magnitude") int mems_magnitude,
                                                           @Query("kw") String searchKey,
                                                           @Query("page") int pageNum,
                                                           @Query("pageSize") int pageSize);

    @POST("apis/notice/sendNoticeAttachment")
    LiveData<Resource2<TData<NoticeInfo>>> uploadNoticeAttachment(@Body MultipartBody body);

    /**
     * 接口 先上传文件
     * 返回 objectid 和attachment 服务器端文件id
     */
    @FormUrlEncoded
    @POST("apis/notice/sendNoticeAttachment")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeAttachment(@Field("puid") String puid,
                                                                @Field("uuid") String uuid,
                                                                @FieldMap Map<String, String> params);

    /**
     * 添加文件夹
     *
     * @param folder_name 文件夹名称
     * @param rules       过滤规则
     * @return
     */
    @GET("apis/notice/addFolder")
    LiveData<Resource2<TData<Folders>>> addFolder(@Query("puid") String puid,
                                                  @Query("folder_name") String folder_name,
                                                  @Query("rules") String rules);


    /**
     * 文件夹编辑
     *
     * @param puid
     * @param folder_uuid 文件夹id
     * @param folder_name 文件夹名称
     * @param top         是否置顶文件夹,不为空表示文件夹置顶
     * @return
     */
    @GET("apis/notice/updateFolder")
    LiveData<Resource2<TData<Folders>>> updateFolder(@Query("puid") String puid,
                                                     @Query("folder_uuid") String folder_uuid,
                                                     @Query("folder_name") String folder_name,
                                                     @Query("top") String top);


    /**
     * 添加/取消收藏
     *
     * @param puid
     * @param idCode
     * @param collect 是否收藏状态，1是收藏状态，0是非收藏状态
     * @return
     */
    @GET("apis/notice/addOrCancelCollect")
    LiveData<Resource2<TData>> addOrCancelCollect(@Query("puid") String puid,
                                                  @Query("idCode") String idCode,
                                                  @Query("collect") String collect);

    /**
     * 发布后公告再次提醒
     *
     * @param puid
     * @param noticeId
     * @return
     */
    @GET("apis/notice/sendNoticeRemind")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeRemind(@Query("puid") String puid,
                                                            @Query("noticeId") String noticeId,
                                                            @Query("send_msg_email") String send_msg_email,
                                                            @Query("send_msg_sms") String send_msg_sms,
                                                            @Query("send_msg_voice") String send_msg_voice,
                                                            @Query("send_msg_app") String send_msg_app,
                                                            @Query("send_msg_wx") String send_msg_wx,
                                                            @Query("puids") String puids,
                                                            @Query("un_puids") String un_puids
    );

    /**
     * 文件夹重新排序
     *
     * @return
     */
    @GET("apis/notice/folderOrder")
    LiveData<Resource2<TData<Folders>>> reorderFolders(@Query("puid") String puid,
                                                       @Query("folderOrders") String folderOrders);


    /**
     * 添加文件夹过滤规则
     *
     * @param puid
     * @param folderId
     * @param rules
     * @return
     */
    @GET("apis/notice/addFilter")
    LiveData<Resource2<TData<String>>> addFilter(@Query("puid") String puid,
                                                 @Query("folderId") String folderId,
                                                 @Query("rules") String rules);


    /**
     * 获取用户的通知展示模式数据，无需登录
     */
    @FormUrlEncoded
    @POST("apis/notice/getUserConfig")
    Call<ResponseBody> getUserConfig(@Field("puid") int puid);

    /**
     * 阅读日志统计
     */
    @GET("apis/share/readLogTong")
    LiveData<Resource2<TListNewData<ExternalReadListInfo>>> getExternalReadList(@Query("type") String type,
                                                                                @Query("sid") String id,
                                                                                @Query("needCount") String needCount);


    /**
     * 阅读日志详情
     */
    @GET("apis/share/readLogList")
    LiveData<Resource2<TListNewData<ExternalReadDetailsInfo>>> getReadLogList(@Query("type") String type,
                                                                              @Query("sid") String id,
                                                                              @Query("browserType") String browserType,
                                                                              @Query("offVal") String offVal,
                                                                              @Query("pageSize") String pageSize);

    /**
     * 获取阅读日志信息
     *
     * @param puid
     * @param datas 参数格式: friendId&attachmentId&objectId,多组参数传递用-隔开
     * @return
     */
    @GET("apis/notice/getNoticeReadDetails")
    LiveData<Resource2<TData<List<NoticeReadInfo>>>> getNoticeReadDetails(@Query("puid") String puid,
                                                                          @Query("datas") String datas);

    /**
     * 取消公告置顶
     *
     * @param puid
     * @param noticeId
     * @param sid
     * @return
     */
    @GET("apis/notice/cancelNoticeTop")
    LiveData<Resource2<TData<NoticeInfo>>> cancelNoticeTop(@Query("puid") String puid,
                                                           @Query("noticeId") String noticeId,
                                                           @Query("sid") String sid);

    /**
     * 逻辑或物理删除文件夹
     *
     * @return
     */
    @FormUrlEncoded
    @POST("apis/notice/delOrResRecycle")
    LiveData<Resource2<TData<String>>> deleteOrRecycleNotice(@Field("puid") String puid,
                                                             @Field("params") String ids,
                                                             @Field("type") int type);

    /**
     * 获取回复列表
     *
     * @param idCode
     * @param id
     * @param puid
     * @param lastValue
     * @param pageSize
     * @param order
     * @param maxW
     * @param from      1:表示获取面板数据
     * @return
     */
    @GET("apis/notice/getReplys_v2")
    LiveData<Resource2<TDataList<TopicReply>>> getReplies(@Query("puid") String idCode,
                                                          @Query("noticeId") String id,
                                                          @Query("sid") String puid,
                                                          @Query("lastValue") String lastValue,
                                                          @Query("pageSize") String pageSize,
                                                          @Query("order") String order,
                                                          @Query("maxW") String maxW,
                                                          @Query("from") String from);

    /**
     * 编辑公告
     *
     * @param puid
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("apis/notice/updateNotice")
    LiveData<Resource2<TData<NoticeInfo>>> updateNotice(@Field("puid") String puid,
                                                        @FieldMap Map<String, String> map);

    /**
     * 发布公告
     *
     * @param multipartBody
     * @return
     */
    @POST("apis/notice/sendNotice")
    LiveData<Resource2<TData<NoticeInfo>>> sendNotice(@Body MultipartBody multipartBody);

    /**
     * 移动通知到不同的文件夹
     *
     * @param puid
     * @param folder_uuid 要移动到的目标文件夹id
     * @param noticeIds   要移动的公告id
     */
    @GET("apis/notice/addNoticeToFolder")
    LiveData<Resource2<TData<Folders>>> addNoticeToFolder(@Query("puid") String puid,
                                                          @Query("folder_uuid") String folder_uuid,
                                                          @Query("noticeIds") String noticeIds);

    /**
     * 发布班级活动公告
     *
     * @param puid
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("active/publishActiveNotice")
    LiveData<Resource2<Result<String>>> publishActiveNotice(@Field("puid") String puid,
                                                            @Field("data") String map);


    /**
     * 获取文件夹过滤规则
     *
     * @param puid
     * @param folderId
     * @return
     */
    @GET("apis/notice/getFilters")
    LiveData<Resource2<TData<PullFilter>>> getFilters(@Query("puid") String puid,
                                                      @Query("folderId") String folderId,
                                                      @Query("lastId") String lastId);


    /**
     * 获取所有点赞人列表
     *
     * @param puid
     * @param type       1:表示公告点赞
     * @param relationId 点赞的公告id
     * @return
     */
    @GET("apis/notice/getPraises_v2")
    LiveData<Resource2<TDataList<NotePraiseUser>>> getPraiseUsers(@Query("puid") String puid,
                                                                  @Query("type") String type,
                                                                  @Query("relationId") String relationId,
                                                                  @Query("lastId") String lastId,
                                                                  @Query("pageSize") String pageSize,
                                                                  @Query("order") String order,
                                                                  @Query("page") String page);


    /**
     * 获取用户文件夹
     *
     * @param puid
     * @return
     */
    @GET("apis/notice/getFolders")
    LiveData<Resource2<List<Folders>>> getFolders(@Query("puid") String puid);

    /**
     * 用于查看公告详情
     */
    @GET("apis/notice/getNotice")
    Call<TMsg<NoticeInfo>> getNotice(@Query("sendTag") int sendTag,
                                     @Query("puid") String puid,
                                     @Query("id") String idCode,
                                     @Query("sid") String id,
                                     @Query("maxW") String maxW);

    /**
     * 获取当前通知的分页以及延迟接口
     *
     * @param puid
     * @param noticeId
     * @param replyId  选中评论id,当为空时表示获取第一页作为延迟
     * @param from     1:表示获取面板数据
     * @return
     */
    @GET("apis/notice/getReplyPageNumber_v2")
    LiveData<Resource2<TData<ReplyPosition>>> getReplyPageNumber(@Query("puid") String puid,
                                                                 @Query("noticeId") String noticeId,
                                                                 @Query("replyId") String replyId,
                                                                 @Query("from") String from);


    /**
     * 获取公告未读读者列表
     *
     * @param puid
     * @param noticeId
     * @param sid
     * @return
     */
    @GET("apis/notice/getOtherReaders")
    LiveData<Resource2<TListData<ContactPersonInfo>>> getOtherReaders(@Query("puid") String puid,
                                                                      @Query("noticeId") String noticeId,
                                                                      @Query("sid") String sid,
                                                                      @Query("kw") String kw,
                                                                      @Query("lastId") String lastId,
                                                                      @Query("pageSize") String pageSize);


    /**
     * 删除单个或多个文件夹
     *
     * @param puid
     * @param ids
     * @return
     */
    @FormUrlEncoded
    @POST("apis/notice/deleteFolderV2")
    LiveData<Resource2<TData<Folders>>> deleteFolders(@Field("puid") String puid,
                                                      @Field("folderUuids") String ids,
                                                      @Field("noticeIds") String noticeIds);

    /**
     * 发布公告
     *
     * @param puid
     * @param map
     * @return
     */
    @FormUrlEncoded
    @POST("apis/notice/sendNotice")
    LiveData<Resource2<TData<NoticeInfo>>> sendNoticeForm(@Field("puid") String puid,
                                                          @Field("uuid") String station,
                                                          @FieldMap Map<String, String> map);


    /**
     * Deletes a reply. Because this is a GET, puid, idCode and replyId all travel in the URL query
     * string rather than in a body, and any null argument is dropped from it. Pinning and
     * unpinning a reply name it by replyId alone, while deletion also passes idCode. The
     * TData<String> result arrives wrapped in Resource2 through LiveData, like most methods here.
     */
    @GET("apis/notice/replyDelete_v2")
    LiveData<Resource2<TData<String>>> deleteReply(@Query("puid") String puid,
                                                   @Query("idCode") String idCode,
                                                   @Query("replyId") String replyId);


    /**
     * 返回人员列表
     */
    @GET("apis/notice/getSendNoticeParams")
    LiveData<Resource2<TData<NoticeDetailsPersonnel>>> getSendNoticeParams(@Query("puid") String puid,
                                                                           @Query("noticeId") String id);

    /**
     * 获取公告发送权限和发送参数信息
     *
     * @param puid
     * @return
     */
    @GET("apis/notice/getNoticeSendAuth")
    LiveData<Resource2<TData<NoticeSendAuthInfo>>> getNoticeSendAuth(@Query("puid") String puid,
                                                                     @Query("sourceType") String sourceType,
                                                                     @Query("noticeId") String noticeId);

    /**
     * 撤回公告
     *
     * @param puid     当前用户id
     * @param noticeId 需要撤回的公告id
     * @param id       圈id
     */
    @GET("apis/notice/recallNotice")
    LiveData<Resource2<TData<NoticeInfo>>> recallNotice(@Query("puid") String puid,
                                                        @Query("noticeId") String noticeId,
                                                        @Query("sid") String id);

    /**
     * 查看公告列表
     */
    @GET("apis/notice/myNotices_v2")
    LiveData<Resource2<TData<TNoticeData>>> getMyNotices(@Query("puid") String puid,
                                                         @Query("lastGetId") String lastGetId,
                                                         @Query("type") String type,
                                                         @Query("notice_type") String notice_type,
                                                         @Query("from") String from,
                                                         @Query("folderId") String folderId,
                                                         @Query("read") String read,
                                                         @Query("kw") String kw,
                                                         @Query("tag") String tag,
                                                         @Query("pageSize") String pageSize,
                                                         @Query("page") String page,
                                                         @Query("mMaxW") String mMaxW,
                                                         @Query("contSize") String contSize);


    /**
     * 删除公告
     * sendTag 状态
     * noticeId 公告id
     */
    @GET("apis/notice/deleteNotice")
    LiveData<Resource2<TMsg<String>>> deleteNotice(@Query("puid") String puid,
                                                   @Query("noticeId") String id,
                                                   @Query("sendTag") String sendTag);

    /**
     * sendTag 指明类型
     * idCode 能找到页面的id
     */
    @GET("apis/notice/getNotice")
    LiveData<Resource2<TMsg<NoticeInfo>>> getNoticeWithUpdateTime(@Query("sendTag") int sendTag,
                                                                  @Query("puid") String puid,
                                                                  @Query("id") String idCode,
                                                                  @Query("sid") String id,
                                                                  @Query("s_noticeId") String s_noticeId,
                                                                  @Query("maxW") String maxW,
                                                                  @Query("updateTime") String updateTime);


    /**
     * 设置用户的通知展示模式
     */
    @FormUrlEncoded
    @POST("apis/notice/setUserConfig")
    Call<ResponseBody> setUserConfig(@Field("puid") int puid,
                                     @Field("mode") int mode);

    /**
     * 公告置顶
     *
     * @param puid
     * @param noticeId
     * @param sid
     * @return
     */
    @GET("apis/notice/setNoticeTop")
    LiveData<Resource2<TData<NoticeInfo>>> setNoticeTop(@Query("puid") String puid,
                                                        @Query("noticeId") String noticeId,
                                                        @Query("sid") String sid);


    /**
     * 删除文件夹过滤规则
     *
     * @param puid
     * @param folderId
     * @param filterId
     * @return
     */
    @GET("apis/notice/deleteFilter")
    LiveData<Resource2<TData<String>>> deleteFilter(@Query("puid") String puid,
                                                    @Query("folderId") String folderId,
                                                    @Query("filterId") String filterId);


    /**
     * 编辑公告的回复列表置顶
     *
     * @param puid
     * @param replyId 回复id
     * @return
     */
    @GET("apis/notice/replySetTop")
    LiveData<Resource2<TData<NoticeReplyTopResult>>> setReplyTop(@Query("puid") String puid,
                                                                 @Query("replyId") String replyId);


    /**
     * 阅读公告
     *
     * @param puid
     * @param noticeId 公告id
     * @param sid
     * @return
     */
    @GET("apis/notice/readNotice")
    LiveData<Resource2<TData<NoticeReadResult>>> readNotice(@Query("puid") String puid,
                                                            @Query("noticeId") String noticeId,
                                                            @Query("sid") String sid);

    /**
     * 取消编辑公告的回复列表置顶
     *
     * @param puid
     * @param replyId 回复id
     * @return
     */
    @GET("apis/notice/replyCancelTop")
    LiveData<Resource2<TData<NoticeReplyTopResult>>> cancelReplyTop(@Query("puid") String puid,
                                                                    @Query("replyId") String replyId);


    /**
     * 公告&评论添加或取消点赞
     *
     * @param puid
     * @param type       1:表示公告点赞,2:表示评论点赞
     * @param relationId 点赞的公告id或者评论id
     * @param isPraise   是否点赞,0:取消点赞,1:添加点赞
     * @return
     */
    @GET("apis/notice/addOrCancelPraise")
    LiveData<Resource2<TData<PraiseResult>>> addOrCancelPraise(@Query("puid") String puid,
                                                               @Query("type") String type,
                                                               @Query("relationId") String relationId,
                                                               @Query("isPraise") String isPraise);


    /**
     * 发布公告
     *
     * @param puid
     * @param data
     */
    @FormUrlEncoded
    @POST("notice/sendNotice")
    LiveData<Resource2<Result<String>>> sendNoticeLegacy(@Field("puid") String puid,
                                                         @Field("data") String data);

    /**
     * 查看阅读公告的用户列表
     *
     * @param puid
     * @param noticeId
     * @param folderId
     * @param fromUser
     * @param kw
     * @param lastId
     * @param pageSize
     * @param page
     */
    @GET("apis/notice/getReaders_v2")
    LiveData<Resource2<TDataReaderList>> getReaders(@Query("puid") String puid,
                                                    @Query("noticeId") String noticeId,
                                                    @Query("s_noticeId") String folderId,
                                                    @Query("isread") String fromUser,
                                                    @Query("kw") String kw,
                                                    @Query("lastId") String lastId,
                                                    @Query("pageSize") String pageSize,
                                                    @Query("page") String page);
}
