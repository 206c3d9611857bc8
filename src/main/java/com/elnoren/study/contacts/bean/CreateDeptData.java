/*
 * Holds a record with identifiers, parent and path fields, child entries as strings, counts, and a
 * nested Deptconfig that in turn holds a Config. It is carried between Android components as a
 * Parcel. Each of the three classes writes its fields in one order and reads them back in the same
 * order in a Parcel constructor, with a CREATOR wrapping that constructor. The outer object writes
 * its Deptconfig with writeParcelable, and Deptconfig writes its Config the same way, so the
 * nested objects are found by class name when read. The no-arg constructors and setters let
 * instances be built field by field.
 */
package com.elnoren.study.contacts.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CreateDeptData implements Parcelable {
    /**
     * May be null. writeStringList and createStringArrayList carry null through as null; otherwise
     * the reader gets a new ArrayList holding the same strings.
     */
    private List<String> children;
    /**
     * Kept as a long so that writeLong and readLong carry the full 64-bit value.
     */
    private long createtime;
    private int creatorid;
    private int custom;
    /**
     * May be null. writeParcelable marks a null value and readParcelable then returns null.
     */
    private Deptconfig deptConfig;
    private int fid;
    private int id;
    private int level;
    private String name;
    private int open;
    private int pid;
    private String ppath;
    private int privilege;
    private int rootdept;
    private int usercount;


    /**
     * No-arg constructor for building an instance through the setters before it is parcelled.
     */
    public CreateDeptData() {
    }

    /**
     * Returns 0 because no field is a file descriptor, nested objects included.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public List<String> getChildren() {
        return children;
    }

    public long getCreatetime() {
        return createtime;
    }

    public int getCreatorid() {
        return creatorid;
    }

    public int getCustom() {
        return custom;
    }

    /**
     * Returns the nested object itself, so edits made through it change what this record parcels.
     */
    public Deptconfig getDeptconfig() {
        return deptConfig;
    }

    public int getFid() {
        return fid;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }

    public int getOpen() {
        return open;
    }

    public int getPid() {
        return pid;
    }

    public String getPpath() {
        return ppath;
    }

    public int getPrivilege() {
        return privilege;
    }

    public int getRootdept() {
        return rootdept;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setChildren(List<String> children) {
        this.children = children;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public void setDeptconfig(Deptconfig deptconfig) {
        this.deptConfig = deptconfig;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setPpath(String ppath) {
        this.ppath = ppath;
    }

    public void setPrivilege(int privilege) {
        this.privilege = privilege;
    }

    public void setRootdept(int rootdept) {
        this.rootdept = rootdept;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }


    /**
     * This order is the wire format: children, createtime, creatorid, custom, deptConfig, then the
     * remaining ints and strings through usercount. The Parcel constructor must read the same
     * sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(this.children);
        dest.writeLong(this.createtime);
        dest.writeInt(this.creatorid);
        dest.writeInt(this.custom);
        // writeParcelable also records the class name, and the reader looks up a CREATOR for it.
        // Deptconfig is a static nested class with a static CREATOR, so this lookup finds it.
        dest.writeParcelable(this.deptConfig, flags);
        dest.writeInt(this.fid);
        dest.writeInt(this.id);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeInt(this.open);
        dest.writeInt(this.pid);
        dest.writeString(this.ppath);
        dest.writeInt(this.privilege);
        dest.writeInt(this.rootdept);
        dest.writeInt(this.usercount);
    }

    /**
     * Reads back in writeToParcel's order. It passes Deptconfig's own class loader so that the
     * class name stored before the nested data resolves to the app's class.
     */
    public CreateDeptData(Parcel in) {
        this.children = in.createStringArrayList();
        this.createtime = in.readLong();
        this.creatorid = in.readInt();
        this.custom = in.readInt();
        this.deptConfig = in.readParcelable(Deptconfig.class.getClassLoader());
        this.fid = in.readInt();
        this.id = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.open = in.readInt();
        this.pid = in.readInt();
        this.ppath = in.readString();
        this.privilege = in.readInt();
        this.rootdept = in.readInt();
        this.usercount = in.readInt();
    }

    /**
     * The framework calls this CREATOR when reading a CreateDeptData as a Parcelable. Each method
     * delegates straight to the constructor or to array allocation.
     */
    public static final Creator<CreateDeptData> CREATOR = new Creator<CreateDeptData>() {
        @Override
        public CreateDeptData createFromParcel(Parcel source) {
            return new CreateDeptData(source);
        }

        @Override
        public CreateDeptData[] newArray(int size) {
            return new CreateDeptData[size];
        }
    };


    /**
     * Static nested class, so instances need no enclosing CreateDeptData.
     */
    public static class Deptconfig implements Parcelable {
        /**
         * Written first with writeParcelable, so it may be null, and the reader finds
         * Config.CREATOR through the stored class name.
         */
        private Config config;
        private int deptid;
        /**
         * A long, written and read with writeLong and readLong like createtime.
         */
        private long expiretime;
        private String incode;
        private int showQrcode;
        private int status;
        private String chatgroupid;
        private String circleid;

        /**
         * Empty constructor for filling a Deptconfig through its setters, for example before
         * passing it to setDeptconfig.
         */
        public Deptconfig() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getChatgroupid() {
            return chatgroupid;
        }

        public String getCircleid() {
            return circleid;
        }

        public Config getConfig() {
            return config;
        }

        public int getDeptid() {
            return deptid;
        }

        public long getExpiretime() {
            return expiretime;
        }

        public String getIncode() {
            return incode;
        }

        public int getShowqrcode() {
            return showQrcode;
        }

        public int getStatus() {
            return status;
        }

        public void setChatgroupid(String pChatgroupid) {
            this.chatgroupid = pChatgroupid;
        }

        public void setCircleid(String pCircleid) {
            this.circleid = pCircleid;
        }

        public void setConfig(Config config) {
            this.config = config;
        }

        public void setDeptid(int deptid) {
            this.deptid = deptid;
        }

        public void setExpiretime(int expiretime) {
            this.expiretime = expiretime;
        }

        public void setIncode(String incode) {
            this.incode = incode;
        }

        public void setShowqrcode(int showqrcode) {
            this.showQrcode = showqrcode;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Order: config, deptid, expiretime, incode, showQrcode, status, chatgroupid, circleid,
         * and the constructor must read the same sequence. This stream sits inside the outer
         * parcel, so a mismatch here also corrupts every CreateDeptData field read after
         * deptConfig.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(this.config, flags);
            dest.writeInt(this.deptid);
            dest.writeLong(this.expiretime);
            dest.writeString(this.incode);
            dest.writeInt(this.showQrcode);
            dest.writeInt(this.status);
            dest.writeString(this.chatgroupid);
            dest.writeString(this.circleid);
        }

        /**
         * Config's class loader lets readParcelable find Config from the class name that
         * writeParcelable stored.
         */
        public Deptconfig(Parcel in) {
            this.config = in.readParcelable(Config.class.getClassLoader());
            this.deptid = in.readInt();
            this.expiretime = in.readLong();
            this.incode = in.readString();
            this.showQrcode = in.readInt();
            this.status = in.readInt();
            this.chatgroupid = in.readString();
            this.circleid = in.readString();
        }

        /**
         * Declared public static final, as the platform requires for a CREATOR field.
         */
        public static final Parcelable.Creator<Deptconfig> CREATOR = new Parcelable.Creator<Deptconfig>() {
            // createFromParcel delegates to the Parcel constructor. The outer reader reaches it
            // through readParcelable.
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
     * Static nested class holding only two strings; its CREATOR is also a static field.
     */
    public static class Config implements Parcelable {
        /**
         * Either string may be null; writeString and readString carry null through unchanged.
         */
        private String code2Url;
        private String shortLink;

        /**
         * Empty constructor for use with the setters before the object is passed to setConfig.
         */
        public Config() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getCode2url() {
            return code2Url;
        }

        public String getShortlink() {
            return shortLink;
        }

        public void setCode2url(String code2url) {
            this.code2Url = code2url;
        }

        public void setShortlink(String shortlink) {
            this.shortLink = shortlink;
        }

        /**
         * Writes two strings in a fixed order, code2Url then shortLink. The Parcel constructor
         * reads them in the same order, so swapping either side would exchange their values.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.code2Url);
            dest.writeString(this.shortLink);
        }

        public Config(Parcel in) {
            this.code2Url = in.readString();
            this.shortLink = in.readString();
        }

        /**
         * Static field, as the platform requires for a CREATOR field.
         */
        public static final Parcelable.Creator<Config> CREATOR = new Parcelable.Creator<Config>() {
            // createFromParcel delegates to the Parcel constructor. Deptconfig's reader reaches it
            // through readParcelable.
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
