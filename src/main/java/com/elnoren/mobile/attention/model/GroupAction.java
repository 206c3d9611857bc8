/*
 * Carries one group action record between Android components as a Parcelable: an int action,
 * optional nested Circle, Invitation and Topic objects, an insert time and its text form, a
 * picture string, reply text and the acting user. writeToParcel and the Parcel constructor are a
 * matched pair. They handle the same ten values in the same order, and nested objects go through
 * writeParcelable and readParcelable. The remaining members are plain getters and setters and do
 * no validation.
 */
package com.elnoren.mobile.attention.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupAction implements Parcelable {

    private int action;

    private Circle circle;

    private long insertTime;

    private String pic;

    private Invitation invitation;

    private String reply;

    private String timeStr;

    private Topic topic;

    private int uid;
    private String uname;

	private String schoolname;
    

    /**
     * Required by the Parcelable contract. The framework calls createFromParcel when unparcelling,
     * and newArray returns a typed array of the requested size with every element null.
     */
    public static final Creator<GroupAction> CREATOR = new Creator<GroupAction>() {
        @Override
        public GroupAction createFromParcel(Parcel source) {
            return new GroupAction(source);
        }

        @Override
        public GroupAction[] newArray(int size) {
            return new GroupAction[size];
        }
    };

    /**
     * Reads the values in the order writeToParcel writes them, and a mismatch would shift every
     * later read. Each nested object is read with its own class's loader so that readParcelable
     * can find that class's CREATOR. A nested object written as null comes back as null.
     */
    public GroupAction(Parcel source){
    	this.action = source.readInt();
    	this.circle = source.readParcelable(Circle.class.getClassLoader());
    	this.insertTime = source.readLong();
    	this.pic = source.readString();
    	this.invitation = source.readParcelable(Invitation.class.getClassLoader());
    	this.reply = source.readString();
    	this.timeStr = source.readString();
    	this.topic = source.readParcelable(Topic.class.getClassLoader());
    	this.uid = source.readInt();
    	this.uname = source.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getAction() {
        return action;
    }

    public Circle getCircle() {
        return circle;
    }

    public long getInsertTime() {
        return insertTime;
    }

    public Invitation getInvitation() {
        return invitation;
    }

    public String getPic() {
        return pic;
    }

    public String getReply() {
        return reply;
    }

    public String getTimeStr() {
        return timeStr;
    }

    public Topic getTopic() {
        return topic;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setInsertTime(long insertTime) {
        this.insertTime = insertTime;
    }

    public void setInvitation(Invitation invitation) {
        this.invitation = invitation;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    public void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    /**
     * flags is passed unchanged to the nested Circle, Invitation and Topic writes. Keep this
     * sequence in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.action);
        dest.writeParcelable(this.circle, flags);
        dest.writeLong(this.insertTime);
        dest.writeString(this.pic);
        dest.writeParcelable(this.invitation, flags);
        dest.writeString(this.reply);
        dest.writeString(this.timeStr);
        dest.writeParcelable(this.topic, flags);
        dest.writeInt(this.uid);
        dest.writeString(this.uname);
    }
}
