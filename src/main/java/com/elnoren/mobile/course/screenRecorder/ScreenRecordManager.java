/*
 * Runs one screen-recording session as a lazily created singleton, from the capture request
 * through upload or cloud save. startRecording checks support, any recording already running and
 * overlay permission, then requests capture with code 2001 and registers recorderCallback.
 * onActivityResult then shows a floating control window and grants the projection. For the
 * lesson-online source, the finished video gets a thumbnail and is uploaded, and the result goes
 * to the web page or LessonOnlineManager. For other sources, status codes go to JavaScript through
 * webClient and the user is offered a save to the cloud disk. release tears down the windows, the
 * lifecycle listener and the callback, and clears the singleton, so the next getInstance builds a
 * fresh manager.
 */
package com.elnoren.mobile.course.screenRecorder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.ActivityResumeListener;
import com.elnoren.library.app.ActivityStateListener;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.CustomDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.MeetingFeedBackWebViewActivity;
import com.elnoren.mobile.conferencesw.bean.DalneTiaScreenFile;
import com.elnoren.mobile.course.screenRecorder.ScreenCaptureManager.Callback;
import com.elnoren.mobile.course.suke.FunConfig;
import com.elnoren.mobile.fanya.FanyaLogHelper;
import com.elnoren.mobile.util.ImageUploadUtil;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.record.manager.RecordManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.ui.WebClient;
import com.gartetor.util.FileUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.GsonHolder;
import app.json.JsonUtils;
import permission.FloatWindowPermission;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.util4.CommonUtils2;

public class ScreenRecordManager {
    /**
     * Name handed to requestCapture only when source is lesson-online; other sources use the PPT
     * name from funConfig instead.
     */
    public String fileName;
    public ScreenCaptureFloatWindow floatWindow;
    public ScreenCaptureFloat4FeedbackWindow feedbackWindow;
    /**
     * refreshFloatVisibility hides both windows only for 0; any other value, not just 1, shows
     * them.
     */
    public int floatVisibility = 1; // 1-显示 0-不显示
    /**
     * Application context taken from the activity in startRecording; it stays null until then, and
     * toasts, window construction and processVideo rely on it.
     */
    public Context context;

    /**
     * Compared only with CommonConstants.SOURCE_LESSON_ONLINE to choose between the lesson-online
     * flow (feedback window, direct upload) and the web-page flow (status callbacks, cloud save
     * prompt); it defaults to 0.
     */
    public int source;

    /**
     * Set only from non-blank JSON in setFunConfigJson; it supplies the recording name and is
     * serialized into the start log, or "" when null.
     */
    public FunConfig funConfig;
    public static ScreenRecordManager instance;

    /**
     * Double-checked creation; because release() resets instance to null, a call after a session
     * ends builds a new manager with default fields (source 0, floatVisibility 1, no webClient or
     * funConfig).
     */
    public static ScreenRecordManager getInstance() {
        if (instance == null) {
            synchronized (ScreenRecordManager.class) {
                if (instance == null) {
                    instance = new ScreenRecordManager();
                }
            }
        }
        return instance;
    }

    //上课接口
    public WebClient webClient;
    /**
     * Becomes FanyaLogHelper's current id when recording starts, and is passed on to
     * saveFileToCloud when the user picks a folder.
     */
    public String uniqueId;

    /**
     * Registered each time a floating window is shown and removed in release; it hides the windows
     * while the app is in the background and reapplies floatVisibility when an activity is shown
     * again.
     */
    public ActivityStateListener lifecycleListener = new ActivityResumeListener() {

        @Override
        public void onActivityShown(Activity activity) {
            refreshFloatVisibility();
        }

        @Override
        public void onActivityHidden(Activity activity) {
            hideWindows();
        }
    };

    /**
     * Registered in startRecording right after the capture request; it is removed when the user
     * refuses capture and again in release.
     */
    public final Callback recorderCallback = new Callback() {

        @Override
        public void onError(String errorMsg) {
            CxToast.makeText(context, errorMsg).show();
            // Lesson-online errors only show the toast and tear down; other sources also report
            // status 3 to JavaScript and clear the log id before release.
            if (source == CommonConstants.SOURCE_LESSON_ONLINE) {
                release();
                return;
            }
            sendRecorderStatus(3);
            FanyaLogHelper.getInstance().setCurrentUniqueId("");
            release();
        }

        @Override
        public void onStart() {
            // Lesson-online recordings write no logs and send no status to the page.
            if (source == CommonConstants.SOURCE_LESSON_ONLINE) return;

            // 记录日志埋点
            FanyaLogHelper.getInstance().setCurrentUniqueId(uniqueId);
            // The first log holds funConfig as JSON, or an empty string when no config was set;
            // the second records the video name through buildRecordLogJson.
            FanyaLogHelper.getInstance().saveLog(AppLifecycleManager.getInstance().getApplication(), FanyaLogHelper.buildDataLogJson(funConfig != null ? JsonUtils.toJson(funConfig) : ""));
            FanyaLogHelper.getInstance().saveLog(AppLifecycleManager.getInstance().getApplication(), buildRecordLogJson());

            // Status 1 tells the page that recording really started, after permission and
            // projection were granted.
            sendRecorderStatus(1);
        }

        @Override
        public void onTick(String timeTip) {
            if (floatWindow != null) {
                floatWindow.setTime(timeTip);
            }

            if (feedbackWindow != null) {
                feedbackWindow.setTime(timeTip);
            }
        }

        @Override
        public void onFinished(String filePath) {
            // For lesson-online, release is deferred: processVideo or uploadVideo calls it once
            // the upload finishes or the path is empty.
            if (source == CommonConstants.SOURCE_LESSON_ONLINE) {
                processVideo(filePath);
                return;
            }
            sendRecorderStatus(2);
            // release runs before the prompt so the floating window is gone; the dialog and later
            // callbacks keep using this object's uniqueId even though getInstance will now return
            // a new manager.
            release();
            promptSaveToCloud(filePath);
        }
    };

    /**
     * data is stored as a JSON string rather than a nested object, e.g.
     * {"type":4,"data":"{\"logType\":1,\"videoName\":\"v\"}"}; any exception leaves whatever was
     * already put.
     */
    public final String buildRecordLogJson() {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("type", 4);
            JSONObject jData = new JSONObject();
            jData.put("logType", 1);
            jData.put("videoName", ScreenCaptureManager.getInstance().getVideoName());

            jObject.put("data", jData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObject.toString();
    }

    /**
     * With a null file, getObjectId throws, the catch absorbs it, and the result is just
     * {"type":4} because type was put first.
     */
    public final String buildFileLogJson(DalneTiaFile1 file) {
        JSONObject jObject = new JSONObject();
        try {
            jObject.put("type", 4);
            JSONObject jData = new JSONObject();
            jData.put("logType", 0);
            jData.put("fileType", 1);
            jData.put("objectId", file.getObjectId());

            jObject.put("data", jData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObject.toString();
    }

    /**
     * 从视频路径获取视频第一帧
     *
     * @param videoPath
     * @return Bitmap
     */
    public Bitmap loadVideoFrame(String videoPath) {
        // A non-empty path that is not an existing file is treated as a URI string and read
        // through MediaMetadata; everything else, including an empty or null path, goes to
        // MediaMetadataRetriever.
        if(!TextUtils.isEmpty(videoPath) && !new File(videoPath).exists()){
            return MediaMetadata.getVideoFrameAtTime(context, Uri.parse(videoPath));
        }
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(videoPath);
            return media.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            // The retriever is released in every case, whether a frame was returned or an
            // exception occurred.
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only hides; the windows stay allocated so refreshFloatVisibility can show them again when
     * the app returns to the foreground.
     */
    public final void hideWindows() {
        if (floatWindow != null) {
            floatWindow.hide();
        }

        if (feedbackWindow != null) {
            feedbackWindow.hide();
        }
    }

    /**
     * Does nothing when capture is inactive; when it is active but not recording, dropping
     * webClient stops later status messages from reaching the page.
     */
    public void onFloatWindowClicked() {
        if (ScreenCaptureManager.getInstance().isActive()) {
            if (ScreenCaptureManager.getInstance().isRecording()) {
                confirmStopRecording();
            } else {
                clearWebClient();
            }
        }
    }

    /**
     * The activity parameter shadows the context field: the activity launches the page, while
     * this.context is used to reach LessonOnlineManager. The separator depends on an existing
     * query: "f" becomes "f?qrcode=C3&meetViewUuid=C2", and "f?a=1" becomes
     * "f?a=1&qrcode=C3&meetViewUuid=C2".
     */
    public final void openFeedbackPage(Activity context) {
        String url = LessonOnlineManager.getInstance(this.context).getFeedbackUrl();
        if (url.contains("?")) {
            url = url.concat("&qrcode=").concat(LessonOnlineManager.getInstance(this.context).getChannelId3());
            url = url.concat("&meetViewUuid=").concat(LessonOnlineManager.getInstance(this.context).getChannelId2());
        } else {
            url = url.concat("?qrcode=").concat(LessonOnlineManager.getInstance(this.context).getChannelId3());
            url = url.concat("&meetViewUuid=").concat(LessonOnlineManager.getInstance(this.context).getChannelId2());
        }
        Intent intent = new Intent(context, MeetingFeedBackWebViewActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setTitle("问题反馈");
        params.setUrl(url);
        params.setUseClientTool(1);
        intent.putExtra("webViewerParams", params);
        // REORDER_TO_FRONT brings an existing instance of the feedback activity forward instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }


    /**
     * No-op for lesson-online or when no webClient is set. In this class 1 means started, 2 means
     * finished or could not start, and 3 means error.
     */
    public final void sendRecorderStatus(int status) {
        if (source == CommonConstants.SOURCE_LESSON_ONLINE) return;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", status);
            if (webClient != null) {
                webClient.callbackToJs("CLIENT_SCREEN_RECORDER_STATUS", jsonObject.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void clearWebClient() {
        webClient = null;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSource(int source) {
        this.source = source;
    }

    /**
     * A blank string leaves any previously parsed funConfig in place rather than clearing it.
     */
    public void setFunConfigJson(String funConfig) {
        if (CommonUtils2.isNotBlank(funConfig)) {
            this.funConfig = JsonUtils.fromJson(funConfig, FunConfig.class);
        }
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only request code 2001 is handled; it matches the code passed to requestCapture in
        // startRecording.
        switch (requestCode) {
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {

                        // Overlay permission is checked again because it can be revoked while the
                        // capture dialog is open; without it the projection is never granted, so
                        // no recording starts.
                        if (!FloatWindowPermission.hasPermission(activity)) {
                            new AlertDialog.Builder(activity)
                                    .setTitle(R.string.alert_title_float_window_permission)
                                    .setMessage(R.string.alert_message_float_window_permission)
                                    .setPositiveButton(R.string.alert_ok_float_window_permission,
                                            (dialog, which) -> showOverlayPermissionSettings(activity, dialog, which))
                                    .setNegativeButton(R.string.alert_cancel_float_window_permission,
                                            null)
                                    .setCancelable(false)
                                    .show();
                            return;
                        }
                        // The window is created before grantProjection so that it already exists
                        // when onStart and onTick arrive.
                        if (source == CommonConstants.SOURCE_LESSON_ONLINE) {
                            showFeedbackWindow();
                        } else {
                            showFloatWindow();
                        }
                        ScreenCaptureManager.getInstance().grantProjection(resultCode, data);
                    } else {
                        sendRecorderStatus(2);
                        CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "请允许屏幕录制").show();
                    }
                } else {
                    // The user refused capture: the page learns recording ended, and the callback
                    // is dropped because no recording will follow.
                    sendRecorderStatus(2);
                    ScreenCaptureManager.getInstance().removeCallback(recorderCallback);
                }

                break;
        }
    }

    /*跳转到悬浮窗权限设置*/
    public static void showOverlayPermissionSettings(Activity activity, DialogInterface dialog, int which) {
        // Opens the overlay-permission settings screen that FloatWindowPermission builds for this
        // activity; the signature matches the dialog button lambda.
        Intent intent = FloatWindowPermission.getSettingsIntent(activity);
        activity.startActivity(intent);
    }

    /**
     * Applies the new value at once to any window that already exists.
     */
    public void setFloatVisibility(int visibility) {
        floatVisibility = visibility;
        refreshFloatVisibility();
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }

    /**
     * The window is built once and reused across calls, while the tap listener is replaced each
     * time; refreshFloatVisibility runs last so floatVisibility 0 keeps it hidden.
     */
    public final void showFeedbackWindow() {
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(lifecycleListener);

        if (feedbackWindow == null) {
            feedbackWindow = new ScreenCaptureFloat4FeedbackWindow(context);
            feedbackWindow.setup(true);
        }

        feedbackWindow.setOnClickListener(new ScreenCaptureFloat4FeedbackWindow.TapListener() {

            @Override
            public void onTap() {
                onFloatWindowClicked();
            }
        });

        refreshFloatVisibility();
    }

    /**
     * Only the stop action is routed to onFloatWindowClicked; start/pause is ignored.
     */
    public final void showFloatWindow() {
        AppLifecycleManager.getInstance().addFrontBackSwitchListener(lifecycleListener);

        if (floatWindow == null) {
            floatWindow = new ScreenCaptureFloatWindow(context);
            floatWindow.setup(true);
        }

        floatWindow.setOnClickListener(new ScreenCaptureFloatWindow.RecordControlListener() {

            @Override
            public void onStartPause() {
            }

            @Override
            public void onStop() {
                onFloatWindowClicked();
            }
        });

        refreshFloatVisibility();
    }

    /**
     * Without a live current activity no dialog can be shown, so the call returns and recording
     * continues.
     */
    public final void confirmStopRecording() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("结束录制?")
                .setOkButton("结束", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both windows are hidden before stopping so that they do not sit over the
                        // feedback page or the save prompt.
                        if (floatWindow != null) {
                            floatWindow.hide();
                        }
                        if (feedbackWindow != null) {
                            feedbackWindow.hide();
                        }
                        // For lesson-online the feedback page opens before stopRecording, so
                        // onFinished and release() run while it is already showing.
                        if (source == CommonConstants.SOURCE_LESSON_ONLINE) {
                            openFeedbackPage(activity);
                        }
                        ScreenCaptureManager.getInstance().stopRecording();
                    }
                })
                .setCancelButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Needs a live foreground activity, otherwise no prompt appears and the file is neither saved
     * nor its logs cleared. Declining clears the logs stored under RecordManager's file name and
     * resets the current log id.
     */
    public final void promptSaveToCloud(String path) {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity == null || ImageLoader2.isActivityDestroyed(activity)) {
            return;
        }
        CustomDialog dialog = new CustomDialog(activity);
        dialog.addMessage("是否保存速课至云盘?")
                .setOkButton("保存", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startCloudFolderChoice(activity, path);
                    }
                })
                .setCancelButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        FanyaLogHelper.getInstance().clearLogs(activity, RecordManager.getInstance().getFileName());
                        FanyaLogHelper.getInstance().setCurrentUniqueId("");
                    }
                })
                .show();
    }

    /**
     * A picked folder continues into saveFileToCloud with this object's uniqueId; cancelling the
     * picker cleans up the logs just as declining the prompt does.
     */
    public final void startCloudFolderChoice(Activity activity, String filePath) {
        DalneTiaFolderPicker.pickFolder(activity, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 folder, DalneTiaFile1 rootDisk) {
                saveFileToCloud(activity, uniqueId, folder, rootDisk, filePath);
            }

            @Override
            public void onCancel() {
                FanyaLogHelper.getInstance().clearLogs(activity, RecordManager.getInstance().getFileName());
                FanyaLogHelper.getInstance().setCurrentUniqueId("");
            }
        });
    }


    /**
     * Each window present follows the same rule: 0 hides it, any other value shows it.
     */
    public final void refreshFloatVisibility() {
        if (floatWindow != null) {
            if (floatVisibility == 0) {
                floatWindow.hide();
            } else {
                floatWindow.show();
            }
        }

        if (feedbackWindow != null) {
            if (floatVisibility == 0) {
                feedbackWindow.hide();
            } else {
                feedbackWindow.show();
            }
        }
    }

    public void startRecording(FragmentActivity activity) {
        // context is assigned first so that it is set even when one of the checks below returns
        // early.
        context = activity.getApplicationContext();
        // Each early exit sends status 2 so the page does not wait for a recording that will never
        // start.
        if (!ScreenCaptureManager.isSupported()) {
            sendRecorderStatus(2);
            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "系统版本太低,暂不支持").show();
            return;
        }
        if (ScreenCaptureManager.getInstance().isRecording()) {
            sendRecorderStatus(2);
            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "有录制正在进行").show();
            return;
        }

        // Refusing the permission dialog returns before the capture request, so no callback is
        // registered and onActivityResult is never reached.
        if (!FloatWindowPermission.hasPermission(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission,
                            (dialog, which) -> showOverlayPermissionSettingsFor(activity, dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();
            return;
        }

        ScreenMetrics.init(activity);

        // The recording is named by fileName for lesson-online, otherwise by the PPT name, or ""
        // when no funConfig was set.
        if (source == CommonConstants.SOURCE_LESSON_ONLINE) {
            ScreenCaptureManager.getInstance().requestCapture(activity, fileName, 2001);
        } else {
            ScreenCaptureManager.getInstance().requestCapture(activity, funConfig == null ? "" : funConfig.getPptName(), 2001);
        }
        // The host activity's result for code 2001 must reach onActivityResult here for the
        // projection to be granted and the callback to fire.
        ScreenCaptureManager.getInstance().addCallback(recorderCallback);
    }

    /**
     * An empty path releases at once. Otherwise a background job saves the first frame to cache
     * and uploads it as a cover, and the video is uploaded whether or not that succeeds, since
     * both onComplete and onError call uploadVideo.
     */
    public void processVideo(String videoPath) {
        if (StringUtils3.isEmpty(videoPath)) {
            release();
            return;
        }
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<TDataList<String>>() {
                    @Override
                    public TDataList<String> doInBackground() {
                        try {
                            // A random UUID names the cached frame so that covers from different
                            // recordings do not overwrite each other.
                            String savePath = ImageUtils.saveBitmapToCache(loadVideoFrame(videoPath), UUID.randomUUID().toString());
                            if (StringUtils3.isEmpty(savePath)) {
                                return com.gartetor.task.TaskResults.generateErrorResult(context, null, context.getString(com.gartetor.R.string.exception_data_json_error));
                            }
                            File file = new File(savePath);
                            if (!file.exists()) {
                                return com.gartetor.task.TaskResults.generateErrorResult(context, null, context.getString(com.gartetor.R.string.exception_data_is_empty));
                            }
                            //上传图片
                            String url = ImageUploadUtil.uploadFileToCloud(context, file);
                            TDataList<String> tDataList;
                            // Result 1 with a one-element list carries the cover URL; result 0
                            // with an empty list means the image upload returned nothing.
                            if (!StringUtils3.isEmpty(url)) {
                                tDataList = new TDataList<>();
                                tDataList.setResult(1);
                                TList<String> tList = new TList<>();
                                List<String> list = new ArrayList<>();
                                list.add(url);
                                tList.setList(list);
                                tDataList.setData(tList);
                            } else {
                                tDataList = new TDataList<>();
                                tDataList.setResult(0);
                                TList<String> tList = new TList<>();
                                List<String> list = new ArrayList<>();
                                tList.setList(list);
                                tDataList.setData(tList);
                            }
                            return tDataList;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return com.gartetor.task.TaskResults.generateErrorResult(context, e, null);
                        }
                    }
                })
                .enqueue(new TaskCallback<TDataList<String>>() {

                    @Override
                    public void onComplete(TDataList<String> tDataList) {
                        int result = tDataList.getResult();
                        String cover = "";
                        // The cover is used only when result is 1 and the list is non-empty; in
                        // every other case the video is uploaded with an empty cover.
                        if (result == 1 && tDataList.getData() != null && tDataList.getData().getList() != null && !tDataList.getData().getList().isEmpty()) {
                            cover = tDataList.getData().getList().get(0);
                        }

                        uploadVideo(videoPath, cover);
                    }

                    @Override
                    public void onError(Throwable error) {
                        uploadVideo(videoPath, "");
                    }
                });
    }

    /**
     * The upload asks for srcAsHd=1. On status 1 with data, the converted file gets the cover as
     * its thumbnail when one exists.
     */
    public void uploadVideo(String videoPath, String cover) {
        File file = new File(videoPath);
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("srcAsHd", "1");
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), config, new UploadCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onProgress(int current, int total) {

            }

            @Override
            public void onResult(Result result) {
                if (result.getStatus() == 1) {
                    DalneTiaFile1 data = (DalneTiaFile1) result.getData();
                    if (data != null) {
                        DalneTiaScreenFile _file = DalneTiaScreenFile.convert(data);
                        if (!StringUtils3.isEmpty(cover)) {
                            _file.setThumbnail(cover);
                        }
                        // A live web page is preferred: the result goes to JavaScript. Otherwise
                        // it goes to an active LessonOnlineManager, and when neither exists it is
                        // dropped.
                        if (webClient != null && webClient.getWebView() != null && !ImageLoader2.isActivityDestroyed(webClient.getWebView().getContext())) {
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // The file is Gson-serialized, reparsed, and wrapped under the
                                // "screenrecord" key.
                                jsonObject.put("screenrecord", new JSONObject(GsonHolder.gson().toJson(_file)));
                                webClient.callbackToJs("CLIENT_CLOUD_KETANG_RESULT", jsonObject.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (LessonOnlineManager.hasActiveInstance()) {
                            LessonOnlineManager.getInstance(context).setScreenFile(_file);
                        }
                    }
                }
                // The local video is deleted and the session released on every result, whether the
                // upload succeeded or failed.
                FileUtils.delete(file);
                release();
            }
        });
    }

    /**
     * An empty path or a path that is not a regular file only shows a toast. A successful save
     * (result 1) writes the success log and syncs the file logs; onFileSaved deletes the local
     * recording and logs the saved file's objectId.
     */
    public void saveFileToCloud(Activity activity, String uniqueId, DalneTiaFile1 folder, DalneTiaFile1 rootDisk, String filePath) {
        if (StringUtils3.isEmpty(filePath)) {
            CxToast.makeText(activity, "录屏文件不存在").show();
            return;
        }
        File file = new File(filePath);
        if (file.isFile()) {
            DalneTiaSaver.getInstance(activity).resolveUriAndSave(activity, Uri.fromFile(file), folder, rootDisk, new DalneTiaSaver.SaveFileCallback() {
                @Override
                public void onResult(int result, String detailMsg) {
                    if (result == 1) {
                        saveRecordingToFanya(activity, uniqueId, file, folder, rootDisk);
                    } else {
                        CxToast.makeText(activity, detailMsg).show();
                    }
                }

                @Override
                public void onFileSaved(int result, DalneTiaFile1 saved) {
                    FileUtils.delete(file);

                    FanyaLogHelper.getInstance().saveLog(activity, buildFileLogJson(saved));
                }
            });

        } else {
            CxToast.makeText(activity, "录音文件不存在").show();
        }
    }

    /**
     * A window that exists is removed and nulled, and the lifecycle listener is unregistered; when
     * both windows existed, removal is requested twice.
     */
    public void release() {
        if (floatWindow != null) {
            floatWindow.remove();
            floatWindow = null;

            AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleListener);
        }

        if (feedbackWindow != null) {
            feedbackWindow.remove();
            feedbackWindow = null;

            AppLifecycleManager.getInstance().removeFrontBackSwitchListener(lifecycleListener);
        }
        if (recorderCallback != null)
            ScreenCaptureManager.getInstance().removeCallback(recorderCallback);
        // ScreenCaptureManager is released as well, so a later startRecording begins a fresh
        // capture.
        ScreenCaptureManager.getInstance().release();

        // Clearing instance makes the next getInstance build a new manager; callbacks still
        // holding this object keep using its fields.
        instance = null;
    }

    /**
     * Same settings launch as showOverlayPermissionSettings, typed for the FragmentActivity used
     * by startRecording's dialog.
     */
    public static void showOverlayPermissionSettingsFor(FragmentActivity activity, DialogInterface dialog, int which) {
        Intent intent = FloatWindowPermission.getSettingsIntent(activity);
        activity.startActivity(intent);
    }

    public String getFileName() {
        return fileName;
    }

    public int getSource() {
        return source;
    }

    /**
     * Writes the success log, then syncs the file logs recorded under uniqueId to the chosen
     * folder.
     */
    public final void saveRecordingToFanya(Activity activity, String uniqueId, File file, DalneTiaFile1 folder, DalneTiaFile1 rootDisk) {
        FanyaLogHelper.getInstance().saveLog(activity, FanyaLogHelper.buildSuccessLog());
        FanyaLogHelper.getInstance().syncFileLogs(activity, uniqueId, folder);
    }

    /*取视频帧转成Base64作为封面并上传视频*/
    public void convertAndUpload(final String videoPath) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        final Bitmap videoFrameAtTime = loadVideoFrame(videoPath);
                        return encodeBitmapToBase64(videoFrameAtTime);
                    }
                })
                .enqueue(new TaskCallback<String>() {

                    @Override
                    public void onComplete(String base64) {
                        uploadVideo(videoPath, base64);
                    }

                    @Override
                    public void onError(Throwable error) {
                    }
                });
    }

    /**
     * 将给定的bitmap压缩为JPEG后进行base64编码
     *
     * @param bit 传入的bitmap对象
     * @return 一个base64 String
     */
    public static String encodeBitmapToBase64(Bitmap bit) {
        String reString = null;
        ByteArrayOutputStream bStream = null;
        try {
            if (bit != null) {
                bStream = new ByteArrayOutputStream();
                bit.compress(Bitmap.CompressFormat.JPEG, 100, bStream);
                // 进行压缩
                bStream.flush();
                bStream.close();
                // toByteArray still works after close because closing a ByteArrayOutputStream has
                // no effect on its buffer.
                byte[] bytes = bStream.toByteArray();
                reString = Base64.encodeToString(bytes, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bStream != null) {
                try {
                    bStream.flush();
                    bStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return reString;
    }
}
