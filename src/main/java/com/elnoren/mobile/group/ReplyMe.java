/*
 * Holds one reply or mention notification record that the app can pass between components as a
 * Parcelable, with plain getters and setters over its fields. writeToParcel fixes the stream
 * order. The Parcel constructor and readFromParcel read back exactly that sequence, so the three
 * lists must change together. Nested objects such as the reply, circle, topic, note, notebook,
 * notice, special and webComment travel as Parcelables. Image, user and attachment lists travel as
 * typed lists. Fields declared near the end of the file (webUrl, special, insert_time, webComment,
 * isAnonymous, productName) are part of that same stream.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

public class ReplyMe implements Parcelable {

    /**
     * By Java's ordinal rules UNREAD is 0 and READ is 1. No code in this class converts between
     * this enum and the int isRead field.
     */
    public enum READ_STATUS{
        UNREAD,
        READ
    }

	private int replyType;
	private String msgId;
	/**
	 * Kept as an int rather than the READ_STATUS enum, and carried through the parcel as a plain
	 * int.
	 */
	private int isRead;
	private String replyCon;
	private String content;
	private Reply4ReplyMe reply;
	private long create_time;
	private String createrFacility;
    // 回复发布者id
	private int creater_id;
    // 回复发布者名称
	private String creater_name;
	/**
	 * Declared long, but setId takes an int and widens it, so ids above Integer.MAX_VALUE can only
	 * arrive through the parcel constructor or readFromParcel.
	 */
	private long id;
    /**
     * A null list survives a parcel round trip as null rather than empty, because writeTypedList
     * marks a null list and createTypedArrayList returns null for that mark.
     */
    private List<TopicImage> img_data;
	private String logo;
	private int replyCurNum;
	private long replyId;
	private String replyName;
	private int replyUid;
	private int replyPuid;
	private Circle circle;
	private Topic4ReplyMe topic;
	private String noteCid;
	private String noteId;
	private Note4ReplyMe note;
	private Notebook4ReplyMe notebook;
	private int noticeId;
	private Notice4ReplyMe notice;
	private String photo;
	private List<User4AtMe> users;
    private List<Attachment> replyAttachment;
    private int bizType;

    /**
     * Written and read last in the parcel stream, after productName.
     */
    private String notePartContent;
    /**
     * Parcelled between replyAttachment and bizType, even though it is declared here.
     */
    private int type;

    public String getNotePartContent() {
        return notePartContent;
    }

    public void setNotePartContent(String notePartContent) {
        this.notePartContent = notePartContent;
    }

    public int getBizType() {
        return bizType;
    }

    public void setBizType(int bizType) {
        this.bizType = bizType;
    }

    public Circle getCircle() {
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

    public long getId() {
        return id;
    }

    public List<TopicImage> getImg_data() {
        return img_data;
    }

    public String getLogo() {
        return logo;
    }

    public int getReplyUid() {
        return replyUid;
    }

    public int getReplyCurNum() {
        return replyCurNum;
    }

    public long getReplyId() {
        return replyId;
    }

    public String getReplyName() {
        return replyName;
    }

    public Topic4ReplyMe getTopic() {
        return topic;
    }

    public Note4ReplyMe getNote() {
        return note;
    }

    public Reply4ReplyMe getReply() {
        return reply;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public String getNoteId() {
        return noteId;
    }

    public Notebook4ReplyMe getNotebook() {
        return notebook;
    }

    public int getNoticeId() {
        return noticeId;
    }

    public Notice4ReplyMe getNotice() {
        return notice;
    }

    public List<User4AtMe> getUsers() {
        return users;
    }

    public String getMsgId() {
        return msgId;
    }

    public int getIsRead() {
        return isRead;
    }

    public String getReplyCon() {
        return replyCon;
    }

    public int getReplyType() {
        return replyType;
    }

    public String getPhoto() {
        return photo;
    }

    public List<Attachment> getReplyAttachment() {
        return replyAttachment;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setReply(Reply4ReplyMe reply) {
        this.reply = reply;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setCreater_id(int creater_id) {
        this.creater_id = creater_id;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setTopic(Topic4ReplyMe topic) {
        this.topic = topic;
    }

    public void setNote(Note4ReplyMe note) {
        this.note = note;
    }

    public void setNotice(Notice4ReplyMe notice) {
        this.notice = notice;
    }

    public void setNoticeId(int noticeId) {
        this.noticeId = noticeId;
    }

    public void setUsers(List<User4AtMe> users) {
        this.users = users;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setCreater_name(String creater_name) {
        this.creater_name = creater_name;
    }

    /**
     * The int argument is widened to the long id field, for example 42 becomes 42L.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setImg_data(List<TopicImage> img_data) {
        this.img_data = img_data;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setReplyUid(int replyUid) {
        this.replyUid = replyUid;
    }

    public void setReplyCurNum(int replyCurNum) {
        this.replyCurNum = replyCurNum;
    }

    public void setReplyId(long replyId) {
        this.replyId = replyId;
    }

    public void setReplyName(String replyName) {
        this.replyName = replyName;
    }

    public void setNotebook(Notebook4ReplyMe notebook) {
        this.notebook = notebook;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setReplyCon(String replyCon) {
        this.replyCon = replyCon;
    }

    public void setReplyType(int replyType) {
        this.replyType = replyType;
    }

    public void setReplyAttachment(List<Attachment> replyAttachment) {
        this.replyAttachment = replyAttachment;
    }

    /**
     * Each parcel is rebuilt through the Parcel constructor, so CREATOR and the constructor share
     * one read order.
     */
    public static final Creator<ReplyMe> CREATOR = new Creator<ReplyMe>() {
        public ReplyMe createFromParcel(Parcel source) {
            return new ReplyMe(source);
        }

        public ReplyMe[] newArray(int size) {
            return new ReplyMe[size];
        }
    };

    /**
     * Refills an existing instance in place with the same read sequence as the Parcel constructor.
     * Any field added to writeToParcel must be added here at the same position, or every later
     * read shifts onto the wrong bytes.
     */
    public void readFromParcel(Parcel source) {
        replyType = source.readInt();
        msgId = source.readString();
        isRead = source.readInt();
        replyCon = source.readString();
        content = source.readString();
        // writeParcelable stores the class name before the contents, so the reader needs a class
        // loader to resolve it. A null written value reads back as null.
        reply = source.readParcelable(Reply4ReplyMe.class.getClassLoader());
        create_time = source.readLong();
        createrFacility = source.readString();
        creater_id = source.readInt();
        creater_name = source.readString();
        id = source.readLong();
        // Reads a length and then that many items through TopicImage.CREATOR. A length mark of -1
        // yields null.
        img_data = source.createTypedArrayList(TopicImage.CREATOR);
        logo = source.readString();
        replyCurNum = source.readInt();
        replyId = source.readLong();
        replyName = source.readString();
        replyUid = source.readInt();
        replyPuid = source.readInt();
        circle = source.readParcelable(Circle.class.getClassLoader());
        topic = source.readParcelable(Topic4ReplyMe.class.getClassLoader());
        noteCid = source.readString();
        noteId = source.readString();
        note = source.readParcelable(Note4ReplyMe.class.getClassLoader());
        notebook = source.readParcelable(Notebook4ReplyMe.class.getClassLoader());
        noticeId = source.readInt();
        notice = source.readParcelable(Notice4ReplyMe.class.getClassLoader());
        photo = source.readString();
        users = source.createTypedArrayList(User4AtMe.CREATOR);
        replyAttachment = source.createTypedArrayList(Attachment.CREATOR);
        type = source.readInt();
        bizType = source.readInt();
        // These fields are declared after the methods, but their place in the stream is set here,
        // after bizType.
        webUrl = source.readString();
        special = source.readParcelable(SubjectReplyMe.class.getClassLoader());
        insert_time = source.readLong();
        webComment = source.readParcelable(WebComment.class.getClassLoader());
        isAnonymous = source.readInt();
        productName = source.readString();
        notePartContent = source.readString();
    }

    public ReplyMe() {
    }

    /**
     * Must mirror writeToParcel field for field: the int replyType first, then msgId, and so on
     * down to notePartContent.
     */
    public ReplyMe(Parcel in) {
        replyType = in.readInt();
        msgId = in.readString();
        isRead = in.readInt();
        replyCon = in.readString();
        content = in.readString();
        reply = in.readParcelable(Reply4ReplyMe.class.getClassLoader());
        create_time = in.readLong();
        createrFacility = in.readString();
        creater_id = in.readInt();
        creater_name = in.readString();
        id = in.readLong();
        img_data = in.createTypedArrayList(TopicImage.CREATOR);
        logo = in.readString();
        replyCurNum = in.readInt();
        replyId = in.readLong();
        replyName = in.readString();
        replyUid = in.readInt();
        replyPuid = in.readInt();
        circle = in.readParcelable(Circle.class.getClassLoader());
        topic = in.readParcelable(Topic4ReplyMe.class.getClassLoader());
        noteCid = in.readString();
        noteId = in.readString();
        note = in.readParcelable(Note4ReplyMe.class.getClassLoader());
        notebook = in.readParcelable(Notebook4ReplyMe.class.getClassLoader());
        noticeId = in.readInt();
        notice = in.readParcelable(Notice4ReplyMe.class.getClassLoader());
        photo = in.readString();
        users = in.createTypedArrayList(User4AtMe.CREATOR);
        replyAttachment = in.createTypedArrayList(Attachment.CREATOR);
        type = in.readInt();
        bizType = in.readInt();
        webUrl = in.readString();
        special = in.readParcelable(SubjectReplyMe.class.getClassLoader());
        insert_time = in.readLong();
        webComment = in.readParcelable(WebComment.class.getClassLoader());
        isAnonymous = in.readInt();
        productName = in.readString();
        notePartContent = in.readString();
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order of these writes is the wire format shared by the Parcel constructor and
     * readFromParcel. Ints, longs and strings are not tagged, so a reordered or skipped field
     * silently corrupts every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(replyType);
        dest.writeString(msgId);
        dest.writeInt(isRead);
        dest.writeString(replyCon);
        dest.writeString(content);
        // flags is passed through so nested Parcelables see the same write flags as this object.
        dest.writeParcelable(reply, flags);
        dest.writeLong(create_time);
        dest.writeString(createrFacility);
        dest.writeInt(creater_id);
        dest.writeString(creater_name);
        dest.writeLong(id);
        // Writes the list size and then each element, or -1 for a null list. The reader's
        // createTypedArrayList depends on this.
        dest.writeTypedList(img_data);
        dest.writeString(logo);
        dest.writeInt(replyCurNum);
        dest.writeLong(replyId);
        dest.writeString(replyName);
        dest.writeInt(replyUid);
        dest.writeInt(replyPuid);
        dest.writeParcelable(circle, flags);
        dest.writeParcelable(topic, flags);
        dest.writeString(noteCid);
        dest.writeString(noteId);
        dest.writeParcelable(note, flags);
        dest.writeParcelable(notebook, flags);
        dest.writeInt(noticeId);
        dest.writeParcelable(notice, flags);
        dest.writeString(photo);
        dest.writeTypedList(users);
        dest.writeTypedList(replyAttachment);
        dest.writeInt(type);
        dest.writeInt(bizType);
        dest.writeString(webUrl);
        dest.writeParcelable(special, flags);
        dest.writeLong(insert_time);
        dest.writeParcelable(webComment, flags);
        dest.writeInt(isAnonymous);
        dest.writeString(productName);
        dest.writeString(notePartContent);
    }

    public int getReplyPuid() {
        return replyPuid;
    }

    public void setReplyPuid(int pReplyPuid) {
        this.replyPuid = pReplyPuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Parcelled right after bizType despite its position in the class body.
     */
    private String webUrl;

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    private SubjectReplyMe special;

    public SubjectReplyMe getSpecial() {
        return special;
    }

    public void setSpecial(SubjectReplyMe special) {
        this.special = special;
    }

    /**
     * A long timestamp slot separate from create_time. Both are carried through the parcel.
     */
    private long insert_time;

    public long getInsert_time() {
        return insert_time;
    }

    public void setInsert_time(long pInsert_time) {
        this.insert_time = pInsert_time;
    }

    private WebComment webComment;

    public WebComment getWebComment() {
        return webComment;
    }

    public void setWebComment(WebComment pWebComment) {
        this.webComment = pWebComment;
    }


    /**
     * An int flag with no enum attached; it is parcelled between webComment and productName.
     */
    private int isAnonymous;

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int isAnonymous) {
        this.isAnonymous = isAnonymous;
    }

    private String productName;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
