/*
 * Holds one media entry (image, video or other file) with its local paths, server URL, size,
 * dimensions, selection flags and upload state, and carries it between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor handle the same 22 fields in the same
 * order, and CREATOR rebuilds items through that constructor. A field added to one side must be
 * added at the same position on the other, or every later read gets the wrong value. mediaType
 * starts as an ordinal of the nested MEDIATYPE enum.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.gartetor.common.PreviewConfig;
import com.gartetor.common.PreviewResult;

/**
 * 媒体对象
 */
public class AlbumItem implements Parcelable {
    /**
     * 选择的类型
     * SELECT_TYPE_IMAGE 已经选择的已添加的图片
     * SELECT_TYPE_ADD 添加图片按钮
     * SELECT_TYPE_GALLERY 历史相册选择的图片
     * SELECT_TYPE_TAKE_PHOTO 拍照选择的图片
     */
    private int selectType;

    /**
     * 媒体文件类型
     */
    private int mediaType = MEDIATYPE.TYPE_PICTURE.ordinal();

    /**
     * 图片id
     */
    private String id;
    /**
     * 用作展示的图片路径
     */
    private String thumbPath;
    /**
     * 原图路径
     */
    private String mediaPath;
    /**
     * 服务器返回的路径
     */
    private String mediaUrl;
    /**
     * 服务器返回的该图片的超时时间
     */
    private long tokenTime;
    /**
     * Bitmap对象
     */
    private Bitmap bitmap;
    /**
     * 是否被选中
     */
    private boolean isSelected = false;
    /**
     * 是否是网络图片路径
     */
    private boolean isFromServer = false;
    /**
     * 媒体上传是否需要原图
     */
    private boolean isUploadOriginal;
    /**
     * 选择图片的配置参数
     */
    private PreviewConfig            config;
    /**
     * 转码结果回调
     */
    private PreviewResult result;
    /**
     * 媒体文件大小
     */
    private long        size;
    /**
     * 媒体文件宽
     */
    private int         width;
    /**
     * 媒体文件高
     */
    private int         height;

    /**
     * 第三方来源类型
     */
    private String otherTag;

    /**
     * 媒体文件时长
     */
    private long duration;

    /**
     * 文件类型，如：doc、ppt等
     */
    private String suffix;

    /**
     * 文件名称
     */
    private String fileTitle;

    /**
     * 媒体对象上传的状态
     */
    private int uploadStatus;

    /**
     * 媒体对象上传的进度
     */
    private int progress;

    /**
     * Returns 0 because no field needs special marshalling flags such as a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is the wire format: selectType, mediaType, id, thumbPath, mediaPath,
        // mediaUrl, tokenTime, bitmap, the three flags, config, result, size, width, height,
        // otherTag, duration, suffix, fileTitle, uploadStatus, progress. The Parcel constructor
        // must read the same sequence.
        dest.writeInt(this.selectType);
        dest.writeInt(this.mediaType);
        dest.writeString(this.id);
        dest.writeString(this.thumbPath);
        dest.writeString(this.mediaPath);
        dest.writeString(this.mediaUrl);
        dest.writeLong(this.tokenTime);
        // A null bitmap is written as a null marker and reads back as null; a non-null one is
        // written into the parcel itself.
        dest.writeParcelable(this.bitmap, flags);
        // Each boolean goes out as one byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isFromServer ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isUploadOriginal ? (byte) 1 : (byte) 0);
        // config and result are written with their class names so readParcelable can rebuild them;
        // either may be null.
        dest.writeParcelable(this.config, flags);
        dest.writeParcelable(this.result, flags);
        dest.writeLong(this.size);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.otherTag);
        dest.writeLong(this.duration);
        dest.writeString(this.suffix);
        dest.writeString(this.fileTitle);
        dest.writeInt(this.uploadStatus);
        dest.writeInt(this.progress);
    }

    /**
     * Leaves selectType at 0 and mediaType at the TYPE_PICTURE ordinal, which is 1 because
     * TYPE_CAMERA is 0.
     */
    public AlbumItem() {
    }

    /**
     * Sets only selectType; every other field keeps its default, so mediaType is 1.
     */
    public AlbumItem(int selectType) {
        this.selectType = selectType;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public PreviewConfig getConfig() {
        return config;
    }

    public long getDuration() {
        return duration;
    }

    public String getFileTitle() {
        return fileTitle;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public int getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public String getOtherTag() {
        return otherTag;
    }

    public int getProgress() {
        return progress;
    }

    public PreviewResult getResult() {
        return result;
    }

    public int getSelectType() {
        return selectType;
    }

    public long getSize() {
        return size;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public long getTokenTime() {
        return tokenTime;
    }

    public int getUploadStatus() {
        return uploadStatus;
    }

    public int getWidth() {
        return width;
    }

    public boolean isFromServer() {
        return isFromServer;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isUploadOriginal() {
        return isUploadOriginal;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setConfig(PreviewConfig config) {
        this.config = config;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setFileTitle(String fileTitle) {
        this.fileTitle = fileTitle;
    }

    public void setFromServer(boolean fromServer) {
        isFromServer = fromServer;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    /**
     * Stored as given with no range check; a value outside 0 to 2 matches no MEDIATYPE constant.
     */
    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setOtherTag(String otherTag) {
        this.otherTag = otherTag;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setResult(PreviewResult result) {
        this.result = result;
    }

    public void setSelectType(int selectType) {
        this.selectType = selectType;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTokenTime(long tokenTime) {
        this.tokenTime = tokenTime;
    }

    public void setUploadOriginal(boolean uploadOriginal) {
        isUploadOriginal = uploadOriginal;
    }

    public void setUploadStatus(int uploadStatus) {
        this.uploadStatus = uploadStatus;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        // Several labels differ from the field names (imageId for id, thumbnailPath for thumbPath,
        // imagePath for mediaPath, imgUrl for mediaUrl). mediaType, duration, suffix, fileTitle,
        // uploadStatus and progress are not printed.
        return "AlbumItem{" +
                "selectType=" + selectType +
                ", imageId='" + id + '\'' +
                ", thumbnailPath='" + thumbPath + '\'' +
                ", imagePath='" + mediaPath + '\'' +
                ", imgUrl='" + mediaUrl + '\'' +
                ", tokenTime=" + tokenTime +
                ", bitmap=" + bitmap +
                ", isSelected=" + isSelected +
                ", isFromServer=" + isFromServer +
                ", isUploadOriginal=" + isUploadOriginal +
                ", config=" + config +
                ", result=" + result +
                ", size=" + size +
                ", width=" + width +
                ", height=" + height +
                ", otherTag='" + otherTag + '\'' +
                '}';
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The class loaders for
     * Bitmap, PreviewConfig and PreviewResult resolve the class names written by writeParcelable.
     */
    public AlbumItem(Parcel in) {
        this.selectType = in.readInt();
        this.mediaType = in.readInt();
        this.id = in.readString();
        this.thumbPath = in.readString();
        this.mediaPath = in.readString();
        this.mediaUrl = in.readString();
        this.tokenTime = in.readLong();
        this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
        this.isSelected = in.readByte() != 0;
        this.isFromServer = in.readByte() != 0;
        this.isUploadOriginal = in.readByte() != 0;
        this.config = in.readParcelable(PreviewConfig.class.getClassLoader());
        this.result = in.readParcelable(PreviewResult.class.getClassLoader());
        this.size = in.readLong();
        this.width = in.readInt();
        this.height = in.readInt();
        this.otherTag = in.readString();
        this.duration = in.readLong();
        this.suffix = in.readString();
        this.fileTitle = in.readString();
        this.uploadStatus = in.readInt();
        this.progress = in.readInt();
    }

    /**
     * createFromParcel delegates to the Parcel constructor, and newArray allocates an empty array
     * of the requested length for typed-array reads.
     */
    public static final Parcelable.Creator<AlbumItem> CREATOR = new Creator<AlbumItem>() {
        @Override
        public AlbumItem createFromParcel(Parcel source) {
            return new AlbumItem(source);
        }

        @Override
        public AlbumItem[] newArray(int size) {
            return new AlbumItem[size];
        }
    };

    /**
     * Ordinals follow declaration order, from SELECT_TYPE_IMAGE at 0 to SELECT_TYPE_VOICE at 5.
     */
    public enum SELECT_TYPE {
        /**
         * 已经添加的图片选中类型
         */
        SELECT_TYPE_IMAGE,
        /**
         * 添加图片按钮类型
         */
        SELECT_TYPE_ADD,
        /**
         * 选择图片按钮类型
         */
        SELECT_TYPE_GALLERY,
        /**
         * 拍照图片按钮类型
         */
        SELECT_TYPE_TAKE_PHOTO,

        /**
         * 语音转文本按钮类型
         */
        SELECT_TYPE_VOICE_INPUT,

        /**
         * 语音按钮类型
         */
        SELECT_TYPE_VOICE;
    }

    /**
     * Ordinals are TYPE_CAMERA 0, TYPE_PICTURE 1 and TYPE_VIDEO 2. The mediaType default comes
     * from TYPE_PICTURE.ordinal(), so reordering these constants changes that default.
     */
    public enum MEDIATYPE {
        /**
         * 相机拍照
         */
        TYPE_CAMERA,
        /**
         * 相册图片
         */
        TYPE_PICTURE,
        /**
         * 录像视频
         */
        TYPE_VIDEO;
    }

}
