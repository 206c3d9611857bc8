/*
 * An Android screen that gathers content from the user and sends it to the system print service
 * through FilePrintAdapter. A bottom popup offers three sources. Album images are decoded into
 * bitmaps. A local PDF is first copied out of its content URI into an external cache file. A cloud
 * file goes through a chain of asynchronous steps: the picker's LiveData sets selectedFile, a
 * download-URL request fills in its URL, a storage permission check follows, then an okdownload
 * task runs and the finished file is printed. selectedFile is the state shared along that chain,
 * so each later step depends on the earlier ones having set it. The lifecycle overrides only wrap
 * the normal callbacks with tracing instrumentation.
 */
package com.elnoren.mobile.ocrnew.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.print.PrintManager;
import android.provider.OpenableColumns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.helper.StatusBarUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaStorage;
import com.elnoren.mobile.dalnetia.bean.CloudDetailsResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;
import app.net2.NetworkManager;
import app.net2.RetrofitProvider;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import app.mirror.MirrorUtil;
import app.json.JsonUtils;
import app.file.AppDirectories;
import app.print.FilePrintAdapter;
import app.util4.CommonUtils2;
import network.ResponseConverter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

@NBSInstrumented
public class PrintActivity extends BaseActivity {

    public static final String TAG = "PrintActivity";

    /**
     * Every touch is reported to the gesture instrumentation first, and the result of normal
     * dispatch is returned unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The request code that onRequestPermissionsResult matches before it resumes a cloud download.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 1;
    /**
     * Both permissions are requested together, but only WRITE_EXTERNAL_STORAGE is ever checked.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * This stays null until the cloud picker delivers a file. The picker observer, the response
     * converter, handleDownloadResponse and the permission callback all read or change this one
     * object.
     */
    public DalneTiaFile1 selectedFile;

    /**
     * This is shown on each download progress callback and hidden only when a completed download
     * is about to be printed.
     */
    public TextView tvTip;
    /**
     * This is assigned in onCreate, so toasts and copyUriToTempFile rely on onCreate having run.
     */
    public Activity context;

    public NBSTraceUnit traceUnit;

    /**
     * The two request codes must stay distinct, because onActivityResult routes album and
     * file-picker results by comparing against them.
     */
    public static final int REQUEST_SELECT_IMAGES = 62242;
    public static final int REQUEST_PICK_FILE = 0xFF49;

    public CToolbar toolbar;


    /**
     * This starts the screen with no extras; it needs nothing passed in.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, PrintActivity.class));
    }

    /**
     * The popup is opened between the click-instrumentation enter and exit calls so that the click
     * is traced.
     */
    private void onSelectButtonClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        showSourcePopup();
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * The shown callers pass exactly one non-null argument: a PDF path with null images, or a
     * bitmap list with a null path. The null attributes argument leaves the print dialog on its
     * defaults.
     */
    public final void printDocument(String printFile, List<Bitmap> imageUris) {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
        printManager.print("MyPrintJob", new FilePrintAdapter(this, printFile, imageUris), null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the whole creation, layout inflation
        // included, is measured.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        context = this;
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * This binds the tip text, connects the select button to the source popup, and sets up the
     * toolbar title and its accessible back action.
     */
    public final void initView() {
        tvTip = findViewById(R.id.tvTip);
        findViewById(R.id.select).setOnClickListener(this::onSelectButtonClick);
        toolbar = findViewById(R.id.toolbar);
        toolbar.getLeftAction().setContentDescription(getString(R.string.accessibility_back_content_description));
        toolbar.setTitle(getResources().getString(R.string.ocr_documents_printing));
        toolbar.setOnActionClickListener(toolbarActionListener);
    }

    /**
     * As an instance field this is initialized at construction, so it is already non-null when
     * initView runs during onCreate.
     */
    public final CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View view) {
            // The parameter named toolbar hides the field, so the activity's own toolbar is
            // reached through PrintActivity.this. Only its left action reacts.
            if (view == PrintActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_SELECT_IMAGES) {
            if (data != null && resultCode == RESULT_OK) {
                // The album was started in MEDIA uri mode, so these are content URIs and are
                // opened through the ContentResolver rather than as file paths.
                List<Uri> uris = AlbumSelector.getResult(data).getSelectedList();

                List<Bitmap> bitmapList = new ArrayList<>();
                // Returning here keeps an empty selection from opening a print dialog with no
                // pages.
                if (uris.isEmpty()) {
                    return;
                }

                for (Uri uri : uris) {
                    // The descriptor is closed after each decode. An image whose URI cannot be
                    // opened is skipped and the others are still printed.
                    try (ParcelFileDescriptor pfd = getContentResolver().openFileDescriptor(uri, "r")) {
                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(
                                pfd.getFileDescriptor());
                        bitmapList.add(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                printDocument(null, bitmapList);

            }
        } else if (requestCode == REQUEST_PICK_FILE) {
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                String filePath = "";

                // A content URI has no usable file path, so it is copied into the cache first. Any
                // other scheme uses the URI's path directly.
                if (uri.toString().startsWith("content://")) {
                    try {
                        filePath = copyUriToTempFile(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // copyUriToTempFile returns an empty string on every failure, so an empty
                    // string here means the copy failed.
                    if (filePath.isEmpty()) {
                        CxToast.makeText(context, "文件读取失败，请稍后再试").show();
                        return;
                    }
                } else {
                    filePath = uri.getPath();
                }

                // For content URIs the checked name is the provider's display name, because the
                // temp file keeps it. For example, "Report.PDF" passes once lowercased, while
                // "scan.jpg" only shows the unsupported-format toast.
                if (!filePath.toLowerCase(Locale.ROOT).endsWith(".pdf")) {
                    CxToast.makeText(
                            context,
                            context.getResources().getString(R.string.ocr_the_format_is_not_support)
                    ).show();
                    return;
                }

                printDocument(filePath, null);
            }
        }
    }

    /**
     * The file name comes from the provider's DISPLAY_NAME, the stream is copied into a "temp"
     * subfolder of the external cache, and the absolute path is returned. Any exception, including
     * a null cursor, deletes the partial file and yields an empty string.
     */
    public final String copyUriToTempFile(Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        File tempFile = null;

        try {
            cursor = resolver.query(uri, null, null, null, null);

            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.getColumnIndex(OpenableColumns.SIZE);
            // This positions the cursor on the first row before reading the name; the name is read
            // from that row.
            cursor.moveToFirst();
            String filename = cursor.getString(nameIndex);

            inputStream = resolver.openInputStream(uri);

            File cacheDir = AppDirectories.getExternalCacheSubDirectory(context, "temp").getDirectory();
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            // 创建临时文件
            File target = new File(cacheDir, new File(filename).getName());
            // new File(filename).getName() keeps only the last path segment, and the canonical
            // comparison then requires the file to sit directly inside cacheDir. For example,
            // "a/../x.pdf" becomes "x.pdf", but a name of ".." resolves outside the folder and
            // throws.
            if (!cacheDir.getCanonicalFile().equals(target.getCanonicalFile().getParentFile())) {
                throw new IOException("Invalid file name: " + filename);
            }
            tempFile = target;
            // A leftover file from an earlier pick with the same name is removed before the new
            // copy is written.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            outputStream = new FileOutputStream(tempFile);
            // writeAll drains the whole input stream. Closing the sink also closes outputStream,
            // and the finally block closes it again.
            try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream)); Source source = Okio.source(inputStream)) {
                sink.writeAll(source);
                sink.flush();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // Clearing tempFile makes the method return an empty string and drops any partially
            // written file.
            if (tempFile != null) {
                tempFile.delete();
                tempFile = null;
            }
        } finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }

                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return tempFile == null ? "" : tempFile.getAbsolutePath();
    }

    /**
     * The popup is shown at the bottom of the window, with the toolbar used only as its anchor
     * view. The status bar is tinted while the popup is open and set back to white on dismiss.
     * When protection is enabled, both cases instead use the protection-level blend.
     */
    public final void showSourcePopup() {
        PrintPopupMenu popup = new PrintPopupMenu(this);
        popup.setMenuItemClickListener(new PrintPopupMenu.MenuItemClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onAlbum() {
                // The user may pick up to 20 images with multi-select and nothing preselected. The
                // result comes back under REQUEST_SELECT_IMAGES.
                AlbumSelector.newBuilder()
                        .selectMode(0)
                        .selectedMaxCount(20)
                        .selectedImageMaxCount(20)
                        .multiSelect(true)
                        .selectedList(new ArrayList<>())
                        .uriMode(AlbumSelector.UriMode.MEDIA)
                        .startWithActivity(PrintActivity.this, REQUEST_SELECT_IMAGES);
            }

            @Override
            public void onLocal() {
                Intent intent;
                // The PDF MIME type and the OPENABLE category limit the picker to documents that
                // can be opened as streams, which copyUriToTempFile requires.
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("application/pdf");
                intent.addCategory(Intent.CATEGORY_OPENABLE);//这里的requestCode是REQUEST_PICK_FILE,相应的onActivityResult中的requestCode也是REQUEST_PICK_FILE
                PrintActivity.this.startActivityForResult(intent, REQUEST_PICK_FILE);
            }

            @Override
            public void onYun() {
                // 如果是游客 让其登陆
                if (AccountManager.getInstance().isGuest()) {
                    // A guest is only sent to log in, and the cloud picker is not opened
                    // afterwards, so the user has to choose again.
                    AccountManager.getInstance().goToLogin();
                } else {
                    openDalneTiaPicker();
                }
            }
        });
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
                    StatusBarUtils.setStatusBarBlendColor(
                            getWindow(),
                            AppLifecycleManager.getInstance().getProtectionLevel(),
                            Color.WHITE,
                            true);
                } else {
                    StatusBarUtils.applyStatusBarStyle(getWindow(), Color.WHITE, true);
                }
            }
        });
        popup.showAtLocation(toolbar, Gravity.BOTTOM, 0, 0);
        if (AppLifecycleManager.getInstance().isProtectionEnabled()) {
            StatusBarUtils.setStatusBarBlendColor(
                    getWindow(),
                    AppLifecycleManager.getInstance().getProtectionLevel(),
                    Color.WHITE,
                    true);
        } else {
            StatusBarUtils.applyStatusBarStyle(getWindow(), 0x80999999, true);
        }
    }

    /**
     * Only the write permission is checked. If it is missing, the download waits for
     * onRequestPermissionsResult; otherwise it starts at once with selectedFile.
     */
    public void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, REQUEST_STORAGE_PERMISSION);
        } else {
            downloadAndPrint(context, selectedFile);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The code re-checks the live permission state instead of reading grantResults, and it
        // skips the download when no cloud file has been chosen.
        if (requestCode == REQUEST_STORAGE_PERMISSION && selectedFile != null
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            downloadAndPrint(context, selectedFile);
        }
    }

    /**
     * The picker rules allow a single file, and the subscription cloud source accepts only "pdf".
     * The other flags are passed as given.
     */
    public final void openDalneTiaPicker() {

        ArrayList<String> subscriptionSupportedExtensions = new ArrayList<>();
        // 云盘的订阅仅支持PDF。
        subscriptionSupportedExtensions.add("pdf");

        CloudSelectRules rules = new CloudSelectRules();
        rules.setFolderEnable(1);
        rules.setTitleClickAble(1);
        rules.setChooseResource(0);
        rules.setMaxCount(1);
        rules.setSupportExp(new ArrayList<>());
        rules.setSubscribeSupportExp(new ArrayList<>());
        // 设置选中“虚拟订阅号云盘”时仅支持PDF文件。
        rules.setSubscribeCloudSupportExp(subscriptionSupportedExtensions);

        IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);

        LiveData<Object> liveData = dalneTiaService.selectFileFromActivity(this, rules);
        // The observer is tied to this activity's lifecycle, and only DalneTiaFile1 values are
        // acted on.
        liveData.observe(this, new Observer<Object>() {
            @Override
            public void onChanged(@Nullable Object object) {
                if (object != null && object instanceof DalneTiaFile1) {
                    // selectedFile is replaced even when the ownership checks below fail, but only
                    // an owned file with a resource id goes on to the URL request.
                    selectedFile = (DalneTiaFile1) object;
                    // 仅处理当前账号自己的文件
                    if (!StringUtils3.isEmpty(AccountManager.getInstance().getAccount().getPuid())
                            && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), selectedFile.getPuid())) {
                        if (!StringUtils3.isEmpty(selectedFile.getResid())) {
                            triggerDownloadUrlRequest();
                        }
                    }
                }
            }
        });

    }

    /**
     * A fresh Retrofit client is built for every request, with an interceptor and a base URL both
     * taken from the file's fid, mirror flag and mirror config. selectedFile must therefore be set
     * before this runs.
     */
    public final void triggerDownloadUrlRequest() {

        DalneTiaApi api = RetrofitProvider
                .createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor(
                        selectedFile.getFid(),
                        selectedFile.getIsMirror(),
                        selectedFile.getMirrorConfig()))
                .setJsonConverter(new ResponseConverter<CloudDetailsResponse>() {
                    @Override
                    public CloudDetailsResponse convert(ResponseBody body) throws IOException {
                        String json = body.string();
                        // The raw body goes through parseDownloadResponse, which also writes the
                        // duration and URL into selectedFile.
                        return parseDownloadResponse(json);
                    }
                })
                .build(MirrorUtil.resolveYunPanBaseUrl(
                        selectedFile.getFid(),
                        selectedFile.getIsMirror(),
                        selectedFile.getMirrorConfig()
                ))
                .create(DalneTiaApi.class);
        LiveData<Resource2<CloudDetailsResponse>> liveData = api.getDownloadUrl(
                selectedFile.getPuid(), selectedFile.getResid());
        liveData.observe(this, new Observer<Resource2<CloudDetailsResponse>>() {
            @Override
            public void onChanged(@Nullable final Resource2<CloudDetailsResponse> apiResponse) {
                // Unsuccessful resources are ignored, so a failed request shows nothing to the
                // user.
                if (apiResponse.isSuccess()) {
                    handleDownloadResponse(apiResponse);
                }
            }
        });
    }

    /**
     * A null body shows error [1002]. A false result shows the server message, or error [1001]
     * when that message is blank. A true result with data copies the URL and moves on to the
     * permission check. The data is selectedFile itself, because the converter put it there, so
     * that copy is a self-assignment.
     */
    public final void handleDownloadResponse(Resource2<CloudDetailsResponse> apiResponse) {

        if (apiResponse.data != null) {
            if (apiResponse.data.getResult()) {
                DalneTiaFile1 file = apiResponse.data.getData();
                if (file != null) {
                    selectedFile.setDownUrl(file.getDownUrl());
                    ensureStoragePermission();
                }
            } else {
                CxToast.makeText(this, CommonUtils2.isNotBlank(apiResponse.data.getMsg()) ? apiResponse.data.getMsg()
                        : "未获取到下载地址，请稍后再试[1001]").show();
            }
        } else {
            CxToast.makeText(this, "未获取到下载地址，请稍后再试[1002]").show();
        }
    }

    /**
     * Empty JSON returns null, which handleDownloadResponse reports as [1002]. On a true result,
     * the duration is copied only when positive, the download URL is taken from the response's top
     * level, and data is replaced with selectedFile. A false result is returned untouched so its
     * message can be shown.
     */
    public final CloudDetailsResponse parseDownloadResponse(String json) {
        if (!StringUtils3.isEmpty(json)) {
            CloudDetailsResponse cloudDetailsResponse = JsonUtils.fromJson(json, CloudDetailsResponse.class);
            if (cloudDetailsResponse != null && cloudDetailsResponse.getResult()) {
                DalneTiaFile1 file = cloudDetailsResponse.getData();
                if (file != null && file.getDuration() > 0) {
                    selectedFile.setDuration(file.getDuration());
                }
                // 使用响应顶层的下载地址
                selectedFile.setDownUrl(cloudDetailsResponse.getUrl());
                cloudDetailsResponse.setData(selectedFile);
            }
            return cloudDetailsResponse;
        }
        return null;
    }

    /**
     * This only delegates, so keys behave as in the base activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Each object gets its own directory. A file that exists and that okdownload records as
     * complete is printed at once. Otherwise a single-connection download is queued and its result
     * is printed when it completes.
     */
    public final void downloadAndPrint(Context context, DalneTiaFile1 file) {

        File path = DalneTiaStorage.getStorage(context, file.getObjectId()).getDirectory();


        String downFileName = file.getName();
        // When the directory has to be created, the name is cut to its last path segment.
        // Otherwise the raw name is used, while the path checked below always uses the raw name.
        if (!path.exists()) {
            path.mkdirs();
            downFileName = new File(path, file.getName()).getName();
        }

        File storeParent = ensureDirectory(path);

        // A blank name ends the method with no download and no message.
        if (!StringUtils3.isBlank(downFileName)) {
            String pathName = path.getPath() + "/" + file.getName();
            File down = new File(pathName);
            // Both conditions are needed: the file must be on disk, and okdownload must hold a
            // completed record for this URL, folder and name. Otherwise the file is downloaded
            // again.
            if (down.exists() && StatusUtil.isCompleted(file.getDownUrl(), storeParent.getPath(), downFileName)) {
                printDocument(down.getPath(), null);
                return;
            }

            // Progress callbacks arrive at most every 30 ms. Because pass-if-completed is off,
            // reaching this point always fetches again. The header map may add a resume range.
            DownloadTask task = new DownloadTask.Builder(file.getDownUrl(), storeParent)
                    .setFilename(downFileName)
                    .setHeaderMapFields(buildDownloadHeaders(storeParent, downFileName))
                    .setMinIntervalMillisCallbackProcess(30)
                    .setPassIfAlreadyCompleted(false)
                    .setConnectionCount(1)
                    .build();
            task.setTag(file.getObjectId());


            // Only fetchProgress and taskEnd act; every other callback is deliberately empty.
            task.enqueue(new DownloadListener() {
                @Override
                public void taskStart(@NonNull DownloadTask task) {

                }

                @Override
                public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

                }

                @Override
                public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                }

                @Override
                public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                }

                @Override
                public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

                }

                @Override
                public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

                }

                @Override
                public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                }

                @Override
                public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
                    tvTip.setVisibility(View.VISIBLE);
                }

                @Override
                public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

                }

                @Override
                public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
                    // Only COMPLETED prints, and only if the file exists at the raw-name path.
                    // ERROR is logged, and any other end cause leaves the tip visible with no
                    // message.
                    if (cause == EndCause.COMPLETED) {
                        if (down != null && down.exists()) {
                            tvTip.setVisibility(View.GONE);
                            printDocument(down.getPath(), null);
                        }
                    } else if (cause == EndCause.ERROR) {
                        // The cause is appended to the log line only when realCause is non-null;
                        // otherwise the logged value is empty.
                        LogFacade.getInstance().getLogger().i("PrintActivity", "---downLoadNewEditor--realCause==" + (realCause == null ? "" : (realCause + "---cause==" + cause)));
                    }
                }
            });
        }

    }

    /**
     * The map always carries User-Agent and Accept-Language. A file already holding data adds a
     * header named "rang". For example, 1024 existing bytes give "bytes=1024-".
     */
    public final Map<String, List<String>> buildDownloadHeaders(File parentPath, String downFileName) {

        Map<String, List<String>> headerMap = new HashMap<>();

        List<String> userAgent = new ArrayList<>();
        userAgent.add(NetworkManager.getUserAgent());
        List<String> acceptLanguage = new ArrayList<>();
        acceptLanguage.add(NetworkManager.getDefaultAcceptLanguage());
        headerMap.put("User-Agent", userAgent);
        headerMap.put("Accept-Language", acceptLanguage);

        long downloadLength = getExistingFileLength(parentPath, downFileName);
        if (downloadLength > 0) {
            List<String> rang = new ArrayList<>();
            rang.add("bytes=" + downloadLength + "-");
            headerMap.put("rang", rang);
        }
        return headerMap;
    }

    /**
     * The same File is returned, so callers can create the folder and keep the reference in one
     * step.
     */
    public final File ensureDirectory(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
    /**
     * The method returns -1 for a missing file, so the caller's check for a length above zero
     * skips both missing and empty files.
     */
    public final long getExistingFileLength(File parentPath, String downFileName) {
        File file = new File(parentPath, downFileName);
        return file.exists() ? file.length() : -1;
    }

}
