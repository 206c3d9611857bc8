/*
 * Connects native media picking and uploading to a web page through BaseJsExecutor. It launches
 * camera, video and upload-list screens, starts the image compression tasks, uploads videos to
 * cloud storage, and serialises picked chats, groups, notes, cloud files and resources into JSON
 * strings sent under fixed action names. Those selection results are wrapped as {"selectInfo":
 * <JSON text>}, so the array reaches JS as a string. Video uploads run getVideoInfo, then
 * uploadVideoChecked, then uploadCloudFile, which reports through CHOOSE_IMAGE_RESULT_ACTION and
 * posts "101" on the action event key. Cancellation goes through notifyCameraCancelled, which
 * posts "102".
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.livedata.EventBus2;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.storage2.FileUtil;
import app.util4.CommonUtils2;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.widget.CxToast;
import com.elnoren.camera.JCameraView;
import com.elnoren.fanya.aphone.ui.course.CourseAttachmentPicker;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.dalnetia.ThirdCloudData;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.UploadProgressWindow;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.ui.UploadListActivity;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.jsprotocal.course.ActionEventProtocol;
import com.elnoren.mobile.webapp.ui.WebAppViewerFragment;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

@NBSInstrumented
public class MediaSelectProtocol {
    public static final String NAME_KEY = "name";
    public static final String LINK_KEY = "link";

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this object; the
     * upload callbacks use it to close progress windows one second after a result.
     */
    public Handler handler = new Handler();

    public static final String AUDIO_RECORD_ACTION = "CLIENT_AUDIO_RECORD";
    public static final String SELECT_CLOUDRES_ACTION = "CLIENT_SELECT_CLOUDRES";//选择云盘文件
    public static final String SELECT_NOTE_ACTION = "CLIENT_SELECT_NOTE";//选择笔记 或者笔记本
    public static final String SELECT_RES_ACTION = "CLIENT_SELECT_RES";//选择资源
    public static final String CHOOSE_IMAGE_RESULT_ACTION = "CLIENT_CHOOSE_IMAGE_RESULT"; //拍照选择图片
    public static final String SELECT_GROUP_ACTION = "CLIENT_SELECT_GROUP";//群列表
    public static final String SELECT_CHAT_ACTION = "CLIENT_SELECT_CHAT";//选择子群聊天

    /**
     * Bound passed to the Uri compression task; compressAndSave uses its own literal 850 for the
     * same purpose.
     */
    public static final int MAX_IMAGE_DIMENSION = 850;

    /**
     * Instance-level mirror settings, changed through setMirrorFid and setMirrorIsMirror.
     */
    public MirrorConfig mirrorConfig = new MirrorConfig();

    public static void openVideoSelectActivity(Activity mActivity, int requestCode, int base) {
        Intent intent = new Intent(mActivity, com.elnoren.mobile.note.ui.VideoSelectActivity.class);
        mActivity.startActivityForResult(intent, base);
    }

    public static void openVideoSelectFragment(Fragment fragment, int requestCode, int base) {
        Intent intent = new Intent(fragment.getContext(), com.elnoren.mobile.note.ui.VideoSelectActivity.class);
        fragment.startActivityForResult(intent, base);
    }

    /**
     * A null list returns before any wait indicator is shown; otherwise the task runs on the
     * shared thread pool, so separate calls can compress in parallel.
     */
    public void processImageUris(Context context, final List<Uri> selectedImg, final BaseJsExecutor executor) {
        if (selectedImg == null) return;

        new UriImageCompressTask(MediaSelectProtocol.this, executor, selectedImg, context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 使用文件上传API上传图片
     */
    public void uploadImageFiles(final Activity activity,final List<Uri> imgPaths,final BaseJsExecutor executor){
        // A null or empty list does nothing; otherwise the Uris are loaded as UriFile objects with
        // the application context, and FileListUploadObserver starts the upload when the loaded
        // list arrives.
        if(imgPaths!=null&&!imgPaths.isEmpty()){
            String uploadUrl = ApiUrls.getUploadUrl();
            UriFile.factory().getLoader().loadFiles(AppLifecycleManager.getInstance().getApplication(),imgPaths).observeForever(new FileListUploadObserver(this,activity,uploadUrl,executor));
        }
    }

    public void uploadSingleFile(final Activity activity,Uri uri,final BaseJsExecutor executor) {
        String uploadUrl = ApiUrls.getUploadUrl();
        // The loaded UriFile goes to SingleFileUploadObserver, which enforces a 100 MB limit
        // before uploading.
        UriFile.factory().getLoader().loadFile(AppLifecycleManager.getInstance().getApplication(), uri).observeForever(new SingleFileUploadObserver(this,activity,uploadUrl,executor));
    }

    public void compressAlbumImages(Context context, final List<AlbumItem> selectedImg, final BaseJsExecutor executor) {
        if (selectedImg == null) return;

        // Only the application context is kept, so the background task holds no Activity
        // reference.
        Context appContext = context.getApplicationContext();
        new AlbumImageCopyTask(MediaSelectProtocol.this, executor, selectedImg, appContext).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * jsonObject is stored under "files" as a string, not parsed, so JS gets the files as nested
     * JSON text beside the camera flag; "101" is posted after the bridge call.
     */
    public void sendImagesResult(String jsonObject, int camera, BaseJsExecutor executor) {
        try {
            final JSONObject jsonObject2 = new JSONObject();
            jsonObject2.put("camera", camera);
            jsonObject2.put("files", jsonObject);
            executor.triggerJsBridge(CHOOSE_IMAGE_RESULT_ACTION, jsonObject2.toString());
            EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("101");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadAlbumFragment(Fragment fragment, MirrorConfig mirror, final List<AlbumItem> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        if (selectedImg == null) return;

        List<Uri> uris = new ArrayList<>();
        for (Object item : selectedImg) {
            AlbumItem albumItem = (AlbumItem) item;
            File file = new File(albumItem.getMediaPath());
            uris.add(Uri.fromFile(file));
        }
        UploadListActivity.startForFragmentMirror(fragment, mirror, uris, uploadParams, uploadConfig, requestCode);
    }

    /**
     * 相册上传
     */
    public void uploadAlbumItems(WebAppViewerFragment fragment, MirrorConfig mirror, List<AlbumItem> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        // Same Uri conversion as uploadAlbumFragment, but the screen is opened through
        // startForFragmentWithParams.
        if (selectedImg == null) return;

        List<Uri> uris = new ArrayList<>();
        for (Object item : selectedImg) {
            AlbumItem albumItem = (AlbumItem) item;
            File file = new File(albumItem.getMediaPath());
            uris.add(Uri.fromFile(file));
        }
        UploadListActivity.startForFragmentWithParams(fragment, uris, mirror, uploadParams, uploadConfig, requestCode);
    }

    /**
     * 相机上传压缩图片
     */
    public void uploadCompressedImages(WebAppViewerFragment fragment, MirrorConfig mirror, double imageCompressQuality, List<Uri> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        // imageCompressQuality is handed to the upload screen unchanged.
        if (selectedImg == null) return;
        UploadListActivity.startForFragment(fragment, selectedImg, imageCompressQuality, mirror, uploadParams, uploadConfig, requestCode);
    }

    /**
     * 相机上传
     */
    public void uploadUriList(WebAppViewerFragment fragment, MirrorConfig mirror, List<Uri> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        if (selectedImg == null) return;
        UploadListActivity.startForFragmentWithParams(fragment, selectedImg, mirror, uploadParams, uploadConfig, requestCode);
    }

    /**
     * 直接把AlbumItems里面的图片压缩拷贝到目录下面，而不进行上传
     */
    public final void compressAndSave(String fpath, String targetFile) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        // The first decode only fills outWidth and outHeight, without allocating pixels.
        opts.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(fpath, opts);
        float maxSize = 850;
        int sampleSize = 1;
        // ssize is the longest edge divided by 850. A 4000x3000 image gives about 4.7, picks 4 and
        // decodes to about 1000x750. A 1200-pixel edge gives about 1.41, which is not above 1.5,
        // so it decodes at full size.
        int realSize = Math.max(opts.outWidth, opts.outHeight);
        float ssize = realSize / maxSize;
        // The bands are: above 8 gives 16, 6 to 8 gives 8, 3 to under 6 gives 4, and above 1.5 to
        // under 3 gives 2. Exactly 8 maps to 8, and exactly 1.5 stays at 1.
        if (ssize > 8) {
            sampleSize = 16;
        } else if (ssize >= 6) {
            sampleSize = 8;
        } else if (ssize >= 3) {
            sampleSize = 4;
        } else if (ssize > 1.5) {
            sampleSize = 2;
        }
        // A sample size of 1 leaves inSampleSize at its default.
        if (sampleSize >= 2) {
            opts.inSampleSize = sampleSize;
        }
        // The second decode loads pixels at the chosen sample size in RGB_565, then writes a JPEG
        // of quality 30 to targetFile.
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = null;
        try {
            bitmap = NBSBitmapFactoryInstrumentation.decodeFile(fpath, opts);
            ImageLoader2.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG, 30);
        } catch (OutOfMemoryError oom) {
            oom.printStackTrace();
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 从通讯录选择回调
     */
    public void sendChatSelection(ArrayList<ConversationInfo> listChatGroup, BaseJsExecutor executor) {
        // A null list sends nothing; each conversation becomes {groupId, groupName, listPic}, and
        // the array text is stored under "selectInfo".
        if (listChatGroup == null) return;

        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (ConversationInfo item : listChatGroup) {
                JSONObject object = new JSONObject();
                object.put("groupId", item.getId());// 群ID
                object.put("groupName", item.getTitle());// 群名
                object.put("listPic", item.getListPic());// 群图标
                jsonArray.put(object);
            }
            jsonObject.put("selectInfo", jsonArray.toString());
            executor.triggerJsBridge(SELECT_CHAT_ACTION, jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通讯录列表
     */
    public void sendGroupSelection(List<Group> selectedGroup, BaseJsExecutor executor) {
        // Same shape as sendChatSelection, with group fields such as bbsid, id, imgUrl and ctype.
        if (selectedGroup == null) return;
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            for (Group item : selectedGroup) {
                JSONObject object = new JSONObject();
                object.put("bbsid", item.getBbsid());
                object.put("id", item.getId());// 群ID
                object.put("imgUrl", item.getLogo());// 群图标
                object.put("name ", item.getName());// 群名
                object.put("ctype", item.getCtype());//群类型
                jsonArray.put(object);
            }
            jsonObject.put("selectInfo", jsonArray.toString());
            executor.triggerJsBridge(SELECT_GROUP_ACTION, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 云盘选择
     */
    public void sendCloudResources(List<Object> selectedCloud, BaseJsExecutor executor) {
        // The whole list is serialised with the shared Gson instance and sent as a string under
        // "selectInfo"; a null list sends nothing.
        if (selectedCloud == null) return;

        try {
            String result = GsonHolder.gson().toJson(selectedCloud);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", result);
            executor.triggerJsBridge(SELECT_CLOUDRES_ACTION, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 云盘选择
     */
    public void sendCloudFiles(ArrayList<DalneTiaFile1> selectedCloud, BaseJsExecutor executor) {
        // Same as sendCloudResources, for a typed list of cloud files.
        if (selectedCloud == null) return;

        try {
            String result = GsonHolder.gson().toJson(selectedCloud);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", result);
            executor.triggerJsBridge(SELECT_CLOUDRES_ACTION, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendResourceSelection(List<Resource> selectedResource, BaseJsExecutor executor) {
        if (selectedResource == null) return;

        // The entries are copied into a fresh list before serialising.
        List<Resource> list = new ArrayList<>();
        list.addAll(selectedResource);
        try {
            String result = GsonHolder.gson().toJson(list);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("selectInfo", result);
            executor.triggerJsBridge(SELECT_RES_ACTION, jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends html, size and duration from the recording data; any exception is dropped without
     * logging, and JS then gets no event.
     */
    public void sendRecordedAudio(ThirdCloudData cloudData, final BaseJsExecutor executor) {
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("html", cloudData.getHtml());
            jsonObject.put("size", cloudData.getSize());
            jsonObject.put("duration", cloudData.getDuration());
            executor.triggerJsBridge(AUDIO_RECORD_ACTION, jsonObject.toString());
        } catch (Exception e) {
        }

    }

    /**
     * A null list sends nothing; the payload comes from buildNoteSelectionJson.
     */
    public void sendNotesSelection(Context context, List<Parcelable> list, BaseJsExecutor executor, int canSelectFile) {
        if (list == null) return;
        executor.triggerJsBridge(SELECT_NOTE_ACTION, buildNoteSelectionJson(context, list, canSelectFile));
    }

    /**
     * 把云盘文件结果发送给H5
     */
    public void sendCloudImageResult(List<DalneTiaFile1> cloudFiles, int camera, BaseJsExecutor executor) {
        // JsonUtils turns the cloud files into a string stored under "files" beside the camera
        // flag, and then "101" is posted.
        try {
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("camera", camera);
            jsonObject.put("files", JsonUtils.toJson(cloudFiles));
            executor.triggerJsBridge(CHOOSE_IMAGE_RESULT_ACTION, jsonObject.toString());
            EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("101");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The metadata string is forwarded unchanged.
     */
    public void sendAudioRecordResult(String attachmentMeta, final BaseJsExecutor executor) {
        executor.triggerJsBridge(AUDIO_RECORD_ACTION, attachmentMeta);
    }

    /**
     * Returns {"selectInfo": "<array text>"}. Note and NoteInfo entries carry a name, a share link
     * built from the cid, title, noteCid and shareUrl, and NoteInfo adds creator fields. NoteBook
     * entries are marked with isNoteFile 1. Other Parcelable types are skipped. If an exception
     * occurs, selectInfo is never set and the result is "{}".
     */
    public final String buildNoteSelectionJson(Context context, List<Parcelable> list, int canSelectFile) {

        JSONObject all = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (Parcelable parcelable : list) {
                if (parcelable instanceof Note || parcelable instanceof NoteInfo) {
                    Note note = (Note) parcelable;
                    JSONObject object = new JSONObject();
                    object.put(NAME_KEY, note.getNoteTitle(context));

                    String noteLink = String.format("https://notes.example/share/%s?t=3", note.getCid());
                    object.put(LINK_KEY, noteLink);
                    object.put("title", note.getTitle());
                    object.put("noteCid", note.getCid());
                    object.put("shareUrl", note.getShareUrl());

                    if (note instanceof NoteInfo) {
                        NoteInfo noteInfo = (NoteInfo) note;
                        object.put("createrName", noteInfo.getCreaterName());
                        object.put("createrId ", noteInfo.getCreaterId());
                        object.put("createrPuid ", noteInfo.getCreaterPuid());
                    }
                    array.put(object);
                } else if (parcelable instanceof NoteBook) {
                    // A canSelectFile of 0 drops note books; for example, two notes plus one note
                    // book yield an array of two.
                    if (canSelectFile != 0) {
                        NoteBook noteBook = (NoteBook) parcelable;
                        JSONObject object = new JSONObject();
                        object.put("cid", noteBook.getCid());
                        object.put("introduce", noteBook.getIntroduce());
                        object.put("isNoteFile", 1);
                        object.put("name", noteBook.getName());
                        object.put("openedState", noteBook.getOpenedState());
                        array.put(object);
                    }
                }
            }
            all.put("selectInfo", array.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return all.toString();
    }

    /**
     * 相机拍摄照片，选择图片
     */
    public void openCameraForImages(Activity mActivity, int imgNum, int requestCode) {

        // Opens the custom camera from an Activity, with imgNum as the image limit and a fixed
        // status of 257.
        final JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(imgNum);
        builder.withStatus(257);

        final AudioRecordManager recordManager = AudioRecordManager.peekInstance();
        // A voice call in progress takes precedence and sets its message; the recorder-state-1
        // message is used only when there is no call.
        if (VoiceCallManager.hasInstance()) {// 正在语音
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (recordManager != null && recordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }

        JCameraActivity.startFromActivity(mActivity, builder.build(), requestCode);
    }

    /**
     * 获取本地的视频信息
     */
    public static HashMap<String, Object> getVideoInfo(Activity context, final Uri uri) {
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            // When no row comes back, the method returns null, closing the cursor first if one was
            // returned.
            if (cursor != null && cursor.moveToFirst()) {
                HashMap<String, Object> videoInfo = new HashMap<>();
                String path = "";
                int pathIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex gives -1 for an absent column; the path then stays empty, "path"
                // is not put, and no metadata is read.
                if (pathIndex > -1) {
                    path = cursor.getString(pathIndex);
                    videoInfo.put("path", path);
                }
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                if (sizeIndex > -1) {
                    videoInfo.put("size", cursor.getLong(sizeIndex));
                }
                // The cursor is closed before metadata extraction, which reads the file through
                // its path.
                cursor.close();
                fillVideoMetadata(context, videoInfo, path);
                return videoInfo;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                return null;
            }
        } else {
            File file = new File(uri.getPath());
            HashMap<String, Object> videoInfo = new HashMap<>();
            videoInfo.put("path", file.getAbsolutePath());
            videoInfo.put("size", file.length());
            fillVideoMetadata(context, videoInfo, uri.getPath());
            return videoInfo;
        }
    }

    public static void fillVideoMetadata(Context context, HashMap<String, Object> videoInfo, String path) {
        // Duration, width and height are added only when the path is non-empty.
        if (!StringUtils3.isEmpty(path)) {
            MediaMetadata metadata = MediaMetadata.extract(context, Uri.fromFile(new File(path)));
            videoInfo.put("duration", metadata.duration);
            videoInfo.put("width", metadata.videoWidth);
            videoInfo.put("height", metadata.videoHeight);
        }

    }

    /**
     * 相机拍摄照片，选择图片
     */
    public void openCameraForImage(Fragment fragment, int imgNum, int fromCropCover, int status, int requestCode) {
        // Fixed defaults are quality 2 (the 1900 preview bound), save-to-gallery 1, quastSize -1
        // (capture quality 100), videoLimit 0 and clickMode 0.
        openCameraWithOptions(fragment,imgNum,fromCropCover,status,2,1,-1.0,0,0,requestCode);
    }

    /**
     * 跳转自定义相机选择录制
     */
    public void openCameraWithOptions(Fragment fragment, int imgNum, int fromCropCover,
                                      int status, int quality, int saveImg, double quastSize, int videoLimit, int clickMode, int requestCode) {
        final JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(imgNum);
        if (fromCropCover == 1) {
            builder.withCaptureType(1);
        }
        applyCameraQuality(quality, builder);

        // quastSize of -1 or anything above 1 means full quality 100. Otherwise it is a fraction:
        // 0.75 gives 75, and 0.333 truncates to 33.
        if (quastSize == -1 || quastSize > 1) {
            builder.withCaptureQuality(100);
        } else {
            int calSize = (int) (100 * quastSize);
            builder.withCaptureQuality(calSize);
        }
        builder.withClickRecord(clickMode);
        // videoLimit is multiplied by 1000, so 15 becomes 15000, and 0 passes 0.
        builder.withDuration(videoLimit * 1000);
        builder.withSaveToGallery(saveImg);


        final AudioRecordManager recordManager = AudioRecordManager.peekInstance();
        builder.withStatus(status);
        if (VoiceCallManager.hasInstance()) {// 正在语音
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (recordManager != null && recordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        // clickMode 1 also switches the view to click-capture mode; the same value went to
        // withClickRecord above.
        if (clickMode == 1) {
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CLICK_CAPTURE.ordinal());
        }
        JCameraActivity.startFromFragment(fragment, builder.build(), requestCode);
    }

    /**
     * Same builder steps as openCameraWithOptions, plus a separate video-to-gallery flag and
     * ID-card view modes.
     */
    public void openIdCardCamera(Fragment fragment, int idCard, int imgNum, int fromCropCover,
                                 int status, int quality, int saveImg, int saveVideoGallery, double quastSize, int videoLimit, int clickMode, int requestCode) {
        final JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(imgNum);
        if (fromCropCover == 1) {
            builder.withCaptureType(1);
        }
        applyCameraQuality(quality, builder);
        builder.withDuration(videoLimit * 1000);
        if (quastSize == -1 || quastSize > 1) {
            builder.withCaptureQuality(100);
        } else {
            int calSize = (int) (100 * quastSize);
            builder.withCaptureQuality(calSize);
        }
        builder.withClickRecord(clickMode);
        builder.withSaveToGallery(saveImg);
        builder.withSaveVideoToGallery(saveVideoGallery);


        final AudioRecordManager recordManager = AudioRecordManager.peekInstance();
        builder.withStatus(status);
        if (VoiceCallManager.hasInstance()) {// 正在语音
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (recordManager != null && recordManager.getState() == 1) {
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        // idCard 1 picks the front-side ID card mode and 2 the hand-held mode; either overrides
        // clickMode, which is checked only when idCard is neither.
        if (idCard == 1) {
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_DEFAULT_ID_CARD_FRONT.ordinal());
        } else if (idCard == 2) {
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_DEFAULT_ID_CARD_HAND_HOLD.ordinal());
        } else if (clickMode == 1) {
            builder.withShowMode(JCameraView.CameraSupportType.SHOW_MODE_WITH_CLICK_CAPTURE.ordinal());
        }

        JCameraActivity.startFromFragment(fragment, builder.build(), requestCode);
    }

    /**
     * quality 3 bounds the preview width at 2500, quality 1 at 1200, and any other value,
     * including 2, at 1900.
     */
    public final void applyCameraQuality(int quality, JCameraConfig.JCameraConfigBuilder builder) {
        // 设置相机质量
        switch (quality) {
            case 3:
                builder.withMaxPreviewWith(2500);
                break;
            case 1:
                builder.withMaxPreviewWith(1200);
                break;
            default:
                builder.withMaxPreviewWith(1900);
                break;
        }
    }

    /**
     * Opens the upload list from a plain Context with no mirror, params or config; a null list
     * opens nothing.
     */
    public void uploadImages(Context context, final List<Uri> selectedImg, int requestCode) {

        if (selectedImg == null) return;

        UploadListActivity.startFromContext(context, null, selectedImg, null, null, requestCode);
    }

    public void uploadImagesWithParams(Fragment fragment, MirrorConfig mirror, final List<Uri> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        if (selectedImg == null) return;
        UploadListActivity.startForFragmentMirror(fragment, mirror, selectedImg, uploadParams, uploadConfig, requestCode);
    }

    public void uploadImagesWithFragment(Fragment fragment, MirrorConfig mirror, final List<Uri> selectedImg, int requestCode) {
        if (selectedImg == null) return;
        UploadListActivity.startForFragmentSimple(fragment, selectedImg, mirror, requestCode);
    }

    /**
     * Same as uploadImages, but with the given mirror settings.
     */
    public void uploadImagesWithMirror(Context context, MirrorConfig mirror, final List<Uri> selectedImg, int requestCode) {

        if (selectedImg == null) return;

        UploadListActivity.startFromContext(context, mirror, selectedImg, null, null, requestCode);
    }

    /**
     * quatilyQuastSize is handed to the upload screen unchanged.
     */
    public void uploadImagesWithQuality(Fragment fragment, MirrorConfig mirror, double quatilyQuastSize, final List<Uri> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        if (selectedImg == null) return;
        UploadListActivity.startForFragmentCompressed(fragment, mirror, quatilyQuastSize, selectedImg, uploadParams, uploadConfig, requestCode);
    }

    public void uploadImagesWithCompression(Fragment fragment, MirrorConfig mirror, double quatilyQuastSize, final List<Uri> selectedImg, int requestCode, String uploadParams, String uploadConfig) {
        if (selectedImg == null) return;
        UploadListActivity.startForFragmentCompressed(fragment, mirror, quatilyQuastSize, selectedImg, uploadParams, uploadConfig, requestCode);
    }

    /**
     * 选择视频后上传，并把结果交给回调
     */
    public void selectVideoForCallback(final Activity mActivity, final Uri uri, final CourseAttachmentPicker.OnItemSelectedListener callBack, final View contentView) {
        // getVideoInfo can return null when a content query finds no row; that is treated as a
        // missing path.
        HashMap<String, Object> videoInfo = getVideoInfo(mActivity, uri);
        String videoPath = "";
        if (videoInfo != null && videoInfo.containsKey("path")) {
            videoPath = (String) videoInfo.get("path");
        }
        if (StringUtils3.isEmpty(videoPath)) {
            CxToast.makeText(mActivity, mActivity.getResources().getString(R.string.video_no_tip)).show();
            return;
        }
        // "size" is missing when the provider has no SIZE column; the file length is used then.
        Object sizeValue = videoInfo.get("size");
        File videoFile = new File(videoPath);
        long videoSize = sizeValue != null ? (long) sizeValue : videoFile.length();
        uploadVideoForCallback(mActivity, videoFile, videoSize, callBack, contentView);
    }

    public void uploadVideo(final Activity mActivity, final Uri uri, final BaseJsExecutor executor) {
        // Uses no mirror, config or params, and takes the default path with camera -50 and no size
        // limit.
        uploadVideoDefault(mActivity, null, uri, executor, null, null);
    }

    public void uploadVideoWithMirror(final Activity mActivity, MirrorConfig mirror, final Uri uri, int camera, long maxsize, BaseJsExecutor executor) {
        uploadVideoWithUploadConfig(mActivity, mirror, uri, camera, maxsize, executor, null);
    }

    public void uploadVideoWithUploadConfig(final Activity mActivity, MirrorConfig mirror, final Uri uri, int camera, long maxsize, final BaseJsExecutor executor, String uploadConfig) {
        uploadVideoChecked(mActivity, mirror, uri, camera, maxsize, executor, uploadConfig, null);
    }

    /**
     * Resolves the video path and size. If there is no path, or the size exceeds maxsize, it shows
     * a toast, sends a cancel notice and stops; otherwise it uploads. A maxsize of 0 disables the
     * limit, while maxsize 10485760 with a 12000000-byte file is rejected.
     */
    public void uploadVideoChecked(final Activity mActivity, MirrorConfig mirror, final Uri uri, int camera, long maxsize, final BaseJsExecutor executor, String uploadConfig, String uploadParams) {
        HashMap<String, Object> videoInfo = getVideoInfo(mActivity, uri);
        String videoPath = "";
        if (videoInfo != null && videoInfo.containsKey("path")) {
            videoPath = (String) videoInfo.get("path");
        }
        if (StringUtils3.isEmpty(videoPath)) {
            CxToast.makeText(mActivity, mActivity.getResources().getString(R.string.video_no_tip)).show();
            notifyCameraCancelled(executor, camera);
            return;
        }
        Object sizeValue = videoInfo.get("size");
        File videoFile = new File(videoPath);
        long videoSize = sizeValue != null ? (long) sizeValue : videoFile.length();
        if (maxsize != 0 && videoSize > maxsize) {
            CxToast.makeText(mActivity, "视频文件超过" + FileUtil.formatSize(maxsize)).show();
            notifyCameraCancelled(executor, camera);
            return;
        }
        uploadCloudFile(mActivity, mirror, videoFile, videoSize, camera, executor, uploadConfig, uploadParams);
    }


    public void uploadVideoDefault(Activity mActivity, MirrorConfig mirror, final Uri uri, BaseJsExecutor executor, String uploadConfig, String uploadParams) {
        // camera -50 marks the default path; uploadCloudFile then leaves both camera keys out of
        // the result.
        uploadVideoChecked(mActivity, mirror, uri, -50, 0, executor, uploadConfig, uploadParams);
    }

    /**
     * Sends {"result":-1,"camera":...} under the executor's own protocolName rather than
     * CHOOSE_IMAGE_RESULT_ACTION, then posts "102"; a null executor does nothing.
     */
    public final void notifyCameraCancelled(BaseJsExecutor executor, int camera) {
        if(executor != null) {
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("result", -1);
                resultJson.put("camera", camera);
                executor.triggerJsBridge(executor.protocolName, resultJson.toString());
                EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("102");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void uploadCloudFile(final Activity mActivity, final MirrorConfig mirror,final File videoFile,final long videoSize,
                                 final int camera, final BaseJsExecutor executor, String uploadConfig, String uploadParams) {
        // The progress window is anchored to the executor's web view.
        final UploadProgressWindow progressWindow = new UploadProgressWindow(mActivity, executor.webClient.getWebView());
        CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();
        // srcAsHd=1 is set before any uploadParams entries are added.
        cloudUploadConfig.putRequestParams("srcAsHd","1");
        if(CommonUtils2.isNotBlank(uploadConfig)) {
            // uploadConfig is parsed as a JSON object of string values and installed as the upload
            // configs.
            Map<String,String> configsMap = (Map<String, String>) JsonUtils.fromJsonType(uploadConfig,new com.google.gson.reflect.TypeToken<Map<String,String>>(){}.getType());
            cloudUploadConfig.setUploadConfigs(configsMap);
        }
        if(CommonUtils2.isNotBlank(uploadParams)) {
            Map<String,String> paramsMap = (Map<String, String>) JsonUtils.fromJsonType(uploadParams,new com.google.gson.reflect.TypeToken<Map<String,String>>(){}.getType());
            for (String key : paramsMap.keySet()) {
                cloudUploadConfig.putRequestParams(key,paramsMap.get(key));
            }
        }
        // Mirror settings go to the shared uploader before the upload starts.
        CloudUploader.getInstance().updateMirrorConfig(mirror);
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(videoFile), cloudUploadConfig, new UploadCallback() {
            @Override
            public void onResult(Result result) {
                // Results that arrive while the Activity is finishing are ignored, so there is no
                // window change and no bridge call.
                if (mActivity.isFinishing()) return;
                try {
                    if (result.getStatus() == 1) {
                        progressWindow.showSuccess();
                        // The success state shows for one second, then the window closes and the
                        // face-collect flag reset is scheduled.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FaceCollectManager.getInstance().scheduleWindowFlagReset();
                                progressWindow.dismiss3();
                            }
                        }, 1000);

                        // Success with null data still shows the success window but sends nothing
                        // to JS and posts no event.
                        DalneTiaFile1 body = (DalneTiaFile1) result.getData();
                        if (body != null) {
                            String resid = body.getObjectId();
                            String objectid = body.getResid();

                            final JSONObject jsonObject = new JSONObject();
                            String fileName = videoFile.getName();
                            jsonObject.put("name", fileName);
                            //缩略图
                            jsonObject.put("thumbnail", body.getThumbnail());

                            jsonObject.put("objectid", resid);
                            jsonObject.put("resid", objectid);

                            // camera -50 leaves out both camera keys; any other value is sent as a
                            // string.
                            if (camera != -50) {
                                jsonObject.put("camare", camera+"");
                                jsonObject.put("camera", camera + "");
                            }
                            // "type" is the text after the last dot of the file name, for example
                            // "mp4" for a name ending in ".mp4".
                            jsonObject.put("type", fileName.substring(fileName.lastIndexOf(".") + 1));
                            jsonObject.put("datasize", videoSize);

                            // Without a mirror, isMirror is 0; with one, fid and the mirror JSON
                            // are added only when isMirror is 1.
                            if(mirror != null) {
                                jsonObject.put("isMirror", mirror.getIsMirror());
                                if (mirror.getIsMirror() == 1){
                                    jsonObject.put("fid", mirror.getFid());
                                    jsonObject.put("mirrorConfig", MirrorUtil.buildMirrorJson(mirror.getFid()));
                                }
                            }else {
                                jsonObject.put("isMirror", 0);
                            }

                            String jsonObj = jsonObject.toString();
                            executor.triggerJsBridge(CHOOSE_IMAGE_RESULT_ACTION, jsonObj);
                            EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("101");
                        }

                    } else {
                        // Failure also posts "101", but only after the one-second delay, together
                        // with closing the window.
                        progressWindow.showFailure();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FaceCollectManager.getInstance().scheduleWindowFlagReset();
                                progressWindow.dismiss3();
                                EventBus2.getLiveDataByKey(ActionEventProtocol.eventKey).postValue("101");
                            }
                        }, 1000);

                    }
                } catch (Exception e) {
                }


            }

            @Override
            public void onStart() {
                if (mActivity.isFinishing()) return;
                // The progress window opens over a semi-transparent black backdrop.
                progressWindow.showWithColor(Color.parseColor("#33000000"));
            }

            @Override
            public void onProgress(int progress, int total) {
                if (mActivity.isFinishing()) return;
                progressWindow.updateProgress(progress, total);
            }
        });


        progressWindow.setListener(new UploadProgressWindow.UploadWindowCallback() {
            @Override
            public void onRetry() {
                // Retry runs a complete new upload with a new progress window and the same
                // arguments.
                uploadCloudFile(mActivity, mirror, videoFile, videoSize, camera, executor, uploadConfig, uploadParams);
            }

            @Override
            public void onClose() {
                // Closing cancels the uploader's current call if there is one, then tells JS the
                // upload was cancelled.
                if(CloudUploader.getInstance().getCall() != null) {
                    CloudUploader.getInstance().getCall().cancel();
                }
                notifyCameraCancelled(executor, camera);
            }
        });
    }

    /**
     * Variant for course attachments. The window sits on contentView, results go to listener
     * instead of the bridge, and only srcAsHd is sent, with no mirror, config or extra params.
     */
    public void uploadVideoForCallback(final Activity mActivity, final File videoFile, final long videoSize,
                                        final CourseAttachmentPicker.OnItemSelectedListener listener, final View contentView) {
        final UploadProgressWindow progressWindow = new UploadProgressWindow(mActivity,contentView);
        CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();
        cloudUploadConfig.putRequestParams("srcAsHd","1");
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(videoFile), cloudUploadConfig, new UploadCallback() {
            @Override
            public void onResult(Result result) {
                if (mActivity.isFinishing()) return;
                try {
                    if (result.getStatus() == 1) {
                        progressWindow.showSuccess();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               progressWindow.dismiss3();
                            }
                        },1000);
                        DalneTiaFile1 body = (DalneTiaFile1) result.getData();
                        if (body != null) {
                            String resid = body.getObjectId();
                            String objectid = body.getResid();

                            final JSONObject jsonObject = new JSONObject();
                            String fileName = videoFile.getName();
                            jsonObject.put("name", fileName);

                            jsonObject.put("objectid", resid);
                            jsonObject.put("resid", objectid);
                            // Both camera keys carry the fixed value "2" on this path.
                            jsonObject.put("camare", "2");
                            jsonObject.put("camera", "2");
                            jsonObject.put("type", fileName.substring(fileName.lastIndexOf(".") + 1));
                            jsonObject.put("datasize", videoSize);
                            String jsonObj = jsonObject.toString();
                            // Logs the result JSON at error level with a fixed tag before handing
                            // it to the listener.
                            LogFacade.createWriter().error("BottomPaneUtilVideo ", jsonObj);
                            if (listener != null) {
                                listener.onItemSelected(jsonObj);
                            }
                        }

                    } else {
                        progressWindow.showFailure();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                               progressWindow.dismiss3();
                            }
                        },1000);
                        // On failure, the server message is shown as a toast after the delayed
                        // close has been scheduled.
                        CxToast.makeText(mActivity, result.getMessage()).show();
                    }
                } catch (Exception e) {
                }

            }

            @Override
            public void onStart() {
                if (mActivity.isFinishing()) return;
                progressWindow.showWithColor(Color.parseColor("#33000000"));
            }

            @Override
            public void onProgress(int progress, int total) {
                if (mActivity.isFinishing()) return;
                progressWindow.updateProgress(progress, total);
            }
        });

        progressWindow.setListener(new UploadProgressWindow.UploadWindowCallback() {
            @Override
            public void onRetry() {
                uploadVideoForCallback(mActivity, videoFile, videoSize, listener, contentView);
            }

            // Closing the window on this path neither cancels the call nor notifies anyone.
            @Override
            public void onClose() {

            }
        });

    }

    /**
     * Writes into the instance mirrorConfig.
     */
    public void setMirrorFid(String fid) {
        mirrorConfig.setFid(fid);
    }

    public void setMirrorIsMirror(int isMirror) {
        mirrorConfig.setIsMirror(isMirror);
    }
}
