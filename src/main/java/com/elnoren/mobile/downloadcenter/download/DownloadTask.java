package com.elnoren.mobile.downloadcenter.download;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download of the download center: what to fetch (url) and where to put it (filePath and
 * fileName), how it shows (title, thumbnail), what it belongs to (enclosure is the subject or
 * special it is part of, enclosure1 that one's name, cateId its kind: 0 a resource, 1 a chapter,
 * -2 a band data file), and how far it is (state, finished and total size, speed in kb/s,
 * percent). count and sum count a subject's finished and listed chapters. content keeps the
 * json the task was made from. Tasks are the same task when their ids are equal.
 */
public class DownloadTask implements Parcelable {
    private String id;
    private String url;
    private String filePath;
    private String fileName;
    private String title;
    private String thumbnail;
    private String enclosure;
    private String enclosure1;
    private int cateId;
    private String content;
    private DownloadState downloadState = DownloadState.INITIALIZE;
    private long finishedSize;
    private long totalSize;
    private int speed;
    private int percent;
    private int count;
    private int sum;
    private boolean allowDownOnNoWifi;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getEnclosure() {
        return enclosure;
    }

    public void setEnclosure(String enclosure) {
        this.enclosure = enclosure;
    }

    public String getEnclosure1() {
        return enclosure1;
    }

    public void setEnclosure1(String enclosure1) {
        this.enclosure1 = enclosure1;
    }

    public int getCateId() {
        return cateId;
    }

    public void setCateId(int cateId) {
        this.cateId = cateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getSum() {
        return sum;
    }

    public void setSum(int sum) {
        this.sum = sum;
    }

    public boolean isAllowDownOnNoWifi() {
        return allowDownOnNoWifi;
    }

    public void setAllowDownOnNoWifi(boolean allowDownOnNoWifi) {
        this.allowDownOnNoWifi = allowDownOnNoWifi;
    }

    public DownloadTask() {
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String thumbnail,
                        String enclosure, String enclosure1, int cateId) {
        this.id = id;
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
        this.thumbnail = thumbnail;
        this.enclosure = enclosure;
        this.enclosure1 = enclosure1;
        this.cateId = cateId;
    }

    public DownloadTask(String id, String url, String filePath, String fileName, String title, String thumbnail, int cateId) {
        this(id, url, filePath, fileName, title, thumbnail, null, null, cateId);
    }

    protected DownloadTask(Parcel in) {
        id = in.readString();
        url = in.readString();
        filePath = in.readString();
        fileName = in.readString();
        title = in.readString();
        thumbnail = in.readString();
        enclosure = in.readString();
        enclosure1 = in.readString();
        cateId = in.readInt();
        content = in.readString();
        String state = in.readString();
        downloadState = state == null ? null : DownloadState.valueOf(state);
        finishedSize = in.readLong();
        totalSize = in.readLong();
        speed = in.readInt();
        percent = in.readInt();
        count = in.readInt();
        sum = in.readInt();
        allowDownOnNoWifi = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(url);
        dest.writeString(filePath);
        dest.writeString(fileName);
        dest.writeString(title);
        dest.writeString(thumbnail);
        dest.writeString(enclosure);
        dest.writeString(enclosure1);
        dest.writeInt(cateId);
        dest.writeString(content);
        dest.writeString(downloadState == null ? null : downloadState.name());
        dest.writeLong(finishedSize);
        dest.writeLong(totalSize);
        dest.writeInt(speed);
        dest.writeInt(percent);
        dest.writeInt(count);
        dest.writeInt(sum);
        dest.writeByte(allowDownOnNoWifi ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DownloadTask)) {
            return false;
        }
        String otherId = ((DownloadTask) o).id;
        return id == null ? otherId == null : id.equals(otherId);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }

    public static final Creator<DownloadTask> CREATOR = new Creator<DownloadTask>() {
        @Override
        public DownloadTask createFromParcel(Parcel in) {
            return new DownloadTask(in);
        }

        @Override
        public DownloadTask[] newArray(int size) {
            return new DownloadTask[size];
        }
    };
}
