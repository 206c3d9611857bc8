/*
 * Declares the HTTP requests of a cloud-disk client as a Retrofit interface, and Retrofit
 * generates the implementation at runtime. Each method's annotations give the verb, the path
 * relative to the base URL (or a whole address passed through @Url), and how arguments become
 * query parameters, form fields, headers or a multipart body. Methods come in two styles: a
 * Call<T> is an unstarted request that the caller must execute or enqueue, while
 * LiveData<Resource2<T>> relies on a call adapter registered on the Retrofit instance to start the
 * request and publish its outcome. Many endpoints are declared more than once, differing only in
 * return style, result type or argument order. The interface keeps no state, and the user's puid
 * is passed into almost every call.
 */
package app.dalnetia;

import androidx.lifecycle.LiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.QuestionInfo;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCommonListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateFolderResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCreateShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudFolderShareResponse;
import com.elnoren.mobile.dalnetia.bean.CloudListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;
import com.elnoren.mobile.dalnetia.bean.CloudThirdDataResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserAuthResponse;
import com.elnoren.mobile.dalnetia.bean.CloudUserListResponse;
import com.elnoren.mobile.dalnetia.bean.CloudZipResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.MoocFileCrcResponse;
import com.elnoren.mobile.dalnetia.bean.PPTClassResponseResult;
import com.elnoren.study.screencast.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatusResponse;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import retrofit2.http.Query;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;

/**
 * Request interface of the cloud disk service.
 */
public interface DalneTiaApi {
    @POST("upload/share")
    Call<String> uploadToShare(@Body MultipartBody body);

    @GET
    Call<Result> fetchResultByUrl(@Url String url);

    /**
     * Same request as fetchResultByUrl, but returned as LiveData, so the registered call adapter
     * starts it and observers receive the wrapped outcome instead of the caller executing a Call.
     */
    @GET
    LiveData<Resource2<Result>> loadResultByUrl(@Url String url);

    /**
     * Unlike fetchResultByUrl, the converter here must produce a Resource2<String> from the
     * response body, while the request stays an unstarted Call.
     */
    @GET
    Call<Resource2<String>> fetchStringByUrl(@Url String url);

    @POST("")
    Call<String> uploadToUrl(@Url String url, @HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * Builds the same request as uploadToUrl from the same arguments in the same order; the two
     * differ only in name.
     */
    @POST("")
    Call<String> postToUrl(@Url String url, @HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * Same request as uploadToUrl with the body and header arguments swapped. Their types differ,
     * so an argument list written in uploadToUrl's order does not compile here.
     */
    @POST("")
    Call<String> uploadToUrlWithHeaderList(@Url String url, @Body MultipartBody body, @HeaderMap Map<String, String> headers);

    /**
     * Posts to the upload path of the base URL with extra headers. Unlike uploadFileWithHeaders,
     * it converts the reply into CloudUploadResponse rather than a String.
     */
    @POST("upload")
    Call<CloudUploadResponse> uploadFileForResponse(@HeaderMap Map<String, String> headers, @Body MultipartBody body);

    @GET("")
    Call<MoocFileCrcResponse> getMoocCrcStatusCall(@Url String url, @Query("puid") String puid, @Query("crc") String crc);

    /**
     * LiveData twin of getMoocCrcStatusCall, with the same URL and query rules.
     */
    @GET("")
    LiveData<Resource2<MoocFileCrcResponse>> getMoocCrcStatus(@Url String url, @Query("puid") String puid, @Query("crc") String crc);

    /**
     * Same request shape as uploadToUrl, but the reply is converted into CloudUploadResponse
     * instead of being kept as a String.
     */
    @POST("")
    Call<CloudUploadResponse> uploadToUrlForResponse(@Url String url, @HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * Form-encoded call to api/newfle. fs and date are longs sent as their decimal text, and a
     * null String field is omitted from the form rather than sent empty. createFile posts the same
     * fields to the same path as LiveData, with its parameters in the same order.
     */
    @FormUrlEncoded
    @POST("api/newfle")
    Call<CloudUploadResponse> createFileCall(@Field("puid") String puid, @Field("fs") long fs, @Field("fndest") String fndest, @Field("fnorigin") String fnorigin, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid);

    /**
     * Posts to api/share/newfle, as createShareFile and createShareFileRecord do, but the argument
     * order varies among them. Here and in createShareFileRecord, shareid and crc come before the
     * size and name. createShareFile takes the size and name right after puid. Tracing it:
     * createShareFileCall(p, s, c, 10L, n, f) and createShareFile(p, 10L, n, s, c, f) build the
     * same form.
     */
    @FormUrlEncoded
    @POST("api/share/newfle")
    Call<CloudUploadResponse> createShareFileCall(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fs") long fs, @Field("fn") String fn, @Field("fldid") String fldid);

    /**
     * favoriteType is an int sent as its decimal text. extinfo travels as one string field, so any
     * structure inside it is encoded by the caller.
     */
    @FormUrlEncoded
    @POST("api/newExtinfoFile")
    Call<CloudBaseResponse> createExtinfoFileByPuid(@Field("fldid") String fldid, @Field("puid") String puid, @Field("type") String type, @Field("name") String name, @Field("extinfo") String extinfo, @Field("favoriteType") int favoriteType);

    /**
     * Shared-folder form of createExtinfoFileByPuid: the same fields plus shareid, with shareid
     * placed second, posted to api/share/newExtinfoFile.
     */
    @FormUrlEncoded
    @POST("api/share/newExtinfoFile")
    Call<CloudBaseResponse> createShareExtinfoFile(@Field("fldid") String fldid, @Field("shareid") String shareid, @Field("puid") String puid, @Field("type") String type, @Field("name") String name, @Field("extinfo") String extinfo, @Field("favoriteType") int favoriteType);

    /**
     * Call variant of getMediaInfo; it uses the same path and query names, so the two produce
     * identical requests.
     */
    @GET("api/media/info")
    Call<CloudMediaResponse> getMediaInfoCall(@Query("puid") String puid, @Query("fleid") String fleid, @Query("objectid") String objectid);

    /**
     * page, size, addrec and showCollect are ints sent as decimal query values. getShareContent
     * and listSarepanFiles fix showCollect=1 inside their path strings, while this method lets the
     * caller choose the value.
     */
    @GET("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listMyDirAndFiles(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size, @Query("addrec") int addrec, @Query("showCollect") int showCollect);

    /**
     * Sends only fldid and puid, with no page or size, unlike listDirs.
     */
    @GET("api/getSharedDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listSharedDirAndFiles(@Query("fldid") String fldid, @Query("puid") String puid);

    /**
     * Same two query parameters, in the same order, as listSharedDirAndFiles, sent to
     * api/getShareDirs.
     */
    @GET("api/getShareDirs")
    LiveData<Resource2<CloudListResponse>> listShareDirs(@Query("fldid") String fldid, @Query("puid") String puid);

    /**
     * Paged folder listing whose argument order is puid then fldid, the reverse of
     * listSharedDirAndFiles and listShareDirs. Both are Strings, so swapping them still compiles.
     */
    @GET("api/getDirs")
    LiveData<Resource2<CloudListResponse>> listDirs(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size);

    /**
     * Shared-folder version of listDirs, with shareid placed between puid and fldid. All three are
     * Strings, so their order must be kept by hand.
     */
    @GET("api/share/getDirs")
    LiveData<Resource2<CloudListResponse>> listShareFolderDirs(@Query("puid") String puid, @Query("shareid") String shareid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size);

    //刷新token
    @GET("api/token/uservalid")
    Call<UserToken> fetchUserTokenCall();

    /**
     * LiveData twin of fetchUserTokenCall, hitting the same api/token/uservalid path with no
     * parameters.
     */
    @GET("api/token/uservalid")
    LiveData<Resource2<UserToken>> fetchUserToken();

    //重命名
    @FormUrlEncoded
    @POST("api/sarepan/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameSarepanFile(@Field("puid") String puid, @Field("name") String new_name, @Field("resid") String resid, @Field("fid") String fid);

    /**
     * The nname argument is sent as form field name, and resid identifies the resource. A null
     * name is dropped from the form instead of being sent empty.
     */
    @FormUrlEncoded
    @POST("api/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameResource(@Field("puid") String puid,
                                                        @Field("name") String nname,
                                                        @Field("resid") String resid);

    /**
     * Same fields as renameResource plus shareid, posted to api/share/rename.
     */
    @FormUrlEncoded
    @POST("api/share/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameShareResource(@Field("puid") String puid,
                                                        @Field("name") String nname,
                                                        @Field("resid") String resid,
                                                        @Field("shareid") String shareid);

    //重置分享码
    @GET("api/share/updateincode")
    LiveData<Resource2<DalneTiaFile1>> updateShareCode(@Query("puid") String puid, @Query("shareid") String shareid);

    //删除分享资源
    @GET("api/share/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteShareResources(@Query("puid") String puid, @Query("shareid") String shareid, @Query("resids") String resourceId);

    //移除加入的分享
    @GET("api/share/removeJoinedShares")
    LiveData<Resource2<CloudBaseResponse>> removeJoinedShares(@Query("puid") String puid, @Query("shareids") String shareids);

    //删除资源
    @GET("api/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteResources(@Query("puid") String puid, @Query("resids") String resourceId);

    //删除分享成员
    @GET("api/share/delusers")
    LiveData<Resource2<CloudBaseResponse>> deleteShareUsers(@Query("puid") String puid, @Query("shareid") String shareid, @Query("users") String resids);

    //获取(分享)文件对应的下载地址
    @GET("api/getDownloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getDownloadUrl(@Query("puid") String puid, @Query("fleid") String fleid);

    /**
     * Arguments go out in the order puid, sarepuid, objectid, fleid. All are Strings, so
     * misordering them compiles but sends the wrong values.
     */
    @GET("api/share/downloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getShareDownloadUrl(@Query("puid") String puid, @Query("sarepuid") String sarePuid, @Query("objectid") String objectId, @Query("fleid") String fleId);

    /**
     * Builds exactly the same request as getShareDownloadUrl. Only the result differs: the
     * response body is kept as a String instead of a CloudDetailsResponse.
     */
    @GET("api/share/downloadUrl")
    LiveData<Resource2<String>> getShareDownloadString(@Query("puid") String puid, @Query("sarepuid") String sarePuid, @Query("objectid") String objectId, @Query("fleid") String fleId);

    /**
     * Looks up by objectid and puid, without a fleid, through api/objectid2DownloadUrl.
     */
    @GET("api/objectid2DownloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getDownloadUrlByObjectId(@Query("puid") String puid, @Query("objectid") String objectId);

    // 获取用户文件的属性
    @GET("api/extfilesInfo")
    LiveData<Resource2<CloudObject>> getExtFilesInfo(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    // 获取用户文件的属性
    @GET("api/extfilesInfo")
    LiveData<Resource2<TData<List<CloudObject>>>> getExtFilesInfoList(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    // 获取用户文件的属性
    @GET("api/extfilesInfo")
    LiveData<Resource2<Result>> getExtFilesResult(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    // 获取用户文件的属性
    @GET("api/extfilesInfo")
    LiveData<Resource2<DalneTiaFile1>> getExtFilesInfoFile(@Query("resids") String resids, @Query("puid") String puid, @Query("objectId") String objectId);

    // 获取用户题目的属性
    @GET("")
    LiveData<Resource2<TData<QuestionInfo>>> getQuestionInfo(@Url String url, @Query("uid") String id, @Query("resId") String resourceId, @Query("objectId") String objectId);

    // 获取(分享)文件的转换信息
    @GET("api/media/info")
    LiveData<Resource2<CloudMediaResponse>> getMediaInfo(@Query("puid") String puid, @Query("fleid") String fleid, @Query("objectid") String objectId);

    // 获取音视频时长
    @FormUrlEncoded
    @POST("api/convert/getMediaDurations")
    LiveData<Resource2<CloudListResponse>> getMediaDurations(@FieldMap Map<String, String> stringStringMap);

    // 判断MD5数值是否已经存在
    @GET("api/crcstatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStatus(@Query("puid") String puid, @Query("crc") String crc);

    // 判断MD5数值是否已经存在
    @GET("api/crcstatus")
    Call<FileCrcResponse> getCrcStatusCall(@Query("puid") String puid, @Query("crc") String crc);

    // 判断用户文件MD5数值是否已经存在
    @GET("api/crcStorageStatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStorageStatus(@Query("puid") String puid, @Query("crc") String crc);

    // 判断用户文件MD5数值是否已经存在
    @GET("api/crcStorageStatus")
    Call<FileCrcResponse> getCrcStorageStatusCall(@Query("puid") String puid, @Query("crc") String crc);

    /**
     * Form-posts fid, puid and folderId, in an order that differs from deleteFolderAuthMembers,
     * which starts with puid.
     */
    @FormUrlEncoded
    @POST("api/sharepan/getFolderAuthMembers")
    LiveData<Resource2<CloudUserListResponse>> getFolderAuthMembers(@Field("fid") String fid, @Field("puid") String puid, @Field("folderId") String folderId);

    /**
     * All fields come from the map, so the caller must supply every key the endpoint expects. A
     * null map, key or value makes Retrofit throw IllegalArgumentException, and an empty map
     * yields a form with no fields.
     */
    @FormUrlEncoded
    @POST("api/sharepan/addFolderAuthMembers")
    LiveData<Resource2<CloudBaseResponse>> addFolderAuthMembers(@FieldMap Map<String, String> stringStringMap);

    /**
     * ids carries the members to remove as one string, so joining several identifiers is up to the
     * caller.
     */
    @FormUrlEncoded
    @POST("api/sharepan/deleteFolderAuthMembers")
    LiveData<Resource2<CloudBaseResponse>> deleteFolderAuthMembers(@Field("puid") String puid, @Field("fid") String fid, @Field("folderId") String folderId, @Field("ids") String ids);

    /**
     * memberAuthArray is sent as a single form field, so the caller serialises the whole set of
     * member permissions into it.
     */
    @FormUrlEncoded
    @POST("api/sharepan/saveFolderMemberAuth")
    LiveData<Resource2<CloudBaseResponse>> saveFolderMemberAuth(@Field("puid") String puid, @Field("fid") String fid, @Field("folderId") String folderId, @Field("memberAuthArray") String memberAuthArray);

    // 根据crc号获取fleid及对应url(如果易存储中crc对应的存在已有文件)
    @FormUrlEncoded
    @POST("api/crc2fle")
    LiveData<Resource2<CloudUploadResponse>> createFileFromCrc(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fnorigin") String fileName, @Field("date") long date, @Field("crc") String crc);

    // 根据crc号获取fleid及对应url(如果易存储中crc对应的存在已有文件)
    @FormUrlEncoded
    @POST("api/crc2fle")
    Call<CloudUploadResponse> createFileFromCrcCall(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fnorigin") String fileName, @Field("date") long date, @Field("crc") String crc);

    // 上传文件至云盘
    @FormUrlEncoded
    @POST("api/newfle")
    LiveData<Resource2<CloudUploadResponse>> createFile(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fndest") String fileNameDest, @Field("fnorigin") String fileNameOrigin, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid);

    // 上传文件至分享目录
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> createShareFile(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fn") String fileName, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fldid") String fldid);

    // 上传文件至分享目录
    @FormUrlEncoded
    @POST("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> createShareFileRecord(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fs") long fileSize, @Field("fn") String fileName, @Field("fldid") String fldid);

    // 上传文件至易存储
    @POST("upload/sarepan")
    Call<String> uploadToSarepan(@Body MultipartBody body);

    //查看分享详情
    @GET("api/share/content?showCollect=1")
    LiveData<Resource2<CloudListResponse>> getShareContent(@Query("puid") String puid, @Query("shareid") String shareid, @Query("fldid") String fldid, @Query("size") int size, @Query("page") int page);

    // 创建文件夹
    @FormUrlEncoded
    @POST("api/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createFolder(@Field("puid") String puid, @Field("name") String fldName, @Field("pntid") String pntid);

    // 在分享目录中创建文件夹
    @FormUrlEncoded
    @POST("api/share/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolder(@Field("puid") String puid, @Field("name") String fldName, @Field("fldid") String fldid, @Field("shareid") String shareid);

    /**
     * Plain multipart upload to the upload path with no extra headers; the reply is kept as a
     * String.
     */
    @POST("upload")
    Call<String> uploadFile(@Body MultipartBody body);

    /**
     * Same request as uploadFileWithHeaders, with the two parameters in the opposite order.
     */
    @POST("upload")
    Call<String> uploadFileWithHeaderList(@Body MultipartBody body, @HeaderMap Map<String, String> headers);

    /**
     * Adds the header map to the upload request. uploadFileForResponse sends the same request but
     * converts the reply to CloudUploadResponse.
     */
    @POST("upload")
    Call<String> uploadFileWithHeaders(@HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * Posts the caller's multipart body to upload/uploadfile, a different path from uploadFile's
     * upload.
     */
    @POST("upload/uploadfile")
    Call<String> uploadFileData(@Body MultipartBody body);

    // 创建分享
    @FormUrlEncoded
    @POST("api/share/create")
    LiveData<Resource2<CloudCreateShareResponse>> createShare(@Field("puid") String puid, @Field("resids") String resouces, @Field("type") String type, @Field("vt") String vt);

    // 取消分享
    @FormUrlEncoded
    @POST("api/share/cancel")
    LiveData<Resource2<CloudBaseResponse>> cancelShare(@Field("puid") String puid, @Field("shareids") String resouces);

    /**
     * The query name here is shareId with a capital I, while most share calls send shareid;
     * Retrofit sends the name exactly as written.
     */
    @GET("api/share/getShareFolderUserRole")
    LiveData<Resource2<CloudUserAuthResponse>> getShareFolderUserRole(@Query("puid") String puid, @Query("shareId") String shareId);

    /**
     * Queries by puid, fid and folderId, and returns the same CloudUserAuthResponse type as
     * getShareFolderUserRole.
     */
    @GET("api/sarepan/getUserAuth")
    LiveData<Resource2<CloudUserAuthResponse>> getSarepanUserAuth(@Query("puid") String puid, @Query("fid") String fid, @Query("folderId") String folderId);

    /**
     * The path starts with apis/ rather than api/, so it resolves under a different prefix of the
     * base URL.
     */
    @GET("apis/user/getUserByPuid")
    LiveData<Resource2<SharePersonListResponse>> getUserByPuid(@Query("puid") String puid);

    // 创建分享
    @GET("api/share/create")
    LiveData<Resource2<CloudFolderShareResponse>> createFolderShare(@Query("puid") String puid, @Query("resids") String resouces, @Query("type") String type, @Query("vt") String vt, @Query("pantype") String pantype);

    //置顶
    @GET("api/setupTop")
    LiveData<Resource2<CloudBaseResponse>> setTopFile(@Query("puid") String uid, @Query("fileinfoId") String fileinfoId, @Query("parentId") String parentId);

    //取消置顶
    @GET("api/cancalTop")
    LiveData<Resource2<CloudBaseResponse>> cancelTop(@Query("puid") String puid, @Query("fileinfoId") String fileinfoId, @Query("parentId") String parentId);

    //置顶排序
    @FormUrlEncoded
    @POST("api/setupTopSort")
    LiveData<Resource2<CloudBaseResponse>> setTopSort(@Field("puid") String puid, @Field("parentId") String parentId, @Field("fileinfoIds") String fileinfoIds, @Field("topsorts") String topsorts);

    //资源排序
    @FormUrlEncoded
    @POST("api/userFileSort")
    LiveData<Resource2<CloudBaseResponse>> sortUserFiles(@Field("puid") String puid, @Field("parentId") String parentId, @Field("fileinfoIds") String fileinfoIds, @Field("sorts") String sorts);

    // 复制粘贴
    @GET("api/sarepan/save")
    LiveData<Resource2<UnitCloudSaveResponse>> saveSarepanResources(@Query("puid") String puid, @Query("resids") String resouces, @Query("frompuid") String fromPuid, @Query("fldid") String fldId, @Query("fid") String fid);

    // 复制粘贴
    @FormUrlEncoded
    @POST("api/share/save2share")
    LiveData<Resource2<CloudBaseResponse>> saveShareToPan(@FieldMap HashMap<String, Object> params);

    /**
     * Arguments go out in the order puid, type, fs, name, date, crc, fldid, fid. fs and date are
     * longs and the rest are Strings, all sent as form fields.
     */
    @FormUrlEncoded
    @POST("api/sarepan/newfle")
    LiveData<Resource2<CloudUploadResponse>> createSarepanFile(@Field("puid") String puid, @Field("type") String type, @Field("fs") long fs, @Field("name") String name, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid, @Field("fid") String fid);

    //资源分享
    @FormUrlEncoded
    @POST("api/share/save")
    LiveData<Resource2<CloudBaseResponse>> saveShareToTarget(@Field("puid") String puid, @Field("shareid") String shareid, @Field("target") String target, @Field("resids") String resids);

    /**
     * The targetId argument is sent under the query name fldid, and resids carries the resources
     * to move as one string.
     */
    @GET("api/share/move")
    LiveData<Resource2<CloudListResponse>> moveShareResources(@Query("puid") String puid, @Query("fldid") String targetId, @Query("shareid") String shareid, @Query("resids") String resids);

    //移动
    @GET("api/move")
    LiveData<Resource2<CloudListResponse>> moveResources(@Query("puid") String puid, @Query("fldid") String fldid, @Query("resids") String resids);

    //易存储移动
    @GET("api/sarepan/move")
    LiveData<Resource2<CloudListResponse>> moveSarepanResources(@Query("puid") String puid, @Query("fldid") String fldid, @Query("resids") String resids, @Query("fid") String fid);

    // 复制粘贴
    @FormUrlEncoded
    @POST("api/batchSaveRes")
    LiveData<Resource2<CloudBaseResponse>> batchSaveResources(@FieldMap HashMap<String, Object> params);

    // 复制粘贴
    @FormUrlEncoded
    @POST("api/share/savefrom")
    LiveData<Resource2<CloudBaseResponse>> saveShareFrom(@FieldMap HashMap<String, Object> params);

    // update share info
    @FormUrlEncoded
    @POST("api/share/editShareFolderInfo")
    LiveData<Resource2<CloudBaseResponse>> editShareFolderInfo(@FieldMap HashMap<String, Object> params);

    // save share resources into another share
    @FormUrlEncoded
    @POST("api/share/saveShare2Share")
    LiveData<Resource2<CloudBaseResponse>> saveShareToShare(@Field("puid") String puid, @Field("fldid") String fldid, @Field("shareid") String shareid, @Field("fromshareid") String fromshareid, @Field("resids") String resids);

    /**
     * The last argument is sent as form field puidRoleArray, whatever its Java name. It, vt and
     * shareType are plain strings whose content format is set by the caller.
     */
    @FormUrlEncoded
    @POST("api/newShareFld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolderWithType(@Field("puid") String puid,
                                                                             @Field("name") String name,
                                                                             @Field("pntid") String pntid,
                                                                             @Field("shareType") String shareType,
                                                                             @Field("vt") String vt,
                                                                             @Field("puidRoleArray") String puidRoiArray);

    /**
     * Takes seven String queries. The first argument goes out as resid, the third as frompuid and
     * the fourth as resids; because all are Strings, a swapped order compiles silently.
     */
    @GET("api/checkAndCreateShare")
    LiveData<Resource2<CloudFolderShareResponse>> checkAndCreateShare(@Query("resid") String resouces, @Query("puid") String puid, @Query("frompuid") String shareFromPuid, @Query("resids") String resp, @Query("type") String type, @Query("vt") String vt, @Query("pantype") String pantype);

    /**
     * Same argument layout as moveShareResources, with targetId sent as fldid, but sent to
     * api/share/copyUserRes2Share.
     */
    @GET("api/share/copyUserRes2Share")
    LiveData<Resource2<CloudListResponse>> copyUserResToShare(@Query("puid") String puid, @Query("fldid") String targetId, @Query("shareid") String shareid, @Query("resids") String resids);

    /**
     * The resids argument is sent under the singular name resid. The source and target are each
     * given by a share id and a puid, and the mixed-case path is sent exactly as written.
     */
    @GET("api/share/CopyshareToshare")
    LiveData<Resource2<CloudListResponse>> copyShareToShare(@Query("puid") String puid, @Query("resid") String resids, @Query("fromshareid") String fromshareid, @Query("targetshareid") String targetshareid, @Query("frompuid") String frompuid, @Query("targetpuid") String targetpuid, @Query("targetFldid") String targetFldid);

    /**
     * page, size and showCreator are ints sent as decimal query values.
     */
    @GET("api/share/userslist")
    LiveData<Resource2<SharePersonListResponse>> listShareUsers(@Query("puid") String puid, @Query("shareid") String shareid, @Query("page") int page, @Query("size") int size, @Query("showCreator") int showCreator);

    // 获取版权
    @GET("api/belonger")
    LiveData<Resource2<CloudCopyRightResponse>> getCopyRight(@Query("objectid") String objectId);

    /**
     * shareId is capitalised here, as in getShareFolderUserRole, and the roleArray argument goes
     * out as puidRoleArray.
     */
    @FormUrlEncoded
    @POST("api/share/JoinShareFolder")
    LiveData<Resource2<CloudBaseResponse>> joinShareFolder(@Field("puid") String puid, @Field("shareId") String shareId, @Field("puidRoleArray") String roleArray);

    //检查云盘和分享里是否存在同名文件同名文件夹
    @FormUrlEncoded
    @POST("api/checkFiles")
    Call<String> checkFiles(@Field("puid") String puid, @Field("fid") String msg, @Field("fileArray") String folderPath);

    //上传网络文件
    @FormUrlEncoded
    @POST("upload/saveUrlResource")
    Call<CloudBaseResponse> saveUrlResource(@Field("puid") String puid, @Field("resourcePath") String resourcePath, @Field("resourceName") String resourceName, @Field("resourcetype") String resourcetype, @Field("fldid") String fldid, @Field("topuid") String topuid);

    //文件夹信息
    @GET("api/sarepan/dirlist")
    LiveData<Resource2<CloudListResponse>> listSarepanDirectory(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size, @Query("fid") String id);

    //易存储文件
    @GET("api/sarepan/list?showCollect=1")
    LiveData<Resource2<CloudListResponse>> listSarepanFiles(@Query("puid") String puid, @Query("fldid") String fldid, @Query("page") int page, @Query("size") int size, @Query("fid") String id);

    //易存储文件夹创建
    @FormUrlEncoded
    @POST("api/sarepan/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createSarepanFolder(@Field("puid") String puid, @Field("name") String fld_name, @Field("fldid") String fldid, @Field("fid") String id);

    //第三方接口
    @FormUrlEncoded
    @POST
    LiveData<Resource2<CloudThirdDataResponse>> fetchThirdPartyData(@Url String url, @Field("name") String id);

    //第三方接口
    @GET
    LiveData<Resource2<CloudListResponse>> fetchCloudListByUrl(@Url String url);

    //第三方接口
    @GET
    LiveData<Resource2<CloudListResponse>> fetchCloudDirectoryByUrl(@Url String url);

    // 易存储删除资源
    @GET("api/sarepan/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteSarepanResources(@Query("puid") String puid, @Query("resids") String resouces, @Query("fid") String fid);

    //第三方接口
    @GET("")
    LiveData<Resource2<DalneTiaFile1>> fetchUrlData(@Url String url);

    //PPT发起课堂获取数据
    @FormUrlEncoded
    @POST("widget/teachingPlan/cloudPptBeginClass")
    LiveData<Resource2<PPTClassResponseResult>> beginCloudPptClass(@Field("pptData") String pptData);

    //资源解压缩
    @GET("api/unZipAndRar")
    LiveData<Resource2<CloudZipResponse>> unzipResource(@Query("resid") String resids, @Query("puid") String puid, @Query("frompuid") String fromPuid, @Query("parentid") String parentId, @Query("visibility") boolean mergeFile);

    /**
     * Takes no arguments and sends a GET to apis/toScreen/toScreenSwitchStatus. As a Call, it does
     * nothing until executed or enqueued, and the converter must produce
     * Resource2<ScreenCastStatusResponseResult>.
     */
    @GET("apis/toScreen/toScreenSwitchStatus")
    Call<Resource2<ScreenCastStatusResponseResult>> getScreenCastStatus();

/**
 * Every form field comes from the map, and a null map, key or value makes Retrofit throw when the
 * request is built.
 */
@FormUrlEncoded
@POST("api/favorite/getUserFavoriteStatus")
LiveData<Resource2<SubscribeStatusResponse>> getFavoriteStatus(@FieldMap Map<String, String> body);

    /**
     * Same map-driven form as getFavoriteStatus, posted to api/favorite/delUserFavorite.
     */
    @FormUrlEncoded
    @POST("api/favorite/delUserFavorite")
    LiveData<Resource2<CloudBaseResponse>> removeUserFavorite(@FieldMap Map<String, String> body);

    /**
     * resids is one string field, so several resources must be joined by the caller.
     */
    @FormUrlEncoded
    @POST("api/recyclebin/delres")
    LiveData<Resource2<CloudBaseResponse>> deleteRecycledResources(@Field("puid") String puid, @Field("resids") String reource);

    /**
     * Paged recycle-bin listing. Its result type is CloudCommonListResponse, not the
     * CloudListResponse used by the folder listings.
     */
    @GET("api/recyclebin/list")
    LiveData<Resource2<CloudCommonListResponse>> listRecycleBin(@Query("puid") String puid, @Query("page") int page, @Query("size") int size);

    /**
     * Takes the same two fields as deleteRecycledResources but posts them to
     * api/recyclebin/restore.
     */
    @FormUrlEncoded
    @POST("api/recyclebin/restore")
    LiveData<Resource2<CloudBaseResponse>> restoreRecycledResources(@Field("puid") String puid, @Field("resids") String reource);

    /**
     * Sends only puid. A null puid is skipped like any null field, which leaves the form body
     * empty.
     */
    @FormUrlEncoded
    @POST("api/recyclebin/empty")
    LiveData<Resource2<CloudBaseResponse>> emptyRecycleBin(@Field("puid") String puid);

    // 更新简介
    @FormUrlEncoded
    @POST("api/belonger/updateSelf")
    LiveData<Resource2<CloudBaseResponse>> updateBelongerIntro(@Field("objectid") String objectid, @Field("puid") String puid, @Field("intro") String intro);

    // Calls of the cloud/belrafen request classes (once named dalnetia.DalneTiaService).
    @GET("api/getMyFiles")
    LiveData<Resource2<CloudListResponse>> queryFileList(@Query("fldid") String fldid, @Query("puid") String puid);

    /**
     * Takes fldid then puid, the same order as queryFileList and the reverse of listDirs.
     */
    @GET("api/getMyDirs")
    LiveData<Resource2<CloudListResponse>> queryFolderList(@Query("fldid") String fldid, @Query("puid") String puid);

    /**
     * personList goes in the query string, so a long list lengthens the URL itself rather than a
     * request body.
     */
    @GET("api/sharepan/getFolderMembers")
    LiveData<Resource2<CloudUserListResponse>> queryFolderMembers(@Query("personList") String personList, @Query("puid") String puid, @Query("fid") String fid);

    /**
     * Looks up the cloud files of several resources at once: "puid" and "resArray" (a JSON array
     * of the resources) are sent as form fields.
     */
    @FormUrlEncoded
    @POST("api/resourcesInfo")
    LiveData<Resource2<CloudListResponse>> getResourceInfo(@FieldMap Map<String, String> params);

    /**
     * Overloads createFolderShare by arity. This seven-String form posts form fields to
     * api/share/folder, while the five-String form sends a GET to api/share/create, so the number
     * of arguments decides which endpoint is hit.
     */
    @FormUrlEncoded
    @POST("api/share/folder")
    LiveData<Resource2<CloudFolderShareResponse>> createFolderShare(@Field("resid") String resid, @Field("puid") String puid, @Field("sharepuid") String sharePuid, @Field("resids") String resids, @Field("type") String type, @Field("vt") String vt, @Field("source") String source);

    /**
     * Sends three query values, resids, folderIds and puids, each given as one string.
     */
    @GET("api/getFolderInfo")
    LiveData<Resource2<CloudBaseResponse>> queryFolderInfo(@Query("resids") String resids, @Query("folderIds") String folderIds, @Query("puids") String puids);

    /**
     * Form-posts puids and folderIds with type, vt and source. Unlike the api/share/folder
     * overload of createFolderShare, it takes no resid or resids.
     */
    @FormUrlEncoded
    @POST("api/share/folders")
    LiveData<Resource2<CloudFolderShareResponse>> queryFolderShares(@Field("puids") String puids, @Field("folderIds") String folderIds, @Field("type") String type, @Field("vt") String vt, @Field("source") String source);

    /**
     * offset and ordertype are Strings here, not ints, so the caller formats any number itself.
     */
    @FormUrlEncoded
    @POST("api/sortFiles")
    LiveData<Resource2<CloudBaseResponse>> sortFiles(@Field("resids") String resids, @Field("objectIds") String objectIds, @Field("offset") String offset, @Field("ordertype") String ordertype);

    /**
     * Same fields as sortFiles, with folderIds in place of objectIds, posted to api/sortFolders.
     */
    @FormUrlEncoded
    @POST("api/sortFolders")
    LiveData<Resource2<CloudBaseResponse>> sortFolders(@Field("resids") String resids, @Field("folderIds") String folderIds, @Field("offset") String offset, @Field("ordertype") String ordertype);
}
