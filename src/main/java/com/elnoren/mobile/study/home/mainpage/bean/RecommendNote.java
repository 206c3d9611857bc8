/*
 * Holds one recommended note: author, counters for praise, reads and replies, resource identifiers
 * and type codes, a source JSON string, a thumbnail list, and the title and URL. Like the other
 * beans here, it crosses component boundaries as a Parcel. Its Parcel constructor and
 * writeToParcel walk through the same fields in the same sequence, starting at author and ending
 * at url, and that shared sequence is the only thing that links a written value to its field. Here
 * creatorPuid is a String, while RecommendData keeps creatorPuid as a long.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class RecommendNote implements Parcelable {

    /**
     * Android uses this static CREATOR to rebuild RecommendNote instances and arrays from a
     * Parcel. RecommendData4Note also passes it to createTypedArrayList when it restores its list
     * of notes.
     */
    public static final Creator<RecommendNote> CREATOR = new Creator<RecommendNote>() {
        @Override
        public RecommendNote createFromParcel(Parcel in) {
            return new RecommendNote(in);
        }

        @Override
        public RecommendNote[] newArray(int size) {
            return new RecommendNote[size];
        }
    };
    private String author;
    private String creatorPuid;
    private String dataType;
    private int fieldFormat;
    private boolean isEnd;
    private int praiseCount;
    private int readCount;
    private int replyCount;
    private int resourceDataType;
    private String resourceId;
    private String resourceType;
    private int scholarStyle;
    private String sourceData;
    private String sourceUrl;
    private String statId;
    private String styleType;
    private String summary;
    private List<String> thumb;
    private String title;
    private String url;
    private long timeTag;

    /**
     * Each read corresponds to the write at the same position in writeToParcel. The ints
     * praiseCount, readCount, replyCount and resourceDataType are adjacent, so reordering them on
     * only one side would swap their values without any error.
     */
    public RecommendNote(Parcel in) {
        author = in.readString();
        creatorPuid = in.readString();
        dataType = in.readString();
        fieldFormat = in.readInt();
        praiseCount = in.readInt();
        readCount = in.readInt();
        replyCount = in.readInt();
        resourceDataType = in.readInt();
        resourceId = in.readString();
        resourceType = in.readString();
        scholarStyle = in.readInt();
        sourceData = in.readString();
        sourceUrl = in.readString();
        statId = in.readString();
        styleType = in.readString();
        summary = in.readString();
        // The string list comes back through createStringArrayList, the counterpart of
        // writeStringList, so a null thumb list is restored as null.
        thumb = in.createStringArrayList();
        title = in.readString();
        url = in.readString();
    }

    public String getAuthor() {
        return author;
    }

    public String getCreatorPuid() {
        return creatorPuid;
    }

    public String getDataType() {
        return dataType;
    }

    public int getFieldFormat() {
        return fieldFormat;
    }

    /**
     * Following the usual boolean accessor pattern, the getter is isEnd() and the setter is
     * setEnd(), which writes the isEnd field.
     */
    public boolean isEnd() {
        return isEnd;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public int getResourceDataType() {
        return resourceDataType;
    }

    public String getResourceId() {
        return resourceId;
    }

    public String getResourceType() {
        return resourceType;
    }

    public int getScholarStyle() {
        return scholarStyle;
    }

    public String getSourceData() {
        return sourceData;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getStatId() {
        return statId;
    }

    public String getStyleType() {
        return styleType;
    }

    public String getSummary() {
        return summary;
    }

    public List<String> getThumb() {
        return thumb;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreatorPuid(String creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEnd(boolean end) {
        isEnd = end;
    }

    public void setFieldFormat(int fieldFormat) {
        this.fieldFormat = fieldFormat;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public void setResourceDataType(int resourceDataType) {
        this.resourceDataType = resourceDataType;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setScholarStyle(int scholarStyle) {
        this.scholarStyle = scholarStyle;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write sequence here fixes the parcel layout for this class. Any field added to this
     * method must also be read at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(author);
        dest.writeString(creatorPuid);
        dest.writeString(dataType);
        dest.writeInt(fieldFormat);
        dest.writeInt(praiseCount);
        dest.writeInt(readCount);
        dest.writeInt(replyCount);
        dest.writeInt(resourceDataType);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeInt(scholarStyle);
        dest.writeString(sourceData);
        dest.writeString(sourceUrl);
        dest.writeString(statId);
        dest.writeString(styleType);
        dest.writeString(summary);
        // writeStringList records the list length, or a null marker, before the strings
        // themselves.
        dest.writeStringList(thumb);
        dest.writeString(title);
        dest.writeString(url);
    }
}
