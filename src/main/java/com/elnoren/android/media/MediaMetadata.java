/*
 * Reads video metadata from a Uri with MediaMetadataRetriever and builds an immutable, Parcelable
 * MediaMetadata through its Builder; it can also grab a single frame as a Bitmap. extract fills
 * the builder field by field, and a failure stops further reads but still returns whatever was
 * set. Parcel writing and reading must keep the same field order.
 */
package com.elnoren.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.IOException;


public class MediaMetadata implements Parcelable {

  /**
   * Android uses this to rebuild instances from a Parcel; it delegates to the Parcel constructor.
   */
  public static final Creator<MediaMetadata> CREATOR = new Creator<MediaMetadata>() {
    @Override
    public MediaMetadata createFromParcel(Parcel source) {
      return new MediaMetadata(source);
    }

    @Override
    public MediaMetadata[] newArray(int size) {
      return new MediaMetadata[size];
    }
  };
  public final long duration;        //总播放时长，以毫秒为单位
  /**
   * Value as reported under METADATA_KEY_BITRATE, or 0 when absent.
   */
  public final int bitrate;
  /**
   * metaVideoWidth and metaVideoHeight are the dimensions as stored in the file, before any
   * rotation swap.
   */
  public final int metaVideoWidth;
  public final int metaVideoHeight;
  /**
   * videoWidth and videoHeight are the displayed dimensions, with width and height swapped for 90
   * or 270 degree rotation.
   */
  public final int videoWidth;
  public final int videoHeight;
  public final int videoRotation; // 视频需要旋转几度才能正方向

  /**
   * Blocking, so it must run off the main thread. Any exception, including a NumberFormatException
   * from a non-numeric field, is printed and ends the reads. Fields not yet set stay 0: if the
   * rotation read fails, rotation, video size, duration and bitrate all stay 0, while the meta
   * size keeps its values.
   */
  @NonNull
  @WorkerThread
  public static MediaMetadata extract(@NonNull Context context, @NonNull Uri mediaUri) {
    Builder builder = new Builder();
    try (MediaMetadataRetriever retriever = new MediaMetadataRetriever()) {
      retriever.setDataSource(context, mediaUri);
      String sWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
      int mediaWidth = sWidth != null ? Integer.parseInt(sWidth) : 0;
      builder.setMetaVideoWidth(mediaWidth);
      String sHeight = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
      int mediaHeight = sHeight != null ? Integer.parseInt(sHeight) : 0;
      builder.setMetaVideoHeight(mediaHeight);
      // The rotation is read and given to the builder as videoRotation.
      String sRotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
      int videoRotation = sRotation != null ? Integer.parseInt(sRotation) : 0;
      builder.setVideoRotation(videoRotation);
      // 这里如果视频旋转的角度是90或者270度，那么描述的文档中，将宽和高进行置换
      // 最终声明的 videoWidth/videoHeight 是在屏幕播放的时候的尺寸
      int videoWidth = mediaWidth;
      int videoHeight = mediaHeight;
      // Example: 1920x1080 with rotation 90 gives videoWidth 1080 and videoHeight 1920, while meta
      // stays 1920x1080; 0 or 180 leave them unchanged.
      if (videoRotation == 90 || videoRotation == 270) {
        videoHeight = mediaWidth;
        videoWidth = mediaHeight;
      }
      builder.setVideoWidth(videoWidth);
      builder.setVideoHeight(videoHeight);
      String sDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
      // Parsed as long, unlike the other fields, to match the long duration field.
      long duration = sDuration != null ? Long.parseLong(sDuration) : 0;
      builder.setDuration(duration);
      String sBitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
      int bitrate = sBitrate != null ? Integer.parseInt(sBitrate) : 0;
      builder.setBitrate(bitrate);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    return builder.build();
  }

  /**
   * Returns null when the source cannot be opened or no frame is available; also blocking.
   */
  @Nullable
  @WorkerThread
  public static Bitmap getVideoFrameAtTime(@NonNull Context context, @NonNull Uri mediaUri) {
    MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
    Bitmap result = null;
    try {
      mediaMetadataRetriever.setDataSource(context, mediaUri);
      result = mediaMetadataRetriever.getFrameAtTime();
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      try {
        mediaMetadataRetriever.release();
      } catch (IOException ex) {
        ex.printStackTrace();
      }
    }
    return result;
  }

  @Override
  public int describeContents() {
    // 0 because this object holds only primitive values and no file descriptors.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(this.videoWidth);
    dest.writeInt(this.videoHeight);
    dest.writeInt(this.videoRotation);
    dest.writeInt(this.metaVideoWidth);
    dest.writeInt(this.metaVideoHeight);
    dest.writeLong(this.duration);
    dest.writeInt(this.bitrate);
  }

  /**
   * Private so instances come only from the Builder or a Parcel; values are copied, so later
   * builder changes do not affect a built object.
   */
  private MediaMetadata(Builder builder) {
    this.videoWidth = builder.videoWidth;
    this.videoHeight = builder.videoHeight;
    this.metaVideoWidth = builder.metaVideoWidth;
    this.metaVideoHeight = builder.metaVideoHeight;
    this.videoRotation = builder.videoRotation;
    this.duration = builder.duration;
    this.bitrate = builder.bitrate;
  }

  public MediaMetadata(Parcel in) {
    this.videoWidth = in.readInt();
    this.videoHeight = in.readInt();
    this.videoRotation = in.readInt();
    this.metaVideoWidth = in.readInt();
    this.metaVideoHeight = in.readInt();
    this.duration = in.readLong();
    this.bitrate = in.readInt();
  }

  /**
   * Every field starts at 0 until its setter is called, and each setter returns this for chaining.
   */
  public static class Builder {
    private int videoWidth;
    private int videoHeight;
    private int metaVideoWidth;
    private int metaVideoHeight;
    private int videoRotation; // 视频需要旋转几度才能正方向
    private long duration;
    private int bitrate;

    /**
     * Can be called repeatedly; each call creates a new MediaMetadata from the current values.
     */
    public MediaMetadata build() {
      return new MediaMetadata(this);
    }

    public Builder setVideoWidth(int videoWidth) {
      this.videoWidth = videoWidth;
      return this;
    }

    public Builder setVideoHeight(int videoHeight) {
      this.videoHeight = videoHeight;
      return this;
    }

    public Builder setVideoRotation(int videoRotation) {
      this.videoRotation = videoRotation;
      return this;
    }

    public Builder setDuration(long duration) {
      this.duration = duration;
      return this;
    }

    public Builder setBitrate(int bitrate) {
      this.bitrate = bitrate;
      return this;
    }

    public Builder setMetaVideoWidth(int metaVideoWidth) {
      this.metaVideoWidth = metaVideoWidth;
      return this;
    }

    public Builder setMetaVideoHeight(int metaVideoHeight) {
      this.metaVideoHeight = metaVideoHeight;
      return this;
    }
  }

}
