/*
 * Describes one group as a Parcelable bean that also holds a list of Group objects and a Group
 * parent, and that can be ordered by its sort value. Getters and setters fill the fields, which
 * are declared at the end of the class. writeToParcel writes them in a fixed order, and the public
 * Parcel constructor, also used by CREATOR, reads them back in the same order. Elements of list
 * are parcelled through Group.CREATOR, while parent is never written, so an unparcelled instance
 * has a null parent. compareTo compares this object's sort with a Group's sort.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Group4Newest implements Parcelable, Comparable<Group> {

    private int stype;
    private GroupAuth groupAuth;

    /**
     * Leaves id and bbsid as empty strings and status_join as 1. Parcelling replaces these values
     * with whatever was written.
     */
    public Group4Newest() {
    }

    /**
     * Returns 0 since no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public int getAttention() {
        return attention;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getCheck() {
        return check;
    }

    public String getCreateRealName() {
        return createRealName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getCreaterId() {
        return createrId;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public int getFid() {
        return fid;
    }

    public long getFolderId() {
        return folderId;
    }

    public GroupAuth getGroupAuth() {
        return groupAuth;
    }

    public String getGroupChatId() {
        return groupChatId;
    }

    public int getGroupUnReadMsgCount() {
        return groupUnReadMsgCount;
    }

    public String getId() {
        return id;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getIsFolder() {
        return isFolder;
    }

    public int getIsShow() {
        return isShow;
    }

    public String getIspublicName() {
        return ispublicName;
    }

    public int getJoinState() {
        return joinState;
    }

    public LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public List<Group> getList() {
        return list;
    }

    public String getLogo() {
        return logo;
    }

    public GroupImage getLogo_img() {
        return logo_img;
    }

    public int getMem_count() {
        return mem_count;
    }

    public int getMemberVisible() {
        return memberVisible;
    }

    public String getName() {
        return name;
    }

    public long getNowTime() {
        return nowTime;
    }

    public Group getParent() {
        return parent;
    }

    public List<String> getPhotoList() {
        return photoList;
    }

    public String getQrcode_img() {
        return qrcode_img;
    }

    public int getShowQrcode() {
        return showQrcode;
    }

    public int getShowQrcode_img() {
        return showQrcode_img;
    }

    public String getSinfo() {
        return sinfo;
    }

    /**
     * Returns the primitive sort boxed as Integer, which gives compareTo an object to call
     * compareTo on. The value is never null because the field is a primitive.
     */
    public Integer getSort() {
        return sort;
    }

    public int getSource() {
        return source;
    }

    public int getStatus_join() {
        return status_join;
    }

    public int getStype() {
        return stype;
    }

    public int getTop() {
        return top;
    }

    public int getTopic_Count() {
        return topic_Count;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCheck(int check) {
        this.check = check;
    }

    public void setCreateRealName(String createRealName) {
        this.createRealName = createRealName;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setCreaterId(String createrId) {
        this.createrId = createrId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setFid(int fid) {
        this.fid = fid;
    }

    public void setFolderId(long folderId) {
        this.folderId = folderId;
    }

    public void setGroupAuth(GroupAuth groupAuth) {
        this.groupAuth = groupAuth;
    }

    public void setGroupChatId(String groupChatId) {
        this.groupChatId = groupChatId;
    }

    public void setGroupUnReadMsgCount(int groupUnReadMsgCount) {
        this.groupUnReadMsgCount = groupUnReadMsgCount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }

    public void setIsFolder(int isFolder) {
        this.isFolder = isFolder;
    }

    public void setIsShow(int isShow) {
        this.isShow = isShow;
    }

    public void setIspublicName(String ispublicName) {
        this.ispublicName = ispublicName;
    }

    public void setJoinState(int joinState) {
        this.joinState = joinState;
    }

    public void setLastTopic(LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    /**
     * Stores the caller's list without copying. writeToParcel later sends each element through
     * that Group's own writeToParcel.
     */
    public void setList(List<Group> list) {
        this.list = list;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_img(GroupImage logo_img) {
        this.logo_img = logo_img;
    }

    public void setMem_count(int mem_count) {
        this.mem_count = mem_count;
    }

    public void setMemberVisible(int memberVisible) {
        this.memberVisible = memberVisible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNowTime(long nowTime) {
        this.nowTime = nowTime;
    }

    public void setParent(Group parent) {
        this.parent = parent;
    }

    public void setPhotoList(List<String> photoList) {
        this.photoList = photoList;
    }

    public void setQrcode_img(String qrcode_img) {
        this.qrcode_img = qrcode_img;
    }

    public void setShowQrcode(int showQrcode) {
        this.showQrcode = showQrcode;
    }

    public void setShowQrcode_img(int showQrcode_img) {
        this.showQrcode_img = showQrcode_img;
    }

    public void setSinfo(String sinfo) {
        this.sinfo = sinfo;
    }

    /**
     * Takes an int while getSort returns Integer; the value is stored in the primitive field.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setStatus_join(int status_join) {
        this.status_join = status_join;
    }

    public void setStype(int stype) {
        this.stype = stype;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setTopic_Count(int topic_Count) {
        this.topic_Count = topic_Count;
    }

    /**
     * Layout shared with the Parcel constructor: fid, createTime, logo, logo_img, isShow, then the
     * rest down to attention. This differs from Group1's layout, so a parcel from one class does
     * not decode as the other.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(fid);
        dest.writeString(createTime);
        dest.writeString(logo);
        dest.writeParcelable(logo_img, flags);
        dest.writeInt(isShow);
        dest.writeString(ispublicName);
        dest.writeString(createRealName);
        dest.writeLong(lastUpdateTime);
        dest.writeInt(topic_Count);
        // Nested Parcelables are written with the caller's flags and read back with their own
        // class loaders. A null reference round-trips as null.
        dest.writeParcelable(groupAuth, flags);
        dest.writeString(id);
        dest.writeInt(mem_count);
        dest.writeString(name);
        dest.writeString(createrId);
        dest.writeParcelable(lastTopic, flags);
        dest.writeString(bbsid);
        // writeTypedList writes the element count and each Group's data without class names, which
        // is why the reader must name Group.CREATOR. A null list is written as a count of -1 and
        // read back as null.
        dest.writeTypedList(list);
        dest.writeInt(status_join);
        dest.writeInt(groupUnReadMsgCount);
        dest.writeLong(nowTime);
        // Pairs with createStringArrayList in the constructor. A null list comes back as null, and
        // an empty one as an empty ArrayList.
        dest.writeStringList(photoList);
        dest.writeInt(top);
        dest.writeInt(source);
        dest.writeInt(joinState);
        dest.writeInt(stype);
        dest.writeString(sinfo);
        dest.writeInt(check);
        dest.writeLong(folderId);
        dest.writeInt(sort);
        dest.writeInt(isFolder);
        dest.writeInt(showQrcode);
        dest.writeInt(memberVisible);
        dest.writeInt(isCheck);
        dest.writeInt(showQrcode_img);
        dest.writeString(qrcode_img);
        dest.writeString(inviteCode);
        dest.writeLong(expireTime);
        dest.writeString(groupChatId);
        dest.writeInt(attention);
    }

    /**
     * The creator builds Group4Newest instances from the parcel, so code reading this class through
     * CREATOR gets Group4Newest objects.
     */
    public static final Creator<Group4Newest> CREATOR = new Creator<Group4Newest>() {
        @Override
        public Group4Newest createFromParcel(Parcel in) {
            return new Group4Newest(in);
        }

        // Returns an array of the requested size filled with nulls.
        @Override
        public Group4Newest[] newArray(int size) {
            return new Group4Newest[size];
        }
    };

    /**
     * Orders by sort, ascending. With this sort at 3 and another.getSort() at 5, Integer.compareTo
     * returns a negative number, and equal values give 0. A null argument throws
     * NullPointerException when getSort is called on it.
     */
    @Override
    public int compareTo(Group another) {
        return getSort().compareTo(another.getSort());
    }

    /**
     * Reads 39 values in writeToParcel's exact order. Any field added, removed or retyped must be
     * changed at the same position in both methods.
     */
    public Group4Newest(Parcel in) {
        fid = in.readInt();
        createTime = in.readString();
        logo = in.readString();
        logo_img = in.readParcelable(GroupImage.class.getClassLoader());
        isShow = in.readInt();
        ispublicName = in.readString();
        createRealName = in.readString();
        lastUpdateTime = in.readLong();
        topic_Count = in.readInt();
        groupAuth = in.readParcelable(GroupAuth.class.getClassLoader());
        id = in.readString();
        mem_count = in.readInt();
        name = in.readString();
        createrId = in.readString();
        lastTopic = in.readParcelable(LastTopic.class.getClassLoader());
        bbsid = in.readString();
        // The list read here is a new ArrayList, so changes to it do not affect any list the
        // writer still holds.
        list = in.createTypedArrayList(Group.CREATOR);
        status_join = in.readInt();
        groupUnReadMsgCount = in.readInt();
        nowTime = in.readLong();
        photoList = in.createStringArrayList();
        top = in.readInt();
        source = in.readInt();
        joinState = in.readInt();
        stype = in.readInt();
        sinfo = in.readString();
        check = in.readInt();
        folderId = in.readLong();
        sort = in.readInt();
        isFolder = in.readInt();
        showQrcode = in.readInt();
        memberVisible = in.readInt();
        isCheck = in.readInt();
        showQrcode_img = in.readInt();
        qrcode_img = in.readString();
        inviteCode = in.readString();
        expireTime = in.readLong();
        groupChatId = in.readString();
        attention = in.readInt();
    }

    /**
     * Field declarations follow the constructors, which Java allows. These initializers still run
     * before each constructor body, so the Parcel constructor overwrites the empty-string id and
     * bbsid.
     */
    private String id = "";
    private String bbsid = "";
    private int fid;
    private String createTime;
    private String name;
    private GroupImage logo_img;
    private String logo;
    private int mem_count;
    private String ispublicName;
    private int topic_Count;
    private String qrcode_img;
    private int attention;
    private String createrId;
    private String createRealName;

    private int showQrcode;
    private int memberVisible;
    private int isCheck;
    private long folderId;
    private int showQrcode_img;
    private int isFolder;
    /**
     * Defaults to 1 for objects built with the no-argument constructor.
     */
    private int status_join = 1;
    /**
     * Parcelled as a string list, so it must hold only strings; a null entry is written and read
     * back as null.
     */
    private List<String> photoList;
    private List<Group> list;
    private int groupUnReadMsgCount;
    private long nowTime;
    private long lastUpdateTime;

    /**
     * expireTime, nowTime, lastUpdateTime and folderId are longs and use writeLong/readLong; the
     * other numeric fields use writeInt/readInt.
     */
    private long expireTime;
    private LastTopic lastTopic;
    /**
     * Not part of the parcel layout, so after unparcelling this is null.
     */
    private Group parent;
    private int top;
    private int isShow;
    private int source;
    private int joinState;
    /**
     * A primitive, so a fresh instance has sort 0 and compares below any Group whose sort is
     * positive.
     */
    private int sort;
    private String sinfo;
    private int check;
    private String inviteCode;//入群邀请码
    private String groupChatId;
}
