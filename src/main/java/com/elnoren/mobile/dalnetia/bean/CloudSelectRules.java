/*
 * Holds a set of selection settings as plain fields with getters and setters, and lets an instance
 * be written to an Android Parcel and rebuilt from it. writeToParcel writes the fields in one
 * fixed order, and CREATOR rebuilds a copy through the Parcel constructor, which reads them back
 * in that same order. The initializers give addRec 0, chooseResource 1, supportFitScreenWidth true
 * and selectDataMode 0, but only an instance made with the no-arg constructor keeps them, since a
 * rebuilt one takes every value from the parcel. No setter checks or clamps its value.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.library.data.DefaultSelectionRules;

import java.util.List;

/**
 * Although it extends DefaultSelectionRules, its parcel methods write and read only the fields
 * declared in this class, so values held by the parent are not carried across a parcel.
 */
public class CloudSelectRules extends DefaultSelectionRules implements Parcelable {
    /**
     * 默认0，不允许；
     * 1允许，长按或者多选添加推荐
     */
    private int addRec = 0;

    /**
     * 默认为1，
     * 0：不允许从云盘上勾选资源
     * 1：允许从云盘上勾选资源
     */
    private int chooseResource = 1;

    /**
     * 是否支持采用fitScreenWidth进行网页、word、图片、ppt、pdf的浏览
     */
    public boolean supportFitScreenWidth = true;

    /**
     * 云盘选择模式：
     * 0 - 选中保存本地
     * 1 - 点击保存直接返回的对象
     */
    private int selectDataMode = 0;

    public int getAddRec() {
        return addRec;
    }

    public void setAddRec(int addRec) {
        this.addRec = addRec;
    }

    public int getChooseResource() {
        return chooseResource;
    }

    public void setChooseResource(int chooseResource) {
        this.chooseResource = chooseResource;
    }

    public boolean isSupportFitScreenWidth() {
        return supportFitScreenWidth;
    }

    public void setSupportFitScreenWidth(boolean supportFitScreenWidth) {
        this.supportFitScreenWidth = supportFitScreenWidth;
    }

    public int getSelectDataMode() {
        return selectDataMode;
    }

    public void setSelectDataMode(int selectDataMode) {
        this.selectDataMode = selectDataMode;
    }

    /**
     * These three lists may be null: writeStringList marks a null list and createStringArrayList
     * turns that mark back into null, while a non-null list comes back as a new ArrayList with the
     * same strings in order.
     */
    private List<String> supportExp;
    private List<String> subscribeSupportExp;
    private List<String> subscribeCloudSupportExp;
    /**
     * Parceled as one byte in the third slot, between subscribeSupportExp and
     * subscribeCloudSupportExp, not next to the other boolean.
     */
    private boolean resourceFolderSelectable;

    /**
     * 作用: 用于限制文件夹的创建
     * 属性: 是否允许创建文件夹 0 不允许 1 允许
     */
    private int folderEnable;
    /**
     * 作用: 用于控制标题是否可点击
     * 属性: 0 否  1 是
     */
    private int titleClickAble;

    /**
     * 1-允许选择文件夹
     */
    private int containZTChapter;
    /**
     * 1-允许选择苏科平台数据
     */
    private int chooseSuKe;
    /**
     * 1-需要返回iUserFile数据
     */
    private int needOriginalData;
    /**
     * filterType 筛选类型:
     * photo ，doc，m，document，video,vpic
     */
    private String filterType;

    /*图片裁剪*/
    //1:需要裁剪 0:不需要裁剪
    private int cutImage;
    //裁剪比例
    private int aspectX;
    /**
     * aspectX and aspectY are separate ints written right after cutImage; nothing here rejects
     * zero or negative values, and both stay 0 unless set.
     */
    private int aspectY;
    //是否需要镜像返回
    private int isMirror;
    //镜像配置文件下载URL
    private String mirrorConfig;

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public int getCutImage() {
        return cutImage;
    }

    public void setCutImage(int cutImage) {
        this.cutImage = cutImage;
    }

    public int getAspectX() {
        return aspectX;
    }

    public void setAspectX(int aspectX) {
        this.aspectX = aspectX;
    }

    public int getAspectY() {
        return aspectY;
    }

    public void setAspectY(int aspectY) {
        this.aspectY = aspectY;
    }


    public String getFilterType() {
        return filterType;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * 私有云盘id
     * fid
     */
    private String fid;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public int getNeedOriginalData() {
        return needOriginalData;
    }

    public void setNeedOriginalData(int needOriginalData) {
        this.needOriginalData = needOriginalData;
    }

    public int getChooseSuKe() {
        return chooseSuKe;
    }

    public void setChooseSuKe(int chooseSuKe) {
        this.chooseSuKe = chooseSuKe;
    }

    public int getContainZTChapter() {
        return containZTChapter;
    }

    public void setContainZTChapter(int containZTChapter) {
        this.containZTChapter = containZTChapter;
    }

    public int getFolderEnable() {
        return folderEnable;
    }

    public void setFolderEnable(int folderEnable) {
        this.folderEnable = folderEnable;
    }

    public int getTitleClickAble() {
        return titleClickAble;
    }

    public void setTitleClickAble(int titleClickAble) {
        this.titleClickAble = titleClickAble;
    }

    public boolean isResourceFolderSelectable() {
        return resourceFolderSelectable;
    }

    public void setResourceFolderSelectable(boolean resourceFolderSelectable) {
        this.resourceFolderSelectable = resourceFolderSelectable;
    }

    public List<String> getSubscribeCloudSupportExp() {
        return subscribeCloudSupportExp;
    }

    public void setSubscribeCloudSupportExp(List<String> subscribeCloudSupportExp) {
        this.subscribeCloudSupportExp = subscribeCloudSupportExp;
    }

    public List<String> getSupportExp() {
        return supportExp;
    }

    public List<String> getSubscribeSupportExp() {
        return subscribeSupportExp;
    }

    public void setSupportExp(List<String> supportExp) {
        this.supportExp = supportExp;
    }

    public void setSubscribeSupportExp(List<String> subscribeSupportExp) {
        this.subscribeSupportExp = subscribeSupportExp;
    }

    @Override
    public int describeContents() {
        // Zero tells Android the parcel holds no special objects such as file descriptors; every
        // field here is a number, a string or a list of strings.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the format: the Parcel constructor must read the same types in exactly
        // this order, so a new field goes at the same spot in both, for example appended after
        // mirrorConfig in each. Reading an int where a string was written shifts every later
        // field.
        dest.writeStringList(this.supportExp);
        dest.writeStringList(this.subscribeSupportExp);
        // true is written as byte 1 and false as byte 0.
        dest.writeByte(this.resourceFolderSelectable ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.subscribeCloudSupportExp);
        dest.writeInt(this.addRec);
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClickAble);
        dest.writeInt(this.chooseResource);
        dest.writeInt(this.containZTChapter);
        dest.writeInt(this.chooseSuKe);
        dest.writeInt(this.needOriginalData);
        // filterType may be null; writeString records the null and readString returns null.
        dest.writeString(this.filterType);
        dest.writeInt(this.cutImage);
        dest.writeInt(this.aspectX);
        dest.writeInt(this.aspectY);
        // This boolean sits after aspectY, so its byte must be read between aspectY and
        // selectDataMode.
        dest.writeByte(this.supportFitScreenWidth ? (byte) 1 : (byte) 0);
        dest.writeInt(this.selectDataMode);
        dest.writeInt(this.isMirror);
        dest.writeString(this.fid);
        dest.writeString(this.mirrorConfig);
    }

    /**
     * Keeps the initializer defaults; fields without an initializer start at 0, false or null.
     */
    public CloudSelectRules() {
    }

    /**
     * Overwrites every initializer, so a parceled chooseResource of 0 stays 0 instead of becoming
     * the default 1.
     */
    public CloudSelectRules(Parcel in) {
        this.supportExp = in.createStringArrayList();
        this.subscribeSupportExp = in.createStringArrayList();
        // Any nonzero byte reads as true, matching the 1 written for true.
        this.resourceFolderSelectable = in.readByte() != 0;
        this.subscribeCloudSupportExp = in.createStringArrayList();
        this.addRec = in.readInt();
        this.folderEnable = in.readInt();
        this.titleClickAble = in.readInt();
        this.chooseResource = in.readInt();
        this.containZTChapter = in.readInt();
        this.chooseSuKe = in.readInt();
        this.needOriginalData = in.readInt();
        this.filterType = in.readString();
        this.cutImage = in.readInt();
        this.aspectX = in.readInt();
        this.aspectY = in.readInt();
        this.supportFitScreenWidth = in.readByte() != 0;
        this.selectDataMode = in.readInt();
        this.isMirror = in.readInt();
        this.fid = in.readString();
        this.mirrorConfig = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances; createFromParcel hands the
     * parcel to the constructor above.
     */
    public static final Creator<CloudSelectRules> CREATOR = new Creator<CloudSelectRules>() {
        @Override
        public CloudSelectRules createFromParcel(Parcel source) {
            return new CloudSelectRules(source);
        }

        @Override
        public CloudSelectRules[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new CloudSelectRules[size];
        }
    };
}
