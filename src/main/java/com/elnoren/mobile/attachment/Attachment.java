/*
 * Holds one attachment as a flat bundle of typed payload fields plus its type number, card info,
 * cid and name, and moves it two ways: as JSON through Gson, where each field is read and written
 * under its own name (one under an annotated key), and between Android components as a Parcelable.
 * The Parcel constructor and writeToParcel walk the same fields in the same fixed order, so the
 * two must always change together. Equality of two attachments is decided by compareTo, which
 * checks the type first and then compares both objects' full Gson JSON text. Getters and setters
 * only pass field references through.
 */
package com.elnoren.mobile.attachment;

import android.os.Parcel;
import android.os.Parcelable;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.AttCourseVideo;
import com.elnoren.mobile.attachment.bean.CardInfo;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttChatMessage;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttLinker;
import com.elnoren.mobile.attachment.model.AttMapLocation;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNoteVideo;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttShareTeacherScreen;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

/**
 * One attachment of a topic, note, notice or chat message. attachmentType tells which att_ payload is
 * filled; the field names are those of the server's JSON.
 */
public class Attachment implements Parcelable {

    /**
     * Gson reads and writes this field under the JSON key att_course_clone, not under the Java
     * field name; every other field below uses its field name as its key.
     */
    @SerializedName("att_course_clone")
    private AttCourseCloneInfo attCourseCloneInfo;
    /**
     * Each att_ field holds one kind of payload and stays null unless the JSON or a setter fills
     * it; nothing in this class clears the others when one is set.
     */
    private AttWifiCard att_ClockIn;
    private AppDownLoadObj att_appdownload;
    private AttBook att_book;
    private AttStudyRoom att_bookroom;
    private AttChatCourse att_chat_course;
    private AttChatGroup att_chat_group;
    private AttChatMessage att_chat_message;
    private AttClassQRCodeInfo att_class_qrcode_info;
    private AttDalneTiaFolder att_cloudFolder;
    private AttCourse att_course;
    private AttCourseCeyan att_course_ceyan;
    private AttCourseDiscuss att_course_discuss;
    private AttCourseVideo att_course_video;
    private AttBuildSubjectFolder att_createSpecialResFile;
    private AttDalneTiaFile att_dalnetia;
    private AttDataFolder att_datafolder;
    private AttGroupInfo att_group;
    private Att_CourseInfo att_lesson;
    private AttLinker att_linker;
    private AttMapLocation att_map_location;
    private AttMeeting att_meeting;
    private MeetingNote att_meeting_note;
    private MicroCourse att_micro_course;
    private AttMission att_mission;
    private AttNote att_note;
    private AttNoteVideo att_noteVideo;
    private AttNoteBook att_notebook;
    private AttNotice att_notice;
    private AttNoticeFolder att_noticefile;
    private AttRedPacket att_red_packet;
    private Region att_region;
    private AttRemind att_remind;
    private AttResource att_resource;
    private AttScheduleInfo att_schedule;
    private AttShareTeacherScreen att_shareTeacherScreen;
    private AttSubject att_subject;
    private AttTopic att_topic;
    private AttTopicFolder att_topicfolder;
    private UserForwordInfo att_user;
    private AttVideo att_video;
    private AttVoice att_voice;
    private AttWebPage att_web;
    /**
     * Stays 0 when the JSON has no such key or when the object is built with the no-argument
     * constructor, since an int field cannot be null.
     */
    private int attachmentType;
    /**
     * Card data kept beside the typed payloads; it is written and read last but for cid and name,
     * and is compared like the others in compareTo.
     */
    private CardInfo cardInfo;
    /**
     * May be null; writeString and readString carry a null through a Parcel unchanged.
     */
    private String cid;
    private String name;

    /**
     * Leaves every reference field null and attachmentType 0; Gson can use this constructor before
     * it fills fields from JSON, and callers fill it through the setters.
     */
    public Attachment() {
    }

    /**
     * Rebuilds an attachment from a Parcel by reading each value in exactly the order
     * writeToParcel wrote it, since a Parcel holds no field names, only a sequence. Each payload
     * is read with its own class's loader so Android can find that class's CREATOR; a payload
     * written as null comes back as null. If a field were added to writeToParcel but at another
     * position here, every later read would take the wrong bytes, for example attachmentType would
     * read part of a payload.
     */
    protected Attachment(Parcel in) {
        attCourseCloneInfo = in.readParcelable(AttCourseCloneInfo.class.getClassLoader());
        att_ClockIn = in.readParcelable(AttWifiCard.class.getClassLoader());
        att_appdownload = in.readParcelable(AppDownLoadObj.class.getClassLoader());
        att_book = in.readParcelable(AttBook.class.getClassLoader());
        att_bookroom = in.readParcelable(AttStudyRoom.class.getClassLoader());
        att_chat_course = in.readParcelable(AttChatCourse.class.getClassLoader());
        att_chat_group = in.readParcelable(AttChatGroup.class.getClassLoader());
        att_chat_message = in.readParcelable(AttChatMessage.class.getClassLoader());
        att_class_qrcode_info = in.readParcelable(AttClassQRCodeInfo.class.getClassLoader());
        att_cloudFolder = in.readParcelable(AttDalneTiaFolder.class.getClassLoader());
        att_course = in.readParcelable(AttCourse.class.getClassLoader());
        att_course_ceyan = in.readParcelable(AttCourseCeyan.class.getClassLoader());
        att_course_discuss = in.readParcelable(AttCourseDiscuss.class.getClassLoader());
        att_course_video = in.readParcelable(AttCourseVideo.class.getClassLoader());
        att_createSpecialResFile = in.readParcelable(AttBuildSubjectFolder.class.getClassLoader());
        att_dalnetia = in.readParcelable(AttDalneTiaFile.class.getClassLoader());
        att_datafolder = in.readParcelable(AttDataFolder.class.getClassLoader());
        att_group = in.readParcelable(AttGroupInfo.class.getClassLoader());
        att_lesson = in.readParcelable(Att_CourseInfo.class.getClassLoader());
        att_linker = in.readParcelable(AttLinker.class.getClassLoader());
        att_map_location = in.readParcelable(AttMapLocation.class.getClassLoader());
        att_meeting = in.readParcelable(AttMeeting.class.getClassLoader());
        att_meeting_note = in.readParcelable(MeetingNote.class.getClassLoader());
        att_micro_course = in.readParcelable(MicroCourse.class.getClassLoader());
        att_mission = in.readParcelable(AttMission.class.getClassLoader());
        att_note = in.readParcelable(AttNote.class.getClassLoader());
        att_noteVideo = in.readParcelable(AttNoteVideo.class.getClassLoader());
        att_notebook = in.readParcelable(AttNoteBook.class.getClassLoader());
        att_notice = in.readParcelable(AttNotice.class.getClassLoader());
        att_noticefile = in.readParcelable(AttNoticeFolder.class.getClassLoader());
        att_red_packet = in.readParcelable(AttRedPacket.class.getClassLoader());
        att_region = in.readParcelable(Region.class.getClassLoader());
        att_remind = in.readParcelable(AttRemind.class.getClassLoader());
        att_resource = in.readParcelable(AttResource.class.getClassLoader());
        att_schedule = in.readParcelable(AttScheduleInfo.class.getClassLoader());
        att_shareTeacherScreen = in.readParcelable(AttShareTeacherScreen.class.getClassLoader());
        att_subject = in.readParcelable(AttSubject.class.getClassLoader());
        att_topic = in.readParcelable(AttTopic.class.getClassLoader());
        att_topicfolder = in.readParcelable(AttTopicFolder.class.getClassLoader());
        att_user = in.readParcelable(UserForwordInfo.class.getClassLoader());
        att_video = in.readParcelable(AttVideo.class.getClassLoader());
        att_voice = in.readParcelable(AttVoice.class.getClassLoader());
        att_web = in.readParcelable(AttWebPage.class.getClassLoader());
        // The plain int sits between the payloads and cardInfo, matching its place in
        // writeToParcel; moving it on one side only would shift cardInfo, cid and name.
        attachmentType = in.readInt();
        cardInfo = in.readParcelable(CardInfo.class.getClassLoader());
        // cid and name are the last two values, read as strings in the same order they are
        // written.
        cid = in.readString();
        name = in.readString();
    }

    /**
     * Accessors below store and return the field reference itself with no check or copy, so a
     * caller that changes a returned payload changes this attachment too.
     */
    public AttCourseCloneInfo getAttCourseCloneInfo() {
        return attCourseCloneInfo;
    }

    public void setAttCourseCloneInfo(AttCourseCloneInfo attCourseCloneInfo) {
        this.attCourseCloneInfo = attCourseCloneInfo;
    }

    public AttWifiCard getAtt_ClockIn() {
        return att_ClockIn;
    }

    public void setAtt_ClockIn(AttWifiCard att_ClockIn) {
        this.att_ClockIn = att_ClockIn;
    }

    public AppDownLoadObj getAtt_appdownload() {
        return att_appdownload;
    }

    public void setAtt_appdownload(AppDownLoadObj att_appdownload) {
        this.att_appdownload = att_appdownload;
    }

    public AttBook getAtt_book() {
        return att_book;
    }

    public void setAtt_book(AttBook att_book) {
        this.att_book = att_book;
    }

    public AttStudyRoom getAtt_bookroom() {
        return att_bookroom;
    }

    public void setAtt_bookroom(AttStudyRoom att_bookroom) {
        this.att_bookroom = att_bookroom;
    }

    public AttChatCourse getAtt_chat_course() {
        return att_chat_course;
    }

    public void setAtt_chat_course(AttChatCourse att_chat_course) {
        this.att_chat_course = att_chat_course;
    }

    public AttChatGroup getAtt_chat_group() {
        return att_chat_group;
    }

    public void setAtt_chat_group(AttChatGroup att_chat_group) {
        this.att_chat_group = att_chat_group;
    }

    public AttChatMessage getAtt_chat_message() {
        return att_chat_message;
    }

    public void setAtt_chat_message(AttChatMessage att_chat_message) {
        this.att_chat_message = att_chat_message;
    }

    public AttClassQRCodeInfo getAtt_class_qrcode_info() {
        return att_class_qrcode_info;
    }

    public void setAtt_class_qrcode_info(AttClassQRCodeInfo att_class_qrcode_info) {
        this.att_class_qrcode_info = att_class_qrcode_info;
    }

    public AttDalneTiaFolder getAtt_cloudFolder() {
        return att_cloudFolder;
    }

    public void setAtt_cloudFolder(AttDalneTiaFolder att_cloudFolder) {
        this.att_cloudFolder = att_cloudFolder;
    }

    public AttCourse getAtt_course() {
        return att_course;
    }

    public void setAtt_course(AttCourse att_course) {
        this.att_course = att_course;
    }

    public AttCourseCeyan getAtt_course_ceyan() {
        return att_course_ceyan;
    }

    public void setAtt_course_ceyan(AttCourseCeyan att_course_ceyan) {
        this.att_course_ceyan = att_course_ceyan;
    }

    public AttCourseDiscuss getAtt_course_discuss() {
        return att_course_discuss;
    }

    public void setAtt_course_discuss(AttCourseDiscuss att_course_discuss) {
        this.att_course_discuss = att_course_discuss;
    }

    public AttCourseVideo getAtt_course_video() {
        return att_course_video;
    }

    public void setAtt_course_video(AttCourseVideo att_course_video) {
        this.att_course_video = att_course_video;
    }

    public AttBuildSubjectFolder getAtt_createSpecialResFile() {
        return att_createSpecialResFile;
    }

    public void setAtt_createSpecialResFile(AttBuildSubjectFolder att_createSpecialResFile) {
        this.att_createSpecialResFile = att_createSpecialResFile;
    }

    public AttDalneTiaFile getAtt_dalnetia() {
        return att_dalnetia;
    }

    public void setAtt_dalnetia(AttDalneTiaFile att_dalnetia) {
        this.att_dalnetia = att_dalnetia;
    }

    public AttDataFolder getAtt_datafolder() {
        return att_datafolder;
    }

    public void setAtt_datafolder(AttDataFolder att_datafolder) {
        this.att_datafolder = att_datafolder;
    }

    public AttGroupInfo getAtt_group() {
        return att_group;
    }

    public void setAtt_group(AttGroupInfo att_group) {
        this.att_group = att_group;
    }

    public Att_CourseInfo getAtt_lesson() {
        return att_lesson;
    }

    public void setAtt_lesson(Att_CourseInfo att_lesson) {
        this.att_lesson = att_lesson;
    }

    public AttLinker getAtt_linker() {
        return att_linker;
    }

    public void setAtt_linker(AttLinker att_linker) {
        this.att_linker = att_linker;
    }

    public AttMapLocation getAtt_map_location() {
        return att_map_location;
    }

    public void setAtt_map_location(AttMapLocation att_map_location) {
        this.att_map_location = att_map_location;
    }

    public AttMeeting getAtt_meeting() {
        return att_meeting;
    }

    public void setAtt_meeting(AttMeeting att_meeting) {
        this.att_meeting = att_meeting;
    }

    public MeetingNote getAtt_meeting_note() {
        return att_meeting_note;
    }

    public void setAtt_meeting_note(MeetingNote att_meeting_note) {
        this.att_meeting_note = att_meeting_note;
    }

    public MicroCourse getAtt_micro_course() {
        return att_micro_course;
    }

    public void setAtt_micro_course(MicroCourse att_micro_course) {
        this.att_micro_course = att_micro_course;
    }

    public AttMission getAtt_mission() {
        return att_mission;
    }

    public void setAtt_mission(AttMission att_mission) {
        this.att_mission = att_mission;
    }

    public AttNote getAtt_note() {
        return att_note;
    }

    public void setAtt_note(AttNote att_note) {
        this.att_note = att_note;
    }

    public AttNoteVideo getAtt_noteVideo() {
        return att_noteVideo;
    }

    public void setAtt_noteVideo(AttNoteVideo att_noteVideo) {
        this.att_noteVideo = att_noteVideo;
    }

    public AttNoteBook getAtt_notebook() {
        return att_notebook;
    }

    public void setAtt_notebook(AttNoteBook att_notebook) {
        this.att_notebook = att_notebook;
    }

    public AttNotice getAtt_notice() {
        return att_notice;
    }

    public void setAtt_notice(AttNotice att_notice) {
        this.att_notice = att_notice;
    }

    public AttNoticeFolder getAtt_noticefile() {
        return att_noticefile;
    }

    public void setAtt_noticefile(AttNoticeFolder att_noticefile) {
        this.att_noticefile = att_noticefile;
    }

    public AttRedPacket getAtt_red_packet() {
        return att_red_packet;
    }

    public void setAtt_red_packet(AttRedPacket att_red_packet) {
        this.att_red_packet = att_red_packet;
    }

    public Region getAtt_region() {
        return att_region;
    }

    public void setAtt_region(Region att_region) {
        this.att_region = att_region;
    }

    public AttRemind getAtt_remind() {
        return att_remind;
    }

    public void setAtt_remind(AttRemind att_remind) {
        this.att_remind = att_remind;
    }

    public AttResource getAtt_resource() {
        return att_resource;
    }

    public void setAtt_resource(AttResource att_resource) {
        this.att_resource = att_resource;
    }

    public AttScheduleInfo getAtt_schedule() {
        return att_schedule;
    }

    public void setAtt_schedule(AttScheduleInfo att_schedule) {
        this.att_schedule = att_schedule;
    }

    public AttShareTeacherScreen getAtt_shareTeacherScreen() {
        return att_shareTeacherScreen;
    }

    public void setAtt_shareTeacherScreen(AttShareTeacherScreen att_shareTeacherScreen) {
        this.att_shareTeacherScreen = att_shareTeacherScreen;
    }

    public AttSubject getAtt_subject() {
        return att_subject;
    }

    public void setAtt_subject(AttSubject att_subject) {
        this.att_subject = att_subject;
    }

    public AttTopic getAtt_topic() {
        return att_topic;
    }

    public void setAtt_topic(AttTopic att_topic) {
        this.att_topic = att_topic;
    }

    public AttTopicFolder getAtt_topicfolder() {
        return att_topicfolder;
    }

    public void setAtt_topicfolder(AttTopicFolder att_topicfolder) {
        this.att_topicfolder = att_topicfolder;
    }

    public UserForwordInfo getAtt_user() {
        return att_user;
    }

    public void setAtt_user(UserForwordInfo att_user) {
        this.att_user = att_user;
    }

    public AttVideo getAtt_video() {
        return att_video;
    }

    public void setAtt_video(AttVideo att_video) {
        this.att_video = att_video;
    }

    public AttVoice getAtt_voice() {
        return att_voice;
    }

    public void setAtt_voice(AttVoice att_voice) {
        this.att_voice = att_voice;
    }

    public AttWebPage getAtt_web() {
        return att_web;
    }

    public void setAtt_web(AttWebPage att_web) {
        this.att_web = att_web;
    }

    /**
     * Returns 0 for an attachment whose type was never set from JSON, a Parcel or the setter.
     */
    public int getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(int attachmentType) {
        this.attachmentType = attachmentType;
    }

    public CardInfo getCardInfo() {
        return cardInfo;
    }

    public void setCardInfo(CardInfo cardInfo) {
        this.cardInfo = cardInfo;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Whether the other attachment is the same one: the same type carrying the same content.
     */
    public boolean compareTo(Attachment other) {
        // Despite its name this is not Comparable's compareTo: it gives a yes or no answer for
        // sameness, and a null argument is never the same.
        if (other == null) {
            return false;
        }
        // The same object is the same attachment without paying for two JSON conversions.
        if (this == other) {
            return true;
        }
        // A cheap first filter: different type numbers mean different attachments, whatever the
        // payloads hold.
        if (attachmentType != other.attachmentType) {
            return false;
        }
        // A new Gson is built on each call, so the comparison uses Gson's default settings; under
        // them null fields are left out of the JSON and static fields such as CREATOR are skipped.
        Gson gson = new Gson();
        // The result is true only when both objects give the same JSON text, which covers every
        // payload, cardInfo, cid and name together. For example, two attachments of type 5 with
        // cid "a", name "b" and all else null give identical strings and the answer is true;
        // setting name to "c" on one makes the strings differ and the answer false.
        return gson.toJson(this).equals(gson.toJson(other));
    }

    /**
     * Returns 0, so the written parcel is not flagged as holding file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back in the same
     * order; this order is the whole format, since no names are stored. Each payload is written
     * with writeParcelable, which records its class name before its contents and a null marker for
     * a null field, so the reader can rebuild the right class or a null. The flags given by the
     * caller are passed on to every nested payload unchanged.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(attCourseCloneInfo, flags);
        dest.writeParcelable(att_ClockIn, flags);
        dest.writeParcelable(att_appdownload, flags);
        dest.writeParcelable(att_book, flags);
        dest.writeParcelable(att_bookroom, flags);
        dest.writeParcelable(att_chat_course, flags);
        dest.writeParcelable(att_chat_group, flags);
        dest.writeParcelable(att_chat_message, flags);
        dest.writeParcelable(att_class_qrcode_info, flags);
        dest.writeParcelable(att_cloudFolder, flags);
        dest.writeParcelable(att_course, flags);
        dest.writeParcelable(att_course_ceyan, flags);
        dest.writeParcelable(att_course_discuss, flags);
        dest.writeParcelable(att_course_video, flags);
        dest.writeParcelable(att_createSpecialResFile, flags);
        dest.writeParcelable(att_dalnetia, flags);
        dest.writeParcelable(att_datafolder, flags);
        dest.writeParcelable(att_group, flags);
        dest.writeParcelable(att_lesson, flags);
        dest.writeParcelable(att_linker, flags);
        dest.writeParcelable(att_map_location, flags);
        dest.writeParcelable(att_meeting, flags);
        dest.writeParcelable(att_meeting_note, flags);
        dest.writeParcelable(att_micro_course, flags);
        dest.writeParcelable(att_mission, flags);
        dest.writeParcelable(att_note, flags);
        dest.writeParcelable(att_noteVideo, flags);
        dest.writeParcelable(att_notebook, flags);
        dest.writeParcelable(att_notice, flags);
        dest.writeParcelable(att_noticefile, flags);
        dest.writeParcelable(att_red_packet, flags);
        dest.writeParcelable(att_region, flags);
        dest.writeParcelable(att_remind, flags);
        dest.writeParcelable(att_resource, flags);
        dest.writeParcelable(att_schedule, flags);
        dest.writeParcelable(att_shareTeacherScreen, flags);
        dest.writeParcelable(att_subject, flags);
        dest.writeParcelable(att_topic, flags);
        dest.writeParcelable(att_topicfolder, flags);
        dest.writeParcelable(att_user, flags);
        dest.writeParcelable(att_video, flags);
        dest.writeParcelable(att_voice, flags);
        dest.writeParcelable(att_web, flags);
        // Written as a plain int at this exact point so the reader finds it after the last payload
        // and before cardInfo.
        dest.writeInt(attachmentType);
        dest.writeParcelable(cardInfo, flags);
        // cid and name end the parcel; a null string is written so that readString returns null
        // again.
        dest.writeString(cid);
        dest.writeString(name);
    }

    /**
     * Android looks up this static field named CREATOR to rebuild an Attachment, for example when
     * one is read back from an Intent extra or a Bundle.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must read in the same order writeToParcel
            // wrote.
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            // Gives back an array of the requested size with every slot null, for Parcel methods
            // that read typed arrays of attachments.
            return new Attachment[size];
        }
    };
}
