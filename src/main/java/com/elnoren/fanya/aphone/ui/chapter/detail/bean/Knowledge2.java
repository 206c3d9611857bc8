/*
 * Represents one chapter node in a course tree. It keeps its raw fields, a display status, a link
 * to its parent and a list of children, and it orders itself by indexorder. Course2 fills
 * childList, parentChapter and listPosition when it sorts chapters, and sets showStatus when it
 * computes visibility. The Parcelable code writes the node with its parent and children. It breaks
 * the child-to-parent cycle while writing and restores it while reading.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.KnowledgeShowStatus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Knowledge2 implements Parcelable, Comparable<Knowledge2> {

    public Knowledge2 parentChapter;
    public String id;
    /**
     * Course2 treats "0" as a root and links any other value to the chapter with that id.
     */
    public String parentnodeid;
    public int indexorder;
    public String label;
    public int layer;
    public String name;
    public List<KnowledgeCard> cardList;
    /**
     * 开始时间
     */
    public long begintime;
    /**
     * 结束时间
     */
    public long endtime;
    public long createtime;
    public long lastmodifytime;
    public String status;
    public int jobUnfinishedCount;
    public int clickcount;
    public int openlock;
    /**
     * 章节状态
     */
    public KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;

    /**
     * Starts empty rather than null so that Course2 can add children and recurse without null
     * checks. Reading from a Parcel replaces it with the list read back.
     */
    public List<Knowledge2> childList = new ArrayList<Knowledge2>();
    // 在课程的章节列表中的索引
    public int listPosition;
    @Override
    public int describeContents() {
        return 0;
    }

    public KnowledgeShowStatus getShowStatus() {
        return showStatus;
    }

    public void setShowStatus(KnowledgeShowStatus showStatus) {
        this.showStatus = showStatus;
    }

    /**
     * Takes milliseconds since the epoch and formats them in the device's default time zone. Both
     * years use the same "yyyy" pattern, so a time in the current calendar year drops the year,
     * and any other time, past or future, keeps it.
     */
    public String swapTime(long timestrap) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        // 格式化年
        String year = format.format(new Date());
        String lastYear = format.format(new Date(timestrap));
        SimpleDateFormat format2 = null;
        // 判断是否是同一年，如果是就不显示年 日期格式为 05-14 13:14
        if (year.equals(lastYear)) {
            format2 = new SimpleDateFormat("MM-dd HH:mm");
        } else { // 否则显示年 日期格式为2014-05-14 13:14
            format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }
        return format2.format(new Date(timestrap));

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // showStatus is not written, so a copy read back starts at LOCK until Course2 computes it
        // again.
        dest.writeString(this.id);
        dest.writeString(this.parentnodeid);
        dest.writeInt(this.indexorder);
        dest.writeString(this.label);
        dest.writeInt(this.layer);
        dest.writeString(this.name);
        dest.writeTypedList(this.cardList);
        dest.writeLong(this.begintime);
        dest.writeLong(this.endtime);
        dest.writeLong(this.createtime);
        dest.writeLong(this.lastmodifytime);
        dest.writeString(this.status);
        dest.writeInt(this.jobUnfinishedCount);
        dest.writeInt(this.clickcount);
        dest.writeInt(this.openlock);
        dest.writeInt(this.listPosition);
        // The parent is written in full, and it in turn writes its children, so a linked chapter
        // serializes its parent's subtree again and comes back as separate copies, not shared
        // objects. Children are written without their parent link, which is set again on read.
        dest.writeParcelable(this.parentChapter, flags);
        // Child parent links are cleared before the children are written. Otherwise a child would
        // write its parent in full, which would write this chapter and its children again, without
        // end. Saving the links lets the finally block restore them even if writing throws.
        List<Knowledge2> childParents = new ArrayList<Knowledge2>();
        if (this.childList != null) {
            for (Knowledge2 child : this.childList) {
                childParents.add(child == null ? null : child.parentChapter);
                if (child != null) {
                    child.parentChapter = null;
                }
            }
        }
        try {
            dest.writeTypedList(this.childList);
        } finally {
            for (int i = 0; i < childParents.size(); i++) {
                Knowledge2 child = this.childList.get(i);
                if (child != null) {
                    child.parentChapter = childParents.get(i);
                }
            }
        }
    }

    public Knowledge2() {
    }

    // 按indexorder比较前后章节的大小，如果前者大，则返回>0；相等返回0；如果后者大，则返回<0。
    @Override
    public int compareTo(Knowledge2 another) {
        // Equal indexorder values return 0, so the stable Collections.sort used by Course2 keeps
        // such chapters in their incoming order.
        return this.indexorder == another.indexorder ? 0 : (this.indexorder > another.indexorder ? 1 : -1);
    }


    public Knowledge2(Parcel in) {
        this.id = in.readString();
        this.parentnodeid = in.readString();
        this.indexorder = in.readInt();
        this.label = in.readString();
        this.layer = in.readInt();
        this.name = in.readString();
        this.cardList = in.createTypedArrayList(KnowledgeCard.CREATOR);
        this.begintime = in.readLong();
        this.endtime = in.readLong();
        this.createtime = in.readLong();
        this.lastmodifytime = in.readLong();
        this.status = in.readString();
        this.jobUnfinishedCount = in.readInt();
        this.clickcount = in.readInt();
        this.openlock = in.readInt();
        this.listPosition = in.readInt();
        // This is read at the same position writeToParcel wrote it. For a child written inside its
        // parent's list it is null, because the link was cleared before writing.
        this.parentChapter = in.readParcelable(Knowledge2.class.getClassLoader());
        this.childList = in.createTypedArrayList(Knowledge2.CREATOR);
        // Each child read back gets this new object as its parent, which restores the links that
        // writing left out.
        if (this.childList != null) {
            for (Knowledge2 child : this.childList) {
                if (child != null) {
                    child.parentChapter = this;
                }
            }
        }
    }

    public static final Parcelable.Creator<Knowledge2> CREATOR = new Parcelable.Creator<Knowledge2>() {
        @Override
        public Knowledge2 createFromParcel(Parcel source) {
            return new Knowledge2(source);
        }

        @Override
        public Knowledge2[] newArray(int size) {
            return new Knowledge2[size];
        }
    };
}
