/*
 * Models a node of the chapter tree that links to its parent and children, orders itself among
 * siblings by indexorder, and carries cards and attachments. appendUrlParms builds the request
 * suffix that asks for card fields. parseJsonData then fills cardList and attachmentList from the
 * returned JSON, and after that sortCards can order the cards.
 */
package com.elnoren.fanya.common.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 章节结构图上的一个节点实体类
 *
 */
public class Knowledge extends BaseGearBean implements Comparable<Knowledge> {
    private static final long serialVersionUID = 4040005071813716923L;
    public String name;
    /** 父节点id */
    public String parentnodeid;
    /** 同层级内的排序(主要用来排序) **/
    public int indexorder;
    /** 知识点开放时间 */
    public long begintime;
    /** 知识点结束时间 */
    public long endtime;
    /** 知识点状态 */
    public String status;
    /**
     * transient keeps the parent link out of Java serialization, so after deserialization it is
     * null until set again.
     */
    public transient Knowledge parentKnowledge;
    public long createtime;
    public List<Card> cardList;
    public ArrayList<Knowledge> childList = new ArrayList<>();//当前节点所有子节点
    public String description;
    public String label;
    /**
     * Each new node starts as LOCK until setShowStatus changes it.
     */
    private KnowledgeShowStatus showStatus = KnowledgeShowStatus.LOCK;

    public int layer;
    public int jobcount;//作业总数
    public int jobfinishcount;//作业完成数
    public ArrayList<Attachment> attachmentList = new ArrayList<Attachment>();// 知识点资源
    public int listPosition;
    public int jobUnfinishedCount = 0;//章节未完成的作业总数
    public int jobFinishedCount = 0;//章节已完成的作业总数
    public long lastmodifytime;

    public int clickcount = 0;//点击次数
    public int openlock = 0;
    private boolean isExpanded;


    @Override
    public String appendUrlParms() {
        // Card field names come from GearBeanParser; if getFieldNames returned "id,title", the
        // result would be ",card.fields(id,title).contentcard(all)", with a leading comma for
        // appending after other text.
        GearBeanParser<Card> cardGearBeanParser = new GearBeanParser<>(Card.class);
        String cardParms = cardGearBeanParser.getFieldNames();
        return  ",card.fields(" + cardParms + ").contentcard(all)";
    }

    @Override
    public void parseJsonData() {
        GearBeanParser<Card> cardGearBeanParser = new GearBeanParser<>(Card.class);
        GearBeanParser<Attachment> attachmentGearBeanParser = new GearBeanParser<>(Attachment.class);
        JSONObject jsonObject = getJsonData();
        // Without JSON both lists keep their previous values; with JSON both are replaced, which
        // discards the empty attachmentList created at construction.
        if(jsonObject !=null){
            cardList = cardGearBeanParser.parseListFromField(jsonObject, "card");
            attachmentList = attachmentGearBeanParser.parseListFromField(jsonObject, "attachment");
        }

    }

    public KnowledgeShowStatus getShowStatus() {
        return showStatus;
    }

    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }

    public void setShowStatus(KnowledgeShowStatus showStatus) {
        this.showStatus = showStatus;
    }

    public void sortCards(){
        // Null lists and lists of one card are left alone; Collections.sort needs Card to be
        // Comparable.
        if (cardList != null && cardList.size() >= 2) {
            Collections.sort(cardList);
        }
    }

    @Override
    public int compareTo(Knowledge another) {
        // Compares with relational operators instead of subtraction, so it cannot overflow:
        // indexorder 3 against 5 gives -1. Equal orders give 0, so tied siblings keep their
        // relative order under a stable sort such as Collections.sort.
        return this.indexorder == another.indexorder ?
                0 : (this.indexorder > another.indexorder ? 1 : -1);
    }

}
