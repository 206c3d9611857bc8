/*
 * Queues album items and uploads them to a cloud store one at a time. enqueue filters the input
 * through validateItem and removes duplicates, adds the rest to pendingItems, and starts a chain
 * only when none is running. Each step of the chain resolves a local image file in a background
 * job, then asks the server by MD5 whether that content is already stored. If it is not, the file
 * is posted as multipart form data; if it is, a record is created from the returned checksum. The
 * parsed reply becomes a preview URL that carries the image size, which is sent to onReady. Every
 * path that ends an item clears uploading and starts the next pending item.
 */
package app.note.upload;

import android.net.Uri;
import android.text.TextUtils;

import com.elnoren.android.file.UriFile;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.dalnetia.Md5Util;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudUploadResponse;
import com.elnoren.mobile.dalnetia.bean.FileCrcResponse;
import com.elnoren.mobile.dalnetia.upload.FileRequestBody;
import com.elnoren.mobile.dalnetia.upload.MultipartFormHelper;
import com.elnoren.mobile.dalnetia.upload.UploadProgressListener;
import com.elnoren.mobile.util.BitmapUtils;
import com.elnoren.mobile.util.ImageFileUtil;
import com.elnoren.study.account.AccountManager;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.net2.RetrofitProvider;
import app.content.GsonHolder;
import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;
import app.util4.CommonUtils2;
import network.ResponseConverter;
import task.JobFactory;
import task.BackgroundWork;
import task.TaskCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One shared instance holds the queue state, so every caller feeds the same pendingItems list and
 * uploading flag.
 */
public class AlbumUploader {
    private static AlbumUploader instance;
    /**
     * Creates the instance on the first call; later calls return that same object.
     */
    public static AlbumUploader getInstance() {
        if (instance == null) {
            instance = new AlbumUploader();
        }
        return instance;
    }

    /**
     * Works as a FIFO queue: enqueue appends to the end and each started upload removes index 0.
     * filterSelectedImages also reads it to drop items that are already waiting.
     */
    private List<AlbumItem> pendingItems = new ArrayList<>();
    /**
     * Set to true when startNextUpload begins an item and cleared by each path that finishes it.
     * enqueue starts a new chain only while this is false.
     */
    private boolean uploading = false;
    /**
     * Reset to false at the start of every item and passed to queryFileCrc as the delete flag.
     * When it is true, the resolved file is removed after the attempt ends.
     */
    boolean deleteTempFile = false;


    /**
     * Reports events for each item. onStart fires when an item's turn begins and onProgress fires
     * during a multipart upload. The outcome arrives as onReady with a URL, onSkipped or onFailed.
     * In onSkipped the item can be null when a null entry was passed in.
     */
    public interface UploadListener {
        void onReady(AlbumItem item, String url);
        void onStart(AlbumItem item);
        void onSkipped (AlbumItem item);
        void onFailed(AlbumItem item);
        void onProgress(AlbumItem item, long current, long total);
    }

    /**
     * 验证单个item的可用性
     * @return -1: 不可用
     * 0: 如果是服务器上的文件不需要上传, 可以直接使用
     * 1: 可以上传
     */
    private int validateItem(AlbumItem item, UploadListener listener) {
        if (item == null) {
            if (listener != null) {
                listener.onSkipped(item);
            }
            return -1;
        }
        // Either condition is enough here: a non-empty media URL counts as ready even when
        // isFromServer is false. startNextUpload instead needs both conditions.
        if (item.isFromServer() || !StringUtils3.isEmpty(item.getMediaUrl())) {
            // 图片已上传到服务器, 直接使用服务上的URL
            if (listener != null) {
                listener.onReady(item, item.getMediaUrl());
            }
            return 0;
        }

        String fileUrl = item.getMediaPath();
        if (StringUtils3.isEmpty(fileUrl)) {
            if (listener != null) {
                listener.onSkipped(item);
            }
            return -1;
        } else {
            // A plain file path is accepted at once. Any other string is parsed as a Uri and
            // accepted only when the UriFile factory returns a non-null object for it.
            File file = new File(fileUrl);
            if (file.isFile()) {
                return 1;
            } else {
                Uri videoUri = Uri.parse(fileUrl);

                UriFile videoUriFile = UriFile.factory().fromUri(AppLifecycleManager.getInstance().getApplication(), videoUri);
                if (videoUriFile != null) {
                    return 1;
                }
            }
        }
        // Reached only when the path is neither a regular file nor a Uri that resolves.
        if (listener != null) {
            listener.onSkipped(item);
        }
        return -1;
    }

    private List<AlbumItem> filterSelectedImages(List<AlbumItem> targets, UploadListener listener) {
        // Works on a copy, so the caller's list is never changed. Two items match when they share
        // a media path and the same upload-original flag, so one path with different flags is kept
        // twice.
        List<AlbumItem> selectedImages = new ArrayList<>();
        selectedImages.clear();
        selectedImages.addAll(targets);
        for (int i = 0; i < selectedImages.size(); i++) {
            AlbumItem item = selectedImages.get(i);
            int status = validateItem(item, listener);
            // Only status 1 stays in the list. Status 0 items were already reported through
            // onReady and are dropped along with the invalid ones.
            if (status > 0) {
                // 过滤掉已经存在等待列表中的
                if (!pendingItems.isEmpty()) {
                    for (int j = 0; j < pendingItems.size(); j++) {
                        AlbumItem item2 = pendingItems.get(j);
                        if (StringUtils3.isEqual(item.getMediaPath(), item2.getMediaPath()) && item.isUploadOriginal() == item2.isUploadOriginal()) {
                            // remove(Object) shifts later elements left, so i-- keeps the loop
                            // from skipping the element that moves into slot i.
                            selectedImages.remove(item);
                            i--;
                            break;
                        }
                    }
                }
            } else {
                selectedImages.remove(item);
                i--;
            }
        }

        // The inner index walks down from the end, so removing slot b never shifts a slot that is
        // still to be visited, and the first occurrence wins. Example: [P, Q, P] removes slot 2
        // when a is 0 and leaves [P, Q].
        for (int a = 0; a < selectedImages.size() - 1; a++) {
            AlbumItem m = selectedImages.get(a);
            for (int b = selectedImages.size() - 1; b > a; b--) {
                if (a == b) {
                    continue;
                }
                AlbumItem m2 = selectedImages.get(b);
                if (m2.getMediaPath().equals(m.getMediaPath()) && (m2.isUploadOriginal() == m.isUploadOriginal())) {
                    selectedImages.remove(b);
                }
            }
        }
        return selectedImages;
    }

    /**
     * Computes an MD5 hex digest of the file content, despite the name. A read failure or a blank
     * digest yields an empty string, which is still sent as the query value.
     */
    private String readFileCrc(File file) {
        String crc = "";
        try (FileInputStream fis = new FileInputStream(file)) {
            crc = Md5Util.computeMd5Hex(fis);
        } catch (Exception e) {
        }
        return StringUtils3.isBlank(crc) ? "" : crc;
    }

    /**
     * Handles the reply for content that already exists on the server. Success needs a true
     * result, a non-empty objectId and a non-blank preview URL. Anything else ends in onFailed.
     */
    private void handleUploadResponse(CloudUploadResponse data, File targetFile, AlbumItem item, final UploadListener listener) {
        Result result = new Result();
        result.setMessage(data.getMsg());
        result.setStatus(data.getResult() ? 1 : 0);
        boolean uploaded = false;
        if (data.getResult()) {
            DalneTiaFile1 dalneTiaFile = data.getData();
            if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                int[] whs = ImageFileUtil.getImageDimensions(targetFile.getPath());
                int imgW = whs[0];
                int imgH = whs[1];
                if (CommonUtils2.isNotBlank(dalneTiaFile.getPreviewUrl())) {
                    uploaded = true;
                    // The image size is read from the local file. Example: an 800x600 file of
                    // 120000 bytes gets "?rw=800&rh=600&_fileSize=120000&_orientation=1" appended.
                    String url = dalneTiaFile.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", imgW, imgH, targetFile.length());
                    if (listener != null) {
                        listener.onReady(item, url);
                    }
                }
            }
        }

        if (!uploaded && listener != null) {
            listener.onFailed(item);
        }
    }

    /**
     * Creates a server file record from the checksum that queryFileCrc returned, sending the
     * account puid, file size, name and the current time in milliseconds.
     */
    private void submitFileRecord(FileCrcResponse crcResponse, File targetFile, AlbumItem item, final UploadListener listener) {
        try {
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .build(PanConfig.yunPanUrl).create(DalneTiaApi.class);

            api.createFileFromCrcCall(AccountManager.getInstance().getAccount().getPuid(),
                    targetFile.length(),
                    targetFile.getName(),
                    System.currentTimeMillis(),
                    crcResponse.getData().getCrc())
                    .enqueue(new Callback<CloudUploadResponse>() {
                        @Override
                        public void onResponse(Call<CloudUploadResponse> call, Response<CloudUploadResponse> response) {
                            // An unsuccessful or empty response is reported to the listener as
                            // onFailed for that item.
                            if (response.isSuccessful() && response.body() != null) {
                                handleUploadResponse(response.body(), targetFile, item, listener);
                            } else if (listener != null) {
                                listener.onFailed(item);
                            }
                        }

                        @Override
                        public void onFailure(Call<CloudUploadResponse> call, Throwable t) {
                            if (listener != null) {
                                listener.onFailed(item);
                            }
                        }
                    });
        } catch (Exception ex) {
            if (listener != null) {
                listener.onFailed(item);
            }
        }
    }

    /**
     * Parses the raw string body of a multipart upload reply. It applies the same success rules
     * and URL format as handleUploadResponse.
     */
    private void handleUploadJson(Response<String> response, File targetFile, AlbumItem item, final UploadListener listener) {
        boolean uploaded = false;
        try {

            JSONObject jo = new JSONObject(response.body());
            Result result = new Result();
            boolean res = jo.optBoolean("result");
            result.setMessage(jo.optString("msg"));
            result.setStatus(res ? 1 : 0);
            if (res) {
                JSONObject jobj = jo.optJSONObject("data");
                // A true result with no data object makes jobj null, which is reported as a
                // failure.
                DalneTiaFile1 dalneTiaFile = jobj == null ? null : GsonHolder.gson().fromJson(jobj.toString(), DalneTiaFile1.class);
                if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                    int[] whs = ImageFileUtil.getImageDimensions(targetFile.getPath());
                    int imgW = whs[0];
                    int imgH = whs[1];
                    if (CommonUtils2.isNotBlank(dalneTiaFile.getPreviewUrl())) {
                        uploaded = true;
                        String url = dalneTiaFile.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", imgW, imgH, targetFile.length());
                        if (listener != null) {
                            listener.onReady(item, url);
                        }
                    }
                }
            }
        } catch (JSONException e) {
        }

        if (!uploaded && listener != null) {
            listener.onFailed(item);
        }

    }

    /**
     * First network step for a resolved file. A custom converter reads the whole body as a string
     * and maps it with Gson into a FileCrcResponse.
     */
    private void queryFileCrc(final AlbumItem item, final File targetFile, final boolean delete, final Map<String, String> extraInfo, final UploadListener listener) {
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody value) throws IOException {
                        String json = value.string();
                        FileCrcResponse fileInfo = GsonHolder.gson().fromJson(json, FileCrcResponse.class);
                        return fileInfo;
                    }
                })
                .build(PanConfig.yunPanUrl).create(DalneTiaApi.class);

        Call<FileCrcResponse> call = api.getCrcStorageStatusCall(AccountManager.getInstance().getAccount().getPuid(), readFileCrc(targetFile));
        call.enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                // A successful reply passes the item on to uploadFile. Every other outcome deletes
                // the file if requested, clears uploading, reports onFailed and starts the next
                // pending item.
                if (response.isSuccessful() && response.body() != null) {
                    uploadFile(item, targetFile, delete, null, response.body(), listener);
                } else {
                    if (delete && targetFile != null) {
                        targetFile.delete();
                    }
                    uploading = false;
                    if (listener != null) {
                        listener.onFailed(item);
                    }
                    if (!pendingItems.isEmpty()) {
                        startNextUpload(pendingItems.remove(0), listener);
                    }
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                if (delete && targetFile != null) {
                    targetFile.delete();
                }
                uploading = false;
                if (listener != null) {
                    listener.onFailed(item);
                }
                if (!pendingItems.isEmpty()) {
                    startNextUpload(pendingItems.remove(0), listener);
                }
            }
        });
    }

    /**
     * Maps a UriFile to a local path. Originals always use the rotated variant. Other images under
     * 204800 bytes also use the rotated variant, while larger ones go through resolveImagePath.
     * Example: 150000 bytes takes the rotated variant and 300000 bytes takes the other. A null
     * UriFile gives null.
     */
    private String resolveUploadPath(final AlbumItem item, UriFile videoUriFile) {
        String targetUrl = null;
        if (videoUriFile != null) {
            if (!item.isUploadOriginal()) {
                if (videoUriFile.length() < 1024 * 200) {
                    targetUrl = BitmapUtils.resolveRotatedImagePath(AppLifecycleManager.getInstance().getApplication(), videoUriFile);
                } else {
                    targetUrl = BitmapUtils.resolveImagePath(AppLifecycleManager.getInstance().getApplication(), videoUriFile);
                }
            } else {
                targetUrl = BitmapUtils.resolveRotatedImagePath(AppLifecycleManager.getInstance().getApplication(), videoUriFile);
            }
        }
        return targetUrl;
    }

    private void uploadFile(final AlbumItem item, final File targetFile, final boolean delete, Map<String, String> extraInfo, FileCrcResponse fileCrc, final UploadListener listener) {
        // Content the server does not have yet is sent as multipart form data. Existing content
        // skips the transfer and goes to the else branch.
        if (!fileCrc.isExist()) {
            HashMap<String, RequestBody> formData = new HashMap<>();
            MultipartFormHelper.putStringPart(formData, "puid", AccountManager.getInstance().getAccount().getPuid());
            // Forwards byte counts from the request body so the listener can show progress while
            // the file streams out.
            FileRequestBody fileRequestBody = new FileRequestBody(targetFile, new UploadProgressListener() {
                @Override
                public void onProgress(long bytesWritten, long contentLength, boolean done) {
                    if (listener != null) {
                        listener.onProgress(item, (int) bytesWritten, (int) contentLength);
                    }
                }
            });
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            //根据业务需求来看怎么添加信息
            if (extraInfo != null && !extraInfo.isEmpty()) {
                for (String s : extraInfo.keySet()) {
                    builder.addFormDataPart(s, extraInfo.get(s));
                }
            }
            builder.addFormDataPart("file", targetFile.getName(), fileRequestBody);
            builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

            // Integer.MAX_VALUE milliseconds is about 24.8 days, so connect and read timeouts do
            // not in practice cut off a large upload.
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .setConnectTimeoutMillis(Integer.MAX_VALUE)
                    .setReadTimeoutMillis(Integer.MAX_VALUE)
                    .build(PanConfig.yunPanUrl).create(DalneTiaApi.class);

            Call<String> call = api.uploadFile(builder.build());
            call.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    // handleUploadJson reports onReady or onFailed itself, so this branch only
                    // cleans up and moves on.
                    if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                        handleUploadJson(response, targetFile, item, listener);
                        if (delete && targetFile != null) {
                            targetFile.delete();
                        }
                        uploading = false;
                        if (!pendingItems.isEmpty()) {
                            startNextUpload(pendingItems.remove(0), listener);
                        }
                    } else {
                        // An error status or an empty body counts as a failure for this item.
                        if (delete && targetFile != null) {
                            targetFile.delete();
                        }
                        uploading = false;
                        if (listener != null) {
                            listener.onFailed(item);
                        }
                        if (!pendingItems.isEmpty()) {
                            startNextUpload(pendingItems.remove(0), listener);
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    if (delete && targetFile != null) {
                        targetFile.delete();
                    }
                    uploading = false;
                    if (listener != null) {
                        listener.onFailed(item);
                    }
                    if (!pendingItems.isEmpty()) {
                        startNextUpload(pendingItems.remove(0), listener);
                    }
                }
            });
        } else {
            // submitFileRecord only enqueues its call, so the queue moves on at once. This item's
            // onReady or onFailed can arrive after the next item has started.
            submitFileRecord(fileCrc, targetFile, item, listener);

            if (delete && targetFile != null) {
                targetFile.delete();
            }
            uploading = false;
            if (!pendingItems.isEmpty()) {
                startNextUpload(pendingItems.remove(0), listener);
            }
        }
    }

    /**
     * Callbacks from validateItem fire synchronously during filtering: onReady for server items
     * and onSkipped for invalid ones. When nothing survives the filter, the queue is left
     * untouched.
     */
    public void enqueue(List<AlbumItem> selectedImages, UploadListener listener) {
        List<AlbumItem> filteredImages = filterSelectedImages(selectedImages, listener);
        if (filteredImages == null || filteredImages.size() <= 0) {
            return;
        }

        pendingItems.addAll(filteredImages);
        // A running chain picks up the new items after its current item finishes, so a second
        // chain is never started here.
        if (uploading) {
            return;
        }
        if (!pendingItems.isEmpty()) {
            startNextUpload(pendingItems.remove(0), listener);
        }

    }

    /**
     * Handles one item and, on every finishing path, calls itself with the next pending item until
     * the queue is empty.
     */
    private void startNextUpload(AlbumItem item, UploadListener listener) {
        uploading = true;
        // Both flags must hold here. The item is reported ready without any network call, and the
        // method then recurses straight to the next item.
        if (item.isFromServer() && !StringUtils3.isEmpty(item.getMediaUrl())) {
            // 图片已上传到服务器, 直接使用服务上的URL
            if (listener != null) {
                listener.onReady(item, item.getMediaUrl());
            }
            uploading = false;
            if (!pendingItems.isEmpty()) {
                startNextUpload(pendingItems.remove(0), listener);
            }
            return;
        }
        // onStart fires only for items that go on to the background job.
        if (listener != null) {
            listener.onStart(item);
        }

        deleteTempFile = false;
        // The background job resolves the file off the calling thread. Its onComplete and onError
        // callbacks drive the rest of the chain.
        JobFactory.createRetryJob()
                .submit(new BackgroundWork<File>() {
                    // The queue advances only from the callback paths below, onComplete and
                    // onError, so each of them clears uploading and pulls the next item.
                    @Override
                    public File doInBackground() {
                        // Anything other than a picture returns null, which onComplete reports as
                        // onSkipped.
                        if (item.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                            return null;
                        }

                        if (item.isFromServer() || !StringUtils3.isEmpty(item.getMediaUrl())) {
                            // 图片已上传到服务器, 直接使用服务上的URL
                            return null;
                        }

                        Uri videoUri = null;
                        if (!StringUtils3.isEmpty(item.getMediaPath())) {
                            String url = item.getMediaPath();
                            File mediaFile = new File(item.getMediaPath());
                            // An existing path becomes a file Uri. Any other string is parsed as a
                            // Uri, for example a content Uri.
                            if (mediaFile.exists()) {
                                videoUri = Uri.fromFile(mediaFile);
                            } else {
                                videoUri = Uri.parse(url);
                            }
                        }
                        if (videoUri == null) {
                            return null;
                        }
                        UriFile videoUriFile = UriFile.factory().fromUri(AppLifecycleManager.getInstance().getApplication(), videoUri);
                        String targetUrl = resolveUploadPath(item, videoUriFile);
                        if (StringUtils3.isEmpty(targetUrl)) {
                            return null;
                        }

                        File targetFile = new File(targetUrl);
                        // Only a regular file is returned. A directory or a path that does not
                        // exist yields null.
                        if (targetFile.isFile()) {
                            return targetFile;
                        }
                        return null;
                    }
                })
                .enqueue(new TaskCallback<File>() {
                    @Override
                    public void onComplete(File file) {
                        // A null file covers every early return above: non-picture, already
                        // uploaded, missing path, an unresolved Uri or a resolved path that is not
                        // a file.
                        if (file == null) {
                            uploading = false;
                            if (listener != null) {
                                listener.onSkipped(item);
                            }
                            if (!pendingItems.isEmpty()) {
                                startNextUpload(pendingItems.remove(0), listener);
                            }
                            return;
                        }

                        //1.计算CRC
                        queryFileCrc(item, file, deleteTempFile, null, listener);
                    }


                    @Override
                    public void onError(Throwable e) {
                        // A job failure ends the item as onFailed and keeps the queue moving.
                        uploading = false;
                        if (listener != null) {
                            listener.onFailed(item);
                        }
                        if (!pendingItems.isEmpty()) {
                            startNextUpload(pendingItems.remove(0), listener);
                        }
                    }
                });
    }

}
