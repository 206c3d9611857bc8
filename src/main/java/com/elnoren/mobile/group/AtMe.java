/*
 * Carries one "mentioned me" notification as a flat Parcelable bean, so it can be handed between
 * Android components in an Intent or Bundle. The getters and setters store and return fields
 * unchanged. The only logic is the Parcel constructor and writeToParcel, which must list the
 * fields in exactly the same order. Nested parts such as reply, circle, topic, note, notebook and
 * notice are themselves Parcelable, and any of them may be null.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.widget.Circle4AtMe;

import java.util.List;

/**
 * 帖子Dy里的@
 *
 */
public class AtMe implements Parcelable {

    /**
     * Its ordinals, UNREAD 0 and READ 1, line up with the codes documented for isRead, but the
     * class stores isRead as a plain int and never converts between the two.
     */
    public static enum READ_STATUS {
        UNREAD, READ
    }

    private int atType;//@类型 1、圈子动态里的提及我，需要展开圈子名字；2、帖子动态里的提及我，可以从title获取内容
    private int msgId;//动态类型
    /**0:未读，1:已读*/
    private int isRead;
    private String content;//、动态内容
    private long create_time;//、创建时间
    private String createrFacility;
    private int creater_id;//、动态发布人的puid
    private String creater_name;//、发布人名字
    private int id;//动态id，动态标记
    private String photo;//、 动态发布人头像
    private Reply4AtMe reply;//、提及的回复：文本回复返回的字段
    private List<TopicImage> img_data;//、提及的图片回复：文本回复返回的字段
    private List<User4AtMe> users;//提及的人员：文本回复返回的字段
    private int replyCurNum;//、圈子帖子当前页面创建人owner，圈子动态需要检测是否是我的帖子
    private long topic_id;//、帖子ID：1，2类型的需要使用这个字段去进入详情

    /**
     * 圈子或专题夹实体，判断当前是圈子还是专题夹，根据atType来判断（atType=0为专题夹，1为圈子）
     */
    private Circle4AtMe circle;
    private Topic4AtMe topic;//@的帖子实体
    private String noteCid;
    private String noteId;//id和cid（0000-00）
    /**在笔记中被人@，进入笔记的实体*/
    private Note4AtMe note;
    /**笔记本的实体*/
    private Notebook4AtMe notebook;
    private int noticeId;
    private Notice4AtMe notice;

    public int getAtType() {
        return atType;
    }

    public Circle4AtMe getCircle() {
        return circle;
    }

    public String getContent() {
        return content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getCreater_id() {
        return creater_id;
    }

    public String getCreater_name() {
        return creater_name;
    }

    public int getId() {
        return id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getMsgId() {
        return msgId;
    }

    public Note4AtMe getNote() {
        return note;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getNoteId() {
        return noteId;
    }

    public Notebook4AtMe getNotebook() {
        return notebook;
    }

    public Notice4AtMe getNotice() {
        return notice;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public String getPhoto() {
        return photo;
    }

    public Reply4AtMe getReply() {
        return reply;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public Topic4AtMe getTopic() {
        return topic;
    }

    public long getTopic_id() {
        return topic_id;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }

    public void setAtType(int atType) {
        this.atType = atType;
    }

    public void setCircle(Circle4AtMe circle) {
        this.circle = circle;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setMsgId(int msgId) {
        this.msgId = msgId;
    }

    public void setNote(Note4AtMe note) {
        this.note = note;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setNotebook(Notebook4AtMe notebook) {
        this.notebook = notebook;
    }

    public void setNotice(Notice4AtMe notice) {
        this.notice = notice;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReply(Reply4AtMe reply) {
        this.reply = reply;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public void setTopic(Topic4AtMe topic) {
        this.topic = topic;
    }

    public void setTopic_id(long topic_id) {
        this.topic_id = topic_id;
    }

    public void setUsers(List<User4AtMe> users) {
        this.users = users;
    }

    /**
     * Rebuilds an instance written by writeToParcel, reading each value in the order it was
     * written. A Parcel carries no field names, so adding, removing or reordering a read here
     * without the matching write shifts every later value. Nested objects are read with their own
     * class loaders, and a reply, circle, topic, note, notebook or notice written as null comes
     * back as null.
     */
    public AtMe(Parcel in) {
        atType = in.readInt();
        msgId = in.readInt();
        isRead = in.readInt();
        content = in.readString();
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readInt();
        photo = in.readString();
        reply = in.readParcelable(Reply4AtMe.class.getClassLoader());
        // createTypedArrayList returns null when the writer passed a null list, so img_data and
        // users keep the difference between null and empty across the parcel.
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        replyCurNum = in.readInt();
        topic_id = in.readLong();
        circle = in.readParcelable(Circle4AtMe.class.getClassLoader());
        topic = in.readParcelable(Topic4AtMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4AtMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4AtMe.class.getClassLoader());
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4AtMe.class.getClassLoader());
    }

    /**
     * Turns parcel data back into AtMe objects, both for the framework and for readParcelable or
     * createTypedArrayList on a containing object. createFromParcel delegates to the Parcel
     * constructor, and newArray only allocates an array of the requested size.
     */
    public static final Creator<AtMe> CREATOR = new Creator<AtMe>() {
        @Override
        public AtMe createFromParcel(Parcel in) {
            return new AtMe(in);
        }

        @Override
        public AtMe[] newArray(int size) {
            return new AtMe[size];
        }
    };

    /**
     * Returns 0, reporting no special contents such as file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them, and passes the incoming
     * flags on to each nested writeParcelable. For example, two images followed by a null users
     * list: writeTypedList writes a count of 2 with both images, then -1. createTypedArrayList
     * turns these back into a 2-element list and null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(atType);
        parcel.writeInt(msgId);
        parcel.writeInt(isRead);
        parcel.writeString(content);
        parcel.writeLong(create_time);
        parcel.writeString(createrFacility);
        parcel.writeInt(creater_id);
        parcel.writeString(creater_name);
        parcel.writeInt(id);
        parcel.writeString(photo);
        // writeParcelable also records the concrete class name, which readParcelable uses to pick
        // the matching CREATOR, so a subclass instance keeps its type through the round trip.
        parcel.writeParcelable(reply, flags);
        parcel.writeTypedList(img_data);
        parcel.writeTypedList(users);
        parcel.writeInt(replyCurNum);
        parcel.writeLong(topic_id);
        parcel.writeParcelable(circle, flags);
        parcel.writeParcelable(topic, flags);
        parcel.writeString(noteCid);
        parcel.writeString(noteId);
        parcel.writeParcelable(note, flags);
        parcel.writeParcelable(notebook, flags);
        parcel.writeInt(noticeId);
        parcel.writeParcelable(notice, flags);
    }

}
