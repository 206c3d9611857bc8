/*
 * Models one reply on a cooperative note, with its nested second-level replies, and can be sent
 * between Android components as a Parcelable. converReply maps the reply, its replyTo target and
 * every second-level reply recursively into a TopicReply. writeToParcel and the Parcel constructor
 * must stay in step field by field. replyTo and attentionStatus are not in the parcel, so a copy
 * rebuilt by CREATOR has them null and 0.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.List;

public class CooperateNoteReply implements Parcelable {
    private String ftime;//本地加的格式化时间
    private long create_time;// 	创建时间
    private int praiseCount;// 	t_bbsinfo 赞数量
    private int createrPuid;// 	创建人的puid
    private String photo;//	人的头像
    private List<TopicImage> img_data;//	图片回复内容
    private String uuid;// 	t_bbsinfo 回复的标示uuid---》如果是修改的情况，则此id和原有的id一致
    private String content;// 	t_bbsinfo 回帖内容
    private String sid2;// 	t_bbsinfo  二级
    private int score;// 	t_bbsinfo 评分
    private long update_time;// 	修改时间
    private String creater_name;// 	回复发起人姓名
    private int top;// 	t_bbsinfo 是否置顶0:是置顶
    private String sid1;// 	t_bbsinfo 一级
    private long parent_id;// 	t_bbsinfo 父id
    private int isPraise;// 	t_bbsinfo 是否赞1:赞;0否定;
    private int isdelete;// 	是否删除
    	private String floor;
        private long id;// 	t_bbsinfo 那个回复的id
		private List<Attachment> attachment;// 	附件信息
		private List<CooperateNoteReply> second_data;// 	二级回复内容
        /**
         * 回复所回复的对象
         * */
        private String replyToName;
        private int replyToPuid;
        private int replyToUid;

        /**
         * 存储格式为：@+1+"人名称". 1代表非老师，2代表是老师
         * */
        private List<AtToInfo> atTo;

    /**
     * Not written to the parcel, so it resets to 0 on a parceled copy; transient only affects Java
     * serialization.
     */
    private transient int attentionStatus;//关注状态

	/**
	 * Also outside the parcel; only converReply follows it, converting the target recursively.
	 */
	private CooperateNoteReply replyTo;//回复的某条评论实体

    /**
     * Builds a new TopicReply by copying matching fields one by one. ftime, sid1, sid2, score,
     * update_time, top and attentionStatus are not carried over. replyTo and each second-level
     * reply are converted by calling this method again. A reply with two children therefore yields
     * a TopicReply whose second_data holds two converted TopicReply objects.
     */
    public TopicReply converReply() {
        TopicReply reply = new TopicReply();
        reply.setContent(content);
        reply.setCreaterPuid(createrPuid);
        reply.setCreater_name(creater_name);
        reply.setFloor(floor);
        reply.setId(id);
        reply.setImg_data(img_data);
        reply.setUuid(uuid);
        reply.setCreate_time(create_time);
        reply.setIsdelete(isdelete);
        reply.setParent_id(parent_id);
        reply.setIsPraise(isPraise);
        reply.setPraiseCount(praiseCount);
        reply.setPhoto(photo);
        reply.setAttachment(attachment);
        reply.setReplyToName(replyToName);
        reply.setReplyToPuid(replyToPuid);
        reply.setReplyToUid(replyToUid);
        reply.setAtTo(atTo);
        reply.setReplyTo(null == replyTo ? null : replyTo.converReply());

        // setSecond_data always receives a non-null list, empty when second_data is null.
        List<TopicReply> tmpList = new ArrayList<>();
        // Each nested reply is converted before being added, so the whole second-level tree is
        // copied into TopicReply form in list order.
        if (null != second_data && null != second_data) {
            for (CooperateNoteReply tReply: second_data) {
                tmpList.add(tReply.converReply());
            }
        }
        reply.setSecond_data(tmpList);
        return reply;
    }

    public String getFtime() {
        return ftime;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getCreaterPuid() {
        return createrPuid;
    }

    public String getPhoto() {
        return photo;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getUuid() {
        return uuid;
    }

    public String getContent() {
        return content;
    }

    public String getSid2() {
        return sid2;
    }

    public int getScore() {
        return score;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public int getTop() {
        return top;
    }

    public String getSid1() {
        return sid1;
    }

    public long getParent_id() {
        return parent_id;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public String getFloor() {
        return floor;
    }

    public long getId() {
        return id;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public List<CooperateNoteReply> getSecond_data() {
        return second_data;
    }

    public String getReplyToName() {
        return replyToName;
    }

    public int getReplyToPuid() {
        return replyToPuid;
    }

    public int getReplyToUid() {
        return replyToUid;
    }

    public List<AtToInfo> getAtTo() {
        return atTo;
    }

    public CooperateNoteReply getReplyTo() {
        return replyTo;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setFtime(String ftime) {
        this.ftime = ftime;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setPraiseCount(int praiseCount) {
        this.praiseCount = praiseCount;
    }

    public void setCreaterPuid(int createrPuid) {
        this.createrPuid = createrPuid;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSid2(String sid2) {
        this.sid2 = sid2;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setSid1(String sid1) {
        this.sid1 = sid1;
    }

    public void setParent_id(long parent_id) {
        this.parent_id = parent_id;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setSecond_data(List<CooperateNoteReply> second_data) {
        this.second_data = second_data;
    }

    public void setReplyToName(String replyToName) {
        this.replyToName = replyToName;
    }

    public void setReplyToPuid(int replyToPuid) {
        this.replyToPuid = replyToPuid;
    }

    public void setReplyToUid(int replyToUid) {
        this.replyToUid = replyToUid;
    }

    public void setAtTo(List<AtToInfo> atTo) {
        this.atTo = atTo;
    }

    public void setReplyTo(CooperateNoteReply replyTo) {
        this.replyTo = replyTo;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    /**
     * Leaves every field at its default, with all lists and strings null, for callers that fill it
     * through setters.
     */
    public CooperateNoteReply() {

    }


    /**
     * Used by the framework and by readList on second_data to recreate replies. createFromParcel
     * delegates to the Parcel constructor, and newArray only allocates.
     */
    public static final Creator<CooperateNoteReply> CREATOR = new Creator<CooperateNoteReply>() {
        @Override
        public CooperateNoteReply createFromParcel(Parcel in) {
            return new CooperateNoteReply(in);
        }

        @Override
        public CooperateNoteReply[] newArray(int size) {
            return new CooperateNoteReply[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes values in a fixed order that the Parcel constructor repeats exactly, ending with the
     * four fields marked as added. Anything appended later must come after atTo in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ftime);
        dest.writeLong(create_time);
        dest.writeInt(praiseCount);
        dest.writeInt(createrPuid);
        dest.writeString(photo);
        // img_data and attachment use typed lists, which write only the items' data and need the
        // element CREATOR to read them back.
        dest.writeTypedList(img_data);
        dest.writeString(uuid);
        dest.writeString(content);
        dest.writeString(sid2);
        dest.writeInt(score);
        dest.writeLong(update_time);
        dest.writeString(creater_name);
        dest.writeInt(top);
        dest.writeString(sid1);
        dest.writeLong(parent_id);
        dest.writeInt(isPraise);
        dest.writeInt(isdelete);
        dest.writeString(floor);
        dest.writeLong(id);
        dest.writeTypedList(attachment);
        // writeList tags each element with its type so that readList can rebuild
        // CooperateNoteReply items with this class's loader. Deeper levels repeat the same
        // process.
        dest.writeList(second_data);
        /*新增*/
        dest.writeString(replyToName);
        dest.writeInt(replyToPuid);
        dest.writeInt(replyToUid);
        // AtToInfo is Serializable rather than Parcelable, so writeList stores each entry through
        // Java serialization, and its transient startAndEndPosition is not kept.
        dest.writeList(atTo);
    }

    /**
     * Reads in the same order writeToParcel writes. replyTo is never read, and attentionStatus
     * keeps its default.
     */
    public CooperateNoteReply(Parcel in) {
        ftime = in.readString();
        create_time = in.readLong();
        praiseCount = in.readInt();
        createrPuid = in.readInt();
        photo = in.readString();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        uuid = in.readString();
        content = in.readString();
        sid2 = in.readString();
        score = in.readInt();
        update_time = in.readLong();
        creater_name = in.readString();
        top = in.readInt();
        sid1 = in.readString();
        parent_id = in.readLong();
        isPraise = in.readInt();
        isdelete = in.readInt();
        floor = in.readString();
        id = in.readLong();
        attachment = in.createTypedArrayList(com.elnoren.mobile.attachment.Attachment.CREATOR);
        // readList appends into an existing list, so one is created first. When the writer passed
        // null, nothing is appended, and second_data ends up empty rather than null. img_data and
        // attachment, by contrast, stay null.
        second_data = new ArrayList<>();
        in.readList(second_data, CooperateNoteReply.class.getClassLoader());
        /*新增*/
        replyToName = in.readString();
        replyToPuid = in.readInt();
        replyToUid = in.readInt();
        // Same pattern as second_data: after reading, atTo is never null.
        atTo = new ArrayList<>();
        in.readList(atTo, AtToInfo.class.getClassLoader());
    }
}
