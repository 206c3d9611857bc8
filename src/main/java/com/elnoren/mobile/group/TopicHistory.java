/*
 * Holds one topic draft as a plain mutable bean: each field has a getter and a setter, and none of
 * them check, copy or derive anything. Lists such as pictures, attachments and tags are each kept
 * as one string, so the code that fills and reads the bean decides how they are split and joined.
 * No field is tied to another inside the class, so a caller that changes one of two related values
 * has to update the other itself.
 */
package com.elnoren.mobile.group;

import com.elnoren.mobile.attachment.Attachment;

/**
 * A topic draft kept on the phone per user and group (TopicHistoryDao): what was written (title, text, rich text, note content, pictures, attachments, tags), its folder and chapter, whether it edits a posted topic, and its state and times.
 */
public class TopicHistory {
    private String uid;
    private String groupId;
    private String groupBBSId;
    /**
     * The class never generates this identifier, so a new draft has a null uuid until a caller
     * sets one.
     */
    private String uuid;
    private String title;
    private String content;
    private String rtfContent;
    private String noteContent;
    /**
     * Stored as an int, not a boolean, so any value passes through unchecked. Which of content,
     * rtfContent and noteContent a reader uses is decided outside this class.
     */
    private int isRtf;
    /**
     * Pictures are held as a single string rather than a list. Any separator or encoding inside it
     * belongs to the code that writes and reads it.
     */
    private String content_imgs;
    private String selectImg;
    private String attachments;
    /**
     * Kept next to tempAttachment_str. The two setters are independent, so setting one leaves the
     * other as it was.
     */
    private Attachment tempAttachment;
    private String tempAttachment_str;
    /**
     * Tags and labels are two separate plain strings. Neither setter touches the other.
     */
    private String tags;
    private String label_list;
    private String describes;
    private String folder_uuid;
    private String chapterId;
    private String mFordId;
    /**
     * isEdit, isNormalSave, topicState and topicSync are plain ints. They start at 0 in a new
     * instance, and no range is checked here.
     */
    private int isEdit;
    private int isNormalSave;
    private int topicState;
    private int topicSync;
    /**
     * Both times start at 0 in a new instance. The class adds no unit or clock of its own, and
     * setting one time does not change the other.
     */
    private long createTime;
    private long updateTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRtfContent() {
        return rtfContent;
    }

    public void setRtfContent(String rtfContent) {
        this.rtfContent = rtfContent;
    }

    public String getNoteContent() {
        return noteContent;
    }

    public void setNoteContent(String noteContent) {
        this.noteContent = noteContent;
    }

    public int getIsRtf() {
        return isRtf;
    }

    public void setIsRtf(int isRtf) {
        this.isRtf = isRtf;
    }

    public String getContent_imgs() {
        return content_imgs;
    }

    public void setContent_imgs(String content_imgs) {
        this.content_imgs = content_imgs;
    }

    public String getSelectImg() {
        return selectImg;
    }

    public void setSelectImg(String selectImg) {
        this.selectImg = selectImg;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public Attachment getTempAttachment() {
        return tempAttachment;
    }

    public void setTempAttachment(Attachment tempAttachment) {
        this.tempAttachment = tempAttachment;
    }

    public String getTempAttachment_str() {
        return tempAttachment_str;
    }

    public void setTempAttachment_str(String tempAttachment_str) {
        this.tempAttachment_str = tempAttachment_str;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getLabel_list() {
        return label_list;
    }

    public void setLabel_list(String label_list) {
        this.label_list = label_list;
    }

    public String getDescribes() {
        return describes;
    }

    public void setDescribes(String describes) {
        this.describes = describes;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    /**
     * The accessor names keep the field's lowercase m right after get and set. Under bean naming
     * rules that makes the property mFordId, so renaming the field or these methods changes the
     * name that bean-style tools see.
     */
    public String getmFordId() {
        return mFordId;
    }

    public void setmFordId(String mFordId) {
        this.mFordId = mFordId;
    }

    public int getIsEdit() {
        return isEdit;
    }

    public void setIsEdit(int isEdit) {
        this.isEdit = isEdit;
    }

    public int getIsNormalSave() {
        return isNormalSave;
    }

    public void setIsNormalSave(int isNormalSave) {
        this.isNormalSave = isNormalSave;
    }

    public int getTopicState() {
        return topicState;
    }

    public void setTopicState(int topicState) {
        this.topicState = topicState;
    }

    public int getTopicSync() {
        return topicSync;
    }

    public void setTopicSync(int topicSync) {
        this.topicSync = topicSync;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
