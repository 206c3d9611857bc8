/*
 * Bundles the arguments for a topic screen into one Android Parcelable object: group, topic,
 * folder, reply settings, course and class identifiers, and list position. Callers build it with
 * the three-argument constructor and fill the rest through setters. Any field they never set keeps
 * its Java default (null, 0 or false). writeToParcel and the Parcel constructor must stay in step:
 * both handle the same 22 fields in the same order, which differs from the declaration order.
 * CREATOR routes unparcelling through that constructor.
 */
package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicBody;
import com.elnoren.mobile.group.TopicFolder;

import java.util.ArrayList;

public class TopicArgsBean implements Parcelable {
    private Group groupInfo;
    private Topic topic;
    private TopicFolder folder;
    private int replyOrder;
    private int from;
    private int extraFrom;
    /**
     * Starts as an empty list, so a fresh instance never returns null from getFolderlist. Only
     * setFolderlist(null) or unparcelling a null list can make it null.
     */
    private ArrayList<TopicFolder> folderlist = new ArrayList<>();
    private boolean showFrom;
    private boolean replyMode;
    private long replyId;
    private CourseGroupClassItem courseGroupClassItem; //课程加班级的数据

    private String msgId;
    private String classId;
    private String courseId;
    private String activeId;
    private int missionStatus;
    private String s_circleId; //圈子	id
    private String s_topicId; //帖子uuid
    private int position;
    private TopicBody mTopicBody;
    private ChatCourseInfo classData;
    private int orderType;
    
    /**
     * Sets only the group, topic and from code. Every other field stays at its default until a
     * setter runs, so for example replyMode is false and folder is null.
     */
    public TopicArgsBean(Group group, Topic topic, int from) {
        this.groupInfo = group;
        this.topic = topic;
        this.from = from;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static, final
     * and named CREATOR. Both entry points delegate to the Parcel constructor or a plain array
     * allocation.
     */
    public static final Creator<TopicArgsBean> CREATOR = new Creator<TopicArgsBean>() {
        @Override
        public TopicArgsBean createFromParcel(Parcel source) {
            return new TopicArgsBean(source);
        }

        @Override
        public TopicArgsBean[] newArray(int size) {
            return new TopicArgsBean[size];
        }
    };

    public static Creator<TopicArgsBean> getCREATOR() {
        return CREATOR;
    }

    public String getActiveId() {
        return activeId;
    }

    public ChatCourseInfo getClassData() {
        return classData;
    }

    public String getClassId() {
        return classId;
    }

    public CourseGroupClassItem getCourseGroupClassItem() {
        return courseGroupClassItem;
    }

    public String getCourseId() {
        return courseId;
    }

    public int getExtraFrom() {
        return extraFrom;
    }

    public TopicFolder getFolder() {
        return folder;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller who adds or removes entries changes
     * this bean's state and what gets parcelled.
     */
    public ArrayList<TopicFolder> getFolderlist() {
        return folderlist;
    }

    public int getFrom() {
        return from;
    }

    public Group getGroupInfo() {
        return groupInfo;
    }

    public int getMissionStatus() {
        return missionStatus;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getOrderType() {
        return orderType;
    }

    public int getPosition() {
        return position;
    }

    public long getReplyId() {
        return replyId;
    }

    public int getReplyOrder() {
        return replyOrder;
    }

    public String getS_circleId() {
        return s_circleId;
    }

    public String getS_topicId() {
        return s_topicId;
    }

    public Topic getTopic() {
        return topic;
    }

    public TopicBody getTopicBody() {
        return mTopicBody;
    }

    public boolean isReplyMode() {
        return replyMode;
    }

    public boolean isShowFrom() {
        return showFrom;
    }

    public void setActiveId(String activeId) {
        this.activeId = activeId;
    }

    public void setClassData(ChatCourseInfo classData) {
        this.classData = classData;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setCourseGroupClassItem(CourseGroupClassItem courseGroupClassItem) {
        this.courseGroupClassItem = courseGroupClassItem;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setExtraFrom(int extraFrom) {
        this.extraFrom = extraFrom;
    }

    public void setFolder(TopicFolder folder) {
        this.folder = folder;
    }

    /**
     * Replaces the list reference without copying. A null passed here stays null and survives
     * parcelling as null.
     */
    public void setFolderlist(ArrayList<TopicFolder> folderlist) {
        this.folderlist = folderlist;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setGroupInfo(Group groupInfo) {
        this.groupInfo = groupInfo;
    }

    public void setMissionStatus(int missionStatus) {
        this.missionStatus = missionStatus;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setReplyId(long replyMeId) {
        this.replyId = replyMeId;
    }

    public void setReplyMode(boolean replyMode) {
        this.replyMode = replyMode;
    }

    public void setReplyOrder(int replyOrder) {
        this.replyOrder = replyOrder;
    }

    public void setS_circleId(String s_circleId) {
        this.s_circleId = s_circleId;
    }

    public void setS_topicId(String s_topicId) {
        this.s_topicId = s_topicId;
    }

    public void setShowFrom(boolean showFrom) {
        this.showFrom = showFrom;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.mTopicBody = topicBody;
    }

    /**
     * Returns 0, reporting no special contents such as file descriptors in the flattened form.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested objects go through writeParcelable, which records the class name before the
        // object's own fields and accepts null. Any of these references may therefore be unset.
        dest.writeParcelable(this.groupInfo, flags);
        dest.writeParcelable(this.topic, flags);
        dest.writeParcelable(this.folder, flags);
        dest.writeInt(this.replyOrder);
        dest.writeInt(this.from);
        dest.writeInt(this.extraFrom);
        // writeTypedList stores the size and then each element's fields, without class names. A
        // null list is written as a size of -1.
        dest.writeTypedList(this.folderlist);
        dest.writeParcelable(this.courseGroupClassItem, flags);
        // Flags are packed as a single byte, 1 for true and 0 for false.
        dest.writeByte(this.showFrom ? (byte) 1 : (byte) 0);
        dest.writeLong(this.replyId);
        dest.writeString(this.msgId);
        dest.writeString(this.classId);
        dest.writeString(this.courseId);
        dest.writeString(this.activeId);
        dest.writeInt(this.missionStatus);
        dest.writeString(this.s_circleId);
        dest.writeString(this.s_topicId);
        // replyMode is written late, after the string ids. The reader must take it at exactly this
        // point.
        dest.writeByte(this.replyMode ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.mTopicBody, flags);
        dest.writeInt(this.orderType);
        dest.writeInt(this.position);
        dest.writeParcelable(this.classData, flags);
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them. Adding, removing or reordering
     * a field in one method but not the other shifts every later read and yields wrong values or a
     * read failure.
     */
    public TopicArgsBean(Parcel in) {
        // Each readParcelable gets its class's loader so the recorded class name can be resolved.
        // The loaders must match the types written at the same positions.
        this.groupInfo = in.readParcelable(Group.class.getClassLoader());
        this.topic = in.readParcelable(Topic.class.getClassLoader());
        this.folder = in.readParcelable(TopicFolder.class.getClassLoader());
        this.replyOrder = in.readInt();
        this.from = in.readInt();
        this.extraFrom = in.readInt();
        // Rebuilds each element with TopicFolder.CREATOR. A stored size of -1 gives back null
        // rather than an empty list.
        this.folderlist = in.createTypedArrayList(TopicFolder.CREATOR);
        this.courseGroupClassItem = in.readParcelable(CourseGroupClassItem.class.getClassLoader());
        // Any nonzero byte reads as true.
        this.showFrom = in.readByte() != 0;
        this.replyId = in.readLong();
        this.msgId = in.readString();
        this.classId = in.readString();
        this.courseId = in.readString();
        this.activeId = in.readString();
        this.missionStatus = in.readInt();
        this.s_circleId = in.readString();
        this.s_topicId = in.readString();
        this.replyMode = in.readByte() != 0;
        this.mTopicBody = in.readParcelable(TopicBody.class.getClassLoader());
        this.orderType = in.readInt();
        this.position = in.readInt();
        this.classData = in.readParcelable(ChatCourseInfo.class.getClassLoader());
    }
}
