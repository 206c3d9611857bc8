/*
 * Carries one message between storage, the message list and push handling as a serializable bean
 * whose fields are read and written only through plain getters and setters, with no checks or
 * defaults beyond Java's zero and null. The single derived value is the total count, which comes
 * from the attached MessageCategory when one is set. Because MessageCategory is also Serializable,
 * the whole object, category included, can be passed as one value.
 */
package com.elnoren.mobile.messagecenter;

import java.io.Serializable;

/**
 * One message of the message center or a push: the row kept in tb_message_profile plus the push fields (cataname, abname, atype, sound, floating window title/subtitle/logo).
 */
public class MessageProfile implements Serializable {
    private String uid;
    private String id;
    /**
     * cataid is a plain int set on its own; the category object's id is held separately, and
     * nothing here keeps the two in step.
     */
    private int cataid;
    private int typeid;
    /**
     * typename is set independently of typeid, so the two can disagree if a caller sets only one.
     */
    private String typename;
    private String title;
    private String sender;
    private String sendername;
    /**
     * sendtime, endtime and updatetime are longs stored as given; no unit conversion or ordering
     * between them is applied here.
     */
    private long sendtime;
    private long endtime;
    private long updatetime;
    private String description;
    private String body;
    private String logoimg;
    /**
     * invaild and unread are ints kept exactly as passed, with no range check, so any value a
     * caller sets comes back unchanged.
     */
    private int invaild;
    private int unread;
    /**
     * May be null; getTotalCount checks for that, but getCategory returns whatever was set, null
     * included.
     */
    private MessageCategory category;
    /**
     * cataname and abname are strings kept apart from category, so a message can carry a category
     * name without any MessageCategory object.
     */
    private String cataname;
    private String abname;
    private int atype;
    /**
     * messageID is a separate field from id; each has its own setter and neither is derived from
     * the other.
     */
    private String messageID;
    private String pid;
    private String sid;
    private String sound;
    private String wlogo;
    private String wt;
    private String wst;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCataid() {
        return cataid;
    }

    public void setCataid(int cataid) {
        this.cataid = cataid;
    }

    public int getTypeid() {
        return typeid;
    }

    public void setTypeid(int typeid) {
        this.typeid = typeid;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSendername() {
        return sendername;
    }

    public void setSendername(String sendername) {
        this.sendername = sendername;
    }

    public long getSendtime() {
        return sendtime;
    }

    public void setSendtime(long sendtime) {
        this.sendtime = sendtime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(long updatetime) {
        this.updatetime = updatetime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getLogoimg() {
        return logoimg;
    }

    public void setLogoimg(String logoimg) {
        this.logoimg = logoimg;
    }

    public int getInvaild() {
        return invaild;
    }

    public void setInvaild(int invaild) {
        this.invaild = invaild;
    }

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }

    public MessageCategory getCategory() {
        return category;
    }

    public void setCategory(MessageCategory category) {
        this.category = category;
    }

    public String getCataname() {
        return cataname;
    }

    public void setCataname(String cataname) {
        this.cataname = cataname;
    }

    public String getAbname() {
        return abname;
    }

    public void setAbname(String abname) {
        this.abname = abname;
    }

    public int getAtype() {
        return atype;
    }

    public void setAtype(int atype) {
        this.atype = atype;
    }

    public String getMessageID() {
        return messageID;
    }

    public void setMessageID(String messageID) {
        this.messageID = messageID;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }

    public String getWlogo() {
        return wlogo;
    }

    public void setWlogo(String wlogo) {
        this.wlogo = wlogo;
    }

    public String getWt() {
        return wt;
    }

    public void setWt(String wt) {
        this.wt = wt;
    }

    public String getWst() {
        return wst;
    }

    public void setWst(String wst) {
        this.wst = wst;
    }

    /**
     * The total the server reported for the category the message was listed under; 0 without one.
     */
    public int getTotalCount() {
        // Falls back to 0 without a category; with a category whose totalCount was set to 25, this
        // returns 25.
        return category != null ? category.getTotalCount() : 0;
    }
}
