/*
 * A single Parcelable bean that carries both folder data (parent, child folders, unread and post
 * counts, last-topic summary) and post data (content, images, author, reply and praise figures,
 * attachments, tags, editor data). It can nest another instance of itself as a quoted item, and
 * child and parent folders of the same type. writeToParcel, readFromParcel and the Parcel
 * constructor each walk the same fixed list of fields in the same order; the parcel has no field
 * names, so all three must be changed together. equals is not overridden, so two instances are
 * equal only if they are the same object.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;

/**
 * 文件夹与帖子
 */

public class TopicFolderAndTopic implements Parcelable {
    /**
     * Written as a nested parcelable carrying the parent's own fields and lists.
     */
    private TopicFolderAndTopic parentFolder;//父文件夹
    private int pid;//父文件夹的ID 自关联
    private String name;//文件夹名称
    private String folder_uuid;
    private int uid;
    private long createTime;//创建时间
    /**
     * Child entries of the same type; a null list is written as a -1 length and read back as null.
     */
    private List<TopicFolderAndTopic> folders;//子文件夹列表
    private int unReadCount;//未读数
    private int circleId;//圈子Id
    /**
     * Reuses the nested summary type from TopicFolder, so parceling depends on that class's own
     * field order.
     */
    private TopicFolder.LastTopic lastTopic;//最后一条trends
    private long lastUpdateTime;//更新时间lastUpdateTime
    private int count;//帖子数

    /**
     * Leaves every reference field null and every number zero; the write methods accept those
     * nulls.
     */
    public TopicFolderAndTopic() {
    }

    public int getCircleId() {
        return circleId;
    }

    public int getCount() {
        return count;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public List<TopicFolderAndTopic> getFolders() {
        return folders;
    }

    /**
     * Returns the long post id, which the parcel layout places among the post fields, not with the
     * folder fields.
     */
    public long getId() {
        return id;
    }

    public TopicFolder.LastTopic getLastTopic() {
        return lastTopic;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getName() {
        return name;
    }

    public TopicFolderAndTopic getParentFolder() {
        return parentFolder;
    }

    public int getPid() {
        return pid;
    }

    /**
     * The value sits near the end of the parcel layout, after score, even though it reads like a
     * folder property.
     */
    public int getTop() {
        return top;
    }

    public int getUid() {
        return uid;
    }

    public int getUnReadCount() {
        return unReadCount;
    }

    public void setParentFolder(TopicFolderAndTopic parentFolder) {
        this.parentFolder = parentFolder;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setFolders(List<TopicFolderAndTopic> folders) {
        this.folders = folders;
    }

    public void setUnReadCount(int unReadCount) {
        this.unReadCount = unReadCount;
    }

    public void setCircleId(int circleId) {
        this.circleId = circleId;
    }

    public void setLastTopic(TopicFolder.LastTopic lastTopic) {
        this.lastTopic = lastTopic;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTop(int top) {
        this.top = top;
    }

    /**
     * Takes a long, unlike TopicFolder.setId, which takes an int.
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * Returns 0 because nothing written is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes three nested objects first, then the folder fields, then the post fields.
     * readFromParcel and the Parcel constructor read back in this exact order, and any mismatch
     * shifts every later value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // firstInvitation, invitation and the quoted topic lead the layout; each may be null.
        dest.writeParcelable(firstInvitation, flags);
        dest.writeParcelable(invitation, flags);
        dest.writeParcelable(topic, flags);
        // Folder values start here, in the order circleId, count, createTime, name, uid,
        // lastUpdateTime, unReadCount, lastTopic, pid, folders, parentFolder, folder_uuid.
        dest.writeInt(this.circleId);
        dest.writeInt(this.count);
        dest.writeLong(this.createTime);
        dest.writeString(this.name);
        dest.writeInt(this.uid);
        dest.writeLong(this.lastUpdateTime);
        dest.writeInt(this.unReadCount);
        dest.writeParcelable(this.lastTopic, flags);
        dest.writeInt(this.pid);
        dest.writeTypedList(this.folders);
        dest.writeParcelable(this.parentFolder, flags);
        dest.writeString(this.folder_uuid);
        // Post values start here with the label list and run through editorData.
        dest.writeTypedList(this.label);
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.topicBody, flags);
        dest.writeInt(this.choice);
        dest.writeString(this.content);
        dest.writeString(this.content_imgs);
        dest.writeTypedList(this.content_imgs_list);
        dest.writeInt(this.createrId);
        dest.writeString(this.createrName);
        dest.writeLong(this.create_time);
        // Written as a long, so both readers must use readLong here; readInt would leave four
        // unread bytes and misalign everything after.
        dest.writeLong(this.id);
        dest.writeInt(this.isPraise);
        dest.writeParcelable(this.lastReply, flags);
        dest.writeString(this.photo);
        dest.writeInt(this.praise_count);
        dest.writeInt(this.reply_count);
        dest.writeString(this.title);
        dest.writeLong(this.update_time);
        dest.writeParcelable(this.userAuth, flags);
        dest.writeString(this.createrFacility);
        dest.writeInt(this.folderId);
        dest.writeParcelable(this.circle, flags);
        dest.writeParcelable(this.score, flags);
        // top is written here, between score and isRepost; the readers pick it up at the same
        // position.
        dest.writeInt(this.top);
        dest.writeInt(this.isRepost);
        dest.writeInt(this.type);
        dest.writeTypedList(this.attachment);
        dest.writeInt(this.readPersonCount);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.alreadlyRead);
        dest.writeString(this.uuid);
        dest.writeString(this.bbsid);
        dest.writeString(this.create_puid);
        dest.writeInt(this.remind);
        dest.writeTypedList(this.prefix);
        dest.writeString(this.tags);
        // editorData is the last value; a new field added after it must also be read last in both
        // readers.
        dest.writeParcelable(this.editorData, flags);
    }

    /**
     * Overwrites every field of this existing object from the parcel, using the same order as the
     * Parcel constructor. The Parcel must be positioned at the start of data that writeToParcel
     * produced.
     */
    public void readFromParcel(Parcel source) {
        this.firstInvitation = source.readParcelable(InvitationBean.class.getClassLoader());
        this.invitation = source.readParcelable(InvitationBean.class.getClassLoader());
        // Reads a nested instance of this same type, which runs the Parcel constructor again for
        // the quoted topic.
        this.topic = source.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        this.circleId = source.readInt();
        this.count = source.readInt();
        this.createTime = source.readLong();
        this.name = source.readString();
        this.uid = source.readInt();
        this.lastUpdateTime = source.readLong();
        this.unReadCount = source.readInt();
        this.lastTopic = source.readParcelable(TopicFolder.LastTopic.class.getClassLoader());
        this.pid = source.readInt();
        // Each child is built through CREATOR, which recurses into the Parcel constructor.
        this.folders = source.createTypedArrayList(TopicFolderAndTopic.CREATOR);
        this.parentFolder = source.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        this.folder_uuid = source.readString();
        this.label = source.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.group = source.readParcelable(Group.class.getClassLoader());
        this.topicBody = source.readParcelable(TopicBody.class.getClassLoader());
        this.choice = source.readInt();
        this.content = source.readString();
        this.content_imgs = source.readString();
        this.content_imgs_list = source.createTypedArrayList(TopicImage.CREATOR);
        this.createrId = source.readInt();
        this.createrName = source.readString();
        this.create_time = source.readLong();
        // Reads the long id at the same position writeToParcel wrote it, right after create_time.
        this.id = source.readLong();
        this.isPraise = source.readInt();
        this.lastReply = source.readParcelable(LastReply.class.getClassLoader());
        this.photo = source.readString();
        this.praise_count = source.readInt();
        this.reply_count = source.readInt();
        this.title = source.readString();
        this.update_time = source.readLong();
        this.userAuth = source.readParcelable(UserAuth.class.getClassLoader());
        this.createrFacility = source.readString();
        this.folderId = source.readInt();
        this.circle = source.readParcelable(Circle.class.getClassLoader());
        // Uses ScoreItem's class loader to resolve the nested score object.
        this.score = source.readParcelable(ScoreItem.class.getClassLoader());
        this.top = source.readInt();
        this.isRepost = source.readInt();
        this.type = source.readInt();
        this.attachment = source.createTypedArrayList(Attachment.CREATOR);
        this.readPersonCount = source.readInt();
        this.shareUrl = source.readString();
        this.alreadlyRead = source.readInt();
        this.uuid = source.readString();
        this.bbsid = source.readString();
        this.create_puid = source.readString();
        this.remind = source.readInt();
        // Builds the prefix list through PrefixItem.CREATOR; a -1 length written for a null list
        // yields null.
        this.prefix = source.createTypedArrayList(PrefixItem.CREATOR);
        this.tags = source.readString();
        this.editorData = source.readParcelable(EditorData.class.getClassLoader());
    }

    /**
     * Repeats the read sequence of readFromParcel line for line, so any change to the layout has
     * to be made here, in readFromParcel and in writeToParcel.
     */
    public TopicFolderAndTopic(Parcel in) {
        this.firstInvitation = in.readParcelable(InvitationBean.class.getClassLoader());
        this.invitation = in.readParcelable(InvitationBean.class.getClassLoader());
        this.topic = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        this.circleId = in.readInt();
        this.count = in.readInt();
        this.createTime = in.readLong();
        this.name = in.readString();
        this.uid = in.readInt();
        this.lastUpdateTime = in.readLong();
        this.unReadCount = in.readInt();
        this.lastTopic = in.readParcelable(TopicFolder.LastTopic.class.getClassLoader());
        this.pid = in.readInt();
        // Refers to this class's own CREATOR; by the time any instance is built from a Parcel the
        // static field is already initialised.
        this.folders = in.createTypedArrayList(CREATOR);
        // Rebuilds the parent through readParcelable, so it becomes a separate object from any
        // instance in the folders list.
        this.parentFolder = in.readParcelable(TopicFolderAndTopic.class.getClassLoader());
        this.folder_uuid = in.readString();
        this.label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        this.choice = in.readInt();
        this.content = in.readString();
        this.content_imgs = in.readString();
        this.content_imgs_list = in.createTypedArrayList(TopicImage.CREATOR);
        this.createrId = in.readInt();
        this.createrName = in.readString();
        this.create_time = in.readLong();
        this.id = in.readLong();
        this.isPraise = in.readInt();
        this.lastReply = in.readParcelable(LastReply.class.getClassLoader());
        this.photo = in.readString();
        this.praise_count = in.readInt();
        this.reply_count = in.readInt();
        this.title = in.readString();
        this.update_time = in.readLong();
        this.userAuth = in.readParcelable(UserAuth.class.getClassLoader());
        this.createrFacility = in.readString();
        this.folderId = in.readInt();
        this.circle = in.readParcelable(Circle.class.getClassLoader());
        this.score = in.readParcelable(ScoreItem.class.getClassLoader());
        this.top = in.readInt();
        this.isRepost = in.readInt();
        this.type = in.readInt();
        this.attachment = in.createTypedArrayList(Attachment.CREATOR);
        this.readPersonCount = in.readInt();
        this.shareUrl = in.readString();
        this.alreadlyRead = in.readInt();
        this.uuid = in.readString();
        this.bbsid = in.readString();
        this.create_puid = in.readString();
        this.remind = in.readInt();
        this.prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        this.tags = in.readString();
        this.editorData = in.readParcelable(EditorData.class.getClassLoader());
    }

    /**
     * Framework entry point for rebuilding instances or arrays from a Parcel; it delegates to the
     * Parcel constructor, not to readFromParcel.
     */
    public static final Parcelable.Creator<TopicFolderAndTopic> CREATOR = new Parcelable.Creator<TopicFolderAndTopic>() {
        @Override
        public TopicFolderAndTopic createFromParcel(Parcel source) {
            return new TopicFolderAndTopic(source);
        }

        @Override
        public TopicFolderAndTopic[] newArray(int size) {
            return new TopicFolderAndTopic[size];
        }
    };

    public InvitationBean getFirstInvitation() {
        return firstInvitation;
    }

    public InvitationBean getInvitation() {
        return invitation;
    }

    /**
     * Returns the nested quoted instance, or null when none was set or parceled.
     */
    public TopicFolderAndTopic getTopic() {
        return topic;
    }

    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public Group getGroup() {
        return group;
    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public int getChoice() {
        return choice;
    }

    public String getContent() {
        return content;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public List<TopicImage> getContent_imgs_list() {
        return content_imgs_list;
    }

    public int getCreaterId() {
        return createrId;
    }

    public String getCreaterName() {
        return createrName;
    }

    public long getCreate_time() {
        return create_time;
    }

    public int getIsPraise() {
        return isPraise;
    }

    public LastReply getLastReply() {
        return lastReply;
    }

    public String getPhoto() {
        return photo;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public int getReply_count() {
        return reply_count;
    }

    public String getTitle() {
        return title;
    }

    public long getUpdate_time() {
        return update_time;
    }

    public UserAuth getUserAuth() {
        return userAuth;
    }

    public String getCreaterFacility() {
        return createrFacility;
    }

    public int getFolderId() {
        return folderId;
    }

    public Circle getCircle() {
        return circle;
    }

    public ScoreItem getScore() {
        return score;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public int getType() {
        return type;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public int getReadPersonCount() {
        return readPersonCount;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public int getAlreadlyRead() {
        return alreadlyRead;
    }

    public String getUuid() {
        return uuid;
    }

    public String getBbsid() {
        return bbsid;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public int getRemind() {
        return remind;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public String getTags() {
        return tags;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setFirstInvitation(InvitationBean firstInvitation) {
        this.firstInvitation = firstInvitation;
    }

    public void setInvitation(InvitationBean invitation) {
        this.invitation = invitation;
    }

    /**
     * Stores the reference as given; it is parceled as a full nested object in writeToParcel.
     */
    public void setTopic(TopicFolderAndTopic topic) {
        this.topic = topic;
    }

    public void setLabel(List<TopicTagsInfo> label) {
        this.label = label;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public void setContent_imgs_list(List<TopicImage> content_imgs_list) {
        this.content_imgs_list = content_imgs_list;
    }

    public void setCreaterId(int createrId) {
        this.createrId = createrId;
    }

    public void setCreaterName(String createrName) {
        this.createrName = createrName;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public void setIsPraise(int isPraise) {
        this.isPraise = isPraise;
    }

    public void setLastReply(LastReply lastReply) {
        this.lastReply = lastReply;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public void setReply_count(int reply_count) {
        this.reply_count = reply_count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdate_time(long update_time) {
        this.update_time = update_time;
    }

    public void setUserAuth(UserAuth userAuth) {
        this.userAuth = userAuth;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setEditorData(EditorData editorData) {
        this.editorData = editorData;
    }

    /**
     * Fields declared after the methods; in Java their position in the class does not affect
     * initialisation or parcel order, which writeToParcel alone sets.
     */
    private InvitationBean firstInvitation;//首帖
    private InvitationBean invitation;//跟帖
    /**
     * Same type as the enclosing class, so a quoted item can itself quote another.
     */
    private TopicFolderAndTopic topic;//被引用的文件夹帖子
    private List<TopicTagsInfo> label;//帖子标签
    private Group group;//编专信息
    private TopicBody topicBody;//帖子内容
    private int choice;//帖子是否同时发给学习通的小伙伴。1是，0否
    private String content;//帖子内容，长帖类型有值
    private String content_imgs;//帖子图片，短帖类型有值
    private List<TopicImage> content_imgs_list;//图片列表
    private int createrId;//发表人id
    private String createrName;//发表人名称
    private long create_time;//创建时间
    /**
     * A long, written and read with writeLong and readLong. equals is not overridden, so list
     * lookups and removals match by object reference, not by this id.
     */
    private long id;//帖子id
    private int isPraise;//是否点赞
    private LastReply lastReply;//最后回复信息
    private String photo;//封面图片
    private int praise_count;//点赞数
    private int reply_count;//回复数
    private String title;//帖子标题
    private long update_time;//最后回复时间
    private UserAuth userAuth;//用户信息
    private String createrFacility;//发帖终端标识
    /**
     * An int folder id, distinct from pid, the parent-folder id among the folder fields.
     */
    private int folderId;//文件夹id D_id
    private Circle circle;
    private ScoreItem score;//对应分值

    /**
     * Shares the name used for the pinned flag in TopicFolder, but this class writes it among the
     * post fields.
     */
    private int top;//是否被置顶
    private int isRepost;//是否转发过。 0=否；1=转发过
    private int type;

    /**
     * Built through Attachment.CREATOR when read; null survives a round trip as null.
     */
    private List<Attachment> attachment;//附件
    private int readPersonCount;//阅读人数
    private String shareUrl;//分享url
    /**
     * A plain int, written and read at the position just after shareUrl.
     */
    private int alreadlyRead;
    private String uuid;//帖子的uuid
    private String bbsid;
    private String create_puid;//创建人uid
    /**
     * Parceled as an int right after create_puid.
     */
    private int remind;//是否不需要提醒 1:不需要提醒 0需要提醒
    private List<PrefixItem> prefix;// 前缀标签
    private String tags;// 帖子话题标签
    /**
     * The last value in the parcel layout.
     */
    private EditorData editorData;//编辑内容
}
