/*
 * Carries the configuration of one tool entry: display texts and logos, a target URL or option,
 * camera, album and file-selection limits, course and class identifiers, and assorted integer
 * switches. It is a plain bean whose only behaviour is Parcelable support. writeToParcel writes
 * every one of its 35 fields and the Parcel constructor reads them back in the same sequence, so
 * the object survives an Intent or Bundle round trip. Several fields start with non-zero defaults,
 * which apply only to instances built with the no-argument constructor.
 */
package com.elnoren.mobile.webapp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class ToolInfo implements Parcelable {

    private int camera;         //摄像头
    private int clickRecord;  //点击图片后是否保持图片方向
    private int captureType;   //可拍摄类型  photo1  video2  all3
    private int maxVideoDuration;  //拍摄视频时长：单位为S
    private int albumShowType;  //相册展示类型  ：photo1 video2  all3
    private int maxSelectLimitCount;//提供最大选取数量
    private int cameraQuality;//拍摄质量参数0~1
    private int saveGallery;//拍摄视频是否保存至相册,1：保存 ；0：不保存
    /**
     * The only double field; it is parcelled with writeDouble and read with readDouble.
     */
    private double compressQuality;//压缩图片质量
    /**
     * The explicit 0 matches the int default; like every initialised field, it is overwritten by
     * the parcelled value when the object is built from a Parcel.
     */
    private int from = 0;
    private String title;//名称
    private String enTitle;//英文名称
    private String logo;
    private String enLogo;
    private String url;//跳转h5页面
    private String option; //调起原生方法 org system plan
    private int toolbarType;// 0 不显示  1 显示
    /**
     * Defaults to 1 for a new instance, so folder creation is allowed unless set otherwise.
     */
    private int folderEnable = 1;// 0 不可创建文件夹上传文件  1 可创建文件夹上传文件
    private int titleClick = 0 ;//标题是否可以被点击
    /**
     * Defaults to 10; the unit is not fixed by this class.
     */
    private int maxSize = 10;//文件limit
    /**
     * Starts as an empty list, but setSupports or a parcelled null can replace it with null, so
     * readers should not assume it is non-null.
     */
    private List<String> supports = new ArrayList<>();//支持的文件类型
    private int show; //若为0则不显示该项
    private String courseName;
    private String courseId;
    private String clazzName;
    private String clazzId;
    /**
     * Defaults to -1, which differs from the 0 an uninitialised int field would hold.
     */
    private int isSelectSuke  = -1;//是否支持选课
    /**
     * Same -1 default as isSelectSuke.
     */
    private int isSelectRes  = -1;//是否支持选资源
    /**
     * Empty by default; like supports, it can become null through the setter or a parcelled null.
     */
    private List<String> cataInfoList = new ArrayList<>();
    private int optionType;
    private int canSelectFile;
    private int showType;
    private int audioType;// 1 普通语音转写 2 sharelingua模式
    /**
     * A public field, so it can be read and written directly as well as through getIsMirror and
     * setIsMirror.
     */
    public int isMirror; //如果选图为1，选相机为0
    /**
     * Parcelled with writeLong, the only long in the parcel layout.
     */
    private long pptFolderId; // 选择PPT的目标文件夹ID

    public long getPptFolderId() {
        return pptFolderId;
    }

    public void setPptFolderId(long pptFolderId) {
        this.pptFolderId = pptFolderId;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public int getAlbumShowType() {
        return albumShowType;
    }

    public int getCamera() {
        return camera;
    }

    public int getCameraQuality() {
        return cameraQuality;
    }

    public int getCanSelectFile() {
        return canSelectFile;
    }

    public int getCaptureType() {
        return captureType;
    }

    /**
     * Returns the live list, not a copy, so a caller's changes alter this object and what is later
     * parcelled.
     */
    public List<String> getCataInfoList() {
        return cataInfoList;
    }

    public String getClazzId() {
        return clazzId;
    }

    public String getClazzName() {
        return clazzName;
    }

    public int getClickRecord() {
        return clickRecord;
    }

    public double getCompressQuality() {
        return compressQuality;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getEnLogo() {
        return enLogo;
    }

    public String getEnTitle() {
        return enTitle;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public int getFrom() {
        return from;
    }

    public int getIsSelectRes() {
        return isSelectRes;
    }

    public int getIsSelectSuke() {
        return isSelectSuke;
    }

    public String getLogo() {
        return logo;
    }

    public int getMaxSelectLimitCount() {
        return maxSelectLimitCount;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public String getOption() {
        return option;
    }

    public int getOptionType() {
        return optionType;
    }

    public int getSaveGallery() {
        return saveGallery;
    }

    public int getShow() {
        return show;
    }

    public int getShowType() {
        return showType;
    }

    /**
     * Returns the live list, with the same behaviour as getCataInfoList.
     */
    public List<String> getSupports() {
        return supports;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleClick() {
        return titleClick;
    }

    public int getToolbarType() {
        return toolbarType;
    }

    public String getUrl() {
        return url;
    }

    public void setAlbumShowType(int albumShowType) {
        this.albumShowType = albumShowType;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public void setCameraQuality(int cameraQuality) {
        this.cameraQuality = cameraQuality;
    }

    public void setCanSelectFile(int canSelectFile) {
        this.canSelectFile = canSelectFile;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
    }

    public void setCataInfoList(List<String> cataInfoList) {
        this.cataInfoList = cataInfoList;
    }

    public void setClazzId(String clazzId) {
        this.clazzId = clazzId;
    }

    public void setClazzName(String clazzName) {
        this.clazzName = clazzName;
    }

    public void setClickRecord(int clickRecord) {
        this.clickRecord = clickRecord;
    }

    public void setCompressQuality(double compressQuality) {
        this.compressQuality = compressQuality;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setEnLogo(String enLogo) {
        this.enLogo = enLogo;
    }

    public void setEnTitle(String enTitle) {
        this.enTitle = enTitle;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setIsSelectRes(int isSelectRes) {
        this.isSelectRes = isSelectRes;
    }

    public void setIsSelectSuke(int isSelectSuke) {
        this.isSelectSuke = isSelectSuke;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMaxSelectLimitCount(int maxSelectLimitCount) {
        this.maxSelectLimitCount = maxSelectLimitCount;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public void setOptionType(int optionType) {
        this.optionType = optionType;
    }

    public void setSaveGallery(int saveGallery) {
        this.saveGallery = saveGallery;
    }

    public void setShow(int show) {
        this.show = show;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    public void setSupports(List<String> supports) {
        this.supports = supports;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleClick(int titleClick) {
        this.titleClick = titleClick;
    }

    public void setToolbarType(int toolbarType) {
        this.toolbarType = toolbarType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Keeps the field-initialiser defaults: folderEnable 1, maxSize 10, isSelectSuke and
     * isSelectRes -1, and empty lists.
     */
    public ToolInfo() {
    }



    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a fixed layout shared with ToolInfo(Parcel). For example, showType is
     * written right after maxSize, away from optionType and audioType, and the reader follows that
     * position. Any new field must be appended at the same position at the end of both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.camera);
        dest.writeInt(this.clickRecord);
        dest.writeInt(this.captureType);
        dest.writeInt(this.maxVideoDuration);
        dest.writeInt(this.albumShowType);
        dest.writeInt(this.maxSelectLimitCount);
        dest.writeInt(this.cameraQuality);
        dest.writeInt(this.saveGallery);
        dest.writeDouble(this.compressQuality);
        dest.writeInt(this.from);
        dest.writeString(this.title);
        dest.writeString(this.enTitle);
        dest.writeString(this.logo);
        dest.writeString(this.enLogo);
        dest.writeString(this.url);
        dest.writeString(this.option);
        dest.writeInt(this.toolbarType);
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClick);
        dest.writeInt(this.maxSize);
        dest.writeInt(this.showType);
        // A null list written here comes back as null from createStringArrayList.
        dest.writeStringList(this.supports);
        dest.writeInt(this.show);
        dest.writeString(this.courseName);
        dest.writeString(this.courseId);
        dest.writeString(this.clazzName);
        dest.writeString(this.clazzId);
        dest.writeInt(this.isSelectSuke);
        dest.writeInt(this.isSelectRes);
        dest.writeStringList(this.cataInfoList);
        dest.writeInt(this.optionType);
        dest.writeInt(this.canSelectFile);
        dest.writeInt(this.audioType);
        dest.writeInt(this.isMirror);
        dest.writeLong(this.pptFolderId);
    }

    /**
     * Mirrors writeToParcel field for field. Reading a value with the wrong type or at the wrong
     * position shifts everything after it; for example, swapping two adjacent readInt calls
     * silently swaps those two values.
     */
    public ToolInfo(Parcel in) {
        this.camera = in.readInt();
        this.clickRecord = in.readInt();
        this.captureType = in.readInt();
        this.maxVideoDuration = in.readInt();
        this.albumShowType = in.readInt();
        this.maxSelectLimitCount = in.readInt();
        this.cameraQuality = in.readInt();
        this.saveGallery = in.readInt();
        this.compressQuality = in.readDouble();
        this.from = in.readInt();
        this.title = in.readString();
        this.enTitle = in.readString();
        this.logo = in.readString();
        this.enLogo = in.readString();
        this.url = in.readString();
        this.option = in.readString();
        this.toolbarType = in.readInt();
        this.folderEnable = in.readInt();
        this.titleClick = in.readInt();
        this.maxSize = in.readInt();
        this.showType = in.readInt();
        // Produces a new ArrayList, or null if a null list was written.
        this.supports = in.createStringArrayList();
        this.show = in.readInt();
        this.courseName = in.readString();
        this.courseId = in.readString();
        this.clazzName = in.readString();
        this.clazzId = in.readString();
        this.isSelectSuke = in.readInt();
        this.isSelectRes = in.readInt();
        this.cataInfoList = in.createStringArrayList();
        this.optionType = in.readInt();
        this.canSelectFile = in.readInt();
        this.audioType = in.readInt();
        this.isMirror = in.readInt();
        // The last value in the layout; a field added after pptFolderId in writeToParcel must be
        // read here, after it.
        this.pptFolderId = in.readLong();
    }

    /**
     * Delegates to ToolInfo(Parcel), and sizes arrays when a Parcel reads ToolInfo arrays.
     */
    public static final Creator<ToolInfo> CREATOR = new Creator<ToolInfo>() {
        @Override
        public ToolInfo createFromParcel(Parcel source) {
            return new ToolInfo(source);
        }

        @Override
        public ToolInfo[] newArray(int size) {
            return new ToolInfo[size];
        }
    };
}
