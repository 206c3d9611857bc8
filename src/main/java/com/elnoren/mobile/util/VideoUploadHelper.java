/*
 * Takes a video from a content URI or a file path, reads its title, size and duration, and uploads
 * a cover frame and the video through the CloudUploader singleton. It then hands the caller an
 * Attachment built from the server's response. The uploadLocalVideo, uploadMirrorVideo and
 * uploadCompressedVideo entry points go through uploadVideoInternal, which resolves the metadata
 * and calls uploadVideoFile; that method applies the size limit and the mobile-data confirmation
 * before uploadVideoWithProgress starts the transfer with a VideoUploadWindow. Static fields hold
 * the shared window, the last progress pair and the latest cover URL, so showUploadDialog can
 * re-show a running upload and the result callback can attach the cover. File helpers for copying,
 * deleting, sizing, Base64 encoding and temp-file writes, plus launchers for the video picker, sit
 * alongside.
 */
package com.elnoren.mobile.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import app.mirror.MirrorUtil;
import app.util4.CommonUtils2;

import com.android.common.utils.NetworkUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.VideoUploadWindow;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.downloadspecial.CustomerDialog2;
import com.elnoren.mobile.mirror.bean.MirrorConfig;
import com.elnoren.mobile.note.bean.FileRelation;
import com.elnoren.mobile.note.ui.VideoSelectActivity;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.weltarix.facesdk.util.CloseUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;
import java.util.concurrent.Executor;

public class VideoUploadHelper  {
    /**
     * Shared-preferences key whose Boolean value is true from onStart of a progress upload until
     * its result arrives or its window is closed.
     */
    public static final String UPLOAD_TASK_STATE = "UPLOADTASKSTATE";
    public static final float PROGRESS_RATIO = 0.2F;

    public static Executor executor = ThreadPools.getExecutor();
    /**
     * Latest cover image URL stored by uploadCoverImage. uploadVideoWithProgress reads it when its
     * result arrives, so it holds whichever cover upload finished last by then, and it stays empty
     * if none has succeeded.
     */
    public static String coverUrl = "";
    /**
     * The one window shared by progress uploads. uploadVideoWithProgress replaces it on each call,
     * and its callbacks reach it through getUploadDialog, so they update whichever instance is
     * current when they fire.
     */
    public static VideoUploadWindow uploadDialog = null;
    /**
     * Last progress and total reported by the uploader, kept so showUploadDialog can restore the
     * bar when the window is shown again; the close action set there resets both to 0.
     */
    public static int uploadProgress = 0;
    public static int uploadTotal = 0;
    /**
     * Stored per instance through setCompressListener, unlike the rest of the state here, which is
     * static.
     */
    public CompressListener compressListener;
    public static final int REQUEST_CODE_SELECT_VIDEO = 0xFF33;
    /**
     * startVideoSelect and startVideoSelectFromFragment launch the picker with this code, so the
     * picked result comes back under it.
     */
    public static final int REQUEST_CODE_SELECT_VIDEO_ALT = 0xFF34;

    /**
     * Receives either the finished Attachment or a user-facing error message. Every call site here
     * checks the listener for null first, so null is accepted.
     */
    public interface UploadListener {
        void onAttachment(Attachment attachment);

        void onError(String msg);
    }

    public interface RelationListener {
        void onSuccess(List<FileRelation> fileRelations);

        void onFailure(String msg);
    }

    /**
     * Used by writeStreamToFile, which reports the running byte count after each buffer is
     * written.
     */
    public interface DownloadListener {
        void onProgress(long length, boolean finished);

        void onComplete();
    }

    public interface CompressListener {

        void onSuccess();

        void onFailure();

        void onStart();
    }

    /**
     * Uploads a local video with no mirror settings; the needCompress flag is handed through to
     * uploadVideoInternal.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadLocalVideo(Context context, Uri uri, UploadListener listener, View attachmentView, boolean needCompress) {
        MirrorConfig mirrorConfig = null;
        uploadVideoInternal(context, uri, mirrorConfig, listener, attachmentView, needCompress);
    }

    /**
     * Same pipeline as uploadLocalVideo, but carries the given mirror settings into both the cover
     * upload and the attachment's mirror fields.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadMirrorVideo(Context context, MirrorConfig mirrorConfig, Uri uri, UploadListener listener, View attachmentView) {
        uploadVideoInternal(context, uri, mirrorConfig, listener, attachmentView, true);
    }

    /**
     * Gatekeeper before a progress upload. It rejects files over 200 MB, asks for confirmation on
     * mobile data when the file exceeds 5 MB, and otherwise starts the upload at once.
     */
    public static void uploadVideoFile(final Context context,
                                       final File videoFile,
                                       final MirrorConfig mirrorConfig,
                                       final long videoLength,
                                       final long fileLength,
                                       final String fileTitle,
                                       final String fileType,
                                       final UploadListener listener,
                                       View attachmentView) {

        // The limit is 209,715,200 bytes and the test is strict, so a file of exactly 200 MB
        // passes; a larger one gets an error and no upload.
        if (fileLength > 200 * 1024 * 1024) {
            if (listener != null) {
                listener.onError("视频文件超过200M");
            }
            return;
        }

        // Example: a 10,485,760-byte file on mobile data shows a dialog quoting "10.0MB".
        // Confirming calls startUpload, while cancelling only dismisses the dialog and sends no
        // listener callback.
        if (CommonUtils2.isMobileConnected(context) && fileLength > 5 * 1024 * 1024) {

            String messageSting = "正在使用非WiFi环境，上传将消耗" + formatFileSize(fileLength) + "流量，是否继续";
            new CustomerDialog2(context)
                    .setMessage(messageSting)
                    .setPositiveButton(com.elnoren.libhtmleditor.R.string.record_upload, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload(context, videoFile, mirrorConfig, videoLength, fileLength, fileTitle, fileType, listener, attachmentView);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

            return;
        }
        uploadVideoWithProgress(context, videoFile, mirrorConfig, videoLength, fileLength, fileTitle, fileType, listener, attachmentView);

    }

    /**
     * Uploads without a window, preference flag or cover URL, and rejects files over 200 MB first.
     * The resulting attachment carries no mirror fields, although mirrorConfig is still pushed to
     * the uploader.
     */
    public static void uploadVideoWithoutProgress(final Context context, final File file, final MirrorConfig mirrorConfig,
                                                  final long videoLength, final long fileLength,
                                                  final String type, final String ext, final UploadListener listener) {
        if (fileLength > 200 * 1024 * 1024) {
            if (listener != null) {
                listener.onError("视频文件超过200M");
            }
            return;
        }

        // Captured before the upload begins and stored as the attachment's creation time.
        long time = System.currentTimeMillis();
        // The singleton keeps this config for the upload started next, so it has to be set before
        // uploadWithConfig.
        CloudUploader.getInstance().updateMirrorConfig(mirrorConfig);
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), null, new UploadCallback() {

            @Override
            public void onStart() {

            }


            @Override
            public void onProgress(int progress, int total) {
            }

            @Override
            public void onResult(Result result) {
                {
                    // Status 1 is the only success value; any other status is reported with the
                    // parse-error message rather than the upload-failed one.
                    if (result.getStatus() == 1) {
                        try {
                            if (result.getData() != null) {
                                DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                                String objectId = "";
                                String resId = "";
                                //现在这个resId是objectId2
                                if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                                    // The fields cross over here: the response's objectId becomes
                                    // the attachment's objectId2, and its resid becomes the
                                    // attachment's resid. A response without an objectId leaves
                                    // resId empty and ends in the upload-failed message.
                                    resId = dalneTiaFile.getObjectId();
                                    objectId = dalneTiaFile.getResid();
                                }
                                if (!StringUtils3.isEmpty(resId)) {
                                    AttVideo attVideo = new AttVideo();
                                    attVideo.setResid(objectId);
                                    attVideo.setCreateTime(time);
                                    attVideo.setFileLength(fileLength);
                                    attVideo.setVideoLength(videoLength);
                                    // The url and objectId fields are set to empty strings, and
                                    // the title and type come from the caller's arguments.
                                    attVideo.setUrl("");
                                    attVideo.setObjectId("");
                                    attVideo.setObjectId2(resId);
                                    attVideo.setFileTitle(type);
                                    attVideo.setType(ext);
                                    Attachment attachment = new Attachment();
                                    attachment.setAttachmentType(29);
                                    attachment.setAtt_video(attVideo);
                                    if (listener != null) {
                                        listener.onAttachment(attachment);
                                    }
                                } else {
                                    if (listener != null)
                                        listener.onError("上传失败!");
                                }
                            } else {
                                if (listener != null)
                                    listener.onError("上传失败!");
                            }
                        } catch (Exception e) {
                            // A failed cast of the response data, or any exception while building
                            // the attachment, lands here and is reported as a parse error.
                            e.printStackTrace();
                            if (listener != null) {
                                listener.onError("解析数据异常!");
                            }
                        }
                    } else {
                        if (listener != null) {
                            listener.onError("解析数据异常!");
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts an upload that drives the shared VideoUploadWindow and sends the extra request
     * parameter srcAsHd=1. When the server answers, it builds the attachment with mirror and cover
     * fields.
     */
    public static void uploadVideoWithProgress(final Context context, final File file, final MirrorConfig mirrorConfig,
                                               final long videoLength, final long fileLength,
                                               final String type, final String ext, final UploadListener listener, View attachmentView) {

        // A fresh window replaces any earlier one before the upload starts, so a previous window's
        // state is not reused.
        uploadDialog = new VideoUploadWindow(context, attachmentView);
        long time = System.currentTimeMillis();
        CloudUploader.getInstance().updateMirrorConfig(mirrorConfig);
        CloudUploadConfig cloudUploadConfig = new CloudUploadConfig();
        cloudUploadConfig.putRequestParams("srcAsHd", "1");
        CloudUploader.getInstance().uploadWithConfig(Uri.fromFile(file), cloudUploadConfig, new UploadCallback() {

            @Override
            public void onStart() {
                getUploadDialog().show();
                // Marks an upload as running; onResult and the window's close action set the flag
                // back to false.
                SharedPrefsUtils.putValue(context, UPLOAD_TASK_STATE, Boolean.TRUE);
            }

            @Override
            public void onProgress(int progress, int total) {
                // Saved in the static fields as well as shown, so showUploadDialog can rebuild the
                // bar later.
                setUploadProgress(progress);
                setUploadTotal(total);
                getUploadDialog().setProgress(progress, total);
            }

            @Override
            public void onResult(Result result) {
                // The window is dismissed and the flag cleared before the status is examined, so
                // both happen on success and on failure.
                getUploadDialog().dismiss();
                SharedPrefsUtils.putValue(context, UPLOAD_TASK_STATE, Boolean.FALSE);
                if (result.getStatus() == 1) {
                    try {
                        if (result.getData() != null) {
                            DalneTiaFile1 dalneTiaFile = (DalneTiaFile1) result.getData();
                            String objectId = "";
                            String resId = "";
                            //现在这个resId是objectId2
                            if (dalneTiaFile != null && !TextUtils.isEmpty(dalneTiaFile.getObjectId())) {
                                resId = dalneTiaFile.getObjectId();
                                objectId = dalneTiaFile.getResid();
                            }
                            if (!StringUtils3.isEmpty(resId)) {
                                AttVideo attVideo = new AttVideo();
                                attVideo.setResid(objectId);
                                attVideo.setCreateTime(time);
                                attVideo.setFileLength(fileLength);
                                attVideo.setVideoLength(videoLength);
                                attVideo.setUrl("");
                                attVideo.setObjectId("");
                                // isMirror is 1 whenever a config is passed, but the fid and the
                                // mirror JSON are added only when that config's own getIsMirror()
                                // returns 1.
                                attVideo.setIsMirror(mirrorConfig == null ? 0 : 1);

                                if (mirrorConfig != null && mirrorConfig.getIsMirror() == 1) {
                                    attVideo.setFid(mirrorConfig.getFid());
                                    attVideo.setMirrorConfig(MirrorUtil.buildMirrorJson(mirrorConfig.getFid()));
                                }

                                attVideo.setObjectId2(resId);
                                attVideo.setFileTitle(type);
                                attVideo.setType(ext);
                                // Reads the static cover URL at result time, which depends on the
                                // separate cover upload having stored one before this point.
                                attVideo.setCoverUrl(getCoverUrl());
                                Attachment attachment = new Attachment();
                                attachment.setAttachmentType(29);
                                attachment.setAtt_video(attVideo);
                                if (listener != null) {
                                    listener.onAttachment(attachment);
                                }
                            } else {
                                if (listener != null)
                                    listener.onError("上传失败!");
                            }
                        } else {
                            if (listener != null)
                                listener.onError("上传失败!");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onError("解析数据异常!");
                        }
                    }
                } else {
                    // A failed status is reported as a parse error while the device is connected,
                    // and as an upload failure during disconnection.
                    if (CommonUtils2.isNetworkAvailable(context)) {
                        if (listener != null) {
                            listener.onError("解析数据异常!");
                        }
                    } else if (listener != null) {
                        listener.onError("上传失败!");
                    }
                }
            }
        });
        // Set after the upload call. Closing the window cancels whatever call the uploader
        // currently holds and clears the flag, but leaves the saved progress values as they are.
        uploadDialog.setListener(new VideoUploadWindow.UploadWindowListener() {
            @Override
            public void onClose() {
                if (CloudUploader.getInstance().getCall() != null) {
                    CloudUploader.getInstance().getCall().cancel();
                }
                SharedPrefsUtils.putValue(context, UPLOAD_TASK_STATE, Boolean.FALSE);
            }
        });
    }

    /**
     * Shows the shared window again, creating one only if none exists, and restores the last saved
     * progress, for example 40 of 100 if that was the latest report.
     */
    public static void showUploadDialog(final Context context, View attachmentView) {
        if (uploadDialog == null) {
            uploadDialog = new VideoUploadWindow(context, attachmentView);
        }
        uploadDialog.show();
        uploadDialog.updateProgress(uploadProgress, uploadTotal);
        // This close action differs from the one set in uploadVideoWithProgress: it also resets
        // progress and total to 0 and dismisses the window itself.
        uploadDialog.setListener(new VideoUploadWindow.UploadWindowListener() {
            @Override
            public void onClose() {
                if (CloudUploader.getInstance().getCall() != null) {
                    CloudUploader.getInstance().getCall().cancel();
                }
                setUploadProgress(0);
                setUploadTotal(0);
                SharedPrefsUtils.putValue(context, UPLOAD_TASK_STATE, Boolean.FALSE);
                if (getUploadDialog() != null) {
                    getUploadDialog().dismiss();
                }
            }
        });
    }

    /**
     * Called from the mobile-data confirmation. It goes straight to uploadVideoWithProgress,
     * skipping the size and network checks that uploadVideoFile has already made.
     */
    public static void startUpload(final Context context,
                                   final File videoFile,
                                   final MirrorConfig mirrorConfig,
                                   final long videoLength,
                                   final long fileLength,
                                   final String fileTitle,
                                   final String fileType,
                                   final UploadListener listener,
                                   final View attachmentView) {
        uploadVideoWithProgress(context, videoFile, mirrorConfig, videoLength, fileLength, fileTitle, fileType, listener, attachmentView);
    }


    /**
     * Matches on the trimmed manufacturer and model; the manufacturer test is case-sensitive,
     * while the model is lowercased before its test.
     */
    public static boolean isSamsungDevice() {
        String Name = Build.MANUFACTURER;
        String Model = Build.MODEL;
        if (Name != null) {
            Name = Name.trim();
        }
        if (Model != null) {
            Model = Model.trim();
        }
        // Example: manufacturer "samsung" with model "GT-N7100" gives true, and model "SCH-NOTE2"
        // lowercases to contain "note2" and gives false. Manufacturer "Samsung" fails the
        // case-sensitive contains and gives false.
        if (Name != null && Name.contains("samsung")) {
            if (Model == null || !Model.toLowerCase().contains("note2"))
                return true;
        }
        return false;
    }

    public static void copyFile(File sourceFile, File destFile) {
        // Data is written to destFile plus ".temp" and then renamed, so destFile never holds a
        // partial copy. A failure is logged and the temp file is removed.
        File tmpFile = new File(destFile.getAbsoluteFile() + ".temp");
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(sourceFile);
            FileChannel fcin = fis.getChannel();
            fos = new FileOutputStream(tmpFile);
            FileChannel fcout = fos.getChannel();

            // transferFrom copies fcin.size() bytes into the fresh temp file, starting at position
            // 0.
            fcout.transferFrom(fcin, 0, fcin.size());
            // The streams are closed before the rename; the finally block closes them again
            // through CloseUtil for paths where an exception skipped this.
            fcin.close();
            fis.close();
            fcout.close();
            fos.close();
            if (!tmpFile.renameTo(destFile)) {
                throw new IOException("rename failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            tmpFile.delete();
        } finally {
            CloseUtil.close(fis);
            CloseUtil.close(fos);
        }

    }

    /**
     * Deletes depth-first, removing children before their directory, since File.delete removes
     * only empty directories. A missing file does nothing, and a null listFiles result leaves the
     * loop with no children.
     */
    public static void deleteRecursively(File file) {
        boolean exists = file.exists();
        if (exists) {
            boolean isDirectory = file.isDirectory();
            if (isDirectory) {
                File[] children = file.listFiles();
                int i = 0;
                while (children != null && i < children.length) {
                    File child = children[i];
                    boolean hasChild = child != null;
                    if (hasChild) {
                        deleteRecursively(child);
                    }
                    i++;
                }
            } else {
                boolean isFile = file.isFile();
                if (isFile) {
                    file.delete();
                }
            }
            // Runs for both directories and files; for a plain file it is a second attempt after
            // the delete above.
            file.delete();
        }
    }

    /**
     * 读文件，返回base64的字符串
     */
    public static String encodeFileToBase64(String filePath) throws Exception {
        // Returns null for an empty path or a path that is not a regular file. Otherwise the whole
        // file is read into one array sized from its length and encoded with Base64.DEFAULT, which
        // inserts line breaks into the output.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        FileInputStream fin = new FileInputStream(file);
        byte[] bytes = new byte[(int) file.length()];
        fin.read(bytes);
        fin.close();
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Fallback used when the MediaStore columns can't be read. It resolves the URI to a path with
     * StringUtils3.getPath and reads duration and size from the file itself; the cover and the
     * video are uploaded with no mirror config.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoFromUri(Uri uri, Context context, UploadListener listener, View attachmentView) {
        String path = StringUtils3.getPath(context, uri);
        File file = new File(path);
        if (file.isFile()) {
            try {
                Bitmap videoFrame = extractVideoFrame(file.getPath());
                uploadCoverImage(context, null, videoFrame);
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                String duration;
                try {
                    mmr.setDataSource(path);
                    duration = mmr.extractMetadata(9);
                } finally {
                    mmr.release();
                }
                // Title, type, size and frame all come from the resolved file path.
                String filename = path.substring(path.lastIndexOf("/") + 1, path.length());
                // Example: "/sdcard/clip.mp4" gives filename "clip.mp4" and type "mp4". A name
                // without a dot makes lastIndexOf return -1, so the type is the whole filename.
                String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                long fileLength = file.length();
                // The metadata string is divided by 1000 and rounded up, so "61500" gives 62. A
                // null or non-numeric string throws here and ends in the parse-failure message
                // below.
                long videoLength = (long) Math.ceil(Double.parseDouble(duration) / 1000);
                String fileTitle = file.getName();
                uploadVideoFile(context, file, null, videoLength, fileLength, fileTitle, fileType, listener, attachmentView);
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when the path is not a regular file or when any step above throws.
        if (listener != null) {
            listener.onError("解析视频文件失败!");
        }
    }

    /**
     * Formats the size with one truncated decimal in the largest unit of 1024 that is at least 1.
     * For example, 500 gives "500B" and 1,536 gives "1.5KB". 1,992 gives "1.9KB" because the
     * tenths are cut rather than rounded, and 5,767,168 gives "5.5MB".
     */
    public static String formatFileSize(long fileSize) {
        long FB = fileSize / 1024;
        if (FB > 0) {
            long GB = fileSize / (1024 * 1024 * 1024);
            if (GB > 0) {
                return GB + "." + (fileSize % (1024 * 1024 * 1024)) * 10 / (1024 * 1024 * 1024) + "GB";
            } else {
                long MB = fileSize / (1024 * 1024);
                if (MB > 0) {
                    return MB + "." + (fileSize % (1024 * 1024)) * 10 / (1024 * 1024) + "MB";
                } else {
                    return FB + "." + (fileSize % 1024) * 10 / (1024) + "KB";
                }
            }
        } else {
            return fileSize + "B";
        }
    }

    /**
     * Sums sizes recursively. A path that is neither a file nor a listable directory, such as a
     * missing one, yields 0.
     */
    public static long getTotalSize(File file) {
        long result = 0;
        if (file.isFile()) {
            result = file.length();
        } else {
            File[] files = file.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        result += getTotalSize(files[i]);
                    } else {
                        result += files[i].length();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the frame chosen by getFrameAtTime() with no time given, or null when the path can't
     * be opened or reading fails; the retriever is released either way.
     */
    public static Bitmap extractVideoFrame(String videoPath) {

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(videoPath);
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            return null;
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens VideoSelectActivity for a result under REQUEST_CODE_SELECT_VIDEO_ALT, so the picked
     * video returns to this activity.
     */
    public static void startVideoSelect(Activity context) {
        Intent albumIntent = new Intent(context, VideoSelectActivity.class);
        boolean isActivity = Activity.class.isInstance(context);
        if (!isActivity) {
            albumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(albumIntent, REQUEST_CODE_SELECT_VIDEO_ALT);
    }

    /**
     * Starts the picker from the fragment, so the result returns to the fragment; the intent is
     * built from the fragment's context.
     */
    public static void startVideoSelectFromFragment(Fragment context) {
        Intent albumIntent = new Intent(context.getContext(), VideoSelectActivity.class);
        // The host activity is checked, so NEW_TASK is added only when the fragment has none.
        boolean isActivity = Activity.class.isInstance(context.getActivity());
        if (!isActivity) {
            albumIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(albumIntent, REQUEST_CODE_SELECT_VIDEO_ALT);
    }


    public static void openVideoSelector(final Activity context) {
        startVideoSelect(context);
    }

    public static void openVideoSelectorFragment(final Fragment context) {
        startVideoSelectFromFragment(context);
    }

    /**
     * Reads the whole file in 50 KB chunks and decodes it with the platform default charset. Any
     * failure while opening or reading is swallowed and yields an empty string.
     */
    public static String readFileAsString(String filePath) throws Exception {

        FileInputStream fis = null;
        ByteArrayOutputStream baos = null;
        try {
            fis = new FileInputStream(filePath);
            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[50 * 1024];
            int count = -1;
            while ((count = fis.read(buffer)) != -1) {
                baos.write(buffer, 0, count);
            }
            return new String(baos.toByteArray());
        } catch (Exception e) {
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (baos != null) {
                    baos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Writes the stream to filePath plus ".temp" and moves it into place only after the whole
     * stream has been copied, so a failed read never replaces an existing target. Returns false
     * for an empty path and true after the copy; any exception during writing is rethrown as a
     * generic download error.
     */
    public static boolean writeStreamToFile(String filePath, InputStream is, DownloadListener downloadListener) throws Exception {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        File reFile = new File(filePath);
        File tmpFile = new File(filePath + ".temp");
        // A temp file left by an earlier attempt is removed, so the new write starts from zero
        // bytes.
        if (tmpFile.isFile()) {
            tmpFile.delete();
        }

        File dir = reFile.getParentFile();
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(tmpFile);
            byte[] buffer = new byte[50 * 1024];
            long fileLen = 0L;
            int count = -1;
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                fileLen += count;
                // Reports the running total, for example 51,200 after the first full buffer and
                // 102,400 after the second, with finished set to false each time.
                if (downloadListener != null) {
                    downloadListener.onProgress(fileLen, false);
                }
            }
            fos.flush();
            // The old target is deleted first, so the rename has no existing file in its way.
            if (reFile.isFile()) {
                reFile.delete();
            }
            tmpFile.renameTo(reFile);
        } catch (Exception e) {
            e.printStackTrace();
            throw new Exception("download Error");
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // The input stream is closed here as well, so passing it in hands it over to this
                // method.
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Encodes the string with the platform default charset and writes it through the same
     * temp-file path with no progress listener.
     */
    public static boolean writeStringToFile(String filePath, String data) throws Exception {
        ByteArrayInputStream bais = new ByteArrayInputStream(data.getBytes());
        return writeStreamToFile(filePath, bais, null);
    }

    /**
     * Returns its argument, so the call can be used inline.
     */
    public static String setCoverUrl(String url) {
        coverUrl = url;
        return url;
    }

    public static String getCoverUrl() {
        return coverUrl;
    }

    /**
     * Uploads the frame through ImageUploadUtil with the given mirror settings. On success each
     * returned URL is stored in turn, so the last one in the list becomes coverUrl, and a failure
     * leaves the previous value in place.
     */
    public static void uploadCoverImage(Context context, MirrorConfig mirrorConfig, Bitmap bitmap) {
        ImageUploadUtil.uploadBitmapWithMirror(context, mirrorConfig, bitmap, new ImageUploadUtil.ListResultListener() {
            @Override
            public void onSuccess(List<String> listUrl) {
                for (String url : listUrl) {
                    setCoverUrl(url);
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

    /**
     * Main route for the three public upload entry points. It checks the network, resolves a
     * content URI through MediaStore or treats any other URI as a file path, uploads a cover
     * frame, and passes the metadata on to uploadVideoFile.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadVideoInternal(final Context context, Uri uri, MirrorConfig mirrorConfig, UploadListener listener, View attachmentView, boolean needCompress) {
        // Without a network only a toast is shown, and the listener gets no callback.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            CxToast.makeText(context, "亲,请检查你的网络连接...").show();
            return;
        }
        String path = uri.toString();
        if (path.startsWith("content://")) {
            ContentResolver resolver = context.getContentResolver();
            // A null cursor, or one with no rows, ends the call with no listener callback.
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String fileTitle;
                    String filePath;
                    int videoLength;
                    long fileLength;
                    try {
                        fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        // This path converts the MediaStore duration from milliseconds to rounded
                        // seconds, matching the file-path branches.
                        videoLength = (int) Math.ceil(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000.0);  // 获取视频时长
                        // As an example of the duration above, 61,500 becomes ceil(61.5) = 62. The
                        // size is taken from the SIZE column, not from the file.
                        fileLength = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));  // 获取视频文件大小
                    } catch (Exception e) {
                        // If any of the four columns is missing, the cursor is closed here and the
                        // file-based fallback in uploadVideoFromUri takes over without mirror
                        // settings.
                        cursor.close();
                        uploadVideoFromUri(uri, context, listener, attachmentView);
                        return;
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        // The cover upload starts before the size and network checks in
                        // uploadVideoFile, so it runs even when the video itself is rejected or
                        // cancelled.
                        uploadCoverImage(context, mirrorConfig, extractVideoFrame(filePath));
                        File videoFile = new File(filePath);
                        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                        uploadVideoFile(context, videoFile, mirrorConfig, videoLength, fileLength, fileTitle, fileType, listener, attachmentView);
                    } else {
                        if (listener != null) {
                            listener.onError("解析视频文件失败!");
                        }
                    }
                }
                // Closed on both the success branch and the empty-path branch; the exception
                // branch has already closed it and returned.
                cursor.close();
            }
        } else {
            // Non-content URIs are treated as file paths. Anything that isn't a regular file, or
            // any failure while reading metadata, ends in the parse-failure message.
            File file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    Bitmap videoFrame = extractVideoFrame(file.getPath());
                    uploadCoverImage(context, mirrorConfig, videoFrame);
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    String duration;
                    try {
                        mmr.setDataSource(uri.getPath());
                        duration = mmr.extractMetadata(9);
                    } finally {
                        mmr.release();
                    }
                    String uriPath = uri.getPath();
                    String filename = uriPath.substring(uriPath.lastIndexOf("/") + 1, uriPath.length());
                    String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                    long fileLength = file.length();
                    long videoLength = (long) Math.ceil(Double.parseDouble(duration) / 1000);
                    String fileTitle = file.getName();
                    uploadVideoFile(context, file,
                            mirrorConfig, videoLength,
                            fileLength, fileTitle, fileType, listener, attachmentView);

                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.onError("解析视频文件失败!");
            }
        }
    }

    /**
     * Uploads without a window, cover or mirror settings, through uploadVideoWithoutProgress.
     * Unlike uploadVideoInternal, it has no network check and reports a missing MediaStore column
     * as an error instead of falling back.
     */
    public static void uploadVideoWithoutMirror(final Context context, Uri uri, UploadListener listener) {
        String path = uri.toString();
        if (path.startsWith("content://")) {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String fileTitle;
                    String filePath;
                    int videoLength;
                    long fileLength;
                    try {
                        fileTitle = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                        videoLength = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));  // 获取视频时长
                        fileLength = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));  // 获取视频文件大小
                    } catch (Exception e) {
                        cursor.close();
                        if (listener != null) {
                            listener.onError("解析视频文件失败!");
                        }
                        return;
                    }
                    if (!TextUtils.isEmpty(filePath)) {
                        File videoFile = new File(filePath);
                        String filename = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                        uploadVideoWithoutProgress(context, videoFile, null,
                                videoLength, fileLength, fileTitle, fileType, listener);
                    } else {
                        if (listener != null) {
                            listener.onError("解析视频文件失败!");
                        }
                    }
                }
                cursor.close();
            }
        } else {
            // Same file-path handling as in uploadVideoInternal, with the duration divided by 1000
            // and rounded up, but no cover frame is extracted.
            File file = new File(uri.getPath());
            if (file.isFile()) {
                try {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    String duration;
                    try {
                        mmr.setDataSource(uri.getPath());
                        duration = mmr.extractMetadata(9);
                    } finally {
                        mmr.release();
                    }
                    String uriPath = uri.getPath();
                    String filename = uriPath.substring(uriPath.lastIndexOf("/") + 1, uriPath.length());
                    String fileType = filename.substring(filename.lastIndexOf(".") + 1, filename.length());
                    long fileLength = file.length();
                    long videoLength = (long) Math.ceil(Double.parseDouble(duration) / 1000);
                    String fileTitle = file.getName();
                    uploadVideoWithoutProgress(context, file,
                            null, videoLength,
                            fileLength, fileTitle, fileType, listener);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (listener != null) {
                listener.onError("解析视频文件失败!");
            }
        }
    }

    public void setCompressListener(CompressListener listener) {
        this.compressListener = listener;
    }

    public static VideoUploadWindow getUploadDialog() {
        return uploadDialog;
    }

    /**
     * Returns its argument; called from onProgress and from the close action set in
     * showUploadDialog.
     */
    public static int setUploadProgress(int progress) {
        uploadProgress = progress;
        return progress;
    }

    public static int setUploadTotal(int total) {
        uploadTotal = total;
        return total;
    }

    /**
     * Same as uploadLocalVideo with needCompress set to true and no mirror config.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static void uploadCompressedVideo(final Context context, Uri uri, UploadListener listener, View attachmentView) {
        uploadVideoInternal(context, uri, null, listener, attachmentView, true);
    }
}
