/*
 * Holds one app-centre entry as a bean with a getter for every field and moves it between screens
 * as a Parcel. The Parcel constructor and writeToParcel handle the same thirty-one fields in the
 * same order, including the nested Parcelables OtherConfigs and WfwUnitConfig, so a new field must
 * go in at the matching position in both or every later value is misread. Through IResourceInfo
 * the app is identified by its appId and its stored resourceType.
 */
package com.elnoren.mobile.app;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.resource.WfwUnitConfig;

/**
 * An app of the app centre: its ids, name, logo, address and how it opens. A resource (type 15 in the
 * resource lists RssJsonParser reads), so it parcels like the other resources.
 */
public class AppInfo implements IResourceInfo {

    private String accountKey;
    /**
     * Parcels as a single byte, since this constructor and writeToParcel use readByte and
     * writeByte for it.
     */
    private boolean added;
    private String aid;
    private String appId;
    private String author;
    private int available;
    private String cataId;
    private String description;
    private int focus;
    private String jsonStr;
    private int level;
    private int loginId;
    private String loginUrl;
    private String logoUrl;
    private String msg;
    private String name;
    private int needLogin;
    private int order;
    private String otherConfig;
    /**
     * The nested owner data; it may be null, and writeParcelable and readParcelable carry a null
     * through as null.
     */
    private OtherConfigs otherConfigs;
    private String owner;
    private String properties;
    private int resourceType;
    private long subCount;
    private String unit;
    private String unitId;
    private long updateTime;
    private String url;
    private String usable;
    private int useClientTool;
    /**
     * A second nested Parcelable, written last and read last.
     */
    private WfwUnitConfig wfwUnitConfig;

    public AppInfo() {
    }

    /** Reads the fields in the order writeToParcel writes them. */
    protected AppInfo(Parcel in) {
        // Each read below must mirror the write at the same position in writeToParcel.
        accountKey = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        added = in.readByte() != 0;
        aid = in.readString();
        appId = in.readString();
        author = in.readString();
        available = in.readInt();
        cataId = in.readString();
        description = in.readString();
        focus = in.readInt();
        jsonStr = in.readString();
        level = in.readInt();
        loginId = in.readInt();
        loginUrl = in.readString();
        logoUrl = in.readString();
        msg = in.readString();
        name = in.readString();
        needLogin = in.readInt();
        order = in.readInt();
        otherConfig = in.readString();
        // The class loader of OtherConfigs is passed so the Parcel can find that nested class when
        // it rebuilds the object.
        otherConfigs = in.readParcelable(OtherConfigs.class.getClassLoader());
        owner = in.readString();
        properties = in.readString();
        // The value myResourceType later returns comes from here or from setResourceType.
        resourceType = in.readInt();
        subCount = in.readLong();
        unit = in.readString();
        unitId = in.readString();
        updateTime = in.readLong();
        url = in.readString();
        usable = in.readString();
        useClientTool = in.readInt();
        // The last field; anything written after wfwUnitConfig in writeToParcel must be read after
        // this line.
        wfwUnitConfig = in.readParcelable(WfwUnitConfig.class.getClassLoader());
    }

    /**
     * Writes the fields in the same order the Parcel constructor reads them; a Parcel holds only
     * values, so a moved line shifts every read after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(accountKey);
        // true becomes 1 and false becomes 0, which the constructor turns back with != 0.
        dest.writeByte((byte) (added ? 1 : 0));
        dest.writeString(aid);
        dest.writeString(appId);
        dest.writeString(author);
        dest.writeInt(available);
        dest.writeString(cataId);
        dest.writeString(description);
        dest.writeInt(focus);
        dest.writeString(jsonStr);
        dest.writeInt(level);
        dest.writeInt(loginId);
        dest.writeString(loginUrl);
        dest.writeString(logoUrl);
        dest.writeString(msg);
        dest.writeString(name);
        dest.writeInt(needLogin);
        dest.writeInt(order);
        dest.writeString(otherConfig);
        // flags is passed on so the nested object is written under the same rules as this one.
        dest.writeParcelable(otherConfigs, flags);
        dest.writeString(owner);
        dest.writeString(properties);
        dest.writeInt(resourceType);
        dest.writeLong(subCount);
        dest.writeString(unit);
        dest.writeString(unitId);
        dest.writeLong(updateTime);
        dest.writeString(url);
        dest.writeString(usable);
        dest.writeInt(useClientTool);
        dest.writeParcelable(wfwUnitConfig, flags);
    }

    /**
     * 0 means no file descriptors are among the parcelled fields, nested objects included as far
     * as this class declares.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to rebuild an AppInfo; it delegates to the protected
     * Parcel constructor.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Parcelable.Creator<AppInfo>() {
        @Override
        public AppInfo createFromParcel(Parcel in) {
            return new AppInfo(in);
        }

        @Override
        public AppInfo[] newArray(int size) {
            return new AppInfo[size];
        }
    };

    /** An app is known to the server by its app id. */
    @Override
    public String mySiteId() {
        return appId;
    }

    /**
     * Returns the stored field rather than a fixed number, so the type is whatever the parser or
     * setResourceType put there. canCancelSub is not overridden, so the interface default of true
     * applies to each app.
     */
    @Override
    public int myResourceType() {
        return resourceType;
    }

    public String getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(String accountKey) {
        this.accountKey = accountKey;
    }

    public boolean isAdded() {
        return added;
    }

    public void setAdded(boolean added) {
        this.added = added;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getAvailable() {
        return available;
    }

    public void setAvailable(int available) {
        this.available = available;
    }

    public String getCataId() {
        return cataId;
    }

    public void setCataId(String cataId) {
        this.cataId = cataId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLoginId() {
        return loginId;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(int needLogin) {
        this.needLogin = needLogin;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getOtherConfig() {
        return otherConfig;
    }

    public void setOtherConfig(String otherConfig) {
        this.otherConfig = otherConfig;
    }

    /**
     * Read-only here: the value is filled by the Parcel constructor.
     */
    public OtherConfigs getOtherConfigs() {
        return otherConfigs;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public int getResourceType() {
        return resourceType;
    }

    public void setResourceType(int resourceType) {
        this.resourceType = resourceType;
    }

    public long getSubCount() {
        return subCount;
    }

    public void setSubCount(long subCount) {
        this.subCount = subCount;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsable() {
        return usable;
    }

    public void setUsable(String usable) {
        this.usable = usable;
    }

    public int getUseClientTool() {
        return useClientTool;
    }

    public void setUseClientTool(int useClientTool) {
        this.useClientTool = useClientTool;
    }

    public WfwUnitConfig getWfwUnitConfig() {
        return wfwUnitConfig;
    }

    public void setWfwUnitConfig(WfwUnitConfig wfwUnitConfig) {
        this.wfwUnitConfig = wfwUnitConfig;
    }

    /**
     * The app's owner data: who made it (creatorPuid), who holds it (ownerPuid), the puid it is
     * tagged with (puid) and a free value; the lists compare them with the user's puid.
     */
    public static class OtherConfigs implements Parcelable {
        /**
         * The four strings are parcelled in this order: puid, ownerPuid, creatorPuid, value.
         */
        private String puid;
        private String ownerPuid;
        private String creatorPuid;
        private String value;

        /**
         * Leaves all four strings null; this class has no setters, so values arrive only through
         * the Parcel constructor.
         */
        public OtherConfigs() {
        }

        /**
         * Reads in the order writeToParcel below writes, which AppInfo relies on when it nests
         * this object in its own parcel.
         */
        protected OtherConfigs(Parcel in) {
            puid = in.readString();
            ownerPuid = in.readString();
            creatorPuid = in.readString();
            value = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(puid);
            dest.writeString(ownerPuid);
            dest.writeString(creatorPuid);
            dest.writeString(value);
        }

        /**
         * 0, since only strings are written.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Used by readParcelable in the AppInfo Parcel constructor to rebuild the nested object.
         */
        public static final Creator<OtherConfigs> CREATOR = new Creator<OtherConfigs>() {
            @Override
            public OtherConfigs createFromParcel(Parcel in) {
                return new OtherConfigs(in);
            }

            @Override
            public OtherConfigs[] newArray(int size) {
                return new OtherConfigs[size];
            }
        };

        public String getPuid() {
            return puid;
        }

        public String getOwnerPuid() {
            return ownerPuid;
        }

        public String getCreatorPuid() {
            return creatorPuid;
        }

        public String getValue() {
            return value;
        }
    }

}
