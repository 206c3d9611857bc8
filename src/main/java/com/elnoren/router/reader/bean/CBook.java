/*
 * Holds one book's identity, format, file locations, descriptive text and reading flags, and
 * carries them between Android components as a Parcelable. Apart from calcId, every method is
 * either a plain accessor or part of serialization. The Parcel constructor and writeToParcel must
 * keep the same 25-value order. The nested BookFormat is written as a Parcelable of its own, while
 * booleans travel as single bytes.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

import app.file.FileUtils2;

public class CBook implements Parcelable {

    /**
     * Equals 4 × 1024 × 1024 = 4,194,304 bytes, the prefix length that calcId passes to the
     * hashing helper.
     */
    public static final int ID_CALC_FETCH_LENGTH = 4 * 1024 * 1024;

    /**
     * Nothing in this class fills this field automatically; calcId returns a value but does not
     * store it here.
     */
    private String id;

    /**
     * Serialized as a nested Parcelable. A null format is written as null and reads back as null.
     */
    private BookFormat format;

    private String title;

    /**
     * calcId builds a File from this value, so it must be set before calcId is called.
     */
    private String path;

    private String unzipPath;

    private String ssid;

    private String dxid;

    private String coverUrl;

    private String coverPath;

    private String isbn;

    private String author;

    private String publisher;

    private String publishDate;

    private String classification;

    private String description;

    private String pageUrl;

    private String downloadUrl;

    /**
     * Travels as a long, matching writeLong on the write side.
     */
    private long size;

    private String bookMark;

    private boolean deleteAfterRead;

    private int readFrom;

    private int source;

    private String analysisExt;

    private int bookSource;
    // 扩展 保留东西
    private String extras;

    /**
     * Leaves every reference field null, numbers at 0 and deleteAfterRead false until the setters
     * run.
     */
    public CBook() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Any mismatch shifts every later
     * value into the wrong field. The BookFormat class loader lets the nested format be recreated.
     */
    public CBook(Parcel in) {
        id = in.readString();
        format = in.readParcelable(BookFormat.class.getClassLoader());
        title = in.readString();
        path = in.readString();
        unzipPath = in.readString();
        ssid = in.readString();
        dxid = in.readString();
        coverUrl = in.readString();
        coverPath = in.readString();
        isbn = in.readString();
        author = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        classification = in.readString();
        description = in.readString();
        pageUrl = in.readString();
        downloadUrl = in.readString();
        size = in.readLong();
        bookMark = in.readString();
        // Only a byte equal to 1 means true; any other value reads as false.
        deleteAfterRead = in.readByte() == 1;
        readFrom = in.readInt();
        source = in.readInt();
        analysisExt = in.readString();
        bookSource = in.readInt();
        extras = in.readString();
    }

    /**
     * Android uses this to rebuild a CBook from a Parcel and to allocate typed arrays.
     */
    public static final Creator<CBook> CREATOR = new Creator<CBook>() {
        @Override
        public CBook createFromParcel(Parcel in) {
            return new CBook(in);
        }

        @Override
        public CBook[] newArray(int size) {
            return new CBook[size];
        }
    };

    public String getAnalysisExt() {
        return analysisExt;
    }

    public String getAuthor() {
        return author;
    }

    public String getBookMark() {
        return bookMark;
    }

    public int getBookSource() {
        return bookSource;
    }

    public String getClassification() {
        return classification;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getDxid() {
        return dxid;
    }

    public String getExtras() {
        return extras;
    }

    public BookFormat getFormat() {
        return format;
    }

    public String getId() {
        return id;
    }

    public String getIsbn() {
        return isbn;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public String getPath() {
        return path;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getPublisher() {
        return publisher;
    }

    public int getReadFrom() {
        return readFrom;
    }

    public long getSize() {
        return size;
    }

    public int getSource() {
        return source;
    }

    public String getSsid() {
        return ssid;
    }

    public String getTitle() {
        return title;
    }

    public String getUnzipPath() {
        return unzipPath;
    }

    public boolean isDeleteAfterRead() {
        return deleteAfterRead;
    }

    public void setAnalysisExt(String analysisExt) {
        this.analysisExt = analysisExt;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    public void setBookSource(int bookSource) {
        this.bookSource = bookSource;
    }

    public void setClassification(String classification) {
        this.classification = classification;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void setDeleteAfterRead(boolean deleteAfterRead) {
        this.deleteAfterRead = deleteAfterRead;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setDxid(String dxid) {
        this.dxid = dxid;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public void setFormat(BookFormat format) {
        this.format = format;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setReadFrom(int readFrom) {
        this.readFrom = readFrom;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUnzipPath(String unzipPath) {
        this.unzipPath = unzipPath;
    }

    /**
     * 根据本地文件前部内容计算ID
     */
    public String calcId() {
        // Passes the file and the 4,194,304-byte length to FileUtils2.getPartialFileMd5 and
        // returns its result unchanged. A null path makes the File constructor throw
        // NullPointerException before the helper runs. Call setId to keep the result.
        return FileUtils2.getPartialFileMd5(new File(path), ID_CALC_FETCH_LENGTH);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes 25 values in the sequence the Parcel constructor expects. A new field must be added
     * at the same position on both sides.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeParcelable(format, flags);
        dest.writeString(title);
        dest.writeString(path);
        dest.writeString(unzipPath);
        dest.writeString(ssid);
        dest.writeString(dxid);
        dest.writeString(coverUrl);
        dest.writeString(coverPath);
        dest.writeString(isbn);
        dest.writeString(author);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeString(classification);
        dest.writeString(description);
        dest.writeString(pageUrl);
        dest.writeString(downloadUrl);
        dest.writeLong(size);
        dest.writeString(bookMark);
        // The boolean is encoded as byte 1 or 0, which the reader turns back by comparing with 1.
        dest.writeByte((byte) (deleteAfterRead ? 1 : 0));
        dest.writeInt(readFrom);
        dest.writeInt(source);
        dest.writeString(analysisExt);
        // bookSource comes after analysisExt and before extras, so its slot must not move relative
        // to the reader.
        dest.writeInt(bookSource);
        dest.writeString(extras);
    }
}
