/*
 * Holds the values of one topic upload as a mutable bean with no logic of its own. In
 * TopicUploader2.createTopic, title, content, filesUrl and attachment are sent as form fields, and
 * each is sent as an empty string when blank. The whole object is also handed to buildNameValues
 * to build the request address.
 */
package com.elnoren.mobile.group;


import com.gartetor.common.AlbumItem;
import java.util.List;

/**
 * What a topic upload sends: the group (circleId, bbsid), the poster (uid, puid), title, content, the pictures to upload (files) and those already uploaded (filesUrl), attachments as JSON, the folder, tags, the reply-remind switch, and the uuid that keeps a retried upload one topic.
 */
public class TopicUploadParam {
    private String circleId;
    private String groupBBSId;
    private String uid;
    private String puid;
    private String topicId;
    private String uuid;
    private String title;
    private String content;
    /**
     * setFiles stores the caller's list object itself, not a copy. Changes the caller makes to
     * that list afterwards are seen by anything that reads it through getFiles.
     */
    private List<AlbumItem> files;
    /**
     * Sent as the files_url form field by TopicUploader2. A null or blank value goes out as an
     * empty string.
     */
    private String filesUrl;
    /**
     * Sent as the attachment form field. A blank value becomes an empty string, the same as title
     * and content.
     */
    private String attachment;
    private String folderId;
    private String folder_uuid;
    private String tags;
    /**
     * remind and maxW are plain ints that start at 0 in a new instance and are not range-checked
     * here.
     */
    private int remind;
    private int maxW;

    public String getCircleId() {
        return circleId;
    }

    public void setCircleId(String circleId) {
        this.circleId = circleId;
    }

    public String getGroupBBSId() {
        return groupBBSId;
    }

    public void setGroupBBSId(String groupBBSId) {
        this.groupBBSId = groupBBSId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPuid() {
        return puid;
    }

    public void setPuid(String puid) {
        this.puid = puid;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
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

    public List<AlbumItem> getFiles() {
        return files;
    }

    public void setFiles(List<AlbumItem> files) {
        this.files = files;
    }

    public String getFilesUrl() {
        return filesUrl;
    }

    public void setFilesUrl(String filesUrl) {
        this.filesUrl = filesUrl;
    }

    public String getAttachment() {
        return attachment;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public String getFolder_uuid() {
        return folder_uuid;
    }

    public void setFolder_uuid(String folder_uuid) {
        this.folder_uuid = folder_uuid;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public int getMaxW() {
        return maxW;
    }

    public void setMaxW(int maxW) {
        this.maxW = maxW;
    }
}
