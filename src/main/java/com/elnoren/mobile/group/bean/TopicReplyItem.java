/*
 * Holds one reply on a topic as plain fields with getters and setters: ids, counts, floor, parent
 * and root links, text, attachments, a list of AtToInfo and a score. It implements Java
 * Serializable, so default serialization writes every non-transient field declared here. That
 * includes the list and the score object.
 */
package com.elnoren.mobile.group.bean;

import com.elnoren.mobile.group.AtToInfo;

import java.io.Serializable;
import java.util.List;

public class TopicReplyItem implements Serializable {
	private int id;//评论id
    private int topic_id;//话题ID
    private int creater_id;//评论创建者ID
    private String createrName;//评论创建者名称
    private int createrPuid;
    private int topic_creater_id;//话题创建者ID
    private long create_time;//评论创建时间
    private String bbsid;
    private int praise_count;//点赞数
    private int reply_praise_count;
    private int floor;//评论的楼层
    private int last_level_id;//回复id
    private int root_id;
    private String content;//评论内容
    private String content_imgs;//评论的附件
    private String uuid;//评论的UUID
    /**
     * Serializing this item also serializes this list and every element. The list and its AtToInfo
     * objects must be serializable when the item is written, or writeObject throws
     * NotSerializableException.
     */
    private List<AtToInfo> atTo;
    private int top;
    /**
     * Separate from last_level_id above. Each has its own getter and setter, and nothing here
     * keeps the two equal.
     */
    private int lastLevelId;
    private int unitId;
    /**
     * The same rule as atTo applies: a non-null score is serialized with the item and must be
     * serializable.
     */
    private ScoreItem score;


    /**
     * Returns the stored list itself, which stays null until setAtTo is called.
     */
    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public int getTopic_id() {
        return topic_id;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getBbsid() {
        return bbsid;
    }

    public int getRoot_id() {
        return root_id;
    }

    public int getTop() {
        return top;
    }

    public int getLastLevelId() {
        return lastLevelId;
    }

    public int getUnitId() {
        return unitId;
    }

    public int getTopic_creater_id() {
        return topic_creater_id;
    }

    public String getUuid() {
        return uuid;
    }

    public int getId() {
        return id;
    }

    public int getFloor() {
        return floor;
    }

    public int getReply_praise_count() {
        return reply_praise_count;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreaterName() {
        return createrName;
    }

    public int getLast_level_id() {
        return last_level_id;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public String getContent() {
        return content;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setTopic_id(int topic_id) {
        this.topic_id = topic_id;
    }

    public void setTopic_creater_id(int topic_creater_id) {
        this.topic_creater_id = topic_creater_id;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_praise_count(int reply_praise_count) {
        this.reply_praise_count = reply_praise_count;
    }

    public void setLast_level_id(int last_level_id) {
        this.last_level_id = last_level_id;
    }

    public void setRoot_id(int root_id) {
        this.root_id = root_id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    /**
     * Stores the caller's list without copying. Later changes to that list show through getAtTo
     * and go into serialization.
     */
    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setLastLevelId(int lastLevelId) {
        this.lastLevelId = lastLevelId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

}
