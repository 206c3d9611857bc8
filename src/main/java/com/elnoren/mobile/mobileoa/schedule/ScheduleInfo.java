/*
 * Holds one schedule entry, or a group heading when flag is 1, and carries it between Android
 * components through Parcel. writeToParcel and the Parcel constructor handle the same 23 fields in
 * the same order, so a field that is added, removed or moved must change in both places together.
 * ScheduleRecycleViewAdapter reads flag, donestate, remindState, prioritynew, happentime and
 * readstate to pick each row's view type, colours and icons, and it passes cid to the detail
 * screen. Every field is public, so the getters and setters are only alternative ways to reach the
 * same storage.
 */
package com.elnoren.mobile.mobileoa.schedule;

import android.os.Parcel;
import android.os.Parcelable;

public class ScheduleInfo implements Parcelable {

    /**
     * Sent as the "scheduleID" extra when a row's title is tapped, so this value identifies the
     * entry for the detail screen.
     */
    public int cid;            //id
    public int sid;            //日程id
    /**
     * The list adapter shows the remind icon only when this is 1. For entries that are neither
     * headings nor done, 0 gets view type 3 and any other value gets type 4.
     */
    public int remindState;    //日程提醒状态
    public long creattime;     //创建时间
    /**
     * The adapter compares this with System.currentTimeMillis(), so it holds epoch milliseconds. A
     * value of 0 means no time: the time text is hidden and the red dot stays off.
     */
    public long happentime;    //发生时间
    public long remindtime;    //提醒时间
    public String title;       //标题
    public String content;     //内容
    public String lable;       //标签
    public int priority;       //重要等级
    /**
     * Any value other than 2 or 1 falls to the low-level checkbox drawable, and done entries use
     * that drawable whatever this holds.
     */
    public int prioritynew;    //重要等级-高2/中1/低0
    public String priorityname;//重要等级名称
    public long remindtype;    //提醒类型
    public int repeattype;     //日程重复类型
    /**
     * Only 1 counts as done in the adapter: it selects view type 2, checks the checkbox, greys the
     * title and time, and makes the remind area unclickable.
     */
    public int donestate;      //日程完成状态
    /**
     * Starts at 0 for new objects. The adapter shows the red dot only while this is 0 and the
     * entry is open and past its happen time.
     */
    public int readstate = 0;  //日程查看状态
    public int orderposition = 0;  //顺序
    public String account;
    public int lableId;
    public int typefrom;
    /**
     * When this text is non-empty, the adapter parses it with AttachmentParser to choose the
     * attachment-type icon.
     */
    public String attContent;
    public int doType;
    /**
     * The adapter checks this before any other field, so a heading row shows only its title even
     * if donestate is also 1.
     */
    public int flag = 0;       //1：列表中的分组标题项

    public String getAccount() {
        return account;
    }

    public String getAttContent() {
        return attContent;
    }

    public void setAttContent(String attContent) {
        this.attContent = attContent;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }

    public long getCreattime() {
        return creattime;
    }

    public void setCreattime(long creattime) {
        this.creattime = creattime;
    }

    public long getHappentime() {
        return happentime;
    }

    public void setHappentime(long happentime) {
        this.happentime = happentime;
    }

    public long getRemindtime() {
        return remindtime;
    }

    public void setRemindtime(long remindtime) {
        this.remindtime = remindtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLable() {
        return lable;
    }

    public void setLable(String lable) {
        this.lable = lable;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPrioritynew() {
        return prioritynew;
    }

    public void setPrioritynew(int prioritynew) {
        this.prioritynew = prioritynew;
    }

    public String getPriorityname() {
        return priorityname;
    }

    public void setPriorityname(String priorityname) {
        this.priorityname = priorityname;
    }

    public long getRemindtype() {
        return remindtype;
    }

    public void setRemindtype(long remindtype) {
        this.remindtype = remindtype;
    }

    public int getRepeattype() {
        return repeattype;
    }

    public void setRepeattype(int repeattype) {
        this.repeattype = repeattype;
    }

    public int getDonestate() {
        return donestate;
    }

    public void setDonestate(int donestate) {
        this.donestate = donestate;
    }

    public int getReadstate() {
        return readstate;
    }

    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public int getOrderposition() {
        return orderposition;
    }

    public void setOrderposition(int orderposition) {
        this.orderposition = orderposition;
    }

    public int getLableId() {
        return lableId;
    }

    public void setLableId(int lableId) {
        this.lableId = lableId;
    }

    public int getTypefrom() {
        return typefrom;
    }

    public void setTypefrom(int typefrom) {
        this.typefrom = typefrom;
    }

    public int getDoType() {
        return doType;
    }

    public void setDoType(int doType) {
        this.doType = doType;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Leaves readstate, orderposition and flag at their initializer value 0, and every other field
     * at its Java default of 0 or null.
     */
    public ScheduleInfo() {
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes, so a null title prints as title='null' and
        // cannot be told apart from the text "null".
        return "ScheduleInfo{" +
                "cid=" + cid +
                ", sid=" + sid +
                ", remindState=" + remindState +
                ", creattime=" + creattime +
                ", happentime=" + happentime +
                ", remindtime=" + remindtime +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", lable='" + lable + '\'' +
                ", priority=" + priority +
                ", prioritynew=" + prioritynew +
                ", priorityname='" + priorityname + '\'' +
                ", remindtype=" + remindtype +
                ", repeattype=" + repeattype +
                ", donestate=" + donestate +
                ", readstate=" + readstate +
                ", orderposition=" + orderposition +
                ", account='" + account + '\'' +
                ", lableId=" + lableId +
                ", typefrom=" + typefrom +
                ", attContent='" + attContent + '\'' +
                ", doType=" + doType +
                ", flag=" + flag +
                '}';
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Parcel stores no field names, so
     * reading an int where a long was written would shift every later value. This also overwrites
     * the initializer defaults of readstate, orderposition and flag.
     */
    public ScheduleInfo(Parcel in) {
        cid = in.readInt();
        sid = in.readInt();
        remindState = in.readInt();
        creattime = in.readLong();
        happentime = in.readLong();
        remindtime = in.readLong();
        // readString gives back null when null was written, so string fields can be null after
        // unparceling.
        title = in.readString();
        content = in.readString();
        lable = in.readString();
        priority = in.readInt();
        prioritynew = in.readInt();
        priorityname = in.readString();
        remindtype = in.readLong();
        repeattype = in.readInt();
        donestate = in.readInt();
        readstate = in.readInt();
        orderposition = in.readInt();
        account = in.readString();
        lableId = in.readInt();
        typefrom = in.readInt();
        attContent = in.readString();
        doType = in.readInt();
        flag = in.readInt();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cid);
        dest.writeInt(sid);
        dest.writeInt(remindState);
        dest.writeLong(creattime);
        dest.writeLong(happentime);
        dest.writeLong(remindtime);
        // writeString accepts null, so unset string fields can be written without a check.
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(lable);
        dest.writeInt(priority);
        dest.writeInt(prioritynew);
        dest.writeString(priorityname);
        dest.writeLong(remindtype);
        dest.writeInt(repeattype);
        dest.writeInt(donestate);
        dest.writeInt(readstate);
        dest.writeInt(orderposition);
        dest.writeString(account);
        dest.writeInt(lableId);
        dest.writeInt(typefrom);
        dest.writeString(attContent);
        dest.writeInt(doType);
        dest.writeInt(flag);
    }

    /**
     * The framework looks up this public static field named CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Parcelable.Creator<ScheduleInfo> CREATOR = new Parcelable.Creator<ScheduleInfo>() {

        @Override
        public ScheduleInfo createFromParcel(Parcel source) {
            return new ScheduleInfo(source);
        }

        @Override
        public ScheduleInfo[] newArray(int size) {
            // Returns an array of nulls, sized for the framework to fill.
            return new ScheduleInfo[size];
        }
    };
}
