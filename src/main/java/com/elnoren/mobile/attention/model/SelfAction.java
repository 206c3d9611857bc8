/*
 * Holds one entry of a user's own activity feed as a plain bean: the actor (uid, name, picture),
 * the time, the reply text and the objects the entry refers to.
 */
package com.elnoren.mobile.attention.model;

/**
 * One entry of a user's own activity list: type 5 is a group action (topic, invitation, reply
 * in a circle), type 4 a note action.
 */
public class SelfAction {
    /**
     * Kind of entry. Nothing in this class ties it to which object fields are filled, so readers
     * check those fields for null.
     */
    private int type;
    private int action;
    private int uid;
    private String uname;
    private String pic;
    private long insertTime;
    /**
     * Reply text of the entry; it stays null unless set.
     */
    private String reply;
    /**
     * Circle, topic, invitation and note all stay null unless set, so any of them may be absent
     * for a given entry.
     */
    private Circle circle;
    private Topic topic;
    private Invitation invitation;
    private Note note;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public Topic getTopic() {
        return topic;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public Note getNote() {
        return note;
    }

    public void setNote(Note note) {
        this.note = note;
    }
}
