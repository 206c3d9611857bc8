package app.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import com.elnoren.android.file.UriFile;
import com.elnoren.android.media.MediaMetadata;
import com.elnoren.android.provider.columns.MediaColumns;
import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.gartetor.util.ImageLoader2;

import app.file.AppDirectories;
import app.file.FileExtensionUtils;
import app.file.FileUtils2;
import app.media.MediaStoreUtils;
import app.util4.CommonUtils2;

import java.io.File;
import java.io.IOException;

public class VideoAttachmentFactory {
    /**
     * Bound to the main looper so the invalid-file toast can be raised from whatever thread calls
     * createVideoAttachment.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static UploadAttachment createVideoAttachment(Context context, UriFile uriFile, String id, int from) {
        if (uriFile == null || uriFile.getUri() == null) return null;

        String name = uriFile.getName();
        String ext = FileExtensionUtils.getExtension(uriFile.getName());
        long length = uriFile.length();
        Uri srcUri = uriFile.getUri();

        double duration = 0;
        boolean isValid = true;
        // A media-store source is valid only if its row can be queried; a duration of 0 there
        // falls back to reading the file's own metadata.
        if (UriFile.isMediaUri(uriFile.getUri())) {
            //媒体库
            MediaColumns mediaColumns = MediaStoreUtils.queryMediaColumns(context, srcUri, MediaColumns.SIMPLE_PROJECTION);
            if (mediaColumns == null) {
                isValid = false;
            } else {
                duration = mediaColumns.getDuration() / 1000L;
                if (duration == 0) {
                    duration = getVideoDuration(context, srcUri);
                }
            }
        } else if (UriFile.isFileUri(srcUri)) {
            //本地文件
            String filePath = srcUri.getPath();
            if (!CommonUtils2.isNotBlank(filePath) || !new File(filePath).exists()) {
                isValid = false;
            } else {
                duration = getVideoDuration(context, srcUri);
            }
        } else {
            isValid = false;
        }

        if (isValid) {
            Attachment att = new Attachment();
            // The type 29 is set both on the Attachment and on its UploadAttachment wrapper.
            att.setAttachmentType(29);
            AttVideo attachmentObject = new AttVideo();
            attachmentObject.setFileLength(length);
            attachmentObject.setFile_path(srcUri.toString());
            attachmentObject.setFileTitle(name);
            attachmentObject.setVideoLength((long) Math.ceil(duration));
            attachmentObject.setType(ext);
            fillVideoMetadata(context, srcUri, attachmentObject);
            att.setAtt_video(attachmentObject);

            UploadAttachment videoUpload = new UploadAttachment();
            videoUpload.setAttachment(att);
            videoUpload.setAttachmentType(29);
            videoUpload.setIsUploaded(0);
            videoUpload.setId(id);
            videoUpload.setFrom(from);
            return videoUpload;
        } else {
            // Posting to mainHandler shows the toast on the main thread whichever thread runs this
            // method, while null is returned at once.
            mainHandler.post(() -> showInvalidVideoToast(context));
            return null;
        }
    }

    /**
     * Reads METADATA_KEY_DURATION, which MediaMetadataRetriever gives in milliseconds, and
     * truncates it to whole seconds, so "12345" becomes 12.345 and then 12. Any failure, such as a
     * Uri that cannot be opened or a missing duration, is printed and yields 0.
     */
    public static long getVideoDuration(Context context, Uri srcUri) {
        MediaMetadataRetriever mAudioMediaMetadataRetriever = null;
        double duration = 0;
        ParcelFileDescriptor pfd = null;
        try {
            mAudioMediaMetadataRetriever = new MediaMetadataRetriever();
            pfd = context.getContentResolver().openFileDescriptor(srcUri, "r");
            mAudioMediaMetadataRetriever.setDataSource(pfd.getFileDescriptor());
            String durationStr = mAudioMediaMetadataRetriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = Double.parseDouble(durationStr);
            duration = duration / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mAudioMediaMetadataRetriever != null) {
                try {
                    mAudioMediaMetadataRetriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (long) duration;
    }

    public static void showInvalidVideoToast(Context context) {
        CxToast.makeText(context, "无效视频文件").show();
    }

    /**
     * Width and height come from MediaMetadata; a frame of the video is saved as a quality-100
     * JPEG with a generated name under the external cache's images directory, and its path becomes
     * the cover only if saving succeeded.
     */
    public static void fillVideoMetadata(Context context, Uri uri, AttVideo video) {
        MediaMetadata metadata = MediaMetadata.extract(context, uri);
        video.setVideoWidth(metadata.videoWidth);
        video.setVideoHeight(metadata.videoHeight);
        Bitmap bitmap = MediaMetadata.getVideoFrameAtTime(context, uri);
        if (bitmap != null) {
            String imagePath = new File(AppDirectories.getExternalCacheDirectory(context).createDirectory("images").getDirectory(),
                    FileUtils2.generateFileName(".jpg")).getAbsolutePath();
            if (ImageLoader2.saveBitmap(bitmap, imagePath, Bitmap.CompressFormat.JPEG, 100)) {
                video.setCoverUrl(imagePath);
            }
            // The bitmap is recycled whether or not saving worked, so it must not be used after
            // this.
            bitmap.recycle();
        }
    }
}
