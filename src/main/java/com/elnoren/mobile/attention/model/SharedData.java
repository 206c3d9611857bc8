/*
 * Describes one record: title, cover, a URL, owner ids, timing, type, source and a JSON extraInfo
 * string. It moves these across Parcels. extraInfo is also the source for a Resource, which
 * getResource parses on demand with the app's shared Gson instance and caches in a transient
 * field. setExtraInfo drops that cache so the next call parses the new string. The cached Resource
 * is not parceled, so an unparcelled copy rebuilds it lazily from extraInfo.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.resource.Resource;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

public class SharedData implements Parcelable {
    private String actionStr;
    private String cover;
    private String interfdetailurl;
    /**
     * Cache for the object parsed from extraInfo. Being transient keeps it out of Java
     * serialization, and it is also left out of the Parcel.
     */
    private transient Resource resource;
    private String schoolname;
    private String timeStr;
    private long insertTime;
    private String title;
    private int type;
    private int uid;
    private int puid;
    private String uname;
    private int source;
    private String bookuid;
    private String extraInfo;

    public static final Creator<SharedData> CREATOR = new Creator<SharedData>() {
        @Override
        public SharedData createFromParcel(Parcel in) {
            return new SharedData(in);
        }

        @Override
        public SharedData[] newArray(int size) {
            return new SharedData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getActionStr() {
        return actionStr;
    }

    public void setActionStr(String actionStr) {
        this.actionStr = actionStr;
    }

    public String getBookuid() {
        return bookuid;
    }

    public void setBookuid(String bookuid) {
        this.bookuid = bookuid;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
        // Clearing the cache stops getResource from returning an object parsed from the previous
        // extraInfo.
        setResource(null);
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getInterfdetailurl() {
        return interfdetailurl;
    }

    public void setInterfdetailurl(String interfdetailurl) {
        this.interfdetailurl = interfdetailurl;
    }

    public int getPuid() {
        return puid;
    }

    public void setPuid(int puid) {
        this.puid = puid;
    }


    /**
     * When type is 100000004 nothing is parsed, and the field is returned as it stands: null
     * unless setResource stored something. For any other type, a cached value is returned first.
     * Otherwise an empty extraInfo returns null and caches nothing, while a non-empty one is
     * parsed once with Gson and stored. Example: with type 3 and extraInfo holding a JSON object,
     * the first call parses and caches it, and later calls return that same instance until
     * setExtraInfo runs. Malformed JSON makes fromJson throw, and the cache stays empty.
     */
    public Resource getResource() {
        // lazily parse the resource from extraInfo unless the type excludes it
        if(!StringUtils3.isEqual(this.getType()+"", "100000004")){
            if (resource != null) {
                return resource;
            }
            // At this point resource is known to be null, so an empty extraInfo yields null.
            if(StringUtils3.isEmpty(getExtraInfo()))
                return resource;
            resource = GsonHolder.gson().fromJson(getExtraInfo(), Resource.class);
        }
        return resource;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }



    public String getSchoolname() {
        return schoolname;
    }

    public void setSchoolname(String schoolname) {
        this.schoolname = schoolname;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * Writes fourteen values, and the Parcel constructor must read them in this same order.
     * resource is not written, so the receiving side rebuilds it from extraInfo.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.actionStr);
        dest.writeString(this.cover);
        dest.writeString(this.interfdetailurl);
        dest.writeString(this.schoolname);
        dest.writeString(this.timeStr);
        dest.writeLong(this.insertTime);
        dest.writeString(this.title);
        dest.writeInt(this.type);
        dest.writeInt(this.uid);
        dest.writeInt(this.puid);
        dest.writeString(this.uname);
        dest.writeInt(this.source);
        dest.writeString(this.bookuid);
        dest.writeString(this.extraInfo);
    }

    public SharedData() {
    }

    /**
     * Mirrors writeToParcel value by value. resource starts null and is filled on the first
     * getResource call.
     */
    public SharedData(Parcel in) {
        this.actionStr = in.readString();
        this.cover = in.readString();
        this.interfdetailurl = in.readString();
        this.schoolname = in.readString();
        this.timeStr = in.readString();
        this.insertTime = in.readLong();
        this.title = in.readString();
        this.type = in.readInt();
        this.uid = in.readInt();
        this.puid = in.readInt();
        this.uname = in.readString();
        this.source = in.readInt();
        this.bookuid = in.readString();
        this.extraInfo = in.readString();
    }
}
