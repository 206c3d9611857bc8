/*
 * Parcelable record of one search hit: 34 String fields, the boolean hasFirst and the long
 * insertTime, each with a getter and setter that store the value unchanged. writeToParcel and the
 * Parcel constructor move every field in declaration order, one write for each read. The Parcel
 * carries no names, so this shared order is the whole format. CREATOR is the hook Android uses to
 * rebuild an instance from a Parcel. Unlike the other records here, this one is not Serializable.
 */
package com.gartetor.document;

import android.os.Parcel;
import android.os.Parcelable;

/** One hit of a book, journal or newspaper search: what it is, where to read it, how to find it again. */
public class SearchResultInfo implements Parcelable {
    private String author;
    private String content;
    private String coverUrl;
    private String d;
    private String detailUrl;
    private String dxid;
    private String firsturl;
    private String from;
    /**
     * Crosses the Parcel as an int rather than a byte. The reader turns only 1 back into true.
     */
    private boolean hasFirst;
    private String href;
    private String id;
    private String imgLink;
    /**
     * The only long. It is written with writeLong and read with readLong; a mismatched width on
     * one side would shift every later field.
     */
    private long insertTime;
    private String introduce;
    private String isbn;
    private String issn;
    private String keyword;
    private String kname;
    private String magid;
    private String npid;
    private String pagenum;
    private String pages;
    private String pdfUrl;
    private String period;
    private String publishdate;
    private String publisher;
    /**
     * qiHao and qihao are separate fields that differ only in case. Each has its own accessors and
     * its own Parcel slot, and neither is copied into the other.
     */
    private String qiHao;
    private String qihao;
    /**
     * readUrl and readerUrl are likewise independent fields with their own slots.
     */
    private String readUrl;
    private String readerUrl;
    private String referenceUrl;
    private String seriesName;
    private String ssnum;
    private String title;
    private String url;
    private String year;

    public String getAuthor() { return author; }
    public void setAuthor(String author) { this.author = author; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getCoverUrl() { return coverUrl; }
    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }
    public String getD() { return d; }
    public void setD(String d) { this.d = d; }
    public String getDetailUrl() { return detailUrl; }
    public void setDetailUrl(String detailUrl) { this.detailUrl = detailUrl; }
    public String getDxid() { return dxid; }
    public void setDxid(String dxid) { this.dxid = dxid; }
    public String getFirsturl() { return firsturl; }
    public void setFirsturl(String firsturl) { this.firsturl = firsturl; }
    public String getFrom() { return from; }
    public void setFrom(String from) { this.from = from; }
    public boolean isHasFirst() { return hasFirst; }
    public void setHasFirst(boolean hasFirst) { this.hasFirst = hasFirst; }
    public String getHref() { return href; }
    public void setHref(String href) { this.href = href; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getImgLink() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }
    public long getInsertTime() { return insertTime; }
    public void setInsertTime(long insertTime) { this.insertTime = insertTime; }
    public String getIntroduce() { return introduce; }
    public void setIntroduce(String introduce) { this.introduce = introduce; }
    public String getIsbn() { return isbn; }
    public void setIsbn(String isbn) { this.isbn = isbn; }
    public String getIssn() { return issn; }
    public void setIssn(String issn) { this.issn = issn; }
    public String getKeyword() { return keyword; }
    public void setKeyword(String keyword) { this.keyword = keyword; }
    public String getKname() { return kname; }
    public void setKname(String kname) { this.kname = kname; }
    public String getMagid() { return magid; }
    public void setMagid(String magid) { this.magid = magid; }
    public String getNpid() { return npid; }
    public void setNpid(String npid) { this.npid = npid; }
    public String getPagenum() { return pagenum; }
    public void setPagenum(String pagenum) { this.pagenum = pagenum; }
    public String getPages() { return pages; }
    public void setPages(String pages) { this.pages = pages; }
    public String getPdfUrl() { return pdfUrl; }
    public void setPdfUrl(String pdfUrl) { this.pdfUrl = pdfUrl; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
    public String getPublishdate() { return publishdate; }
    public void setPublishdate(String publishdate) { this.publishdate = publishdate; }
    public String getPublisher() { return publisher; }
    public void setPublisher(String publisher) { this.publisher = publisher; }
    public String getQiHao() { return qiHao; }
    public void setQiHao(String qiHao) { this.qiHao = qiHao; }
    public String getQihao() { return qihao; }
    public void setQihao(String qihao) { this.qihao = qihao; }
    public String getReadUrl() { return readUrl; }
    public void setReadUrl(String readUrl) { this.readUrl = readUrl; }
    public String getReaderUrl() { return readerUrl; }
    public void setReaderUrl(String readerUrl) { this.readerUrl = readerUrl; }
    public String getReferenceUrl() { return referenceUrl; }
    public void setReferenceUrl(String referenceUrl) { this.referenceUrl = referenceUrl; }
    public String getSeriesName() { return seriesName; }
    public void setSeriesName(String seriesName) { this.seriesName = seriesName; }
    public String getSsnum() { return ssnum; }
    public void setSsnum(String ssnum) { this.ssnum = ssnum; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getYear() { return year; }
    public void setYear(String year) { this.year = year; }

    /**
     * Leaves every String null, hasFirst false and insertTime 0. A Parcel round trip keeps these,
     * since writeString and readString carry null.
     */
    public SearchResultInfo() {
    }

    /**
     * Must read in exactly writeToParcel's order. Reordering, adding or dropping a line on one
     * side only makes each later read take the wrong slot. For example, readString could land
     * where insertTime's long was written, giving garbage or an exception.
     */
    protected SearchResultInfo(Parcel in) {
        author = in.readString();
        content = in.readString();
        coverUrl = in.readString();
        d = in.readString();
        detailUrl = in.readString();
        dxid = in.readString();
        firsturl = in.readString();
        from = in.readString();
        // Any int other than 1 reads as false. The writer only ever emits 1 or 0, so hasFirst
        // round-trips exactly.
        hasFirst = in.readInt() == 1;
        href = in.readString();
        id = in.readString();
        imgLink = in.readString();
        insertTime = in.readLong();
        introduce = in.readString();
        isbn = in.readString();
        issn = in.readString();
        keyword = in.readString();
        kname = in.readString();
        magid = in.readString();
        npid = in.readString();
        pagenum = in.readString();
        pages = in.readString();
        pdfUrl = in.readString();
        period = in.readString();
        publishdate = in.readString();
        publisher = in.readString();
        qiHao = in.readString();
        qihao = in.readString();
        readUrl = in.readString();
        readerUrl = in.readString();
        referenceUrl = in.readString();
        seriesName = in.readString();
        ssnum = in.readString();
        title = in.readString();
        url = in.readString();
        year = in.readString();
    }

    /**
     * flags is ignored, and every field is written unconditionally, nulls included. A new field
     * must go here and into the Parcel constructor at the same position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(content);
        dest.writeString(coverUrl);
        dest.writeString(d);
        dest.writeString(detailUrl);
        dest.writeString(dxid);
        dest.writeString(firsturl);
        dest.writeString(from);
        // true becomes 1 and false becomes 0. This matches the readInt() == 1 test on the reading
        // side.
        dest.writeInt(hasFirst ? 1 : 0);
        dest.writeString(href);
        dest.writeString(id);
        dest.writeString(imgLink);
        dest.writeLong(insertTime);
        dest.writeString(introduce);
        dest.writeString(isbn);
        dest.writeString(issn);
        dest.writeString(keyword);
        dest.writeString(kname);
        dest.writeString(magid);
        dest.writeString(npid);
        dest.writeString(pagenum);
        dest.writeString(pages);
        dest.writeString(pdfUrl);
        dest.writeString(period);
        dest.writeString(publishdate);
        dest.writeString(publisher);
        dest.writeString(qiHao);
        dest.writeString(qihao);
        dest.writeString(readUrl);
        dest.writeString(readerUrl);
        dest.writeString(referenceUrl);
        dest.writeString(seriesName);
        dest.writeString(ssnum);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(year);
    }

    /**
     * 0 means the Parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name through reflection when unparcelling, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<SearchResultInfo> CREATOR = new Creator<SearchResultInfo>() {
        @Override
        public SearchResultInfo createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, which is the only path that reads the
            // fields back.
            return new SearchResultInfo(in);
        }

        @Override
        public SearchResultInfo[] newArray(int size) {
            return new SearchResultInfo[size];
        }
    };
}
