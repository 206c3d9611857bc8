/*
 * Builds video attachment objects from a picked Uri. For content Uris the path, title, size,
 * duration and extension come from the media store row, and for other Uris from the file and
 * MediaMetadataRetriever. Both factories reject a missing file with a toast posted to the main
 * thread. They then fill an AttVideo, add width, height and a JPEG cover through fillVideoInfo,
 * and wrap it in an Attachment of type 29. createVideoAttachment also rejects files over 200 MB
 * and returns the Attachment. createUploadAttachment skips the size check and wraps the Attachment
 * in an UploadAttachment marked not uploaded.
 */
package com.elnoren.mobile.util;

import com.gartetor.util.StringUtils3;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import resource.cache.CacheFileUtil;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;
import java.io.IOException;

public class VideoAttachmentHelper {

    /**
     * Main-thread handler used to show the rejection toasts from whichever thread calls the
     * factories.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Returns null for a null Uri, a file that can't be found, or one over the size limit; a found
     * file always yields an Attachment, even when metadata failed and title, size or duration keep
     * their defaults of empty or zero.
     */
    public static Attachment createVideoAttachment(final Context context, Uri uri) {
        if (uri == null)
            return null;

        File file = null;
        String title = "";
        double videoLength = 0;
        long length = 0;
        String suffix = "";
        // Content Uris are read from the media store row first; any other Uri is treated as a path
        // on disk.
        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            // A null cursor or one with no rows leaves file null, which the check below rejects as
            // invalid.
            if (cursor != null && cursor.moveToFirst()) {
                try {
                    // getColumnIndexOrThrow throws when the provider lacks a column, sending the
                    // read into the catch block, which takes a path from StringUtils3.getPath and
                    // reads metadata from the file instead.
                    title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                    // MediaStore duration is in milliseconds and, as in the fallback, is divided
                    // by 1000.
                    videoLength = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000.0;
                    length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                    // An empty DATA path leaves file null, so the Uri is rejected below even
                    // though the other columns were read.
                    if (!TextUtils.isEmpty(filePath)) {
                        file = new File(filePath);
                        // The extension is what follows the last dot of the last path segment:
                        // "/x/clip.mp4" gives "clip.mp4" and then "mp4"; a name without a dot is
                        // kept whole, since lastIndexOf returns -1 and substring starts at 0.
                        suffix = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                        suffix = suffix.substring(suffix.lastIndexOf(".") + 1, suffix.length());
                    }
                    cursor.close();
                } catch (Exception e) {
                    // The cursor is closed before the fallback, so it is released on both the
                    // normal and the fallback path.
                    cursor.close();
                    String filePath = StringUtils3.getPath(context, uri);
                    file = new File(filePath);
                    if (file.isFile()) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            // Fields are assigned one by one, so a failure partway through keeps
                            // whatever was already set, including values read from the cursor, and
                            // the exception is only printed.
                            mmr.setDataSource(filePath);
                            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            // Here the extension comes from the Uri's own path rather than the
                            // resolved file path, so it follows the Uri's last segment.
                            suffix = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                            suffix = suffix.substring(suffix.lastIndexOf(".") + 1, suffix.length());
                            title = file.getName();
                            length = file.length();
                            videoLength = Double.parseDouble(duration) / 1000.0;
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        } finally {
                            try {
                                // The retriever is released in finally whether or not reading
                                // succeeded; a release failure is only printed.
                                mmr.release();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            } else if (cursor != null) {
                cursor.close();
            }
        } else {
            // The Uri path is used as is; a path naming a directory or a missing file fails isFile
            // and is rejected below.
            file = new File(uri.getPath());
            if (file.isFile()) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(uri.getPath());
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    suffix = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1, uri.getPath().length());
                    suffix = suffix.substring(suffix.lastIndexOf(".") + 1, suffix.length());
                    title = file.getName();
                    length = file.length();
                    videoLength = Double.parseDouble(duration) / 1000.0;
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        mmr.release();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Rejects with null; the toast is posted, so it appears after this method has returned.
        if (file == null || !file.isFile()) {
            mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    CxToast.makeText(context, "无效视频文件").show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return null;
        }
        // 200M
        if (file.length() > 209715200L) {
            mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    CxToast.makeText(context, "视频文件超过200M").show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });

            return null;
        }
        Attachment attachment = new Attachment();
        // Both factories use type code 29 for the video attachment.
        attachment.setAttachmentType(29);

        AttVideo attVideo = new AttVideo();
        // The stored size comes from the media store or file length gathered above, while the
        // limit check used file.length(), so for content Uris the two can differ.
        attVideo.setFileLength(length);
        attVideo.setFile_path(file.getPath());
        attVideo.setFileTitle(title);
        // Seconds are rounded up, so 12.345 becomes 13, and a duration that was never read stays
        // 0.
        attVideo.setVideoLength((long) Math.ceil(videoLength));
        attVideo.setType(suffix);
        // fillVideoInfo runs synchronously, decoding a frame and writing the cover file before the
        // attachment is returned.
        fillVideoInfo(context, file.getPath(), attVideo);
        attachment.setAtt_video(attVideo);
        return attachment;

    }

    /**
     * Same lookup as createVideoAttachment but without the size limit; the result carries the
     * caller's cid and from values and starts with isUploaded set to 0.
     */
    public static UploadAttachment createUploadAttachment(Context context, Uri uri, String cid, int from) {
        if (uri == null) {
            return null;
        }

        File file = null;
        String title = "";
        double videoLength = 0;
        long length = 0;
        String suffix = "";

        if (uri.toString().startsWith("content://")) {
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            // Here the cursor's null check and its final close sit outside the row read; a null
            // cursor or one with no rows still leaves file null.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    try {
                        title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                        String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
                        videoLength = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION)) / 1000.0;
                        length = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
                        if (!TextUtils.isEmpty(filePath)) {
                            file = new File(filePath);
                            suffix = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());
                            suffix = suffix.substring(suffix.lastIndexOf(".") + 1, suffix.length());
                        }
                        cursor.close();
                    } catch (Exception e) {
                        String filePath = StringUtils3.getPath(context, uri);
                        file = new File(filePath);
                        if (file.isFile()) {
                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(filePath);
                                String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                suffix = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1,
                                        uri.getPath().length());
                                suffix = suffix.substring(suffix.lastIndexOf(".") + 1,
                                        suffix.length());
                                title = file.getName();
                                length = file.length();
                                videoLength = Double.parseDouble(duration) / 1000.0;
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            } finally {
                                try {
                                    mmr.release();
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                            }
                        }
                    }

                }
                // Closing here covers the catch path and an empty cursor as well as a read row;
                // any error from closing is swallowed.
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        } else {
            file = new File(uri.getPath());
            if (file.isFile()) {
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(uri.getPath());
                    String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    suffix = uri.getPath().substring(uri.getPath().lastIndexOf("/") + 1,
                            uri.getPath().length());
                    suffix = suffix.substring(suffix.lastIndexOf(".") + 1, suffix.length());
                    title = file.getName();
                    length = file.length();
                    videoLength = Double.parseDouble(duration) / 1000.0;
                } catch (Exception e1) {
                    e1.printStackTrace();
                } finally {
                    try {
                        mmr.release();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        // Rejected the same way as in createVideoAttachment; this method has no size limit.
        if (file == null || !file.isFile()) {
            mainHandler.post(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    CxToast.makeText(context, "无效视频文件").show();
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            });
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);

        AttVideo attVideo = new AttVideo();
        attVideo.setFileLength(length);
        attVideo.setFile_path(file.getPath());
        attVideo.setFileTitle(title);
        attVideo.setVideoLength((long) Math.ceil(videoLength));
        attVideo.setType(suffix);
        fillVideoInfo(context, file.getPath(), attVideo);
        attachment.setAtt_video(attVideo);
        // The Attachment built as in createVideoAttachment is wrapped here, and both it and the
        // wrapper get type 29.
        UploadAttachment ua = new UploadAttachment();
        ua.setAttachment(attachment);
        ua.setAttachmentType(29);
        ua.setIsUploaded(0);
        ua.setId(cid);
        ua.setFrom(from);
        return ua;
    }

    /**
     * Sets width and height from MediaMetadata, then saves one video frame as a JPEG at the path
     * CacheFileUtil.getPrefixedImagePath builds from the video path and "cover_"; coverUrl is set
     * only when saving succeeds, and a null frame leaves it unset.
     */
    public static void fillVideoInfo(Context context, String path, AttVideo attVideo) {
        Uri fileUri = Uri.fromFile(new File(path));

        MediaMetadata metadata = MediaMetadata.extract(context, fileUri);
        attVideo.setVideoWidth(metadata.videoWidth);
        attVideo.setVideoHeight(metadata.videoHeight);

        // 生成视频封面
        Bitmap frame = MediaMetadata.getVideoFrameAtTime(context, fileUri);
        if (frame != null) {
            String outputPath = CacheFileUtil.getPrefixedImagePath(path, "cover_");
            // Quality 100 is the top of the 0 to 100 JPEG scale.
            if (ImageLoader2.saveBitmap(frame, outputPath, Bitmap.CompressFormat.JPEG, 100)) {
                attVideo.setCoverUrl(outputPath);
            }
            // The bitmap is recycled whether or not saving worked, so it must not be used after
            // this point.
            frame.recycle();
        }
    }
}
