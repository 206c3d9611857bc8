/*
 * Holds a book's metadata, URL and auth strings, page counters, flags and two integer-to-integer
 * page maps, and flattens all of them into a Parcel in one fixed order. The Parcel constructor and
 * writeToParcel must agree field by field, and each map is written as a count followed by
 * key/value pairs. Six String getters turn null into an empty string; every other getter returns
 * the stored value unchanged.
 */
package com.elnoren.router.reader.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class CBookOnline implements Parcelable {
    // 在线文件参数
    private String bookName;

    private String author;

    private String ssId;

    private String publisher;

    private String publishDate;

    private int startPage;

    private int pages;

    private String mediaType;

    private String bookAuth;

    private String bookUrl;

    private String pdzUrl;

    private String serverAuth;

    private String ssRand;

    private int userAccount;

    private String ssct;

    private String certFilePath;

    /**
     * Starts out as an empty map, so writeToParcel can call size() directly. setPageType replaces
     * it with the caller's map, and serialization needs that map to be non-null.
     */
    private HashMap<Integer, Integer> pageType = new HashMap<>();

    /**
     * Follows the same rule as pageType: it is initialised empty, and a replacement set later must
     * be non-null for writeToParcel.
     */
    private HashMap<Integer, Integer> pageInfo = new HashMap<>();

    private String extraUserName; // 用户名

    private String extraCloudSvr;

    private int extraPageType;

    private int extraPageNo;

    private boolean courseChapterBook; // 是否是课程章节图书

    private boolean readChapter; // 是否阅读章节

    private boolean deleteAfterRead;

    private int readFrom; // 阅读来源

    private int source;

    // 扩展分析字段
    private String analysisExt;

    /**
     * Both page maps start empty, strings start null, and numbers and flags start at 0 and false.
     */
    public CBookOnline() {
    }

    /**
     * Reads values in the exact order writeToParcel writes them. Strings, ints, both maps and
     * three flag bytes must line up, or every later field is misread.
     */
    public CBookOnline(Parcel in) {
        bookName = in.readString();
        author = in.readString();
        ssId = in.readString();
        publisher = in.readString();
        publishDate = in.readString();
        startPage = in.readInt();
        pages = in.readInt();
        mediaType = in.readString();
        bookAuth = in.readString();
        bookUrl = in.readString();
        pdzUrl = in.readString();
        serverAuth = in.readString();
        ssRand = in.readString();
        userAccount = in.readInt();
        ssct = in.readString();
        certFilePath = in.readString();
        // Each map arrives as a count followed by that many key/value int pairs. For example,
        // {1=2, 5=0} arrives as 2, 1, 2, 5, 0. Entries go into the map the field initialiser
        // already created, and a repeated key overwrites the earlier value.
        int pageTypeSize = in.readInt();
        for (int i = 0; i < pageTypeSize; i++) {
            Integer key = in.readInt();
            Integer value = in.readInt();
            pageType.put(key, value);
        }

        // Read straight after the pageType pairs, so the pageType count must match the number of
        // pairs actually written.
        int pageInfoSize = in.readInt();
        for (int i = 0; i < pageInfoSize; i++) {
            Integer key = in.readInt();
            Integer value = in.readInt();
            pageInfo.put(key, value);
        }

        extraUserName = in.readString();
        extraCloudSvr = in.readString();
        extraPageType = in.readInt();
        extraPageNo = in.readInt();
        // Each flag is true only when its byte equals 1. The three flags are read in the order
        // courseChapterBook, readChapter, deleteAfterRead.
        courseChapterBook = in.readByte() == 1;
        readChapter = in.readByte() == 1;
        deleteAfterRead = in.readByte() == 1;
        readFrom = in.readInt();
        source = in.readInt();
        analysisExt = in.readString();
    }

    public static final Creator<CBookOnline> CREATOR = new Creator<CBookOnline>() {
        @Override
        public CBookOnline createFromParcel(Parcel in) {
            return new CBookOnline(in);
        }

        @Override
        public CBookOnline[] newArray(int size) {
            return new CBookOnline[size];
        }
    };

    public String getAnalysisExt() {
        return analysisExt;
    }

    public String getAuthor() {
        return author;
    }

    /**
     * Returns "" instead of null, as do getBookUrl, getPdzUrl, getServerAuth, getSsRand and
     * getSsct. The other String getters can return null.
     */
    public String getBookAuth() {
        return bookAuth == null ? "" : bookAuth;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookUrl() {
        return bookUrl == null ? "" : bookUrl;
    }

    public String getCertFilePath() {
        return certFilePath;
    }

    public String getExtraCloudSvr() {
        return extraCloudSvr;
    }

    public int getExtraPageNo() {
        return extraPageNo;
    }

    public int getExtraPageType() {
        return extraPageType;
    }

    public String getExtraUserName() {
        return extraUserName;
    }

    public String getMediaType() {
        return mediaType;
    }

    /**
     * Returns the live map, so changes made through it alter what writeToParcel later sends.
     */
    public HashMap<Integer, Integer> getPageInfo() {
        return pageInfo;
    }

    /**
     * Also returns the live map; entries added here are serialized along with the rest of the
     * object.
     */
    public HashMap<Integer, Integer> getPageType() {
        return pageType;
    }

    public int getPages() {
        return pages;
    }

    public String getPdzUrl() {
        return pdzUrl == null ? "" : pdzUrl;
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

    public String getServerAuth() {
        return serverAuth == null ? "" : serverAuth;
    }

    public int getSource() {
        return source;
    }

    public String getSsId() {
        return ssId;
    }

    public String getSsRand() {
        return ssRand == null ? "" : ssRand;
    }

    public String getSsct() {
        return ssct == null ? "" : ssct;
    }

    public int getStartPage() {
        return startPage;
    }

    public int getUserAccount() {
        return userAccount;
    }

    public boolean isCourseChapterBook() {
        return courseChapterBook;
    }

    public boolean isDeleteAfterRead() {
        return deleteAfterRead;
    }

    public boolean isReadChapter() {
        return readChapter;
    }

    public void setAnalysisExt(String analysisExt) {
        this.analysisExt = analysisExt;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setBookAuth(String bookAuth) {
        this.bookAuth = bookAuth;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookUrl(String bookUrl) {
        this.bookUrl = bookUrl;
    }

    public void setCertFilePath(String certFilePath) {
        this.certFilePath = certFilePath;
    }

    public void setCourseChapterBook(boolean courseChapterBook) {
        this.courseChapterBook = courseChapterBook;
    }

    public void setDeleteAfterRead(boolean deleteAfterRead) {
        this.deleteAfterRead = deleteAfterRead;
    }

    public void setExtraCloudSvr(String extraCloudSvr) {
        this.extraCloudSvr = extraCloudSvr;
    }

    public void setExtraPageNo(int extraPageNo) {
        this.extraPageNo = extraPageNo;
    }

    public void setExtraPageType(int extraPageType) {
        this.extraPageType = extraPageType;
    }

    public void setExtraUserName(String extraUserName) {
        this.extraUserName = extraUserName;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * Stores the reference as given. A null map makes the size() call in writeToParcel throw.
     */
    public void setPageInfo(HashMap<Integer, Integer> pageInfo) {
        this.pageInfo = pageInfo;
    }

    public void setPageType(HashMap<Integer, Integer> pageType) {
        this.pageType = pageType;
    }

    public void setPages(int pages) {
        this.pages = pages;
    }

    public void setPdzUrl(String pdzUrl) {
        this.pdzUrl = pdzUrl;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public void setReadChapter(boolean readChapter) {
        this.readChapter = readChapter;
    }

    public void setReadFrom(int readFrom) {
        this.readFrom = readFrom;
    }

    public void setServerAuth(String serverAuth) {
        this.serverAuth = serverAuth;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public void setSsRand(String ssRand) {
        this.ssRand = ssRand;
    }

    public void setSsct(String ssct) {
        this.ssct = ssct;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public void setUserAccount(int userAccount) {
        this.userAccount = userAccount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the sequence the Parcel constructor reads. A field added on one side must be added
     * at the same position on the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bookName);
        dest.writeString(author);
        dest.writeString(ssId);
        dest.writeString(publisher);
        dest.writeString(publishDate);
        dest.writeInt(startPage);
        dest.writeInt(pages);
        dest.writeString(mediaType);
        // The raw field is written, so a null auth string travels as null even though getBookAuth
        // would return "".
        dest.writeString(bookAuth);
        dest.writeString(bookUrl);
        dest.writeString(pdzUrl);
        dest.writeString(serverAuth);
        dest.writeString(ssRand);
        dest.writeInt(userAccount);
        dest.writeString(ssct);
        dest.writeString(certFilePath);
        // The count is written even when it is 0, so the reader always knows how many pairs
        // follow. The if statement only skips the entry loop. HashMap iteration order does not
        // matter because the reader puts pairs back into a map.
        int pageTypeSize = pageType.size();
        dest.writeInt(pageTypeSize);
        if (pageTypeSize > 0) {
            Set<Map.Entry<Integer, Integer>> it = pageType.entrySet();
            for (Map.Entry<Integer, Integer> entry : it) {
                // Keys and values are unboxed from Integer, so a null key or value throws
                // NullPointerException here.
                dest.writeInt(entry.getKey());
                dest.writeInt(entry.getValue());
            }
        }

        // Written right after the pageType pairs, so the reader finds it at that position.
        int pageInfoSize = pageInfo.size();
        dest.writeInt(pageInfoSize);
        if (pageInfoSize > 0) {
            Set<Map.Entry<Integer, Integer>> it = pageInfo.entrySet();
            for (Map.Entry<Integer, Integer> entry : it) {
                dest.writeInt(entry.getKey());
                dest.writeInt(entry.getValue());
            }
        }

        dest.writeString(extraUserName);
        dest.writeString(extraCloudSvr);
        dest.writeInt(extraPageType);
        dest.writeInt(extraPageNo);
        // The three booleans are written as bytes 1 or 0, in the same order the constructor reads
        // them back.
        dest.writeByte((byte) (courseChapterBook ? 1 : 0));
        dest.writeByte((byte) (readChapter ? 1 : 0));
        dest.writeByte((byte) (deleteAfterRead ? 1 : 0));
        dest.writeInt(readFrom);
        dest.writeInt(source);
        // This is the last value written, and the Parcel constructor likewise stops after reading
        // it.
        dest.writeString(analysisExt);
    }
}
