/*
 * Holds one department or unit record from a contacts directory and carries it between Android
 * components as a Parcelable. Most members are plain field accessors. getDeptConfig turns the raw
 * deptConfigJson text into the nested Deptconfig object on its first call and caches it, and
 * Deptconfig in turn holds a nested Config. writeToParcel and the Parcel constructor must list the
 * same fields in the same order, and each nested type pairs its own writer, Parcel constructor and
 * CREATOR the same way. equals and hashCode rest on id alone.
 */
package com.elnoren.study.contacts;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.content.GsonHolder;

public class ContactsDepartmentInfo implements Parcelable {

    private String id;
    /**
     * A boolean flag kept apart from the String field unit: setUnit(true) writes here, while
     * setUnit("x") writes unit, so the argument type picks the field.
     */
    private boolean isUnit;
    private String name;
    private int level;
    private String pid;
    private int type;
    private int custom;
    private int creatorid;
    private boolean canDel;
    private int usercount;
    private int groupUnreadCount;
    private int chatUnreadCount;
    private String fid;
    private int open;
    private String unit;
    private String fullpinyin;
    private String simplepinyin;
    private String ppath;
    /**
     * Raw JSON text behind deptConfig. Both this and the parsed object are parceled, so after a
     * round trip the cached object is kept even if it no longer matches this text.
     */
    private String deptConfigJson;
    private Deptconfig deptConfig;
    private int hideUser;
    private String serviceId;

    private int noticeReceiveType;
    private String category;

    /**
     * Not written by writeToParcel, so an instance rebuilt from a parcel always starts with this
     * false.
     */
    private transient boolean isShowContact;

    public boolean isUnit() {
        return isUnit;
    }

    public void setUnit(boolean unit) {
        isUnit = unit;
    }

    public int getCustom() {
        return custom;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public boolean isCanDel() {
        return canDel;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setCanDel(boolean canDel) {
        this.canDel = canDel;
    }

    public boolean isShowContact() {
        return isShowContact;
    }

    public void setShowContact(boolean showContact) {
        isShowContact = showContact;
    }

    public int getGroupUnreadCount() {
        return groupUnreadCount;
    }

    public void setGroupUnreadCount(int pGroupUnread) {
        this.groupUnreadCount = pGroupUnread;
    }

    public int getChatUnreadCount() {
        return chatUnreadCount;
    }

    public void setChatUnreadCount(int pChatUnreadCount) {
        this.chatUnreadCount = pChatUnreadCount;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String pFid) {
        this.fid = pFid;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int pOpen) {
        this.open = pOpen;
    }

    public String getFullpinyin() {
        return fullpinyin;
    }

    public void setFullpinyin(String pFullpinyin) {
        this.fullpinyin = pFullpinyin;
    }

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public void setSimplepinyin(String pSimplepinyin) {
        this.simplepinyin = pSimplepinyin;
    }

    public String getPpath() {
        return ppath;
    }

    public void setPpath(String pPpath) {
        this.ppath = pPpath;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    /**
     * The parsed object is cached in deptConfig, so a later setDeptConfigJson does not change what
     * this returns until setDeptConfig(null) clears the cache. If parsing yields null, the next
     * call parses again.
     */
    public Deptconfig getDeptConfig() {
        // Parsed lazily from the raw JSON on first access
        if (deptConfig == null && !TextUtils.isEmpty(deptConfigJson + "")) {
            deptConfig = GsonHolder.gson().fromJson(deptConfigJson, Deptconfig.class);
        }
        return deptConfig;
    }

    /**
     * Does not touch deptConfigJson. Passing null empties the cache, so the next getDeptConfig
     * parses the JSON again.
     */
    public void setDeptConfig(Deptconfig pDeptConfig) {
        this.deptConfig = pDeptConfig;
    }

    public String getDeptConfigJson() {
        return deptConfigJson;
    }

    public void setDeptConfigJson(String pDeptConfigJson) {
        this.deptConfigJson = pDeptConfigJson;
    }

    /**
     * Shows only id, name, level, pid and open, and quotes the numeric ones as well, for example
     * level='3'.
     */
    @Override
    public String toString() {
        return "ContactsDepartmentInfo{"
            + "id='"
            + id
            + '\''
            + ", name='"
            + name
            + '\''
            + ", level='"
            + level
            + '\''
            + ", pid='"
            + pid
            + '\''
            + ", open='"
            + open
            + '\''
            + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        ContactsDepartmentInfo info = (ContactsDepartmentInfo)o;

        // Equality depends on id alone; TextUtils.equals treats two null ids as equal. hashCode is
        // also derived from id alone, so equal objects share a hash in HashSet or HashMap keys.
        return TextUtils.equals(id, info.id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return id != null ? id.hashCode() : 0;
    }

    public int getHideUser() {
        return hideUser;
    }

    public void setHideUser(int hideUser) {
        this.hideUser = hideUser;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public int getNoticeReceiveType() {
        return noticeReceiveType;
    }

    public void setNoticeReceiveType(int noticeReceiveType) {
        this.noticeReceiveType = noticeReceiveType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the parcel layout. The Parcel constructor must read the same
     * sequence, so a field added, removed or moved in one place only makes every later field read
     * from the wrong position.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        // Booleans go out as one byte, 1 or 0. The reader treats any non-zero byte as true.
        dest.writeByte(this.isUnit ? (byte)1 : (byte)0);
        dest.writeString(this.name);
        dest.writeInt(this.level);
        dest.writeString(this.pid);
        dest.writeInt(this.type);
        dest.writeInt(this.custom);
        dest.writeInt(this.creatorid);
        dest.writeByte(this.canDel ? (byte)1 : (byte)0);
        dest.writeInt(this.usercount);
        dest.writeInt(this.groupUnreadCount);
        dest.writeInt(this.chatUnreadCount);
        dest.writeString(this.fid);
        dest.writeInt(this.open);
        dest.writeString(this.unit);
        dest.writeString(this.fullpinyin);
        dest.writeString(this.simplepinyin);
        dest.writeString(this.ppath);
        dest.writeString(this.deptConfigJson);
        // Writes the class name followed by the object, or a null marker when deptConfig is null,
        // so an unparsed cache stays null on the other side.
        dest.writeParcelable(this.deptConfig, flags);
        dest.writeInt(this.hideUser);
        dest.writeString(this.serviceId);
        dest.writeInt(this.noticeReceiveType);
        dest.writeString(this.category);
    }

    public ContactsDepartmentInfo() {
    }

    public ContactsDepartmentInfo(Parcel in) {
        this.id = in.readString();
        this.isUnit = in.readByte() != 0;
        this.name = in.readString();
        this.level = in.readInt();
        this.pid = in.readString();
        this.type = in.readInt();
        this.custom = in.readInt();
        this.creatorid = in.readInt();
        this.canDel = in.readByte() != 0;
        this.usercount = in.readInt();
        this.groupUnreadCount = in.readInt();
        this.chatUnreadCount = in.readInt();
        this.fid = in.readString();
        this.open = in.readInt();
        this.unit = in.readString();
        this.fullpinyin = in.readString();
        this.simplepinyin = in.readString();
        this.ppath = in.readString();
        this.deptConfigJson = in.readString();
        // The Deptconfig class loader is needed to resolve the class name that writeParcelable
        // stored.
        this.deptConfig = in.readParcelable(Deptconfig.class.getClassLoader());
        this.hideUser = in.readInt();
        this.serviceId = in.readString();
        this.noticeReceiveType = in.readInt();
        this.category = in.readString();
    }

    /**
     * Android finds this public static final field named CREATOR by reflection when it unparcels
     * an instance.
     */
    public static final Parcelable.Creator<ContactsDepartmentInfo> CREATOR = new Parcelable.Creator<ContactsDepartmentInfo>() {
        @Override
        public ContactsDepartmentInfo createFromParcel(Parcel source) {
            return new ContactsDepartmentInfo(source);
        }

        @Override
        public ContactsDepartmentInfo[] newArray(int size) {
            return new ContactsDepartmentInfo[size];
        }
    };

    /**
     * Parsed form of deptConfigJson, filled either by getDeptConfig or from a parcel. Its parcel
     * layout runs config, deptid, expiretime, incode, showQrcode, status, chatgroupid, circleid.
     */
    public static class Deptconfig implements Parcelable {
        private Config config;
        private int deptid;
        private long expiretime;
        private String incode;
        /**
         * The accessors spell this getShowqrcode and setShowqrcode, so bean-style names differ in
         * case from the field name.
         */
        private int showQrcode;
        private int status;
        private String chatgroupid;
        private String circleid;

        public Config getConfig() {
            return config;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public int getDeptid() {
            return deptid;
        }

        public void setDeptid(int deptid) {
            this.deptid = deptid;
        }

        public long getExpiretime() {
            return expiretime;
        }

        public void setExpiretime(long expiretime) {
            this.expiretime = expiretime;
        }

        public String getIncode() {
            return incode;
        }

        public void setIncode(String incode) {
            this.incode = incode;
        }

        public int getShowqrcode() {
            return showQrcode;
        }

        public void setShowqrcode(int showqrcode) {
            this.showQrcode = showqrcode;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getChatgroupid() {
            return chatgroupid;
        }

        public void setChatgroupid(String pChatgroupid) {
            this.chatgroupid = pChatgroupid;
        }

        public String getCircleid() {
            return circleid;
        }

        public void setCircleid(String pCircleid) {
            circleid = pCircleid;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.config, flags);
            dest.writeInt(this.deptid);
            // expiretime is a long and must be written with writeLong and read with readLong. An
            // int on either side shifts every field after it.
            dest.writeLong(this.expiretime);
            dest.writeString(this.incode);
            dest.writeInt(this.showQrcode);
            dest.writeInt(this.status);
            dest.writeString(this.chatgroupid);
            dest.writeString(this.circleid);
        }

        public Deptconfig() {
        }

        public Deptconfig(Parcel in) {
            // Must read config first because writeToParcel writes it first. A null config comes
            // back as null.
            this.config = in.readParcelable(Config.class.getClassLoader());
            this.deptid = in.readInt();
            this.expiretime = in.readLong();
            this.incode = in.readString();
            this.showQrcode = in.readInt();
            this.status = in.readInt();
            this.chatgroupid = in.readString();
            this.circleid = in.readString();
        }

        public static final Creator<Deptconfig> CREATOR = new Creator<Deptconfig>() {
            @Override
            public Deptconfig createFromParcel(Parcel source) {
                return new Deptconfig(source);
            }

            @Override
            public Deptconfig[] newArray(int size) {
                return new Deptconfig[size];
            }
        };
    }

    /**
     * Held in Deptconfig.config and parceled through writeParcelable there, using its own
     * two-string layout, code2Url then shortLink.
     */
    public static class Config implements Parcelable {
        /**
         * The accessors getCode2url and getShortlink differ in case from these field names.
         */
        private String code2Url;
        private String shortLink;

        public String getCode2url() {
            return code2Url;
        }

        public void setCode2url(String code2url) {
            this.code2Url = code2url;
        }

        public String getShortlink() {
            return shortLink;
        }

        public void setShortlink(String shortlink) {
            this.shortLink = shortlink;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code2Url);
            dest.writeString(this.shortLink);
        }

        public Config() {
        }

        public Config(Parcel in) {
            this.code2Url = in.readString();
            this.shortLink = in.readString();
        }

        public static final Creator<Config> CREATOR = new Creator<Config>() {
            @Override
            public Config createFromParcel(Parcel source) {
                return new Config(source);
            }

            @Override
            public Config[] newArray(int size) {
                return new Config[size];
            }
        };
    }
}
