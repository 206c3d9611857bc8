/*
 * Keeps the local note database in step with a server over HTTP, in both directions. syncAll
 * checks the network and login, then syncNoteVersions pages through server version records changed
 * since a per-account timestamp, uploads each locally pending note through syncNote, and fetches
 * the changed or missing notes in batches of cids. Per-note upload progress lives in
 * NoteUploadingManager as numeric statuses, which are also posted on EventBus as CidStatus. The
 * shared syncSucceeded field collects failures from all of these steps. The stored timestamp
 * advances only when that field is still true at the end. startSync runs the whole pass on a
 * background job and uses the syncing flag to refuse a second start while one is running.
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

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.NoteUploadingManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteVersion;
import com.elnoren.mobile.note.TListData;
import com.elnoren.mobile.note.TNoteListData;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteFragment;
import com.elnoren.mobile.note.util.ByteArrayUtil;
import com.elnoren.mobile.note.util.NoteApiCalls;
import app.textcodec.Base642;
import com.elnoren.mobile.util.ImageFileUtil;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.content.GsonHolder;
import app.database.NoteImageDao;
import app.event2.CidStatus;
import app.event2.OperTiming;
import app.json.JsonUtils;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;

import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented

public class NoteSyncLoader {
    /**
     * Prefix of the SharedPreferences key that holds the server's last update time; the account
     * puid is appended, so each account keeps its own incremental-sync point.
     */
    public static final String lastUpdateTimeKey = "note_last_update_time";

    public Context context;
    /**
     * Set true inside the background job and cleared in both job callbacks; startSync returns
     * early while it is true.
     */
    public boolean syncing = false;
    public SqliteNoteDao noteDao;
    public NoteBookDao notebookDao;
    public NoteImageDao noteImageDao;

    public static NoteSyncLoader instance;
    /**
     * Failure flag shared by syncNote, fetchNotesByCids, fetchNotesInBatches and syncNoteVersions;
     * each step can only clear it or leave it as it is, and syncNoteVersions returns its final
     * value.
     */
    public boolean syncSucceeded = true;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * the singleton; syncNote uses it to hand attachment uploads to that thread.
     */
    public Handler handler = new Handler();
    /**
     * Server timestamp loaded from preferences at the start of syncNoteVersions and replaced by
     * the last page's value; it is written back only after a fully successful pass.
     */
    public long lastUpdateTime;
    /**
     * Counts restarts of syncNoteVersions in the current run; startSync resets it to zero before
     * and after each run, which caps the restarts at three per run.
     */
    public int retryCount = 0;
    /**
     * Used both as the page size in the note list URL and as the number of cids sent in one fetch
     * batch.
     */
    public static final int pageSize = 30;

    public NoteSyncLoader(Context context) {
        this.context = context;
        noteDao = SqliteNoteDao.getInstance(context);
        noteImageDao = NoteImageDao.getInstance(context);
        notebookDao = NoteBookDao.getInstance(context);
    }

    /**
     * Lazily creates the single shared loader under the class lock and keeps only the application
     * context, so the singleton does not hold on to an Activity passed by the caller.
     */
    public synchronized static NoteSyncLoader getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncLoader(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 生成ParameterizedType对象的静态方法工具
     */
    public static ParameterizedType newParameterizedType(final Class raw, final Type... args) {
        // Anonymous ParameterizedType that Gson-style deserializers accept as a generic target,
        // for example TListData<Note>; a null owner type marks it as a top-level class.
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return args;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return raw;
            }
        };
    }

    /**
     * 获取图片的旋转角度
     *
     * @param filePath 图片绝对路径
     * @return 图片的旋转角度
     */
    public static int getImageRotation(String filePath) {
        // Maps the EXIF orientation tag to degrees: ROTATE_90 gives 90, ROTATE_180 gives 180,
        // ROTATE_270 gives 270. Every other tag value, a missing file, or a failed read gives 0.
        int digree = 0;
        ExifInterface exif = null;
        try {
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                exif = new ExifInterface(filePath);
            } else {
                return 0;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (exif != null) {
            // 读取图片中相机方向信息
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
            }
        }
        return digree;
    }

    /**
     * Longest edge, in pixels, that loadSampledBitmap aims for when it picks a sample size.
     */
    public static final int maxImageSize = 1920;

    public Bitmap loadSampledBitmap(String path) {
        int power = 0;
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // A first pass with inJustDecodeBounds reads only the width and height, so no pixel memory
        // is allocated before the sample size is chosen.
        opts.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(path, opts);
        // The sample size comes from the shorter side, divided with integer division. For
        // 5000x4000 the height 4000 is the shorter side and 4000/1920 gives 2. For 4000x3000 the
        // result is 3000/1920, which is 1, so the image is decoded at full size.
        if (opts.outHeight < opts.outWidth) {
            if (opts.outHeight > maxImageSize) {
                power = opts.outHeight / maxImageSize;
            } else {
                power = 1;
            }
        } else {
            if (opts.outWidth > maxImageSize) {
                power = (opts.outWidth / maxImageSize);
            } else {
                power = 1;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = power;
        opts.inPurgeable = true;
        opts.inInputShareable = true;
        // The second decode uses the chosen inSampleSize and returns the pixels. Decoding can
        // return null if the file is not a decodable image.
        bitmap = NBSBitmapFactoryInstrumentation.decodeFile(path, opts);
        return bitmap;
    }

    public final void syncNote(Note note) {
        if (note == null) {
            return;
        }
        // Notes whose edit status is 5 are never uploaded. Those with status 0 only drop their
        // entry from the upload tracker.
        int status = note.getEditStatus();
        if (status == 5) {
            return;
        }
        if (status == 0) {
            NoteUploadingManager.getInstance().removeCid(note.getCid());
            return;
        }
        String cid = note.getCid();
        // Skips the note that CreateNoteFragment currently has open, so an upload never races with
        // ongoing edits.
        if (TextUtils.equals(cid, CreateNoteFragment.currentNoteCid)) {
            return;
        }

        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        // The server side works with 36-character cids, the length of
        // UUID.randomUUID().toString(). A note with any other cid is deleted and saved again under
        // a fresh UUID. A note carrying a relation id is saved with it cleared.
        if (!TextUtils.isEmpty(note.getRelationId()) || cid.length() != 36) {
            note.setRelationId("");
            if (cid.length() != 36) {
                noteDao.deleteNote(note);
                note.setCid(UUID.randomUUID().toString());
            }
            noteDao.saveNote(note);
        }

        // The cid is read again because the block above may have replaced it. From here on, every
        // tracker and event call uses this cid.
        String currentCid = note.getCid();
        int currentStatus = NoteUploadingManager.getInstance().getStatus(currentCid);
        LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--currentStatus=" + currentStatus + "" + currentCid);
        // Status 0 is written just below before any work starts. Finding it already set means
        // another call is handling this cid, so this call backs out.
        if (currentStatus == 0) {
            return;
        }
        NoteUploadingManager.getInstance().putStatus(currentCid, 0);
        EventBus.getDefault().post(new CidStatus(currentCid, 0));


        List<Attachment> more = note.getAttachment();
        boolean hasAttachements = false;
        //富文本先处理图片
        if (note.getEditorData() != null && note.getEditStatus() != 4
                && !TextUtils.isEmpty(note.getEditorData().getContent())) {
            String html = CommonHtmlEditorManager.getInstance(context).prepareHtmlImages(note.getEditorData().getContent());
            if (TextUtils.isEmpty(html)) {
                LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--note=null");

                NoteUploadingManager.getInstance().putStatus(currentCid, 2);
                NoteUploadingManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new CidStatus(currentCid, 2));
                return;
            } else {
                note.getEditorData().setContent(html);
            }
        }
        //上传音频、视频
        if (more != null && !more.isEmpty()) {
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--uploadAttachment---");
            for (Attachment attachment : more) {
                // Type 26 is the voice case. An attachment is skipped if it is already at status
                // 2. It is also skipped, with its local path cleared, if it already has objectId2
                // or has no local file. Only the rest are queued with VoiceUploadManager.
                if (attachment.getAttachmentType() == 26) {
                    //如果已上传完成或者不存在本地路径
                    if (attachment.getAtt_voice() != null && attachment.getAtt_voice().getStatus() == 2) {
                        continue;
                    } else if (!TextUtils.isEmpty(attachment.getAtt_voice().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_voice().getLocal_Path())) {
                        attachment.getAtt_voice().setLocal_Path(null);
                        continue;
                    }
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(attachment);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(CommonConstants.FROM_NOTE);
                    uploadAttachment.setAttachmentType(26);
                    hasAttachements = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            VoiceUploadManager.getInstance(context).enqueueVoiceUpload(uploadAttachment);
                        }
                    });
                } else if (attachment.getAttachmentType() == 29) {
                    if (attachment.getAtt_video() != null && attachment.getAtt_video().getStatus() == 2) {
                        continue;
                    } else if (!TextUtils.isEmpty(attachment.getAtt_video().getObjectId2()) || TextUtils.isEmpty(attachment.getAtt_video().getFile_path())) {
                        attachment.getAtt_video().setFile_path(null);
                        continue;
                    }
                    final UploadAttachment uploadAttachment = new UploadAttachment();
                    uploadAttachment.setAttachment(attachment);
                    uploadAttachment.setIsUploaded(0);
                    uploadAttachment.setId(note.getCid());
                    uploadAttachment.setFrom(CommonConstants.FROM_NOTE);
                    uploadAttachment.setAttachmentType(29);
                    hasAttachements = true;
                    handler.post(new Runnable() {
                        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
                        @Override
                        public void run() {
                            ChatAttachmentManager.getInstance(context).enqueuePending(uploadAttachment);
                        }
                    });
                }
            }
        }
        // If any attachment was queued, the note itself is not sent in this pass. Its tracker
        // status becomes 3, the whole sync counts as failed so the timestamp does not advance, and
        // the note stays pending for a later pass.
        if (hasAttachements) {
            NoteUploadingManager.getInstance().putStatus(currentCid, 3);
            NoteUploadingManager.getInstance().setCurrentCid("");
            syncSucceeded = false;
            return;
        }
        //上传图片
        boolean uploadImageSuccess = false;
        // Notes with editor data had their images handled by prepareHtmlImages above, so they are
        // marked uploaded without calling uploadNoteImages.
        if (note.getEditorData() != null) {
            uploadImageSuccess = true;
            note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
        } else {
            uploadImageSuccess = uploadNoteImages(note);
            //上传图片
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "--NoteSyncLoader--uploadImageSuccess=" + uploadImageSuccess);
            note.setPicture_uploaded(uploadImageSuccess ? 1 : 0);
        }
        String uid = AccountManager.getInstance().getAccount().getPuid();
        String notebookCid = note.getNotebookCid();
        String title = note.getTitle();
        String content = note.getContent();
        // Parses the plain content to list its embedded images. The list feeds both the
        // coopResource rewrite and the files_url map sent to the server.
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> imgs = items.getNoteImages();
        String uploadNoteUrl = ApiUrls.uploadNoteUrl(currentCid);
        Map<String, String> parames = new HashMap<>();

        // If the stored copy has edit status 4, its notebook, top and sort values override those
        // on the note being sent, so the request carries the stored values.
        Note oldNote = SqliteNoteDao.getInstance(context).getNote(note.getCid());
        if (oldNote != null && oldNote.getEditStatus() == 4) {
            note.setNotebookCid(oldNote.getNotebookCid());
            notebookCid = note.getNotebookCid();
            note.setTop(oldNote.getTop());
            note.setSort(oldNote.getSort());
        }
        if (!StringUtils3.isEmpty(uid)) {
            parames.put("puid", uid);
        }
        // Request parameters are filled with empty strings or "0" rather than omitted. For
        // example, a note with no notebook is sent with notebookCid "0".
        parames.put("version", "" + note.getVersion());
        if (!StringUtils3.isEmpty(notebookCid)) {
            parames.put("notebookCid", notebookCid);
        } else {
            parames.put("notebookCid", "0");
        }
        if (!StringUtils3.isEmpty(title)) {
            parames.put("title", title);
        } else {
            parames.put("title", "");
        }
        if (!StringUtils3.isEmpty(content)) {
            parames.put("content", content);
        } else {
            parames.put("content", "");
        }
        EditorData data = note.getEditorData();
        if (data != null) {
            if (!TextUtils.isEmpty(data.getDescribe())) {
                parames.put("describes", data.getDescribe());
            } else {
                parames.put("describes", "");
            }
            if (!TextUtils.isEmpty(data.getContent())) {
                parames.put("rtf_content", data.getContent());
            } else {
                parames.put("rtf_content", "");
            }
        }


        parames.put("top", "" + note.getTop());
        parames.put("category", "" + note.getCategory());
        parames.put("sort", "" + note.getSort());
        parames.put("", "" + note.getIsRtf());
        // Edit status 4 always sends action 2. Any other status sends the note's own action value.
        if (note.getEditStatus() == 4) {
            parames.put("action", "" + 2);
        } else {
            parames.put("action", "" + note.getAction());
        }
        parames.put("resourcesType", "" + note.getResourcesType());
        parames.put("resourcesId", note.getResourcesId());

        if (note.getCategory() != 2) {
            parames.put("extension", note.getExtension());
        }
        parames.put("transInfo", note.getTransInfo());
        if (!StringUtils3.isEmpty(note.getTag())) {
            parames.put("tag", note.getTag());
        } else {
            parames.put("tag", "");
        }
        // A non-empty coopResource is rewritten so that local image paths and voice or video
        // attachment names become their upload results. The rewritten value is stored back on the
        // note and on its editor data before it is sent.
        if (!StringUtils3.isEmpty(note.getCoopResource())) {
            //将图片及附件信息编码到coopResource中
            String coopResource = NoteApiCalls.appendAttachmentsToResource(
                    NoteApiCalls.appendImagesToResource(note.getCoopResource(), imgs), note.getAttachment());
            note.setCoopResource(coopResource);
            if (note.getEditorData() != null) {
                note.getEditorData().setCoopResource(coopResource);
            }
            parames.put("coopResource", coopResource);
        } else {
            parames.put("coopResource", "");
        }

        // Voice and video attachments have their names blanked before the list is serialized with
        // Gson. A serialization failure is swallowed, and the attachment parameter is then left
        // out of the request.
        if (note.getAttachments() != null) {
            //把attachment列表 编码成Json 添加到parames中
            List<Attachment> attachments = note.getAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                for (Attachment am : attachments) {
                    //语音、视频附件名字置空
                    if (am.getAtt_voice() != null) {
                        am.setName("");
                    } else if (am.getAtt_video() != null) {
                        am.setName("");
                    }
                }
            }
            try {
                parames.put("attachment", attachments == null ? "" : GsonHolder.gson().toJson(attachments));
            } catch (Exception e) {
            }
        } else {
            parames.put("attachment", "");
        }

        parames.put("isNewNote", "" + note.getIsNewNote());
        parames.put("isCover", "" + note.getIsCover());
        // Edit status 2 is sent as delete=1; every other status sends 0.
        parames.put("delete", note.getEditStatus() == 2 ? "1" : "0");

        boolean error = true;
        boolean failed = false;
        // Status starts at 2 and becomes 1 only when the server answers with result 1. Any other
        // answer, or an exception, ends with tracker status 2.
        status = 2;
        try {
            List<NoteImage> efficience = new ArrayList<>();
            if (imgs != null && imgs.size() > 0) {
                // Images that already have a URL are sent as a JSON object that maps each image
                // code to its URL. Images without a URL are left out.
                JSONObject files_url = new JSONObject();
                for (NoteImage ni : imgs) {
                    if (TextUtils.isEmpty(ni.getImgUrl())) {
                        efficience.add(ni);
                    } else {
                        files_url.put(ni.getCode(), ni.getImgUrl());
                    }
                }
                parames.put("files_url", files_url.toString());
            } else {
                parames.put("files_url", "");
            }
            String serverResponse = HttpHelper.getTextWithQuery(uploadNoteUrl, parames);
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--serverResponse==" + serverResponse);
            // An empty response counts as a network failure. The note is marked status 2 and the
            // method returns before the shared bookkeeping at the end.
            if (TextUtils.isEmpty(serverResponse)) {
                syncSucceeded = false;
                NoteUploadingManager.getInstance().putStatus(currentCid, 2);
                NoteUploadingManager.getInstance().setCurrentCid("");
                EventBus.getDefault().post(new CidStatus(note.getCid(), 2));
                return;
            }
            JSONObject jsonObject = new JSONObject(serverResponse);
            int result = jsonObject.optInt("result", 0);
            if (result == 1) {
                status = 1;
                JSONObject data3 = jsonObject.optJSONObject("data");
                // The server's data.action decides the local outcome. If it is empty, the server
                // accepted the note, and the returned version and update time are stored with its
                // images. With "update", the server's copy replaces the local note. With "delete",
                // the local note is removed.
                String action = data3.optString("action");
                error = false;
                if (TextUtils.isEmpty(action)) {
                    int version = data3.optInt("version");
                    long updateTime = data3.optLong("updateTime");
                    note.setVersion(version);
                    note.setUpdateTime(updateTime);
                    note.setAction(0);
                    note.setIsNormalSave(0);
                    note.setHejiCid("");
                    saveServerImages(data3.optJSONArray("imgs"));
                    noteDao.saveOrSyncNote(note);
                } else if ("update".equals(action)) {
                    Note note1 = JsonUtils.fromJson(data3.optString("note"), Note.class);
                    if (note1 != null && !TextUtils.isEmpty(note1.getCid())) {
                        note1.setPicture_uploaded(note.getPicture_uploaded());
                        note1.setAttachTitles(note.getAttachTitles());
                        note1.setHejiCid("");
                        saveServerNote(note1);
                    }
                } else if ("delete".equals(action)) {
                    noteDao.deleteNote(note);
                } else if ("check".equals(action)) {
                    String newNotebookCid = note.getNotebookCid();
                    if (notebookDao.exist(newNotebookCid)) {
                        //笔记本仍存在时本次同步不算成功
                        error = true;
                    } else {
                        noteDao.deleteNote(note);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--e=" + e);
        }

        // On success the cid is removed from the tracker altogether. On failure it stays at status
        // 2 and the current cid is cleared. Either way the final status is posted for listeners.
        if (status == 1) {
            NoteUploadingManager.getInstance().removeCid(note.getCid());
        } else {
            NoteUploadingManager.getInstance().putStatus(currentCid, 2);
            NoteUploadingManager.getInstance().setCurrentCid("");
        }
        EventBus.getDefault().post(new CidStatus(note.getCid(), status));
        // The shared flag stays true only if it was already true and this upload raised no error.
        // Any failure clears it.
        if (syncSucceeded && !error) {
            syncSucceeded = true;
        } else {
            syncSucceeded = failed;
        }
    }

    //将图片编码到coopResource字段
    public final String encodeCoopResourceWithImages(String coopResource, List<NoteImage> noteImages) {
        LogFacade.createWriter().i("converCoopResource", "--coopResource=" + coopResource);
        if (!TextUtils.isEmpty(coopResource) && noteImages != null && !noteImages.isEmpty()) {
            byte[] coopResourceBytes = Base642.decode(coopResource);
            LogFacade.createWriter().i("converCoopResource", "" + coopResourceBytes);
            for (NoteImage noteImage : noteImages) {
                String path = noteImage.getLocalPath();
                String url = noteImage.getImgUrl();
                LogFacade.createWriter().i("converCoopResource", "--path=" + path + "---url=" + url);
                if (!(TextUtils.isEmpty(path) || TextUtils.isEmpty(url))) {
                    if (path.startsWith("/")) {
                        path = "file://" + path;
                    }
                    byte[] atmByte = path.getBytes();
                    byte[] descByte = url.getBytes();
                    // atmInfo and desInfo are empty arrays on every branch, so the concat calls
                    // leave the search and replacement bytes as the raw path and URL.
                    byte atmLength = (byte) path.length();
                    byte desLength = (byte) url.length();
                    byte[] atmInfo = {};
                    if (atmLength >= 0) {
                        atmInfo = new byte[]{};
                    }
                    byte[] desInfo = {};
                    if (desLength >= 0) {
                        desInfo = new byte[]{};
                    }

                    atmByte = ByteArrayUtil.concat(atmInfo, atmByte);
                    byte[] desByte = ByteArrayUtil.concat(desInfo, descByte);

                    try {
                        // An UnsupportedEncodingException from replaceAll is ignored, and the
                        // bytes from the previous round are kept for this image.
                        coopResourceBytes = ByteArrayUtil.replaceAll(coopResourceBytes, atmByte, desByte, 0);
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }
            coopResource = Base642.encode(coopResourceBytes);
            LogFacade.createWriter().i("converCoopResource", "--coopResource22222=" + coopResource);
        }
        return coopResource;
    }

    //编码附件到coopResource字段
    public final String encodeCoopResource(String coopResource, List<Attachment> attachments) {
        LogFacade.createWriter().i("converCoopResource", "--coopResource=" + coopResource);
        // Same byte replacement as encodeCoopResourceWithImages, applied to voice and video
        // attachments. Each attachment's name is replaced by the attachment serialized as JSON
        // with Gson. Attachments with an empty name are left alone.
        if (!TextUtils.isEmpty(coopResource) && attachments != null && !attachments.isEmpty()) {
            byte[] coopResourceBytes = Base642.decode(coopResource);
            LogFacade.createWriter().i("converCoopResource", "" + coopResourceBytes);
            for (Attachment attachment : attachments) {
                if (attachment.getAtt_video() != null || attachment.getAtt_voice() != null) {
                    String name = attachment.getName();
                    String attTitle = GsonHolder.gson().toJson(attachment);
                    if (!(TextUtils.isEmpty(name) || TextUtils.isEmpty(attTitle))) {
                        byte[] atmByte = name.getBytes();
                        byte[] descByte = attTitle.getBytes();
                        byte atmLength = (byte) name.length();
                        byte desLength = (byte) attTitle.length();
                        byte[] atmInfo = {};
                        if (atmLength >= 0) {
                            atmInfo = new byte[]{};
                        }
                        byte[] desInfo = {};
                        if (desLength >= 0) {
                            desInfo = new byte[]{};
                        }

                        atmByte = ByteArrayUtil.concat(atmInfo, atmByte);
                        byte[] desByte = ByteArrayUtil.concat(desInfo, descByte);

                        try {
                            coopResourceBytes = ByteArrayUtil.replaceAll(coopResourceBytes, atmByte, desByte, 0);
                        } catch (UnsupportedEncodingException e) {
                        }
                    }
                }

            }
            coopResource = Base642.encode(coopResourceBytes);
            LogFacade.createWriter().i("converCoopResource", "--coopResource22222=" + coopResource);
        }
        return coopResource;
    }


    public final void fetchNotesByCids(final String cids) {
        // cids must be a comma-separated string, as built by fetchNotesInBatches. It is sent as
        // the noteCids query parameter to the list URL, with page 1 and the pageSize limit.
        String url = ApiUrls.noteListUrl(context, "", "", 1, pageSize, 1000);
        boolean fetched = false;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("noteCids", cids);
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteFromServer==noteCids===" + cids);
            String response = HttpHelper.getTextWithQuery(url, params);
            // An empty body, result 0, or a data field that does not parse each clears the shared
            // flag and returns without touching the database.
            if (TextUtils.isEmpty(response)) {
                syncSucceeded = false;
                LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteFromServer==response===" + null);
                return;
            }
            JSONObject jsonObject = new JSONObject(response);
            int result = jsonObject.optInt("result", 0);
            if (result == 0) {
                syncSucceeded = false;
                LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteFromServer==response===" + response);
                return;
            }
            // The response data is parsed as TListData<Note> through newParameterizedType, because
            // a plain Class cannot express the generic argument.
            ParameterizedType type = newParameterizedType(TListData.class, Note.class);
            TListData<Note> t = (TListData<Note>) JsonUtils.fromJsonType(jsonObject.optString("data"), type);
            if (t == null) {
                syncSucceeded = false;
                LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteFromServer==response===" + response);
                return;
            }
            fetched = saveNotesWithAttachTitles(t.getList());
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteFromServer==e===" + e);
        }
        // The shared flag survives only if the batch was saved and it was already true. An
        // exception leaves fetched false, so it also clears the flag.
        if (fetched && syncSucceeded) {
            syncSucceeded = true;
        } else {
            syncSucceeded = false;
        }
    }

    public final void fetchNotesInBatches(List<String> newCids) {
        LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader----getNoteList----");
        if (newCids == null || newCids.isEmpty()) {
            return;
        }
        List<String> arrayCids = new ArrayList<>();
        int size = newCids.size();
        // Ceiling division into batches of pageSize. For example, 65 cids give 65/30 = 2 with
        // remainder 5, so there are 3 batches: indexes 0 to 29, 30 to 59 and 60 to 64.
        int dividend = size / pageSize;
        int divisor = size % pageSize;
        if (divisor == 0) {
            dividend = dividend;
        } else {
            dividend = dividend + 1;
        }
        for (int i = 0; i < dividend; i++) {
            int end = 0;
            StringBuilder sb = new StringBuilder();
            // The end of batch i is capped at size, so the last batch can be shorter. Each batch
            // string keeps a trailing comma after its last cid.
            int old = i + 1;
            if (old * pageSize > size) {
                end = size;
            } else {
                end = old * pageSize;
            }
            for (int j = i * pageSize; j < end; j++) {
                sb.append(newCids.get(j));
                sb.append(",");
            }
            if (sb.length() > 0) {
                arrayCids.add(sb.toString());
            }
        }
        for (String cids : arrayCids) {
            // Logging out midway stops the remaining batches and marks the sync as failed.
            if (!isLoggedIn()) {
                syncSucceeded = false;
                break;
            }
            fetchNotesByCids(cids);
        }

    }

    public final boolean syncNoteVersions() {
        LogFacade.createWriter().log("getNoteVersionList...");
        // The pending notes are read once, before any paging. They are used to exclude server
        // versions for notes that are about to be uploaded, then uploaded after paging, and also
        // count toward the retry check.
        List<Note> modfiedNotes = noteDao.getPendingUploadNotes();
        int count = noteDao.countNotes();
        int modifiedNotesCount = modfiedNotes.size();
        List<String> newCids = new ArrayList<>();
        lastUpdateTime = SharedPrefsUtils.getLong2(context, lastUpdateTimeKey + AccountManager.getInstance().getAccount().getPuid(), 0L);
        // pageNum starts at 1 so the first request always runs; each parsed page then sets pageNum
        // from the server's page count. An empty, failed or unparseable page is marked as a
        // failure and the loop moves to the next page index.
        int pageIndex = 0;
        int pageNum = 1;
        boolean serverResult = true;

        while (pageIndex < pageNum) {
            if (!isLoggedIn()) {
                serverResult = false;
                break;
            }
            pageIndex++;
            String url = ApiUrls.getNotesVersionUrl(context, "" + lastUpdateTime, "" + pageIndex, "500");
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteVersionList==url="
                    + url);

            try {
                String response = HttpHelper.getText(url);
                if (TextUtils.isEmpty(response)) {
                    serverResult = false;
                    continue;
                }
                JSONObject jsonObject = new JSONObject(response);
                LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteVersionList==response="
                        + response);
                int result = jsonObject.optInt("result", 0);
                if (result == 0) {
                    serverResult = false;
                    continue;
                }
                ParameterizedType type = newParameterizedType(TNoteListData.class, NoteVersion.class);
                TNoteListData<NoteVersion> t = (TNoteListData<NoteVersion>) GsonHolder.gson().fromJson(jsonObject.optString("data"), type);

                if (t == null) {
                    serverResult = false;
                    continue;
                }
                //首页无数据且服务器总数与本地相差超过20时，清除更新时间重新拉取，最多重试三次
                if ((t.getList() == null || t.getList().isEmpty()) && pageIndex == 1 && retryCount < 3 && (t.getRealCount() - (modifiedNotesCount + count) > 20)) {
                    retryCount++;
                    SharedPrefsUtils.remove(context, lastUpdateTimeKey + AccountManager.getInstance().getAccount().getPuid());
                    // The restart's result is returned as is, so this call's paging, pending
                    // uploads and fetches are not carried on after it.
                    return syncNoteVersions();
                }
                if (t.getList() != null) {
                    // diffNoteVersions also deletes local notes that the server reports as
                    // deleted, and removes entries from t.getList() in place.
                    List<String> temps = diffNoteVersions(t.getList(), modfiedNotes);
                    if (!temps.isEmpty()) {
                        newCids.addAll(temps);
                    }
                }

                // The new timestamp is taken only from the last page. If an earlier page fails,
                // the loop can end without setting it, and the success check below then stops it
                // from being saved anyway.
                pageNum = t.getPageCount();
                if (pageIndex == pageNum) {
                    lastUpdateTime = t.getLastUpdateTime();
                }
            } catch (Exception e) {
                e.printStackTrace();
                serverResult = false;
            }
        }
        // Paging failures are folded in before the uploads, so syncNote and the fetches can only
        // clear the flag further.
        syncSucceeded = syncSucceeded && serverResult;
        if (!modfiedNotes.isEmpty()) {
            for (Note note : modfiedNotes) {
                if (!isLoggedIn()) {
                    syncSucceeded = false;
                    break;
                }
                // Pending notes are uploaded one by one on this background thread, and each may
                // make its own HTTP request.
                syncNote(note);
            }
        }
        fetchNotesInBatches(newCids);

        // Only a fully successful pass clears the upload tracker and saves the timestamp.
        // Notebooks flagged with canSync 1 are then reset to 0, and NoteDataManager runs a full
        // data sync once for all of them.
        if (syncSucceeded) {
            NoteUploadingManager.getInstance().clearStatus();
            LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader--getNoteVersionList==-lastUpdateTime=" + lastUpdateTime);
            SharedPrefsUtils.putValue(context, lastUpdateTimeKey + AccountManager.getInstance().getAccount().getPuid(), lastUpdateTime);
            List<NoteBook> list = notebookDao.getByCanSync(1);
            if (!(list == null || list.isEmpty())) {
                for (NoteBook notebook : list) {
                    notebook.setCanSync(0);
                    notebookDao.updateBook(notebook);
                }
                NoteDataManager.getInstance(context).syncAllNoteData();
            }
        }
        // The sticky OperTiming event carries whether the pass succeeded and whether anything was
        // uploaded or fetched.
        if (!modfiedNotes.isEmpty() || !newCids.isEmpty()) {
            EventBus.getDefault().postSticky(new OperTiming(null, System.currentTimeMillis(), syncSucceeded, true));
        } else {
            EventBus.getDefault().postSticky(new OperTiming(null, System.currentTimeMillis(), syncSucceeded, false));
        }
        return syncSucceeded ? true : false;
    }

    public final List<String> diffNoteVersions(List<NoteVersion> listNoteVersion, List<Note> modfiedNotes) {
        List<String> newCid = new ArrayList<>();
        // First pass over the server versions. Versions for cids that are pending locally are
        // removed, and versions marked deleted are removed and their local notes deleted. The
        // remaining cids are collected. After each removal the index steps back, so the element
        // that shifted into that slot is not skipped.
        for (int i = 0; i < listNoteVersion.size(); i++) {
            NoteVersion noteVersion = listNoteVersion.get(i);
            boolean equal = false;
            for (Note note : modfiedNotes) {
                //本地有相同cid的待上传笔记，跳过该版本
                if (TextUtils.equals(noteVersion.getNoteCid(), note.getCid())) {
                    equal = true;
                    listNoteVersion.remove(noteVersion);
                    i--;
                    break;
                }
            }
            if (!equal) {
                int deleted = noteVersion.getDeleted();
                if (deleted == 1) {
                    listNoteVersion.remove(noteVersion);
                    i--;
                    //服务器上已删除，本地仍有，删除本地
                    Note local = noteDao.getNote(noteVersion.getNoteCid());
                    if (local != null) {
                        noteDao.deleteNote(local);
                    }
                } else {
                    newCid.add(noteVersion.getNoteCid());
                }

            }
        }
        // Second pass: for cids already stored locally, a server version at or below the local
        // version is stale. It is dropped from both lists. For example, server version 3 against
        // local version 3 is not fetched, while version 4 is.
        List<Note> localNotes = noteDao.getNotesByCids(newCid);
        //如果版本笔记存在于本地笔记集合，判断是否为最新版本
        if (!localNotes.isEmpty()) {
            for (int i = 0; i < listNoteVersion.size(); i++) {
                NoteVersion noteVersion = listNoteVersion.get(i);
                for (Note localNote : localNotes) {
                    if (TextUtils.equals(noteVersion.getNoteCid(), localNote.getCid())) {
                        //如果笔记版本不高于本地笔记版本，则为陈旧数据PASS
                        if (noteVersion.getVersion() <= localNote.getVersion()) {
                            listNoteVersion.remove(noteVersion);
                            newCid.remove(noteVersion.getNoteCid());
                            i--;
                        }
                        break;
                    }
                }
            }
        }
        // Returns the cids that are missing locally or newer on the server. The caller's version
        // list has been trimmed in place as well.
        return newCid;
    }

    public static final String commitNoteType = "type_commit_note";

    //保存或更新笔记
    public final void saveServerNote(Note note) {
        if (note == null) {
            return;
        }
        // Stores the server's copy and then registers its images through downloadNoteImages.
        noteDao.saveOrSyncNote(note);
        downloadNoteImages(note);
    }

    //设置附件标题并保存笔记
    public final boolean saveNotesWithAttachTitles(List<Note> noteList) {
        // An empty or null list counts as success, so a batch with no notes does not fail the
        // sync.
        if (noteList == null || noteList.isEmpty()) {
            return true;
        }
        for (Note note : noteList) {
            List<Attachment> attachments = note.getAttachment();
            if (attachments != null && !attachments.isEmpty()) {
                // Each note's attachment titles are collected into a JSON array string from
                // AttachmentHelper. The note's existing value is only overwritten when at least
                // one title is non-empty.
                JSONArray attachTitles = new JSONArray();
                for (Attachment attachment : attachments) {
                    String title = AttachmentHelper.getAttachmentTitle(attachment);
                    if (!TextUtils.isEmpty(title)) {
                        attachTitles.put(title);
                    }
                }
                if (attachTitles.length() > 0) {
                    note.setAttachTitles(attachTitles.toString());
                }
            }
        }
        return noteDao.insertNotesBatch(noteList);
    }


    public final boolean uploadNoteImages(Note note) {
        // Only images without a URL are uploaded. If there are none, the result is true.
        ContentItems items = new ContentItems(context);
        items.setContentText(note.getContent());
        List<NoteImage> images = items.getNoteImages();
        boolean success = true;
        if (!images.isEmpty()) {
            List<NoteImage> efficienceImages = new ArrayList<>();
            if (images.size() > 0) {
                for (NoteImage ni : images) {
                    if (TextUtils.isEmpty(ni.getImgUrl())) {
                        efficienceImages.add(ni);
                    }
                }
            }
            if (efficienceImages.isEmpty()) {
                return true;
            }
            List<NoteImage> images1;
            images1 = efficienceImages;
            // Works through the images one at a time, taking each from the front of the list.
            // Images without a local path are skipped without counting as failures.
            while (images1.size() > 0) {
                NoteImage noteImage = images1.get(0);
                images1.remove(0);
                if (TextUtils.isEmpty(noteImage.getLocalPath())) {
                    continue;
                }

                LogFacade.createWriter().persistent().i("NoteSyncLoader", "--NoteSyncLoader--uploadNoteImage--uploadNoteImage="
                        + noteImage.getLocalPath());

                try {
                    File file = new File(noteImage.getLocalPath());
                    if (file.exists()) {
                        String compressImgPath = "";
                        // Files over 204800 bytes are compressed first, unless the image is marked
                        // to upload its original or its path contains "elnoren". The compressed
                        // path then replaces the image's local path. If compression returns no
                        // path, the image is skipped without marking failure.
                        if (!noteImage.isUploadOriginal() && file.length() > 204800L
                                && !noteImage.getLocalPath().contains("elnoren")) {
                            compressImgPath = ImageFileUtil.compressImage(noteImage.getLocalPath());
                            if (TextUtils.isEmpty(compressImgPath)) {
                                continue;
                            }
                            file = new File(compressImgPath);
                            if (!file.exists()) {
                                LogFacade.createWriter().persistent().i("NoteSyncLoader", "---NoteSyncLoader---uploadNoteImage----!file.exists()--");
                                success = false;
                                continue;
                            }
                            noteImage.setLocalPath(compressImgPath);
                        }
                        // An empty URL from the upload, a missing file, or any exception marks the
                        // whole result as false. The remaining images are still tried.
                        String imgUrl = ImageUploadUtil.uploadEditorImg2Cloud(context, noteImage, null);
                        if (TextUtils.isEmpty(imgUrl)) {
                            success = false;
                        }
                    } else {
                        success = false;
                    }
                } catch (Exception e) {
                    success = false;
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    public final void saveServerImages(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        List<NoteImage> temps = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // Each JSON element is mapped to a NoteImage with Gson and passed to
            // downloadNoteImage, which records it in noteImageDao.
            JSONObject json = jsonArray.optJSONObject(i);
            NoteImage noteImage = GsonHolder.gson().fromJson(json.toString(), NoteImage.class);
            noteImage = downloadNoteImage(noteImage);
            if (noteImage != null) {
                temps.add(noteImage);
            }
        }
    }

    public final NoteImage downloadNoteImage(NoteImage noteImage) {
        // Images without a code cannot be keyed in noteImageDao and are ignored.
        if (noteImage == null || TextUtils.isEmpty(noteImage.getCode())) {
            return null;
        }
        NoteImage local = noteImageDao.getById(noteImage.getCode());
        // For a known code, a changed URL is saved together with the old local path. An unchanged
        // URL means the stored record is reused. Either way, if the local path already points to a
        // file, the image needs no further work and null is returned.
        if (local != null) {
            if (!TextUtils.equals(noteImage.getImgUrl(), local.getImgUrl())) {
                noteImage.setLocalPath(local.getLocalPath());
                noteImageDao.save(noteImage);
            } else {
                noteImage = local;
            }
            String path = noteImage.getLocalPath();
            if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
                return null;
            }
        }

        // Otherwise the local path is set to the cache path that CacheFileUtil derives from the
        // URL, and the record is saved. The image is returned only when no file exists there yet.
        String filePath = CacheFileUtil.getImagePath(noteImage.getImgUrl());
        noteImage.setLocalPath(filePath);
        File file = new File(filePath);
        noteImageDao.save(noteImage);
        if (file.isFile()) {
            return null;
        } else {
            return noteImage;
        }
    }


    public void downloadNoteImages(Note note) {
        if (note == null) {
            return;
        }
        // Runs downloadNoteImage over each image attached to the note and ignores the return
        // values.
        List<NoteImage> noteImages = note.getImgs();
        if (noteImages != null) {
            for (NoteImage noteImage : noteImages) {
                downloadNoteImage(noteImage);
            }
        }
    }

    public final boolean isLoggedIn() {
        // Checks uid, not the puid used for request parameters and preference keys. An empty uid
        // or the literal "guest" counts as logged out.
        String uid = AccountManager.getInstance().getAccount().getUid();
        return !(TextUtils.isEmpty(uid) || "guest".equals(uid));
    }

    public boolean isSyncing() {
        return syncing;
    }

    public void startSync(final TaskCallback callback) {
        LogFacade.createWriter().log("sync..");
        // syncing is set inside the background work, not here, so the guard only takes effect once
        // the job has started.
        if (syncing) {
            return;
        }
        // Runs syncAll on a retry job from JobFactory and passes its "true" or "false" string to
        // the caller. Both callbacks reset retryCount and clear syncing, and an error is handed to
        // the caller's onComplete as the Throwable.
        JobFactory.createRetryJob().submit(new BackgroundWork<String>() {
            @Override
            public String doInBackground() {
                syncing = true;
                retryCount = 0;
                return syncAll();
            }
        }).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String result) {
                retryCount = 0;
                if (callback != null) {
                    callback.onComplete(result);
                }
                syncing = false;
            }

            @Override
            public void onError(Throwable error) {
                retryCount = 0;
                if (callback != null) {
                    callback.onComplete(error);
                }
                syncing = false;
            }
        });
    }

    public final String syncAll() {
        // Without a network connection, a sticky OperTiming event is still posted with the current
        // value of the shared flag, so listeners learn the attempt finished.
        if (!CommonUtils2.isNetworkAvailable(context)) {
            EventBus.getDefault().postSticky(new OperTiming(null, System.currentTimeMillis(), syncSucceeded, false));
            return "false";
        }
        String uid = AccountManager.getInstance().getAccount().getUid();
        if (TextUtils.isEmpty(uid) || "guest".equals(uid)) {
            return "false";
        } else {
            // The boolean from syncNoteVersions becomes the string result that startSync hands to
            // its callback.
            boolean flag = syncNoteVersions();
            if (!flag) {
                return "false";
            } else {
                return "true";
            }

        }
    }
}
