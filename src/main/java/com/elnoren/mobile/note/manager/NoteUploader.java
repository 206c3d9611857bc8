/*
 * Uploads a locally stored note to the server and keeps the local database in step with the reply.
 * uploadNote is the main path. It checks the network, the account and the note's state, and may
 * give the note a fresh 36-character cid. It then marks the cid as in progress in
 * NoteUploadingManager, posts a CidStatus event and defers the upload while voice or video
 * attachments still need sending. Next it uploads inline images for non-editor notes, builds the
 * query map and applies the server's action to the local copy. The Handler and the three DAOs are
 * created once per instance and shared by all methods, and the cache methods record where each
 * image's local file lives.
 */
package com.elnoren.mobile.note.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.NoteUploadingManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteFragment;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.mobile.util.ImageFileUtil;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.LogUtil;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import app.database.NoteImageDao;
import app.event2.CidStatus;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import resource.cache.CacheFileUtil;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class NoteUploader {

    /**
     * Longest allowed short side in pixels, used by resizeIfLarge; decodeSampledBitmap declares
     * its own local with the same value.
     */
    public static final int MAX_IMAGE_SIZE = 1920;
    public NoteBookDao notebookDao;
    public SqliteNoteDao noteDao;
    public NoteImageDao noteImageDao;
    public Context context;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the uploader; the attachment uploads enqueued in uploadNote run on that thread, not
     * on the thread calling uploadNote.
     */
    public Handler handler = new Handler();

    /**
     * All three DAOs are singletons fetched from the given context, and the context is kept for
     * network checks, logging and the upload managers.
     */
    public NoteUploader(Context context) {
        this.context = context;
        noteDao = SqliteNoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
        notebookDao = NoteBookDao.getInstance(context);
    }

    /**
     * Maps the EXIF orientation tag to an angle in degrees. Rotate-90, 180 and 270 give 90, 180
     * and 270, while a missing file, an IOException or any other tag value, including the flip
     * variants, leaves 0.
     */
    public static int getExifRotation(String filepath) {
        //获取图片的角度
        int degree = 0;
        try {
            File exist = new File(filepath);
            if (exist.isFile() && exist.exists()) {
                // 读取图片中相机方向信息
                ExifInterface exif = new android.media.ExifInterface(filepath);
                int ori = exif.getAttributeInt(android.media.ExifInterface.TAG_ORIENTATION, android.media.ExifInterface.ORIENTATION_NORMAL);
                switch (ori) {
                    case android.media.ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case android.media.ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case android.media.ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }

    /**
     * Chooses the encoder from the file's real MIME type as reported by getImageFormat. "png"
     * keeps PNG, while "jpeg", any other format and an unreadable file (empty format) all encode
     * as JPEG at quality 80. The whole encoded image is held in memory in the returned stream.
     */
    public final ByteArrayOutputStream compressBitmap(Bitmap photoBM, String filepath) {
        String imageFormat = getImageFormat(filepath);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        //根据原图的格式选择压缩格式
        if (TextUtils.equals(imageFormat, "png")) {
            photoBM.compress(Bitmap.CompressFormat.PNG, 80, stream);
        } else if (TextUtils.equals(imageFormat, "jpeg")) {
            photoBM.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        } else {
            photoBM.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        }
        return stream;
    }

    /**
     * 解析了inSampleSize,加载缩略图,防止因为加载大图而导致的OOM
     */
    public Bitmap decodeSampledBitmap(String path) {
        int MAX_IMAGE_SIZE = 1920;//允许大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixels are allocated before the scale is
        // chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int w = options.outWidth;
        int h = options.outHeight;
        int scale = 1;
        //按短边计算缩放比例
        if (h < w) {
            if (h > MAX_IMAGE_SIZE) {
                scale = h / MAX_IMAGE_SIZE;
            }
        } else {
            if (w > MAX_IMAGE_SIZE) {
                scale = w / MAX_IMAGE_SIZE;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = scale;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Takes the MIME type from a bounds-only decode and drops its first six characters, the
     * "image/" prefix, so "image/png" yields "png" and "image/jpeg" yields "jpeg"; when the file
     * can't be decoded the MIME type is null and the result is "".
     */
    public final String getImageFormat(String imagepath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagepath, options);
        String minetype = options.outMimeType;
        String imageFormat = "";
        if (!TextUtils.isEmpty(minetype)) {
            imageFormat = minetype.substring(6, minetype.length());
        }
        return imageFormat;
    }

    /**
     * Null notes are ignored; otherwise the note goes through saveOrSyncNote first, and then each
     * image in its list gets a local cache entry through cacheNoteImages.
     */
    public final void saveNote(Note note) {
        if (note == null) {
            return;
        }
        noteDao.saveOrSyncNote(note);
        cacheNoteImages(note);
    }

    /**
     * Treats a blank uid and the literal uid "guest" as not logged in; uploadNote checks this
     * after its separate isGuest check.
     */
    public final boolean isLoggedIn() {
        String uid = AccountManager.getInstance().getAccount().getUid();
        return !TextUtils.isEmpty(uid) && !"guest".equals(uid);
    }

    /**
     * Scales only when the shorter side exceeds MAX_IMAGE_SIZE, choosing the helper by that side.
     * 4000x3000 is landscape, so its height goes to 1920, while 1080x2400 is left alone because
     * its width is already below 1920. A null bitmap returns null.
     */
    public final Bitmap resizeIfLarge(Bitmap photoBM) {
        if (photoBM == null) return null;
        int w = photoBM.getWidth();
        int h = photoBM.getHeight();
        // 比最大限度1920小则返回原图
        if (h < w) {
            if (h > MAX_IMAGE_SIZE) {
                photoBM = ImageSizeUtil.scaleByHeight(photoBM, MAX_IMAGE_SIZE);
            }
        } else {
            if (w > MAX_IMAGE_SIZE) {
                photoBM = ImageSizeUtil.scaleByWidth(photoBM, MAX_IMAGE_SIZE);
            }
        }
        return photoBM;
    }

    /**
     * Records a local cache path for an image, keyed by its code, and skips images without a code.
     * Nothing is downloaded here; only the path is set and saved.
     */
    public final void cacheNoteImage(NoteImage image) {
        if (image == null || TextUtils.isEmpty(image.getCode())) return;
        NoteImage cacheImage = noteImageDao.getById(image.getCode());
        // With an existing record, a changed URL saves the new record but keeps the old local
        // path, while an unchanged URL adopts the stored record. Either way, a local path that
        // names an existing file ends the method.
        if (cacheImage != null) {
            if (!TextUtils.equals(image.getImgUrl(), cacheImage.getImgUrl())) {
                image.setLocalPath(cacheImage.getLocalPath());
                noteImageDao.save(image);
            } else {
                image = cacheImage;
            }
            String localPath = image.getLocalPath();
            if (!TextUtils.isEmpty(localPath) && new File(localPath).isFile()) {
                return;
            }
        }
        // Otherwise CacheFileUtil derives the path from the image URL, and it is saved to the DAO
        // whether or not that file exists yet.
        String cachedFilepath = CacheFileUtil.getImagePath(image.getImgUrl());
        image.setLocalPath(cachedFilepath);
        File imageFile = new File(cachedFilepath);
        noteImageDao.save(image);
        imageFile.isFile();
    }

    /**
     * Caches each image of the note in list order; a null list does nothing.
     */
    public void cacheNoteImages(Note note) {
        if (note == null) return;
        List<NoteImage> imgs = note.getImgs();
        if (imgs != null) {
            for (NoteImage image : imgs) {
                cacheNoteImage(image);
            }
        }
    }

    /**
     * Entries are parsed one by one. An array slot that is not an object would make imageJson null
     * and throw.
     */
    public final void cacheNoteImageArray(JSONArray array) {
        if (array == null || array.length() == 0) return;
        for (int i = 0; i < array.length(); ++i) {
            JSONObject imageJson = array.optJSONObject(i);
            NoteImage noteImage = GsonHolder.gson().fromJson(imageJson.toString(), NoteImage.class);
            cacheNoteImage(noteImage);
        }
    }

    /**
     * Synchronous upload of the note whose cid is params[0], blocking until the request returns;
     * uploadNoteAsync runs it as a background job. Null means nothing was sent, the upload was
     * deferred or it failed early. A TData carries result 1 or 0 with the server's errorMsg.
     */
    public TData<String> uploadNote(String... params) {
        if (!CommonUtils2.isNetworkAvailable(context)) return null;
        String cid = params[0];
        Note note = noteDao.getNote(cid);
        // Guard order: no network, no local note, edit status 5, the note currently open in
        // CreateNoteFragment, a guest account or a not-logged-in uid each return null before any
        // status is recorded.
        if (note == null || note.getEditStatus() == 5) {
            return null;
        }
        if (TextUtils.equals(cid, CreateNoteFragment.currentNoteCid)) {
            return null;
        }
        if (AccountManager.getInstance().isGuest()) {
            return null;
        }
        if (!isLoggedIn()) {
            return null;
        }
        // A note keeps its cid only if it has no relation id and the cid is 36 characters, the
        // length of a UUID string. Otherwise the relation id is cleared. For a cid of any other
        // length, the old row is deleted and a random UUID becomes the cid before saving, so the
        // tracking and the upload URL below use the new cid.
        if (TextUtils.isEmpty(note.getRelationId()) && cid.length() == 36) {
            // 继续使用原始的cid
        } else {
            note.setRelationId("");
            if (cid.length() != 36) {
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteDao.saveNote(note);
        }
        String noteCid = note.getCid();
        boolean success = false;
        boolean isError = false;
        String errorMsg = null;
        // Status 0 marks an upload in progress. Refusing when it is already 0, and writing it
        // before any work starts, keeps two calls from uploading the same note at once.
        int currentStatus = NoteUploadingManager.getInstance().getStatus(noteCid);
        LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----currentStatus=====" + currentStatus);
        if (currentStatus == 0) {// 状态为上传中，阻止再次上传
            return null;
        }
        LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----noteCid=====" + noteCid + "---------note.getEditStatus()===" + note.getEditStatus());
        NoteUploadingManager.getInstance().putStatus(noteCid, 0);
        EventBus.getDefault().post(new CidStatus(noteCid, 0));
        // Only RuntimeException is caught here, mainly from the editor and attachment steps. It
        // records status 2, clears the current cid, posts the failure and rethrows.
        try {
        // For editor notes, except those with edit status 4, prepareHtmlImages rewrites the HTML
        // content. An empty result aborts with status 2 and a failure event, and the note is not
        // saved.
        if (note.getEditorData() != null && note.getEditStatus() != 4) {
            if (!TextUtils.isEmpty(note.getEditorData().getContent())) {
                String editContent = CommonHtmlEditorManager.getInstance(context).prepareHtmlImages(note.getEditorData().getContent());
                if (TextUtils.isEmpty(editContent)) {
                    LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----note=====null");
                    NoteUploadingManager.getInstance().putStatus(noteCid, 2);
                    NoteUploadingManager.getInstance().setCurrentCid("");
                    EventBus.getDefault().post(new CidStatus(noteCid, 2));
                    return null;
                } else {
                    note.getEditorData().setContent(editContent);
                }
            }
        }

        // 有附件需要先上传时为false
        boolean isNoAttacahListSuccess = true;
        // Voice (type 26) and video (type 29) attachments with status 2 are skipped. One with no
        // objectId2 but a local file is queued for upload on the handler and holds back the note.
        // One that has an objectId2, or no local file, has its local path cleared before the list
        // is serialized below.
        ArrayList<Attachment> attachments = note.getAttachment();
        if (attachments != null && !attachments.isEmpty()) {
            for (Attachment attachment : attachments) {
                if (attachment.getAttachmentType() == 26) {
                    if (attachment.getAtt_voice() != null && attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(CommonConstants.FROM_APP);
                        uploadAttachment.setAttachmentType(26);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                VoiceUploadManager.getInstance(context).enqueueVoiceUpload(uploadAttachment);
                            }
                        });
                        isNoAttacahListSuccess = false;
                    } else {
                        attachment.getAtt_voice().setLocal_Path(null);
                    }
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null && attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    }
                    if (TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) && !TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        UploadAttachment uploadAttachment = new UploadAttachment();
                        uploadAttachment.setAttachment(attachment);
                        uploadAttachment.setIsUploaded(0);
                        uploadAttachment.setId(note.getCid());
                        uploadAttachment.setFrom(CommonConstants.FROM_APP);
                        uploadAttachment.setAttachmentType(29);
                        handler.post(new Runnable() {
                            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                            @Override
                            public void run() {
                                ChatAttachmentManager.getInstance(NoteUploader.this.context).enqueuePending(uploadAttachment);
                            }
                        });
                        isNoAttacahListSuccess = false;
                    } else {
                        attachment.getAtt_video().setFile_path(null);
                    }
                }
            }
        } else {
            isNoAttacahListSuccess = true;
        }

        // When any attachment was queued, status 3 is stored and null is returned without posting
        // a CidStatus event, so the note itself is not sent in this call.
        if (!isNoAttacahListSuccess) {
            NoteUploadingManager.getInstance().putStatus(noteCid, 3);
            NoteUploadingManager.getInstance().setCurrentCid("");
            return null;
        } else {
            // Only non-editor notes upload inline images here: picture_uploaded records 1 or 0
            // from uploadNoteImages, while editor notes are set to 1 without this step.
            boolean uploadImageSuccess = false;
            if (note.getEditorData() == null) {
                uploadImageSuccess = uploadNoteImages(note);
                LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----uploadImageSuccess=====" + uploadImageSuccess);
                note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
            } else {
                note.setPicture_uploaded(1);
            }
            String puid = AccountManager.getInstance().getAccount().getPuid();
            String notebookCid = note.getNotebookCid();
            String title = note.getTitle();
            String content = note.getContent();
            int top = note.getTop();

            // Image codes and URLs for files_url are parsed again from the note content, after the
            // image uploads above.
            ContentItems items = new ContentItems(context);
            items.setContentText(note.getContent());
            List<NoteImage> imgs = items.getNoteImages();
            String apiurl = ApiUrls.uploadNoteUrl(noteCid);
            Map<String, String> params1 = new HashMap<>();

            // For edit status 4, the notebook, top and sort values are re-read from the database
            // and used in the request.
            Note dbNote = SqliteNoteDao.getInstance(context).getNote(note.getCid());
            if (dbNote != null && dbNote.getEditStatus() == 4) {
                note.setNotebookCid(dbNote.getNotebookCid());
                note.setTop(dbNote.getTop());
                notebookCid = note.getNotebookCid();
                top = note.getTop();
                note.setSort(dbNote.getSort());
            }

            // Blank optional values are sent as "", or "0" for the notebook, so these keys are
            // always present; puid alone is omitted when blank.
            if (!StringUtils3.isEmpty(puid)) {
                params1.put("puid", puid);
            }
            params1.put("version", "" + note.getVersion());
            if (!StringUtils3.isEmpty(notebookCid)) {
                params1.put("notebookCid", notebookCid);
            } else {
                params1.put("notebookCid", "0");
            }
            if (!StringUtils3.isEmpty(title)) {
                params1.put("title", title);
            } else {
                params1.put("title", "");
            }
            if (!StringUtils3.isEmpty(content)) {
                params1.put("content", content);
            } else {
                params1.put("content", "");
            }
            //如果是混合编辑器的数据
            EditorData editorData = note.getEditorData();
            // Only editor notes send describes and rtf_content, each defaulting to "".
            if (editorData != null) {
                if (!TextUtils.isEmpty(editorData.getDescribe())) {
                    params1.put("describes", editorData.getDescribe());
                } else {
                    params1.put("describes", "");
                }
                if (!TextUtils.isEmpty(editorData.getContent())) {
                    params1.put("rtf_content", editorData.getContent());
                } else {
                    params1.put("rtf_content", "");
                }
            }
            params1.put("top", "" + top);
            params1.put("category", "" + note.getCategory());
            params1.put("sort", "" + note.getSort());
            params1.put("isRtf", "" + note.getIsRtf());
            // Edit status 4 always sends action "2"; other notes send their stored action, which a
            // successful reply with an empty action resets to 0.
            if (note.getEditStatus() == 4) {
                params1.put("action", "2");
            } else {
                params1.put("action", "" + note.getAction());
            }
            params1.put("resourcesType", "" + note.getResourcesType());
            params1.put("resourcesId", note.getResourcesId());

            // extension is omitted for category 2; transInfo and resourcesId are put as they are,
            // possibly null.
            if (note.getCategory() != 2) {
                params1.put("extension", note.getExtension());
            }
            params1.put("transInfo", note.getTransInfo());
            if (!StringUtils3.isEmpty(note.getTag())) {
                params1.put("tag", note.getTag());
            } else {
                params1.put("tag", "");
            }
            // NoteApiCalls appends the content images and the attachment list to a non-empty
            // coopResource. The result is written back to the note and its editor data as well as
            // sent.
            if (!StringUtils3.isEmpty(note.getCoopResource())) {
                String coopResource = note.getCoopResource();
                coopResource = NoteApiCalls.appendImagesToResource(coopResource, imgs);
                coopResource = NoteApiCalls.appendAttachmentsToResource(coopResource, note.getAttachment());
                note.setCoopResource(coopResource);
                if (note.getEditorData() != null) {
                    note.getEditorData().setCoopResource(coopResource);
                }
                params1.put("coopResource", coopResource);
            } else {
                params1.put("coopResource", "");
            }
            // Voice and video attachments have their names blanked before the list becomes the
            // attachment JSON.
            if (note.getAttachments() != null) {
                ArrayList<Attachment> mArrayList = note.getAttachment();
                if (mArrayList != null && !mArrayList.isEmpty()) {
                    for (Attachment attachment : mArrayList) {
                        if (attachment.getAtt_voice() != null) {
                            attachment.setName("");
                        } else if (attachment.getAtt_video() != null) {
                            attachment.setName("");
                        }
                    }
                }
                try {
                    String attachmentJson = mArrayList == null ? "" : GsonHolder.gson().toJson(mArrayList);
                    params1.put("attachment", attachmentJson);
                } catch (Exception e) {
                    // 附件序列化失败时不上传该字段
                }
            } else {
                params1.put("attachment", "");
            }
            params1.put("isNewNote", "" + note.getIsNewNote());
            params1.put("isCover", "" + note.getIsCover());
            // delete is "1" only for edit status 2.
            params1.put("delete", note.getEditStatus() == 2 ? "1" : "0");

            JSONObject json;
            String action = null;
            try {
                ArrayList<NoteImage> lostImgs = new ArrayList<>();
                // files_url is a JSON object mapping each image code to its URL; images without a
                // URL are left out of it.
                if (imgs != null && imgs.size() > 0) {
                    JSONObject files = new JSONObject();
                    for (NoteImage img : imgs) {
                        if (TextUtils.isEmpty(img.getImgUrl())) {
                            lostImgs.add(img);
                        } else {
                            files.put(img.getCode(), img.getImgUrl());
                        }
                    }
                    params1.put("files_url", files.toString());
                } else {
                    params1.put("files_url", "");
                }
                // 上传
                String serverResponse = HttpHelper.getTextWithQuery(apiurl, params1);
                LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----serverResponse=====" + serverResponse, "note");
                // An empty response stores status 2, posts a failure event and returns null rather
                // than a TData.
                if (TextUtils.isEmpty(serverResponse)) {
                    NoteUploadingManager.getInstance().putStatus(noteCid, 2);
                    NoteUploadingManager.getInstance().setCurrentCid("");
                    EventBus.getDefault().post(new CidStatus(noteCid, 2));
                    return null;
                }

                // A result other than 1 is a server-side failure and keeps the server's errorMsg;
                // a body that is not JSON throws into the outer catch and sets isError.
                json = new JSONObject(serverResponse);
                int result = json.optInt("result", 0);
                if (result != 1) {
                    success = false;
                    errorMsg = json.optString("errorMsg");
                    isError = true;
                } else {
                    success = true;
                    // The action decides how the local copy changes. Empty: the server's version
                    // and updateTime are applied, action, isNormalSave and hejiCid are reset, the
                    // returned images are cached and the note is saved. "update": the server's
                    // note replaces it but keeps the local picture_uploaded and attachTitles.
                    // "delete": the local note is removed. "check": the note is deleted only if
                    // its notebook is missing locally; otherwise an error is reported.
                    JSONObject data = json.optJSONObject("data");
                    action = data.optString("action");
                    try {
                        if (TextUtils.isEmpty(action)) {
                            int version = data.optInt("version");
                            long updateTime = data.optLong("updateTime");
                            note.setVersion(version);
                            note.setUpdateTime(updateTime);
                            note.setAction(0);
                            note.setIsNormalSave(0);
                            note.setHejiCid("");
                            cacheNoteImageArray(data.optJSONArray("imgs"));
                            noteDao.saveOrSyncNote(note);
                        } else if ("update".equals(action)) {
                            String noteString = data.optString("note");
                            Note mNote = GsonHolder.gson().fromJson(noteString, Note.class);
                            if (mNote != null && !TextUtils.isEmpty(mNote.getCid())) {
                                mNote.setPicture_uploaded(note.getPicture_uploaded());
                                mNote.setAttachTitles(note.getAttachTitles());
                                mNote.setHejiCid("");
                                saveNote(mNote);
                            }
                        } else if ("delete".equals(action)) {
                            noteDao.deleteNote(note);
                        } else if ("check".equals(action)) {
                            String checkNoteBookCid = note.getNotebookCid();
                            if (notebookDao.exist(checkNoteBookCid)) {
                                isError = true;
                            } else {
                                noteDao.deleteNote(note);
                            }
                        }
                    } catch (Exception e) {
                        // 处理返回结果时的异常不影响上传结果
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                isError = true;
            }
            // The returned result follows isError while the stored status follows success, and the
            // two can differ. A "check" reply whose notebook exists gives result 0 yet removes the
            // cid as uploaded. Success removes the cid entirely; any other outcome stores status 2
            // and clears the current cid.
            final TData<String> tData = new TData<>();
            if (!isError) {
                tData.setResult(1);
            } else {
                tData.setResult(0);
                tData.setErrorMsg(errorMsg);
            }
            if (success) {
                NoteUploadingManager.getInstance().removeCid(noteCid);
            } else {
                NoteUploadingManager.getInstance().putStatus(noteCid, 2);
                NoteUploadingManager.getInstance().setCurrentCid("");
            }
            EventBus.getDefault().post(new CidStatus(noteCid, success ? 1 : 2));
            return tData;
        }
        } catch (RuntimeException e) {
            NoteUploadingManager.getInstance().putStatus(noteCid, 2);
            NoteUploadingManager.getInstance().setCurrentCid("");
            EventBus.getDefault().post(new CidStatus(noteCid, 2));
            throw e;
        }
    }

    /**
     * Runs uploadNote on a job from JobFactory.createRetryJob and passes its TData, or null, to
     * the callback.
     */
    public void uploadNoteAsync(TaskCallback<TData<String>> callback, String... params) {
        JobFactory.createRetryJob().submit(new BackgroundWork<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                return uploadNote(params);
            }
        }).enqueue(callback);
    }

    /**
     * Returns true when the content has no images or every image already has a URL. Otherwise each
     * image without a URL is taken from the front of a work list. One with no local path is
     * skipped and does not count as a failure.
     */
    public final boolean uploadNoteImages(Note note) {
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> imgs = items.getNoteImages();
        if (imgs.isEmpty()) {
            return true;
        }

        ArrayList<NoteImage> lostImgs = new ArrayList<>();
        if (imgs != null && imgs.size() > 0) {
            for (NoteImage img : imgs) {
                if (TextUtils.isEmpty(img.getImgUrl())) {
                    lostImgs.add(img);
                }
            }
        }

        if (lostImgs.isEmpty()) {
            return true;
        }

        boolean success = true;
        while (lostImgs.size() > 0) {
            NoteImage image = lostImgs.get(0);
            lostImgs.remove(0);
            if (TextUtils.isEmpty(image.getLocalPath())) {
                continue;
            }
            LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----uploadNoteImage---------uploadNoteImage=====" + image.getLocalPath());
            try {
                File file = new File(image.getLocalPath());
                //本地文件不存在则不上传，原图或小图则不压缩
                if (file.exists()) {
                    // Files over 200 KB are compressed first, unless the user asked for the
                    // original or the path contains "elnoren". If compression returns an empty
                    // path, the image is skipped and success stays true.
                    if (!image.isUploadOriginal() && file.length() > 200 * 1024 && !image.getLocalPath().contains("elnoren")) {
                        String compressPath = ImageFileUtil.compressImage(image.getLocalPath());
                        if (TextUtils.isEmpty(compressPath)) {
                            continue;
                        }
                        file = new File(compressPath);
                        if (!file.exists()) {
                            LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----uploadNoteImage---------!file.exists()");
                            success = false;
                            continue;
                        }
                        // The image's local path now names the compressed file, so the upload
                        // helper, which receives the image, sees that file.
                        image.setLocalPath(compressPath);
                    }
                    LogUtil.log(context.getApplicationContext(), "---NoteUploadLoader----uploadNoteImage---------file=====" + file.getPath());
                    // Success is judged only by a non-empty URL. A missing file, a failed upload
                    // or an exception sets success to false but the loop goes on, so every image
                    // is tried and true is returned only if none failed.
                    String imgUrl = ImageUploadUtil.uploadEditorImg2Cloud(context,image,null);
                    if (TextUtils.isEmpty(imgUrl)) {
                        success = false;
                    }
                } else {
                    success = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }
}
