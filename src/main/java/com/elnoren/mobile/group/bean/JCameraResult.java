/*
 * Holds the result a camera screen hands back: a mode int, a single image or video Uri, two lists
 * of Uris and an OCR string, all carried as one Parcelable. writeToParcel and the Parcel
 * constructor use the same six-field order, so both must change together.
 */
package com.elnoren.mobile.group.bean;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class JCameraResult implements Parcelable {

    private int optMode;
    private Uri imageUri;
    private Uri videoUri;
    private List<Uri> imageUris;

    private List<Uri> mediaUris;

    private String ocrResult;

    public JCameraResult() {
    }

    public int getOptMode() {
        return optMode;
    }

    public void setOptMode(int optMode) {
        this.optMode = optMode;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }

    public List<Uri> getImageUris() {
        return imageUris;
    }

    public void setImageUris(List<Uri> imageUris) {
        this.imageUris = imageUris;
    }

    public List<Uri> getMediaUris() {
        return mediaUris;
    }

    public void setMediaUris(List<Uri> mediaUris) {
        this.mediaUris = mediaUris;
    }

    public String getOcrResult() {
        return ocrResult;
    }

    public void setOcrResult(String ocrResult) {
        this.ocrResult = ocrResult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.optMode);
        // writeParcelable records each Uri's concrete class, which is why the reader passes Uri's
        // class loader. A null Uri comes back as null.
        dest.writeParcelable(this.imageUri, flags);
        dest.writeParcelable(this.videoUri, flags);
        // writeTypedList writes elements without class names. A null list is written as length -1,
        // which createTypedArrayList turns back into null.
        dest.writeTypedList(this.imageUris);
        dest.writeTypedList(this.mediaUris);
        dest.writeString(this.ocrResult);
    }

    public JCameraResult(Parcel in) {
        this.optMode = in.readInt();
        this.imageUri = in.readParcelable(Uri.class.getClassLoader());
        this.videoUri = in.readParcelable(Uri.class.getClassLoader());
        // Each list is rebuilt through Uri.CREATOR as an ArrayList, whatever List implementation
        // was set before parcelling.
        this.imageUris = in.createTypedArrayList(Uri.CREATOR);
        this.mediaUris = in.createTypedArrayList(Uri.CREATOR);
        this.ocrResult = in.readString();
    }

    public static final Creator<JCameraResult> CREATOR = new Creator<JCameraResult>() {
        @Override
        public JCameraResult createFromParcel(Parcel source) {
            return new JCameraResult(source);
        }

        @Override
        public JCameraResult[] newArray(int size) {
            return new JCameraResult[size];
        }
    };
}
