/*
 * Keeps two sets of HTML editor pages on disk, a legacy set and a cooperate set, and for each set
 * a bundled copy expanded from assets plus an optional downloaded copy. A check first validates
 * the bundled copy against its md5 manifest or re-copies it from assets. It then asks the server
 * for the latest version, and when the downloaded copy is older or fails its manifest, it
 * downloads a zip, extracts it into a temp folder, verifies it and swaps it into place. Versions
 * are kept in shared preferences under a local key for the bundled copy and a cur key for the
 * downloaded copy. The URL getters choose the downloaded file, the bundled copy or the asset URL
 * from those versions and the ready flags. Listeners are reset on the main thread whenever the
 * files change.
 */
package com.elnoren.libhtmleditor.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import app.note.api.NoteApi;
import app.book.Md5Util;
import com.elnoren.android.log.LogFacade;
import com.elnoren.libhtmleditor.bean.EditorUpdateResponse;
import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.downloadcenter.download.DownloadCallback;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.mobile.util.ZipExtractor;
import com.gartetor.util.FileUtils;
import appinfo.AppInfo2;
import app.callback2.CallBackHub;
import app.upload.Md5Manifest;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

public class EditorUpdateManager extends BaseManager {
    /**
     * Tag used for every log line written by this class.
     */
    public static final String LOG_TAG = "EditorUpdateManager";
    public static final String EDITOR_DIR_NAME = "editor";
    /**
     * Preference key for the version of the downloaded legacy editor in htmlEditorDir; it is
     * written only after a downloaded package passes its md5 check.
     */
    public static final String SP_CUR_HTML_EDITOR_VERSION_KEY = "SP_CUR_HTML_EDITOR_VERSION";
    /**
     * Preference key for the version of the bundled legacy copy in localEditorDir; it is always
     * written as MIN_EDITOR_VERSION after a copy from assets.
     */
    public static final String SP_LOCAL_HTML_EDITOR_VERSION_KEY = "SP_LOCAL_HTML_EDITOR_VERSION";
    /**
     * Preference key for the downloaded cooperate editor version in newHtmlEditorDir, written by
     * installNewEditorPackage.
     */
    public static final String SP_CUR_COOPERATE_HTML_EDITOR_VERSION_KEY = "SP_CUR_COOPERATE_HTML_EDITOR_VERSION";
    /**
     * Preference key for the bundled cooperate copy in newLocalEditorDir; it is set to
     * MIN_NEW_EDITOR_VERSION after a copy from assets.
     */
    public static final String SP_LOCAL_COOPERATE_HTML_EDITOR_VERSION_KEY = "SP_LOCAL_COOPERATE_HTML_EDITOR_VERSION";
    /**
     * Floor for the legacy set. The bundled copy is recorded at this value, the server request
     * sends at least this value, and the URL getters use a downloaded file only when the stored
     * cur version is above it.
     */
    public static final int MIN_EDITOR_VERSION = 484;
    /**
     * The same floor as MIN_EDITOR_VERSION, applied to the cooperate set and its preference keys.
     */
    public static final int MIN_NEW_EDITOR_VERSION=100;
    /**
     * Destination of the "editor" asset folder copy. getAssetOrLocalUrl serves files from here
     * once isEditorReady is true.
     */
    public File localEditorDir;
    /**
     * Destination of the "editorpack" asset folder copy, which getCooperateAssetOrLocalUrl serves
     * from once isNewEditorReady is true.
     */
    public File newLocalEditorDir;
    /**
     * Final location of an installed legacy download. It is replaced as a whole by renaming a
     * verified temp folder into it.
     */
    public File htmlEditorDir;
    /**
     * Final location of an installed cooperate download, which installNewEditorPackage swaps in.
     */
    public File newHtmlEditorDir;
    /**
     * Main-thread handler used for delayed update checks and for running listener resets on the UI
     * thread.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Lazily created shared instance; getInstance builds it from the application context.
     */
    public static EditorUpdateManager instance;
    /**
     * Set from the background job once the bundled copy has been verified or re-copied with
     * editor.html present. It decides whether a check goes straight to the server, and whether
     * asset or local URLs are returned.
     */
    public boolean isEditorReady = false;
    /**
     * The same as isEditorReady, but for the cooperate copy, which needs edit.html to be present.
     */
    public boolean isNewEditorReady=false;
    public MediatorLiveData<Boolean> editorReadyLiveData = new MediatorLiveData<>();
    public MediatorLiveData<Boolean> newEditorReadyLiveData = new MediatorLiveData<>();
    /**
     * Receives reset() after the legacy bundled copy is refreshed or a legacy download is
     * installed.
     */
    public EditorClearListener editorListener;
    /**
     * Receives reset() after the cooperate bundled copy is refreshed or a cooperate download is
     * installed.
     */
    public EditorStateListener newEditorListener;
    public ConditionChecker editorCallback;

    public void setEditorCallback(ConditionChecker editorCallback) {
        this.editorCallback = editorCallback;
    }

    public void setNewEditorListener(EditorStateListener newEditorListener) {
        this.newEditorListener = newEditorListener;
    }

    public void setEditorListener(EditorClearListener editorListener) {
        this.editorListener = editorListener;
    }

    /**
     * Reports the boolean result of an md5 manifest check that runs in the background.
     * verifyMd5WithCallback maps a failure or a null result to false.
     */
    public interface VerifyCallback2 {
        void onResult(boolean isSuccess);
    }

    public EditorUpdateManager(Context context) {
        // All four directories sit under the app's private files dir. Only their paths are fixed
        // here, and nothing is created on disk yet.
        super(context);
        htmlEditorDir = new File(context.getFilesDir(), "htmlEditor");
        localEditorDir = new File(context.getFilesDir(), "localEditorDir");
        newHtmlEditorDir=new File(context.getFilesDir(), "newHtmlEditorDir");
        newLocalEditorDir= new File(context.getFilesDir(), "newLocalEditorDir");
    }

    public static EditorUpdateManager getInstance(Context context) {
        // The instance is created on first use and reused after that. Passing the application
        // context keeps the singleton from holding on to the Activity or Service that first asked
        // for it.
        if (instance == null) {
            instance = new EditorUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    //从assets拷贝单个文件
    public static void copyFileFromAssets(Context context, String fileFullPath, String toFile) {
        // Copies one asset file to an absolute path on disk. An IOException is wrapped in a
        // RuntimeException, which the IOException handler in copyFolderFromAssets does not catch,
        // so it reaches that method's caller. Any other exception is only printed.
        LogFacade.createWriter().d(LOG_TAG, "copyFileFromAssets ");
        try {
            InputStream inputStream = context.getAssets().open(fileFullPath);
            FileUtils.writeStreamToFile(toFile, inputStream, null);
        } catch (IOException e) {
            LogFacade.createWriter().d(LOG_TAG, "copyFileFromAssets IOException-" + e.getMessage());
            e.printStackTrace();
            throw new RuntimeException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFolderFromAssets(Context context, String rootDirFullPath, String targetDirFullPath) {
        LogFacade.createWriter().d(LOG_TAG, "copyFolderFromAssets rootDirFullPath-" + rootDirFullPath + " targetDirFullPath-" + targetDirFullPath);
        try {
            String rootDirPath = rootDirFullPath;
            String targetDirPath = targetDirFullPath;
            // Lists the names directly under the asset path. When the path has no children, the
            // array is empty and the loop does nothing.
            String[] names = context.getAssets().list(rootDirPath);
            for (String name : names) {
                LogFacade.createWriter().d(LOG_TAG, "name-" + rootDirPath + "/" + name);
                // The file-or-folder choice rests only on whether the name contains a dot. For
                // example, "editor.html" is copied as a file, while "js" is created as a directory
                // and listed recursively.
                if (hasFileExtension(name)) {
                    //是文件
                    copyFileFromAssets(context, rootDirPath + "/" + name, targetDirPath + "/" + name);
                } else {
                    //是文件夹
                    String newRootPath = rootDirPath + "/" + name;
                    String newTargetPath = targetDirPath + "/" + name;
                    // The target subdirectory is created before recursing, so the file copies
                    // below it have an existing parent.
                    new File(newTargetPath).mkdirs();
                    copyFolderFromAssets(context, newRootPath, newTargetPath);
                }
            }
        } catch (IOException e) {
            // A listing failure stops this level of the copy and is logged, leaving any files
            // already copied in place.
            LogFacade.createWriter().d(LOG_TAG, "copyFolderFromAssets IOException-" + e.getMessage());
            LogFacade.createWriter().d(LOG_TAG, "copyFolderFromAssets IOException-" + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * 目前始终返回null
     */
    public final File findLocalEditorFile(String fileName) {
        return null;
    }

    /**
     * 检查有无扩展名,不严谨
     */
    public static boolean hasFileExtension(String fileName) {
        // For example, "a.min.js" and ".hidden" both return true, and "fonts" returns false.
        if (fileName.contains(".")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 延时更新任务
     */
    public void scheduleCheckUpdates(long delayMillis) {
        // Both checks run on the main thread after the delay. Each one moves its disk work onto a
        // background job itself.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkEditorUpdate();
                checkNewEditorUpdate();
            }
        }, delayMillis);
    }

    /**
     * 更新策略
     */
    public void checkEditorUpdate() {
        // Once the bundled copy is known to be good, only the server check is repeated. Otherwise
        // the local step runs first and the server request follows when it completes.
        if (isEditorReady == true) {
            //定时检查服务，
            requestEditorUpdateFromServer();
        } else {
            //先检查本地是否有更新，
            JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
                @Override
                public Object doInBackground() {
                    //不是新版本才去获取本地新版本
                    if (!AppInfo2.isNewVersion()) {
                        int localVersion = readLocalEditorVersion();
                        boolean isSuccess = checkMd5Manifest(localEditorDir);
                        LogFacade.createWriter().i(LOG_TAG, "---------localEditorDir----------" + localEditorDir.getAbsolutePath());
                        LogFacade.createWriter().i(LOG_TAG, "---------isSuccess----------" + isSuccess + "--------localVersion------" + localVersion);
                        // For example, with the directory present, a stored local version of 484
                        // and a matching manifest, the copy is kept and marked ready. A stored
                        // version of 0, from a first launch, falls through to a fresh copy.
                        if (localEditorDir.exists() && localVersion >= MIN_EDITOR_VERSION && isSuccess) {
                            isEditorReady = true;
                            return null;
                        }
                    }
                    File assetsTarget = localEditorDir;
                    // The old copy is removed first so files from an earlier bundle do not remain
                    // mixed with the new one.
                    FileUtils.delete(localEditorDir);
                    //清空后从assets拷贝编辑器资源
                    copyFolderFromAssets(context, EDITOR_DIR_NAME, assetsTarget.getPath());
                    try {
                        // The manifest is written for the fresh copy so that the next launch's
                        // checkMd5Manifest can validate it. If this throws, the notification, the
                        // ready flag and the version save below are all skipped.
                        Md5Manifest.writeManifest(assetsTarget);
                        notifyEditorListener();
                        // Readiness only requires editor.html to exist. Without it, isEditorReady
                        // stays false and getAssetOrLocalUrl keeps returning asset URLs.
                        File editFile = new File(localEditorDir, "/editor.html");
                        if (editFile.isFile()) {
                            //没有检测版本。 与md5的值，异步处理的
                            isEditorReady = true;
                        }
                        // Stores the floor as the bundled version so the check above accepts this
                        // copy on the next launch.
                        saveLocalEditorVersion(MIN_EDITOR_VERSION);
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            }).enqueue(new TaskCallback<Object>() {
                @Override
                public void onComplete(Object s) {
                    //发出更新的请求。
                    requestEditorUpdateFromServer();
                }

                @Override
                public void onError(Throwable cause) {
                }
            });
        }
    }

    public void checkNewEditorUpdate() {
        // Mirrors checkEditorUpdate for the cooperate set. It uses the "editorpack" assets,
        // edit.html as the entry file, MIN_NEW_EDITOR_VERSION and the cooperate preference keys,
        // and it ends with fetchNewEditorVersion.
        if (isNewEditorReady == true) {
            //定时检查服务，
            fetchNewEditorVersion();
        } else {
            //先检查本地是否有更新，
            JobFactory.createBatchJob().submit(new BackgroundWork<Object>() {
                @Override
                public Object doInBackground() {
                    //不是新版本才去获取本地新版本
                    if (!AppInfo2.isNewVersion()) {
                        int localVersion = readLocalCooperateVersion();
                        boolean isSuccess =checkMd5Manifest(newLocalEditorDir);
                        LogFacade.createWriter().i(LOG_TAG, "checkNewEditorUpdate---------localEditorDir----------" + newLocalEditorDir.getAbsolutePath());
                        LogFacade.createWriter().i(LOG_TAG, "checkNewEditorUpdate---------isSuccess----------" + isSuccess + "--------localVersion------" + localVersion);
                        // For example, a stored local version of 100 with a valid manifest keeps
                        // the copy. A stored 0 forces a re-copy.
                        if (newLocalEditorDir.exists() && localVersion >= MIN_NEW_EDITOR_VERSION && isSuccess) {
                            isNewEditorReady = true;
                            LogFacade.createWriter().d(LOG_TAG, "---checkNewEditorUpdate--isCopyAssetNewFile==" + isNewEditorReady);
                            return null;
                        }
                    }
                    File assetsTarget = newLocalEditorDir;
                    FileUtils.delete(newLocalEditorDir);
                    //清空后从assets拷贝编辑器资源
                    copyFolderFromAssets(context, "editorpack", assetsTarget.getPath());
                    try {
                        Md5Manifest.writeManifest(assetsTarget);
                        notifyNewEditorListener();
                        File editFile = new File(newLocalEditorDir, "/edit.html");
                        if (editFile.isFile()) {
                            //没有检测版本。 与md5的值，异步处理的
                            isNewEditorReady = true;
                        }
                        // Records the cooperate floor as the bundled version so later launches can
                        // skip the copy.
                        saveLocalCooperateVersion(MIN_NEW_EDITOR_VERSION);
                    } catch (NoSuchAlgorithmException e1) {
                        LogFacade.createWriter().d(LOG_TAG, "---checkNewEditorUpdate--e1==" + e1);
                        e1.printStackTrace();
                    } catch (IOException e2) {
                        LogFacade.createWriter().d(LOG_TAG, "---checkNewEditorUpdate--e2==" + e2);
                        e2.printStackTrace();
                    }
                    return null;
                }
            }).enqueue(new TaskCallback<Object>() {
                @Override
                public void onComplete(Object s) {
                    //发出更新的请求。
                    fetchNewEditorVersion();
                }

                @Override
                public void onError(Throwable cause) {
                }
            });
        }
    }

    public void downloadEditor(EditorUpdateResponse editorUpdateResponse) {
        // Each download gets a fresh random task id, and onComplete uses it to ignore completions
        // reported for other ids.
        String url = editorUpdateResponse.getDownloadUrl();
        String taskId = UUID.randomUUID().toString();
        LogFacade.createWriter().d(LOG_TAG, "---downLoadEditor--url==" + url + "---taskId==" + taskId);
        // Legacy packages always download to the same temp path under the files dir.
        File file = new File(context.getFilesDir(), "temp/tempEditor.zip");
        CallBackHub.getDownloadCallBack().startDownload(taskId, url, file, new DownloadCallback() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onPause(String tag) {
            }


            @Override
            public void onProgress(long bytesRead, long contentLength, int progress, String id) {
            }

            @Override
            public void onComplete(String filePath, String id) {
                // Only a completion carrying this download's id triggers installation. The
                // failure, pause and cancel callbacks do nothing, so no retry is scheduled here.
                if (TextUtils.equals(id, taskId)) {
                    LogFacade.createWriter().d(LOG_TAG, "---downLoadEditor-onDownloadFinish-filepath==" + filePath + "---id==" + id);
                    //下载完成，安装，存入本地版本
                    installEditorPackage(new File(filePath), editorUpdateResponse);
                }
            }

            @Override
            public void onFailure(String id) {
            }

            @Override
            public void onCancel(String tag) {
            }
        });
    }

    public void downloadNewEditor(EditorUpdateResponse editorUpdateResponse) {
        // The cooperate counterpart of downloadEditor. It uses its own temp zip name and logs
        // download failures persistently.
        String url = editorUpdateResponse.getDownloadUrl();
        String taskId = UUID.randomUUID().toString();
        LogFacade.createWriter().d(LOG_TAG, "---downLoadNewEditor--url==" + url + "---taskId==" + taskId);
        File file = new File(context.getFilesDir(), "temp/tempNewEditor.zip");
        CallBackHub.getDownloadCallBack().startDownload(taskId, url, file, new DownloadCallback() {
            @Override
            public void onStart(String tag) {
            }

            @Override
            public void onPause(String tag) {
            }


            @Override
            public void onProgress(long bytesRead, long contentLength, int progress, String id) {
            }

            @Override
            public void onComplete(String filePath, String id) {
                LogFacade.createWriter().d(LOG_TAG, "---downLoadNewEditor--onDownloadFinish--filepath==" + filePath + "---id==" + id);
                if (TextUtils.equals(id, taskId)) {
                    //下载完成，安装，存入本地版本
                    installNewEditorPackage(new File(filePath), editorUpdateResponse);
                }
            }

            @Override
            public void onFailure(String id) {
                LogFacade.createWriter().persistent().d(LOG_TAG, "---downLoadNewEditor--onDownloadFail--"+ id);
            }

            @Override
            public void onCancel(String tag) {
            }
        });
    }

    public final int readCurEditorVersion() {
        // Returns 0 when no legacy download has ever been installed.
        return SharedPrefsUtils.getInt2(context, SP_CUR_HTML_EDITOR_VERSION_KEY, 0);
    }

    public final int readCurCooperateVersion() {
        // Returns 0 when no cooperate download has ever been installed.
        return SharedPrefsUtils.getInt2(context, SP_CUR_COOPERATE_HTML_EDITOR_VERSION_KEY, 0);
    }


    public int getEditorVersionOrMin() {
        // Raises the stored version to the floor. For example, a stored 0 becomes 484, while a
        // stored 500 stays 500.
        int version = readCurEditorVersion();
        if (version < MIN_EDITOR_VERSION) {
            version = MIN_EDITOR_VERSION;
        }
        return version;
    }

    public final void requestEditorUpdateFromServer() {
        // Asks the server for the legacy plugin, sending the current version (at least the floor)
        // and 1 as the second argument, where fetchNewEditorVersion passes 2.
        RetrofitProvider.createRetrofitMaybeToken("https://editor-update.example/", true).create(NoteApi.class)
                .getPlugin("" + getEditorVersionOrMin(), 1)
                .observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> bResource) {
                // Failed responses end the check silently. A success with no payload or a version
                // of 0 also stops here.
                if (bResource.isSuccess()) {
                    EditorUpdateResponse editorUpdateResponse = bResource.data.getData();
                    if (editorUpdateResponse == null || editorUpdateResponse.getVersion() == 0) {
                        return;
                    }
                    // The installed download is re-verified before deciding, so a damaged folder
                    // is downloaded again even when its version is current.
                    verifyMd5WithCallback(htmlEditorDir, new VerifyCallback2() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            int tempVersion = readCurEditorVersion();
                            //已经存在并且md5验证成功不需要下载
                            if (isSuccess && tempVersion >= editorUpdateResponse.getVersion()) {
                                return;
                            }
                            downloadEditor(editorUpdateResponse);
                        }
                    });
                }
            }
        });
    }

    public File getHtmlEditorDirPath() {
        return htmlEditorDir;
    }

    public String getEditorUrl() {
        // Resolution order: the bundled copy or the asset URL comes first, and the downloaded
        // htmlEditorDir file replaces it only when the app is not a new version, the stored cur
        // version is above the floor, and both the directory and the file exist.
        String editorUrl = getAssetOrLocalUrl("editor.html");
        File localEdit = findLocalEditorFile("editor.html");
        if (null != localEdit && localEdit.isFile()) {
            editorUrl = Uri.fromFile(localEdit).toString();
            return editorUrl;
        }
        if (AppInfo2.isNewVersion()) {
            //是新版本
            return editorUrl;
        }
        // The comparison is strict, so a cur version of 484 keeps the bundled or asset URL, while
        // 485 moves on to the downloaded file.
        if (MIN_EDITOR_VERSION >= readCurEditorVersion()) {
            //本地版本更细
            return editorUrl;
        }
        if (htmlEditorDir == null) {
            return editorUrl;
        }
        if (!htmlEditorDir.exists()) {
            return editorUrl;
        }
        // If the downloaded folder exists but lacks editor.html, the bundled or asset URL from the
        // first step is kept.
        File editFile = new File(htmlEditorDir, "/editor.html");
        if (editFile.isFile()) {
            editorUrl = Uri.fromFile(editFile).toString();
        }
        return editorUrl;
    }

    public String getEditorNoTitleUrl() {
        // Follows the same chain as getEditorUrl, for editorNoTitle.html.
        String editorNoTitleUrl = getAssetOrLocalUrl("editorNoTitle.html");
        File localEdit = findLocalEditorFile("editorNoTitle.html");
        if (null != localEdit && localEdit.isFile()) {
            editorNoTitleUrl = Uri.fromFile(localEdit).toString();
            return editorNoTitleUrl;
        }
        if (AppInfo2.isNewVersion()) {
            //是新版本
            return editorNoTitleUrl;
        }
        if (MIN_EDITOR_VERSION >= readCurEditorVersion()) {
            //本地版本更细
            return editorNoTitleUrl;
        }
        if (htmlEditorDir == null) {
            return editorNoTitleUrl;
        }
        if (!htmlEditorDir.exists()) {
            return editorNoTitleUrl;
        }
        File editFile = new File(htmlEditorDir, "/editorNoTitle.html");
        if (editFile.isFile()) {
            editorNoTitleUrl = Uri.fromFile(editFile).toString();
        }
        return editorNoTitleUrl;
    }

    public String getEditorNoticeUrl() {
        // Follows the same chain as getEditorUrl, for editorNotice.html, with the later checks
        // placed inside an else branch.
        String editorNoticeUrl = getAssetOrLocalUrl("editorNotice.html");
        File localEdit = findLocalEditorFile("editorNotice.html");
        if (null != localEdit && localEdit.isFile()) {
            editorNoticeUrl = Uri.fromFile(localEdit).toString();
            return editorNoticeUrl;
        }
        if (AppInfo2.isNewVersion()) {
            //是新版本
            return editorNoticeUrl;
        } else {
            if (MIN_EDITOR_VERSION >= readCurEditorVersion()) {
                //本地版本更细
                return editorNoticeUrl;
            }
            if (htmlEditorDir == null) {
                return editorNoticeUrl;
            }
            if (!htmlEditorDir.exists()) {
                return editorNoticeUrl;
            }
            File editFile = new File(htmlEditorDir, "/editorNotice.html");
            if (editFile.isFile()) {
                editorNoticeUrl = Uri.fromFile(editFile).toString();
            }
        }
        return editorNoticeUrl;
    }

    public String getPreviewUrl() {
        // Resolves previewnew.html through the same chain as getEditorUrl.
        String previewUrl = getAssetOrLocalUrl("previewnew.html");
        File localPreview = findLocalEditorFile("previewnew.html");
        if (null != localPreview && localPreview.isFile()) {
            previewUrl = Uri.fromFile(localPreview).toString();
            return previewUrl;
        }
        if (AppInfo2.isNewVersion()) {
            //是新版本
            return previewUrl;
        } else {
            if (MIN_EDITOR_VERSION >= readCurEditorVersion()) {
                //本地版本更细
                return previewUrl;
            }
            if (htmlEditorDir == null) {
                return previewUrl;
            }
            if (!htmlEditorDir.exists()) {
                return previewUrl;
            }
            File previewFile = new File(htmlEditorDir, "/previewnew.html");
            if (previewFile.isFile()) {
                previewUrl = Uri.fromFile(previewFile).toString();
            }
        }
        return previewUrl;
    }

    public String getPreviewNewUrl() {
        // Resolves the same file, previewnew.html, by the same steps as getPreviewUrl, so the two
        // return equal URLs for the same state.
        String previewNewUrl = getAssetOrLocalUrl("previewnew.html");
        File localPreviewNew = findLocalEditorFile("previewnew.html");
        if (null != localPreviewNew && localPreviewNew.isFile()) {
            previewNewUrl = Uri.fromFile(localPreviewNew).toString();
            return previewNewUrl;
        }
        if (AppInfo2.isNewVersion()) {
            //是新版本
            return previewNewUrl;
        } else {
            if (MIN_EDITOR_VERSION >= readCurEditorVersion()) {
                //本地版本更细
                return previewNewUrl;
            }
            if (htmlEditorDir == null) {
                return previewNewUrl;
            }
            if (!htmlEditorDir.exists()) {
                return previewNewUrl;
            }
            File previewNewFile = new File(htmlEditorDir, "/previewnew.html");
            if (previewNewFile.isFile()) {
                previewNewUrl = Uri.fromFile(previewNewFile).toString();
            }
        }
        return previewNewUrl;
    }

    public String getPreviewUrlFallback() {
        // Follows the same chain for previewnew.html as well, giving the same result as
        // getPreviewUrl.
        String previewUrl = getAssetOrLocalUrl("previewnew.html");
        File localPreview = findLocalEditorFile("previewnew.html");
        if (null != localPreview && localPreview.isFile()) {
            previewUrl = Uri.fromFile(localPreview).toString();
            return previewUrl;
        }
        if (AppInfo2.isNewVersion()) {
            //是新版本
            return previewUrl;
        } else {
            if (MIN_EDITOR_VERSION >= readCurEditorVersion()) {
                //本地版本更细
                return previewUrl;
            }
            if (htmlEditorDir == null) {
                return previewUrl;
            }
            if (!htmlEditorDir.exists()) {
                return previewUrl;
            }
            File previewFile = new File(htmlEditorDir, "/previewnew.html");
            if (previewFile.isFile()) {
                previewUrl = Uri.fromFile(previewFile).toString();
            }
        }

        return previewUrl;
    }

    public String getCooperateEditUrl() {
        // The cooperate getters skip the findLocalEditorFile step. They use newHtmlEditorDir only
        // when the app is not a new version and the cur cooperate version is above
        // MIN_NEW_EDITOR_VERSION, for example 101 but not 100.
        String editNewUrl = getCooperateAssetOrLocalUrl("edit.html");
        if (AppInfo2.isNewVersion()) {
            return editNewUrl;
        } else {
            if (MIN_NEW_EDITOR_VERSION >= readCurCooperateVersion()) {
                return editNewUrl;
            }
            if (newHtmlEditorDir == null) {
                return editNewUrl;
            }
            if (!newHtmlEditorDir.exists()) {
                return editNewUrl;
            }
            File previewNewFile = new File(newHtmlEditorDir, "/edit.html");
            if (previewNewFile.isFile()) {
                editNewUrl = Uri.fromFile(previewNewFile).toString();
            }
        }
        return editNewUrl;
    }

    public String getCooperatePreviewUrl() {
        // Follows the same cooperate chain as getCooperateEditUrl, for preview.html.
        String previewNewUrl = getCooperateAssetOrLocalUrl("preview.html");
        if (AppInfo2.isNewVersion()) {
            return previewNewUrl;
        } else {
            if (MIN_NEW_EDITOR_VERSION >= readCurCooperateVersion()) {
                return previewNewUrl;
            }
            if (newHtmlEditorDir == null) {
                return previewNewUrl;
            }
            if (!newHtmlEditorDir.exists()) {
                return previewNewUrl;
            }
            File previewNewFile = new File(newHtmlEditorDir, "/preview.html");
            if (previewNewFile.isFile()) {
                previewNewUrl = Uri.fromFile(previewNewFile).toString();
            }
        }
        return previewNewUrl;
    }


    public int getCooperateVersionOrMin() {
        // For example, a stored 0 is sent to the server as 100.
        int version = readCurCooperateVersion();
        if (version < MIN_NEW_EDITOR_VERSION) {
            version = MIN_NEW_EDITOR_VERSION;
        }
        return version;
    }
    public final int readLocalEditorVersion() {
        return SharedPrefsUtils.getInt2(context, SP_LOCAL_HTML_EDITOR_VERSION_KEY, 0);
    }

    public final int readLocalCooperateVersion() {
        return SharedPrefsUtils.getInt2(context, SP_LOCAL_COOPERATE_HTML_EDITOR_VERSION_KEY, 0);
    }

    public final String getAssetOrLocalUrl(String url) {
        File editFile = new File(localEditorDir, url);
        String editUrl = "file:///android_asset/editor/" + url;
        if (editFile.isFile() && isEditorReady) {
            editUrl = Uri.fromFile(editFile).toString();
        }
        return editUrl;
    }

    public final String getCooperateAssetOrLocalUrl(String url) {
        // Works like getAssetOrLocalUrl, but uses the "editorpack" asset folder, newLocalEditorDir
        // and isNewEditorReady.
        File editFile = new File(newLocalEditorDir, url);
        String editUrl = "file:///android_asset/editorpack/" + url;
        if (editFile.isFile() && isNewEditorReady) {
            editUrl = Uri.fromFile(editFile).toString();
        }
        return editUrl;
    }

    public final void fetchNewEditorVersion() {
        // The cooperate server check. It sends the cur cooperate version, raised to at least 100,
        // with 2 as the second argument, then follows the same verify-then-download decision as
        // requestEditorUpdateFromServer against newHtmlEditorDir.
        RetrofitProvider.createRetrofitMaybeToken("https://editor-update.example/", true).create(NoteApi.class)
                .getPlugin("" + getCooperateVersionOrMin(), 2)
                .observeForever(new Observer<Resource2<Data<EditorUpdateResponse>>>() {
            @Override
            public void onChanged(@Nullable Resource2<Data<EditorUpdateResponse>> bResource) {
                if (bResource.isSuccess()) {
                    EditorUpdateResponse editorUpdateResponse = bResource.data.getData();
                    if (editorUpdateResponse == null || editorUpdateResponse.getVersion() == 0) {
                        return;
                    }
                    verifyMd5WithCallback(newHtmlEditorDir, new VerifyCallback2() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            int tempVersion = readCurCooperateVersion();
                            LogFacade.createWriter().persistent().d(LOG_TAG, "---getNewEditorVersionByServer--curEditorVersion==" + tempVersion);
                            //已经存在并且md5验证成功不需要下载
                            if (isSuccess && tempVersion >= editorUpdateResponse.getVersion()) {
                                LogFacade.createWriter().d(LOG_TAG, "---getNewEditorVersionByServer--1111111---" + editorUpdateResponse.getVersion());
                                return;
                            }
                            downloadNewEditor(editorUpdateResponse);
                        }
                    });
                }
            }
        });
    }

    public final void notifyNewEditorListener() {
        // Posting moves the reset onto the main thread even when this is called from a background
        // job. The listener is read when the runnable runs, so one set after the post still
        // receives the call.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newEditorListener != null) {
                    newEditorListener.reset();
                }
            }
        });
    }

    public final void notifyEditorListener() {
        // This is the legacy-set counterpart of notifyNewEditorListener.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (editorListener != null) {
                    editorListener.reset();
                }
            }
        });
    }

    public final void installEditorPackage(final File zipFile, EditorUpdateResponse editorUpdateResponse) {
        // A missing path or a directory ends the install without touching the current files.
        if (zipFile == null || !zipFile.isFile()) {
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    //先解压
                    File tempDir = new File(context.getFilesDir(), "temp_" + htmlEditorDir.getName());
                    // Any leftover temp folder is cleared before extracting, so files from an
                    // older attempt cannot pass or spoil the manifest check.
                    FileUtils.delete(tempDir);
                    tempDir.mkdirs();
                    String toFilePath = tempDir.getPath();
                    // The target path is given a trailing separator, for example
                    // ".../files/temp_htmlEditor/".
                    if (!toFilePath.endsWith(File.separator)) {
                        toFilePath = toFilePath + File.separator;
                    }
                    ZipExtractor.unzip(zipFile, toFilePath);
                    //解压后 md5验证
                    boolean isSuccess = checkMd5Manifest(tempDir);
                    if (isSuccess) {
                        LogFacade.createWriter().d(LOG_TAG, "md5验证成功！");
                        //成功后删除之前的。
                        FileUtils.delete(htmlEditorDir);
                        tempDir.renameTo(htmlEditorDir);
                        return true;
                    } else {
                        LogFacade.createWriter().d(LOG_TAG, "md5验证失败！");
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean s) {
                //是否替换成功。
                if (s != null && s) {
                    // The cur version is saved only after a verified swap. The recheck then finds
                    // this version equal to the server's and stops downloading.
                    saveCurEditorVersion(editorUpdateResponse.getVersion());
                    notifyEditorListener();
                    checkEditorUpdate();
                }
            }

            @Override
            public void onError(Throwable cause) {

            }
        });
    }

    public final void installNewEditorPackage(final File zipFile, EditorUpdateResponse editorUpdateResponse) {
        // This is the cooperate counterpart of installEditorPackage. It uses
        // temp_newHtmlEditorDir, installs into newHtmlEditorDir, and finishes with the cooperate
        // version save, the listener reset and checkNewEditorUpdate.
        if (zipFile == null || !zipFile.isFile()) {
            return;
        }
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    //先解压
                    File tempDir = new File(context.getFilesDir(), "temp_" + newHtmlEditorDir.getName());
                    FileUtils.delete(tempDir);
                    tempDir.mkdirs();
                    String toFilePath = tempDir.getPath();
                    if (!toFilePath.endsWith(File.separator)) {
                        toFilePath = toFilePath + File.separator;
                    }
                    ZipExtractor.unzip(zipFile, toFilePath);
                    //解压后 md5验证
                    boolean isSuccess = checkMd5Manifest(tempDir);
                    if (isSuccess) {
                        LogFacade.createWriter().d(LOG_TAG, "----onDownLoadNewFinished----md5验证成功！");
                        //成功后删除之前的。
                        FileUtils.delete(newHtmlEditorDir);
                        tempDir.renameTo(newHtmlEditorDir);
                        return true;
                    } else {
                        LogFacade.createWriter().d(LOG_TAG, "---onDownLoadNewFinished--md5验证失败！");
                        return false;
                    }
                } catch (Exception e) {
                    LogFacade.createWriter().d(LOG_TAG, "--Exception--" + e);
                    e.printStackTrace();
                    return false;
                }

            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean s) {
                //是否替换成功。
                if (s != null && s) {
                    LogFacade.createWriter().d(LOG_TAG, "---onDownLoadNewFinished--editorUpdateResponse.getVersion()=----" + editorUpdateResponse.getVersion());
                    // The stored cooperate version now matches the server's, so the follow-up
                    // checkNewEditorUpdate normally finds nothing newer to download.
                    saveCurCooperateVersion(editorUpdateResponse.getVersion());
                    notifyNewEditorListener();
                    checkNewEditorUpdate();
                }
            }

            @Override
            public void onError(Throwable cause) {

            }
        });
    }

    public final void saveLocalEditorVersion(int version) {
        SharedPrefsUtils.putInt2(context, SP_LOCAL_HTML_EDITOR_VERSION_KEY, version);
    }

    public final void saveLocalCooperateVersion(int version) {
        SharedPrefsUtils.putInt2(context, SP_LOCAL_COOPERATE_HTML_EDITOR_VERSION_KEY, version);
    }


    public final void saveCurEditorVersion(int version) {
        SharedPrefsUtils.putInt2(context, SP_CUR_HTML_EDITOR_VERSION_KEY, version);
    }

    public final void saveCurCooperateVersion(int version) {
        LogFacade.createWriter().d("updateCurNewEditorVersion", "---version--" + version);
        SharedPrefsUtils.putInt2(context, SP_CUR_COOPERATE_HTML_EDITOR_VERSION_KEY, version);
    }

    public final LiveData<Boolean> verifyMd5LiveData(final File baseDir) {
        // The LiveData is returned empty right away. It receives true only when the background
        // manifest check passes, and false for a failed check, a null result or an error.
        MediatorLiveData<Boolean> data = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return checkMd5Manifest(baseDir);
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean s) {
                if (data != null) {
                    if (s != null) {
                        data.postValue(s);
                    } else {
                        data.postValue(false);
                    }
                }
            }

            @Override
            public void onError(Throwable cause) {
                if (data != null) {
                    data.postValue(false);
                }
            }
        });
        return data;
    }

    public final void verifyMd5WithCallback(final File baseDir, VerifyCallback2 callback2) {
        // Runs checkMd5Manifest off the calling thread. A null result or an error is reported as
        // false.
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                return checkMd5Manifest(baseDir);
            }
        }).enqueue(new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean s) {
                if (callback2 != null) {
                    callback2.onResult(s == null ? false : s);
                }
            }

            @Override
            public void onError(Throwable cause) {
                if (callback2 != null) {
                    callback2.onResult(false);
                }
            }
        });
    }

    public final boolean checkMd5Manifest(File baseDir) {
        // The manifest is md5.txt at the folder root. Without it the folder counts as invalid.
        File mdFile = new File(baseDir, "md5.txt");
        if (!mdFile.isFile()) {
            return false;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(mdFile))) {
            StringBuilder json = new StringBuilder();
            String line;
            // Lines are joined without newlines, so the whole file must form one JSON object, for
            // example {"editor.html":"<md5 hex>"}.
            while ((line = reader.readLine()) != null) {
                json.append(line);
            }
            JSONObject object = new JSONObject(json.toString());
            Iterator<String> names = object.keys();
            // Each key is a path relative to baseDir. An empty object passes, and files not listed
            // are never checked.
            while (names.hasNext()) {
                String name = names.next();
                String md5 = object.getString(name);
                File file = new File(baseDir, name);
                // A listed file that is missing fails the whole folder.
                if (!file.isFile()) {
                    //文件丢失
                    return false;
                }
                // The stored hash must equal the freshly computed one exactly. One mismatch fails
                // the whole folder.
                if (!TextUtils.equals(md5, Md5Util.fileMd5(file))) {
                    //文件有改动
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


}
