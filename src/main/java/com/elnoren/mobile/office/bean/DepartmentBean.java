/*
 * Holds one department with its counts, pinyin spellings and a nested list of child departments,
 * and passes it between Android components as a Parcelable. The Parcel constructor reads fields in
 * exactly the order writeToParcel writes them. The children list goes through the same CREATOR, so
 * a whole subtree is flattened and rebuilt in one recursive pass. Getters and setters are plain
 * field access with no validation or copying.
 */
package com.elnoren.mobile.office.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DepartmentBean implements Parcelable {

    private String     category;
    private long        createtime;
    private int        creatorid;
    private int        custom;
    private String     fullpinyin;
    private int        id;
    private int        level;
    private String     name;
    private int        open;
    private String     ppath;
    private int        privilege;
    private int        rootdept;
    private int           fid;
    private int        usercount;
    private int        pid;
    private int        subdeptcount;
    private String     simplepinyin;
    /**
     * Child departments of the same type. They are serialized element by element through CREATOR,
     * so the recursion in writeToParcel and in the Parcel constructor goes as deep as the tree.
     */
    private List<DepartmentBean> children;

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCategory() {
        return category;
    }

    public List<DepartmentBean> getChildren() {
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

    public int getFid() {
        return fid;
    }

    public String getFullpinyin() {
        return fullpinyin;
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

    public String getSimplepinyin() {
        return simplepinyin;
    }

    public int getSubdeptcount() {
        return subdeptcount;
    }

    public int getUsercount() {
        return usercount;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChildren(List<DepartmentBean> children) {
        this.children = children;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setCreatorid(int creatorid) {
        this.creatorid = creatorid;
    }

    public void setCustom(int custom) {
        this.custom = custom;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFullpinyin(String fullpinyin) {
        this.fullpinyin = fullpinyin;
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

    public void setSimplepinyin(String simplepinyin) {
        this.simplepinyin = simplepinyin;
    }

    public void setSubdeptcount(int subdeptcount) {
        this.subdeptcount = subdeptcount;
    }

    public void setUsercount(int usercount) {
        this.usercount = usercount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Id is written first even though it is declared in the middle of the field list. The
        // stream order follows this method, not the declarations.
        dest.writeInt(this.id);
        dest.writeString(this.category);
        dest.writeLong(this.createtime);
        dest.writeInt(this.creatorid);
        dest.writeInt(this.custom);
        dest.writeInt(this.fid);
        dest.writeInt(this.level);
        dest.writeString(this.name);
        dest.writeInt(this.open);
        dest.writeInt(this.pid);
        dest.writeString(this.ppath);
        dest.writeInt(this.privilege);
        dest.writeInt(this.rootdept);
        dest.writeInt(this.usercount);
        dest.writeInt(this.subdeptcount);
        dest.writeString(this.simplepinyin);
        dest.writeString(this.fullpinyin);
        // The children are written last, so each child's own fields and grandchildren are nested
        // after all of this department's scalar fields.
        dest.writeTypedList(this.children);
    }

    /**
     * Leaves numbers at zero and references null, for code that fills the bean through setters.
     */
    public DepartmentBean() {
    }

    /**
     * Mirrors writeToParcel read for read. Id is read first because it was written first.
     */
    public DepartmentBean(Parcel in) {
        this.id = in.readInt();
        this.category = in.readString();
        this.createtime = in.readLong();
        this.creatorid = in.readInt();
        this.custom = in.readInt();
        this.fid = in.readInt();
        this.level = in.readInt();
        this.name = in.readString();
        this.open = in.readInt();
        this.pid = in.readInt();
        this.ppath = in.readString();
        this.privilege = in.readInt();
        this.rootdept = in.readInt();
        this.usercount = in.readInt();
        this.subdeptcount = in.readInt();
        this.simplepinyin = in.readString();
        this.fullpinyin = in.readString();
        // Rebuilds each child recursively through CREATOR. If the writer's list was null, this
        // returns null rather than an empty list.
        this.children = in.createTypedArrayList(DepartmentBean.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild instances. newArray only allocates, so
     * every slot starts null.
     */
    public static final Creator<DepartmentBean> CREATOR = new Creator<DepartmentBean>() {
        @Override
        public DepartmentBean createFromParcel(Parcel source) {
            return new DepartmentBean(source);
        }

        @Override
        public DepartmentBean[] newArray(int size) {
            return new DepartmentBean[size];
        }
    };


}
