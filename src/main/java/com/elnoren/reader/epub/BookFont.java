package com.elnoren.reader.epub;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A font the EPUB reader can download: its name, link, size, object id and file suffix (the file is
 * objectId + suffix), preview images, the byte it resumes from, where it was saved and its download
 * state (a DownLoadState ordinal). Rows live in the "bookFont" table, keyed by id.
 */
@Entity(tableName = "bookFont")
public class BookFont {

    public enum DownLoadState {
        Normal, DownLoading, Complete
    }

    @PrimaryKey
    private int id;
    private String name;
    private String downloadLink;
    private int fileSize;
    private String objectId;
    private String suffix;
    private String image_2x;
    private String image_3x;
    private int breakPoint;
    private String fontPath;
    private int downLoadState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getImage_2x() {
        return image_2x;
    }

    public void setImage_2x(String image_2x) {
        this.image_2x = image_2x;
    }

    public String getImage_3x() {
        return image_3x;
    }

    public void setImage_3x(String image_3x) {
        this.image_3x = image_3x;
    }

    public int getBreakPoint() {
        return breakPoint;
    }

    public void setBreakPoint(int breakPoint) {
        this.breakPoint = breakPoint;
    }

    public String getFontPath() {
        return fontPath;
    }

    public void setFontPath(String fontPath) {
        this.fontPath = fontPath;
    }

    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int downLoadState) {
        this.downLoadState = downLoadState;
    }
}
