/*
 * Holds one recommendation item: scalar display fields, nested ResourceInfo, OtherInfo and
 * ConfigInfo objects, a list of ColumnData entries and counters such as praise and reply counts.
 * It moves between Android components through a Parcel, where the Parcel constructor reads fields
 * in exactly the sequence writeToParcel writes them, so the two methods must always be edited
 * together. getResource lazily parses the sourceData JSON string into a Resource with the shared
 * Gson instance and caches the result in a transient field that never enters the Parcel, so a copy
 * rebuilt from a Parcel parses again on its first call.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import app.util4.CommonUtils2;

import java.util.List;

public class RecommendData implements Parcelable {

    /**
     * Together with PRAISE_NO these give the 1/0 encoding that the isPraise field uses, and
     * isPraise starts out at 0.
     */
    public static int PRAISE_YES = 1;//喜欢
    public static int PRAISE_NO = 0;//不喜欢

    /**
     * Parcel data is positional, with no field names, so each read here must match the write at
     * the same position in writeToParcel. Swapping two reads of the same type, such as two
     * strings, silently puts values into the wrong fields. A read of the wrong type shifts every
     * later read.
     */
    public RecommendData(Parcel in) {
        creatorPuid = in.readLong();
        dataType = in.readString();
        id = in.readInt();
        // readParcelable uses ResourceInfo's class loader to resolve the class name that
        // writeParcelable stored, and a null written there comes back as null.
        info = in.readParcelable(ResourceInfo.class.getClassLoader());
        resourceId = in.readString();
        resourceType = in.readString();
        columnType = in.readString();
        tags = in.readString();
        // createStringArrayList is the counterpart of writeStringList, so a null thumb list is
        // restored as null rather than as an empty list.
        thumb = in.createStringArrayList();
        title = in.readString();
        url = in.readString();
        moreLink = in.readString();
        moreType = in.readInt();
        styleType = in.readString();
        // ColumnData.CREATOR rebuilds each element written by writeTypedList, and the element
        // order of the list is kept.
        data = in.createTypedArrayList(ColumnData.CREATOR);
        sourceData = in.readString();
        other = in.readParcelable(OtherInfo.class.getClassLoader());
        info2 = in.readString();
        statusTag = in.readInt();
        statId = in.readString();
        webHeight = in.readInt();
        summary = in.readString();
        cover = in.readString();
        scholarStyle = in.readInt();
        sourceUrl = in.readString();
        config = in.readParcelable(ConfigInfo.class.getClassLoader());
        timeTag = in.readLong();

        // These four fields sit at the end of the parcel layout. They are read after timeTag
        // because writeToParcel appends them after timeTag in the same order.
        praiseCount = in.readInt();
        replyCount = in.readInt();
        isPraise = in.readInt();
        readtime = in.readString();
    }

    /**
     * The Android Parcelable mechanism looks up this static CREATOR to rebuild instances, and
     * arrays of them, from a Parcel.
     */
    public static final Creator<RecommendData> CREATOR = new Creator<RecommendData>() {
        @Override
        public RecommendData createFromParcel(Parcel in) {
            return new RecommendData(in);
        }

        @Override
        public RecommendData[] newArray(int size) {
            return new RecommendData[size];
        }
    };

    public String getColumnType() {
        return columnType;
    }

    public ConfigInfo getConfig() {
        return config;
    }

    public String getCover() {
        return cover;
    }

    public String getDataType() {
        return dataType;
    }

    public List<ColumnData> getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public ResourceInfo getInfo() {
        return info;
    }

    public String getInfo2() {
        return info2;
    }

    public String getMoreLink() {
        return moreLink;
    }

    public int getMoreType() {
        return moreType;
    }

    public OtherInfo getOther() {
        return other;
    }

    public String getSourceData() {
        return sourceData;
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

    public String getStyleType() {
        return styleType;
    }

    public String getSummary() {
        return summary;
    }

    public String getTags() {
        return tags;
    }

    public List<String> getThumb() {
        return thumb;
    }

    public String getTitle() {
        return title;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public String getUrl() {
        return url;
    }

    public int getWebHeight() {
        return webHeight;
    }

    public void setColumnType(String columnType) {
        this.columnType = columnType;
    }

    public void setConfig(ConfigInfo config) {
        this.config = config;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setData(List<ColumnData> data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(ResourceInfo info) {
        this.info = info;
    }

    public void setInfo2(String info2) {
        this.info2 = info2;
    }

    public void setMoreLink(String moreLink) {
        this.moreLink = moreLink;
    }

    public void setMoreType(int moreType) {
        this.moreType = moreType;
    }

    public void setOther(OtherInfo other) {
        this.other = other;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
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

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setThumb(List<String> thumb) {
        this.thumb = thumb;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setWebHeight(int webHeight) {
        this.webHeight = webHeight;
    }

    public String getStatId() {
        return statId;
    }

    public void setStatId(String statId) {
        this.statId = statId;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(long timeTag) {
        this.timeTag = timeTag;
    }

    public long getCreatorPuid() {
        return creatorPuid;
    }

    public void setCreatorPuid(long creatorPuid) {
        this.creatorPuid = creatorPuid;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public String getReadtime() {
        return readtime;
    }

    public void setReadtime(String readtime) {
        this.readtime = readtime;
    }

    private long creatorPuid;
    private String dataType;
    private int id;
    private ResourceInfo info;
    private String resourceId;
    private String resourceType;
    private String columnType;
    private String tags;
    private List<String> thumb;
    private String title;
    private String url;
    private String moreLink;
    private int moreType;
    private String styleType;
    private List<ColumnData> data;
    private String sourceData;
    private String sourceUrl;
    private OtherInfo other;
    private String info2;
    private int statusTag;
    private String statId;
    private int webHeight;
    private String summary;
    private String cover;
    private int scholarStyle;
    private ConfigInfo config;
    private long timeTag;

    private int praiseCount;
    private int replyCount;
    private int isPraise = 0; //0否1是
    private String readtime;

    /**
     * Gson skips transient fields by default, and writeToParcel does not write this one, so it
     * exists only as an in-memory cache of the parsed sourceData. Once it is filled, it stays as
     * it is even if setSourceData later replaces the JSON.
     */
    private transient Resource rResource;

    /**
     * The method parses only while the cache is null and CommonUtils2.isNotBlank accepts
     * sourceData. If parsing throws, the exception is swallowed and null is returned, and because
     * the cache is still null the next call tries again. For example, when sourceData holds a JSON
     * object, the first call parses it and every later call returns that same Resource instance.
     */
    public Resource getResource() {
        if (rResource == null) {
            if (CommonUtils2.isNotBlank(sourceData)) {
                try {
                    // The anonymous TypeToken subclass supplies the Resource type to Gson, and the
                    // cast narrows the generic result.
                    rResource = (Resource) GsonHolder.gson().fromJson(sourceData, new TypeToken<Resource>() {
                    }.getType());
                } catch (Exception e) {
                }
            }
        }
        return rResource;
    }

    @Override
    public int describeContents() {
        // Returning 0 states that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence here defines the parcel layout that the Parcel constructor must
        // mirror one field at a time, including statusTag, which has no accessor but still takes
        // its slot.
        dest.writeLong(creatorPuid);
        dest.writeString(dataType);
        dest.writeInt(id);
        // writeParcelable stores the class name before the object's own data, which lets
        // readParcelable pick the right CREATOR on the other side.
        dest.writeParcelable(info, flags);
        dest.writeString(resourceId);
        dest.writeString(resourceType);
        dest.writeString(columnType);
        dest.writeString(tags);
        dest.writeStringList(thumb);
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(moreLink);
        dest.writeInt(moreType);
        dest.writeString(styleType);
        // writeTypedList writes the list size and then each ColumnData through its own
        // writeToParcel, with no per-element class name.
        dest.writeTypedList(data);
        dest.writeString(sourceData);
        dest.writeParcelable(other, flags);
        dest.writeString(info2);
        dest.writeInt(statusTag);
        dest.writeString(statId);
        dest.writeInt(webHeight);
        dest.writeString(summary);
        dest.writeString(cover);
        dest.writeInt(scholarStyle);
        dest.writeString(sourceUrl);
        dest.writeParcelable(config, flags);
        dest.writeLong(timeTag);

        dest.writeInt(praiseCount);
        dest.writeInt(replyCount);
        dest.writeInt(isPraise);
        dest.writeString(readtime);
    }
}
