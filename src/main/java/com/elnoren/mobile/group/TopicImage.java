/*
 * Parcelable data holder for one image used with a topic. It holds a remote URL with width and
 * height, a second image string with its own height and width, and a preview config. It also holds
 * a position, a code string, a local path, an upload-original flag, an ImageObject and a file Uri.
 * The accessors only get and set fields. The parcel methods write and read the thirteen fields in
 * one fixed order.
 */
package com.elnoren.mobile.group;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;

public class TopicImage implements Parcelable {

    private String imgUrl;
    private int width;
    private int height;
    private String litimg;
    private int litHeight;
    private int litWidth;
    private PreviewConfig config;
    private int position;
    private String localPath;
    private boolean isUploadOriginal;
    private ImageObject imageObject;
    private Uri fileUri;
    /**
     * Public as well as having a getter and setter, so callers can also change it directly.
     */
    public String code;

    public TopicImage() {
    }

    public String getCode() {
        return code;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public int getHeight() {
        return height;
    }

    public ImageObject getImageObject() {
        return imageObject;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getLitHeight() {
        return litHeight;
    }

    public int getLitWidth() {
        return litWidth;
    }

    public String getLitimg() {
        return litimg;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setImageObject(ImageObject imageObject) {
        this.imageObject = imageObject;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setLitHeight(int litHeight) {
        this.litHeight = litHeight;
    }

    public void setLitWidth(int litWidth) {
        this.litWidth = litWidth;
    }

    public void setLitimg(String litimg) {
        this.litimg = litimg;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imgUrl);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.litimg);
        // litHeight is written before litWidth, the reverse of the width/height order above. The
        // constructor reads in this same order, so changing only one side would swap the two
        // values.
        dest.writeInt(this.litHeight);
        dest.writeInt(this.litWidth);
        // writeParcelable stores the class name with the object, so a null config is allowed and
        // comes back as null.
        dest.writeParcelable(this.config, flags);
        dest.writeInt(this.position);
        dest.writeString(this.code);
        dest.writeString(this.localPath);
        // Stores the boolean as one byte, 1 for true and 0 for false.
        dest.writeByte(this.isUploadOriginal ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.imageObject, flags);
        dest.writeParcelable(this.fileUri, flags);
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added to one method
     * must be added at the same place in the other.
     */
    public TopicImage(Parcel in) {
        this.imgUrl = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.litimg = in.readString();
        this.litHeight = in.readInt();
        this.litWidth = in.readInt();
        // Each nested Parcelable is read with its own class's loader, so the framework can find
        // and build that class.
        this.config = in.readParcelable(PreviewConfig.class.getClassLoader());
        this.position = in.readInt();
        this.code = in.readString();
        this.localPath = in.readString();
        // Any non-zero byte reads back as true.
        this.isUploadOriginal = in.readByte() != 0;
        this.imageObject = in.readParcelable(ImageObject.class.getClassLoader());
        this.fileUri = in.readParcelable(Uri.class.getClassLoader());
    }

    public static final Parcelable.Creator<TopicImage> CREATOR = new Parcelable.Creator<TopicImage>() {
        @Override
        public TopicImage createFromParcel(Parcel source) {
            return new TopicImage(source);
        }

        @Override
        public TopicImage[] newArray(int size) {
            return new TopicImage[size];
        }
    };
}
