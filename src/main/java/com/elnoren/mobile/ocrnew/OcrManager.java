/*
 * Takes a JSON list of scanned images from the OCR web page, downloads each one into a local cache
 * path in turn, and then tells the page the export succeeded and shows a bottom popup of export
 * choices. The shared lists connect the steps: urls is the download queue, localPaths holds the
 * files ready for export, and cloudInfos describes the images in every conversion request. Each
 * popup choice works from localPaths; the gallery, cloud, PDF and Word choices also post a signed
 * request to the conversion service. cameraMode picks the app id, signing key and JavaScript event
 * names. setHostComponents and setWebClient must be called before the downloads finish, because
 * the popup and the page callbacks read those fields.
 */
package com.elnoren.mobile.ocrnew;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import permission.PermissionRequester;
import permission.PermissionResult;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.dalnetia.DalneTiaFolderPicker;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.DalneTiaUploader;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.mobile.ocrnew.bean.CloudInfoResult;
import com.elnoren.mobile.util.VideoUploadHelper;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;
import com.gartetor.ui.WebClient;
import com.gartetor.util.DocumentNameUtils;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.file.AppDirectories;
import app.media.MediaStoreUtils;
import app.util4.CommonUtils2;
import api.pdfconvert.PdfConvertApi;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import ui.bottomoptions.GridOptionsPopup;
import resource.cache.CacheFileUtil;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OCR 管理类，负责处理 OCR 功能的相关操作，包括图片下载、转换、导出等。
 */
public class OcrManager {
    /**
     * Log tag used for every log line in this class.
     */
    public static final String TAG = "OcrManager";
    /**
     * Holds the one instance created by getInstance; only the first caller's context is kept.
     */
    public static OcrManager instance;
    /**
     * Request code that forwardNextImage passes when it starts the forward screen for a result.
     */
    public static final int REQUEST_CODE_FORWARD = 16539;
    public static final int FROM_TYPE_DEFAULT = 0;
    /**
     * The BIZ_ values are business type strings that buildSignedParam mixes into the signature of
     * the matching conversion request.
     */
    public static final String BIZ_IMG2LOCAL = "APP_SCAN_IMG2LOCAL";
    public static final String BIZ_IMG2CLOUD = "APP_SCAN_IMG2CLOUD";
    public static final String BIZ_IMG2NOTE = "APP_SCAN_IMG2NOTE";
    public static final String BIZ_IMG2PDF = "IMG2PDF";
    public static final String BIZ_IMG2WORD = "IMG2WORD";
    /**
     * The FORMAT_ and TYPE_ values are format keys for buildRequestBody; TYPE_NOTE, TYPE_GALLERY
     * and TYPE_CLOUD each add extra fields to the body.
     */
    public static final String FORMAT_PDF = "pdf";
    public static final String FORMAT_WORD = "word";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_CLOUD = "cloud";
    public static final String TYPE_NOTE = "note";

    /**
     * Shared pool that copies downloaded images off the main thread.
     */
    public static final Executor executor = ThreadPools.getExecutor();
    public final Context context;
    /**
     * Sent back to the page unchanged, as the "fromType" field of sendOcrResult.
     */
    public int fromType;
    /**
     * Either "scan" or "erasure"; any other value means no appId, no app-specific key and no page
     * callbacks.
     */
    public String cameraMode;
    /**
     * Only read when building a TYPE_NOTE request body.
     */
    public Note note;
    /**
     * Filled by loadImagesFromJson; each entry becomes one element of the "cloudInfos" array in a
     * request body.
     */
    public final List<CloudInfoResult> cloudInfos = new ArrayList<>();
    /**
     * Collects the files to forward; handleOption clears it before each forward run so earlier
     * selections are not sent again.
     */
    public final List<ForwardPictureInfo> pictureInfos = new ArrayList<>();
    public List<Uri> uris = new ArrayList<>();
    /**
     * Download queue: downloadNextImage takes items from the front until the list is empty.
     */
    public final List<String> urls = new ArrayList<>();
    /**
     * Files ready for export, filled by the downloader; uploadToCloud and forwardNextImage remove
     * entries as they go, while the gallery and note options only read them.
     */
    public final List<String> localPaths = new ArrayList<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * contentView anchors the popup, activity shows it, and fragment scopes the permission
     * request; setHostComponents sets all three.
     */
    public View contentView;
    public Activity activity;
    public Fragment fragment;
    public GridOptionsPopup optionDialog;
    public WebClient webClient;

    /**
     * 构造函数。
     *
     * @param context 上下文对象，用于访问应用资源。
     */
    public OcrManager(Context context) {
        // Used for resources, toasts and Glide; because of the singleton, this stays the first
        // context passed in.
        this.context = context;
    }

    /**
     * 获取 OcrManager 的单例实例。
     *
     * @param context 上下文对象，用于访问应用资源。
     * @return OcrManager 的单例实例。
     */
    public static synchronized OcrManager getInstance(Context context) {
        // Synchronized, so concurrent first calls still create just one instance.
        if (instance == null) {
            instance = new OcrManager(context);
        }
        return instance;
    }

    /**
     * 获取用于后台任务的线程池。
     *
     * @return Executor 实例，用于执行后台任务。
     */
    private static Executor getExecutor() {
        return executor;
    }

    /**
     * 解析文件路径，将 content:// URI 转换为实际文件路径。
     *
     * @param activity 当前 Activity 实例。
     * @param path     文件路径或 content:// URI。
     * @return 解析后的文件路径。
     */
    public String resolveFilePath(Activity activity, String path) {
        if (path.startsWith("content://")) {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = activity.getContentResolver().query(Uri.parse(path), filePathColumn, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // getColumnIndexOrThrow throws IllegalArgumentException when the provider has
                    // no DATA column.
                    int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                    cursor.moveToFirst();
                    path = cursor.getString(columnIndex);
                }
                cursor.close();
            }
        }
        return path;
    }

    /**
     * 处理权限请求结果。
     *
     * @param result 权限请求结果，包含权限授予状态。
     */
    private void onPermissionResult(PermissionResult result) throws Exception {
        // When permission is granted, every current local path is written to the gallery; both
        // denial branches show the same toast.
        if (result.granted) {
            saveToGallery(localPaths);
        } else if (result.shouldShowRationale) {
            CxToast.makeText(context, R.string.public_permission_external_storage_failed).show();
        } else {
            CxToast.makeText(context, R.string.public_permission_external_storage_failed).show();
        }
    }

    /**
     * 处理导出完成事件，发送导出结果事件给 WebClient。
     */
    private void onExportFinished() {
        // Runs on the main thread after the last image is local: it tells the page first, then
        // opens the export popup, which needs activity and contentView to be set.
        sendExportEvent(true);
        showOptionsDialog();
    }

    /**
     * 获取 WebClient 实例。
     *
     * @return WebClient 实例。
     */
    private WebClient getWebClient() {
        return webClient;
    }

    /**
     * 获取当前的相机模式。
     *
     * @return 当前的相机模式，"scan" 或 "erasure"。
     */
    private String getCameraMode() {
        return cameraMode;
    }

    /**
     * 构建带签名的请求参数。
     *
     * @param timeStamp 时间戳，用于生成签名。
     * @param type      业务类型。
     * @return 带签名的请求参数。
     */
    public final String buildSignedParam(long timeStamp, String type) {
        String appId;
        String clientKey;
        // The signature string joins the parts with hyphens in a fixed order: type, appId,
        // timestamp, key; for example type IMG2PDF at time 1000 gives "IMG2PDF-" + appId +
        // "-1000-" + key.
        if (StringUtils3.isEqual(getCameraMode(), "scan")) {
            appId = "YOUR_SCAN_APP_ID";
            clientKey = "YOUR_SCAN_SIGN_KEY";
        } else if (StringUtils3.isEqual(getCameraMode(), "erasure")) {
            appId = "YOUR_ERASURE_APP_ID";
            clientKey = "YOUR_ERASURE_SIGN_KEY";
        } else {
            appId = "";
            clientKey = "";
        }

        // The caller must also send the same timeStamp in the request; each convert method reuses
        // one local value for both places.
        String param = type + "-" + appId + "-" + timeStamp + "-" + clientKey;
        String encodedParam = "";
        try {
            // The md5 digest is URL-encoded so it can travel as a query value; if encoding failed,
            // an empty string would be returned.
            encodedParam = URLEncoder.encode(DocumentNameUtils.md5(param), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encodedParam;
    }

    /**
     * 获取 URI 列表。
     *
     * @return URI 列表。
     */
    public List<Uri> getUris() {
        return uris;
    }

    /**
     * 将图片保存到笔记。
     *
     * @param activity 当前 Activity 实例。
     */
    public final void saveImagesToNote(Activity activity) {
        // Does not take entries off localPaths, so the same images stay available for the other
        // options.
        if (localPaths == null || localPaths.isEmpty()) {
            return;
        }
        ArrayList<ForwardPictureInfo> list = new ArrayList<>();
        for (String localPath : localPaths) {
            ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
            forwardPictureInfo.setLocalPath(localPath);
            list.add(forwardPictureInfo);
        }
        // Each local path is wrapped as a ForwardPictureInfo and handed to the note screen; the
        // boolean flags and the empty string are passed through exactly as shown.
        NoteLauncher.launchNoteWithFlags(
                activity,
                null,
                true,
                true,
                true,
                true,
                false,
                list,
                true,
                FROM_TYPE_DEFAULT,
                "",
                null
        );
    }


    /**
     * 下载下一张图片。
     */
    public final void downloadNextImage() {
        // Handles one URL per call and removes it first, so a URL is never processed twice even if
        // its download fails.
        if (urls == null || urls.isEmpty()) {
            return;
        }
        final String url = urls.remove(0);

        // If the cache gives an empty path, the URL is skipped with no local file and the chain
        // moves on to the next URL.
        String path = CacheFileUtil.getImagePath(url);
        LogFacade.getInstance().logger().i(TAG, "path==" + path);
        if (!StringUtils3.isEmpty(path)) {
            // A file already cached is added right away on the current thread; the first call
            // comes from the plain Thread started by loadImagesFromJson.
            if (new File(path).exists()) {
                localPaths.add(path);
            } else {
                final String localPath = path;
                // Glide downloads to its own cache file; the copy into localPath runs on the
                // shared executor, and the list update and next step are posted to the main
                // thread.
                Glide.with(context).downloadOnly().load(url).into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, @Nullable Transition<? super File> transition) {
                        getExecutor().execute(new Runnable() {
                            @Override
                            public void run() {
                                ImageLoader2.copyFile(resource, new File(localPath));
                                // The path is added only after the copy has finished, so
                                // localPaths never lists a file that is still being written.
                                mainHandler.post(() -> {
                                    localPaths.add(localPath);
                                    downloadNextOrFinish();
                                });
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        // A failed download reports failure to the page and stops the chain; the
                        // URLs still queued stay in urls.
                        mainHandler.post(this::notifyFailed);
                    }

                    private void notifyFailed() {
                        sendExportEvent(false);
                    }
                });
                return;
            }
        }

        downloadNextOrFinish();
    }

    /**
     * Example: urls [a, b], where a is cached and b is not. a is added at once, then b downloads
     * and is copied, and the empty queue then posts onExportFinished. This runs on whichever
     * thread reached it, which is why the finish step is posted.
     */
    private void downloadNextOrFinish() {
        // Continues once per remaining URL. When the queue is empty, the finish step is posted to
        // the main thread, because it shows a popup and talks to the WebView.
        if (!urls.isEmpty() && urls != null) {
            downloadNextImage();
        } else {
            LogFacade.getInstance().logger().i(TAG, "图片已全部转换成本地数据");
            mainHandler.post(() -> {
                onExportFinished();
            });
        }
    }

    /**
     * 提交将图片保存到云盘的转换请求。
     */
    public final void convertImagesToCloud() {
        // A null body means JSON building failed, and then no request is sent.
        RequestBody requestBody = buildRequestBody(TYPE_CLOUD);
        if (requestBody == null) {
            return;
        }
        // One timestamp is used both as the request argument and inside the signature, so the two
        // always match.
        long timeStamp = System.currentTimeMillis();
        // Sends the images described by cloudInfos, using the first one's objectId and name as the
        // conversion target, with business type IMG2CLOUD.
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new BookCacheManager())
                .build("https://convert.example/pdf-convert/")
                .create(PdfConvertApi.class)
                .convertToCloud(requestBody, timeStamp, buildSignedParam(timeStamp, BIZ_IMG2CLOUD))
                .observeForever(new Observer<Resource2<TData>>() {
                    @Override
                    public void onChanged(Resource2<TData> tDataResource) {
                    }
                });
    }

    /**
     * 提交将图片保存到相册的转换请求。
     */
    public final void convertImagesToLocal() {
        // Called after the gallery save; the body uses TYPE_GALLERY, so the first cloudInfo
        // becomes the conversion target, signed as IMG2LOCAL.
        RequestBody requestBody = buildRequestBody(TYPE_GALLERY);
        if (requestBody == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new BookCacheManager())
                .build("https://convert.example/pdf-convert/")
                .create(PdfConvertApi.class)
                .convertToLocal(requestBody, timeStamp, buildSignedParam(timeStamp, BIZ_IMG2LOCAL))
                .observeForever(new Observer<Resource2<TData>>() {
                    @Override
                    public void onChanged(Resource2<TData> tDataResource) {
                    }
                });
    }

    /**
     * 提交将图片保存到笔记的转换请求。
     */
    public void convertImagesToNote() {
        // The body for TYPE_NOTE takes the note's cid and title when note is set; in this class it
        // is only called directly, never from handleOption.
        RequestBody requestBody = buildRequestBody(TYPE_NOTE);
        if (requestBody == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new BookCacheManager())
                .build("https://convert.example/pdf-convert/")
                .create(PdfConvertApi.class)
                .convertToNote(requestBody, timeStamp, buildSignedParam(timeStamp, BIZ_IMG2NOTE))
                .observeForever(new Observer<Resource2<TData>>() {
                    @Override
                    public void onChanged(Resource2<TData> tDataResource) {
                    }
                });
    }

    /**
     * 提交将图片转换为PDF格式的请求。
     */
    public final void convertImagesToPdf() {
        // PDF and Word bodies carry no convertObjectId, only the uid, appId, async flag and the
        // cloudInfos array.
        RequestBody requestBody = buildRequestBody(FORMAT_PDF);
        if (requestBody == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new BookCacheManager())
                .build("https://convert.example/pdf-convert/")
                .create(PdfConvertApi.class)
                .convertToPdf(requestBody, timeStamp, buildSignedParam(timeStamp, BIZ_IMG2PDF))
                .observeForever(new Observer<Resource2<TData>>() {
                    @Override
                    public void onChanged(Resource2<TData> tDataResource) {
                    }
                });
    }

    /**
     * 提交将图片转换为Word格式的请求。
     */
    public final void convertImagesToWord() {
        // Same flow as the PDF request, with FORMAT_WORD and business type IMG2WORD.
        RequestBody requestBody = buildRequestBody(FORMAT_WORD);
        if (requestBody == null) {
            return;
        }
        long timeStamp = System.currentTimeMillis();
        RetrofitProvider.createRetrofitBuilder()
                .setJsonConverter(new BookCacheManager())
                .build("https://convert.example/pdf-convert/")
                .create(PdfConvertApi.class)
                .convertToWord(requestBody, timeStamp, buildSignedParam(timeStamp, BIZ_IMG2WORD))
                .observeForever(new Observer<Resource2<TData>>() {
                    @Override
                    public void onChanged(Resource2<TData> tDataResource) {
                    }
                });
    }

    /**
     * 打开扫描页面，根据当前相机模式加载不同的扫描或擦除页面。
     *
     * @param activity 当前 Activity 实例。
     */
    public void openScanningPage(Activity activity) {
        // With no "scan" or "erasure" mode, no page URL is chosen and the empty value is passed
        // on.
        String scanUrl = "";
        if (StringUtils3.isEqual(getCameraMode(), "scan")) {
            scanUrl = "https://frontend.example/front/scanning/index.html";
        } else if (StringUtils3.isEqual(getCameraMode(), "erasure")) {
            scanUrl = "https://frontend.example/front/erasure/index.html";
        }
        WebViewerParams params = new WebViewerParams();
        params.setUrl(scanUrl);
        params.setUseClientTool(0);
        params.setToolbarType(0);

        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        // The viewer receives its settings as one extra under the key "webViewerParams".
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * 创建请求体，根据不同格式构建对应的请求参数。
     *
     * @param format 格式类型，如 "pdf"、"word"、"gallery"、"cloud"、"note"。
     * @return 构建的请求体，若构建失败则返回 null。
     */
    @Nullable
    public final RequestBody buildRequestBody(String format) {
        RequestBody requestBody = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // Needs a logged-in account, because getAccount() is dereferenced at once to read the
            // puid.
            jsonObject.put("uid", AccountManager.getInstance().getAccount().getPuid());
            if (StringUtils3.isEqual(getCameraMode(), "scan")) {
                jsonObject.put("appId", "YOUR_SCAN_APP_ID");
            } else if (StringUtils3.isEqual(getCameraMode(), "erasure")) {
                jsonObject.put("appId", "YOUR_ERASURE_APP_ID");
            }
            // The async flag is always sent as the string "1".
            jsonObject.put("async", "1");
            if (StringUtils3.isEqual(format, TYPE_NOTE)) {
                // If note is null, a note request simply leaves out convertObjectId and
                // convertName.
                if (note != null) {
                    jsonObject.put("convertObjectId", note.getCid());
                    jsonObject.put("convertName", StringUtils3.isEmpty(note.getTitle()) ? ContextHelper.getContext().getString(R.string.ocr_unnamed_note) : note.getTitle());
                }
            }
            JSONArray jsonArray = new JSONArray();
            // cloudInfos is final and created with the object, so the null test never fails; an
            // empty list still sends an empty "cloudInfos" array.
            if (cloudInfos != null && !cloudInfos.isEmpty()) {
                // Example: two entries and format "cloud" give convertObjectId and convertName
                // from entry 0, and an array of two objects with objectId, name and size.
                if (StringUtils3.isEqual(format, TYPE_GALLERY) || StringUtils3.isEqual(format, TYPE_CLOUD)) {
                    jsonObject.put("convertObjectId", cloudInfos.get(0).getObjectId());
                    jsonObject.put("convertName", cloudInfos.get(0).getName());
                }
                for (CloudInfoResult cloudInfo : cloudInfos) {
                    JSONObject json = new JSONObject();
                    json.put("objectId", cloudInfo.getObjectId());
                    json.put("name", cloudInfo.getName());
                    json.put("size", cloudInfo.getSize());
                    jsonArray.put(json);
                }
            }
            jsonObject.put("cloudInfos", jsonArray);
            // Returns null only when a JSONException interrupts building; otherwise the body is
            // the JSON text with type application/json.
            requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestBody;
    }

    /**
     * 复制到临时jpg
     *
     * @param file 文件
     * @return 图片
     */
    public final File copyToTempJpg(File file) {
        // Copies go into the "temp" subfolder of the external cache, which is created when
        // missing.
        File dir = AppDirectories.getExternalCacheSubDirectory(ContextHelper.getContext(), "temp").getDirectory();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is a fixed prefix, the current time to the second and ".jpg", so the
        // upload always carries a .jpg name.
        String name = "图片" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
        File imageFile = new File(dir, name);
        ImageLoader2.copyFile(file, imageFile);
        return imageFile;
    }

    /**
     * 保存到云盘
     *
     * @param dalneTiaFile 云盘文件
     */
    public final void uploadToCloud(DalneTiaFile1 dalneTiaFile) {
        // Uploads one image per call, removing it from localPaths, and the next call starts from
        // the success callback, so uploads run one after another into the same folder.
        if (localPaths == null || localPaths.isEmpty()) {
            return;
        }
        String path = localPaths.remove(0);
        // A blank path or a missing file ends the chain quietly, and any later paths stay queued.
        if (StringUtils3.isBlank(path)) {
            return;
        }
        File file = new File(path);
        if (!file.exists()) {
            return;
        }
        File newFile = copyToTempJpg(file);
        if (newFile == null) {
            return;
        }
        DalneTiaUploader.getInstance().uploadFromUri(Uri.fromFile(newFile), dalneTiaFile, new UploadCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(int i, int i1) {
            }

            @Override
            public void onResult(Result result) {
                // Only status 1 with a returned object id counts as success; any other result
                // stops the chain without a message.
                if (result.getStatus() == 1) {
                    DalneTiaFile1 _file = (DalneTiaFile1) result.getData();
                    if (_file == null || CommonUtils2.isBlank(_file.getObjectId())) {
                        return;
                    }
                    // Example: three paths give three uploads in turn, and only after the third
                    // does the toast appear and the cloud conversion request go out once.
                    if (localPaths == null || localPaths.isEmpty()) {
                        CxToast.makeText(ContextHelper.getContext(), ContextHelper.getContext().getString(R.string.ocr_exporting_save_cloud)).show();
                        //发送接口，上传到云盘
                        convertImagesToCloud();
                    } else {
                        uploadToCloud(dalneTiaFile);
                    }


                }
            }
        });
    }

    /**
     * 设置当前的相机模式。
     *
     * @param cameraMode 当前的相机模式，"scan" 或 "erasure"。
     */
    public void setCameraMode(String cameraMode) {
        this.cameraMode = cameraMode;
    }

    /**
     * Stored for sendOcrResult, which returns it to the page.
     */
    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    /**
     * 设置笔记对象。
     *
     * @param note 笔记对象。
     */
    public void setNote(Note note) {
        this.note = note;
    }

    /**
     * 设置 URI 列表。
     *
     * @param uris URI 列表。
     */
    public void setUris(List<Uri> uris) {
        // Replaces the list reference itself; the list passed in is kept and used, not copied.
        this.uris = uris;
    }

    /**
     * 设置 WebClient 实例。
     *
     * @param webClient WebClient 实例。
     */
    public void setWebClient(WebClient webClient) {
        this.webClient = webClient;
    }


    /**
     * 初始化设置宿主组件，包括内容视图、Activity 实例和 Fragment 实例。
     *
     * @param contentView  内容视图。
     * @param activity     当前 Activity 实例。
     * @param fragment     当前 Fragment 实例。
     */
    public void setHostComponents(View contentView, Activity activity, Fragment fragment) {
        // Must be called before showOptionsDialog, which reads all three fields.
        this.contentView = contentView;
        this.activity = activity;
        this.fragment = fragment;
    }

    /**
     * 转发下一张图片。
     */
    public final void forwardNextImage(Activity activity) {
        // Shows "not found" only when the list is already empty on entry; after a normal run the
        // list ends empty without a toast.
        if (localPaths == null || localPaths.isEmpty()) {
            CxToast.makeText(context, R.string.image_note_found).show();
            return;
        }
        // Each call moves one path into pictureInfos, and paths whose files are missing are
        // dropped; the recursion is as deep as the number of paths.
        String localPath = localPaths.remove(0);
        File file = new File(localPath);
        if (file.exists()) {
            ForwardPictureInfo forwardPictureInfo = new ForwardPictureInfo();
            forwardPictureInfo.setLocalPath(file.getAbsolutePath());
            pictureInfos.add(forwardPictureInfo);
        }
        if (localPaths != null && !localPaths.isEmpty()) {
            forwardNextImage(activity);
        } else {
            // Starts the forward screen only once, after every path has been handled.
            forwardPictures(activity, REQUEST_CODE_FORWARD, pictureInfos);
        }
    }


    /**
     * 显示选项对话框。
     */
    public final void showOptionsDialog() {
        // A new popup is made on each call; optionDialog keeps the latest one so
        // dismissOptionsDialog can close it.
        optionDialog = new GridOptionsPopup();
        optionDialog.show(activity, buildOptionItems());
        optionDialog.setCancelListener(new GridOptionsPopup.CancelableOptionsListener() {
            @Override
            public void onOptionSelected(String text) {
                // The chosen item's title text decides the action, handled with the activity and
                // fragment stored by setHostComponents.
                handleOption(text, activity, fragment);
            }

            @Override
            public void onCancel() {
            }
        });
        optionDialog.showAtBottom(contentView);
    }

    /**
     * 处理选项选择。
     *
     * @param name     选项名称。
     * @param activity 当前 Activity 实例。
     * @param fragment 当前 Fragment 实例。
     */
    public final void handleOption(String name, Activity activity, Fragment fragment) {
        // Options are matched by their localized title, so these strings must stay the same as the
        // titles built in buildOptionItems.
        if (StringUtils3.isEqual(context.getResources().getString(R.string.save_image_to_gallery), name)) {
            // The gallery save waits for the storage permission result; see onPermissionResult.
            requestStoragePermission(fragment);
        } else if (StringUtils3.isEqual(context.getResources().getString(R.string.save_image_to_note), name)) {
            saveImagesToNote(activity);
        } else if (StringUtils3.isEqual(context.getResources().getString(R.string.save_cloud), name)) {
            chooseCloudFolder();
        } else if (StringUtils3.isEqual(context.getResources().getString(R.string.ocr_export_to_PDF), name)) {
            //发送接口，转换PDF
            convertImagesToPdf();
            // The toast appears as soon as the request is sent, without waiting for any answer
            // from the service.
            CxToast.makeText(context, context.getResources().getString(R.string.ocr_exporting_check_in_history_later)).show();
        } else if (StringUtils3.isEqual(context.getResources().getString(R.string.ocr_export_to_Word), name)) {
            //发送接口，转换word
            convertImagesToWord();
            CxToast.makeText(context, context.getResources().getString(R.string.ocr_exporting_check_in_history_later)).show();
        } else if (StringUtils3.isEqual(context.getResources().getString(R.string.forward_shard), name)) {
            // Cleared first so pictures from an earlier forward run are not sent again.
            pictureInfos.clear();
            forwardNextImage(activity);
        }
    }

    /**
     * 发送导出事件到 WebClient。
     *
     * @param isSuccess 导出是否成功。
     */
    public final void sendExportEvent(boolean isSuccess) {
        // Sends nothing when there is no web client, no WebView, or when the WebView's activity
        // has been destroyed.
        if (getWebClient() != null && getWebClient().getWebView() != null && !ImageLoader2.isActivityDestroyed(getWebClient().getWebView().getContext())) {
            JSONObject jsonObject = new JSONObject();
            try {
                // The payload is {"result": true} or {"result": false}; the event name depends on
                // cameraMode, and other modes send nothing.
                jsonObject.put("result", isSuccess);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (StringUtils3.isEqual(getCameraMode(), "scan")) {
                getWebClient().callbackToJs("CLIENT_OCR_SCAN_EXPORT", jsonObject.toString());
            } else if (StringUtils3.isEqual(getCameraMode(), "erasure")) {
                getWebClient().callbackToJs("CLIENT_OCR_ERASURE_EXPORT", jsonObject.toString());
            }
        }
    }

    /**
     * 发送 OCR 结果到 WebClient。
     *
     * @param uris URI 列表。
     */
    public void sendOcrResult(final List<Uri> uris) {
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<String>() {
                    @Override
                    public String doInBackground() {
                        // Runs off the main thread because it reads and base64-encodes every file.
                        JSONArray jsonArray = new JSONArray();
                        for (Uri uri : uris) {
                            try {
                                // Each Uri's path part is read as a file and turned into a data
                                // URI; a file that fails is skipped, so the list can be shorter
                                // than uris.
                                jsonArray.put("data:image/jpg;base64," + VideoUploadHelper.encodeFileToBase64(uri.getPath()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("list", jsonArray);
                            jsonObject.put("fromType", fromType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return jsonObject.toString();
                    }
                })
                .enqueue(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String s) {
                        // The callback repeats the WebView check, because the page may have closed
                        // while encoding was running.
                        if (getWebClient() != null && getWebClient().getWebView() != null && !ImageLoader2.isActivityDestroyed(getWebClient().getWebView().getContext())) {
                            if (StringUtils3.isEqual(getCameraMode(), "scan")) {
                                getWebClient().callbackToJs("CLIENT_OCR_SCAN_RESULT", s);
                            } else if (StringUtils3.isEqual(getCameraMode(), "erasure")) {
                                getWebClient().callbackToJs("CLIENT_OCR_ERASURE_RESULT", s);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged, and the page gets no result.
                        LogFacade.getInstance().logger().e(TAG, e.getMessage(), e);
                    }
                });
    }

    /**
     * 请求存储权限。
     *
     * @param fragment 当前 Fragment 实例。
     */
    public final void requestStoragePermission(Fragment fragment) {
        PermissionRequester requester = new PermissionRequester(fragment);
        // Each permission result goes to onPermissionResult, which saves the images when
        // permission is granted.
        requester.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(this::onPermissionResult);
    }

    /**
     * 保存图片到相册。
     *
     * @param localPaths 本地图片路径列表。
     */
    public final void saveToGallery(List<String> localPaths) {
        if (localPaths == null || localPaths.isEmpty()) {
            return;
        }
        for (String localPath : localPaths) {
            try {
                // Each image is saved under the current time in milliseconds as its name, and a
                // toast is shown for each image saved.
                MediaStoreUtils.saveImageFile(ContextHelper.getContext(), new File(localPath), String.valueOf(System.currentTimeMillis()));
                CxToast.makeText(ContextHelper.getContext(), ContextHelper.getContext().getString(R.string.ocr_export_to_gallery)).show();
            } catch (Exception e) {
                // A failed image is skipped and the loop continues with the next one.
                e.printStackTrace();
            }
        }
        //发送接口，上传到公共存储
        convertImagesToLocal();
    }

    /**
     * 选择云盘文件夹。
     */
    public final void chooseCloudFolder() {
        // Only the chosen folder is used; rootFolder is ignored, and cancelling does nothing.
        DalneTiaFolderPicker.pickFolder(this.context, new DalneTiaFolderPicker.FolderPickListener() {
            @Override
            public void onFolderPicked(DalneTiaFile1 chooseFolder, DalneTiaFile1 rootFolder) {
                uploadToCloud(chooseFolder);
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 转发图片。
     *
     * @param activity         当前 Activity 实例。
     * @param requestCode      请求代码。
     * @param pictureInfoList  图片信息列表。
     */
    public final void forwardPictures(Activity activity, int requestCode, List<ForwardPictureInfo> pictureInfoList) {
        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(pictureInfoList);
        // Always forwards with mode 2 and no attachments.
        startForwardActivity(activity, 2, sourceData, null, requestCode);
    }

    /**
     * 启动转发 Activity。
     *
     * @param activity      当前 Activity 实例。
     * @param forwardMode   转发模式。
     * @param sourceData    源数据。
     * @param attachments   附件列表。
     * @param requestCode   请求代码。
     */
    public final void startForwardActivity(Activity activity, int forwardMode, SourceData sourceData, ArrayList<Attachment> attachments, int requestCode) {
        // The intent is built with the stored context but started from the given activity, so the
        // result goes back to that activity.
        Intent intent = new Intent(context, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", forwardMode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        // With a null activity, nothing is started.
        if (activity != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * 构建底部选项项。
     *
     * @param title 选项标题。
     * @param image 选项图标资源 ID。
     * @return 构建的 BottomItem 对象。
     */
    public final BottomItem createBottomItem(String title, int image) {
        BottomItem bottomItem = new BottomItem();
        bottomItem.setTitle(title);
        bottomItem.setIcon(image);
        return bottomItem;
    }

    /**
     * 从 JSON 字符串中加载图片信息。
     *
     * @param json 包含图片信息的 JSON 字符串。
     */
    public void loadImagesFromJson(String json) {
        // An empty string leaves all lists as they were; any other input clears them first, even
        // when parsing then fails.
        if (StringUtils3.isEmpty(json)) {
            return;
        }
        cloudInfos.clear();
        urls.clear();
        localPaths.clear();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // If "list" is missing, getJSONArray throws, and the catch leaves the lists empty with
            // no download started.
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Entries that are not objects are skipped; missing fields come back from
                    // optString as empty strings.
                    JSONObject obj = jsonArray.optJSONObject(i);
                    if (obj != null) {
                        String url = obj.optString("url");
                        LogFacade.getInstance().logger().i(TAG, url);
                        String objectId = obj.optString("objectid");
                        String size = obj.optString("size");
                        // urls and cloudInfos grow together, one entry each per list item; e.g.
                        // {"list":[{"url":"u1","objectid":"o1","size":"10"}]} gives urls [u1] and
                        // one cloudInfo with objectId o1 and size "10".
                        urls.add(url);
                        CloudInfoResult cloudInfo = new CloudInfoResult();
                        cloudInfo.setObjectId(objectId);
                        // The name is taken from the clock to the second, so items parsed within
                        // the same second get the same name.
                        String name = "图片" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
                        cloudInfo.setName(name);
                        cloudInfo.setSize(size);
                        cloudInfos.add(cloudInfo);
                    }
                }
                // Downloading starts on a new thread so the first cached-file checks do not block
                // the caller.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadNextImage();
                    }
                }).start();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建底部选项列表。
     *
     * @return 构建的底部选项列表。
     */
    public final List<BottomItem> buildOptionItems() {
        // The order of these six items is the order shown in the popup; handleOption finds each
        // action by these exact titles.
        List<BottomItem> items = new ArrayList<>();
        items.add(createBottomItem(context.getResources().getString(R.string.save_image_to_gallery), R.drawable.ic_option_save));
        items.add(createBottomItem(context.getResources().getString(R.string.save_image_to_note), R.drawable.ic_option_edit));
        items.add(createBottomItem(context.getResources().getString(R.string.save_cloud), R.drawable.ic_option_cloud));
        items.add(createBottomItem(context.getResources().getString(R.string.ocr_export_to_PDF), R.drawable.ic_option_pdf));
        items.add(createBottomItem(context.getResources().getString(R.string.ocr_export_to_Word), R.drawable.ic_option_word));
        items.add(createBottomItem(context.getResources().getString(R.string.forward_shard), R.drawable.ic_option_share));
        return items;
    }

    public void dismissOptionsDialog() {
        // Safe to call whether or not a popup was ever shown.
        if (optionDialog != null && optionDialog.isShowing()) {
            optionDialog.dismiss();
        }
    }
}
