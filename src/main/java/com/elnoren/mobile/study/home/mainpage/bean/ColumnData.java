/*
 * Describes one column entry: two ids, a URL, nested info and tag objects, a status flag and a raw
 * JSON string of source data. getResource parses that string into a Resource on first use and
 * caches it in a transient field, which Gson skips by default and which is not written to the
 * parcel, so it is rebuilt lazily after unparceling. Parceling writes and reads the seven fields
 * in one fixed order.
 */
package com.elnoren.mobile.study.home.mainpage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.content.GsonHolder;

import com.google.gson.reflect.TypeToken;

import app.util4.CommonUtils2;

public class ColumnData implements Parcelable{
    private int columnId;
    private int id;
    private String sourceData;
    private String url;
    private ColumnInfo info;
    /**
     * Starts at 0, the same value as STATUS_NO.
     */
    private int status = 0;
    private TagInfo tagInfo;

    private transient com.elnoren.mobile.resource.Resource cResource;

    public static int STATUS_YES = 1;
    public static int STATUS_NO = 0;

    public ColumnData(Parcel in) {
        columnId = in.readInt();
        id = in.readInt();
        sourceData = in.readString();
        url = in.readString();
        // Nested objects are read with their own class loader; a null written by writeParcelable
        // comes back as null.
        info = in.readParcelable(ColumnInfo.class.getClassLoader());
        status = in.readInt();
        tagInfo = in.readParcelable(TagInfo.class.getClassLoader());
    }

    public static final Creator<ColumnData> CREATOR = new Creator<ColumnData>() {
        @Override
        public ColumnData createFromParcel(Parcel in) {
            return new ColumnData(in);
        }

        @Override
        public ColumnData[] newArray(int size) {
            return new ColumnData[size];
        }
    };

    public int getColumnId() {
        return columnId;
    }

    public int getId() {
        return id;
    }

    public ColumnInfo getInfo() {
        return info;
    }

    public com.elnoren.mobile.resource.Resource getResource() {
        // Parsing is tried again on each call while cResource is null, for example after a failed
        // parse or while sourceData is blank; once cached, later setSourceData calls do not change
        // the returned Resource.
        if (cResource == null && CommonUtils2.isNotBlank(sourceData)) {
            try {
                cResource = GsonHolder.gson().fromJson(sourceData, new TypeToken<com.elnoren.mobile.resource.Resource>() {
                }.getType());
            } catch (Exception e) {
            }
        }
        return cResource;
    }

    public String getSourceData() {
        return sourceData;
    }

    public int getStatus() {
        return status;
    }

    public TagInfo getTagInfo() {
        return tagInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(ColumnInfo info) {
        this.info = info;
    }

    public void setSourceData(String sourceData) {
        this.sourceData = sourceData;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTagInfo(TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.columnId);
        dest.writeInt(this.id);
        dest.writeString(this.sourceData);
        dest.writeString(this.url);
        dest.writeParcelable(this.info, flags);
        dest.writeInt(this.status);
        dest.writeParcelable(this.tagInfo, flags);
    }
}
