/*
 * Holds one recorded-course chapter: its identifiers within a course and room, its display text,
 * and its local download state such as byte progress, file path, download and unzip flags, and
 * whether it is selected or selectable. Instances move between Android components as Parcels, and
 * the Parcel constructor reads the fields back in exactly the order writeToParcel writes them.
 * equals and hashCode rest only on id, courseId and puid, so the mutable download and selection
 * fields can change without moving an instance inside hash-based collections.
 */
package com.elnoren.mobile.rklive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 录课章节
 */
public class RkChapterEntity implements Parcelable {

    /**
     * downloadStatus starts at this value through its field initializer; any other status codes
     * come from callers through setDownloadStatus or a Parcel.
     */
    public static final int DOWNLOAD_STATUS_NOT_SET = -1; // 初始化
    /**
     * START_DOWNLOAD and CANCEL_DOWNLOAD are values for isStartDownload, while UN_ZIPPED and
     * UN_ZIP are values for unzipStatus; the two pairs share the numbers 1 and 0, so a status int
     * only has meaning together with the field it came from.
     */
    public static final int START_DOWNLOAD = 1; //开始下载
    public static final int CANCEL_DOWNLOAD = 0; //取消下载
    public static final int UN_ZIPPED = 1; //已经完成解压
    public static final int UN_ZIP = 0; //未解压


    /**
     * chapterId : 1
     * liveId : 60cc0a22deda5d36cb9cd5b06e15cbeb
     * recordId : lFUQy5Pm35jx5hvn
     * roomid : 4DX93UrRtipu4x0j
     * chapterName : 第五章 网络安全（地震）
     * classify : 课程
     * timeStamp : 1599555436650
     */

    private int id;
    private int chapterIndex;
    private int courseId;
    private String liveId;
    private String recordId;
    private String roomId;
    private String chapterName;
    private String teacher;
    private String classify;
    private String timeStamp;
    private boolean isSelected;

    /**
     * Byte counts that start at 0 and change only through their setters or the Parcel constructor.
     */
    private long currentSize;
    private long totalSize;
    private String share;
    private String expiryTime;
    private String downloadUrl;
    private String puid;
    private String subRoomId;

    /**
     * Starts at 0, which equals UN_ZIP, until a setter or Parcel supplies another value.
     */
    private int unzipStatus; //0:未解压。1：已解压


    /**
     * These initializers run in both constructors, but the Parcel constructor then overwrites them
     * with the parcelled values.
     */
    private int downloadStatus = DOWNLOAD_STATUS_NOT_SET;
    private int isStartDownload = START_DOWNLOAD; // 0:取消下载。1：下载
    private String filePath; // 文件路径
    private String courseName; // 课程名
    private boolean isEnable = true; // 是否可以选择

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (object == null || getClass() != object.getClass()) {
            return false;
        }
        RkChapterEntity chapterEntity = (RkChapterEntity) object;
        return id == chapterEntity.id &&
                courseId == chapterEntity.courseId &&
                Objects.equals(puid, chapterEntity.puid);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal chapters always produce
        // equal hash codes.
        return Objects.hash(id, courseId, puid);
    }

    /**
     * Reads fields in the exact order writeToParcel writes them, and each boolean comes back from
     * one byte where any nonzero value is true. Adding or moving a field needs the same change in
     * both methods, or every later field is read from the wrong bytes.
     */
    public RkChapterEntity(Parcel in) {
        id = in.readInt();
        chapterIndex = in.readInt();
        courseId = in.readInt();
        liveId = in.readString();
        recordId = in.readString();
        roomId = in.readString();
        chapterName = in.readString();
        teacher = in.readString();
        classify = in.readString();
        timeStamp = in.readString();
        isSelected = in.readByte() != 0;
        downloadStatus = in.readInt();
        currentSize = in.readLong();
        totalSize = in.readLong();
        filePath = in.readString();
        isStartDownload = in.readInt();
        courseName = in.readString();
        share = in.readString();
        expiryTime = in.readString();
        downloadUrl = in.readString();
        puid = in.readString();
        subRoomId = in.readString();
        unzipStatus = in.readInt();
        isEnable = in.readByte() != 0;
    }

    /**
     * Parcel and Bundle use this to rebuild chapters, including the ones RkCourseEntity reads back
     * into its chapter list.
     */
    public static final Creator<RkChapterEntity> CREATOR = new Creator<RkChapterEntity>() {
        @Override
        public RkChapterEntity createFromParcel(Parcel in) {
            return new RkChapterEntity(in);
        }

        @Override
        public RkChapterEntity[] newArray(int size) {
            return new RkChapterEntity[size];
        }
    };

    /**
     * Leaves strings null and numbers at zero, apart from the initializers for downloadStatus,
     * isStartDownload and isEnable.
     */
    public RkChapterEntity() {
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public int getUnzipStatus() {
        return unzipStatus;
    }

    public void setUnzipStatus(int unzipStatus) {
        this.unzipStatus = unzipStatus;
    }

    public String getSubRoomId() {
        return subRoomId;
    }

    public void setSubRoomId(String subRoomId) {
        this.subRoomId = subRoomId;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getShare() {
        return share;
    }

    public void setShare(String share) {
        this.share = share;
    }

    public String getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(String expiryTime) {
        this.expiryTime = expiryTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    /**
     * Returns the int flag, not a boolean; compare it with START_DOWNLOAD or CANCEL_DOWNLOAD.
     */
    public int isStartDownload() {
        return isStartDownload;
    }

    public void setStartDownload(int startDownload) {
        isStartDownload = startDownload;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getId() {
        return id;
    }

    /**
     * Joins courseId and id with an underscore, so courseId 12 and id 3 give "12_3"; puid is not
     * part of the tag, unlike equals, so chapters with different puid values can share a tag.
     */
    public String getTag() {
        return courseId + "_" + id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLiveId() {
        return liveId;
    }

    public void setLiveId(String liveId) {
        this.liveId = liveId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getClassify() {
        return classify;
    }

    public void setClassify(String classify) {
        this.classify = classify;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(chapterIndex);
        dest.writeInt(courseId);
        dest.writeString(liveId);
        dest.writeString(recordId);
        dest.writeString(roomId);
        dest.writeString(chapterName);
        dest.writeString(teacher);
        dest.writeString(classify);
        dest.writeString(timeStamp);
        // Each boolean is written as one byte, 1 or 0, matching the nonzero check in the Parcel
        // constructor.
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeInt(downloadStatus);
        dest.writeLong(currentSize);
        dest.writeLong(totalSize);
        dest.writeString(filePath);
        dest.writeInt(isStartDownload);
        dest.writeString(courseName);
        dest.writeString(share);
        dest.writeString(expiryTime);
        dest.writeString(downloadUrl);
        dest.writeString(puid);
        dest.writeString(subRoomId);
        dest.writeInt(unzipStatus);
        dest.writeByte((byte) (isEnable ? 1 : 0));
    }
}
