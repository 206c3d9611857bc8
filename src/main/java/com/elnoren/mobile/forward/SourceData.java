/*
 * Bundles an int sourceType with an account and one field for each kind of content that can be
 * forwarded, such as topics, groups, notes, notices, chat attachments, resources, web pages,
 * pictures, videos and text. The class does not tie sourceType to any field or check that only one
 * content field is set; that pairing is left to whoever fills and reads it. Its Parcelable form
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order, so the two must always be changed together.
 */
package com.elnoren.mobile.forward;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.study.account.model.Account;

import java.util.List;

public class SourceData implements Parcelable {

    /**
     * Declared first but parcelled second, right after sourceType.
     */
    private Account user;
    /**
     * Meant to tell a reader which content field to use. It is 0 when never set and is the first
     * value in the parcel.
     */
    private int sourceType;
    private Topic topic;
    private Group group;
    private Folders folders;
    private NoteInfo noteInfo;
    private NoteBook noteBook;
    /**
     * subjectJson, courseJson and resWebJson hold content already serialized to JSON text, so they
     * travel as plain strings rather than as Parcelables.
     */
    private String subjectJson;
    private String courseJson;
    private NoticeInfo noticeInfo;
    private Attachment chatAttachment;
    private Resource resource;
    private UserForwordInfo userForwordInfo;
    private CourseInfoBean courseInfoBean;
    private AttChatGroup attChatGroup;
    private AttStudyRoom attStudyRoom;
    private AppDownLoadObj appDownLoadObj;
    private DalneTiaFile1 dalneTiaFile;
    private AttWebPage attWebPage;
    private String resWebJson;
    private RemindBean reminder;
    /**
     * The picture and video lists are parcelled as typed lists. A null list is written as a length
     * of -1 and read back as null, while an empty list comes back as an empty ArrayList.
     */
    private List<ForwardPictureInfo> pictureInfoList;
    private List<ForwardVideoInfo> videoInfoList;
    private AttCourseCloneInfo attCourseCloneInfo;
    private AttClassQRCodeInfo attClassQRCodeInfo;
    private TopicFolder topicFolder;
    /**
     * Parcelled last, with writeStringList, and rebuilt as an ArrayList of String; a null list
     * stays null.
     */
    private List<String> textContent;
    /**
     * Leaves every reference field null and sourceType at 0 until setters are called. Such a
     * partly filled instance still parcels, because each write call used here accepts null.
     */
    public SourceData() {

    }

    public AppDownLoadObj getAppDownLoadObj() {
        return appDownLoadObj;
    }

    public AttChatGroup getAttChatGroup() {
        return attChatGroup;
    }

    public AttClassQRCodeInfo getAttClassQRCodeInfo() {
        return attClassQRCodeInfo;
    }

    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public AttStudyRoom getAttStudyRoom() {
        return attStudyRoom;
    }

    public AttWebPage getAttWebPage() {
        return attWebPage;
    }

    public Attachment getChatAttachment() {
        return chatAttachment;
    }

    public DalneTiaFile1 getDalneTiaFile() {
        return dalneTiaFile;
    }

    public CourseInfoBean getCourseInfoBean() {
        return courseInfoBean;
    }

    public String getCourseJson() {
        return courseJson;
    }

    public Folders getFolders() {
        return folders;
    }

    public Group getGroup() {
        return group;
    }

    public NoteBook getNoteBook() {
        return noteBook;
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public NoticeInfo getNoticeInfo() {
        return noticeInfo;
    }

    public List<ForwardPictureInfo> getPictureInfoList() {
        return pictureInfoList;
    }

    public RemindBean getReminder() {
        return reminder;
    }

    public String getResWebJson() {
        return resWebJson;
    }

    public Resource getResource() {
        return resource;
    }

    public int getSourceType() {
        return sourceType;
    }

    public String getSubjectJson() {
        return subjectJson;
    }

    public List<String> getTextContent() {
        return textContent;
    }

    public Topic getTopic() {
        return topic;
    }

    public TopicFolder getTopicFolder() {
        return topicFolder;
    }

    public Account getUser() {
        return user;
    }

    public UserForwordInfo getUserForwordInfo() {
        return userForwordInfo;
    }

    public List<ForwardVideoInfo> getVideoInfoList() {
        return videoInfoList;
    }

    public void setAppDownLoadObj(AppDownLoadObj appDownLoadObj) {
        this.appDownLoadObj = appDownLoadObj;
    }

    public void setAttChatGroup(AttChatGroup attChatGroup) {
        this.attChatGroup = attChatGroup;
    }

    public void setAttClassQRCodeInfo(AttClassQRCodeInfo attClassQRCodeInfo) {
        this.attClassQRCodeInfo = attClassQRCodeInfo;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public void setAttStudyRoom(AttStudyRoom attStudyRoom) {
        this.attStudyRoom = attStudyRoom;
    }

    public void setAttWebPage(AttWebPage attWebPage) {
        this.attWebPage = attWebPage;
    }

    public void setChatAttachment(Attachment chatAttachment) {
        this.chatAttachment = chatAttachment;
    }

    public void setDalneTiaFile(DalneTiaFile1 dalneTiaFile) {
        this.dalneTiaFile = dalneTiaFile;
    }

    public void setCourseInfoBean(CourseInfoBean courseInfoBean) {
        this.courseInfoBean = courseInfoBean;
    }

    public void setCourseJson(String courseJson) {
        this.courseJson = courseJson;
    }

    public void setFolders(Folders folders) {
        this.folders = folders;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public void setNoteBook(NoteBook noteBook) {
        this.noteBook = noteBook;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setNoticeInfo(NoticeInfo noticeInfo) {
        this.noticeInfo = noticeInfo;
    }

    public void setPictureInfoList(List<ForwardPictureInfo> pictureInfoList) {
        this.pictureInfoList = pictureInfoList;
    }

    public void setReminder(RemindBean reminder) {
        this.reminder = reminder;
    }

    public void setResWebJson(String resWebJson) {
        this.resWebJson = resWebJson;
    }

    public void setResource(Resource resource) {
        this.resource = resource;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setSubjectJson(String subjectJson) {
        this.subjectJson = subjectJson;
    }

    public void setTextContent(List<String> textContent) {
        this.textContent = textContent;
    }

    public void setTopic(Topic topic) {
        this.topic = topic;
    }

    public void setTopicFolder(TopicFolder topicFolder) {
        this.topicFolder = topicFolder;
    }

    public void setUser(Account user) {
        this.user = user;
    }

    public void setUserForwordInfo(UserForwordInfo userForwordInfo) {
        this.userForwordInfo = userForwordInfo;
    }

    public void setVideoInfoList(List<ForwardVideoInfo> pVideoInfoList) {
        videoInfoList = pVideoInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        dst.writeInt(sourceType);
        // writeParcelable stores the class name ahead of the object's data, or a null marker when
        // the field is unset, so any of these objects may be absent.
        dst.writeParcelable(user, flags);
        dst.writeParcelable(topic, flags);
        dst.writeParcelable(group, flags);
        dst.writeParcelable(folders, flags);
        dst.writeParcelable(noteInfo, flags);
        dst.writeParcelable(noteBook, flags);
        dst.writeString(subjectJson);
        dst.writeString(courseJson);
        dst.writeParcelable(noticeInfo, flags);
        dst.writeParcelable(chatAttachment, flags);
        dst.writeParcelable(resource, flags);
        dst.writeParcelable(userForwordInfo, flags);
        dst.writeParcelable(courseInfoBean, flags);
        dst.writeParcelable(attChatGroup, flags);
        dst.writeParcelable(attStudyRoom, flags);
        dst.writeParcelable(appDownLoadObj, flags);
        dst.writeParcelable(dalneTiaFile, flags);
        dst.writeParcelable(attWebPage, flags);
        dst.writeString(resWebJson);
        dst.writeParcelable(reminder, flags);
        // Typed lists carry no class name per element, so the reader has to supply the matching
        // CREATOR. That is why the constructor uses ForwardPictureInfo.CREATOR and
        // ForwardVideoInfo.CREATOR for these two lists.
        dst.writeTypedList(pictureInfoList);
        dst.writeTypedList(videoInfoList);
        dst.writeParcelable(attCourseCloneInfo, flags);
        dst.writeParcelable(attClassQRCodeInfo, flags);
        dst.writeParcelable(topicFolder, flags);
        dst.writeStringList(textContent);

    }

    /**
     * Rebuilds an instance by reading values one by one in the order writeToParcel wrote them. For
     * example, the first int becomes sourceType, the next Parcelable becomes user, and so on down
     * to textContent.
     */
    public SourceData(Parcel source) {
        sourceType = source.readInt();
        // The class loader passed to readParcelable is used to load the class named in the parcel
        // and find its CREATOR. A null marker yields null.
        user = source.readParcelable(Account.class.getClassLoader());
        topic = source.readParcelable(Topic.class.getClassLoader());
        group = source.readParcelable(Group.class.getClassLoader());
        folders = source.readParcelable(Group.class.getClassLoader());
        noteInfo = source.readParcelable(NoteInfo.class.getClassLoader());
        noteBook = source.readParcelable(NoteBook.class.getClassLoader());
        subjectJson = source.readString();
        courseJson = source.readString();
        noticeInfo = source.readParcelable(NoticeInfo.class.getClassLoader());
        chatAttachment = source.readParcelable(Attachment.class.getClassLoader());
        resource = source.readParcelable(Resource.class.getClassLoader());
        userForwordInfo = source.readParcelable(UserForwordInfo.class.getClassLoader());
        courseInfoBean = source.readParcelable(CourseInfoBean.class.getClassLoader());
        attChatGroup = source.readParcelable(AttChatGroup.class.getClassLoader());
        attStudyRoom = source.readParcelable(AttStudyRoom.class.getClassLoader());
        appDownLoadObj = source.readParcelable(AppDownLoadObj.class.getClassLoader());
        dalneTiaFile = source.readParcelable(DalneTiaFile1.class.getClassLoader());
        attWebPage = source.readParcelable(AttWebPage.class.getClassLoader());
        resWebJson = source.readString();
        reminder = source.readParcelable(RemindBean.class.getClassLoader());
        // createTypedArrayList pairs with the writeTypedList calls above; a stored length of -1
        // gives null instead of a list.
        pictureInfoList = source.createTypedArrayList(ForwardPictureInfo.CREATOR);
        videoInfoList = source.createTypedArrayList(ForwardVideoInfo.CREATOR);
        attCourseCloneInfo = source.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        attClassQRCodeInfo = source.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        topicFolder = source.readParcelable(TopicFolder.class.getClassLoader());
        // Matches writeStringList, the final write, so nothing may be read after this unless it is
        // also written after textContent.
        textContent = source.createStringArrayList();
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling a SourceData; newArray
     * lets it allocate typed arrays of the class.
     */
    public static final Parcelable.Creator<SourceData> CREATOR
            = new Creator<SourceData>() {
        public SourceData createFromParcel(Parcel source) {
            return new SourceData(source);
        }

        public SourceData[] newArray(int size) {
            return new SourceData[size];
        }

    };

}
