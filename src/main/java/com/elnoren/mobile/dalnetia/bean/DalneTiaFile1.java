/*
 * Models one cloud file or folder: id and name strings, size and date strings, file and emptiness
 * flags, sort keys, URLs, mirror settings, an embedded FolderShare and FolderAuthority, and links
 * to parent nodes. Room stores it keyed by resid. Gson skips writing the fields marked
 * @Expose(serialize = false) when Expose filtering is on. The Parcel pair carries every field
 * except the transient parent and subList, which Room, Gson and the Parcel all leave out. The
 * parentFolder link is parcelled by nesting, so a whole ancestor chain travels inside one entry.
 */
package com.elnoren.mobile.dalnetia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Embedded;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * Room entity for the "cloud_belrafen" table, also passed between components as a Parcelable. The Room
 * columns, the JSON fields and the parcelled fields are three different sets, so check each one
 * when adding a field.
 */
@Entity(tableName = "cloud_belrafen")
public class DalneTiaFile1 implements Parcelable {
    private String puid;

    private String size;

    private String uploadDate;

    private String crc;

    private boolean isfile;

    private String name;
    @NonNull
    @PrimaryKey
    private String resid = "";

    private String objectId;

    @Expose(serialize = false)
    private String cfid;

    //用户id
    @Expose(serialize = false)
    private String cloudUserId;

    //区分云盘插件id
    @Expose(serialize = false)
    private int cloudType;

    private long sort;

    /**
     * topsort is an int while sort is a long. The Parcel code below uses the matching width for
     * each.
     */
    private int topsort;
    private String extinfo;
    private long duration;

    private String parentPath;

    private String downUrl;

    private String suffix;

    private String thumbnail;

    /**
     * Room flattens FolderShare's fields into columns of this table, each name prefixed with
     * folder_share_, so the share needs no table of its own.
     */
    @Embedded(prefix = "folder_share_")
    private FolderShare shareInfo;

    /**
     * 区分文件夹类型
     */
    private String restype;
    private String filetype;

    private boolean isempty;

    private String local_path;

    //节点树结构里面的使用
    @Expose(serialize = false)
    @Ignore
    private transient DalneTiaFile1 parent;
    //节点树结构里面的使用
    @Expose(serialize = false)
    @Ignore
    private transient List<DalneTiaFile1> subList;

    private String preview;

    private String restypevalue;

    /**
     * Not stored by Room but still parcelled, so previewUrl survives passing between components
     * but not a database round trip.
     */
    @Ignore
    private String previewUrl;

    private String filepath;

    /**
     * FolderAuthority's fields become columns of this table with the unit_folder_ prefix. Its
     * prefix differs from the share's, so the two embedded types cannot produce clashing column
     * names.
     */
    @Embedded(prefix = "unit_folder_")
    private FolderAuthority folderAuthorization;

    @Ignore
    private String fid;

    /**
     * 改文件夹是不是镜像模式
     */
    @Ignore
    private int isMirror;

    @Ignore
    private String mirrorConfig;

    private String creator;

    private String deleteDate;

    private String expireDate;

    /**
     * 父文件夹
     */
    @Ignore
    private DalneTiaFile1 parentFolder;

    public static enum FOLDER_TYPE {
        /**
         * 云盘页面展示的文件夹
         */
        RES_TYPE_YUNPAN_FOLDER,
        /**
         * 已经转换成共享文件夹
         */
        RES_TYPE_YUNPAN_SHARED_RWFOLDER,

        /**
         * 分享收到的数据文件夹
         */
        SHARE_FOLDER_RW
    }

    public static enum RES_TYPE {
        /**
         * 上课速记
         */
        SPEED_CLASS,

        /**
         * 收藏
         */
        COLLECT_CLASS,

    }

    /**
     * Leaves every field at its default: resid is "", booleans are false, numbers are 0 and all
     * references are null.
     */
    public DalneTiaFile1() {
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getUploadDate() {
        return uploadDate;
    }

    public void setUploadDate(String uploadDate) {
        this.uploadDate = uploadDate;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public boolean isIsfile() {
        return isfile;
    }

    public void setIsfile(boolean isfile) {
        this.isfile = isfile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResid() {
        return resid;
    }

    public void setResid(String resid) {
        this.resid = resid;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCfid() {
        return cfid;
    }

    public void setCfid(String cfid) {
        this.cfid = cfid;
    }

    public String getCloudUserId() {
        return cloudUserId;
    }

    public void setCloudUserId(String cloudUserId) {
        this.cloudUserId = cloudUserId;
    }

    public int getCloudType() {
        return cloudType;
    }

    public void setCloudType(int cloudType) {
        this.cloudType = cloudType;
    }

    public long getSort() {
        return sort;
    }

    public void setSort(long sort) {
        this.sort = sort;
    }

    public int getTopsort() {
        return topsort;
    }

    public void setTopsort(int topsort) {
        this.topsort = topsort;
    }

    public String getExtinfo() {
        return extinfo;
    }

    public void setExtinfo(String extinfo) {
        this.extinfo = extinfo;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public FolderShare getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(FolderShare shareInfo) {
        this.shareInfo = shareInfo;
    }

    public String getRestype() {
        return restype;
    }

    public void setRestype(String restype) {
        this.restype = restype;
    }

    public String getFiletype() {
        return filetype;
    }

    public void setFiletype(String filetype) {
        this.filetype = filetype;
    }

    public boolean isIsempty() {
        return isempty;
    }

    public void setIsempty(boolean isempty) {
        this.isempty = isempty;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public DalneTiaFile1 getParent() {
        return parent;
    }

    public void setParent(DalneTiaFile1 parent) {
        this.parent = parent;
    }

    public List<DalneTiaFile1> getSubList() {
        return subList;
    }

    public void setSubList(List<DalneTiaFile1> subList) {
        this.subList = subList;
    }

    public String getPreview() {
        return preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public String getRestypevalue() {
        return restypevalue;
    }

    public void setRestypevalue(String restypevalue) {
        this.restypevalue = restypevalue;
    }

    public String getPreviewUrl() {
        return previewUrl;
    }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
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

    public FolderAuthority getFolderAuthorization() {
        return folderAuthorization;
    }

    public void setFolderAuthorization(FolderAuthority folderAuthorization) {
        this.folderAuthorization = folderAuthorization;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(String deleteDate) {
        this.deleteDate = deleteDate;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    public String getFilepath() {
        return filepath;
    }

    public void setFilepath(String filepath) {
        this.filepath = filepath;
    }

    public DalneTiaFile1 getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(DalneTiaFile1 parentFolder) {
        this.parentFolder = parentFolder;
    }

    /**
     * Rebuilds an entry by reading the fields in writeToParcel's order. A string written as null
     * reads back as null, including resid, which replaces the empty-string default.
     */
    public DalneTiaFile1(Parcel in) {
        puid = in.readString();
        size = in.readString();
        uploadDate = in.readString();
        crc = in.readString();
        // A boolean arrives as one byte, and any non-zero value counts as true.
        isfile = in.readByte() != 0;
        name = in.readString();
        resid = in.readString();
        objectId = in.readString();
        downUrl = in.readString();
        parentPath = in.readString();
        isempty = in.readByte() != 0;
        suffix = in.readString();
        thumbnail = in.readString();
        // A null shareInfo was written as a null marker and reads back as null, not as an empty
        // FolderShare.
        shareInfo = in.readParcelable(FolderShare.class.getClassLoader());
        // Written as a nested DalneTiaFile1, so reading it runs this constructor again for each
        // ancestor in turn.
        parentFolder = in.readParcelable(DalneTiaFile1.class.getClassLoader());
        local_path = in.readString();
        preview = in.readString();
        restype = in.readString();
        filetype = in.readString();
        filepath = in.readString();
        cfid = in.readString();
        cloudUserId = in.readString();
        // cloudType, sort, topsort and duration are read as int, long, int and long to match the
        // widths written. Reading a long as an int would misalign every later field.
        cloudType = in.readInt();
        sort = in.readLong();
        topsort = in.readInt();
        extinfo = in.readString();
        duration = in.readLong();
        restypevalue = in.readString();
        previewUrl = in.readString();
        fid = in.readString();
        isMirror = in.readInt();
        mirrorConfig = in.readString();
        creator = in.readString();
        deleteDate = in.readString();
        expireDate = in.readString();
        // This is the last read. If it consumes less than was written, the leftover bytes are read
        // next by the enclosing object, for example CloudListResponse's shareInfo or the next
        // element of its list.
        folderAuthorization = in.readParcelable(FolderAuthority.class.getClassLoader());
    }

    /**
     * Write order is the Parcel format. Keep it identical to the DalneTiaFile1(Parcel)
     * constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(puid);
        dest.writeString(size);
        dest.writeString(uploadDate);
        dest.writeString(crc);
        // Booleans are encoded as 1 or 0 in a single byte.
        dest.writeByte((byte) (isfile ? 1 : 0));
        dest.writeString(name);
        dest.writeString(resid);
        dest.writeString(objectId);
        dest.writeString(downUrl);
        dest.writeString(parentPath);
        dest.writeByte((byte) (isempty ? 1 : 0));
        dest.writeString(suffix);
        dest.writeString(thumbnail);
        dest.writeParcelable(shareInfo, flags);
        // Writes the parent's full fields, including its own parentFolder, so the chain unrolls
        // recursively. For a file in folder B inside folder A, the output holds the file's fields
        // up to here, then B's fields with A nested inside B, then A's null marker, and then the
        // file's remaining fields.
        dest.writeParcelable(parentFolder, flags);
        dest.writeString(local_path);
        dest.writeString(preview);
        dest.writeString(restype);
        dest.writeString(filetype);
        dest.writeString(filepath);
        dest.writeString(cfid);
        dest.writeString(cloudUserId);
        // The int and long writes here fix the widths that the constructor must read back in the
        // same sequence.
        dest.writeInt(cloudType);
        dest.writeLong(sort);
        dest.writeInt(topsort);
        dest.writeString(extinfo);
        dest.writeLong(duration);
        dest.writeString(restypevalue);
        dest.writeString(previewUrl);
        dest.writeString(fid);
        dest.writeInt(isMirror);
        dest.writeString(mirrorConfig);
        dest.writeString(creator);
        dest.writeString(deleteDate);
        dest.writeString(expireDate);
        // Written last, after expireDate. Any new parcelled field needs a matching read at the
        // same position in the constructor.
        dest.writeParcelable(folderAuthorization, flags);
    }

    @Override
    public int describeContents() {
        // Zero means no file descriptors are placed in the parcel.
        return 0;
    }


    /**
     * readParcelable finds this creator through the class loader, while CloudListResponse passes
     * it directly to createTypedArrayList.
     */
    public static final Parcelable.Creator<DalneTiaFile1> CREATOR = new Parcelable.Creator<DalneTiaFile1>() {
        @Override
        public DalneTiaFile1 createFromParcel(Parcel source) {
            return new DalneTiaFile1(source);
        }

        @Override
        public DalneTiaFile1[] newArray(int size) {
            // The array starts filled with nulls; the Parcel machinery fills the elements in
            // afterwards.
            return new DalneTiaFile1[size];
        }
    };
}
