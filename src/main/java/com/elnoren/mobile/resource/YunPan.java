/*
 * Parcelable data holder for one cloud drive entry, either a file or a folder. It has plain
 * getters and setters and no logic beyond serialization. writeToParcel writes every field in
 * declaration order, and the Parcel constructor reads them back in exactly that order. Because
 * Parcel is positional, any field added, removed or moved in one must change the same way in the
 * other, or every later field reads the wrong data. ResourceHelper.isSuffixSupported reads suffix
 * from this type after ResourceClassBridge parses a resource's content.
 */
package com.elnoren.mobile.resource;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.dalnetia.bean.FolderShare;

/**
 * 云盘目录或者文件
 */
public class YunPan implements Parcelable {
    private String suffix;//后缀名
    private int fileNum;//目录下文件数
    private String downPath;
    private String modtime;
    private boolean isfile;//是文件还是文件夹
    /**
     * Size is kept as text; no number parsing or unit handling happens in this class.
     */
    private String size;
    private String id;
    private String authorUID;
    private String author;
    private String name;
    private String parentPath;//文件夹全路径
    private String puid;
    private String resid;
    private String objectId;
    private String crc;
    private String thumbnail;
    private String preview;
    private String filepath;
    private String filetype;
    private String extinfo;
    /**
     * duration is the only long field; it is written with writeLong and matched by readLong.
     */
    private long duration;
    private String fid;


    /**
     * isMirror is an int rather than a boolean and is parceled with writeInt.
     */
    private int isMirror;
    private String mirrorConfig;

    /**
     * shareInfo is the only nested object. It is parceled as a Parcelable, and a null value
     * round-trips as null.
     */
    private FolderShare shareInfo;

    private String restype;
    private String restypevalue;

    /**
     * CREATOR is the static field the Parcelable mechanism uses to rebuild YunPan objects and
     * arrays. Objects come from the Parcel constructor, and arrays are new and empty.
     */
    public static final Creator<YunPan> CREATOR = new Creator<YunPan>() {
        @Override
        public YunPan createFromParcel(Parcel source) {
            return new YunPan(source);
        }

        @Override
        public YunPan[] newArray(int size) {
            return new YunPan[size];
        }
    };

    public String getAuthor() {
        return author;
    }

    public String getAuthorUID() {
        return authorUID;
    }

    public String getCrc() {
        return crc;
    }

    public String getDownPath() {
        return downPath;
    }

    public long getDuration() {
        return duration;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public String getFid() {
        return fid;
    }

    public int getFileNum() {
        return fileNum;
    }

    public String getFilepath() {
        return filepath;
    }

    public String getFiletype() {
        return filetype;
    }

    public String getId() {
        return id;
    }

    public int getIsMirror() {
        return isMirror;
    }

    public String getMirrorConfig() {
        return mirrorConfig;
    }

    public String getModtime() {
        return modtime;
    }

    public String getName() {
        return name;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getParentPath() {
        return parentPath;
    }

    public String getPreview() {
        return preview;
    }

    public String getPuid() {
        return puid;
    }

    public String getResid() {
        return resid;
    }

    public String getRestype() {
        return restype;
    }

    public String getRestypevalue() {
        return restypevalue;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public String getSize() {
        return size;
    }

    public String getSuffix() {
        return suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public boolean isfile() {
        return isfile;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorUID(String authorUID) {
        this.authorUID = authorUID;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public void setDownPath(String downPath) {
        this.downPath = downPath;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public void setFileNum(int fileNum) {
        this.fileNum = fileNum;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsMirror(int isMirror) {
        this.isMirror = isMirror;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public void setMirrorConfig(String mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    public void setModtime(String modeTime) {
        this.modtime = modeTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public void setRestypevalue(String restypevalue) {
        this.restypevalue = restypevalue;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.suffix);
        dest.writeInt(this.fileNum);
        dest.writeString(this.downPath);
        dest.writeString(this.modtime);
        // isfile travels as one byte, 1 for true and 0 for false. The constructor treats any
        // nonzero byte as true.
        dest.writeByte(this.isfile ? (byte) 1 : (byte) 0);
        dest.writeString(this.size);
        dest.writeString(this.id);
        dest.writeString(this.authorUID);
        dest.writeString(this.author);
        dest.writeString(this.name);
        dest.writeString(this.parentPath);
        dest.writeString(this.puid);
        dest.writeString(this.resid);
        dest.writeString(this.objectId);
        dest.writeString(this.crc);
        dest.writeString(this.thumbnail);
        dest.writeString(this.preview);
        dest.writeString(this.filepath);
        dest.writeString(this.filetype);
        dest.writeString(this.extinfo);
        dest.writeLong(this.duration);
        dest.writeString(this.fid);
        dest.writeInt(this.isMirror);
        dest.writeString(this.mirrorConfig);
        // flags is passed through so the nested FolderShare is written with the same write flags.
        dest.writeParcelable(this.shareInfo, flags);
        dest.writeString(this.restype);
        dest.writeString(this.restypevalue);
    }

    /**
     * The no-argument constructor leaves every field at its default: null for the strings and
     * shareInfo, 0 for the numbers and false for isfile.
     */
    public YunPan() {
    }

    /**
     * Reads must follow writeToParcel's order exactly, from suffix, fileNum and downPath through
     * to restypevalue.
     */
    public YunPan(Parcel in) {
        this.suffix = in.readString();
        this.fileNum = in.readInt();
        this.downPath = in.readString();
        this.modtime = in.readString();
        this.isfile = in.readByte() != 0;
        this.size = in.readString();
        this.id = in.readString();
        this.authorUID = in.readString();
        this.author = in.readString();
        this.name = in.readString();
        this.parentPath = in.readString();
        this.puid = in.readString();
        this.resid = in.readString();
        this.objectId = in.readString();
        this.crc = in.readString();
        this.thumbnail = in.readString();
        this.preview = in.readString();
        this.filepath = in.readString();
        this.filetype = in.readString();
        this.extinfo = in.readString();
        this.duration = in.readLong();
        this.fid = in.readString();
        this.isMirror = in.readInt();
        this.mirrorConfig = in.readString();
        // FolderShare's class loader lets the nested Parcelable be found and rebuilt. The cast
        // throws ClassCastException if the parcel holds some other Parcelable type at this
        // position.
        this.shareInfo = (FolderShare) in.readParcelable(FolderShare.class.getClassLoader());
        this.restype = in.readString();
        this.restypevalue = in.readString();
    }
}
