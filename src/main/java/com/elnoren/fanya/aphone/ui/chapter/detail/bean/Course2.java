/*
 * Holds one course with its flat chapter list and its classes, and turns the raw chapter list into
 * an ordered tree with a display state for each chapter. sortKnowledge links each Knowledge2 to
 * its parent, sorts every level by indexorder, and rewrites chapterList in depth-first order with
 * listPosition set. calShowStatus, closeStatus and justSeeStatus then walk that list and set each
 * chapter's showStatus. calShowStatus carries a lock forward in list order, so its result depends
 * on whether sortKnowledge has already reordered the list.
 */
package com.elnoren.fanya.aphone.ui.chapter.detail.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.CourseSetting;
import com.elnoren.fanya.common.model.KnowledgeShowStatus;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 课程信息
 */
public class Course2 implements Parcelable {

    public String id;
    public String personid;
    public String name;
    /**
     * 课程讨论区ID
     */
    public String bbsid;
    public String imageurl;
    /**
     * 课程设置
     */
    public CourseSetting coursesetting;
    public String teacherfactor;
    public int mappingcourseid;
    public int role;
    /**
     * A flat list of every chapter. After sortKnowledge each parent is directly followed by its
     * descendants.
     */
    public List<Knowledge2> chapterList;
    public String bulletformat;
    /**
     * 班级未完成任务个数
     */
    public int unfinishedJobcount;
    /**
     * The current class. When its state or isfiled is 1, calShowStatus opens chapters that would
     * otherwise be locked.
     */
    public Clazz2 clazz;
    public ArrayList<Clazz2> clazzList;

    /**
     * Working storage for sortKnowledge, cleared and refilled on each call: chapters by id, and
     * the chapters whose parentnodeid is "0".
     */
    private transient HashMap<String, Knowledge2> chapterMap = new HashMap<>();
    private transient List<Knowledge2> chapterRootList = new ArrayList<>();
    private Comparator<Knowledge2> comparator = new Comparator<Knowledge2>() {
        @Override
        public int compare(Knowledge2 rs, Knowledge2 ls) {
            return rs.compareTo(ls);
        }
    };

    /**
     * 递归获取课程所有章节列表
     */
    private void listKnowledge(List<Knowledge2> kl, List<Knowledge2> list) {
        for (Knowledge2 knowledge : kl) {
            list.add(knowledge);
            if (!knowledge.childList.isEmpty()) {
                listKnowledge(knowledge.childList, list);
            }
        }
    }

    /**
     * 排序课程章节
     * 1、将所有章节放到一个hashmap中，key为章节id；
     * 2、将章节的所有父章节确定好，并放置于父章节的childList里面；
     * 3、将根章节找出来，并保存起来，按照indexorder排序
     * 4、从根章节1级层次的章节开始，分别递归子孙章节，直到全部递归装载完毕
     * 5、完成排序；
     */
    public void sortKnowledge() {
        if (chapterList == null || chapterList.isEmpty()) {
            return;
        }
        chapterMap.clear();
        // When two chapters share an id, the later one replaces the earlier in the map, so
        // children attach to the last one.
        for (Knowledge2 knowledge : chapterList) {
            chapterMap.put(knowledge.id, knowledge);
        }
        for (Knowledge2 knowledge : chapterList) {
            if ("0".equals(knowledge.parentnodeid)) {
                continue;
            }
            // A chapter whose parent id is not in the list is neither attached nor a root, so it
            // is left out when chapterList is rebuilt below.
            Knowledge2 parentKnowledge = chapterMap.get(knowledge.parentnodeid);
            if (null == parentKnowledge) {
                continue;
            }
            knowledge.parentChapter = parentKnowledge;
            parentKnowledge.childList.add(knowledge);
        }

        chapterRootList.clear();
        for (Knowledge2 knowledge : chapterList) {
            if ("0".equals(knowledge.parentnodeid)) {
                chapterRootList.add(knowledge);
            }
        }
        sortKnowledge(chapterRootList);

        // Clearing is possible here because the tree now lives in chapterRootList and the
        // childLists, which listKnowledge walks to refill chapterList.
        chapterList.clear();
        listKnowledge(chapterRootList, chapterList);

        int index = 0;
        for (Knowledge2 knowledge : chapterList) {
            Knowledge2 parentKnowledge2 = knowledge.parentChapter;
            while (parentKnowledge2 != null) {
                parentKnowledge2 = parentKnowledge2.parentChapter;
            }
            // listPosition becomes each chapter's index in the rebuilt list, starting at 0 for the
            // first root.
            knowledge.listPosition = index++;
        }
    }

    /**
     * Marks every chapter below layer 1 as CAN_NOT_LOOK and leaves layers 0 and 1 untouched.
     * chapterList must not be null.
     */
    public void closeStatus() {
        for (Knowledge2 knowledge : chapterList) {
            if (knowledge.layer <= 1) {
                continue;
            }
            knowledge.setShowStatus(KnowledgeShowStatus.CAN_NOT_LOOK);
        }
    }

    /**
     * Uses the same layer rule as closeStatus. "close" chapters become CAN_NOT_LOOK and all others
     * ALREADY_READ, with no lock carried forward.
     */
    public void justSeeStatus() {
        for (Knowledge2 knowledge : chapterList) {
            if (knowledge.layer <= 1) {
                continue;
            }
            if (StringUtils3.isEqual("close", knowledge.status)) {
                knowledge.setShowStatus(KnowledgeShowStatus.CAN_NOT_LOOK);
            } else {
                knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
            }
        }
    }

    /**
     * 计算章节的显示状态：开启、锁、不开启、部分测验
     */
    public void calShowStatus() {
        // Reset here so that repeated calls do not add to a previous total.
        unfinishedJobcount = 0;
        // Once set, the flag stays set for the rest of the walk. Every deeper chapter after it
        // then gets LOCK, or OPEN when the class has state 1 or isfiled 1, and its unfinished jobs
        // are not counted.
        boolean appearCurrentLocked = false;
        for (Knowledge2 knowledge : chapterList) {
            if (knowledge.layer <= 1) {// 一级目录不设置状态
                continue;
            }
            if (appearCurrentLocked) {// 当有一个锁的章节时，后面的章节都统一为锁
                if (clazz != null && (clazz.state == 1 || clazz.isfiled == 1)) {
                    // 班级state为1或isfiled为1时，章节展示为开启状态
                    knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
                    continue;
                }
                knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
                continue;
            }

            String status = knowledge.status;

            // Statuses other than close, time, open and task match no branch, so such a chapter
            // keeps its previous showStatus, which is LOCK for a new object.
            if ("close".equals(status) || "time".equals(status)) {
                // 班级state为1或isfiled为1时，close、time状态的章节不锁住，可以正常查看
                if (clazz != null && (clazz.state == 1 || clazz.isfiled == 1)) {
                    knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
                } else {
                    knowledge.setShowStatus(KnowledgeShowStatus.LOCK);
                }
            } else if ("open".equals(status) || "task".equals(status)) {
                // Example: a "task" chapter with openlock 0, no unfinished jobs and clickcount 0
                // is shown OPEN and sets the flag, so the next chapter becomes LOCK. Two open
                // chapters with 2 and 3 unfinished jobs bring unfinishedJobcount to 5.
                if (knowledge.jobUnfinishedCount > 0) {
                    knowledge.setShowStatus(KnowledgeShowStatus.JOB_NOT_OVER);
                    unfinishedJobcount += knowledge.jobUnfinishedCount;
                    if ("task".equals(status) && knowledge.openlock == 0) {
                        appearCurrentLocked = true;
                    }
                } else {

                    // A clicked "task" chapter is ALREADY_READ and never sets the lock flag,
                    // whatever its openlock.
                    if (knowledge.clickcount != 0) {
                        knowledge.setShowStatus(KnowledgeShowStatus.ALREADY_READ);
                    } else {
                        knowledge.setShowStatus(KnowledgeShowStatus.OPEN);
                        if ("task".equals(status) && knowledge.openlock == 0) {
                            appearCurrentLocked = true;
                        }
                    }
                }
            }

        }
    }

    /**
     * 排序课程章节，取最顶级章节，并对子节点进行遍历操作
     */
    private void sortKnowledge(List<Knowledge2> knowledgeList) {
        // Sorts each level in place, then recurses into every child list, so chapters at all
        // depths end up ordered by indexorder.
        Collections.sort(knowledgeList, comparator);
        for (Knowledge2 knowledge : knowledgeList) {
            sortKnowledge(knowledge.childList);
        }
    }

    public List<Knowledge2> getChapterList() {
        return this.chapterList;
    }

    /**
     * Copies the nine fields of each Clazz2 into a new Clazz. A null clazzList yields an empty
     * list, never null.
     */
    public ArrayList<Clazz> getOldClazzList() {
        ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
        if (null != clazzList) {
            for (Clazz2 clazz2 : clazzList) {
                Clazz clazz = new Clazz();
                clazz.id = clazz2.id;
                clazz.name = clazz2.name;
                clazz.state = clazz2.state;
                clazz.isstart = clazz2.isstart;
                clazz.isfiled = clazz2.isfiled;
                clazz.chatid = clazz2.chatid;
                clazz.bbsid = clazz2.bbsid;
                clazz.studentcount = clazz2.studentcount;
                clazz.invitecode = clazz2.invitecode;
                clazzs.add(clazz);
            }
            return clazzs;
        } else {
            return clazzs;
        }
    }

    public ArrayList<Clazz2> getClazzList() {
        return this.clazzList;
    }

    public String getCourseId() {
        return this.id == null ? "" : this.id;
    }

    public boolean isChapterListExist() {
        return (chapterList != null) && (!chapterList.isEmpty());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. coursesetting and the working
        // collections are not written, so a copy read back has coursesetting null and empty
        // working storage until sortKnowledge runs.
        dest.writeString(this.id);
        dest.writeString(this.personid);
        dest.writeString(this.name);
        dest.writeString(this.bbsid);
        dest.writeString(this.imageurl);
        dest.writeString(this.teacherfactor);
        dest.writeInt(this.mappingcourseid);
        dest.writeInt(this.role);
        // Each chapter is written with its parent and children. In the copy, the list entries and
        // the entries inside the childLists are therefore separate objects.
        dest.writeTypedList(this.chapterList);
        dest.writeString(this.bulletformat);
        dest.writeInt(this.unfinishedJobcount);
        dest.writeParcelable(this.clazz, flags);
        dest.writeTypedList(this.clazzList);
    }

    public Course2() {
    }

    public Course2(Parcel in) {
        this.id = in.readString();
        this.personid = in.readString();
        this.name = in.readString();
        this.bbsid = in.readString();
        this.imageurl = in.readString();
        this.teacherfactor = in.readString();
        this.mappingcourseid = in.readInt();
        this.role = in.readInt();
        this.chapterList = in.createTypedArrayList(Knowledge2.CREATOR);
        this.bulletformat = in.readString();
        this.unfinishedJobcount = in.readInt();
        // Uses Clazz2's class loader so readParcelable can resolve the type. It returns null when
        // a null clazz was written.
        this.clazz = in.readParcelable(Clazz2.class.getClassLoader());
        this.clazzList = in.createTypedArrayList(Clazz2.CREATOR);
    }

    public static final Parcelable.Creator<Course2> CREATOR = new Parcelable.Creator<Course2>() {
        @Override
        public Course2 createFromParcel(Parcel source) {
            return new Course2(source);
        }

        @Override
        public Course2[] newArray(int size) {
            return new Course2[size];
        }
    };
}
