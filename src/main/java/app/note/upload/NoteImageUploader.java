/*
 * Queues note images and uploads them one at a time to a cloud drive service, reporting each step
 * to a static set of NoteImageCallback listeners. addImages filters and enqueues images, and
 * upload resolves a local file on a background job. startCrcCheck then hashes the file and asks
 * the server whether it already holds that content. startUploadFile either sends only the file's
 * metadata or uploads the bytes as a multipart form, and onUploadJson or onUploadResponse turns
 * the reply into a preview URL. The queue, the failedImages list and the uploading flag are shared
 * by all of these steps, and each outcome of an upload clears uploading and starts the next queued
 * image.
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
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.util.BitmapUtils;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import app.net2.RetrofitProvider;

import app.util4.CommonUtils2;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;

import app.content.GsonHolder;

import app.mirror.PanConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import attachment2.NoteImageCallback;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import network.ResponseConverter;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class NoteImageUploader {

    /**
     * Static, so every instance shares it and it outlives a single uploader until reset clears it;
     * being a HashSet, adding an equal listener twice keeps one entry.
     */
    public static Set<NoteImageCallback> listeners = new HashSet<>();
    public static NoteImageUploader instance;

    /**
     * First in, first out: addImages appends, and the head is taken with remove(0) whenever an
     * upload finishes.
     */
    public List<NoteImage> queue = new ArrayList<>();
    /**
     * Holds images whose last attempt failed; a later success removes them, and while any remain
     * hasPendingWork reports true.
     */
    public List<NoteImage> failedImages = new ArrayList<>();
    /**
     * Set at the start of upload and cleared by each outcome; addImages reads it so that only one
     * chain of uploads runs at a time.
     */
    public boolean uploading = false;
    public boolean deleteLocalFile = false;

    /**
     * Lazily creates the shared uploader; after reset sets instance to null, the next call builds
     * a fresh one.
     */
    public static synchronized NoteImageUploader getInstance() {
        if (instance == null) {
            instance = new NoteImageUploader();
        }
        return instance;
    }

    /**
     * The item must be non-null, since getImgUrl is called on it at once. The method does not
     * check uploading itself; callers start it only when nothing is in flight.
     */
    public final void upload(NoteImage item) {
        uploading = true;
        // An image that already has a URL is reported as done to listeners without any network
        // call.
        if (!StringUtils3.isEmpty(item.getImgUrl())) {
            for (NoteImageCallback cb : listeners) {
                if (cb != null) {
                    cb.onImageRenamed(item, item.getImgUrl());
                }
            }
            uploading = false;
            // The next image is started before this one is removed from failedImages, so a run of
            // already-uploaded images is handled by nested calls on the same stack.
            if (!queue.isEmpty()) {
                upload(queue.remove(0));
            }
            if (!failedImages.isEmpty()) {
                failedImages.remove(item);
            }
            return;
        }

        final NoteImage image = item;
        for (NoteImageCallback cb : listeners) {
            if (cb != null) {
                cb.onImageLoaded(image);
            }
        }
        // The flag is read again when the background job completes, not when it is submitted, and
        // that value is what startCrcCheck receives.
        deleteLocalFile = false;

        JobFactory.createRetryJob().submit(new BackgroundWork<File>() {
            @Override
            public File doInBackground() {
                // Checked again on the worker because the URL may have been set after the job was
                // queued; returning null takes the "no file" branch in onComplete.
                if (!StringUtils3.isEmpty(image.getImgUrl())) {
                    return null;
                }
                String localPath = image.getLocalPath();
                if (StringUtils3.isEmpty(localPath)) {
                    return null;
                }
                File file = new File(localPath);
                Uri uri;
                // A path that names an existing file becomes a file URI; any other string is
                // parsed as a URI, for example a content URI.
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    uri = Uri.parse(localPath);
                }
                if (uri == null) {
                    return null;
                }

                UriFile uriFile = UriFile.factory().fromUri(AppLifecycleManager.getInstance().getApplication(), uri);
                String filePath = resolveFilePath(image, uriFile);
                if (StringUtils3.isEmpty(filePath)) {
                    return null;
                }
                File resultFile = new File(filePath);
                // isFile is false for directories and for missing paths, so only a regular file
                // reaches the hash check.
                if (resultFile.isFile()) {
                    return resultFile;
                }
                return null;
            }
        }).enqueue(new TaskCallback<File>() {
            @Override
            public void onComplete(File file) {
                // A null result means nothing uploadable was found. Listeners get onImageSelected,
                // the same signal checkImageState gives for an unusable image, and the image is
                // not put on failedImages.
                if (file == null) {
                    uploading = false;
                    for (NoteImageCallback cb : listeners) {
                        if (cb != null) {
                            cb.onImageSelected(image);
                        }
                    }
                    if (!queue.isEmpty()) {
                        upload(queue.remove(0));
                    }
                    if (!failedImages.isEmpty()) {
                        failedImages.remove(image);
                    }
                    return;
                }
                startCrcCheck(image, file, deleteLocalFile, null);
            }

            // Errors from the background job mark the image failed and start the next queued
            // image.
            @Override
            public void onError(Throwable e) {
                uploading = false;
                for (NoteImageCallback cb : listeners) {
                    if (cb != null) {
                        cb.onImageRemoved(image);
                    }
                }
                if (!failedImages.contains(image)) {
                    failedImages.add(image);
                }
                if (!queue.isEmpty()) {
                    upload(queue.remove(0));
                }

            }
        });
    }

    /**
     * Null listeners are ignored, so the loops over listeners only guard against nulls added by
     * other means.
     */
    public void addListener(NoteImageCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    // 1: local file available, 0: already uploaded, -1: image unusable
    public final int checkImageState(NoteImage albumItem) {
        // Listeners are still notified, with a null image, before -1 is returned.
        if (albumItem == null) {
            for (NoteImageCallback cb : listeners) {
                if (cb != null) {
                    cb.onImageSelected(albumItem);
                }
            }
            return -1;
        }
        // This branch fires onImageRenamed as a side effect, so filterImages notifies listeners
        // about already-uploaded images as well as dropping them.
        if (!StringUtils3.isEmpty(albumItem.getImgUrl())) {
            for (NoteImageCallback cb : listeners) {
                if (cb != null) {
                    cb.onImageRenamed(albumItem, albumItem.getImgUrl());
                }
            }
            if (!failedImages.isEmpty()) {
                failedImages.remove(albumItem);
            }
            return 0;
        }

        String path = albumItem.getLocalPath();
        if (StringUtils3.isEmpty(path)) {
            for (NoteImageCallback cb : listeners) {
                if (cb != null) {
                    cb.onImageSelected(albumItem);
                }
            }
            return -1;
        }

        // A path that is not a regular file can still be usable when UriFile can open it as a URI.
        File file = new File(path);
        if (file.isFile()) {
            return 1;
        }
        Uri uri = Uri.parse(path);
        if (UriFile.factory().fromUri(AppLifecycleManager.getInstance().getApplication(), uri) != null) {
            return 1;
        } else {
            for (NoteImageCallback cb : listeners) {
                if (cb != null) {
                    cb.onImageSelected(albumItem);
                }
            }
            return -1;
        }
    }

    /**
     * Works on a copy, so the caller's list is left unchanged; the argument must be non-null
     * because ArrayList.addAll throws on null.
     */
    public final List<NoteImage> filterImages(List<NoteImage> list) {
        List<NoteImage> newList = new ArrayList<>();
        newList.clear();
        newList.addAll(list);
        // drop unusable images and images already waiting in the queue
        for (int i = 0; i < newList.size(); i++) {
            NoteImage image = newList.get(i);
            // checkImageState returns 1 only when a local source exists, so both 0 (already
            // uploaded) and -1 (unusable) lead to removal.
            if (checkImageState(image) > 0) {
                if (!queue.isEmpty()) {
                    for (int j = 0; j < queue.size(); j++) {
                        NoteImage image2 = queue.get(j);
                        if (StringUtils3.isEqual(image.getLocalPath(), image2.getLocalPath())
                                && image.isUploadOriginal() == image2.isUploadOriginal()) {
                            // remove(Object) drops the first equal element. The index is then
                            // stepped back so the element that slid into slot i is read next. For
                            // example, with [A, B] where A is already queued, A is removed, i
                            // becomes -1, and the loop's increment reads B at index 0.
                            newList.remove(image);
                            i--;
                            break;
                        }
                    }
                }
            } else {
                newList.remove(image);
                i--;
            }
        }

        // remove duplicates within the new list
        for (int i = 0; i < newList.size() - 1; i++) {
            NoteImage image = newList.get(i);
            for (int j = newList.size() - 1; j > i; j--) {
                if (i != j) {
                    NoteImage image2 = newList.get(j);
                    // getLocalPath is not null here, because the first loop dropped every image
                    // whose path StringUtils3.isEmpty reported as empty.
                    if (image2.getLocalPath().equals(image.getLocalPath())
                            && image2.isUploadOriginal() == image.isUploadOriginal()) {
                        newList.remove(j);
                    }
                }
            }
        }
        return newList;
    }

    /**
     * The headers argument is not passed on; the CRC reply always continues with null headers.
     */
    public final void startCrcCheck(final NoteImage target, final File file, final boolean deleteFile,
                               Map<String, String> headers) {
        final NoteImage image = target;
        // The custom converter reads the whole body as a string and parses it with Gson into
        // FileCrcResponse.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setJsonConverter(new ResponseConverter<FileCrcResponse>() {
                    @Override
                    public FileCrcResponse convert(ResponseBody value) throws IOException {
                        String body = value.string();
                        return GsonHolder.gson().fromJson(body, FileCrcResponse.class);
                    }
                }).build(PanConfig.yunPanUrl).create(DalneTiaApi.class);
        // computeCrc returns "" for an unreadable file, and that empty hash is still sent.
        Call<FileCrcResponse> call = api.getCrcStorageStatusCall(
                AccountManager.getInstance().getAccount().getPuid(),
                computeCrc(file)
        );
        call.enqueue(new Callback<FileCrcResponse>() {
            @Override
            public void onResponse(Call<FileCrcResponse> call, Response<FileCrcResponse> response) {
                // Any successful status with a parsed body moves on to startUploadFile; every
                // other reply takes the failure path below.
                if (response.isSuccessful() && response.body() != null) {
                    startUploadFile(image, file, deleteFile, null, response.body());
                    return;
                }
                // The file is removed only when the caller asked for it; otherwise it stays on
                // disk after a failure.
                if (deleteFile && file != null) {
                    file.delete();
                }
                uploading = false;
                for (NoteImageCallback cb : listeners) {
                    if (cb != null) {
                        cb.onImageRemoved(image);
                    }
                }
                if (!failedImages.contains(image)) {
                    failedImages.add(image);
                }
                if (!queue.isEmpty()) {
                    upload(queue.remove(0));
                }
            }

            @Override
            public void onFailure(Call<FileCrcResponse> call, Throwable t) {
                if (deleteFile && file != null) {
                    file.delete();
                }
                uploading = false;
                for (NoteImageCallback cb : listeners) {
                    if (cb != null) {
                        cb.onImageRemoved(image);
                    }
                }
                if (!failedImages.contains(image)) {
                    failedImages.add(image);
                }
                if (!queue.isEmpty()) {
                    upload(queue.remove(0));
                }
            }
        });
    }

    /**
     * This returns the MD5 hex of the file contents, or "" if the file cannot be read. The stream
     * is closed in every case.
     */
    public final String computeCrc(File file) {
        String crc = "";
        try (FileInputStream fis = new FileInputStream(file)) {
            crc = Md5Util.computeMd5Hex(fis);
        } catch (Exception e) {
        }
        // Any digest that StringUtils3.isBlank treats as blank is reduced to "", so callers
        // receive either a hex string or "".
        if (StringUtils3.isBlank(crc)) {
            return "";
        }
        return crc;
    }

    /**
     * Returns null when uriFile is null; callers treat a null or empty path as "no file".
     */
    public final String resolveFilePath(NoteImage imageInfo, UriFile uriFile) {
        String filePath = null;
        if (uriFile != null) {
            if (!imageInfo.isUploadOriginal()) {
                // The threshold is 200 * 1024 = 204800 bytes. A 150 KB non-original image uses
                // resolveRotatedImagePath, a 300 KB one uses resolveImagePath, and an
                // original-size image always uses resolveRotatedImagePath.
                if (uriFile.length() < 200 * 1024) {
                    filePath = BitmapUtils.resolveRotatedImagePath(AppLifecycleManager.getInstance().getApplication(), uriFile);
                } else {
                    filePath = BitmapUtils.resolveImagePath(AppLifecycleManager.getInstance().getApplication(), uriFile);
                }
            } else {
                filePath = BitmapUtils.resolveRotatedImagePath(AppLifecycleManager.getInstance().getApplication(), uriFile);
            }
        }
        return filePath;
    }

    /**
     * crcResponse must be non-null, since isExist is called on it directly.
     */
    public final void startUploadFile(NoteImage target, File file, boolean deleteFile,
                                 Map<String, String> headers, FileCrcResponse crcResponse) {
        final NoteImage image = target;
        // When the server has no copy of this content, the bytes are uploaded; otherwise only the
        // metadata is sent.
        if (!crcResponse.isExist()) {
            uploadFile(image, file, deleteFile, headers, crcResponse);
        } else {
            // submitFileInfo only enqueues its request, so the queue advances here without waiting
            // for the answer. Listeners hear about this image later, while the next one may
            // already be uploading.
            submitFileInfo(crcResponse, file, image);
            if (deleteFile && file != null) {
                file.delete();
            }
            uploading = false;
            if (!queue.isEmpty()) {
                upload(queue.remove(0));
            }
        }
    }

    /**
     * The result is reported through onUploadJson on success or through the failure branches, and
     * both advance the queue.
     */
    private void uploadFile(final NoteImage target, final File file, final boolean deleteFile,
                            Map<String, String> headers, final FileCrcResponse crcResponse) {
        final NoteImage image = target;
        MultipartFormHelper.putStringPart(new HashMap<>(), "puid", AccountManager.getInstance().getAccount()
                .getPuid());
        UploadProgressListener progressListener = new UploadProgressListener() {
            @Override
            public void onProgress(long currentBytes, long contentLength, boolean done) {
                for (NoteImageCallback cb : listeners) {
                    if (cb != null) {
                        // Byte counts are cast to int, so they are exact only up to
                        // Integer.MAX_VALUE bytes, about 2 GB.
                        cb.onImageProgress(image, (int) currentBytes, (int) contentLength);
                    }
                }
            }
        };
        FileRequestBody fileRequestBody = new FileRequestBody(file, progressListener);
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        // Extra fields are added before the file part, so they come first in the form, followed by
        // "file" and then "puid".
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                builder.addFormDataPart(key, headers.get(key));
            }
        }
        // FileRequestBody streams the file and drives the progress listener above as bytes are
        // written.
        builder.addFormDataPart("file", file.getName(), fileRequestBody);
        builder.addFormDataPart("puid", AccountManager.getInstance().getAccount().getPuid());

        // Integer.MAX_VALUE milliseconds is roughly 24.8 days, which in practice means large
        // uploads do not time out.
        DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                .addInterceptor(new MirrorTokenInterceptor())
                .setReadTimeoutMillis(Integer.MAX_VALUE)
                .setWriteTimeoutMillis(Integer.MAX_VALUE)
                .build(PanConfig.yunPanUrl).create(DalneTiaApi.class);
        Call<String> call = api.uploadFile(builder.build());
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                // A non-empty body is enough to take this branch. onUploadJson then decides
                // success or failure from the JSON and notifies listeners, while the queue
                // advances either way.
                if (response.isSuccessful() && !StringUtils3.isEmpty(response.body())) {
                    onUploadJson(response, file, image);
                    if (deleteFile && file != null) {
                        file.delete();
                    }
                    uploading = false;
                    if (!queue.isEmpty()) {
                        upload(queue.remove(0));
                    }
                    return;
                }
                if (deleteFile && file != null) {
                    file.delete();
                }
                uploading = false;
                for (NoteImageCallback cb : listeners) {
                    if (cb != null) {
                        cb.onImageRemoved(image);
                    }
                }
                if (!failedImages.contains(image)) {
                    failedImages.add(image);
                }
                if (!queue.isEmpty()) {
                    upload(queue.remove(0));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (deleteFile && file != null) {
                    file.delete();
                }
                uploading = false;
                for (NoteImageCallback cb : listeners) {
                    if (cb != null) {
                        cb.onImageRemoved(image);
                    }
                }
                if (!failedImages.contains(image)) {
                    failedImages.add(image);
                }
                if (!queue.isEmpty()) {
                    upload(queue.remove(0));
                }
            }
        });
    }

    /**
     * Only notifies listeners and updates failedImages; clearing uploading and starting the next
     * image is left to the caller.
     */
    public final void onUploadJson(final Response<String> response, final File file,
                              final NoteImage imageInfo) {
        try {
            String body = response.body();
            JSONObject uploadResult = new JSONObject(body);
            Result result = new Result();
            // Success needs all of these: "result" is true, "data" holds an object id, and a
            // preview URL is present. Anything else, a missing "data" object too, is reported as
            // a failure.
            boolean isUploaded = uploadResult.optBoolean("result");
            String message = uploadResult.optString("msg");
            result.setMessage(message);
            result.setStatus(isUploaded ? 1 : 0);
            if (isUploaded) {
                JSONObject data = uploadResult.optJSONObject("data");
                DalneTiaFile1 netFile = data == null ? null : GsonHolder.gson()
                        .fromJson(data.toString(), DalneTiaFile1.class);
                if (netFile != null && !TextUtils.isEmpty(netFile.getObjectId())) {
                    // The width and height come from the local file, not from the server reply.
                    int[] dimensions = ImageUtils.getImageDimensions(file.getPath());
                    int rw = dimensions[0];
                    int rh = dimensions[1];
                    if (CommonUtils2.isNotBlank(netFile.getPreviewUrl())) {
                        // For an 800x600 file of 123456 bytes, the preview URL gets
                        // "?rw=800&rh=600&_fileSize=123456&_orientation=1" appended.
                        String coverUrl = netFile.getPreviewUrl() + String.format(
                                        "?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                                rw, rh, file.length());
                        for (NoteImageCallback cb : listeners) {
                            if (cb != null) {
                                cb.onImageRenamed(imageInfo, coverUrl);
                            }
                        }
                        if (!failedImages.isEmpty()) {
                            failedImages.remove(imageInfo);
                        }
                        return;
                    }
                }
            }
        } catch (JSONException e) {
        }
        for (NoteImageCallback cb : listeners) {
            if (cb != null) {
                cb.onImageRemoved(imageInfo);
            }
        }
        if (!failedImages.contains(imageInfo)) {
            failedImages.add(imageInfo);
        }
    }

    /**
     * Applies the same success rule as onUploadJson, but to a typed reply; response must be
     * non-null, and the only caller checks that before calling.
     */
    public final void onUploadResponse(CloudUploadResponse response, final File file,
                                  final NoteImage imageInfo) {
        Result result = new Result();
        result.setMessage(response.getMsg());
        result.setStatus(response.getResult() ? 1 : 0);
        if (response.getResult()) {
            DalneTiaFile1 netFile = response.getData();
            if (netFile != null && !TextUtils.isEmpty(netFile.getObjectId())) {
                int[] dimensions = ImageUtils.getImageDimensions(file.getPath());
                int rw = dimensions[0];
                int rh = dimensions[1];
                if (CommonUtils2.isNotBlank(netFile.getPreviewUrl())) {
                    String coverUrl = netFile.getPreviewUrl() + String.format(
                                    "?rw=%d&rh=%d&_fileSize=%d&_orientation=1",
                            rw, rh, file.length());
                    for (NoteImageCallback cb : listeners) {
                        if (cb != null) {
                            cb.onImageRenamed(imageInfo, coverUrl);
                        }
                    }
                    if (!failedImages.isEmpty()) {
                        failedImages.remove(imageInfo);
                    }
                    return;
                }
            }
        }
        for (NoteImageCallback cb : listeners) {
            if (cb != null) {
                cb.onImageRemoved(imageInfo);
            }
        }
        if (!failedImages.contains(imageInfo)) {
            failedImages.add(imageInfo);
        }
    }

    /**
     * Sends the account id, file size, name, current time and the server-side CRC instead of the
     * file bytes. crcResponse.getData() must be non-null, otherwise the exception is caught below.
     */
    public final void submitFileInfo(FileCrcResponse crcResponse, final File file,
                                final NoteImage imageInfo) {
        final NoteImage image = imageInfo;
        try {
            DalneTiaApi api = RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .build(PanConfig.yunPanUrl)
                    .create(DalneTiaApi.class);
            Call<CloudUploadResponse> call1 = api.createFileFromCrcCall(
                    AccountManager.getInstance().getAccount().getPuid(),
                    file.length(),
                    file.getName(),
                    System.currentTimeMillis(),
                    crcResponse.getData().getCrc()
            );
            call1.enqueue(new Callback<CloudUploadResponse>() {
                @Override
                public void onResponse(Call<CloudUploadResponse> call1, Response<CloudUploadResponse> response1) {
                    // An unsuccessful response or an empty body is reported to listeners and marks
                    // the image failed. On failure, listeners hear about it but the image is not
                    // added to failedImages.
                    if (response1.isSuccessful() && response1.body() != null) {
                        onUploadResponse(response1.body(), file, image);
                    } else {
                        for (NoteImageCallback cb : listeners) {
                            if (cb != null) {
                                cb.onImageRemoved(image);
                            }
                        }
                        if (!failedImages.contains(image)) {
                            failedImages.add(image);
                        }
                    }
                }

                @Override
                public void onFailure(Call<CloudUploadResponse> call1, Throwable t) {
                    for (NoteImageCallback cb : listeners) {
                        if (cb != null) {
                            cb.onImageRemoved(image);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Exceptions thrown while building or enqueuing the call only notify listeners; the
            // image is not put on failedImages.
            for (NoteImageCallback cb : listeners) {
                if (cb != null) {
                    cb.onImageRemoved(image);
                }
            }
        }
    }

    /**
     * Also clears the static listeners and drops the singleton. Callbacks still pending from
     * earlier calls keep working on this old object's lists and flag.
     */
    public void reset() {
        listeners.clear();
        queue.clear();
        failedImages.clear();
        uploading = false;
        instance = null;
    }

    /**
     * Goes through the same filtering as a batch, so an unusable, already-uploaded or
     * already-queued image is dropped.
     */
    public void addImage(NoteImage item) {
        List<NoteImage> list = new ArrayList<>();
        list.add(item);
        addImages(list);
    }

    public void addImages(List<NoteImage> list) {
        list = filterImages(list);
        if (list == null || list.size() <= 0) {
            return;
        }
        queue.addAll(list);
        // An upload already running will take the newly queued images when it finishes, so none is
        // started here.
        if (uploading) {
            return;
        }
        if (!queue.isEmpty()) {
            upload(queue.remove(0));
        }
    }

    public void removeListener(NoteImageCallback imgCallback) {
        listeners.remove(imgCallback);
    }

    /**
     * Failed images keep this true until a later success removes them or reset clears the list.
     */
    public boolean hasPendingWork() {
        boolean pending = false;
        if (!queue.isEmpty() ||
                uploading ||
                !failedImages.isEmpty()) {
            pending = true;
        }
        return pending;
    }
}
