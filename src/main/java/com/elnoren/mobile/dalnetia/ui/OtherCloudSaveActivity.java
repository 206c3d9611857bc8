/*
 * Receives a file shared from another app, shows a preview of it, and lets the user either save it
 * into a chosen cloud folder or forward it as a cloud attachment. Startup runs onCreate, then
 * initView, then an optional login before handleIntentUri. That method either uses a file-scheme
 * path directly or copies a content-scheme stream into a cache file on an IO thread, and both
 * routes pass through a storage-permission request to showFile. showFile sets filePath and
 * localFile, the state that the later save, open, digest and upload steps all read, so those steps
 * assume a file has been shown. Forwarding first looks the file's digest up on the server: a known
 * file gets a new record through uploadFileRecord, an unknown one is sent through the upload page,
 * and both paths end in sendToForward.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import permission.PermissionResult;
import permission.PermissionRequester;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.DalneTiaIntents;
import com.elnoren.mobile.dalnetia.DalneTiaSaver;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.Md5Util;
import com.elnoren.mobile.dalnetia.UploadParams;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.statistic.YunPanAnalysis;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.file.AppDirectories;

import cloud.belrafen.api.CloudFileApi;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收其他应用分享的文件，预览并保存到云盘
 */
@NBSInstrumented
public class OtherCloudSaveActivity extends BaseActivity implements View.OnClickListener {
    public static final int REQUEST_CODE_OTHER = 0x5904;
    /**
     * Request code for the upload page started by launchUploadPage and matched in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_UPLOAD = 0x5802;
    /**
     * Set by showFile from the incoming path; an empty value makes showFile and onRestart finish
     * the screen, and launchUploadPage builds its upload URI from it.
     */
    public String filePath;
    /**
     * Created in showFile; read by the open, digest, record-creation and save steps, which all
     * rely on showFile having run first.
     */
    public File localFile;
    /**
     * Holds the folder picked in showFolderPicker; uploadLocalFile reads its resid.
     */
    public DalneTiaFile1 cloudFile;
    public CToolbar toolbar;
    public View contentLayout;
    public TextView saveButton;
    public TextView openButton;
    public ImageView iconView;
    public ImageView imageView;
    public TextView nameView;
    public View loadingView;
    /**
     * Object id of the latest cloud copy, set after a record is created or an upload finishes;
     * openLocalFile passes it to the analytics object, and it stays null until then.
     */
    public String uploadedObjectId;


    /**
     * The left toolbar action behaves like Back; the right action, which initView turns into a
     * share icon, requires login and then starts the server lookup in checkFileExists.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == OtherCloudSaveActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (actionView == OtherCloudSaveActivity.this.toolbar.getRightAction()) {
                AccountManager.getInstance().loginIfNeeded(OtherCloudSaveActivity.this, new LoginAction() {
                    @Override
                    public void run() {
                        checkFileExists();
                    }
                });
            }
        }
    };

    @SuppressLint("CheckResult")
    @SuppressWarnings("all")
    public final void copyUriToTempFile(Uri uri) throws Exception {
        Observable.create(new ObservableOnSubscribe<File>() {
            @Override
            public void subscribe(ObservableEmitter<File> emitter) throws Exception {
                File destination = null;
                try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) { // 查询文件的信息
                    // 通过文件的信息拿到InputStream流，边读边写到输出文件
                    int columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeColumnIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // Only the first row is read; a null cursor or a failed read throws and lands
                    // in the catch below, which reports onError.
                    cursor.moveToFirst();
                    String displayName = cursor.getString(columnIndex);
                    LogFacade.createConfig().logText("third_content_file_name_" + displayName);
                    File tmpDir = AppDirectories.getExternalCacheSubDirectory(OtherCloudSaveActivity.this, "temp").getDirectory();
                    if (!tmpDir.exists()) {
                        tmpDir.mkdirs();
                    }
                    // getName keeps only the last path segment of the display name, so a name such
                    // as "a/b/c.txt" becomes "c.txt".
                    File file = new File(tmpDir, new File(displayName).getName());
                    String tmpDirPath = tmpDir.getCanonicalPath();
                    // Canonical paths resolve ".." and links; a display name of ".." keeps that
                    // segment, resolves to the parent of tmpDir, fails this prefix check and
                    // aborts the copy with an IOException.
                    if (!file.getCanonicalPath().startsWith(tmpDirPath + File.separator)) {
                        throw new IOException("Invalid file name: " + displayName);
                    }
                    destination = file;
                    // An earlier copy under the same name is removed before the new bytes are
                    // written.
                    if (file.exists()) {
                        file.delete();
                    }
                    // All three streams are closed by try-with-resources even if writeAll fails,
                    // and the failure still reaches the outer catch.
                    try (InputStream input = getContentResolver().openInputStream(uri); Source source = Okio.source(input); BufferedSink output = Okio.buffer(Okio.sink(file))) {
                        output.writeAll(source);
                        output.flush();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                    // Returning here keeps onComplete from following onError, since an Rx stream
                    // may emit only one terminal event.
                    return;
                }
                if (destination != null) {
                    emitter.onNext(destination);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<File>() {
            @Override
            public void accept(File file) throws Exception {
                // A copied file continues to the permission request with its absolute path.
                if (file != null && !StringUtils3.isEmpty(file.getAbsolutePath())) {
                    requestStoragePermission(file.getAbsolutePath());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any read or copy failure shows a read-failure toast and closes the screen.
                CxToast.makeText(OtherCloudSaveActivity.this, "文件读取失败").show();
                finish();
            }
        });
    }

    /**
     * Reads the "uri" extra and routes it by scheme: a file URI's path goes straight to the
     * permission request, while a content URI is copied first. A missing intent closes the screen;
     * a missing URI or any other scheme leaves it open with nothing shown.
     */
    public final void handleIntentUri() {
        if (getIntent() == null) {
            finish();
            return;
        }
        Uri uri = getIntent().getParcelableExtra("uri");
        LogFacade.createConfig().logText("third_uri_" + uri);
        if (uri == null) {
            return;
        }
        String scheme = uri.getScheme(); // 文件方案
        if (StringUtils3.isEqual(scheme, ContentResolver.SCHEME_FILE)) { // 本地文件
            String path = uri.getPath();
            LogFacade.createConfig().logText("third_path_" + path);
            requestStoragePermission(path);
        } else if (StringUtils3.isEqual(scheme, ContentResolver.SCHEME_CONTENT)) {
            try {
                LogFacade.createConfig().logText("third_content_uri");
                // Exceptions raised while building the Rx chain are only printed; failures during
                // the copy itself are handled by its error consumer.
                copyUriToTempFile(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server to create a file record for the current user from the matched cloud object's
     * checksum, together with the local file's size, name and the current time in milliseconds. A
     * fresh API client with the token interceptor is built on each call, and the LiveData observer
     * is tied to this activity's lifecycle.
     */
    public final void uploadFileRecord(CloudObject cloudFile) {
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .build(PanConfig.yunPanUrl)
                .create(DalneTiaApi.class);
        api.createFileFromCrc(AccountManager.getInstance().getAccount().getPuid(),
                localFile.length(),
                localFile.getName(),
                System.currentTimeMillis(),
                cloudFile.getCrc()).observe(this, new Observer<Resource2<CloudUploadResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudUploadResponse> apiResponse) {
                // Loading and error emissions are ignored; only a successful response with data
                // moves on.
                if (apiResponse.isSuccess() && apiResponse.data != null) {
                    onUploadResponse(apiResponse.data);
                }
            }
        });
    }

    /**
     * On a positive result the returned file is wrapped in a one-element list, the same shape
     * sendToForward receives from the upload page, and its object id is kept for later analytics;
     * otherwise a failure toast is shown.
     */
    public final void onUploadResponse(CloudUploadResponse response) {
        if (response.getResult()) {
            DalneTiaFile1 cloudFile = response.getData();
            ArrayList<DalneTiaFile1> data = new ArrayList<>();
            data.add(cloudFile);
            sendToForward(data);
            uploadedObjectId = cloudFile.getObjectId();
        } else {
            CxToast.makeText(this, "上传文件失败了").show();
        }
    }

    /**
     * Stores the path, builds localFile, and fills in the title, name and preview; an empty path
     * or a file that does not exist closes the screen. Each match helper counts as a hit when its
     * result equals the file's extension, and the video check runs before the image check.
     */
    public final void showFile(String filePath) {
        this.filePath = filePath;
        if (StringUtils3.isEmpty(this.filePath)) {
            finish();
            return;
        }
        localFile = new File(this.filePath);
        if (localFile.exists()) {
            String fileName = localFile.getName();
            toolbar.getTitleView().setText(fileName);
            nameView.setText(fileName);
            String ext = FileSizeFormatter.getFileType(localFile.getAbsolutePath());
            final String videoType = FileSizeFormatter.matchVideoType(ext);
            if (StringUtils3.isEqual(ext, videoType)) {
                imageView.setVisibility(View.VISIBLE);
                iconView.setVisibility(View.GONE);
                // 显示缩略图
                Bitmap videoThumbnail = ThumbnailUtils.createVideoThumbnail(localFile.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND);
                Bitmap bitmap = ThumbnailUtils.extractThumbnail(videoThumbnail, 200, 200, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                imageView.setImageBitmap(bitmap);
            } else {
                final String imageType = FileSizeFormatter.matchImageType(ext);
                // Images are loaded into iconView rather than imageView, so imageView is used only
                // for video thumbnails.
                if (StringUtils3.isEqual(ext, imageType)) {
                    imageView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    // 显示图片
                    ImageLoader2.loadImage(this, localFile.getAbsolutePath(), iconView);
                } else {
                    // Files that are neither video nor image get a static type icon.
                    final int iconRes = DalneTiaFileUtils.getLocalFileIconRes(this, localFile);
                    imageView.setVisibility(View.GONE);
                    iconView.setVisibility(View.VISIBLE);
                    iconView.setImageResource(iconRes);
                }
            }
            // Unlike the two helpers before it, this one is given the full path, and the open
            // button is shown only when its result equals the extension.
            final String documentType = FileSizeFormatter.matchDocumentType(localFile.getAbsolutePath());
            if (StringUtils3.isEqual(ext, documentType)) {
                openButton.setVisibility(View.VISIBLE);
            } else {
                openButton.setVisibility(View.GONE);
            }
        } else {
            finish();
        }
    }

    /**
     * Requests write access to external storage and continues with showFile on grant; on refusal
     * it shows a toast and closes the screen. With one permission requested, requestEach delivers
     * a single result.
     */
    public final void requestStoragePermission(String filePath) {
        new PermissionRequester(this)
                .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> onStoragePermissionResult(filePath, permissionResult));
    }

    private void onStoragePermissionResult(String filePath, PermissionResult permissionResult) throws Exception {
        if (permissionResult.granted) {
            showFile(filePath);
        } else {
            CxToast.makeText(OtherCloudSaveActivity.this, R.string.public_permission_external_storage_failed).show();
            finish();
        }
    }

    // 点击保存到云盘
    public final void showFolderPicker() {
        // The chosen folder is stored in cloudFile and passed to saveToCloud along with the root
        // folder the picker also returns; cancelling changes nothing.
        DalneTiaFolderPicker.pickFolder(this, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                cloudFile = chooseFolder;
                saveToCloud(chooseFolder, rootFolder);
            }

            @Override
            public void onCancel() {
                // do nothing
            }
        });
    }

    /**
     * Opens the local copy with an external viewer, passing the text after the last dot as the
     * extension. For example, "report.pdf" gives "pdf", while a name with no dot, such as
     * "README", is passed whole because lastIndexOf returns -1. Nothing happens when no file is
     * shown.
     */
    public final void openLocalFile() {
        if (localFile != null && localFile.exists()) {
            String fileName = localFile.getName();
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            YunPanAnalysis analysis = new YunPanAnalysis();
            analysis.setObjectId(uploadedObjectId);
            DalneTiaFileUtils.openLocalFileWithAnalysis(this, localFile.getAbsolutePath(), ext, analysis);
        }
    }

    /**
     * true restores the clickable save label and background; false disables the button and marks
     * the file as already saved.
     */
    public final void setSaveEnabled(boolean enable) {
        saveButton.setEnabled(enable);
        if (enable) {
            saveButton.setText(getString(R.string.save_to_cloud));
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_save);
        } else {
            saveButton.setText("已保存到云盘");
            saveButton.setBackgroundResource(R.drawable.cloud_file_btn_saved);
        }
    }

    /**
     * Hands the local file's URI to the shared saver with the picked folder and root folder; the
     * callback reports through a toast in onResult, and onFileSaved is empty.
     */
    public final void saveToCloud(DalneTiaFile1 folder, DalneTiaFile1 file) {
        DalneTiaSaver.getInstance(this).resolveUriAndSave(this, Uri.fromFile(localFile), folder, file, new DalneTiaSaver.SaveFileCallback() {
            @Override
            public void onResult(int result, String message) {
                CxToast.makeText(OtherCloudSaveActivity.this, "保存成功").show();
            }

            @Override
            public void onFileSaved(int result, DalneTiaFile1 uploadedFile) {

            }
        });
    }

    /**
     * Hex MD5 digest of localFile from Md5Util, used as the key for the server lookup. Any
     * exception, including one from a null localFile, is printed and yields an empty string, which
     * checkFileExists turns into a read-failure toast.
     */
    public final String computeFileCrc() {
        String crc = "";
        try (FileInputStream input = new FileInputStream(localFile)) {
            crc = Md5Util.computeMd5Hex(input);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !StringUtils3.isBlank(crc) ? crc : "";
    }

    /**
     * Asks the user to confirm uploading a file the server does not have; confirming opens the
     * upload page and then dismisses the dialog. Errors while building or showing the dialog are
     * printed and ignored.
     */
    public final void showUploadPrompt() {
        try {
            CustomerDialog dlg = new CustomerDialog(OtherCloudSaveActivity.this);
            dlg.setTitle(getString(com.gartetor.R.string.prompt));
            dlg.addMessage(getString(R.string.transfer_need_upload_file));
            dlg.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    launchUploadPage();
                    dialog.dismiss();
                }
            });
            dlg.setNegativeButton(getString(R.string.btn_no), null);
            dlg.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the local file through the shared saver while driving the progress panel: onStart
     * resets and shows it, onProgress updates the bar and label, and onFileSaved shows success.
     * Every callback first checks isFinishing, so views are not touched once the screen is
     * closing.
     */
    public final void uploadLocalFile(DalneTiaFile1 folder, DalneTiaFile1 file) {
        if (localFile == null || !localFile.exists()) {
            return;
        }
        String destination = cloudFile.getResid();
        DalneTiaSaver.getInstance(this).resolveUriAndSave(this, Uri.fromFile(localFile), folder, file, new DalneTiaSaver.SaveProgressCallback() {
            @Override
            public void onResult(int result, String message) {
            }

            @Override
            public void onFileSaved(int result, DalneTiaFile1 uploadedFile) {
                if (isFinishing()) {
                    return;
                }
                if (uploadedFile == null) {
                    return;
                }
                uploadingLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                // The success state stays visible for 1000 ms before the panel is hidden.
                uploadView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadView.setVisibility(View.GONE);
                    }
                }, 1000);
                // The save button is disabled after a successful upload, and the new object id
                // replaces any earlier one.
                setSaveEnabled(false);
                uploadedObjectId = uploadedFile.getObjectId();
            }

            @Override
            public void onProgress(long progress, long size) {
                if (isFinishing()) {
                    return;
                }
                progressBar.setMax((int) size);
                progressBar.setProgress((int) progress);
                // The percentage is computed in floating point before truncation, so 512 of 1024
                // bytes gives 50 and 1023 of 1024 gives 99.
                int percent = (int) (progress * 1.0 / size * 100);
                progressText.setText(percent + "%");
                // At 100 percent all bytes are sent, so the label switches to the transcoding text
                // and the close button is hidden, leaving no cancel option for that phase.
                if (percent == 100) {
                    closeButton.setVisibility(View.GONE);
                    uploadText.setText("正在转码");
                } else {
                    closeButton.setVisibility(View.VISIBLE);
                    uploadText.setText("正在上传");
                }
            }

            @Override
            public void onStart() {
                if (isFinishing()) {
                    return;
                }
                uploadView.setVisibility(View.VISIBLE);
                uploadingLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.GONE);
                progressBar.setProgress(0);
                progressText.setText("");
            }
        });
    }

    /**
     * Forwards only the first file of the list as a single attachment with the current account; a
     * null or empty list does nothing.
     */
    public final void sendToForward(ArrayList<DalneTiaFile1> uploadList) {
        if (uploadList == null || uploadList.isEmpty()) {
            return;
        }
        DalneTiaFile1 cloudFile = uploadList.get(0);
        try {
            SourceData msgData = new SourceData();
            msgData.setSourceType(18);
            // When the file has an object id, parentPath is replaced by a JSON object holding that
            // id unless it already mentions "objectId"; for example, an id "abc" with parentPath
            // "/docs" yields {"objectId":"abc"}.
            if (!StringUtils3.isBlank(cloudFile.getObjectId())) {
                String parentPath = cloudFile.getParentPath();
                JSONObject object = new JSONObject();
                object.put("objectId", cloudFile.getObjectId());
                if (StringUtils3.isBlank(parentPath)) {
                    cloudFile.setParentPath(object.toString());
                } else if (!parentPath.contains("objectId")) {
                    cloudFile.setParentPath(object.toString());
                }
            }
            msgData.setDalneTiaFile(cloudFile);
            msgData.setUser(AccountManager.getInstance().getAccount());
            ForwardAttachmentFactory.startForwardSingle(this, msgData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the upload page for the single shown file with destination "/Upload-Files" and mode
     * 2; its result comes back through onActivityResult under REQUEST_CODE_UPLOAD. Does nothing if
     * no path is stored.
     */
    public final void launchUploadPage() {
        if (StringUtils3.isEmpty(filePath)) {
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        Uri uri = Uri.fromFile(new File(filePath));
        uris.add(uri);
        UploadParams params = new UploadParams();
        params.setDestination("/Upload-Files");
        params.setMode(2);
        Intent intent = DalneTiaIntents.createUploadIntent(OtherCloudSaveActivity.this, uris, params);
        startActivityForResult(intent, REQUEST_CODE_UPLOAD);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends after layout and intent handling, so the
        // measured span covers both.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_cloud_save);
        // Views must be bound before the intent is handled, because showFile writes to them and
        // can run as soon as permission is granted for a file URI.
        initView();
        checkLoginThenHandleIntent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public TextView reloadButton;
    public TextView closeButton;
    public TextView uploadText;

    public ProgressBar progressBar;
    /**
     * Progress panel shown during uploadLocalFile; its visibility decides what Back does.
     */
    public View uploadView;
    public View uploadingLayout;
    public View failLayout;
    public View successLayout;
    public TextView progressText;

    /**
     * Binds every view and listener, gives the right toolbar action a share icon, and hides the
     * loading overlay and upload panel until they are needed. It ends with setSaveEnabled(true) so
     * the button starts in its saveable state.
     */
    public final void initView() {
        toolbar = findViewById(R.id.titleBar);
        toolbar.setOnActionClickListener(toolbarActionListener);

        contentLayout = findViewById(R.id.ll_content);

        imageView = findViewById(R.id.iv_image);
        iconView = findViewById(R.id.iv_icon);
        nameView = findViewById(R.id.tv_name);

        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);

        openButton = findViewById(R.id.btn_open);
        openButton.setOnClickListener(this);

        loadingView = findViewById(R.id.loading_transparent);
        loadingView.setVisibility(View.GONE);

        uploadView = findViewById(R.id.upload_view);
        uploadView.setVisibility(View.GONE);
        // The progress widgets are looked up inside uploadView, so they belong to that panel.
        progressBar = uploadView.findViewById(R.id.progress_bar);
        closeButton = uploadView.findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);
        progressText = uploadView.findViewById(R.id.tv_progress);
        uploadingLayout = uploadView.findViewById(R.id.rl_upload);
        successLayout = uploadView.findViewById(R.id.rl_upload_success);
        failLayout = uploadView.findViewById(R.id.rl_upload_fail);
        reloadButton = uploadView.findViewById(R.id.tv_fail_reload);
        // The fail layout's reload text is fixed to an upload-failed label.
        reloadButton.setText("上传失败");
        uploadText = uploadView.findViewById(R.id.tv_upload);

        setSaveEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * While the upload panel is visible, Back cancels the upload and hides the panel instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (uploadView != null && uploadView.getVisibility() == View.VISIBLE) {
            dismissUploadView();
            uploadView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the upload page are handled; a successful result carries the uploaded
        // files under "data" and is forwarded.
        if (requestCode == REQUEST_CODE_UPLOAD) {
            if (resultCode == RESULT_OK && data != null) {
                ArrayList<DalneTiaFile1> uploadList = data.getParcelableArrayListExtra("data");
                sendToForward(uploadList);
            }
        }
    }

    /**
     * Save requires login and then opens the folder picker, open shows the file locally, and close
     * cancels the running upload. The instrumentation enter and exit calls bracket every click.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btn_save) {
            AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
                @Override
                public void run() {
                    showFolderPicker();
                }
            });
        } else if (id == R.id.btn_open) {
            openLocalFile();
        } else if (id == R.id.btn_close) {
            dismissUploadView();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Cancels any upload the shared saver is running and hides the progress panel.
     */
    public final void dismissUploadView() {
        DalneTiaSaver.getInstance(this).cancelUpload();
        uploadView.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Closes the screen on return if no file was ever shown, for example when the incoming intent
     * had no URI.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        if (StringUtils3.isEmpty(filePath)) {
            finish();
        }
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /**
     * Looks the local file's digest up on the server. A loading emission shows the overlay, while
     * success and error hide it. A match with object data creates a record through
     * uploadFileRecord, and no match, or a match without data, offers an upload; an error emission
     * shows no message.
     */
    public final void checkFileExists() {
        String crc = computeFileCrc();
        if (StringUtils3.isEmpty(crc)) {
            CxToast.makeText(this, "文件读取失败").show();
            return;
        }
        CloudFileApi.getInstance().getFileCrc(crc).observe(this, new Observer<Resource2<FileCrcResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<FileCrcResponse> fileCrcResponseResource2) {
                if (fileCrcResponseResource2.isLoading()) {
                    loadingView.setVisibility(View.VISIBLE);
                } else if (fileCrcResponseResource2.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    FileCrcResponse response = fileCrcResponseResource2.data;
                    if (response != null && response.isExist()) {
                        CloudObject cloudFile = response.getData();
                        if (cloudFile != null) {
                            uploadFileRecord(cloudFile);
                        } else {
                            showUploadPrompt();
                        }
                    } else {
                        showUploadPrompt();
                    }
                } else if (fileCrcResponseResource2.isError()) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Guests are asked to log in and the intent is handled from the login callback; logged-in
     * users have it handled at once.
     */
    public final void checkLoginThenHandleIntent() {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().loginIfNeeded(this, new LoginAction() {
                @Override
                public void run() {
                    handleIntentUri();
                }
            });
        } else {
            handleIntentUri();
        }
    }
}
