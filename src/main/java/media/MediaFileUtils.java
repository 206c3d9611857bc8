package media;

import android.content.Context;
import android.net.Uri;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.elnoren.android.media.MediaMetadata;

/**
 * Sizes for transcoding a video: the output frame for an accepted resolution (540, 720, 1080: the
 * shorter side), the bitrate scaled to that frame, and the file size that a transcode would give.
 */
public class MediaFileUtils {

    /** Keeps the aspect ratio; only shrinks, so the shorter side is at most acceptSize. Even sides. */
    @NonNull
    public static Size computeTargetSize(int width, int height, int acceptSize) {
        if (width <= 0 || height <= 0) {
            return new Size(0, 0);
        }
        int shorter = Math.min(width, height);
        if (acceptSize <= 0 || shorter <= acceptSize) {
            return new Size(width & ~1, height & ~1);
        }
        float scale = acceptSize / (float) shorter;
        int w = Math.round(width * scale) & ~1;
        int h = Math.round(height * scale) & ~1;
        return new Size(w, h);
    }

    /**
     * The source bitrate scaled by the pixel count of the output frame; never above the source's.
     * With no source bitrate known, 3 bits a pixel (at 30 frames) of the output frame.
     */
    public static int computeBitrate(int srcWidth, int srcHeight, int srcBitrate, int outWidth, int outHeight) {
        long outPixels = (long) outWidth * outHeight;
        long srcPixels = (long) srcWidth * srcHeight;
        if (srcBitrate <= 0 || srcPixels <= 0) {
            return (int) Math.min(Integer.MAX_VALUE, outPixels * 3 * 30 / 10);
        }
        long scaled = srcBitrate * outPixels / srcPixels;
        return (int) Math.min(srcBitrate, scaled);
    }

    /** Bytes the video would take after a transcode at acceptSize: bitrate times duration. */
    @WorkerThread
    public static long getFileSize(@NonNull Context context, @NonNull Uri uri, int acceptSize) {
        MediaMetadata metadata = MediaMetadata.extract(context, uri);
        Size size = computeTargetSize(metadata.videoWidth, metadata.videoHeight, acceptSize);
        int bitrate = computeBitrate(metadata.videoWidth, metadata.videoHeight, metadata.bitrate,
                size.getWidth(), size.getHeight());
        return (long) bitrate * metadata.duration / 8000L;
    }
}
