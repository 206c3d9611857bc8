/*
 * Plain mutable holder for one feedback message: each field has a getter and a setter with no
 * checks, so any value, null strings included, is kept as given. Because it is Serializable, the
 * whole object can be put into an Intent extra or a Bundle and read back as one value.
 */
package com.elnoren.mobile.feedback;

import java.io.Serializable;

/**
 * One message of the feedback conversation: sent by the user (messageType 1) or answered by the
 * service (0), text (mediaType 1) or a picture (0), with its send state. Stored by
 * feedback.data.FeedbackMessageDao and handed between screens as the "message" extra.
 */
public class FeedbackMessage implements Serializable {

    /**
     * _id and id are two separate numbers. _id is the local row key, and nothing in this class
     * links it to id.
     */
    private int _id = -1;
    private int id;
    private int messageType;
    private int mediaType;
    private String content;
    private String imageUrl;
    private String imageName;
    private String imagePath;
    private String owner;
    private String schoolId;
    private long time;
    private int state;
    private int sign;
    private String info;

    /** The row id in the local store; -1 until the message is saved there. */
    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }
    public int getMediaType() { return mediaType; }
    public void setMediaType(int mediaType) { this.mediaType = mediaType; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
    public String getImagePath() { return imagePath; }
    public void setImagePath(String imagePath) { this.imagePath = imagePath; }
    public String getOwner() { return owner; }
    public void setOwner(String owner) { this.owner = owner; }
    public String getSchoolId() { return schoolId; }
    public void setSchoolId(String schoolId) { this.schoolId = schoolId; }
    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }
    public int getState() { return state; }
    public void setState(int state) { this.state = state; }
    public int getSign() { return sign; }
    public void setSign(int sign) { this.sign = sign; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }

    @Override
    public String toString() {
        // Only some fields are printed: imageName, imagePath, owner, schoolId and time are left
        // out, so two messages that differ only there print the same. Null strings come out as
        // "null" through string concatenation.
        return "FeedbackMessage{_id=" + _id + ", id=" + id + ", messageType=" + messageType + ", mediaType=" + mediaType
                + ", content=" + content + ", imageUrl=" + imageUrl + ", state=" + state + ", sign=" + sign
                + ", info=" + info + "}";
    }
}
