/*
 * Gathers the settings passed to a cloud page: several int flags, a cloud type, a folder and a
 * file item, ids, a title, mirror settings, a string map of request parameters and an arbitrary
 * attached object. The Parcel form follows field order, except that the map goes out as a count
 * plus key and value pairs. The attached object is written only when it is Parcelable, behind a
 * one-byte marker. The read constructor must mirror each of these steps in the same order.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于组装不同云盘插件的请求数据,页面的跳转参数.
 */
public class CloudParams implements Parcelable {
    private int folderEnable;//能否进入文件夹

    private int titleClickAble;//是否能点击标题头

    private int cloudType;

    private DalneTiaFile1 folder;

    private DalneTiaFile1 dalneTiaFile;

    private int forbidDownload;

    private int canStartClass;

    private int from;

    private String fid;

    private String title;

    //标记是否是镜像文件夹
    private int isMirror;

    private String mirrorConfig;

    /**
     * Initialised to an empty map because writeToParcel reads its size and entries directly, with
     * no null check.
     */
    private Map<String, String> requestParams = new HashMap<>();

    /**
     * Typed as Object, so any value can be attached. Only a Parcelable value survives parcelling;
     * anything else is read back as null.
     */
    private Object analysisObject;

    public CloudParams() {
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

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public DalneTiaFile1 getFolder() {
        return folder;
    }

    public void setFolder(DalneTiaFile1 folder) {
        this.folder = folder;
    }

    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public void setDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        this.dalneTiaFile = dalneTiaFile;
    }

    public int getForbidDownload() {
        return forbidDownload;
    }

    public void setForbidDownload(int forbidDownload) {
        this.forbidDownload = forbidDownload;
    }

    public int getCanStartClass() {
        return canStartClass;
    }

    public void setCanStartClass(int canStartClass) {
        this.canStartClass = canStartClass;
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public Object getAnalysisObject() {
        return analysisObject;
    }

    public void setAnalysisObject(Object analysisObject) {
        this.analysisObject = analysisObject;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.folderEnable);
        dest.writeInt(this.titleClickAble);
        dest.writeInt(this.cloudType);
        dest.writeParcelable(this.folder, flags);
        dest.writeParcelable(this.dalneTiaFile, flags);
        dest.writeInt(this.forbidDownload);
        dest.writeInt(this.canStartClass);
        dest.writeInt(this.from);
        dest.writeString(this.fid);
        // The map is written as its entry count followed by alternating keys and values. For
        // example, {a=1, b=2} becomes 2, "a", "1", "b", "2", with pair order following HashMap
        // iteration.
        dest.writeInt(this.requestParams.size());
        for (Map.Entry<String, String> entry : this.requestParams.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }

        // Stays null unless the attached object really is Parcelable.
        Parcelable parcelable = null;
        if (analysisObject != null) {
            try {
                // A non-Parcelable object makes this cast throw ClassCastException. The catch
                // leaves parcelable null, so the write continues with a 0 marker instead of
                // failing.
                parcelable = (Parcelable) analysisObject;
            } catch (ClassCastException ignored) {
            }
        }

        if (parcelable != null) {
            // The marker byte tells the reader whether a nested parcelable follows: 1 means it
            // does, 0 means nothing is written.
            dest.writeByte((byte) 1);
            dest.writeParcelable(parcelable, flags);
        } else dest.writeByte((byte) 0);

        dest.writeString(this.title);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);

    }

    public CloudParams(Parcel in) {
        this.folderEnable = in.readInt();
        this.titleClickAble = in.readInt();
        this.cloudType = in.readInt();
        this.folder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.dalneTiaFile = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        this.forbidDownload = in.readInt();
        this.canStartClass = in.readInt();
        this.from = in.readInt();
        this.fid = in.readString();
        int requestParamsSize = in.readInt();
        // The map is presized with the count just read. With a count of 0, the loop is skipped and
        // the map stays empty.
        this.requestParams = new HashMap<>(requestParamsSize);
        for (int i = 0; i < requestParamsSize; i++) {
            String key = in.readString();
            String value = in.readString();
            this.requestParams.put(key, value);
        }
        // Only a marker of 1 triggers a read. With 0, analysisObject stays null, matching what
        // writeToParcel produced. CloudParams' own class loader resolves the stored class name.
        if (in.readByte() == 1) {
            this.analysisObject = in.readParcelable(this.getClass().getClassLoader());
        }
        // title, isMirror and mirrorConfig follow the optional object. They read correctly only if
        // the marker and the nested object were consumed exactly as written.
        this.title = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();

    }

    public static final Creator<CloudParams> CREATOR = new Creator<CloudParams>() {
        @Override
        public CloudParams createFromParcel(Parcel source) {
            return new CloudParams(source);
        }

        @Override
        public CloudParams[] newArray(int size) {
            return new CloudParams[size];
        }
    };
}
