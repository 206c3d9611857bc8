/*
 * Holds a book's descriptive metadata as nineteen values and passes it between components through
 * Parcel. The setters and getters only store and return fields, with no checks, so any String may
 * be null and the numbers may be zero. writeToParcel and the Parcel constructor form a pair: they
 * walk the same four blocks of fields in the same order, and the read side must use the matching
 * type for each slot.
 */
package com.elnoren.mobile.attachment.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 图书数据模型类
 */
public class AttBook implements Parcelable {
    private String bookCoverUrl; //图书封面
    private String bookTitle; //图书标题
    private String bookContent; //图书摘要
    private String bookUrl; //图书阅读地址

    private String bookSSId; //图书SSID
    private String bookDXId; //图书DXID
    private int bookType; //图书格式
    /**
     * This is kept as a float, so the writer uses writeFloat and the reader uses readFloat;
     * swapping either for an int call would shift every later field.
     */
    private float bookSize; //图书大小
    private String bookISBN; //图书ISBN号
    private String bookAuthor; //作者

    private String bookPublisher; //出版社
    private String bookPublishDate; //出版日期
    private String bookSubject; //图书分类
    private String bookDownUrl; //图书下载地址
    private String bookDetailUrl; //图书详情地址

    private String bookIntroduce; //图书简介
    private String bookExtract; //图书提要
    private String bookChapter; //目次(章节)
    private String bookMark; //标注

    /**
     * Leaves every String null and leaves bookType and bookSize at 0 until the setters fill them.
     */
    public AttBook() {
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookChapter() {
        return bookChapter;
    }

    public String getBookContent() {
        return bookContent;
    }

    public String getBookCoverUrl() {
        return bookCoverUrl;
    }

    public String getBookDXId() {
        return bookDXId;
    }

    public String getBookDetailUrl() {
        return bookDetailUrl;
    }

    public String getBookDownUrl() {
        return bookDownUrl;
    }

    public String getBookExtract() {
        return bookExtract;
    }

    public String getBookISBN() {
        return bookISBN;
    }

    public String getBookIntroduce() {
        return bookIntroduce;
    }

    public String getBookMark() {
        return bookMark;
    }

    public String getBookPublishDate() {
        return bookPublishDate;
    }

    public String getBookPublisher() {
        return bookPublisher;
    }

    public String getBookSSId() {
        return bookSSId;
    }

    /**
     * Returns the size exactly as it was set or unparceled; no unit conversion happens here.
     */
    public float getBookSize() {
        return bookSize;
    }

    public String getBookSubject() {
        return bookSubject;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public int getBookType() {
        return bookType;
    }

    public String getBookUrl() {
        return bookUrl;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookChapter(String bookChapter) {
        this.bookChapter = bookChapter;
    }

    public void setBookContent(String bookContent) {
        this.bookContent = bookContent;
    }

    public void setBookCoverUrl(String bookCoverUrl) {
        this.bookCoverUrl = bookCoverUrl;
    }

    public void setBookDXId(String bookDXId) {
        this.bookDXId = bookDXId;
    }

    public void setBookDetailUrl(String bookDetailUrl) {
        this.bookDetailUrl = bookDetailUrl;
    }

    public void setBookDownUrl(String bookDownUrl) {
        this.bookDownUrl = bookDownUrl;
    }

    public void setBookExtract(String bookExtract) {
        this.bookExtract = bookExtract;
    }

    public void setBookISBN(String bookISBN) {
        this.bookISBN = bookISBN;
    }

    public void setBookIntroduce(String bookIntroduce) {
        this.bookIntroduce = bookIntroduce;
    }

    public void setBookMark(String bookMark) {
        this.bookMark = bookMark;
    }

    public void setBookPublishDate(String bookPublishDate) {
        this.bookPublishDate = bookPublishDate;
    }

    public void setBookPublisher(String bookPublisher) {
        this.bookPublisher = bookPublisher;
    }

    public void setBookSSId(String bookSSId) {
        this.bookSSId = bookSSId;
    }

    public void setBookSize(float bookSize) {
        this.bookSize = bookSize;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    /**
     * Writes all nineteen fields; bookType and bookSize are the only non-String slots, written
     * with writeInt and writeFloat between bookDXId and bookISBN.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(bookCoverUrl);
        parcel.writeString(bookTitle);
        parcel.writeString(bookContent);
        parcel.writeString(bookUrl);

        parcel.writeString(bookSSId);
        parcel.writeString(bookDXId);
        parcel.writeInt(bookType);
        parcel.writeFloat(bookSize);
        parcel.writeString(bookISBN);
        parcel.writeString(bookAuthor);

        parcel.writeString(bookPublisher);
        parcel.writeString(bookPublishDate);
        parcel.writeString(bookSubject);
        parcel.writeString(bookDownUrl);
        parcel.writeString(bookDetailUrl);

        parcel.writeString(bookIntroduce);
        parcel.writeString(bookExtract);
        parcel.writeString(bookChapter);
        parcel.writeString(bookMark);
    }

    /**
     * Android looks up this field by the name CREATOR to rebuild AttBook instances from a Parcel.
     */
    public static final Parcelable.Creator<AttBook> CREATOR = new Parcelable.Creator<AttBook>() {
        @Override
        public AttBook createFromParcel(Parcel source) {
            return new AttBook(source);
        }

        @Override
        public AttBook[] newArray(int size) {
            // Returns an array of nulls of the requested size, which the framework uses when it
            // unparcels arrays.
            return new AttBook[size];
        }
    };

    /**
     * Reads the nineteen values back in exactly the order writeToParcel wrote them; a reorder on
     * either side silently assigns one field's data to another.
     */
    public AttBook(Parcel parcel) {
        bookCoverUrl = parcel.readString();
        bookTitle = parcel.readString();
        bookContent = parcel.readString();
        bookUrl = parcel.readString();

        bookSSId = parcel.readString();
        bookDXId = parcel.readString();
        // readInt then readFloat here mirror writeInt then writeFloat in the writer.
        bookType = parcel.readInt();
        bookSize = parcel.readFloat();
        bookISBN = parcel.readString();
        bookAuthor = parcel.readString();

        bookPublisher = parcel.readString();
        bookPublishDate = parcel.readString();
        bookSubject = parcel.readString();
        bookDownUrl = parcel.readString();
        bookDetailUrl = parcel.readString();

        bookIntroduce = parcel.readString();
        bookExtract = parcel.readString();
        bookChapter = parcel.readString();
        // bookMark is the last slot on both sides, so a field appended after it leaves the earlier
        // slots where they are.
        bookMark = parcel.readString();
    }
}
