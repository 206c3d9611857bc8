/*
 * Holds the metadata of one uploaded file (id, descriptive text, local path, target URL, md5 and
 * byte counts) and carries it between components as a Parcelable. CREATOR passes a Parcel to the
 * Parcel constructor, which must read the fields in exactly the sequence writeToParcel writes
 * them. equals and hashCode use only upid, so an instance can be found in hashed collections by
 * its id while its other fields change.
 */
package com.elnoren.upload.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * @ClassName: UploadFileInfo
 * @Description: 上传文件信息
 */
public class UploadFileInfo implements Parcelable {

    public static final int STATUS_UPLOADING = 0;  // 上传中
    public static final int STATUS_FINISHED = 1; // 已完成
    public static final int STATUS_PAUSED = 2; // 已暂停
    /**
     * These two type codes are static but not final, so code anywhere can reassign them at run
     * time and every later comparison sees the new value.
     */
    public static int bookType = 1;// 电子书
    public static int audioType = 2;// 音频

    // ------------------上传文件相关字段------------------//
    // Id
    private String upid;
    // 文件标题
    private String title;
    // 文件作者
    private String autor;
    // 文件在本地的地址
    private String localPath;
    // 文件简介
    private String abstracts;
    // 文件来源
    private String booksource;
    // 上传时间
    private long uploadTime;
    // 是否完成上传
    private int completed;
    // 文件类型
    private int fileType;
    // 所属人
    private String owner;
    /**
     * Because fileLength and uploadedLength are int fields, neither can hold more than
     * 2,147,483,647.
     */
    private String uploadUrl;
    private String md5;
    private int fileLength;
    private int uploadedLength;

    /**
     * Leaves every String null and every number 0, so two freshly built instances are equal
     * because both upid values are null.
     */
    public UploadFileInfo() {

    }

    /**
     * Parcel values carry no names, only position, so the reads follow writeToParcel's sequence
     * exactly, including uploadUrl before owner; swapping any two reads would put one field's data
     * into another.
     */
    public UploadFileInfo( Parcel source ) {
        upid = source.readString();
        title = source.readString();
        autor = source.readString();
        localPath = source.readString();
        abstracts = source.readString();
        booksource = source.readString();
        uploadTime = source.readLong();
        completed = source.readInt();
        fileType = source.readInt();
        uploadUrl = source.readString();
        owner = source.readString();
        md5 = source.readString();
        fileLength = source.readInt();
        uploadedLength = source.readInt();
    }

    /**
     * The Parcelable contract uses this object to rebuild single instances and arrays when
     * unmarshalling.
     */
    public static final Parcelable.Creator<UploadFileInfo> CREATOR = new Parcelable.Creator<UploadFileInfo>() {
        public UploadFileInfo createFromParcel( Parcel source ) {
            return new UploadFileInfo(source);
        }

        public UploadFileInfo[] newArray( int size ) {
            return new UploadFileInfo[size];
        }
    };

    /**
     * 0 declares that the written data contains no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored and every field is always written; a null String is written as
     * null and read back as null by the constructor.
     */
    @Override
    public void writeToParcel( Parcel dest, int arg1 ) {
        dest.writeString(upid);
        dest.writeString(title);
        dest.writeString(autor);
        dest.writeString(localPath);
        dest.writeString(abstracts);
        dest.writeString(booksource);
        dest.writeLong(uploadTime);
        dest.writeInt(completed);
        dest.writeInt(fileType);
        dest.writeString(uploadUrl);
        dest.writeString(owner);
        dest.writeString(md5);
        dest.writeInt(fileLength);
        dest.writeInt(uploadedLength);
    }

    /**
     * Any UploadFileInfo, subclasses included, with the same upid counts as equal: two objects
     * with upid "a1" but titles "X" and "Y" are equal, and a HashSet keeps only the first one
     * added.
     */
    @Override
    public boolean equals( Object o ) {
        if (!(o instanceof UploadFileInfo)) {
            return false;
        }
        return Objects.equals(upid, ((UploadFileInfo) o).upid);
    }

    /**
     * Matches equals by hashing upid alone, which gives 0 when upid is null.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(upid);
    }

    public String getAbstracts() {
        return abstracts;
    }

    public String getAutor() {
        return autor;
    }

    public String getBooksource() {
        return booksource;
    }

    public int getCompleted() {
        return completed;
    }

    public int getFileLength() {
        return fileLength;
    }

    public int getFileType() {
        return fileType;
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getMd5() {
        return md5;
    }

    public String getOwner() {
        return owner;
    }

    public String getTitle() {
        return title;
    }

    public String getUpid() {
        return upid;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public String getUploadUrl() {
        return uploadUrl;
    }

    public int getUploadedLength() {
        return uploadedLength;
    }

    public void setAbstracts( String abstracts ) {
        this.abstracts = abstracts;
    }

    public void setAutor( String autor ) {
        this.autor = autor;
    }

    public void setBooksource( String booksource ) {
        this.booksource = booksource;
    }

    public void setCompleted( int completed ) {
        this.completed = completed;
    }

    public void setFileLength( int fileLength ) {
        this.fileLength = fileLength;
    }

    public void setFileType( int fileType ) {
        this.fileType = fileType;
    }

    public void setLocalPath( String localPath ) {
        this.localPath = localPath;
    }

    public void setMd5( String md5 ) {
        this.md5 = md5;
    }

    public void setOwner( String owner ) {
        this.owner = owner;
    }

    public void setTitle( String title ) {
        this.title = title;
    }

    public void setUpid( String upid ) {
        this.upid = upid;
    }

    public void setUploadTime( long uploadTime ) {
        this.uploadTime = uploadTime;
    }

    public void setUploadUrl( String uploadUrl ) {
        this.uploadUrl = uploadUrl;
    }

    public void setUploadedLength( int uploadedLength ) {
        this.uploadedLength = uploadedLength;
    }

    /**
     * Only some fields are printed; uploadUrl, owner, md5, fileType and both lengths do not
     * appear.
     */
    @Override
    public String toString() {
        return "BestLibsInfo [upid=" + upid + ", title=" + title + ", autor=" + autor + ", localPath=" + localPath + ", abstracts="
                + abstracts + ", uploadTime=" + uploadTime + ", completed=" + completed + "]";
    }

}
