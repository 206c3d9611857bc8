/*
 * Uploads a user-picked file for the web page through a bound UploadService. The constructor binds
 * the service, and the connection stores its binder. A request reaches execute, which reads type,
 * name, url and flag; startUpload then records an UploadInfo under a random uuid and starts a
 * chooser through the fragment, and the uuid goes back to JS at once. When the pick returns,
 * onActivityResult turns it into a local file path, copying content URIs into the temp cache, and
 * starts the upload. UploadCallback relays progress, status and result to JS as events tagged with
 * that uuid. destory stops the uploads and unbinds.
 */
package app.webbridge;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.file.AppDirectories;
import app.media.MediaStoreUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.UploadInfo;
import com.elnoren.mobile.webapp.UploadListener;
import com.elnoren.mobile.webapp.UploadService;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

@Protocol(name = "CLIENT_PROXY_UPLOADFILE")
public class UploadFileProtocol extends BaseJsExecutor {

    public static final String TAG = "f";

    /**
     * Event names sent to the JS side; every payload carries the uuid that UUID_EVENT first
     * reported for the upload.
     */
    public final static String PROGRESS_EVENT = "CLIENT_PROXY_UPLOADFILE_PROGRESS";
    public final static String RESULT_EVENT = "CLIENT_PROXY_UPLOADFILE_RESULT";
    public final static String UUID_EVENT = "CLIENT_PROXY_UPLOADFILE_UUID";
    public final static String STATUS_EVENT = "CLIENT_PROXY_UPLOADFILE_STATUS";

    /**
     * Passed to startActivityForResult and matched in onActivityResult, so results for other
     * requests are ignored here.
     */
    public static final int REQUEST_CODE_PICK = 112;

    /**
     * Values of the request's "type" key; launchPicker treats any other value, including an empty
     * one, as a request for all files plus camera, video and sound capture.
     */
    public static final String ACCEPT_FILE = "file";
    public static final String ACCEPT_IMAGE = "image";
    public static final String ACCEPT_IMAGE_FILE = "image_file";

    /**
     * Set each time a camera intent is built, and read after the pick because a successful capture
     * returns no data URI.
     */
    public String cameraFilePath;

    public UploadServiceConnection connection = new UploadServiceConnection();
    /**
     * Null until the service connects; until then a finished pick uploads nothing.
     */
    public UploadService.UploadBinder uploadBinder;
    /**
     * Holds only the latest request, so a second startUpload before the first pick returns
     * replaces it.
     */
    public UploadInfo uploadInfo;
    public UploadCallback callback;
    /**
     * Taken from the request's "flag" key, 0 when absent, and passed unchanged to the binder's
     * upload.
     */
    public int flag;

    public UploadFileProtocol(Activity activity, WebClient webview) {
        super(activity, webview);
        Intent intent = new Intent(this.activity, UploadService.class);
        // BIND_AUTO_CREATE creates the service if needed; the binding lasts until destory unbinds
        // it.
        this.activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    public final Intent createImagePickIntent() {

        // The gallery pick becomes the chooser's main target, and the camera intent, when present,
        // is offered as an extra option.
        Intent imagePickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        Intent cameraIntent = createCameraIntent();
        Intent chooserIntent = createChooserIntent(cameraIntent);

        chooserIntent.putExtra(Intent.EXTRA_INTENT, imagePickIntent);

        return chooserIntent;
    }

    public final Intent createVideoCaptureIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public final Intent createCameraIntent() {
        // Both storage-read and camera permission must already be granted; otherwise permission is
        // requested with request code 0 and null is returned, so the chooser simply offers no
        // camera.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File directory = AppDirectories.getExternalCacheSubDirectory(getActivity(), "temp").getDirectory();
            // The name is the current time in milliseconds plus ".jpg", and the file is created by
            // the camera app, not here.
            File file = new File(directory, (System.currentTimeMillis()) + ".jpg");

            setCameraFilePath(file.getAbsolutePath());

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(getCameraFilePath())));

            return cameraIntent;
        }else{

            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.CAMERA},
                    0
            );

            return null;
        }
    }

    /**
     * Null entries are dropped, so a missing camera intent leaves the other options intact;
     * callers set EXTRA_INTENT afterwards as the main target.
     */
    public final Intent createChooserIntent(Intent... intents) {
        final Intent chooser = new Intent(Intent.ACTION_CHOOSER);
        List<Intent> initialIntents = new ArrayList<>();
        for (Intent intent : intents) {
            if (intent != null)
                initialIntents.add(intent);
        }
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, initialIntents.toArray(new Intent[0]));
        chooser.putExtra(Intent.EXTRA_TITLE, "File Chooser");
        return chooser;
    }

    public final Intent createAllFilesIntent() {
        Intent containIntent = new Intent(Intent.ACTION_GET_CONTENT);
        containIntent.addCategory(Intent.CATEGORY_OPENABLE);
        containIntent.setType("*/*");

        Intent cameraIntent = createCameraIntent();
        Intent videoIntent = createVideoCaptureIntent();
        Intent soundIntent = createRecordSoundIntent();

        Intent chooserIntent = createChooserIntent(cameraIntent, videoIntent, soundIntent);

        chooserIntent.putExtra(Intent.EXTRA_INTENT, containIntent);

        return chooserIntent;
    }

    public final Intent createFileIntent() {
        Intent containIntent = new Intent(Intent.ACTION_GET_CONTENT);
        containIntent.addCategory(Intent.CATEGORY_OPENABLE);
        containIntent.setType("*/*");

        // With no arguments the chooser has no extra options, only the any-file picker set below.
        Intent chooserIntent = createChooserIntent();

        chooserIntent.putExtra(Intent.EXTRA_INTENT, containIntent);

        return chooserIntent;
    }

    public final Intent createImageFileIntent() {
        Intent containIntent = new Intent(Intent.ACTION_GET_CONTENT);
        containIntent.addCategory(Intent.CATEGORY_OPENABLE);
        containIntent.setType("image/*");

        Intent cameraIntent = createCameraIntent();
        Intent chooserIntent = createChooserIntent(cameraIntent);

        chooserIntent.putExtra(Intent.EXTRA_INTENT, containIntent);

        return chooserIntent;
    }

    public final Intent createRecordSoundIntent() {
        return new Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION);
    }

    public String getCameraFilePath() {
        return cameraFilePath;
    }

    //将 content Uri 的内容复制到临时目录下的同名文件
    public final String resolveUriToPath(Uri uri) throws Exception {

        // The display name comes from the first cursor row, and the content is streamed through
        // Okio into the temp cache directory, which is created if absent.
        Cursor cursor = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;

        File tempFile = null;

        try {
            cursor = activity.getContentResolver().query(uri, null, null, null, null);

            int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
            cursor.getColumnIndex(OpenableColumns.SIZE);

            cursor.moveToFirst();
            String fileNmae = cursor.getString(nameIndex);
            inputStream = activity.getContentResolver().openInputStream(uri);

            File directory = AppDirectories.getExternalCacheSubDirectory(activity, "temp").getDirectory();
            if (!directory.exists()) {
                directory.mkdirs();
            }

            // getName keeps only the last path segment; the canonical-parent check then rejects
            // names that still resolve outside the temp directory. For example, ".." gives a
            // parent above temp, so IOException is thrown.
            File candidate = new File(directory, new File(fileNmae).getName());
            File canonicalParent = candidate.getCanonicalFile().getParentFile();
            if (canonicalParent == null || !canonicalParent.equals(directory.getCanonicalFile())) {
                throw new IOException("Invalid file name: " + fileNmae);
            }
            tempFile = candidate;

            // An earlier copy with the same name is deleted, so the new content replaces it.
            if (tempFile.exists()) {
                tempFile.delete();
            }

            outputStream = new FileOutputStream(tempFile);

            try (BufferedSink sink = Okio.buffer(Okio.sink(outputStream));
                 Source source = Okio.source(inputStream)) {
                sink.writeAll(source);
                sink.flush();
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The exception is rethrown after logging, so the caller sees the failure; streams and
            // the cursor are still closed in finally.
            throw ex;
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
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return tempFile == null ? "" : tempFile.getAbsolutePath();
    }

    public final Map<String, String> parseJsonMap(String json) {
        Map<String, String> map = null;

        // Null, empty, or invalid JSON, or a top-level value that is not an object, yields null;
        // each value is read with getString.
        if (json == null || StringUtils3.isEmpty(json)) {
            return map;
        }

        try {
            JSONTokener jsonParser = new JSONTokener(json);
            JSONObject jo = (JSONObject) jsonParser.nextValue();
            map = new HashMap<>();
            Iterator it = jo.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String val = jo.getString(key);
                map.put(key, val);
            }

        } catch (JSONException e) {
            return null;
        }

        return map;
    }

    public void launchPicker(String acceptType) {
        Intent i = null;

        // "image" gives the gallery plus camera, "image_file" gives image documents plus camera,
        // and "file" gives any document with no extras.
        if (acceptType.equals(ACCEPT_IMAGE)) {
            i = createImagePickIntent();
        } else if (acceptType.equals(ACCEPT_IMAGE_FILE)) {
            i = createImageFileIntent();
        } else if (acceptType.equals(ACCEPT_FILE)) {
            i = createFileIntent();
        } else {
            i = createAllFilesIntent();
        }

        if (i == null) {
            return;
        }

        // The result arrives in onActivityResult with REQUEST_CODE_PICK.
        getFragment().startActivityForResult(i, REQUEST_CODE_PICK);
    }

    public void sendEventPayload(String event, String key1, String value1, String key2, String value2) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        // Values are inserted without escaping, so callers must escape quotes themselves. For
        // example, ("uuid","ab","percent","42") produces {'uuid':'ab','percent':'42'}.
        builder.append(String.format("'%s':'%s','%s':'%s'", key1, value1, key2, value2));
        builder.append("}");
        triggerJsBridge(event, builder.toString());
    }

    public void setCameraFilePath(String cameraFilePath) {
        this.cameraFilePath = cameraFilePath;
    }

    public String startUpload(final String url, final String acceptType, final String textJsonFiled, final String fileName, final String headJson) {
        String uuid = UUID.randomUUID().toString();

        // The uuid is returned before any file is chosen, which lets the page match later events
        // to this request.
        uploadInfo = new UploadInfo();
        uploadInfo.setUrl(url);
        uploadInfo.setAcceptType(acceptType);
        uploadInfo.setTextJsonFiled(textJsonFiled);
        uploadInfo.setFileName(fileName);
        uploadInfo.setHeadJson(headJson);
        uploadInfo.setUuid(uuid);

        launchPicker(acceptType);

        return uuid;
    }

    public final String getFilePathFromUri(Uri uri) {
        String filePath = null;
        try {
            // Returns null when StringUtils3.getPath throws.
            filePath = StringUtils3.getPath(activity, uri);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return filePath;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK) {
            Uri uri = null;
            String filePath = null;

            if (data != null && resultCode == Activity.RESULT_OK) {
                uri = data.getData();
            }

            //拍照成功时没有返回数据，使用预设的拍照输出文件
            if (uri == null && resultCode == Activity.RESULT_OK) {
                File cameraFile = new File(cameraFilePath == null ? "" : cameraFilePath);
                if (cameraFile.exists()) {
                    uri = Uri.fromFile(cameraFile);

                    MediaStoreUtils.saveImageFile(getActivity(), cameraFile, null);
                }
            }


            if (uri != null) {
                // Content URIs are copied to a local file because the upload needs a File; other
                // URIs use their path directly.
                if (uri.toString().startsWith("content://")) {
                    try {
                        filePath = resolveUriToPath(uri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    filePath = uri.getPath();
                }
            }

            // If the binder is not yet connected, there is no upload info, or no path was found,
            // the pick is dropped with no event sent to JS.
            if (uploadBinder != null && uploadInfo != null && filePath != null) {
                File upFile = new File(filePath);
                //确保文件存在并且不是个文件夹
                if (upFile.isFile()) {
                    Map<String, File> fileMap = new HashMap<>();
                    // The form field name is the "name" from the request. Text fields and headers
                    // are parsed from JSON, and they are null when execute passed null.
                    fileMap.put(uploadInfo.getFileName(), upFile);

                    callback = new UploadCallback();

                    uploadBinder.upload(uploadInfo.getUuid(), uploadInfo.getUrl(), parseJsonMap(uploadInfo.getTextJsonFiled()),
                            fileMap, parseJsonMap(uploadInfo.getHeadJson()), flag, callback);
                }
            }

        }
    }

    @Override
    public void destory() {
        if (uploadBinder != null) {
            // Uploads are released before unbinding, while the binder can still be used; super
            // runs last.
            uploadBinder.releaseAll();
        }
        activity.unbindService(connection);
        super.destory();
    }

    @Override
    public void execute(String json) {
        try {
            JSONObject jo = new JSONObject(json);

            String acceptType = jo.optString("type");
            String name = jo.optString("name");
            String url = jo.optString("url");
            flag = jo.optInt("flag");

            if (url == null || name == null) {
                return;
            }

            // No text fields or headers are passed from this entry point.
            String uuid = startUpload(url, acceptType, null, name, null);

            triggerJsBridge(UUID_EVENT, String.format("{'%s':'%s'}", "uuid", uuid));

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public class UploadServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cast to the service's own binder type so onActivityResult and destory can call
            // upload and releaseAll on it.
            uploadBinder = (UploadService.UploadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

    public class UploadCallback implements UploadListener {

        /**
         * 进度 百分比
         *
         * @param existLength 已经上传的长度
         * @param totalLength 总长度
         */
        @Override
        public void onProgress(String uuid, long existLength, long totalLength) {
            // A total of 0 or less sends no event, which avoids dividing by zero. For example, 512
            // of 2048 gives 51200 / 2048.0 = 25 percent.
            if (totalLength > 0) {
                int percent = (int) ((existLength * 100) / (float) totalLength);
                sendEventPayload(PROGRESS_EVENT, "uuid", uuid, "percent", String.valueOf(percent));
            }
        }

        @Override
        public void onStarted(String uuid, int errorCode) {
            // Start, stop and failure all send STATUS_EVENT with the error code as status, so JS
            // tells them apart only by that code.
            sendEventPayload(STATUS_EVENT, "uuid", uuid, "status", String.valueOf(errorCode));
        }

        @Override
        public void onComplete(String uuid, int errorCode, String result) {
            try {
                // Backslashes are doubled before quotes are escaped; in the other order, the
                // backslash added before each quote would be doubled again. For example, a'b
                // becomes a\'b. A null result throws here and is only logged.
                result = result.replace("\\", "\\\\").replace("'", "\\'");
                sendEventPayload(RESULT_EVENT, "uuid", uuid, "result", result);
            } catch (Exception ex) {
                LogFacade.createWriter().d(TAG, null, ex);
            }

        }

        @Override
        public void onStopped(String uuid, int errorCode) {
            sendEventPayload(STATUS_EVENT, "uuid", uuid, "status", String.valueOf(errorCode));
        }

        @Override
        public void onFailed(String uuid, Throwable e, int errorCode) {
            sendEventPayload(STATUS_EVENT, "uuid", uuid, "status", String.valueOf(errorCode));
        }
    }
}
