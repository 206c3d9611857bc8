package app.dalnetia;

import androidx.lifecycle.LiveData;

import com.elnoren.library.data.DataModel;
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
import com.elnoren.mobile.dalnetia.bean.ScreenCastStatusResponseResult;
import com.elnoren.mobile.dalnetia.bean.SharePersonListResponse;
import com.elnoren.mobile.dalnetia.bean.SubscribeStatusResponse;
import com.elnoren.mobile.dalnetia.bean.UnitCloudSaveResponse;
import com.elnoren.mobile.dalnetia.bean.UserToken;
import com.gartetor.loader.Result;

import app.net2.Resource2;

import httpapi.ApiParam;
import httpapi.Body;
import httpapi.Field;
import httpapi.FieldMap;
import httpapi.FormEncoded;
import httpapi.GetRequest;
import httpapi.HeaderMap;
import httpapi.PostRequest;
import httpapi.Url;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;

/**
 * Request interface of the cloud disk service.
 */
public interface DalneTiaApi {
    /**
     * The multipart body is sent as built. The String result is the raw response for the caller to
     * parse.
     */
    @PostRequest("upload/share")
    Call<String> uploadToShare(@Body MultipartBody body);

    /**
     * The whole address comes from url, with no path added.
     */
    @GetRequest
    Call<Result> fetchResultByUrl(@Url String url);

    /**
     * This is the LiveData form of fetchResultByUrl.
     */
    @GetRequest
    LiveData<Resource2<Result>> loadResultByUrl(@Url String url);

    /**
     * The result is wrapped in Resource2 even though the call returns a Call.
     */
    @GetRequest
    Call<Resource2<String>> fetchStringByUrl(@Url String url);

    @PostRequest("")
    Call<String> uploadToUrl(@Url String url, @HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * This sends the same request shape as uploadToUrl under another name. Callers may use either
     * one.
     */
    @PostRequest("")
    Call<String> postToUrl(@Url String url, @HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * This has the same request as uploadToUrl, but the body comes before the headers. Both
     * arguments are placed by their annotations, not by their position.
     */
    @PostRequest("")
    Call<String> uploadToUrlWithHeaderList(@Url String url, @Body MultipartBody body, @HeaderMap Map<String, String> headers);

    /**
     * This returns a parsed CloudUploadResponse, unlike uploadFile, which returns the raw string.
     */
    @PostRequest("upload")
    Call<CloudUploadResponse> uploadFileForResponse(@HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * The full address comes from url. Only puid and crc are added as query values.
     */
    @GetRequest("")
    Call<MoocFileCrcResponse> getMoocCrcStatusCall(@Url String url, @ApiParam("puid") String puid, @ApiParam("crc") String crc);

    /**
     * This is the LiveData form of getMoocCrcStatusCall, with the same url and keys.
     */
    @GetRequest("")
    LiveData<Resource2<MoocFileCrcResponse>> getMoocCrcStatus(@Url String url, @ApiParam("puid") String puid, @ApiParam("crc") String crc);

    /**
     * This is like uploadToUrl, but the response is parsed into CloudUploadResponse.
     */
    @PostRequest("")
    Call<CloudUploadResponse> uploadToUrlForResponse(@Url String url, @HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * This is the Call form of createFile, with the same fields in the same order.
     */
    @FormEncoded
    @PostRequest("api/newfle")
    Call<CloudUploadResponse> createFileCall(@Field("puid") String puid, @Field("fs") long fs, @Field("fndest") String fndest, @Field("fnorigin") String fnorigin, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid);

    /**
     * This Call version of api/share/newfle follows the same argument order as
     * createShareFileRecord, not createShareFile.
     */
    @FormEncoded
    @PostRequest("api/share/newfle")
    Call<CloudUploadResponse> createShareFileCall(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fs") long fs, @Field("fn") String fn, @Field("fldid") String fldid);

    /**
     * favoriteType is sent as an int form field next to the String fields. The shared variant
     * below also needs shareid.
     */
    @FormEncoded
    @PostRequest("api/newExtinfoFile")
    Call<CloudBaseResponse> createExtinfoFileByPuid(@Field("fldid") String fldid, @Field("puid") String puid, @Field("type") String type, @Field("name") String name, @Field("extinfo") String extinfo, @Field("favoriteType") int favoriteType);

    /**
     * This is the shared form of createExtinfoFileByPuid. shareid is the second field.
     */
    @FormEncoded
    @PostRequest("api/share/newExtinfoFile")
    Call<CloudBaseResponse> createShareExtinfoFile(@Field("fldid") String fldid, @Field("shareid") String shareid, @Field("puid") String puid, @Field("type") String type, @Field("name") String name, @Field("extinfo") String extinfo, @Field("favoriteType") int favoriteType);

    /**
     * This is the Call form of getMediaInfo, which uses the same endpoint and keys, for callers
     * that run the request themselves instead of observing LiveData.
     */
    @GetRequest("api/media/info")
    Call<CloudMediaResponse> getMediaInfoCall(@ApiParam("puid") String puid, @ApiParam("fleid") String fleid, @ApiParam("objectid") String objectid);

    /**
     * The addrec and showCollect flags are ints, so the server gets their numeric value, for
     * example 1 and not "true".
     */
    @GetRequest("api/getMyDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listMyDirAndFiles(@ApiParam("puid") String puid, @ApiParam("fldid") String fldid, @ApiParam("page") int page, @ApiParam("size") int size, @ApiParam("addrec") int addrec, @ApiParam("showCollect") int showCollect);

    /**
     * These two list methods take fldid before puid, which is the reverse of listDirs.
     */
    @GetRequest("api/getSharedDirAndFiles")
    LiveData<Resource2<CloudListResponse>> listSharedDirAndFiles(@ApiParam("fldid") String fldid, @ApiParam("puid") String puid);

    /**
     * The argument order is fldid, then puid.
     */
    @GetRequest("api/getShareDirs")
    LiveData<Resource2<CloudListResponse>> listShareDirs(@ApiParam("fldid") String fldid, @ApiParam("puid") String puid);

    /**
     * Paging uses page and size.
     */
    @GetRequest("api/getDirs")
    LiveData<Resource2<CloudListResponse>> listDirs(@ApiParam("puid") String puid, @ApiParam("fldid") String fldid, @ApiParam("page") int page, @ApiParam("size") int size);

    /**
     * shareid limits the listing to that share's folders.
     */
    @GetRequest("api/share/getDirs")
    LiveData<Resource2<CloudListResponse>> listShareFolderDirs(@ApiParam("puid") String puid, @ApiParam("shareid") String shareid, @ApiParam("fldid") String fldid, @ApiParam("page") int page, @ApiParam("size") int size);

    //刷新token
    @GetRequest("api/token/uservalid")
    Call<UserToken> fetchUserTokenCall();

    /**
     * This is the LiveData form of fetchUserTokenCall.
     */
    @GetRequest("api/token/uservalid")
    LiveData<Resource2<UserToken>> fetchUserToken();

    //重命名
    @FormEncoded
    @PostRequest("api/sarepan/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameSarepanFile(@Field("puid") String puid, @Field("name") String new_name, @Field("resid") String resid, @Field("fid") String fid);

    /**
     * The new name is sent under the "name" key.
     */
    @FormEncoded
    @PostRequest("api/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameResource(@Field("puid") String puid,
                                                        @Field("name") String nname,
                                                        @Field("resid") String resid);

    /**
     * shareid marks the resource as being inside that share.
     */
    @FormEncoded
    @PostRequest("api/share/rename")
    LiveData<Resource2<CloudCreateFolderResponse>> renameShareResource(@Field("puid") String puid,
                                                        @Field("name") String nname,
                                                        @Field("resid") String resid,
                                                        @Field("shareid") String shareid);

    //重置分享码
    @GetRequest("api/share/updateincode")
    LiveData<Resource2<DalneTiaFile1>> updateShareCode(@ApiParam("puid") String puid, @ApiParam("shareid") String shareid);

    //删除分享资源
    @GetRequest("api/share/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteShareResources(@ApiParam("puid") String puid, @ApiParam("shareid") String shareid, @ApiParam("resids") String resourceId);

    //移除加入的分享
    @GetRequest("api/share/removeJoinedShares")
    LiveData<Resource2<CloudBaseResponse>> removeJoinedShares(@ApiParam("puid") String puid, @ApiParam("shareids") String shareids);

    //删除资源
    @GetRequest("api/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteResources(@ApiParam("puid") String puid, @ApiParam("resids") String resourceId);

    //删除分享成员
    @GetRequest("api/share/delusers")
    LiveData<Resource2<CloudBaseResponse>> deleteShareUsers(@ApiParam("puid") String puid, @ApiParam("shareid") String shareid, @ApiParam("users") String resids);

    //获取(分享)文件对应的下载地址
    @GetRequest("api/getDownloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getDownloadUrl(@ApiParam("puid") String puid, @ApiParam("fleid") String fleid);

    /**
     * getShareDownloadString uses the same endpoint and keys, but gives back the unparsed body.
     */
    @GetRequest("api/share/downloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getShareDownloadUrl(@ApiParam("puid") String puid, @ApiParam("sarepuid") String sarePuid, @ApiParam("objectid") String objectId, @ApiParam("fleid") String fleId);

    /**
     * This returns the raw response string from the same endpoint as getShareDownloadUrl. Use it
     * when the body does not fit CloudDetailsResponse.
     */
    @GetRequest("api/share/downloadUrl")
    LiveData<Resource2<String>> getShareDownloadString(@ApiParam("puid") String puid, @ApiParam("sarepuid") String sarePuid, @ApiParam("objectid") String objectId, @ApiParam("fleid") String fleId);

    @GetRequest("api/objectid2DownloadUrl")
    LiveData<Resource2<CloudDetailsResponse>> getDownloadUrlByObjectId(@ApiParam("puid") String puid, @ApiParam("objectid") String objectId);

    // 获取用户文件的属性
    @GetRequest("api/extfilesInfo")
    LiveData<Resource2<CloudObject>> getExtFilesInfo(@ApiParam("resids") String resids, @ApiParam("puid") String puid, @ApiParam("objectId") String objectId);

    // 获取用户文件的属性
    @GetRequest("api/extfilesInfo")
    LiveData<Resource2<DataModel<List<CloudObject>>>> getExtFilesInfoList(@ApiParam("resids") String resids, @ApiParam("puid") String puid, @ApiParam("objectId") String objectId);

    // 获取用户文件的属性
    @GetRequest("api/extfilesInfo")
    LiveData<Resource2<Result>> getExtFilesResult(@ApiParam("resids") String resids, @ApiParam("puid") String puid, @ApiParam("objectId") String objectId);

    // 获取用户文件的属性
    @GetRequest("api/extfilesInfo")
    LiveData<Resource2<DalneTiaFile1>> getExtFilesInfoFile(@ApiParam("resids") String resids, @ApiParam("puid") String puid, @ApiParam("objectId") String objectId);

    // 获取用户题目的属性
    @GetRequest("")
    LiveData<Resource2<DataModel<QuestionInfo>>> getQuestionInfo(@Url String url, @ApiParam("uid") String id, @ApiParam("resId") String resourceId, @ApiParam("objectId") String objectId);

    // 获取(分享)文件的转换信息
    @GetRequest("api/media/info")
    LiveData<Resource2<CloudMediaResponse>> getMediaInfo(@ApiParam("puid") String puid, @ApiParam("fleid") String fleid, @ApiParam("objectid") String objectId);

    // 获取音视频时长
    @FormEncoded
    @PostRequest("api/convert/getMediaDurations")
    LiveData<Resource2<CloudListResponse>> getMediaDurations(@FieldMap Map<String, String> stringStringMap);

    // 判断MD5数值是否已经存在
    @GetRequest("api/crcstatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStatus(@ApiParam("puid") String puid, @ApiParam("crc") String crc);

    // 判断MD5数值是否已经存在
    @GetRequest("api/crcstatus")
    Call<FileCrcResponse> getCrcStatusCall(@ApiParam("puid") String puid, @ApiParam("crc") String crc);

    // 判断用户文件MD5数值是否已经存在
    @GetRequest("api/crcStorageStatus")
    LiveData<Resource2<FileCrcResponse>> getCrcStorageStatus(@ApiParam("puid") String puid, @ApiParam("crc") String crc);

    // 判断用户文件MD5数值是否已经存在
    @GetRequest("api/crcStorageStatus")
    Call<FileCrcResponse> getCrcStorageStatusCall(@ApiParam("puid") String puid, @ApiParam("crc") String crc);

    /**
     * The "fid" and "folderId" fields together identify the folder whose member list is requested.
     */
    @FormEncoded
    @PostRequest("api/sharepan/getFolderAuthMembers")
    LiveData<Resource2<CloudUserListResponse>> getFolderAuthMembers(@Field("fid") String fid, @Field("puid") String puid, @Field("folderId") String folderId);

    /**
     * The FieldMap keys are sent as form fields exactly as the caller puts them in the map.
     */
    @FormEncoded
    @PostRequest("api/sharepan/addFolderAuthMembers")
    LiveData<Resource2<CloudBaseResponse>> addFolderAuthMembers(@FieldMap Map<String, String> stringStringMap);

    @FormEncoded
    @PostRequest("api/sharepan/deleteFolderAuthMembers")
    LiveData<Resource2<CloudBaseResponse>> deleteFolderAuthMembers(@Field("puid") String puid, @Field("fid") String fid, @Field("folderId") String folderId, @Field("ids") String ids);

    /**
     * memberAuthArray is sent as one string field, so the caller serialises the array before the
     * call.
     */
    @FormEncoded
    @PostRequest("api/sharepan/saveFolderMemberAuth")
    LiveData<Resource2<CloudBaseResponse>> saveFolderMemberAuth(@Field("puid") String puid, @Field("fid") String fid, @Field("folderId") String folderId, @Field("memberAuthArray") String memberAuthArray);

    // 根据crc号获取fleid及对应url(如果易存储中crc对应的存在已有文件)
    @FormEncoded
    @PostRequest("api/crc2fle")
    LiveData<Resource2<CloudUploadResponse>> createFileFromCrc(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fnorigin") String fileName, @Field("date") long date, @Field("crc") String crc);

    // 根据crc号获取fleid及对应url(如果易存储中crc对应的存在已有文件)
    @FormEncoded
    @PostRequest("api/crc2fle")
    Call<CloudUploadResponse> createFileFromCrcCall(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fnorigin") String fileName, @Field("date") long date, @Field("crc") String crc);

    // 上传文件至云盘
    @FormEncoded
    @PostRequest("api/newfle")
    LiveData<Resource2<CloudUploadResponse>> createFile(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fndest") String fileNameDest, @Field("fnorigin") String fileNameOrigin, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid);

    // 上传文件至分享目录
    @FormEncoded
    @PostRequest("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> createShareFile(@Field("puid") String puid, @Field("fs") long fileSize, @Field("fn") String fileName, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fldid") String fldid);

    // 上传文件至分享目录
    @FormEncoded
    @PostRequest("api/share/newfle")
    LiveData<Resource2<CloudUploadResponse>> createShareFileRecord(@Field("puid") String puid, @Field("shareid") String shareid, @Field("crc") String crc, @Field("fs") long fileSize, @Field("fn") String fileName, @Field("fldid") String fldid);

    // 上传文件至易存储
    @PostRequest("upload/sarepan")
    Call<String> uploadToSarepan(@Body MultipartBody body);

    //查看分享详情
    @GetRequest("api/share/content?showCollect=1")
    LiveData<Resource2<CloudListResponse>> getShareContent(@ApiParam("puid") String puid, @ApiParam("shareid") String shareid, @ApiParam("fldid") String fldid, @ApiParam("size") int size, @ApiParam("page") int page);

    // 创建文件夹
    @FormEncoded
    @PostRequest("api/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createFolder(@Field("puid") String puid, @Field("name") String fldName, @Field("pntid") String pntid);

    // 在分享目录中创建文件夹
    @FormEncoded
    @PostRequest("api/share/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolder(@Field("puid") String puid, @Field("name") String fldName, @Field("fldid") String fldid, @Field("shareid") String shareid);

    /**
     * The three upload overloads post to the same path, but with different header handling.
     */
    @PostRequest("upload")
    Call<String> uploadFile(@Body MultipartBody body);

    /**
     * This has the same request as uploadFileWithHeaders, but the header map is the second
     * argument.
     */
    @PostRequest("upload")
    Call<String> uploadFileWithHeaderList(@Body MultipartBody body, @HeaderMap Map<String, String> headers);

    /**
     * The headers go first, and the body second.
     */
    @PostRequest("upload")
    Call<String> uploadFileWithHeaders(@HeaderMap Map<String, String> headers, @Body MultipartBody body);

    /**
     * This posts to upload/uploadfile, not upload.
     */
    @PostRequest("upload/uploadfile")
    Call<String> uploadFileData(@Body MultipartBody body);

    // 创建分享
    @FormEncoded
    @PostRequest("api/share/create")
    LiveData<Resource2<CloudCreateShareResponse>> createShare(@Field("puid") String puid, @Field("resids") String resouces, @Field("type") String type, @Field("vt") String vt);

    // 取消分享
    @FormEncoded
    @PostRequest("api/share/cancel")
    LiveData<Resource2<CloudBaseResponse>> cancelShare(@Field("puid") String puid, @Field("shareids") String resouces);

    @GetRequest("api/share/getShareFolderUserRole")
    LiveData<Resource2<CloudUserAuthResponse>> getShareFolderUserRole(@ApiParam("puid") String puid, @ApiParam("shareId") String shareId);

    /**
     * Both fid and folderId are needed for the lookup.
     */
    @GetRequest("api/sarepan/getUserAuth")
    LiveData<Resource2<CloudUserAuthResponse>> getSarepanUserAuth(@ApiParam("puid") String puid, @ApiParam("fid") String fid, @ApiParam("folderId") String folderId);

    /**
     * The path starts with apis/, not api/.
     */
    @GetRequest("apis/user/getUserByPuid")
    LiveData<Resource2<SharePersonListResponse>> getUserByPuid(@ApiParam("puid") String puid);

    // 创建分享
    @GetRequest("api/share/create")
    LiveData<Resource2<CloudFolderShareResponse>> createFolderShare(@ApiParam("puid") String puid, @ApiParam("resids") String resouces, @ApiParam("type") String type, @ApiParam("vt") String vt, @ApiParam("pantype") String pantype);

    //置顶
    @GetRequest("api/setupTop")
    LiveData<Resource2<CloudBaseResponse>> setTopFile(@ApiParam("puid") String uid, @ApiParam("fileinfoId") String fileinfoId, @ApiParam("parentId") String parentId);

    //取消置顶
    @GetRequest("api/cancalTop")
    LiveData<Resource2<CloudBaseResponse>> cancelTop(@ApiParam("puid") String puid, @ApiParam("fileinfoId") String fileinfoId, @ApiParam("parentId") String parentId);

    //置顶排序
    @FormEncoded
    @PostRequest("api/setupTopSort")
    LiveData<Resource2<CloudBaseResponse>> setTopSort(@Field("puid") String puid, @Field("parentId") String parentId, @Field("fileinfoIds") String fileinfoIds, @Field("topsorts") String topsorts);

    //资源排序
    @FormEncoded
    @PostRequest("api/userFileSort")
    LiveData<Resource2<CloudBaseResponse>> sortUserFiles(@Field("puid") String puid, @Field("parentId") String parentId, @Field("fileinfoIds") String fileinfoIds, @Field("sorts") String sorts);

    // 复制粘贴
    @GetRequest("api/sarepan/save")
    LiveData<Resource2<UnitCloudSaveResponse>> saveSarepanResources(@ApiParam("puid") String puid, @ApiParam("resids") String resouces, @ApiParam("frompuid") String fromPuid, @ApiParam("fldid") String fldId, @ApiParam("fid") String fid);

    // 复制粘贴
    @FormEncoded
    @PostRequest("api/share/save2share")
    LiveData<Resource2<CloudBaseResponse>> saveShareToPan(@FieldMap HashMap<String, Object> params);

    /**
     * This is the sarepan form of file creation: "fid" is required here, and the file name goes in
     * "name", not in fndest or fnorigin.
     */
    @FormEncoded
    @PostRequest("api/sarepan/newfle")
    LiveData<Resource2<CloudUploadResponse>> createSarepanFile(@Field("puid") String puid, @Field("type") String type, @Field("fs") long fs, @Field("name") String name, @Field("date") long date, @Field("crc") String crc, @Field("fldid") String fldid, @Field("fid") String fid);

    //资源分享
    @FormEncoded
    @PostRequest("api/share/save")
    LiveData<Resource2<CloudBaseResponse>> saveShareToTarget(@Field("puid") String puid, @Field("shareid") String shareid, @Field("target") String target, @Field("resids") String resids);

    /**
     * The "fldid" key carries targetId, the destination folder, not the folder the resources come
     * from.
     */
    @GetRequest("api/share/move")
    LiveData<Resource2<CloudListResponse>> moveShareResources(@ApiParam("puid") String puid, @ApiParam("fldid") String targetId, @ApiParam("shareid") String shareid, @ApiParam("resids") String resids);

    //移动
    @GetRequest("api/move")
    LiveData<Resource2<CloudListResponse>> moveResources(@ApiParam("puid") String puid, @ApiParam("fldid") String fldid, @ApiParam("resids") String resids);

    //易存储移动
    @GetRequest("api/sarepan/move")
    LiveData<Resource2<CloudListResponse>> moveSarepanResources(@ApiParam("puid") String puid, @ApiParam("fldid") String fldid, @ApiParam("resids") String resids, @ApiParam("fid") String fid);

    // 复制粘贴
    @FormEncoded
    @PostRequest("api/batchSaveRes")
    LiveData<Resource2<CloudBaseResponse>> batchSaveResources(@FieldMap HashMap<String, Object> params);

    // 复制粘贴
    @FormEncoded
    @PostRequest("api/share/savefrom")
    LiveData<Resource2<CloudBaseResponse>> saveShareFrom(@FieldMap HashMap<String, Object> params);

    // update share info
    @FormEncoded
    @PostRequest("api/share/editShareFolderInfo")
    LiveData<Resource2<CloudBaseResponse>> editShareFolderInfo(@FieldMap HashMap<String, Object> params);

    // save share resources into another share
    @FormEncoded
    @PostRequest("api/share/saveShare2Share")
    LiveData<Resource2<CloudBaseResponse>> saveShareToShare(@Field("puid") String puid, @Field("fldid") String fldid, @Field("shareid") String shareid, @Field("fromshareid") String fromshareid, @Field("resids") String resids);

    /**
     * All role data goes in the single string field "puidRoleArray", taken from puidRoiArray.
     */
    @FormEncoded
    @PostRequest("api/newShareFld")
    LiveData<Resource2<CloudCreateFolderResponse>> createShareFolderWithType(@Field("puid") String puid,
                                                                             @Field("name") String name,
                                                                             @Field("pntid") String pntid,
                                                                             @Field("shareType") String shareType,
                                                                             @Field("vt") String vt,
                                                                             @Field("puidRoleArray") String puidRoiArray);

    /**
     * The server receives both "resid" and "resids" here: "resid" carries the resouces argument
     * and "resids" carries resp. Keep the arguments in this order, because every one is a String
     * and a swap still compiles.
     */
    @GetRequest("api/checkAndCreateShare")
    LiveData<Resource2<CloudFolderShareResponse>> checkAndCreateShare(@ApiParam("resid") String resouces, @ApiParam("puid") String puid, @ApiParam("frompuid") String shareFromPuid, @ApiParam("resids") String resp, @ApiParam("type") String type, @ApiParam("vt") String vt, @ApiParam("pantype") String pantype);

    /**
     * The "fldid" key carries targetId, the destination folder inside the share given by shareid.
     */
    @GetRequest("api/share/copyUserRes2Share")
    LiveData<Resource2<CloudListResponse>> copyUserResToShare(@ApiParam("puid") String puid, @ApiParam("fldid") String targetId, @ApiParam("shareid") String shareid, @ApiParam("resids") String resids);

    /**
     * The "resid" query key carries the resids argument. The source and target each need their own
     * share id and puid, and "targetFldid" picks the folder inside the target share.
     */
    @GetRequest("api/share/CopyshareToshare")
    LiveData<Resource2<CloudListResponse>> copyShareToShare(@ApiParam("puid") String puid, @ApiParam("resid") String resids, @ApiParam("fromshareid") String fromshareid, @ApiParam("targetshareid") String targetshareid, @ApiParam("frompuid") String frompuid, @ApiParam("targetpuid") String targetpuid, @ApiParam("targetFldid") String targetFldid);

    /**
     * showCreator is an int query value that is sent along with the paging values page and size.
     */
    @GetRequest("api/share/userslist")
    LiveData<Resource2<SharePersonListResponse>> listShareUsers(@ApiParam("puid") String puid, @ApiParam("shareid") String shareid, @ApiParam("page") int page, @ApiParam("size") int size, @ApiParam("showCreator") int showCreator);

    // 获取版权
    @GetRequest("api/belonger")
    LiveData<Resource2<CloudCopyRightResponse>> getCopyRight(@ApiParam("objectid") String objectId);

    /**
     * The "shareId" key uses a capital I, unlike "shareid" in most share calls.
     */
    @FormEncoded
    @PostRequest("api/share/JoinShareFolder")
    LiveData<Resource2<CloudBaseResponse>> joinShareFolder(@Field("puid") String puid, @Field("shareId") String shareId, @Field("puidRoleArray") String roleArray);

    //检查云盘和分享里是否存在同名文件同名文件夹
    @FormEncoded
    @PostRequest("api/checkFiles")
    Call<String> checkFiles(@Field("puid") String puid, @Field("fid") String msg, @Field("fileArray") String folderPath);

    //上传网络文件
    @FormEncoded
    @PostRequest("upload/saveUrlResource")
    Call<CloudBaseResponse> saveUrlResource(@Field("puid") String puid, @Field("resourcePath") String resourcePath, @Field("resourceName") String resourceName, @Field("resourcetype") String resourcetype, @Field("fldid") String fldid, @Field("topuid") String topuid);

    //文件夹信息
    @GetRequest("api/sarepan/dirlist")
    LiveData<Resource2<CloudListResponse>> listSarepanDirectory(@ApiParam("puid") String puid, @ApiParam("fldid") String fldid, @ApiParam("page") int page, @ApiParam("size") int size, @ApiParam("fid") String id);

    //易存储文件
    @GetRequest("api/sarepan/list?showCollect=1")
    LiveData<Resource2<CloudListResponse>> listSarepanFiles(@ApiParam("puid") String puid, @ApiParam("fldid") String fldid, @ApiParam("page") int page, @ApiParam("size") int size, @ApiParam("fid") String id);

    //易存储文件夹创建
    @FormEncoded
    @PostRequest("api/sarepan/newfld")
    LiveData<Resource2<CloudCreateFolderResponse>> createSarepanFolder(@Field("puid") String puid, @Field("name") String fld_name, @Field("fldid") String fldid, @Field("fid") String id);

    //第三方接口
    @FormEncoded
    @PostRequest
    LiveData<Resource2<CloudThirdDataResponse>> fetchThirdPartyData(@Url String url, @Field("name") String id);

    //第三方接口
    @GetRequest
    LiveData<Resource2<CloudListResponse>> fetchCloudListByUrl(@Url String url);

    //第三方接口
    @GetRequest
    LiveData<Resource2<CloudListResponse>> fetchCloudDirectoryByUrl(@Url String url);

    // 易存储删除资源
    @GetRequest("api/sarepan/delete")
    LiveData<Resource2<CloudBaseResponse>> deleteSarepanResources(@ApiParam("puid") String puid, @ApiParam("resids") String resouces, @ApiParam("fid") String fid);

    //第三方接口
    @GetRequest("")
    LiveData<Resource2<DalneTiaFile1>> fetchUrlData(@Url String url);

    //PPT发起课堂获取数据
    @FormEncoded
    @PostRequest("widget/teachingPlan/cloudPptBeginClass")
    LiveData<Resource2<PPTClassResponseResult>> beginCloudPptClass(@Field("pptData") String pptData);

    //资源解压缩
    @GetRequest("api/unZipAndRar")
    LiveData<Resource2<CloudZipResponse>> unzipResource(@ApiParam("resid") String resids, @ApiParam("puid") String puid, @ApiParam("frompuid") String fromPuid, @ApiParam("parentid") String parentId, @ApiParam("visibility") boolean mergeFile);

    /**
     * This returns a Call, so the caller runs it and handles Resource2 itself.
     */
    @GetRequest("apis/toScreen/toScreenSwitchStatus")
    Call<Resource2<ScreenCastStatusResponseResult>> getScreenCastStatus();

/**
 * The FieldMap entries are sent as the form fields of the request.
 */
@FormEncoded
@PostRequest("api/favorite/getUserFavoriteStatus")
LiveData<Resource2<SubscribeStatusResponse>> getFavoriteStatus(@FieldMap Map<String, String> body);

    /**
     * The FieldMap entries are sent as the form fields of the request.
     */
    @FormEncoded
    @PostRequest("api/favorite/delUserFavorite")
    LiveData<Resource2<CloudBaseResponse>> removeUserFavorite(@FieldMap Map<String, String> body);

    /**
     * resids is a single string field, so multiple ids are joined by the caller.
     */
    @FormEncoded
    @PostRequest("api/recyclebin/delres")
    LiveData<Resource2<CloudBaseResponse>> deleteRecycledResources(@Field("puid") String puid, @Field("resids") String reource);

    /**
     * Recycle bin paging uses page and size, as the other list calls do.
     */
    @GetRequest("api/recyclebin/list")
    LiveData<Resource2<CloudCommonListResponse>> listRecycleBin(@ApiParam("puid") String puid, @ApiParam("page") int page, @ApiParam("size") int size);

    /**
     * Resources are restored by the ids given in the single resids string.
     */
    @FormEncoded
    @PostRequest("api/recyclebin/restore")
    LiveData<Resource2<CloudBaseResponse>> restoreRecycledResources(@Field("puid") String puid, @Field("resids") String reource);

    /**
     * Only puid is sent, so the request covers that user's whole recycle bin.
     */
    @FormEncoded
    @PostRequest("api/recyclebin/empty")
    LiveData<Resource2<CloudBaseResponse>> emptyRecycleBin(@Field("puid") String puid);

    // 更新简介
    @FormEncoded
    @PostRequest("api/belonger/updateSelf")
    LiveData<Resource2<CloudBaseResponse>> updateBelongerIntro(@Field("objectid") String objectid, @Field("puid") String puid, @Field("intro") String intro);

}
