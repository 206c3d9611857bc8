/*
 * Uploads a note and reconciles its images. saveNote runs on a batch job, turns the note into a
 * parameter map, sends it with HttpHelper.getTextWithQuery and posts a TData outcome to the
 * returned LiveData. On success, the server's image list, or the images of a returned newer note,
 * flow through syncNoteImage, which records a local path for each image in NoteImageDao. The Note
 * passed in is changed on the background thread, so callers holding it see its new version, update
 * time and action.
 */
package app.note.repository;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.MediatorLiveData;

import com.elnoren.libhtmleditor.manager.CommonHtmlEditorManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.util.NoteApiCalls;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import resource.cache.CacheFileUtil;
import app.content.GsonHolder;
import app.database.NoteImageDao;
import app.sso.HttpHelper;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同步笔记图片信息并上传笔记
 */
public class NoteImageSync {

    /**
     * Eagerly created shared instance. The class holds no other fields, so all state lives in the
     * DAOs and in the Note passed in.
     */
    public static NoteImageSync INSTANCE = new NoteImageSync();

    public static NoteImageSync getInstance() {
        return INSTANCE;
    }

    /**
     * Skips null images and images without a code. If a stored record has the same code and the
     * URL changed, the server copy takes the stored local path and is saved; if the URL is equal,
     * the stored record is used. If that path names an existing file, nothing more happens.
     * Otherwise, including when no record exists, the local path becomes the cache path derived
     * from the image URL and the record is saved.
     */
    public final void syncNoteImage(Context context, NoteImage serverNoteImage) {
        if ( serverNoteImage != null && !TextUtils.isEmpty(serverNoteImage.getCode())) {
            NoteImage oldNoteImage = NoteImageDao.getInstance(context).getById(serverNoteImage.getCode());
            if ( oldNoteImage != null ) { // 本地已有
                if ( !TextUtils.equals(serverNoteImage.getImgUrl(), oldNoteImage.getImgUrl()) ) {// 更新图片url
                    serverNoteImage.setLocalPath(oldNoteImage.getLocalPath());
                    NoteImageDao.getInstance(context).save(serverNoteImage);
                } else {
                    serverNoteImage = oldNoteImage;
                }
                String localPath = serverNoteImage.getLocalPath();
                if ( !TextUtils.isEmpty(localPath) && new File(localPath).isFile() ) { // 本地文件存在
                    return;
                }
            }
            serverNoteImage.setLocalPath(CacheFileUtil.getImagePath(serverNoteImage.getImgUrl()));
            NoteImageDao.getInstance(context).save(serverNoteImage);
        }
    }

    public void syncNoteImages(Context context, Note newNote) {
        if ( newNote == null ) {
            return;
        }
        List<NoteImage> noteImages = newNote.getImgs();
        if ( noteImages != null ) {
            for ( NoteImage image : noteImages ) {
                syncNoteImage(context, image);
            }
        }
    }

    /**
     * Parses each array element into a NoteImage with Gson and syncs it; null or empty arrays do
     * nothing.
     */
    public final void syncImagesFrom(Context context, JSONArray imgArray) {
        if ( imgArray == null || imgArray.length() == 0 ) {
            return;
        }
        for ( int i = 0; i < imgArray.length(); i++ ) {
            JSONObject imageObject = imgArray.optJSONObject(i);
            NoteImage newNoteImage = GsonHolder.gson().fromJson(imageObject.toString(), NoteImage.class);
            syncNoteImage(context, newNoteImage);
        }
    }

    /**
     * Returns the LiveData at once; it later receives the TData result, or null when the response
     * body is empty.
     */
    public MediatorLiveData<TData<String>> saveNote(final Context context, final Note note) {
        MediatorLiveData<TData<String>> data = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<TData<String>>() {
            @Override
            public TData<String> doInBackground() {
                String url = null;
                String from = note.getCid();
                // Status 4 skips HTML image preparation. Otherwise the prepared HTML replaces the
                // editor content only when it is non-empty.
                if (note.getEditorData() != null && note.getEditStatus() != 4 && !TextUtils.isEmpty(note.getEditorData().getContent())) {
                    String content = CommonHtmlEditorManager.getInstance(context).prepareHtmlImages(note.getEditorData().getContent());
                    if (!TextUtils.isEmpty(content)) {
                        note.getEditorData().setContent(content);
                    }
                }
                // Marks pictures as uploaded whenever editor data exists, whatever the edit
                // status.
                if (note.getEditorData() != null) {
                    note.setPicture_uploaded(1);
                }
                String cpi = AccountManager.getInstance().getAccount().getPuid();
                url = ApiUrls.uploadNoteUrl(from);
                String notebookCid = note.getNotebookCid();
                String title = note.getTitle();
                String content2 = note.getContent();
                int top = note.getTop();
                // Images are taken from the note's plain content, not from the editor HTML. This
                // list feeds both files_url and coopResource.
                ContentItems items = new ContentItems(context);
                items.setContentText(note.getContent());
                List<NoteImage> noteImages = items.getNoteImages();
                Map<String, String> params = new HashMap<>();
                // For status 4 the notebook, top and sort come from the stored note. notebookCid
                // and top are refreshed as well, so the request sends the stored
                // values.
                Note originalNote = SqliteNoteDao.getInstance(context).getNote(note.getCid());
                // Only a stored copy in status 4 overrides these fields; the incoming note's own
                // status does not matter here.
                if ( originalNote != null && originalNote.getEditStatus() == 4 ) {
                    note.setNotebookCid(originalNote.getNotebookCid()); // 和之前保持一致
                    note.setTop(originalNote.getTop()); // 和之前保持一致
                    notebookCid = note.getNotebookCid();
                    top = note.getTop();
                    note.setSort(originalNote.getSort()); // 和之前保持一致
                }
                // Blank fields get defaults instead of being left out: notebookCid becomes "0",
                // and title, content and tag become empty. Only puid is left out when blank.
                if (!StringUtils3.isEmpty(cpi)) {
                    params.put("puid", cpi);
                }
                String version = "" + note.getVersion();
                params.put("version", version);
                if (!StringUtils3.isEmpty(notebookCid)) {
                    params.put("notebookCid", notebookCid);
                } else {
                    params.put("notebookCid", "0");
                }
                if (!StringUtils3.isEmpty(title)) {
                    params.put("title", title);
                } else {
                    params.put("title", "");
                }
                if (!StringUtils3.isEmpty(content2)) {
                    params.put("content", content2);
                } else {
                    params.put("content", "");
                }
                EditorData editorData = note.getEditorData();
                // describes and rtf_content are sent only when editor data exists.
                if (editorData != null) { // 编辑区的数据
                    if (!TextUtils.isEmpty(editorData.getDescribe())) {
                        params.put("describes", editorData.getDescribe());
                    } else {
                        params.put("describes", "");
                    }
                    if (!TextUtils.isEmpty(editorData.getContent())) {
                        params.put("rtf_content", editorData.getContent());
                    } else {
                        params.put("rtf_content", "");
                    }
                }
                if (note.getAttachments() != null) {
                    params.put("attachment", note.getAttachments());
                } else {
                    params.put("attachment", "");
                }
                params.put("top", top + "");
                params.put("category", note.getCategory() + "");
                params.put("sort", note.getSort() + "");
                params.put("isRtf", note.getIsRtf() + "");
                // Status 4 always sends action 2, overriding the note's own action.
                if (note.getEditStatus() == 4) {
                    params.put("action", "2");
                } else {
                    params.put("action", note.getAction() + "");
                }
                params.put("resourcesType", note.getResourcesType() + "");
                params.put("resourcesId", note.getResourcesId());
                // Category 2 sends no extension parameter.
                if (note.getCategory() != 2) {
                    params.put("extension", note.getExtension());
                }
                params.put("transInfo", note.getTransInfo());
                if (!StringUtils3.isEmpty(note.getTag())) {
                    params.put("tag", note.getTag());
                } else {
                    params.put("tag", "");
                }
                // 上传协作资源
                if (!StringUtils3.isEmpty(note.getCoopResource())) {
                    // The merged resource string is written back to the note and its editor data,
                    // so the local copy matches what is sent.
                    String res = NoteApiCalls.appendImagesToResource(note.getCoopResource(), noteImages);
                    note.setCoopResource(res);
                    if (note.getEditorData() != null) {
                        note.getEditorData().setCoopResource(res);
                    }
                    params.put("coopResource", res);
                } else {
                    params.put("coopResource", "");
                }
                params.put("isNewNote", "" + note.getIsNewNote());
                params.put("isCover", "" + note.getIsCover());
                // Status 2 marks the upload as a delete.
                params.put("delete", note.getEditStatus() == 2 ? "1" : "0");
                int result = 0;
                String errorMsg = null;
                try {
                    List<NoteImage> noUrlImgList = new ArrayList<NoteImage>();
                    if (noteImages != null && noteImages.size() > 0) {
                        JSONObject jsonFiles = new JSONObject();
                        int size = noteImages.size();
                        for (int i = 0; i < size; i++) {
                            NoteImage image = noteImages.get(i);
                            // Images without a URL are left out of files_url, which maps each
                            // image code to its URL. For example, two images where only one has a
                            // URL give a one-entry object, and no images give an empty string.
                            if (TextUtils.isEmpty(image.getImgUrl())) {
                                noUrlImgList.add(image);
                                continue;
                            }
                            jsonFiles.put(image.getCode(), image.getImgUrl());
                        }
                        params.put("files_url", jsonFiles.toString());
                    } else {
                        params.put("files_url", "");
                    }
                    String resJson = HttpHelper.getTextWithQuery(url, params);
                    // An empty response returns null, so the callback posts null rather than a
                    // TData.
                    if (TextUtils.isEmpty(resJson)) {
                        return null;
                    }
                    JSONObject jsonObject = new JSONObject(resJson);
                    int resultValue = jsonObject.optInt("result", 0);
                    // A missing result counts as 0 and takes the error branch.
                    if (resultValue == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        // result is set to 1 only after data is read, so a reply without a data
                        // object ends in the catch with result 0.
                        String action = data.optString("action");
                        result = 1;
                        // No action means a plain save was accepted. The note takes the server
                        // version and update time, its action and normal-save flag reset to 0, its
                        // hejiCid is cleared, and the returned images are synced.
                        if (TextUtils.isEmpty(action)) {
                            int v = data.optInt("version");
                            long updateTime = data.optLong("updateTime");
                            note.setVersion(v);
                            note.setUpdateTime(updateTime);
                            note.setAction(0);
                            note.setIsNormalSave(0);
                            note.setHejiCid("");
                            JSONArray imgArray = data.optJSONArray("imgs");
                            // 同步图片数据
                            syncImagesFrom(context, imgArray);
                        } else if ("update".equals(action)) {
                            // For update, the server sends a full note. That note keeps this
                            // note's upload flag and attachment titles and gets an empty hejiCid,
                            // and its images are synced when it has a cid.
                            String noteString = data.optString("note");
                            Note newNote = GsonHolder.gson().fromJson(noteString, Note.class);
                            if (newNote != null && !TextUtils.isEmpty(newNote.getCid())) {
                                newNote.setPicture_uploaded(note.getPicture_uploaded());
                                newNote.setAttachTitles(note.getAttachTitles());
                                newNote.setHejiCid("");
                                syncNoteImages(context, newNote);
                            }
                        } else if ("delete".equals(action)) {
                        } else if ("check".equals(action)) {
                        }
                    } else {
                        errorMsg = jsonObject.optString("errorMsg");
                    }
                } catch (Exception e) {
                    // Any network or JSON error is printed and leaves result at 0, so the TData
                    // reports failure with whatever errorMsg was set.
                    e.printStackTrace();
                }
                TData<String> data = new TData<>();
                if (result == 1) {
                    data.setResult(1);
                } else {
                    data.setResult(0);
                    data.setErrorMsg(errorMsg);
                }
                return data;
            }
        }).enqueue(new TaskCallback<TData<String>>() {
            @Override
            public void onComplete(TData<String> tData) {
                if (data != null) {
                    data.postValue(tData);
                }
            }

            @Override
            public void onError(Throwable ex) {
                // A failed job posts a new, unfilled TData instead of leaving observers waiting.
                if (data != null) {
                    data.postValue(new TData<String>());
                }
            }
        });
        return data;
    }
}
