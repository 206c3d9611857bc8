/*
 * Keeps the local note-draft database and the server in step, in both directions. syncNote pushes
 * one draft at a time: the syncing flag acts as a lock, and other cids wait in pendingCids. A
 * draft passes through formatNoteContent (background HTML image preparation), a check of type 26
 * and 29 attachments, checkImagesUploaded (background image upload) and pushNote on the main
 * thread; each exit path clears the lock and usually starts the next queued cid. pullDrafts and
 * saveDraftsFromServer fetch server changes since a cursor saved per account, merge them by update
 * time, then push the local drafts that are still unsynced. Both flags and the queue are shared
 * through the one lazily created instance.
 */
package com.elnoren.mobile.note;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import app.database.NoteImageDao;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.AttachmentHelper;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceUploadManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.dao.NoteDraftDao;
import com.elnoren.mobile.note.ui.CreateNoteFragment;
import com.elnoren.mobile.note.util.ByteArrayUtil;
import app.textcodec.Base642;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import ud.NoteApi;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteSyncManager {
    /**
     * Holds whatever context the constructor got; getInstance passes the application context. It
     * is used to build the DAOs, the ContentItems parsers, the upload helpers and the preference
     * reads.
     */
    public Context context;
    public NoteDraftDao noteDao;
    /**
     * FIFO of draft cids waiting while a sync is running. syncNote adds a cid only if it is
     * absent, so each cid is queued at most once. Every completion path takes index 0 and hands it
     * to syncNote.
     */
    public List<String> pendingCids = new ArrayList<>();
    /**
     * Set once a draft is loaded and about to be pushed. It is cleared by pushNote's response or
     * by an early exit in the pipeline. While it is true, syncNote queues or drops cids instead of
     * starting them.
     */
    public boolean syncing = false;
    /**
     * Stops pullDrafts from starting a second request. It is cleared when the response is an
     * error, or in the finally block of saveDraftsFromServer.
     */
    public boolean pulling = false;
    public static NoteSyncManager instance;
    /**
     * The account puid is appended to this key, so each signed-in account keeps its own pull
     * cursor.
     */
    public static final String LAST_UPDATE_TIME_KEY = "notedraft_last_update_time";
    /**
     * Upper bound on the shorter image side that decodeSampledBitmap uses to choose inSampleSize.
     */
    public static final int MAX_IMAGE_SIZE = 1920;  // 最大像素宽高

    /**
     * pushNote is posted here because LiveData.observeForever must be called on the main thread,
     * while the sync callbacks may arrive on background threads.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates the manager on the first call only. Later calls return the same object and ignore
     * their context argument.
     */
    public static NoteSyncManager getInstance(Context context) {
        if (instance == null) {
            instance = new NoteSyncManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Public, so a caller can also build a separate manager that has its own queue and flags. The
     * draft DAO is fetched once here.
     */
    public NoteSyncManager(Context mContext) {
        this.context = mContext;
        noteDao = NoteDraftDao.getInstance(context);
    }

    /**
     * An empty cid means "run the next queued draft". A non-empty cid is queued if a sync is
     * running, otherwise it is started at once. For example, with syncing true, syncNote("b") adds
     * "b", and the next completion later calls syncNote("b").
     */
    public void syncNote(String cid) {
        if (StringUtils3.isEmpty(cid)) {
            if (!pendingCids.isEmpty()) {
                syncNote(pendingCids.remove(0));
            }
        } else {
            if (syncing) {
                // A busy call for the cid open in CreateNoteFragment, or for the cid
                // AudioRecordManager is targeting, is neither queued nor started, so that call is
                // simply dropped.
                if (!StringUtils3.isEqual(cid, CreateNoteFragment.currentNoteCid)
                        && !StringUtils3.isEqual(cid, AudioRecordManager.getPendingTargetValue())) {
                    if (!pendingCids.contains(cid)) {
                        pendingCids.add(cid);
                    }
                }
            } else {
                // The draft is read fresh from the DAO, so the push uses whatever was last saved,
                // not the caller's copy.
                final Note pendingNote = noteDao.getDraftByCid(cid);//获取去同步的草稿
                // A missing draft, or a normal-save draft that still holds a temporary attachment,
                // is skipped without being pushed. The lock is released and the queue moves on.
                if (pendingNote == null
                        || (pendingNote.getIsNormalSave() == 1 && pendingNote.getTempAttachment() != null)) {
                    syncing = false;
                    if (!pendingCids.isEmpty()) {
                        syncNote(pendingCids.remove(0));
                    }
                } else {
                    // The UUID is generated only once and saved straight away, so every later push
                    // of this cid sends the same note_uuid.
                    if (StringUtils3.isEmpty(pendingNote.getNote_uuid())) {
                        pendingNote.setNote_uuid(UUID.randomUUID().toString());
                        noteDao.insert(pendingNote);
                    }
                    // The lock is taken before any async work, so calls that arrive meanwhile are
                    // queued.
                    syncing = true;
                    // A delete flag of 0 takes the full content path. Any other value skips image
                    // and attachment work and sends a delete push with null payloads.
                    if (pendingNote.getDelete() == 0) {
                        formatNoteContent(pendingNote, new TaskCallback<Note>() {
                            @Override
                            public void onComplete(Note note) {
                                // formatNoteContent returns null when HTML preparation produced
                                // empty content or its job failed. In that case this draft is
                                // abandoned for now and the next queued cid runs.
                                if (note == null) {
                                    syncing = false;
                                    // 继续处理下一个笔记同步
                                    if (!pendingCids.isEmpty()) {
                                        syncNote(pendingCids.remove(0));
                                    }
                                    return;
                                }

                                // 判断是否有附件发布未成功
                                boolean hasNotUpdateAtta = false;
                                // Scans the draft's attachments. A type 26 or type 29 attachment
                                // whose status is not 2, has no objectId2 and still has a local
                                // file is handed to its upload manager, and the push is put off.
                                // For example, one such item sets hasNotUpdateAtta and stops this
                                // round.
                                ArrayList<Attachment> attas = pendingNote.getAttachment();
                                if (attas != null && !attas.isEmpty()) {
                                    for (int i = 0; i < attas.size(); i++) {
                                        Attachment attachment2 = attas.get(i);
                                        // Type 26 attachments are read through getAtt_voice.
                                        // Status 2 skips them without any other check.
                                        if (attachment2.getAttachmentType() == 26) {
                                            if (attachment2.getAtt_voice() != null
                                                    && attachment2.getAtt_voice().getStatus() == 2) {
                                                continue;
                                            }
                                            if (TextUtils.isEmpty(attachment2.getAtt_voice().getObjectId2())
                                                    && !TextUtils.isEmpty(attachment2.getAtt_voice().getLocal_Path())) {
                                                UploadAttachment uAtta = new UploadAttachment();
                                                uAtta.setAttachment(attachment2);
                                                uAtta.setIsUploaded(0);
                                                uAtta.setId(pendingNote.getCid());
                                                uAtta.setFrom(CommonConstants.SOURCE_NOTE);
                                                uAtta.setAttachmentType(26);
                                                // The UploadAttachment carries the draft cid and
                                                // SOURCE_NOTE, which ties the queued upload back to
                                                // this note.
                                                VoiceUploadManager.getInstance(context).enqueueVoiceUpload(uAtta);
                                                hasNotUpdateAtta = true;
                                            } else {
                                                // The attachment already has a remote id, or has no
                                                // local path, so its local path is cleared before
                                                // the push.
                                                attachment2.getAtt_voice().setLocal_Path(null);
                                            }
                                        } else if (attachment2.getAttachmentType() == 29) {
                                            if (attachment2.getAtt_video() != null
                                                    && attachment2.getAtt_video().getStatus() == 2) {
                                                continue;
                                            }
                                            if (TextUtils.isEmpty(attachment2.getAtt_video().getObjectId2())
                                                    && !TextUtils.isEmpty(attachment2.getAtt_video().getFile_path())) {
                                                UploadAttachment video = new UploadAttachment();
                                                video.setAttachment(attachment2);
                                                video.setIsUploaded(0);
                                                video.setId(pendingNote.getCid());
                                                video.setFrom(CommonConstants.SOURCE_NOTE);
                                                video.setAttachmentType(29);
                                                ChatAttachmentManager.getInstance(context)
                                                        .enqueuePending(video);
                                                hasNotUpdateAtta = true;
                                            } else {
                                                attachment2.getAtt_video().setFile_path(null);
                                            }
                                        }
                                    }
                                }

                                // When any upload was enqueued, the lock is released and the next
                                // queued cid starts. This cid is not put back on the queue here.
                                if (hasNotUpdateAtta) {
                                    syncing = false;
                                    // 继续处理下一个笔记同步
                                    if (!pendingCids.isEmpty()) {
                                        syncNote(pendingCids.remove(0));
                                    }
                                    return;
                                }

                                // The image check only runs after the attachment scan found
                                // nothing left to upload, so the push goes ahead only once every
                                // uploadable item has a remote id.
                                checkImagesUploaded(pendingNote, new TaskCallback<Boolean>() {
                                    @Override
                                    public void onComplete(Boolean allImagesUploaded) {
                                        // Both null and false count as failure. The draft is left
                                        // unsynced and the queue moves on.
                                        if (allImagesUploaded != null && allImagesUploaded) {
                                            ContentItems contentItem = new ContentItems(context);
                                            contentItem.setContentText(pendingNote.getContent());
                                            // The content is parsed again, so any image URLs set
                                            // during checkImagesUploaded show up here.
                                            List<NoteImage> images = contentItem.getNoteImages();

                                            List<NoteImage> imagesCopy = new ArrayList<>();
                                            String imgContent = "";
                                            // Builds a JSON object that maps image code to URL for
                                            // the images that have a URL. For example, codes a and
                                            // b with only a uploaded give {"a":"<url of a>"}. An
                                            // empty image list leaves "", and a list with no URLs
                                            // gives "{}".
                                            if (images != null && images.size() > 0) {
                                                JSONObject json = new JSONObject();
                                                for (NoteImage item : images) {
                                                    if (TextUtils.isEmpty(item.getImgUrl())) {
                                                        imagesCopy.add(item);
                                                    } else {
                                                        try {
                                                            json.put(item.getCode(), item.getImgUrl());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                imgContent = json.toString();
                                            }

                                            String attachments = "";
                                            if (pendingNote.getAttachments() != null) {
                                                attachments = pendingNote.getAttachments();
                                            }
                                            // 获取 htmlData 数据
                                            String htmlData = pendingNote.getEditorData() == null ? null : pendingNote.getEditorData().getContent();
                                            // Replaces local image paths inside the collaboration
                                            // payload with their uploaded URLs before sending,
                                            // using the same image list.
                                            if (!StringUtils3.isEmpty(pendingNote.getCoopResource())) {
                                                String canvasContent = convertCoopResource(pendingNote.getCoopResource(), images);
                                                pendingNote.setCoopResource(canvasContent);
                                            }

                                            // Copies into locals that the anonymous Runnable below
                                            // can capture.
                                            String filesUrl = imgContent;
                                            String attachmentJson = attachments;
                                            String finalRtfContent = htmlData;
                                            // Sends with delete 0. Category 2 is kept and every
                                            // other category is sent as 0.
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 添加 htmlData
                                                    pushNote(AccountManager.getInstance().getAccount().getPuid(),
                                                            pendingNote.getNote_uuid(), pendingNote.getCid(), pendingNote.getNotebookCid(),
                                                            pendingNote.getTitle(), pendingNote.getContent(), filesUrl, attachmentJson,
                                                            finalRtfContent, pendingNote.getIsRtf(), 0,
                                                            pendingNote.getCategory() == 2 ? 2 : 0, pendingNote.getExtension(),
                                                            pendingNote.getIsNewNote(), pendingNote.getCoopResource(), pendingNote.getIsCover());
                                                }
                                            });
                                        } else {
                                            syncing = false;
                                            if (!pendingCids.isEmpty()) {
                                                syncNote(pendingCids.remove(0));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {

                                    }
                                });
                            }

                            @Override
                            public void onError(Throwable throwable) {

                            }
                        });
                    } else {
                        // The delete path posts straight to pushNote with delete 1 and null
                        // attach, attachment and RTF fields. Images and attachments are not
                        // checked.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                pushNote(AccountManager.getInstance().getAccount().getPuid(),
                                        pendingNote.getNote_uuid(), pendingNote.getCid(), pendingNote.getNotebookCid(),
                                        pendingNote.getTitle(), pendingNote.getContent(), null, null, null,
                                        pendingNote.getIsRtf(), 1, pendingNote.getCategory() == 2 ? 2 : 0,
                                        pendingNote.getExtension(), pendingNote.getIsNewNote(), pendingNote.getCoopResource(), pendingNote.getIsCover());
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * note 里面 canvaskContent 字段内容作格式转化，解决与 Web端 的协同问题
     *
     * @param canvasContent base64的字符串
     * @return 转换后base64的字符串
     */
    public final String convertCoopResource(String canvasContent, List<NoteImage> noteImages) {
        // Works on raw bytes because the payload is binary once decoded. An empty payload, or a
        // null or empty image list, returns the input unchanged without decoding.
        LogFacade.createWriter().i("converCoopResource", "--coopResource=" + canvasContent);
        if (!TextUtils.isEmpty(canvasContent) && noteImages != null && !noteImages.isEmpty()) {
            byte[] bytes = Base642.decode(canvasContent);
            LogFacade.createWriter().i("converCoopResource", "" + bytes);
            for (NoteImage noteImage : noteImages) {
                String imgUrl = noteImage.getLocalPath();
                String objectId = noteImage.getImgUrl();
                LogFacade.createWriter().i("converCoopResource", "--path=" + imgUrl + "---url=" + objectId);
                // Only images that have both a local path and an uploaded URL can be swapped.
                // Others stay as they are in the payload.
                if (!TextUtils.isEmpty(imgUrl) && !TextUtils.isEmpty(objectId)) {
                    if (imgUrl.startsWith("/")) {
                        imgUrl = "file://" + imgUrl;
                    }

                    byte[] oldBytes = imgUrl.getBytes();
                    byte[] newBytes = objectId.getBytes();
                    byte oldByte = (byte) imgUrl.length();
                    byte newByte = (byte) objectId.length();
                    // Both prefix arrays end up empty on every branch, so after concat the search
                    // and replacement bytes are just the path bytes and the URL bytes.
                    byte[] oldByteTmp = new byte[]{};
                    if (oldByte >= 0) {
                        oldByteTmp = new byte[]{};
                    }
                    byte[] newByteTmp = new byte[]{};
                    if (newByte >= 0) {
                        newByteTmp = new byte[]{};
                    }
                    oldBytes = ByteArrayUtil.concat(oldByteTmp, oldBytes);
                    newBytes = ByteArrayUtil.concat(newByteTmp, newBytes);

                    try {
                        // Replaces every match from offset 0. The exception is ignored, so bytes
                        // keeps its value from the previous image.
                        bytes = ByteArrayUtil.replaceAll(bytes, oldBytes, newBytes, 0);
                    } catch (UnsupportedEncodingException e) {
                    }
                }
            }

            // Re-encodes after all images are processed, so a single encode covers every
            // replacement.
            canvasContent = Base642.encode(bytes);
            LogFacade.createWriter().i("converCoopResource", "--coopResource22222=" + canvasContent);
        }

        return canvasContent;
    }


    /*处理图片发布*/
    public void formatNoteContent(Note note, final TaskCallback<Note> jobCallback) {
        // A background job runs prepareHtmlImages on the editor HTML and writes the result back
        // into the same Note object, so the caller's note is changed. A note without editor data
        // is returned untouched, and an empty result returns null. onError is turned into
        // onComplete(null), so callers only ever see onComplete.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Note>() {
                    @Override
                    public Note doInBackground() {
                        Note formatedNote = note;
                        /* RTF 内容 */
                        if (formatedNote.getEditorData() == null) {
                            return formatedNote;
                        }
                        String formatedContent = CommonHtmlEditorManager.getInstance(context).prepareHtmlImages(
                                formatedNote.getEditorData().getContent());
                        if (StringUtils3.isEmpty(formatedContent)) {
                            formatedNote = null;
                        } else {
                            formatedNote.getEditorData().setContent(formatedContent);
                        }
                        return formatedNote;
                    }
                }).enqueue(new TaskCallback<Note>() {
            @Override
            public void onComplete(Note data) {
                if (jobCallback != null) {
                    jobCallback.onComplete(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                // 出错回调空
                if (jobCallback != null) {
                    jobCallback.onComplete(null);
                }
            }
        });

    }

    /**
     * A retry job uploads the content images that have no URL yet and reports true only if no
     * attempt failed. Content with no images returns true, and so does edit status 2, without
     * checking anything. onError is reported as false.
     */
    public final void checkImagesUploaded(Note note, final TaskCallback<Boolean> jobCallback) {
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        Note uploadNote = note;

                        ContentItems noteContentItems = new ContentItems(context);
                        noteContentItems.setContentText(uploadNote.getContent());//获取笔记内容
                        List<NoteImage> noteImges = noteContentItems.getNoteImages();//获取图片
                        if (noteImges.isEmpty()) {
                            return true;
                        }

                        boolean isUploadImageSuccess = true;

                        if (uploadNote.getEditStatus() != 2) {//检查图片上传
                            List<NoteImage> imagesCopy = new ArrayList<>();
                            if (noteImges.size() > 0) {
                                for (NoteImage item : noteImges) {
                                    if (TextUtils.isEmpty(item.getImgUrl())) {
                                        imagesCopy.add(item);    //将没生成图片id和内容的存入
                                    }
                                }
                            }
                            if (imagesCopy.isEmpty()) {
                                return  true;
                            }

                            //上传没上传的图片
                            while (imagesCopy.size() > 0) {
                                NoteImage item = imagesCopy.get(0);
                                imagesCopy.remove(0);
                                if (TextUtils.isEmpty(item.getLocalPath())) {
                                    continue;
                                }
                                try {
                                    File imageFile = new File(item.getLocalPath());
                                    if (!imageFile.exists()) {
                                        continue;
                                    }
                                    // Images not marked for original upload and larger than 204800
                                    // bytes are compressed first. For example, a 300 KB file is
                                    // compressed, while a 150 KB file is uploaded as it is.
                                    if (!item.isUploadOriginal() && imageFile.length() > 200 * 1024) {
                                        String compressedPath = ImageUtils.compressImageFile(item.getLocalPath());
                                        if (TextUtils.isEmpty(compressedPath)) {
                                            continue;
                                        }
                                        imageFile = new File(compressedPath);
                                        // A compressed path that points to no file counts as a
                                        // failure. Otherwise the image's local path is changed to
                                        // the compressed copy.
                                        if (!imageFile.exists()) {
                                            isUploadImageSuccess = false;
                                            continue;
                                        }
                                        item.setLocalPath(compressedPath);
                                    }
                                    // 图片上传到 Cloud
                                    String imgUrl = ImageUploadUtil.uploadEditorImg2Cloud(context, item, null);
                                    // An empty URL from the upload counts as failure, but the loop
                                    // still tries the remaining images.
                                    if (TextUtils.isEmpty(imgUrl)) {
                                        isUploadImageSuccess = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isUploadImageSuccess = false;
                                }
                            }
                        }
                        return isUploadImageSuccess;
                    }
                }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean data) {
                if (jobCallback != null) {
                    jobCallback.onComplete(data);
                }
            }

            @Override
            public void onError(Throwable t) {
                if (jobCallback != null) {
                    jobCallback.onComplete(false);
                }
            }
        });

    }


    /**
     * Sends one draft, or its deletion, and adjusts the local copy to match. A result of 1 removes
     * the row on delete, or marks it synced. DAO exceptions are ignored. Any success releases the
     * lock and starts the next queued cid, even when the result is not 1.
     */
    public final void pushNote(String UID, final String note_uid, final String cid, final String notebookCid, String title, String content,
                          String attach, String attachment_value, String rtfData, int isRTF, final int isDelete, int category,
                          String digest, int isNewNote, String coopResource, int isCover) {
        NoteApi sync = RetrofitProvider.createTokenRetrofit("https://note.example/").create(NoteApi.class);
        final LiveData<Resource2<TData<String>>> pushNoteLiveData = sync.uploadNoteDraft(UID, note_uid, cid, notebookCid,
                title, content, attach, attachment_value, rtfData, isRTF, isDelete, category, digest, isNewNote, coopResource, isCover);
        pushNoteLiveData.observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
                if (response.isSuccess()) {
                    TData<String> result = response.data;
                    if (result != null && result.getResult() == 1) {
                        try {
                            if (isDelete == 1) {
                                noteDao.deleteByCid(cid);//草稿删除
                            } else {
                                noteDao.updateSyncStatus(1, cid);
                            }
                        } catch (Exception e) {
                        }
                    }

                    syncing = false;
                    if (!pendingCids.isEmpty()) {
                        String nextCid = pendingCids.remove(0);
                        syncNote(nextCid);
                    }
                } else if (response.isError()) {
                    syncing = false;
                }
            }
        });
    }

    /**
     * Fetches drafts changed since the stored cursor for the current account. A missing cursor
     * means 0, a full fetch. A cursor that fails to parse is deleted from preferences and 0 is
     * used.
     */
    public void pullDrafts() {
        if (pulling) {
            return;
        }

        String UID = AccountManager.getInstance().getAccount().getPuid();
        pulling = true;
        long lastUpdateTime = 0;
        try {
            String lastUpdateStr = SharedPrefsUtils.getString6(context,
                    LAST_UPDATE_TIME_KEY + UID, "");
            if (!StringUtils3.isEmpty(lastUpdateStr)) {
                lastUpdateTime = Long.parseLong(lastUpdateStr);
            }
        } catch (Exception e) {
            SharedPrefsUtils.remove(context, LAST_UPDATE_TIME_KEY + UID);
        }

        // The request is built with a null argument followed by 100, the cursor, 1000 and 1, as
        // the API method expects.
        NoteApi sync = RetrofitProvider.createTokenRetrofit("https://note.example/").create(NoteApi.class);
        LiveData<Resource2<TDataList<NoteDraft>>> pushNoteLiveData =
                sync.getNoteDraftList(UID, null, 100,
                        lastUpdateTime, 1000, 1);
        pushNoteLiveData.observeForever(new Observer<Resource2<TDataList<NoteDraft>>>() {
            @Override
            public void onChanged(@Nullable final Resource2<TDataList<NoteDraft>> response) {
                // The merge runs on a new thread because it does many DAO reads and writes.
                // Responses that are neither success nor error, such as loading, are ignored.
                if (response.isSuccess()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveDraftsFromServer(response.data, UID);
                        }
                    }).start();
                } else if (response.isError()) {
                    pulling = false;
                }
            }
        });

    }

    /**
     * Merges one page of server drafts into the database, saves the new cursor, and on the last
     * page pushes the local unsynced drafts. pulling is cleared on every exit.
     */
    public final void saveDraftsFromServer(TDataList<NoteDraft> result, final String UID) {
        int lastPage = 1;
        String lastUpdateTime = null;
        try {
            if (result != null && result.getResult() == 1) {
                TList<NoteDraft> list = result.getData();
                if (list != null) {
                    lastPage = list.getLastPage();
                    lastUpdateTime = list.getLastValue();
                    List<NoteDraft> drafts = list.getList();
                    if (drafts != null && !drafts.isEmpty()) {
                        for (NoteDraft noteDraft : drafts) {
                            // A draft with neither noteCid nor cid cannot be matched to a local
                            // row, so it is skipped. Otherwise a missing noteCid is filled from
                            // cid before lookup.
                            if (StringUtils3.isEmpty(noteDraft.getNoteCid())
                                    && StringUtils3.isEmpty(noteDraft.getCid())) {
                                continue;
                            }
                            // noteCid 为空时使用 cid
                            if (noteDraft.getDeleted() == 1) {
                                if (StringUtils3.isEmpty(noteDraft.getNoteCid()) && !StringUtils3.isEmpty(noteDraft.getCid())) {
                                    noteDraft.setNoteCid(noteDraft.getCid());
                                }
                                // A server deletion removes the local row only if it exists.
                                if (noteDao.exist(noteDraft.getNoteCid())) {
                                    noteDao.deleteByCid(noteDraft.getNoteCid());
                                }
                            } else {
                                if (StringUtils3.isEmpty(noteDraft.getNoteCid()) && !StringUtils3.isEmpty(noteDraft.getCid())) {
                                    noteDraft.setNoteCid(noteDraft.getCid());
                                }
                                Note localNote = noteDao.getDraftByCid(noteDraft.getNoteCid());
                                Note draftNote = draftToNote(noteDraft);
                                // A server draft with no local row is always inserted. An existing
                                // row is replaced only when the server update time is strictly
                                // newer. For example, server 200 against local 150 replaces the
                                // row, and equal times keep it.
                                if (localNote == null) {
                                    noteDao.insert(draftNote);
                                } else if (draftNote.getUpdateTime() > localNote.getUpdateTime()) {
                                    // Rows marked deleted locally, open in the editor, or targeted
                                    // by a pending recording are never overwritten. A replaced row
                                    // keeps the local isNormalSave value.
                                    if (localNote.getDelete() != 1
                                            && !StringUtils3.isEqual(localNote.getCid(), CreateNoteFragment.currentNoteCid)
                                            && !StringUtils3.isEqual(localNote.getCid(), AudioRecordManager.getPendingTargetValue())) {
                                        draftNote.setIsNormalSave(localNote.getIsNormalSave());
                                        noteDao.insert(draftNote);
                                    }
                                }
                            }
                        }
                    }

                    // The cursor advances only when the server sent one, so an empty lastValue
                    // keeps the old cursor.
                    if (!StringUtils3.isEmpty(lastUpdateTime)) {
                        SharedPrefsUtils.putString2(context,
                                LAST_UPDATE_TIME_KEY + UID, lastUpdateTime);
                    }

                    // A lastPage other than 1 calls pullDrafts and returns before the local push
                    // pass. The finally block still clears pulling.
                    if (lastPage != 1) {
                        pullDrafts();
                        return;
                    } else {
                        // Unsynced drafts with no title, content, attachments, temp attachment or
                        // editor HTML are deleted. Any other unsynced draft, including one with
                        // only editor HTML, goes through syncNote.
                        List<Note> unsyncDrafts = noteDao.getUnsyncedDrafts();
                        if (unsyncDrafts != null && !unsyncDrafts.isEmpty()) {
                            for (Note item : unsyncDrafts) {
                                if (StringUtils3.isEmpty(item.getTitle())
                                        && StringUtils3.isEmpty(item.getContent())
                                        && StringUtils3.isEmpty(item.getAttachments())
                                        && StringUtils3.isEmpty(item.getTempAttachment_str())) {
                                    if (item.getEditorData() == null || StringUtils3.isEmpty(item.getEditorData().getContent())) {
                                        try {
                                            noteDao.deleteDraft(item);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        //解决同步草稿和未同步草稿的是否同步问题
                                        syncNote(item.getCid());
                                    }
                                } else {
                                    syncNote(item.getCid());
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including exceptions, so pulling is always cleared once a page
            // has been handled.
            pulling = false;
        }
    }

    /**
     * Same request as pushNote, but the response is ignored. It neither changes the DAO nor
     * touches syncing or the queue.
     */
    public final void uploadDraft(String UID, final String note_uid, final String cid, final String notebookCid, String title, String content,
                             String attach, String attachment_value, String rtfData, int isRTF, int isDelete, int category,
                             String digest, int isNewNote, String coopResource, int isCover) {
        NoteApi sync = RetrofitProvider.createTokenRetrofit("https://note.example/").create(NoteApi.class);
        final LiveData<Resource2<TData<String>>> pushNoteLiveData = sync.uploadNoteDraft(UID, note_uid, cid, notebookCid,
                title, content, attach, attachment_value, rtfData, isRTF, isDelete, category, digest, isNewNote, coopResource, isCover);

        pushNoteLiveData.observeForever(new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> response) {
            }
        });
    }

    /**
     * @param note 完整笔记
     */
    public void prepareAndUpload(final Note note) {
        // Builds the image URL JSON and rewrites the collaboration payload in the background, then
        // uploads with delete 0 and category 1 whatever the note's category. A UUID generated here
        // is set only on the in-memory note and is not saved to the DAO. Errors are ignored.
        JobFactory.createRetryJob().submit(new BackgroundWork<String>() {
            @Override
            public String doInBackground() {

                ContentItems contentItem = new ContentItems(context);
                contentItem.setContentText(note.getContent());
                List<NoteImage> images = contentItem.getNoteImages();
                List<NoteImage> imagesCopy = new ArrayList<>();
                String imgContent = "";
                if (images != null && images.size() > 0) {
                    JSONObject json = new JSONObject();
                    for (NoteImage item : images) {
                        if (TextUtils.isEmpty(item.getImgUrl())) {
                            imagesCopy.add(item);
                        } else {
                            try {
                                json.put(item.getCode(), item.getImgUrl());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    imgContent = json.toString();
                }
                if (!StringUtils3.isEmpty(note.getCoopResource())) {
                    String canvasContent = convertCoopResource(note.getCoopResource(), images);
                    note.setCoopResource(canvasContent);
                }
                return imgContent;
            }
        }).enqueue(new TaskCallback<String>() {
            @Override
            public void onComplete(String data) {

                if (data == null) {
                    return;
                }

                String attachments = "";
                if (note.getAttachments() != null) {
                    attachments = note.getAttachments();
                }
                // 获取 htmlData 数据
                String htmlData = note.getEditorData() == null ? null : note.getEditorData().getContent();
                if (StringUtils3.isEmpty(note.getNote_uuid())) {
                    note.setNote_uuid(UUID.randomUUID().toString());
                }
                uploadDraft(AccountManager.getInstance().getAccount().getPuid(), note.getNote_uuid(), note.getCid(), note.getNotebookCid(),
                        note.getTitle(), note.getContent(), data, attachments, htmlData,
                        note.getIsRtf(), 0, 1, note.getExtension(),
                        note.getIsNewNote(), note.getCoopResource(), note.getIsCover());

            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * 草稿数据对象转化为数据存储对象
     */

    public final Note draftToNote(NoteDraft note) {
        // Turns a server draft into a local row marked synced, with edit status 5. The server cid
        // becomes note_uuid and the server noteCid becomes the local cid. Each image is also saved
        // to NoteImageDao as a side effect.
        Note noteInBean = new Note();
        noteInBean.setUpdateTime(note.getUpdateTime());//记录最后时间
        noteInBean.setCreateTime(note.getCreateTime());
        noteInBean.setEditStatus(5);
        List<NoteImage> images = note.getImgs();
        noteInBean.setImgs(note.getImgs());
        if (!(images == null || images.isEmpty())) {
            for (NoteImage item : images) {
                NoteImageDao.getInstance(context).save(item);
            }
        }
        noteInBean.setNote_uuid(note.getCid());
        noteInBean.setCid(note.getNoteCid());//设置文件id

        //处理注意附件
        ArrayList<Attachment> attas = note.getAttachment();
        noteInBean.setAttachment(attas);
        if (!(attas == null || attas.isEmpty())) {
            // Collects the non-empty attachment titles into a JSON array. attachTitles is set only
            // when at least one title exists.
            JSONArray attachTitles = new JSONArray();
            for (Attachment item : attas) {
                String title = AttachmentHelper.getAttachmentTitle(item);
                if (!StringUtils3.isEmpty(title)) {
                    attachTitles.put(title);
                }
            }
            if (attachTitles.length() > 0) {
                noteInBean.setAttachTitles(attachTitles.toString());
            }
        }

        noteInBean.setNotebookCid(note.getNotebookCid());

        // Only drafts with the RTF flag set to 1 get editor data. The editor id and EditorData id
        // both use noteCid, matching the local cid.
        if (note.getIsRtf() == 1) {
            EditorData editorData = new EditorData();
            editorData.setId(note.getNoteCid());
            editorData.setContent(note.getRtf_content());
            editorData.setNoteContent(note.getContent());
            editorData.setTitle(note.getTitle());
            editorData.setAttachmentList(note.getAttachment());
            noteInBean.setEditorId(note.getNoteCid());// 新版本编辑器
            noteInBean.setEditorData(editorData);
        }

        noteInBean.setContent(note.getContent());
        noteInBean.setTitle(note.getTitle());
        noteInBean.setDelete(note.getDeleted());
        noteInBean.setIsSync(1);
        noteInBean.setCategory(note.getCategory());
        noteInBean.setExtension(note.getExtension());
        // The owner comes from the account uid, while the requests use the puid.
        noteInBean.setUserId(AccountManager.getInstance().getAccount().getUid());

        noteInBean.setIsNewNote(note.getIsNewNote());
        noteInBean.setCoopResource(note.getCoopResource());
        noteInBean.setIsCover(note.getIsCover());
        return noteInBean;
    }

    /**
     * 按缩放系数解码图片
     */
    public Bitmap decodeSampledBitmap(String imagePath) {
        // First reads only the size, then decodes with a sample size based on the shorter side,
        // using integer division. For example, 8000x6000 gives 6000/1920 = 3, which the decoder
        // rounds down to 2, so the result is 4000x3000. Square images use the width. An unreadable
        // file gives a null result.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);

        int imgWidth = options.outWidth;
        int imgHeight = options.outHeight;
        int simpleSize = 1;
        if (imgHeight < imgWidth) {//长宽小的边都必须小于1920
            if (imgHeight > MAX_IMAGE_SIZE) {
                simpleSize = imgHeight / MAX_IMAGE_SIZE;
            }
        } else {
            if (imgWidth > MAX_IMAGE_SIZE) {
                simpleSize = imgWidth / MAX_IMAGE_SIZE;
            }
        }

        options.inJustDecodeBounds = false;
        options.inSampleSize = simpleSize;

        // Set the decoding mode '`options.inInputShareable`' and '`options.inPurgeable`' to
        // indicate that the system can reclaim the memory used by Bitmap when the memory is not enough.
        options.inPurgeable = true;
        options.inInputShareable = true;


        return BitmapFactory.decodeFile(imagePath, options);

    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int getImageRotation(String path) {
        // 0 , 90 ,180 ,270.
        int degree = 0;
        // Maps the EXIF orientation to 90, 180 or 270. Normal, mirrored, transposed or unknown
        // values, a path that is not a file, and an IOException all give 0. A null path throws
        // from the File constructor, because only IOException is caught.
        try {
            File fileExist = new File(path);
            if (fileExist.isFile() && fileExist.exists()) {
                ExifInterface exifInterface = new ExifInterface(path);
                int orientation = exifInterface.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }
}
