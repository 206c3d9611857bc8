/*
 * Holds one topic's data as plain fields with getters and setters, and copies all of them across
 * an Android Parcel so a Topic can pass between components. writeToParcel writes every field in a
 * fixed sequence and the Parcel constructor reads them back in that same sequence, so the two must
 * change together. Nested objects go through writeParcelable with their own class loaders, and
 * lists go through typed-list calls built from each element type's CREATOR. Equality and hashing
 * use the id field alone, and isActiveTopic inspects only the first element of the attachment
 * list.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.editor.bean.EditorData;
import com.elnoren.mobile.group.bean.PrefixItem;
import com.elnoren.mobile.group.bean.ScoreItem;

import java.util.List;
import java.util.Objects;

/**
 * Implements Parcelable so instances can be put into a Bundle or Intent extras and restored later
 * through CREATOR.
 */
public class Topic implements Parcelable {
    private Group group;
    private TopicBody topicBody;
    private int choice;
    private String content;
    private List<TopicImage> content_imgs;
    private int createrId;
    private String createrName;
    private long create_time;
    /**
     * Sole key for equals and hashCode; any two Topic objects with the same id count as equal
     * whatever their other fields hold.
     */
    private long id;
    private int isPraise;
    private LastReply lastReply;
    private String photo;
    private int praise_count;
    private int reply_count;
    private String title;
    private long update_time;
    private UserAuth userAuth;
    private String createrFacility;
    private int folderId;//0表示页面默认数值，目录任务列表左侧菜单项普通目录id为0，在新建任务时，如果folderId为0表示任务目录，让用户选择目录
    private Circle circle;
    private ScoreItem score;//分数
    private int top;//是否置顶,如果是1表示置顶，0表示取消置顶
    private int isRepost;
    private int type;
    private List<Attachment> attachment;
    /**
     * Kept and parcelled apart from the attachment list; isActiveTopic reads attachment.get(0),
     * not this field, so the two can disagree.
     */
    private Attachment firstAttachment;
    private int readPersonCount;//阅读人数
    private String shareUrl;
    private int alreadlyRead;//当前用户是否已经阅读过
    private String uuid;
    private String bbsid;
    private String create_puid;
    private int remind;//是否提醒：0-正常  1-提醒  2-取消提醒
    private List<PrefixItem> prefix; // 前缀
    private String tags; // 话题tag标记, 多个标签用中英文都可以
    /**
     * Not used by equals or hashCode, so two topics that differ only in dId still compare equal.
     */
    private long dId; // 新创建的讨论id(本地唯一)
    private EditorData editorData; // 编辑数据
    private List<TopicTagsInfo> label; // 话题编辑中选择的标签
    /**
     * 话题详情中，是否是匿名回复
     */
    private int isAnonymous;
    private String reason;//删除话题理由

    //前台UI展示使用，非后台返回
    private boolean isClickable;//是否可以点击或者点击后有效果
    private String folderName;
    private String folderUUID;

    private int topicSync;//0正常,1草稿，2修改后，还未同步到服务器的记录不允许显示在页面上

    private int isEdit;//是否可编辑（整个编辑功能是否提供给用户）0 不提供，1 提供

    private int isRtf;//是否是富文本内容：0 普通，1 富文本

    private String rtf_content;//话题富文本内容

    private TopicQuoteInfo quoteInfo;//课程内容引用

    private long topicReadTime; //此话题最后一次点开时间
    private long topicReplyTime; //此话题最后一次回复时间
    private int replySign;  //快速回复标签,是否快速回复 0表示正常回复，1表示快速回复
    private int isAttachmentFold;//附件是否折叠显示
    /**
     * A separate list from attachment, parcelled after isAttachmentFold and read back with
     * Attachment.CREATOR.
     */
    private List<Attachment> transitionAttachment;//记录子类发表话题界面中内容包涵的附件


    /**
     * Held as a String, not a number, and is the last value in the parcel sequence.
     */
    private String myReplysCount;//回复我的数量

    /**
     * Leaves object fields null and numbers 0, so a fresh Topic has id 0 and isActiveTopic returns
     * false until an attachment list is set.
     */
    public Topic() {

    }

    public TopicBody getTopicBody() {
        return topicBody;
    }

    public Group getGroup() {
        return group;
    }

    public int getChoice() {
        return choice;
    }

    public String getContent() {
        return content;
    }

    public List<TopicImage> getContent_imgs() {
        return content_imgs;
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

    public long getId() {
        return id;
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

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getRemind() {
        return remind;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setChoice(int choice) {
        this.choice = choice;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes the caller makes to that list
     * show through this Topic and any parcel written afterwards.
     */
    public void setContent_imgs(List<TopicImage> content_imgs) {
        this.content_imgs = content_imgs;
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

    /**
     * Changing id changes equals and hashCode; a Topic altered after being put in a HashSet or
     * used as a HashMap key will no longer be found there.
     */
    public void setId(long id) {
        this.id = id;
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

    public String getCreaterFacility() {
        return createrFacility;
    }

    public void setCreaterFacility(String createrFacility) {
        this.createrFacility = createrFacility;
    }

    public int getFolderId() {
        return folderId;
    }

    public void setFolderId(int folderId) {
        this.folderId = folderId;
    }


    public Circle getCircle() {
        return circle;
    }

    public void setCircle(Circle circle) {
        this.circle = circle;
    }

    public ScoreItem getScore() {
        return score;
    }

    public void setScore(ScoreItem score) {
        this.score = score;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getIsRepost() {
        return isRepost;
    }

    public void setIsRepost(int isRepost) {
        this.isRepost = isRepost;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public List<Attachment> getAttachment() {
        return attachment;
    }

    public Attachment getFirstAttachment() {
        return firstAttachment;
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

    public void setAlreadlyRead(int alreadlyRead) {
        this.alreadlyRead = alreadlyRead;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setTopicBody(TopicBody topicBody) {
        this.topicBody = topicBody;
    }

    /**
     * Keeps the given list as is; isActiveTopic reads its first element each time it is called, so
     * edits to this list change that result.
     */
    public void setAttachment(List<Attachment> attachment) {
        this.attachment = attachment;
    }

    public void setFirstAttachment(Attachment firstAttachment) {
        this.firstAttachment = firstAttachment;
    }

    public void setReadPersonCount(int readPersonCount) {
        this.readPersonCount = readPersonCount;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public List<PrefixItem> getPrefix() {
        return prefix;
    }

    public void setPrefix(List<PrefixItem> prefix) {
        this.prefix = prefix;
    }

    public String getBbsid() {
        return bbsid;
    }

    public void setBbsid(String bbsid) {
        this.bbsid = bbsid;
    }

    public String getCreate_puid() {
        return create_puid;
    }

    public void setCreate_puid(String create_puid) {
        this.create_puid = create_puid;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public long getdId() {
        return dId;
    }

    /**
     * Setting dId leaves equality untouched, since only id is compared.
     */
    public void setdId(long dId) {
        this.dId = dId;
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * isClickable is carried through the parcel as a byte, so a value set here survives the trip
     * to another component.
     */
    public void setClickable(boolean clickable) {
        isClickable = clickable;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String pTags) {
        this.tags = pTags;
    }

    public EditorData getEditorData() {
        return editorData;
    }

    public void setEditorData(EditorData pEditorData) {
        this.editorData = pEditorData;
    }

    public List<TopicTagsInfo> getLabel() {
        return label;
    }

    public void setLabel(List<TopicTagsInfo> pLabel) {
        this.label = pLabel;
    }

    public int getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(int pIsAnonymous) {
        this.isAnonymous = pIsAnonymous;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getFolderUUID() {
        return folderUUID;
    }

    public void setFolderUUID(String folderUUID) {
        this.folderUUID = folderUUID;
    }

    public int getTopicSync() {
        return topicSync;
    }

    public void setTopicSync(int topicSync) {
        this.topicSync = topicSync;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getRtf_content() {
        return rtf_content;
    }

    public void setRtf_content(String rtf_content) {
        this.rtf_content = rtf_content;
    }

    public TopicQuoteInfo getQuoteInfo() {
        return quoteInfo;
    }

    public void setQuoteInfo(TopicQuoteInfo quoteInfo) {
        this.quoteInfo = quoteInfo;
    }

    public long getTopicReadTime() {
        return topicReadTime;
    }

    public void setTopicReadTime(long topicReadTime) {
        this.topicReadTime = topicReadTime;
    }

    public long getTopicReplyTime() {
        return topicReplyTime;
    }

    public void setTopicReplyTime(long topicReplyTime) {
        this.topicReplyTime = topicReplyTime;
    }

    public int getReplySign() {
        return replySign;
    }

    public void setReplySign(int replySign) {
        this.replySign = replySign;
    }

    public int getIsAttachmentFold() {
        return isAttachmentFold;
    }

    public void setIsAttachmentFold(int isAttachmentFold) {
        this.isAttachmentFold = isAttachmentFold;
    }

    public List<Attachment> getTransitionAttachment() {
        return transitionAttachment;
    }

    public void setTransitionAttachment(List<Attachment> transitionAttachment) {
        this.transitionAttachment = transitionAttachment;
    }

    /**
     * Returns 0, reporting no file descriptors among the parcelled contents.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor mirrors one to one; adding,
     * removing or moving a field here without the same change there makes every later read take
     * the wrong value or type.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable stores the object's class name before its content and writes a null
        // marker for a null reference, which readParcelable turns back into null.
        dest.writeParcelable(this.group, flags);
        dest.writeParcelable(this.topicBody, flags);
        dest.writeInt(this.choice);
        dest.writeString(this.content);
        // writeTypedList writes -1 for a null list and otherwise a count followed by each element,
        // so createTypedArrayList yields null for null and an empty list for empty.
        dest.writeTypedList(this.content_imgs);
        dest.writeInt(this.createrId);
        dest.writeString(this.createrName);
        dest.writeLong(this.create_time);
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
        dest.writeInt(this.top);
        dest.writeInt(this.isRepost);
        dest.writeInt(this.type);
        dest.writeTypedList(this.attachment);
        // firstAttachment goes through writeParcelable right after the typed attachment list, so
        // the reader uses readParcelable at that spot, not a list call.
        dest.writeParcelable(this.firstAttachment, flags);
        dest.writeInt(this.readPersonCount);
        dest.writeString(this.shareUrl);
        dest.writeInt(this.alreadlyRead);
        dest.writeString(this.uuid);
        dest.writeString(this.bbsid);
        dest.writeString(this.create_puid);
        dest.writeInt(this.remind);
        // prefix and label are typed lists, read back with PrefixItem.CREATOR and
        // TopicTagsInfo.CREATOR respectively.
        dest.writeTypedList(this.prefix);
        dest.writeString(this.tags);
        // dId is written as a long between tags and editorData; the reader expects exactly that
        // width at that place.
        dest.writeLong(this.dId);
        dest.writeParcelable(this.editorData, flags);
        dest.writeTypedList(this.label);
        dest.writeInt(this.isAnonymous);
        dest.writeString(this.reason);
        // The boolean is sent as a byte; the constructor treats any nonzero byte as true.
        dest.writeByte(this.isClickable ? (byte) 1 : (byte) 0);
        dest.writeString(this.folderName);
        dest.writeString(this.folderUUID);
        dest.writeInt(this.topicSync);
        dest.writeInt(this.isEdit);
        dest.writeInt(this.isRtf);
        dest.writeString(this.rtf_content);
        dest.writeParcelable(this.quoteInfo, flags);
        dest.writeLong(this.topicReadTime);
        dest.writeLong(this.topicReplyTime);
        dest.writeInt(this.replySign);
        dest.writeInt(this.isAttachmentFold);
        dest.writeTypedList(this.transitionAttachment);
        // A new field appended here must also be read after myReplysCount in the constructor.
        dest.writeString(this.myReplysCount);
    }

    /**
     * Rebuilds a Topic by reading values in the same order writeToParcel wrote them, starting with
     * group and ending with myReplysCount.
     */
    public Topic(Parcel in) {
        // The class loader of each nested type is passed so readParcelable can find that type's
        // CREATOR when unpacking it.
        this.group = in.readParcelable(Group.class.getClassLoader());
        this.topicBody = in.readParcelable(TopicBody.class.getClassLoader());
        this.choice = in.readInt();
        this.content = in.readString();
        // TopicImage.CREATOR builds each list element; a list written as null comes back null
        // rather than empty.
        this.content_imgs = in.createTypedArrayList(TopicImage.CREATOR);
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
        this.firstAttachment = in.readParcelable(Attachment.class.getClassLoader());
        this.readPersonCount = in.readInt();
        this.shareUrl = in.readString();
        this.alreadlyRead = in.readInt();
        this.uuid = in.readString();
        this.bbsid = in.readString();
        this.create_puid = in.readString();
        this.remind = in.readInt();
        this.prefix = in.createTypedArrayList(PrefixItem.CREATOR);
        this.tags = in.readString();
        this.dId = in.readLong();
        this.editorData = in.readParcelable(EditorData.class.getClassLoader());
        this.label = in.createTypedArrayList(TopicTagsInfo.CREATOR);
        this.isAnonymous = in.readInt();
        this.reason = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        this.isClickable = in.readByte() != 0;
        this.folderName = in.readString();
        this.folderUUID = in.readString();
        this.topicSync = in.readInt();
        this.isEdit = in.readInt();
        this.isRtf = in.readInt();
        this.rtf_content = in.readString();
        this.quoteInfo = in.readParcelable(TopicQuoteInfo.class.getClassLoader());
        this.topicReadTime = in.readLong();
        this.topicReplyTime = in.readLong();
        this.replySign = in.readInt();
        this.isAttachmentFold = in.readInt();
        // Uses Attachment.CREATOR just like the attachment list read earlier, but fills a separate
        // field.
        this.transitionAttachment = in.createTypedArrayList(Attachment.CREATOR);
        this.myReplysCount = in.readString();
    }


    /**
     * Android finds this public static field by name to recreate Topic objects and arrays from a
     * Parcel; createFromParcel delegates to the Parcel constructor.
     */
    public static final Parcelable.Creator<Topic> CREATOR = new Parcelable.Creator<Topic>() {
        @Override
        public Topic createFromParcel(Parcel source) {
            return new Topic(source);
        }

        @Override
        public Topic[] newArray(int size) {
            return new Topic[size];
        }
    };

    // an activity topic carries an attachment of type 30 as its first attachment
    public boolean isActiveTopic() {
        // A null or empty list returns false before get(0), which would otherwise throw.
        if (attachment == null || attachment.isEmpty()) {
            return false;
        }
        // Only index 0 is checked: for a list whose first attachment has another type and whose
        // second has type 30, the method returns false.
        Attachment first = attachment.get(0);
        // A null first element also gives false.
        if (first != null && first.getAttachmentType() == 30) {
            return true;
        } else {
            return false;
        }
    }


    @Override
    public boolean equals(Object pO) {
        // The same reference is equal at once, without reading fields.
        if (this == pO) return true;
        // The getClass comparison means an instance of a subclass of Topic is never equal to a
        // plain Topic, even with the same id.
        if (pO == null || getClass() != pO.getClass()) return false;
        Topic topic = (Topic) pO;
        // Only id is compared; two new topics both still at id 0 are equal even if their titles
        // differ.
        return id == topic.id;
    }

    @Override
    public int hashCode() {
        // Hashes the id alone, matching equals, so equal topics always share a hash code.
        return Objects.hash(id);
    }

    public String getMyReplysCount() {
        return myReplysCount;
    }

    /**
     * The value is stored as given; no parsing takes place here.
     */
    public void setMyReplysCount(String myReplysCount) {
        this.myReplysCount = myReplysCount;
    }
}
