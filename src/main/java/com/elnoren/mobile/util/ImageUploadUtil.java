/*
 * Prepares local album images and bitmaps for upload, sends them to cloud storage and returns
 * preview URLs. Preparation compresses or rotation-corrects each picture into a processed path and
 * records it in NoteImageDao, so an image that already has a server URL is not sent again. The
 * batch methods then upload the pending paths one by one on a background job and write the
 * returned URLs back in order. Each upload first asks the server whether the same content hash
 * exists; only when it does not is the file sent as a multipart form.
 */
package com.elnoren.mobile.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.elnoren.android.file.UriFile;
import com.elnoren.library.network.ServerException;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;
import com.gartetor.common.AlbumItem;
import com.gartetor.loader.Result;
import com.gartetor.to.TDataList;
import com.gartetor.to.TList;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.ImageSizeUtil;
import com.gartetor.util.StringUtils3;
import com.gartetor.task.TaskResults;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import app.dalnetia.TokenManager;
import app.content.GsonHolder;
import app.database.NoteImageDao;
import app.json.JsonUtils;
import app.mirror.MirrorUtil;
import app.net2.RetrofitProvider;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import network.ApiService;
import app.okhttp.HttpConfig;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import okio.BufferedSource;
import okio.Okio;

import org.json.JSONObject;

import retrofit2.Response;

@NBSInstrumented
public class ImageUploadUtil {
    /**
     * Longest allowed length, in pixels, of an image's shorter side; the resize and sampling
     * helpers below compare against it.
     */
    public static final int MAX_SIZE = 720;

    /**
     * Callback for uploadAlbumItemsToMap: on success it receives a map from each item's local path
     * to its uploaded URL.
     */
    public interface MapResultListener {
        void onSuccess(Map<String, String> result);

        void onFailure(String errorMsg);
    }

    /**
     * Callback for the list-based uploads; the list holds image URLs in the order of the images.
     */
    public interface ListResultListener {
        void onSuccess(List<String> result);

        void onFailure(String errorMsg);
    }

    /**
     * Used by uploadAlbumImages; all the work is done in prepareLocalImages2.
     */
    public static void prepareLocalImages(Context context, List<AlbumItem> listLocalPath, List<NoteImage> listNoteImage, List<String> listNeedUpload) {
        prepareLocalImages2(context, listLocalPath, listNoteImage, listNeedUpload);
    }

    /**
     * Used by the batch uploads to pair freshly uploaded URLs with NoteImage records; see
     * fillImageUrls for the ordering rule it depends on.
     */
    public static List<String> assignUploadUrls(Context context, List<NoteImage> listNoteImage, List<String> listUploadUrl) {
        return fillImageUrls(context, listNoteImage, listUploadUrl);
    }

    /**
     * Used by uploadLocalUriImages and uploadAlbumItemsToMap; all the work is done in
     * prepareLocalUriImages2.
     */
    public static void prepareLocalUriImages(Context context, List<AlbumItem> listLocalPath, List<NoteImage> listNoteImage, List<String> listNeedUpload) {
        prepareLocalUriImages2(context, listLocalPath, listNoteImage, listNeedUpload);
    }

    /**
     * Does nothing, so the messages the upload methods pass in, including tokens and server
     * responses, are built but never written anywhere.
     */
    public static void log(Context context, String msg) {
        // Logging is disabled.
    }


    /**
     * Encodes the whole bitmap as JPEG at quality 80 into memory. The caller owns the returned
     * stream, and the bitmap is not recycled here.
     */
    public static ByteArrayOutputStream toJpegStream(Bitmap photoBM) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        photoBM.compress(Bitmap.CompressFormat.JPEG, 80, os);
        return os;
    }


    /**
     * Resizes with the class-wide 720-pixel limit; the rotation is applied only when
     * resizeAndRotate actually scales.
     */
    public static Bitmap rotateBitmap(Bitmap photoBM, int degrees) {
        return resizeAndRotate(photoBM, MAX_SIZE, degrees);
    }

    /**
     * Picks the shorter side and scales only when that side exceeds the limit. A 1920x1080 bitmap
     * has height 1080 > 720, so scaleByHeight brings the height to 720. A 600x800 bitmap has width
     * 600 <= 720 and is returned as is, with degrees ignored. Square images take the width branch.
     * The parameter named MAX_SIZE hides the constant of the same name.
     */
    public static Bitmap resizeAndRotate(Bitmap photoBM, int MAX_SIZE, int degrees) {
        int pixelsX = photoBM.getWidth();
        int pixelsY = photoBM.getHeight();
        if (pixelsY < pixelsX) {
            if (pixelsY > MAX_SIZE) {
                photoBM = ImageSizeUtil.scaleByHeight(photoBM, MAX_SIZE, degrees);

            }
        } else {
            if (pixelsX > MAX_SIZE) {
                photoBM = ImageSizeUtil.scaleByWidth(photoBM, MAX_SIZE, degrees);
            }
        }
        return photoBM;
    }

    /**
     * Hashes the stream with MD5 and takes the size from available(), which for a FileInputStream
     * is the remaining byte count. Streams up to 1 MiB (1,048,576 bytes) are read whole; larger
     * ones contribute only their first and last 512 KiB. The size in hex is then added, so files
     * with equal edges but different lengths still differ. The stream is closed here, so callers
     * must not reuse it.
     */
    public static byte[] computeMd5(InputStream InputStream) throws Exception {
        MessageDigest messagedigest = MessageDigest.getInstance("MD5");
        int filesize = InputStream.available();
        try (BufferedSource source = Okio.buffer(Okio.source(InputStream))) {
            // Example: a 3,000,000-byte file reads bytes 0 to 524,287, skips 1,951,424 bytes, then
            // reads the final 524,288 bytes.
            if (filesize > (2 * 512 * 1024)) {
                messagedigest.update(source.readByteArray(512 * 1024));
                source.skip(filesize - 2 * 512 * 1024);
                messagedigest.update(source.readByteArray(512 * 1024));
            } else {
                messagedigest.update(source.readByteArray());
            }
        }
        // For 3,000,000 bytes this appends the text 2dc6c0.
        messagedigest.update(Long.toHexString(filesize).getBytes());
        byte[] bytes = messagedigest.digest();
        try {
            InputStream.close();
        } catch (Exception e) {
        }
        return bytes;
    }

    /**
     * Decodes twice. The first pass with inJustDecodeBounds only fills outWidth and outHeight. The
     * second decodes pixels subsampled by the shorter side divided by 720, rounded down. A
     * 3000x4000 image takes the width branch: 3000 / 720 = 4. A shorter side of 1000 gives 1, so
     * there is no subsampling. If the first pass cannot read the file, both sizes are 0 and the
     * sample size stays 1.
     */
    public static Bitmap decodeSampledBitmap(String filePath) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

        int srcWidth = options.outWidth;
        int srcHeight = options.outHeight;
        int inSampleSize = 1;

        if (srcHeight < srcWidth) {
            if (srcHeight > MAX_SIZE) {
                inSampleSize = srcHeight / MAX_SIZE;
            }
        } else {
            if (srcWidth > MAX_SIZE) {
                inSampleSize = srcWidth / MAX_SIZE;
            }
        }

        // Must be switched off before the second decode; otherwise only the bounds would be read
        // again and no bitmap returned.
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;

        options.inPurgeable = true;
        options.inInputShareable = true;

        return NBSBitmapFactoryInstrumentation.decodeFile(filePath, options);

    }


    /**
     * Maps the EXIF orientation tag to degrees of rotation. Only the three pure-rotation values
     * give 90, 180 or 270. A missing tag, an unreadable file, normal orientation and the mirrored
     * values all give 0.
     */
    public static int readExifRotation(String filepath) {
        int rotate = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
            }
        }
        return rotate;
    }

    /**
     * Returns the hex content hash from md5Hex, or an empty string when the file cannot be opened
     * or read, so callers get a non-null value they must check themselves.
     */
    public static String fileMd5(File f) {
        String filemd5 = "";
        try {
            FileInputStream in = new FileInputStream(f);
            filemd5 = md5Hex(in);
            in.close();
        } catch (Exception e) {
        }
        return StringUtils3.isEmpty(filemd5) ? "" : filemd5;
    }

    /**
     * Walks the images in order and gives each one without an image URL the next uploaded URL,
     * saving it through the DAO; images that already have a URL keep it. The uploaded list must
     * follow the order in which preparation added paths to listNeedUpload. Example: images A (url
     * a), B (empty) and C (empty) with uploads [u1] give B = u1, while C stays empty and is left
     * out, so the result is [a, u1].
     */
    public static List<String> fillImageUrls(Context context, List<NoteImage> listNoteImage, List<String> listUploadUrl) {
        NoteImageDao dao = NoteImageDao.getInstance(context);
        List<String> listImageUrls = new ArrayList<>();
        int index = 0;
        for (NoteImage noteImage : listNoteImage) {
            if (TextUtils.isEmpty(noteImage.getImgUrl())) {
                if (index < listUploadUrl.size()) {
                    noteImage.setImgUrl(listUploadUrl.get(index));
                    listImageUrls.add(noteImage.getImgUrl());
                    dao.update(noteImage);
                    index++;
                }
            } else {
                listImageUrls.add(noteImage.getImgUrl());
            }
        }
        return listImageUrls;
    }

    /**
     * Formats each digest byte as two lowercase hex digits. Adding 0x100 forces a three-digit
     * value whose first digit is then dropped. Byte 0x0A gives 266, written 10a, and becomes 0a.
     * Byte -1 masks to 255, gives 1ff and becomes ff.
     */
    public static String md5Hex(InputStream InputStream) throws Exception {
        byte[] b = computeMd5(InputStream);
        StringBuffer strbuffer = new StringBuffer();
        for (int offset = 0; offset < b.length; offset++) {
            strbuffer.append(Integer.toString((b[offset] & 0xFF) + 0x100, 16)
                    .substring(1));
        }
        return strbuffer.toString();
    }

    /**
     * Turns picked album items into NoteImage records and a list of local paths still to upload.
     * Only picture items whose path is an existing file are used, and each such item's mediaUrl is
     * set to the processed path. Records are looked up by that processed path, so a re-picked
     * image reuses its record, including any URL it already has. Both output lists are appended
     * to, not cleared.
     */
    public static void prepareLocalImages2(Context context, List<AlbumItem> listLocalPath, List<NoteImage> listNoteImage, List<String> listNeedUpload) {
        NoteImageDao dao = NoteImageDao.getInstance(context);
        for (AlbumItem albumItem : listLocalPath) {
            if (albumItem.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                continue;
            }
            String url = albumItem.getMediaPath();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            File file = new File(url);
            if (!file.isFile()) {
                continue;
            }
            String imageUrl;
            // Files of 200 KiB (204,800 bytes) or more are compressed unless the user asked for
            // the original; smaller files and originals only get their rotation corrected. The
            // returned path, not the picked one, becomes the key for the record.
            if (!albumItem.isUploadOriginal() && file.length() >= 200 * 1024) {
                imageUrl = ImageUtils.compressImageFile(url);
            } else {
                imageUrl = ImageUtils.fixImageRotation(url);
            }
            albumItem.setMediaUrl(imageUrl);
            NoteImage noteImage = dao.getByLocalPath(imageUrl);
            if (noteImage != null) {
                listNoteImage.add(noteImage);
            } else {
                noteImage = new NoteImage();
                noteImage.setLocalPath(imageUrl);
                // A random UUID gives each new record its code; uploadEditorImg2Cloud deletes
                // records by that code.
                noteImage.setCode(UUID.randomUUID().toString());
                dao.insertImage(noteImage);
                listNoteImage.add(noteImage);
            }
        }
        // Scans the whole output list, including entries that were in it before this call, and
        // queues every image without a server URL. fillImageUrls later relies on this order.
        for (Iterator<NoteImage> iterator = listNoteImage.iterator(); iterator.hasNext(); ) {
            NoteImage image = iterator.next();
            if (TextUtils.isEmpty(image.getImgUrl())) {
                listNeedUpload.add(image.getLocalPath());
            }
        }

    }

    /**
     * Works like prepareLocalImages2, but the path may be a plain file or a URI string, and the
     * source is read through UriFile. Both mediaPath and mediaUrl are replaced by the processed
     * path, so later code that keys on mediaPath sees that path, not the picked one.
     */
    public static void prepareLocalUriImages2(Context context, List<AlbumItem> listLocalUri, List<NoteImage> listNoteImage, List<String> listNeedUpload) {
        NoteImageDao dao = NoteImageDao.getInstance(context);
        for (AlbumItem albumItem : listLocalUri) {
            if (albumItem.getMediaType() != AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                continue;
            }
            String url = albumItem.getMediaPath();
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            File file = new File(url);
            Uri uri;
            // An existing file becomes a file URI; anything else is parsed as a URI string
            // unchanged.
            if (file.exists()) {
                uri = Uri.fromFile(file);
            } else {
                uri = Uri.parse(url);
            }
            UriFile uriFileParams = UriFile.factory().fromUri(context, uri);
            if (uriFileParams == null) {
                continue;
            }
            String imageUrl = "";
            // Same 200 KiB rule as in prepareLocalImages2, measured on the UriFile length. An
            // empty result skips the item and leaves it unchanged.
            if (!albumItem.isUploadOriginal() && uriFileParams.length() >= 200 * 1024) {
                imageUrl = BitmapUtils.resolveImagePath(context, uriFileParams);
            } else {
                imageUrl = BitmapUtils.resolveRotatedImagePath(context, uriFileParams);
            }
            if (TextUtils.isEmpty(imageUrl)) {
                continue;
            }
            //设置本地的缓存地址
            albumItem.setMediaPath(imageUrl);
            albumItem.setMediaUrl(imageUrl);

            //将路径添加到 待上传的列表里
            NoteImage noteImage = dao.getByLocalPath(imageUrl);
            if (noteImage != null) {
                listNoteImage.add(noteImage);
            } else {
                noteImage = new NoteImage();
                noteImage.setLocalPath(imageUrl);
                noteImage.setCode(UUID.randomUUID().toString());
                dao.insertImage(noteImage);
                listNoteImage.add(noteImage);
            }
        }
        // Same queuing rule as in prepareLocalImages2, over the whole output list.
        for (Iterator<NoteImage> iterator = listNoteImage.iterator(); iterator.hasNext(); ) {
            NoteImage image = iterator.next();
            if (TextUtils.isEmpty(image.getImgUrl())) {
                listNeedUpload.add(image.getLocalPath());
            }
        }

    }


    /**
     * 上传，多部份方式
     */
    public static String postMultipart(@NonNull String uri, @NonNull Map<String, String> fields, @NonNull Map<String, File> files,
                                      final ProgressListener listener) throws Exception {
        // Builds a form body that skips entries with a null key or value and trims keys; each file
        // is wrapped so its write progress reaches the optional listener. The call runs
        // synchronously on the calling thread, so it must not be used from the Android main
        // thread. A non-2xx status throws ServerException with the HTTP code; otherwise the body
        // text is returned, or null when there is no body.
        MultipartBody.Builder builder = new MultipartBody.Builder();

        builder.setType(MultipartBody.FORM);

        if (fields!=null) {
            for (Map.Entry<String, String> entry : fields.entrySet()) {
                if (entry.getKey()!=null && entry.getValue()!=null) {
                    builder.addFormDataPart(entry.getKey().trim(), entry.getValue());
                }
            }
        }
        if (files!=null){
            for(Map.Entry<String,File> entry: files.entrySet()){
                if (entry.getKey()!=null && entry.getValue()!=null) {
                    // The inner listener forwards to the caller's listener only when one was
                    // given, so a null listener is allowed.
                    ProgressRequestBody fileBody = new ProgressRequestBody(entry.getValue(), new ProgressListener() {
                        @Override
                        public void onProgress(long bytesWritten, long contentLength, boolean done) {
                            if (listener != null) {
                                listener.onProgress(bytesWritten, contentLength, done);
                            }
                        }
                    });
                    // The file's own name is sent as the part's filename.
                    builder.addFormDataPart(entry.getKey().trim(), entry.getValue().getName(), fileBody);
                }
            }
        }

        MultipartBody multipartBody = builder.build();

        // A new Retrofit service is built on every call, and the uri argument is handed to
        // postBody for the request.
        ApiService api = RetrofitProvider.createRetrofitBuilder()
                .config(HttpConfig.DEFAULT)
                .build("https://cloud.example/")
                .create(ApiService.class);

        Response<ResponseBody> response = api.postBody(uri, multipartBody).execute();

        ResponseBody body;
        if (!response.isSuccessful()){
            throw new ServerException(response.code());
        } else {
            body = response.body();
        }

        // string() reads the whole response body into memory.
        return body==null?null:body.string();
    }

    //上传编辑图片，将服务器绝对url替换
    public static void uploadEditorImages(final Context context, final List<NoteImage> noteImages, final ListResultListener
            listener) {
        // A null or empty list reports failure at once, without starting a job.
        if (noteImages == null || noteImages.isEmpty()) {
            if (listener != null) {
                listener.onFailure("图片列表为空");
            }
            return;
        }
        // The application context is captured so that the background job holds no reference to the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        JobFactory.createBatchJob().submit(new BackgroundWork<TDataList<NoteImage>>() {
            @Override
            public TDataList<NoteImage> doInBackground() {
                // Uploads one image at a time. uploadEditorImg2Cloud writes each result into that
                // NoteImage and the database, and failures are not collected, so the listener gets
                // onSuccess(null) from both callbacks.
                for (NoteImage noteImage : noteImages) {
                    log(appContext, "---ImageUploadUtil----uploadEditorImages=====url===" + noteImage.getLocalPath());
                    uploadEditorImg2Cloud(appContext, noteImage, null);

                }
                return null;
            }
        }).enqueue(new TaskCallback<TDataList<NoteImage>>() {
            @Override
            public void onComplete(TDataList<NoteImage> result) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listener != null) {
                    listener.onSuccess(null);
                }
            }
        });
    }


    //上传编辑器的图片
    public static String uploadEditorImg2Cloud(Context context, NoteImage notePic, ProgressListener
            listener) {
        // Uploads one editor image and returns its preview URL, or null on failure; a path that is
        // not a file comes back unchanged. A stored record with a URL is reused only while the
        // file's modification time matches the time saved with it. Otherwise the record with
        // notePic's code is deleted and the upload runs again.
        File uploadFile = new File(notePic.getLocalPath());
        if (!uploadFile.isFile()) {
            return notePic.getLocalPath();
        }
        log(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====path===" + notePic.getLocalPath());
        NoteImageDao dao = NoteImageDao.getInstance(context);
        NoteImage noteImage = dao.getByLocalPath(notePic.getLocalPath());
        // Set before any save, so the record written after a successful upload carries the current
        // modification time.
        notePic.setLocalFileTime(uploadFile.lastModified());
        if (noteImage != null && !TextUtils.isEmpty(noteImage.getImgUrl())) {
            if (uploadFile.lastModified() == noteImage.getLocalFileTime()) {
                notePic.setImgUrl(noteImage.getImgUrl());
                log(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====url===" + notePic.getImgUrl());
                return notePic.getImgUrl();
            } else {
                dao.deleteById(notePic.getCode());
            }
        }
        // Set only when this call creates a .jpg copy, and every later exit then deletes that
        // copy. A .jpg copy that already existed is reused and left in place.
        boolean _isNeedDelete = false;//是否要删除
        String filename = uploadFile.getName();
        //CREATE IMAGE JPG
        String extension = filename.toLowerCase();
        // The check runs on the lower-cased name, so PHOTO.JPG also counts; any other name is
        // copied to the same path plus .jpg.
        if (extension.endsWith(".jpg") || extension.endsWith(".png") || extension.endsWith(".gif") || extension.endsWith(".jpeg") || extension.endsWith(".bmp")) {
            _isNeedDelete = false;
        } else {
            File newUpload = new File(uploadFile.getPath() + ".jpg");
            if (!newUpload.isFile()) {
                ImageLoader2.copyFile(uploadFile, newUpload);
                if (!newUpload.isFile()) {
                    log(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====copy failed===");
                    return null;
                } else {
                    _isNeedDelete = true;
                    uploadFile = newUpload;
                }
            } else {
                uploadFile = newUpload;
            }
        }
        //1:秒传  初始化操作
        String token = TokenManager.getInstance().fetchToken();
        log(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====token===" + token);
        // Without a token no request is made and null is returned.
        if (TextUtils.isEmpty(token)) {
            if (_isNeedDelete) {
                uploadFile.delete();
            }
            return null;
        } else {
            //CRC
            String md5 = fileMd5(uploadFile);
            // The content hash from fileMd5 is sent with the account id and token to ask whether
            // the server already holds the same file.
            String url = ApiUrls.getCrcCheckUrl(AccountManager.getInstance().getAccount().getPuid(), md5, token);
            try {
                String crc_response = HttpHelper.getText(url);
                log(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====crc_response===" + crc_response);
                if (TextUtils.isEmpty(crc_response)) {
                    if (_isNeedDelete) {
                        uploadFile.delete();
                    }
                    return null;
                } else {
                    JSONObject json = new JSONObject(crc_response);
                    // getBoolean throws if the key is missing, and the catch below turns that into
                    // null. When exist is true the file is registered by its hash and the method
                    // returns from inside this branch. Only exist false falls through to the full
                    // upload after the try.
                    if (json.getBoolean("exist")) {
                        String _crcUrl = ApiUrls.getCrcSaveUrl();
                        // The save request carries the size, the current time in milliseconds, the
                        // hash and the file name, with no file part.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
                        params.put("fs", uploadFile.length() + "");
                        params.put("date", System.currentTimeMillis() + "");
                        params.put("crc", md5);
                        params.put("fnorigin", uploadFile.getName());
                        params.put("_token", token);
                        String crc_save = HttpHelper.postMultipartText(_crcUrl, params, new HashMap<String, File>());
                        JSONObject crc_json = new JSONObject(crc_save);
                        if (crc_json.getBoolean("result")) {
                            DalneTiaFile1 data = JsonUtils.fromJson(crc_json.optString("data"), DalneTiaFile1.class);
                            if (data != null && !TextUtils.isEmpty(data.getObjectId())) {
                                // Width and height are read from the file only when the caller did
                                // not supply positive values.
                                if (notePic.getWidth() <= 0 || notePic.getHeight() <= 0) {
                                    int[] wh = ImageUtils.getImageDimensions(uploadFile.getPath());
                                    notePic.setWidth(wh[0]);
                                    notePic.setHeight(wh[1]);
                                }
                                String _ret_preUrl;
                                if (CommonUtils2.isValidUrl(data.getPreviewUrl())) {
                                    // Appends size hints to the preview URL: 800x600 and 123,456
                                    // bytes give ?rw=800&rh=600&_fileSize=123456&_orientation=1.
                                    // The record is saved only when the preview URL is valid;
                                    // otherwise null is returned even though the server accepted
                                    // the file.
                                    _ret_preUrl = data.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", notePic.getWidth(), notePic.getHeight(), uploadFile.length());
                                    notePic.setImgUrl(_ret_preUrl);
                                    dao.save(notePic);
                                } else {
                                    _ret_preUrl = null;
                                }
                                if (_isNeedDelete) {
                                    uploadFile.delete();

                                }
                                return _ret_preUrl;
                            } else {
                                if (_isNeedDelete) {
                                    uploadFile.delete();
                                }
                                return null;
                            }
                        } else {
                            if (_isNeedDelete) {
                                uploadFile.delete();
                            }
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                // Any network or JSON error in the hash step ends the call with null; it does not
                // fall back to a full upload.
                e.printStackTrace();
                if (_isNeedDelete) {
                    uploadFile.delete();
                }
                return null;
            }
        }
        //2:秒传  不成功 执行上传操作
        Map<String, File> fileMap = new HashMap<>();
        // Reached only when the server reported exist false. The file is sent as the part named
        // file, with the account id and token, and the caller's progress listener is passed on.
        Map<String, String> bodyMap = new HashMap<>();
        String squaerUploadUrl = ApiUrls.getUploadUrl();
        try {
            fileMap.put("file", uploadFile);
            bodyMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
            bodyMap.put("_token", token);
            String serverResponse = postMultipart(squaerUploadUrl, bodyMap, fileMap, listener);
            log(context, "---ImageUploadUtil----uploadEditorImg2Cloud=====serverResponse===" + serverResponse);
            // A null response makes the JSONObject constructor throw, and a missing data object
            // makes data.toString() throw; the catch turns both into null.
            JSONObject json = new JSONObject(serverResponse);
            if (json.optBoolean("result")) {
                JSONObject data = json.optJSONObject("data");
                DalneTiaFile1 cloud = GsonHolder.gson().fromJson(data.toString(), DalneTiaFile1.class);
                if (cloud != null && !TextUtils.isEmpty(cloud.getObjectId())) {
                    if (notePic.getWidth() <= 0 || notePic.getHeight() <= 0) {
                        int[] wh = ImageUtils.getImageDimensions(uploadFile.getPath());
                        notePic.setWidth(wh[0]);


                        notePic.setHeight(wh[1]);
                    }
                    String retPreUrl;
                    if (CommonUtils2.isValidUrl(cloud.getPreviewUrl())) {
                        retPreUrl = cloud.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation" +
                                "=1", notePic.getWidth(), notePic.getHeight(), uploadFile.length());
                        notePic.setImgUrl(retPreUrl);
                        //更新本地文件的修改日期 以便后续对比
                        dao.save(notePic);
                    } else {
                        retPreUrl = null;
                    }
                    if (_isNeedDelete) {
                        uploadFile.delete();
                    }
                    return retPreUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Shared exit for every failed full upload, including result false and an empty object id.
        if (_isNeedDelete) {
            uploadFile.delete();
        }
        return null;
    }


    /**
     * Plain upload with no mirror settings. TokenManager keeps any mirror values that an earlier
     * mirrored call stored.
     */
    public static String uploadFileToCloud(Context context, File uploadFile) {
        return uploadFileWithMirror(context, uploadFile, null);
    }


    //上传一个文件到云盘，返回云盘的url
    public static String uploadFileWithMirror(Context context, File uploadFile, MirrorConfig mirrorConfig) {
        // Uploads any file and returns its preview URL or null. It uses the same hash-then-upload
        // flow and .jpg copy rule as uploadEditorImg2Cloud, but has no NoteImage cache, no
        // database writes and no progress listener.
        if (uploadFile == null || !uploadFile.isFile()) {
            return null;
        }
        Context appContext = context.getApplicationContext();
        boolean _isNeedDelete = false;//是否要删除
        String filename = uploadFile.getName();
        //CREATE IMAGE JPG
        String extension = filename.toLowerCase();
        if (extension.endsWith(".jpg") || extension.endsWith(".png") || extension.endsWith(".gif") || extension.endsWith(".jpeg")
                || extension.endsWith(".bmp")) {
            _isNeedDelete = false;
        } else {
            File newUpload = new File(uploadFile.getPath() + ".jpg");
            if (!newUpload.isFile()) {
                ImageLoader2.copyFile(uploadFile, newUpload);
                if (!newUpload.isFile()) {
                    log(context, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====copy failed===");
                    return null;
                } else {
                    _isNeedDelete = true;
                    uploadFile = newUpload;
                }
            } else {
                uploadFile = newUpload;
            }
        }

        //镜像参数
        if (mirrorConfig != null) {
            // A mirror config is written into the shared TokenManager before the token is fetched,
            // so the token and domain follow that config; these values stay set after the call
            // returns.
            int is_share = (mirrorConfig.getIsMirror());
            TokenManager.getInstance().setMirror(is_share);
            TokenManager.getInstance().setFid(mirrorConfig.getFid());
            String yunUrl = MirrorUtil.resolveYunPanBaseUrl(mirrorConfig.getFid(), is_share, "");
            TokenManager.getInstance().setDomain(yunUrl);
        }
        // The base URL is resolved again for the requests below; with no config it uses an empty
        // fid and mirror flag 0.
        String yunUrl = MirrorUtil.resolveYunPanBaseUrl(mirrorConfig == null ? "" : mirrorConfig.getFid(),
                mirrorConfig == null ? 0 : mirrorConfig.getIsMirror(), "");
        //1:秒传  初始化操作
        String token = TokenManager.getInstance().fetchToken();
        log(context, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====token===" + token);
        if (TextUtils.isEmpty(token)) {
            if (_isNeedDelete) {
                uploadFile.delete();
            }
            return null;
        } else {
            //CRC
            String md5 = fileMd5(uploadFile);
            // The check, save and upload URLs are all built on this mirror-aware base URL.
            String url = ApiUrls.getMirrorCrcCheckUrl(yunUrl, AccountManager.getInstance().getAccount().getPuid(), md5, token);
            try {
                String crc_response = HttpHelper.getText(url);
                log(appContext, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====crc_response===" + crc_response);
                if (TextUtils.isEmpty(crc_response)) {
                    if (_isNeedDelete) {
                        uploadFile.delete();
                    }
                    return null;
                } else {
                    JSONObject json = new JSONObject(crc_response);
                    // As in uploadEditorImg2Cloud, exist true returns from this branch, and only
                    // exist false reaches the full upload.
                    if (json.getBoolean("exist")) {
                        String _crcUrl = ApiUrls.getMirrorCrcSaveUrl(yunUrl);
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("puid", AccountManager.getInstance().getAccount().getPuid());
                        params.put("fs", uploadFile.length() + "");
                        params.put("date", System.currentTimeMillis() + "");
                        params.put("crc", md5);
                        params.put("fnorigin", uploadFile.getName());
                        params.put("_token", token);
                        String crc_save = HttpHelper.postMultipartText(_crcUrl, params, new HashMap<String, File>());
                        JSONObject crc_json = new JSONObject(crc_save);
                        if (crc_json.getBoolean("result")) {
                            DalneTiaFile1 data = JsonUtils.fromJson(crc_json.optString("data"), DalneTiaFile1.class);
                            if (data != null && !TextUtils.isEmpty(data.getObjectId())) {
                                // Dimensions are read from the file every time, since no NoteImage
                                // is involved.
                                int[] wh = ImageUtils.getImageDimensions(uploadFile.getPath());
                                int w = wh[0];
                                int h = wh[1];
                                String _ret_preUrl;
                                if (CommonUtils2.isValidUrl(data.getPreviewUrl())) {
                                    _ret_preUrl = data.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation=1", w, h, uploadFile.length());
                                } else {
                                    _ret_preUrl = null;
                                }
                                if (_isNeedDelete) {
                                    uploadFile.delete();

                                }
                                return _ret_preUrl;
                            } else {
                                if (_isNeedDelete) {
                                    uploadFile.delete();
                                }
                                return null;
                            }
                        } else {
                            if (_isNeedDelete) {
                                uploadFile.delete();
                            }
                            return null;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (_isNeedDelete) {
                    uploadFile.delete();
                }
                return null;
            }
        }

        //2:秒传  不成功 执行上传操作
        Map<String, File> fileMap = new HashMap<>();
        Map<String, String> bodyMap = new HashMap<>();
        String squaerUploadUrl = ApiUrls.getMirrorUploadUrl(yunUrl);
        try {
            fileMap.put("file", uploadFile);
            bodyMap.put("puid", AccountManager.getInstance().getAccount().getPuid());
            bodyMap.put("_token", token);
            // Uses HttpHelper rather than postMultipart, so no progress is reported.
            String serverResponse = HttpHelper.postMultipartText(squaerUploadUrl, bodyMap, fileMap);
            log(appContext, "---ImageUploadUtil----uploadEditorImgFile2Cloud=====serverResponse===" + serverResponse);
            JSONObject json = new JSONObject(serverResponse);
            if (json.optBoolean("result")) {
                JSONObject data = json.optJSONObject("data");
                DalneTiaFile1 cloud = GsonHolder.gson().fromJson(data.toString(), DalneTiaFile1.class);
                if (cloud != null && !TextUtils.isEmpty(cloud.getObjectId())) {
                    int[] wh = ImageUtils.getImageDimensions(uploadFile.getPath());
                    int w = wh[0];
                    int h = wh[1];
                    String retPreUrl;
                    if (CommonUtils2.isValidUrl(cloud.getPreviewUrl())) {
                        retPreUrl = cloud.getPreviewUrl() + String.format("?rw=%d&rh=%d&_fileSize=%d&_orientation" +
                                "=1", w, h, uploadFile.length());
                    } else {
                        retPreUrl = null;
                    }
                    if (_isNeedDelete) {
                        uploadFile.delete();
                    }
                    return retPreUrl;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (_isNeedDelete) {
            uploadFile.delete();
        }
        return null;
    }

    public static void uploadBitmap(final Context context, final Bitmap bitmap, final ListResultListener
            listener) {
        uploadBitmapWithMirror(context, null, bitmap, listener);
    }

    public static void uploadBitmapWithMirror(final Context context, final MirrorConfig mirrorConfig, final Bitmap bitmap,
                                            final ListResultListener
                                                    listener) {

        // A null bitmap returns at once, and the listener is never called.
        if (bitmap == null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        JobFactory.createBatchJob().submit(new BackgroundWork<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                TDataList<String> tdata = null;
                File file = null;
                try {
                    // The bitmap is written to a cache file under a random UUID name; that file is
                    // the only input to the upload.
                    String path = ImageUtils.saveBitmapToCache(bitmap, UUID.randomUUID().toString());
                    if (TextUtils.isEmpty(path)) {
                        log(appContext, "----------uploadImages-----------" + context.getString(R.string.exception_data_json_error));
                        return TaskResults.generateErrorResult(context, null,
                                context.getString(R.string.exception_data_json_error));
                    } else {
                        file = new File(path);
                        if (!file.exists()) {
                            return TaskResults.generateErrorResult(context, null,
                                    context.getString(R.string.exception_data_is_empty));
                        }
                    }
                    // An empty URL is still reported as result 1 with an empty list, so the
                    // listener sees success with no entries.
                    String url = uploadFileWithMirror(appContext, file, mirrorConfig);
                    if (!TextUtils.isEmpty(url)) {
                        tdata = new TDataList<>();
                        tdata.setResult(1);
                        TList<String> list = new TList<>();
                        List<String> urls = new ArrayList<>();
                        urls.add(url);
                        list.setList(urls);
                        tdata.setData(list);
                    } else {
                        tdata = new TDataList<>();
                        tdata.setResult(1);
                        TList<String> list = new TList<>();
                        list.setList(new ArrayList<String>());
                        tdata.setData(list);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Exceptions become an error result that carries the exception.
                    return TaskResults.generateErrorResult(context, e, null);
                }
                // Deletes the cache file once the upload attempt has finished normally.
                file.delete();
                return tdata;
            }
        }).enqueue(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> result) {
                // Result 1 means success; anything else passes the error message to onFailure.
                // onError below does nothing, so a job error reaches no listener.
                if (result.getResult() == 1) {
                    if (listener != null) {
                        listener.onSuccess(result.getData().getList());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(result.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Prepares album pictures, uploads the pending ones one by one on a background job and reports
     * every image's URL in image order, including URLs that were already known. The first empty
     * path, missing file or failed upload ends the job with an error, and URLs uploaded before it
     * are not written to the database.
     */
    public static void uploadAlbumImages(final Context context, final List<AlbumItem> albumItems, final
    ListResultListener listener) {
        List<NoteImage> noteImages = new ArrayList<>();
        List<String> listNeedUpload = new ArrayList<>();
        final Context appContext = context.getApplicationContext();
        JobFactory.createBatchJob().submit(new BackgroundWork<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                // Compression and database lookups run here on the job's thread, not on the
                // caller's.
                prepareLocalImages(appContext, albumItems, noteImages, listNeedUpload);
                List<String> listUploadedUrl = new ArrayList<>();
                if (!listNeedUpload.isEmpty()) {
                    for (String path : listNeedUpload) {
                        if (TextUtils.isEmpty(path)) {
                            return TaskResults.generateErrorResult(appContext, null,
                                    context.getString(R.string.exception_data_json_error));
                        } else {
                            File file = new File(path);
                            if (file.isFile()) {
                                String url = uploadFileToCloud(appContext, file);
                                if (TextUtils.isEmpty(url)) {
                                    return TaskResults.generateErrorResult(appContext, null, context.getString(R
                                            .string.exception_data_is_empty));
                                } else {
                                    listUploadedUrl.add(url);
                                }
                            } else {
                                return TaskResults.generateErrorResult(appContext, null, context.getString(R.string
                                        .exception_data_json_error));
                            }
                        }
                    }
                }
                TDataList<String> result = new TDataList<>();
                result.setResult(1);
                TList<String> list = new TList<>();
                list.setList(listUploadedUrl);
                result.setData(list);
                // Pairs the uploaded URLs, in the order listNeedUpload was built, with images that
                // lack a URL, then replaces the list with every image's URL.
                List<String> listImageUrl = assignUploadUrls(context, noteImages, result.getData().getList());
                result.getData().setList(listImageUrl);
                return result;
            }
        }).enqueue(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> result) {
                if (result.getResult() == 1) {
                    if (listener != null) {
                        listener.onSuccess(result.getData().getList());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(result.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Same flow as uploadAlbumImages, but preparation goes through prepareLocalUriImages, so both
     * picked URIs and file paths are accepted.
     */
    public static void uploadLocalUriImages(final Context context, final List<AlbumItem> albumItems, final
    ListResultListener listener) {
        List<NoteImage> noteImages = new ArrayList<>();
        List<String> listNeedUpload = new ArrayList<>();
        final Context appContext = context.getApplicationContext();
        JobFactory.createBatchJob().submit(new BackgroundWork<TDataList<String>>() {
            @Override
            public TDataList<String> doInBackground() {
                prepareLocalUriImages(appContext, albumItems, noteImages, listNeedUpload);
                List<String> listUploadedUrl = new ArrayList<>();
                if (!listNeedUpload.isEmpty()) {
                    for (String path : listNeedUpload) {
                        if (TextUtils.isEmpty(path)) {
                            return TaskResults.generateErrorResult(appContext, null,
                                    context.getString(R.string.exception_data_json_error));
                        } else {
                            File file = new File(path);
                            if (file.isFile()) {
                                String url = uploadFileToCloud(appContext, file);
                                if (TextUtils.isEmpty(url)) {
                                    return TaskResults.generateErrorResult(appContext, null, context.getString(R
                                            .string.exception_data_is_empty));
                                } else {
                                    listUploadedUrl.add(url);
                                }
                            } else {
                                return TaskResults.generateErrorResult(appContext, null, context.getString(R.string
                                        .exception_data_json_error));
                            }
                        }
                    }
                }
                TDataList<String> result = new TDataList<>();
                result.setResult(1);
                TList<String> list = new TList<>();
                list.setList(listUploadedUrl);
                result.setData(list);
                // Same pairing by order as in uploadAlbumImages.
                List<String> listImageUrl = assignUploadUrls(context, noteImages, result.getData().getList());
                result.getData().setList(listImageUrl);
                return result;
            }
        }).enqueue(new TaskCallback<TDataList<String>>() {
            @Override
            public void onComplete(TDataList<String> result) {
                if (result.getResult() == 1) {
                    if (listener != null) {
                        listener.onSuccess(result.getData().getList());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(result.getErrorMsg());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * Uploads every album item, not only those without a stored URL, and maps each item's
     * mediaPath to its uploaded URL. After preparation mediaPath is the processed path, so the map
     * keys are processed paths. An item that preparation skipped keeps its earlier mediaUrl; if
     * that is empty the whole job ends with an error. The first failure discards the map built so
     * far.
     */
    public static void uploadAlbumItemsToMap(final Context context, final List<AlbumItem> albumItems, final MapResultListener listener) {
        List<NoteImage> noteImages = new ArrayList<>();
        List<String> listNeedUpload = new ArrayList<>();
        final Context appContext = context.getApplicationContext();
        JobFactory.createBatchJob().submit(new BackgroundWork<Result<Map<String, String>>>() {
            @Override
            public Result<Map<String, String>> doInBackground() {
                Result<Map<String, String>> result = new Result<>();
                // Called for its side effects: it rewrites each item's paths and creates NoteImage
                // records. listNeedUpload is not used afterwards.
                prepareLocalUriImages(appContext, albumItems, noteImages, listNeedUpload);
                Map<String, String> map = new HashMap<>();
                if (!albumItems.isEmpty()) {
                    for (AlbumItem item : albumItems) {
                        if (TextUtils.isEmpty(item.getMediaUrl())) {
                            result.setMessage(context.getString(R.string.exception_data_json_error));
                            return result;
                        } else {
                            File file = new File(item.getMediaUrl());
                            if (file.isFile()) {
                                String url = uploadFileToCloud(appContext, file);
                                if (TextUtils.isEmpty(url)) {
                                    result.setMessage(context.getString(R.string.exception_data_json_error));
                                    return result;
                                } else {
                                    map.put(item.getMediaPath(), url);
                                }
                            } else {
                                result.setMessage(context.getString(R.string.exception_data_json_error));
                                return result;
                            }
                        }
                    }
                }
                // Status is set to 1 only when at least one item was uploaded.
                if (!map.isEmpty()) {
                    result.setStatus(1);
                    result.setData(map);
                }
                return result;
            }
        }).enqueue(new TaskCallback<Result<Map<String, String>>>() {
            @Override
            public void onComplete(Result<Map<String, String>> result) {
                // onError below is empty, so a job error reaches no listener.
                if (result.getStatus() == 1) {
                    if (listener != null) {
                        listener.onSuccess(result.getData());
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(result.getMessage());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

}
