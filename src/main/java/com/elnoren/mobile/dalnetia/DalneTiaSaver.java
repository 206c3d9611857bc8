/*
 * Copies attachments, cloud files and folders, micro courses and local content URIs into a target
 * folder on the cloud disk, through DalneTiaApi endpoints at PanConfig.yunPanUrl. The entry points
 * are saveAttachmentFile, saveAttachmentsToFolder and resolveUriAndSave. They choose a branch by
 * attachment type, or by DalneTiaFileUtils.isOwnedShare on the destination. Each branch builds one
 * Retrofit call with MirrorTokenInterceptor and a Gson converter, and most observe it on the
 * caller's lifecycle, so the Context passed in must be a LifecycleOwner. Outcomes are reported
 * through SaveCallback.onResult with SUCCESS_CODE or FAILURE_CODE. Local files are first looked up
 * by MD5: known content is saved by reference, unknown content is uploaded as multipart and held
 * in currentCall so cancelUpload can stop it.
 */
package com.elnoren.mobile.dalnetia;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.android.common.utils.StringUtils;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.dalnetia.upload.UriRequestBody;
import com.elnoren.mobile.forward.ForwardHeader;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceCatalog;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.util.StringUtils3;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.PanConfig;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import network.ResponseConverter;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 所有保存到云盘的实现
 */
public class DalneTiaSaver {

    /**
     * Shared instance created lazily by getInstance. It is public and mutable, so an assignment
     * elsewhere changes what later getInstance calls return.
     */
    public static DalneTiaSaver instance;
    /**
     * Holds the most recent multipart upload started by uploadFileToShare or uploadFileToDisk.
     * Each new upload overwrites it, so cancelUpload can only reach the latest one, and a
     * successful cancel clears it to null.
     */
    public Call<String> currentCall;

    //成功
    public static final int SUCCESS_CODE = 1;
    //失败
    public static final int FAILURE_CODE = 0;

    /**
     * 供匿名回调调用的静态入口
     */
    public static void runCheckFileCrc(DalneTiaSaver saver, Context context, UriFile sourceFile,
            DalneTiaFile1 saveFolder, DalneTiaFile1 currentFolder, SaveCallback callback) {
        // Forwards to the instance method. The observer in resolveUriAndSave passes
        // DalneTiaSaver.this as saver, so the static form behaves exactly like a direct call on
        // that instance.
        saver.checkFileCrc(context, sourceFile, saveFolder, currentFolder, callback);
    }

    /**
     * Called from checkFileCrc's observer once the hash lookup returns a body. saveFileByCrc then
     * chooses between uploading and saving by reference.
     */
    public static void runSaveFileByCrc(DalneTiaSaver saver, Context context, FileCrcResponse crcResponse,
            Account account, UriFile sourceFile, DalneTiaFile1 saveFolder, DalneTiaFile1 currentFolder,
            SaveCallback callback) {
        saver.saveFileByCrc(context, crcResponse, account, sourceFile, saveFolder, currentFolder, callback);
    }

    /**
     * Used by resolveObjectIdAndSave after the server maps objectId to objectId2. The looked-up
     * value replaces whatever objectId2 the attachment carried before.
     */
    public static void runSaveByObjectId(DalneTiaSaver saver, Context context, String objectId2, Account account,
            Attachment attachmentFile, DalneTiaFile1 saveFolder, DalneTiaFile1 currentFolder,
            SaveCallback callback) {
        saver.saveByObjectId(context, objectId2, account, attachmentFile, saveFolder, currentFolder, callback);
    }

    /**
     * Reached from both multipart upload callbacks, but only when the HTTP status is successful
     * and the body string is non-empty.
     */
    public static void runParseSaveResult(DalneTiaSaver saver, Response<String> response, SaveCallback callback) {
        saver.parseSaveResult(response, callback);
    }

    /**
     * The context argument is not used, so the instance is not tied to any screen. The outer null
     * check skips locking once an instance exists. The inner check, made under the class lock,
     * stops a thread that waited for the lock from building a second instance.
     */
    public static DalneTiaSaver getInstance(Context context) {
        if (instance == null) {
            synchronized (DalneTiaSaver.class) {
                if (instance == null) {
                    instance = new DalneTiaSaver();
                }
            }
        }
        return instance;
    }

    /**
     * Base result callback. onResult receives SUCCESS_CODE or FAILURE_CODE. The message is,
     * depending on the path, the server's msg, a throwable message, an empty string, or a fixed
     * Chinese string.
     */
    public interface SaveCallback {

        /**
         * Some paths end without calling this at all, so callers should not rely on it firing
         * exactly once per save.
         */
        void onResult(int code, String msg);
    }

    /**
     * Adds onFileSaved, which only parseSaveResult calls. It fires after a multipart upload whose
     * JSON has result true, with the data object parsed into DalneTiaFile1.
     */
    public interface SaveFileCallback extends SaveCallback {

        /**
         * Fires before onResult during the same parseSaveResult pass. Implementations see the
         * saved file first and the final status second.
         */
        void onFileSaved(int code, DalneTiaFile1 fileSaved);
    }

    /**
     * Progress-aware callback. resolveUriAndSave fires onStart before the URI is loaded. Only
     * uploadFileToDisk's request body listener feeds onProgress; the share upload path does not.
     */
    public interface SaveProgressCallback extends SaveFileCallback {

        /**
         * Receives the byte counts that UriRequestBody reports while writing the multipart file
         * part. The listener's done flag is not passed on.
         */
        void onProgress(long bytesWritten, long contentLength);

        /**
         * Invoked synchronously at the top of resolveUriAndSave, before any file loading or
         * network work starts.
         */
        void onStart();
    }

    /**
     * Batch entry point. All the work happens in saveAttachmentsToFolder, which sends the whole
     * list as one batchSaveResources request.
     */
    public void saveAttachments(Context context,
                                List<Attachment> atts,
                                SourceData sourceData,
                                DalneTiaFile1 saveFolder,
                                DalneTiaFile1 currentFolder,
                                SaveCallback callback) {
        saveAttachmentsToFolder(context, atts, sourceData, saveFolder, callback);
    }

    public final void saveAttachmentsToFolder(Context context,
                                         List<Attachment> atts,
                                         SourceData sourceData,
                                         DalneTiaFile1 saveFolder,
                                         SaveCallback callback) {
        // Request parameters. resArray carries the JSON array as a single string field, not as a
        // nested object.
        HashMap<String, Object> params = new HashMap<>();
        // Holds one JSON object per attachment that can be described. Attachments that match no
        // branch, or whose JSON put fails, are left out and the rest of the batch still goes.
        JSONArray array = new JSONArray();
        // Branches are checked in a fixed order, so an attachment carrying several payloads is
        // sent as the first match: cloud file, then cloud folder, video, voice, and finally a
        // generic Resource.
        for (Attachment att:
                atts) {
            JSONObject item = new JSONObject();
            // The cloud file's owner puid goes in as srcPuid alongside whichever file reference
            // follows.
            if (att.getAtt_dalnetia() != null) {
                AttDalneTiaFile attDalneTiaFile = att.getAtt_dalnetia();
                try {
                    item.put("srcPuid", attDalneTiaFile.getPuid());
                    // A cloud file with a resid is referenced by srcResid. Only when the resid is
                    // empty does objectId stand in, so one of the two keys is set per file.
                    if (StringUtils.isEmpty(attDalneTiaFile.getResid())) {
                        item.put("objectId", attDalneTiaFile.getObjectId());
                    } else {
                        item.put("srcResid", attDalneTiaFile.getResid());
                    }
                    // resType 1 marks a single file here and in the video and voice branches.
                    // Folders use 2, and generic resources use their catalog id.
                    item.put("resType", 1);
                    item.put("resName", attDalneTiaFile.getName());
                    array.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (att.getAtt_cloudFolder() != null) {
                // The folder attachment is round-tripped through JSON to get a DalneTiaFile1.
                // This works only while the field names of the two types line up.
                DalneTiaFile1 attDalneTiaFile = JsonUtils.fromJson(JsonUtils.toJson(att.getAtt_cloudFolder()), DalneTiaFile1.class);
                try {
                    // The folder copy is built by the JSON round trip above. If that yields null,
                    // getPuid throws NullPointerException, which the JSONException catch below
                    // does not handle.
                    item.put("srcPuid", attDalneTiaFile.getPuid());
                    item.put("srcResid", attDalneTiaFile.getResid());
                    // resType 2 marks a folder. With org.json, putting a null value removes the
                    // key, so a folder without a resid is sent with no srcResid at all.
                    item.put("resType", 2);
                    item.put("resName", attDalneTiaFile.getName());
                    array.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (att.getAtt_video() != null) {
                AttVideo attVideo = att.getAtt_video();
                try {
                    // Videos are referenced only by objectId2; the plain objectId is not used in
                    // the batch.
                    item.put("objectId", attVideo.getObjectId2());
                    item.put("resType", 1);
                    item.put("resName", attVideo.getFileTitle());
                    array.put(item);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (att.getAtt_voice() != null) {
                AttVoice attVoice = att.getAtt_voice();
                try {
                    item.put("objectId", attVoice.getObjectId2());
                    item.put("resType", 1);
                    // Appends the voice type as an extension unless the name already ends with it.
                    // With type "mp3": "lecture.mp3" stays as is, "lecture" becomes "lecture.mp3",
                    // and "lecture.v2" becomes "lecture.v2.mp3".
                    String type = attVoice.getType();
                    String fileTitle = attVoice.getFileTitle();
                    if (attVoice.getFileTitle().lastIndexOf(".") != -1) {
                        if (!Objects.equals(type, fileTitle.substring(fileTitle.lastIndexOf(".") + 1))) {
                            fileTitle = fileTitle + "." + type;
                        }
                    } else {
                        fileTitle = fileTitle + "." + type;
                    }
                    item.put("resName", fileTitle);
                    array.put(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other attachment is resolved against sourceData. If no Resource comes back,
                // the attachment is skipped with no message.
                Resource resource = ForwardHeader.getResource(att, sourceData);
                if (resource != null) {
                    try {
                        // For generic resources the catalog id doubles as resType. The whole
                        // Resource is serialized into extInfo as a JSON string.
                        item.put("resType", resource.getCataid());
                        item.put("resName", ResourceNames.getResourceName(resource));
                        item.put("extInfo", JsonUtils.toJson(resource));
                        array.put(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // An empty array fails at once without a request. This covers both an empty input list and
        // a list where every item was skipped.
        if (array.length() < 1) {
            callback.onResult(FAILURE_CODE, "保存失败");
            return;
        }
        // destFolderId becomes "" when the destination has no resid, so the key is always present
        // in the request.
        params.put("destPuid", saveFolder.getPuid());
        // puid is always the logged-in account, while destPuid is the destination folder's owner.
        // The two differ whenever the folder belongs to another account.
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("destFolderId", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        params.put("resArray", array.toString());

        // Each call builds a fresh Retrofit instance, with a converter that reads the body as text
        // and maps it to CloudBaseResponse via Gson. The observe step casts context to
        // LifecycleOwner, so any other Context throws ClassCastException.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .batchSaveResources(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        // Loading states are ignored. A success with null data, or a non-loading
                        // state that is neither success nor error, ends without a callback. The
                        // same handling is repeated in the share and disk savers below.
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 取消正在进行的上传请求
     */
    public void cancelUpload() {
        // isExecuted becomes true once enqueue has run, so a call that was created but never
        // started is left alone. After cancel, the enqueued callback's onFailure reports
        // FAILURE_CODE with the cancellation message.
        if (currentCall != null && currentCall.isExecuted()) {
            currentCall.cancel();
            currentCall = null;
        }
    }

    /**
     * AttachmentFile接口保存
     */
    public void saveAttachmentFile(Context context,
            Attachment attachmentFile,
            DalneTiaFile1 saveFolder,
            DalneTiaFile1 currentFolder,
            SaveCallback callback) {
        // 1. 转换
        if (18 == attachmentFile.getAttachmentType()) { // 云盘文件
            // Type 18 is a cloud disk file and needs its att_dalnetia payload. Without it the
            // method returns and the callback is never invoked.
            AttDalneTiaFile attDalneTiaFile = attachmentFile.getAtt_dalnetia();
            if (attDalneTiaFile == null) {
                return;
            }
            // Cloud files go through saveDalneTiaFile, which picks the share or disk endpoint from
            // the destination.
            saveDalneTiaFile(context, AccountManager.getInstance().getAccount(), attDalneTiaFile, saveFolder,
                    currentFolder, callback);
        } else if (38 == attachmentFile.getAttachmentType()) { // 云盘目录
            // The folder payload is converted by the same JSON round trip as in the batch path. A
            // null result returns without calling back.
            DalneTiaFile1 folder = JsonUtils.fromJson(JsonUtils.toJson(attachmentFile.getAtt_cloudFolder()), DalneTiaFile1.class);
            if (folder == null) {
                return;
            }
            saveFolder(context, AccountManager.getInstance().getAccount(), folder, saveFolder,
                    currentFolder, callback);
        } else if (41 == attachmentFile.getAttachmentType()) { // 速课
            // 保存速课
            saveMicroCourse(context, attachmentFile, saveFolder, callback);
        } else {
            // Every other type goes through objectId resolution, including video 29 and voice 26.
            // Other types reach saveByObjectId with empty ids, and since it handles only those two
            // types they end with no callback.
            resolveObjectIdAndSave(context,  AccountManager.getInstance().getAccount(), attachmentFile, saveFolder,
                    currentFolder, callback);
        }
    }

    public final void saveFolder(Context context, Account account,
            DalneTiaFile1 folder,
            DalneTiaFile1 saveFolder,
            DalneTiaFile1 currentFolder,
            SaveCallback callback) {
        // isOwnedShare false selects the share endpoint and true selects the disk endpoint. Files,
        // videos, voices, crc saves and uploads all use the same mapping.
        boolean isMyShare = DalneTiaFileUtils.isOwnedShare(saveFolder); //是不是自己的共享
        if (!isMyShare) {
            // 保存文件夹到共享中
            saveFolderToShare(context, folder, saveFolder, callback);
        } else {
            // 保存文件夹到我的云盘中
            saveFolderToDisk(context, folder, saveFolder, callback);
        }
    }

    /**
     * 保存AttachmentFile类型文件夹到教师共享的接口
     */
    public void saveFolderToShare(Context context, DalneTiaFile1 attDalneTiaFile, DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Needs share info on both sides: the destination's rw resid and shareid, and the source
        // folder's shareid. A missing shareInfo on either side throws NullPointerException while
        // the request is built.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareToShare(AccountManager.getInstance().getAccount().getPuid(),
                        saveFolder.getShareInfo().getRw().getResid(),
                        saveFolder.getShareInfo().getShareid(),
                        attDalneTiaFile.getShareInfo().getShareid(),
                        attDalneTiaFile.getResid()
                )
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    public void saveFolderToDisk(Context context, DalneTiaFile1 attDalneTiaFile, DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Copies a shared folder into the disk folder. It sends the source's shareid and resid
        // with the destination resid, and never reads the destination's shareInfo.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareToTarget(AccountManager.getInstance().getAccount().getPuid(), attDalneTiaFile.getShareInfo().getShareid(),
                        saveFolder.getResid(), attDalneTiaFile.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 保存速课
     */
    public final void saveMicroCourse(Context context,
                                 Attachment attachment,
                                 DalneTiaFile1 saveFolder,
                                 SaveCallback callback) {
        // A missing micro course payload fails at once with a message. Otherwise the work is
        // handed to CloudMicroCourseSaver, after the course is converted by toMicroCourseResource.
        MicroCourse micro_course = attachment.getAtt_micro_course();
        if (micro_course == null) {
            if (callback != null) {
                callback.onResult(FAILURE_CODE, "速课信息有误！");
            }
            return;
        }
        CloudMicroCourseSaver.getInstance(context)
                .save(context, toMicroCourseResource(micro_course), saveFolder,
                        new CloudMicroCourseSaver.MicroCourseSaveListener() {
                            @Override
                            public void onResult(int result, String msg) {
                                // Result 1 maps to SUCCESS_CODE with an empty message, and
                                // anything else to FAILURE_CODE with the saver's message. A toast
                                // is shown in both cases, independent of what the caller displays.
                                if (result == 1) {
                                    callback.onResult(SUCCESS_CODE, "");
                                    CxToast.makeText(context, "速课保存到云盘成功").show();
                                } else {
                                    callback.onResult(FAILURE_CODE, msg);
                                    CxToast.makeText(context, "速课保存到云盘失败").show();
                                }
                            }
                        }, 4);
    }

    /**
     * pc端分享过来的文件，需要先有objectId2来转换成云盘文件后再保存
     */
    public final void resolveObjectIdAndSave(Context context,
                                        Account account,
                                        Attachment attachmentFile,
                                        DalneTiaFile1 saveFolder,
                                        DalneTiaFile1 currentFolder,
                                        SaveCallback callback) {
        // Both ids start empty, so types other than video and voice take the empty-objectId branch
        // below.
        String objectId = "";
        String objectId2 = "";
        // A video or voice attachment that lacks its payload returns here without any callback.
        if (29 == attachmentFile.getAttachmentType()) { //视频
            AttVideo attVideo = attachmentFile.getAtt_video();
            if (attVideo == null) {
                return;
            }
            objectId = attVideo.getObjectId();
            objectId2 = attVideo.getObjectId2();
        } else if (26 == attachmentFile.getAttachmentType()) { // 音频
            AttVoice attVoice = attachmentFile.getAtt_voice();
            if (attVoice == null) {
                return;
            }
            objectId = attVoice.getObjectId();
            objectId2 = attVoice.getObjectId2();
        }
        // Decides whether a lookup is needed. With objectId "a1" and objectId2 "a1" it saves
        // directly. With an empty objectId it saves directly using whatever objectId2 holds, even
        // an empty one. With objectId "a1" and objectId2 "b2" or blank, it queries first.
        if ((CommonUtils2.isNotBlank(objectId2) && Objects.equals(objectId, objectId2))
                || StringUtils3.isEmpty(objectId)) { // 如果objectId2不为空，objectId等于objectId2 || objectId为空
            saveByObjectId(context, objectId2, account, attachmentFile, saveFolder, currentFolder, callback);
        } else { // 1.需要根据objectId去获取objectId2 再保存到云盘
            // Uses the same getCrcStorageStatus endpoint that checkFileCrc queries with an MD5
            // hash, but passes the objectId instead. The objectid in the returned data becomes
            // objectId2 for the save.
            RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .setJsonConverter(new ResponseConverter<FileCrcResponse>() {
                        @Override
                        public FileCrcResponse convert(ResponseBody body) throws IOException {
                            String bodyString = body.string();
                            return GsonHolder.gson().fromJson(bodyString, FileCrcResponse.class);
                        }
                    })
                    .build(PanConfig.yunPanUrl)
                    .create(DalneTiaApi.class)
                    .getCrcStorageStatus(AccountManager.getInstance().getAccount().getPuid(), objectId)
                    .observe((LifecycleOwner) context, new Observer<Resource2<FileCrcResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<FileCrcResponse> apiResponse) {
                            if (!apiResponse.isLoading()) {
                                if (apiResponse.isSuccess()) {
                                    if (apiResponse.data != null) {
                                        FileCrcResponse crcResponse = apiResponse.data;
                                        // A response with no data means no mapping was found, and
                                        // the server's msg is reported as a failure.
                                        if (crcResponse.getData() != null) {
                                            String objectId2 = apiResponse.data.getData().getObjectid();
                                            // The account is read again from AccountManager here
                                            // rather than taken from the method parameter.
                                            runSaveByObjectId(DalneTiaSaver.this, context, objectId2,
                                                    AccountManager.getInstance().getAccount(),
                                                    attachmentFile, saveFolder, currentFolder, callback);
                                        } else {
                                            if (callback != null) {
                                                callback.onResult(FAILURE_CODE, apiResponse.data.getMsg());
                                            }

                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onResult(FAILURE_CODE, "保存失败");
                                        }
                                    }
                                } else {
                                    if (apiResponse.isError()) {
                                        if (callback != null) {
                                            callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 保存云盘文件，判断是否是自己的共享，分别调用不同接口完成转存操作
     */
    public final void saveDalneTiaFile(Context context, Account account,
            AttDalneTiaFile attDalneTiaFile,
            DalneTiaFile1 saveFolder,
            DalneTiaFile1 currentFolder, SaveCallback callback) {
        // The account parameter is passed along, but the request builders below read the puid from
        // AccountManager directly.
        boolean isMyShare = DalneTiaFileUtils.isOwnedShare(saveFolder); //是不是自己的共享
        if (!isMyShare) {
            // 保存到共享中
            saveDalneTiaFileToShare(context, account, attDalneTiaFile, saveFolder, callback);
        } else {
            // 保存到我的云盘中
            saveDalneTiaFileToDisk(context, account, attDalneTiaFile, saveFolder, callback);
        }
    }

    /**
     * 保存AttachmentFile类型文件到教师共享的接口
     */
    public final void saveDalneTiaFileToShare(Context context, Account account,
            AttDalneTiaFile attDalneTiaFile,
            DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Shared-folder save. Each nullable source or folder value is replaced by "", so the map
        // never holds a null for them. The destination's shareInfo must exist, because it is
        // dereferenced without a check.
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        params.put("shareid", saveFolder.getShareInfo().getShareid() == null ? "" : saveFolder.getShareInfo().getShareid());
        params.put("fleid", attDalneTiaFile.getResid() == null ? "" : attDalneTiaFile.getResid());
        params.put("frompuid", attDalneTiaFile.getPuid() == null ? "" : attDalneTiaFile.getPuid());
        // The source's fileId, not its objectId, is sent under the objectid key.
        params.put("objectid", attDalneTiaFile.getFileId() == null ? "" : attDalneTiaFile.getFileId());
        // extinfo and type are added together, and only when the source has extinfo. Both values
        // are derived from it by DalneTiaFileUtils.
        if (attDalneTiaFile.getExtinfo() != null) {
            params.put("extinfo", DalneTiaFileUtils.getExtInfoData(attDalneTiaFile.getExtinfo()));
            params.put("type", DalneTiaFileUtils.getExtInfoType(attDalneTiaFile.getExtinfo()));
        }
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareToPan(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    public final void saveDalneTiaFileToDisk(Context context, Account account,
            AttDalneTiaFile attDalneTiaFile,
            DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Disk save through saveShareFrom. The source owner goes as sarepuid and the source name
        // as fn; unlike the share variant, no shareid is sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        params.put("sarepuid", attDalneTiaFile.getPuid() == null ? "" : attDalneTiaFile.getPuid());
        params.put("objectid", attDalneTiaFile.getFileId() == null ? "" : attDalneTiaFile.getFileId());
        params.put("fleid", attDalneTiaFile.getResid() == null ? "" : attDalneTiaFile.getResid());
        params.put("fn", attDalneTiaFile.getName() == null ? "" : attDalneTiaFile.getName());
        if (attDalneTiaFile.getExtinfo() != null) {
            params.put("extinfo", DalneTiaFileUtils.getExtInfoData(attDalneTiaFile.getExtinfo()));
            params.put("type", DalneTiaFileUtils.getExtInfoType(attDalneTiaFile.getExtinfo()));
        }
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareFrom(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * @param saveFolder    要保存到的目标目录
     * @param currentFolder 保存时所在的当前目录
     * @param callback      转存结果回调
     */
    public void resolveUriAndSave(Context context,
                                  Uri shareUri,
                                  DalneTiaFile1 saveFolder,
                                  DalneTiaFile1 currentFolder,
                                  SaveCallback callback) {
        // onStart fires before the file loads, so a progress UI can appear before any byte is
        // read.
        if (callback instanceof SaveProgressCallback) {
            ((SaveProgressCallback) callback).onStart();
        }
        // Loads through the application context, not the caller's. observeForever is not bound to
        // a lifecycle, so each value the loader emits starts another CRC check and save, whether
        // or not the caller's screen is active.
        UriFile.factory().getLoader()
                .loadFile(AppLifecycleManager.getInstance().getApplication(), shareUri)
                .observeForever(new Observer<UriFile>() {
                    @Override
                    public void onChanged(@Nullable UriFile uriFile) {
                        // uriFile may be null when loading fails. readFileText then returns "",
                        // and saveFileByCrc reports the failure once the lookup answers.
                        runCheckFileCrc(DalneTiaSaver.this, context, uriFile, saveFolder, currentFolder, callback);
                    }
                });
    }

    public final void checkFileCrc(Context context,
                              UriFile sourceFile,
                              DalneTiaFile1 saveFolder,
                              DalneTiaFile1 currentFolder,
                              SaveCallback callback) {
        // readFileText runs synchronously while the call is being built, reading the whole stream
        // before the request is sent. A null source or unreadable stream yields "" as the lookup
        // key.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, FileCrcResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .getCrcStorageStatus(AccountManager.getInstance().getAccount().getPuid(), readFileText(sourceFile))
                .observe((LifecycleOwner) context, new Observer<Resource2<FileCrcResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<FileCrcResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                // Any non-null body goes on to saveFileByCrc, which uses isExist
                                // to choose between uploading and saving by reference.
                                if (apiResponse.data != null) {
                                    runSaveFileByCrc(DalneTiaSaver.this, context, apiResponse.data,
                                            AccountManager.getInstance().getAccount(),
                                            sourceFile, saveFolder, currentFolder, callback);
                                } else {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, "保存失败");
                                    }

                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }

                                }
                            }
                        }
                    }
                });
    }

    public final void saveFileByCrc(Context context,
                               FileCrcResponse crcResponse,
                               Account account,
                               UriFile sourceFile,
                               DalneTiaFile1 saveFolder,
                               DalneTiaFile1 currentFolder,
                               SaveCallback callback) {
        // A null source, such as a failed uri resolution, is reported as a failure.
        if (sourceFile != null) {
            // isExist false means the server has no content with this hash, so the bytes are
            // uploaded. True means a copy already exists, so a record is created from size, name
            // and crc without sending any data.
            if (!crcResponse.isExist()) {
                // 文件不存在
                uploadLocalFile(context, sourceFile, saveFolder, currentFolder, callback);
            } else {
                // 文件存在，调用转存
                saveCrcFile(context, crcResponse, AccountManager.getInstance().getAccount(),
                        sourceFile, saveFolder, currentFolder, callback);
            }
        } else if (callback != null) {
            callback.onResult(FAILURE_CODE, "保存失败");
        }
    }

    /**
     * 保存本地文件
     */
    public final void uploadLocalFile(Context context,
                                 UriFile sourceFile,
                                 DalneTiaFile1 saveFolder,
                                 DalneTiaFile1 currentFolder,
                                 SaveCallback callback) {
        // Same ownership mapping as elsewhere. An unowned destination goes to uploadToShare with a
        // shareid part; an owned one goes to uploadFileData, which also reports progress.
        if (!DalneTiaFileUtils.isOwnedShare(saveFolder)) {
            // 上传文件到共享中
            uploadFileToShare(context, sourceFile, saveFolder, callback);
        } else {
            // 上传文件到我的云盘中
            uploadFileToDisk(context, sourceFile, saveFolder, callback);
        }
    }

    public final void uploadCrcFileToShare(Context context,
                                      FileCrcResponse crcResponse,
                                      UriFile sourceFile,
                                      DalneTiaFile1 saveFolder,
                                      SaveCallback callback) {
        // Creates the share record from length, name, shareid, the crc returned by the lookup, and
        // the destination resid. crcResponse must carry data, or getCrc throws.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudUploadResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .createShareFile(AccountManager.getInstance().getAccount().getPuid(), sourceFile.length(),
                        sourceFile.getName(), saveFolder.getShareInfo().getShareid(), crcResponse.getData().getCrc(),
                        saveFolder.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    // Success requires both a body and a true result flag. Every
                                    // failure path, including transport errors, reports the same
                                    // fixed message rather than the server's.
                                    if (apiResponse.data.getResult()) {
                                        if (callback != null) {
                                            callback.onResult(SUCCESS_CODE, "保存成功");
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onResult(FAILURE_CODE, "保存文件失败");
                                        }

                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, "保存文件失败");
                                    }

                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, "保存文件失败");
                                    }

                                }
                            }
                        }
                    }
                });
    }

    public final void uploadCrcFileToDisk(Context context,
                                     FileCrcResponse crcResponse,
                                     UriFile sourceFile,
                                     DalneTiaFile1 saveFolder,
                                     SaveCallback callback) {
        // Disk variant of the crc save. The name is passed twice, along with the current time in
        // milliseconds, the length, the crc and the destination resid.
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudUploadResponse>() {
                    @Override
                    public CloudUploadResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudUploadResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .createFile(AccountManager.getInstance().getAccount().getPuid(), sourceFile.length(),
                        sourceFile.getName(), sourceFile.getName(), System.currentTimeMillis(),
                        crcResponse.getData().getCrc(), saveFolder.getResid())
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudUploadResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudUploadResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (apiResponse.data.getResult()) {
                                        // 保存成功
                                        if (callback != null) {
                                            callback.onResult(SUCCESS_CODE, "保存成功");
                                        }
                                    } else {
                                        if (callback != null) {
                                            callback.onResult(FAILURE_CODE, "保存文件失败");
                                        }

                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, "保存文件失败");
                                    }

                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, "保存文件失败");
                                    }

                                }
                            }
                        }
                    }
                });
    }

    public final void saveVoiceToDisk(Context context,
            Account account,
            AttVoice attVoice,
            DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Repairs the extension for the disk save. With type "mp3", "lecture" becomes
        // "lecture.mp3", and "lecture.x" becomes "lecture.x.mp3" when "x" fails isAudioSuffix. A
        // blank title is left alone and sent unchanged as fn.
        String fileTitle = attVoice.getFileTitle();
        if (!StringUtils3.isBlank(fileTitle)) {
            if (fileTitle.lastIndexOf(".") == -1) {
                fileTitle = fileTitle + "." + attVoice.getType();
            } else {
                // This checks whether the suffix passes isAudioSuffix, not whether it equals the
                // voice's type as the batch path does. So "lecture.wav" keeps its name whenever
                // isAudioSuffix accepts "wav".
                boolean isFileTypeRight = DalneTiaFileUtils.isAudioSuffix(fileTitle.substring(
                        fileTitle.lastIndexOf(".") + 1, fileTitle.length()));
                if (!isFileTypeRight) {
                    fileTitle = fileTitle + "." + attVoice.getType();
                }
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        // The voice is identified by objectId2, which saveByObjectId has just written from the
        // resolved id.
        params.put("objectid", attVoice.getObjectId2() != null ? attVoice.getObjectId2() : "");
        params.put("fn", fileTitle);
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareFrom(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        if (apiResponse.data != null) {
                                            callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                        } else {
                                            callback.onResult(FAILURE_CODE, "文件不存在！");
                                        }
                                    }
                                }

                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    public final void saveVoiceToShare(Context context, Account account,
            AttVoice attVoice,
            DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // The share save for a voice sends only owner, folder, shareid and objectid; no file name
        // goes with it.
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        params.put("shareid", saveFolder.getShareInfo().getShareid() == null ? "" : saveFolder.getShareInfo().getShareid());
        params.put("objectid", attVoice.getObjectId2() != null ? attVoice.getObjectId2() : "");
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareToPan(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {

                                    if (callback != null) {
                                        if (callback != null) {
                                            callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                        }
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }
                                }
                            }
                        }
                    }
                });
    }

    public final void saveVideoToDisk(Context context, Account account,
            AttVideo attVideo,
            DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Only a title with no dot gets the type appended. With type "mp4", "clip" becomes
        // "clip.mp4" while "clip.v1" is kept as is.
        String fileTitle = attVideo.getFileTitle();
        if (!StringUtils3.isBlank(fileTitle)) {
            if (fileTitle.lastIndexOf(".") == -1) {
                fileTitle = fileTitle + "." + attVideo.getType();
            }
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        // sarepuid is sent empty for videos; the source is identified by objectid and fleid.
        params.put("sarepuid", "");
        params.put("objectid", attVideo.getObjectId2() == null ? "" : attVideo.getObjectId2());
        params.put("fleid", attVideo.getResid() != null ? attVideo.getResid() : "");
        params.put("fn", fileTitle);

        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareFrom(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                // Unlike the other savers, a success with no body here reports
                                // failure with a file-not-found message instead of ending
                                // silently.
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, "文件不存在！");
                                    }
                                }

                            } else {

                                if (apiResponse.isError()) {

                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }

                                }
                            }
                        }
                    }
                });
    }

    public final void saveVideoToShare(Context context, Account account,
            AttVideo attVideo,
            DalneTiaFile1 saveFolder,
            SaveCallback callback) {
        // Share save for a video. fleid and objectid identify the source, and no file name is
        // sent.
        HashMap<String, Object> params = new HashMap<>();
        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
        params.put("fldid", saveFolder.getResid() == null ? "" : saveFolder.getResid());
        params.put("shareid", saveFolder.getShareInfo().getShareid() == null ? "" : saveFolder.getShareInfo().getShareid());
        params.put("fleid", attVideo.getResid() == null ? "" : attVideo.getResid());
        params.put("objectid", attVideo.getObjectId2() != null ? attVideo.getObjectId2() : "");
        RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse convert(ResponseBody body) throws IOException {
                        String bodyString = body.string();
                        return GsonHolder.gson().fromJson(bodyString, CloudBaseResponse.class);
                    }
                })
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .saveShareToPan(params)
                .observe((LifecycleOwner) context, new Observer<Resource2<CloudBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                        if (!apiResponse.isLoading()) {
                            if (apiResponse.isSuccess()) {
                                if (apiResponse.data != null) {
                                    if (callback != null) {
                                        callback.onResult(SUCCESS_CODE, apiResponse.data.getMsg());
                                    }
                                }
                            } else {
                                if (apiResponse.isError()) {
                                    if (callback != null) {
                                        callback.onResult(FAILURE_CODE, apiResponse.throwable.getMessage());
                                    }

                                }
                            }
                        }
                    }
                });
    }

    /**
     * 通过objectId来保存文件（pc，web端分享文件）
     * 保存到我的云盘，或者教师共享目录
     */
    public final void saveByObjectId(Context context,
                                String objectId2,
                                Account account,
                                Attachment attachmentFile,
                                DalneTiaFile1 saveFolder,
                                DalneTiaFile1 currentFolder,
                                SaveCallback callback) {
        // objectId2 is written back into the attachment payload before saving, so the caller's
        // Attachment keeps the resolved id afterwards. Types other than 29 and 26 fall through
        // with no callback.
        if (29 == attachmentFile.getAttachmentType()) { //视频
            AttVideo attVideo = attachmentFile.getAtt_video();
            if (attVideo == null) {
                return;
            }
            attVideo.setObjectId2(objectId2);
            if (!DalneTiaFileUtils.isOwnedShare(saveFolder)) {
                // 保存视频到共享中
                saveVideoToShare(context, account, attVideo, saveFolder, callback);
            } else {
                // 保存视频到我的云盘中
                saveVideoToDisk(context, account, attVideo, saveFolder, callback);
            }
        } else if (26 == attachmentFile.getAttachmentType()) { // 音频
            // A missing voice payload returns without calling back, as the video branch does.
            AttVoice attVoice = attachmentFile.getAtt_voice();
            if (attVoice == null) {
                return;
            }
            attVoice.setObjectId2(objectId2);
            if (!DalneTiaFileUtils.isOwnedShare(saveFolder)) {
                // 保存音频到共享中
                saveVoiceToShare(context, account, attVoice, saveFolder, callback);
            } else {
                // 保存音频到我的云盘中
                saveVoiceToDisk(context, account, attVoice, saveFolder, callback);
            }
        }
    }

    /**
     * 通过fileName  FileSize crc三个字段来保存文件(app自己分享的文件)
     * 保存到我的云盘 或者教师共享目录
     */
    public final void saveCrcFile(Context context,
                             FileCrcResponse crcResponse,
                             Account account,
                             UriFile sourceFile,
                             DalneTiaFile1 saveFolder,
                             DalneTiaFile1 currentFolder,
                             SaveCallback callback) {
        // Reached only after the hash lookup found existing content. crcResponse supplies the crc
        // that both create endpoints need.
        if (!DalneTiaFileUtils.isOwnedShare(saveFolder)) {
            // 通过FileSize crc 转存文件到共享中
            uploadCrcFileToShare(context, crcResponse, sourceFile, saveFolder, callback);
        } else {
            // 通过FileSize crc 保存文件到我的云盘中
            uploadCrcFileToDisk(context, crcResponse, sourceFile, saveFolder, callback);

        }
    }

    /**
     * 上传本地文件到教师共享的接口，文件转存
     */
    public final void uploadFileToShare(Context context, UriFile sourceFile,
            DalneTiaFile1 saveFolder, SaveCallback callback) {
        // The share upload gives the body an empty listener, so no progress reaches a
        // SaveProgressCallback on this path.
        UriRequestBody uriRequestBody = new UriRequestBody(sourceFile,
                new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    }
                });
        // Multipart form. The file part streams from the URI under the source's name, while folder
        // resid, puid and shareid travel as text parts.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", sourceFile.getName(), uriRequestBody)
                .addFormDataPart("fldid", saveFolder.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid())
                .addFormDataPart("shareid", saveFolder.getShareInfo().getShareid());

        // Connect and write timeouts of Integer.MAX_VALUE milliseconds, about 24.8 days, stop long
        // uploads from timing out on those phases. The read timeout is not set here.
        currentCall = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                // 超时设为最大值
                .setConnectTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .uploadToShare(builder.build());
        // Transport failures, including a cancel through cancelUpload, report the throwable's
        // message as FAILURE_CODE.
        currentCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(FAILURE_CODE, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // A successful status with an empty body ends without any callback. A
                    // non-empty body goes to parseSaveResult, and a non-success status reports a
                    // network error.
                    if (!StringUtils3.isEmpty(response.body())) {
                        runParseSaveResult(DalneTiaSaver.this, response, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(FAILURE_CODE, "网络异常");
                    }
                }
            }
        });
    }

    public final void uploadFileToDisk(Context context, UriFile sourceFile,
            DalneTiaFile1 saveFolder, SaveCallback callback) {
        UriRequestBody uriRequestBody = new UriRequestBody(sourceFile,
                new UploadProgressListener() {
                    @Override
                    public void onProgress(long bytesWritten, long contentLength, boolean done) {
                        // Progress is forwarded only when the caller implements
                        // SaveProgressCallback. contentLength is whatever UriRequestBody reports
                        // for the file part.
                        if (callback instanceof SaveProgressCallback) {
                            ((SaveProgressCallback) callback).onProgress(bytesWritten, contentLength);
                        }
                    }
                });
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", sourceFile.getName(), uriRequestBody)
                .addFormDataPart("fldid", saveFolder.getResid())
                .addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

        // Uses the same long connect and write timeouts as the share upload. The call is stored in
        // currentCall before enqueue, so cancelUpload can reach it as soon as it starts.
        currentCall = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                // 超时设为最大值
                .setConnectTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class)
                .uploadFileData(builder.build());
        currentCall.enqueue(new Callback<String>() {
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (callback != null) {
                    callback.onResult(FAILURE_CODE, t.getMessage());
                }
            }

            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    if (!StringUtils3.isEmpty(response.body())) {
                        runParseSaveResult(DalneTiaSaver.this, response, callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(FAILURE_CODE, "网络异常");
                    }
                }
            }
        });
    }

    /**
     * Parses the body twice: once with org.json to get the saved file, and once with Gson to get
     * the overall result.
     */
    public final void parseSaveResult(Response<String> response,
                                 SaveCallback callback) {
        try {
            String jsonStr = response.body();
            JSONObject jsonObject = new JSONObject(jsonStr);
            // When result is true, data is parsed into DalneTiaFile1 and passed to onFileSaved. A
            // missing data object makes toString throw, and the catch turns that into FAILURE_CODE
            // without any onFileSaved call.
            if (jsonObject.optBoolean("result")) {
                DalneTiaFile1 dalneTiaFile = JsonUtils.fromJson(jsonObject.optJSONObject("data").toString(), DalneTiaFile1.class);
                if (callback != null && callback instanceof SaveFileCallback) {
                    ((SaveFileCallback) callback).onFileSaved(SUCCESS_CODE, dalneTiaFile);
                }
            }
            // The Gson pass decides onResult. A SaveFileCallback therefore receives onFileSaved
            // and then onResult(SUCCESS_CODE) for the same response.
            CloudBaseResponse uploadResponse = GsonHolder.gson().fromJson(response.body(), CloudBaseResponse.class);
            if (uploadResponse.getResult()) {
                if (callback != null) {
                    callback.onResult(SUCCESS_CODE, "保存成功");
                }
            } else {
                if (callback != null) {
                    callback.onResult(FAILURE_CODE, "保存失败");
                }
            }
        } catch (Exception e) {
            // Malformed JSON or a null body lands here and is reported as a save failure.
            if (callback != null) {
                callback.onResult(FAILURE_CODE, "保存失败");
            }
            e.printStackTrace();
        }
    }

    /**
     * Returns the MD5 hex digest of the content behind the URI, which checkFileCrc sends as the
     * getCrcStorageStatus lookup key.
     */
    public final String readFileText(UriFile sourceFile) {
        String md5 = "";
        // The stream is opened through the application's ContentResolver, so no caller context is
        // needed. A null sourceFile or an unreadable URI throws inside the try, and the digest
        // stays "".
        try (InputStream inputStream = AppLifecycleManager.getInstance().getApplication().getContentResolver().openInputStream(sourceFile.getUri())) {
            md5 = Md5Util.computeMd5Hex(inputStream);
            // The stream is closed whether or not hashing succeeds.
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A blank digest is normalised to "", so the method never returns null.
        if (!StringUtils3.isBlank(md5)) {
            return md5;
        }
        return "";
    }

    /**
     * Builds a catalog Resource for CloudMicroCourseSaver. The course fields are copied into
     * ResMicroCourse, which is serialized as the content, and its uuid becomes the key.
     */
    public final Resource toMicroCourseResource(MicroCourse microCourse) {
        ResMicroCourse resMicroCourse = new ResMicroCourse();
        resMicroCourse.setCover(microCourse.getCover());
        resMicroCourse.setInsertTime(microCourse.getInsertTime());
        resMicroCourse.setPuid(microCourse.getPuid());
        resMicroCourse.setTitle(microCourse.getTitle());
        resMicroCourse.setUrl(microCourse.getUrl());
        resMicroCourse.setUuid(microCourse.getUuid());

        Resource resource = new Resource();
        // The same catalog id literal sets cataid and looks up the display name in
        // ResourceCatalog.CATA_NAMES, so the two must change together.
        resource.setCataid("100000026");
        resource.setCataName(ResourceCatalog.CATA_NAMES.get("100000026"));
        resource.setKey(resMicroCourse.getUuid());
        resource.setContent(GsonHolder.gson().toJson(resMicroCourse));
        return resource;
    }
}
