/*
 * Derives an identifier, a display title and a type label for chat attachments, keyed on the
 * integer returned by getAttachmentType() or on the attachmentType field of the attachment's JSON
 * form. Every method is static and no state is kept between calls. getAttachmentId picks the typed
 * sub-object that matches the type code and reads its key field, returning "" when that sub-object
 * is absent. getAttachmentTitle instead takes the first non-null sub-object in a fixed order, and
 * falls back on getTypeName to build a placeholder when no title is found. For the JSON path,
 * getTypeNameFromJsonString parses the text and hands the object to getTypeNameFromJson, which
 * reads the type code and passes both to getTypeNameFromJsonType.
 */
package com.elnoren.mobile.attachment;

import config.AppConfig;
import android.text.TextUtils;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.AttCourseVideo;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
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
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.UserForwordInfo;

import app.util4.CommonUtils2;

import java.util.HashMap;

import attachment2.AttachmentServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附件管理工具
 */

public class AttachmentHelper {

    /**
     * Returns a string key for the attachment by branching on its type code and reading one field
     * of the matching typed sub-object. The field differs by type: a numeric id, a cid, a resid, a
     * URL, a local path or a hash. Every path ends in a String, and "" means no key could be
     * found. Callers must not assume the key is numeric or unique across types. For example, a
     * type-31 link and a type-30 mission both return URLs.
     */
    public static String getAttachmentId(Attachment attachment) {
        // A null attachment yields "" rather than throwing, so callers can pass the result
        // straight into string comparisons.
        if (attachment == null) {
            return "";
        }
        // Each branch reads only the sub-object that belongs to its type code. If the type says 1
        // but only a note sub-object is set, the topic getter returns null and the result is "".
        // The type code and the populated field must therefore agree.
        if (attachment.getAttachmentType() == 1) {
            AttTopic attTopic = attachment.getAtt_topic();
            if (attTopic != null) {
                // The numeric topic id is turned into text by concatenating it with "", so a topic
                // id of 42 becomes "42".
                return attTopic.getId() + "";
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 2) {
            AttNote attNote = attachment.getAtt_note();
            if (attNote != null) {
                return attNote.getCid();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 10) {
            AttNoteBook attNoteBook = attachment.getAtt_notebook();
            if (attNoteBook != null) {
                return attNoteBook.getCid();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 8) {
            AttNotice attNotice = attachment.getAtt_notice();
            if (attNotice != null) {
                return attNotice.getId() + "";
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 15) {
            AttChatCourse attChatCourse = attachment.getAtt_chat_course();
            if (attChatCourse != null) {
                // Type 4 marks a live video. Its key comes from the "liveId" entry of the
                // description map instead of the course id, so a description of {liveId: 9001}
                // returns "9001".
                if (attChatCourse.getType() == 4) {//兼容直播视频, 内容键值liveId为其视频id
                    HashMap description = attChatCourse.getDescription();
                    if (description != null) {
                        Object objLiveId = description.get("liveId");
                        if (objLiveId != null) {
                            String liveId = objLiveId.toString();
                            // A missing or blank liveId does not end the branch. Control falls
                            // through to the course id below, so a live course with no usable
                            // liveId is keyed like any other course.
                            if (!CommonUtils2.isBlank(objLiveId.toString())) {
                                return liveId;
                            }
                        }
                    }
                }
                // Reached for any non-live course, and for live courses whose description map or
                // liveId entry is missing or blank.
                return attChatCourse.getId() + "";
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 18) {
            AttDalneTiaFile attDalneTiaFile = attachment.getAtt_dalnetia();
            if (attDalneTiaFile != null) {
                // Resid takes priority over the file id; the file id is only used when the resid
                // is null or empty.
                if (!CommonUtils2.isEmpty(attDalneTiaFile.getResid())) {
                    return attDalneTiaFile.getResid();
                } else {
                    return attDalneTiaFile.getFileId();
                }

            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 7) {
            AttGroupInfo attGroup = attachment.getAtt_group();
            if (attGroup != null) {
                return attGroup.getGroupId();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 3
                || attachment.getAttachmentType() == 4
                || attachment.getAttachmentType() == 6) {
            // Types 3, 4 and 6 share one subject sub-object, and all three are keyed by its
            // unified category id. These three types can therefore produce the same key when they
            // point at the same category.
            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null) {
                return attSubject.getUnifiedCateID();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 20) {
            UserForwordInfo attUser = attachment.getAtt_user();
            if (attUser != null) {
                return attUser.getUid();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 21) {
            Att_CourseInfo attCourseInfo = attachment.getAtt_lesson();
            if (attCourseInfo != null) {
                return attCourseInfo.getId() + "";
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 19) {
            AttRedPacket attRedPacket = attachment.getAtt_red_packet();
            if (attRedPacket != null) {
                return attRedPacket.getId();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 23) {
            AttChatGroup attChatGroup = attachment.getAtt_chat_group();
            if (attChatGroup != null) {
                return attChatGroup.getGroupId();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 26) {
            AttVoice attVoice = attachment.getAtt_voice();
            if (attVoice != null) {
                // Voice keys are tried in order: local path, then objectId2, then objectId. A clip
                // recorded on the device but not yet uploaded is keyed by its path. The same clip
                // can thus return a different key once the local path is cleared and an object id
                // takes over.
                if (!CommonUtils2.isEmpty(attVoice.getLocal_Path())) {
                    return attVoice.getLocal_Path();
                } else if (!CommonUtils2.isEmpty(attVoice.getObjectId2())) {
                    return attVoice.getObjectId2();
                } else if (!CommonUtils2.isEmpty(attVoice.getObjectId())) {
                    return attVoice.getObjectId();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 27) {
            AttRemind attRemind = attachment.getAtt_remind();
            if (attRemind != null) {
                return attRemind.getRemindId() + "";
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 29) {
            AttVideo attVideo = attachment.getAtt_video();
            if (attVideo != null) {
                // Uses the same fallback chain as voice, but begins with the file path. A video
                // with an empty path and objectId2 "abc" returns "abc" even if objectId is also
                // set.
                if (!CommonUtils2.isEmpty(attVideo.getFile_path())) {
                    return attVideo.getFile_path();
                } else if (!CommonUtils2.isEmpty(attVideo.getObjectId2())) {
                    return attVideo.getObjectId2();
                } else if (!CommonUtils2.isEmpty(attVideo.getObjectId())) {
                    return attVideo.getObjectId();
                } else {
                    return "";
                }
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 30) {
            AttMission attMission = attachment.getAtt_mission();
            if (attMission != null) {
                // The mission is keyed by its share URL, not by a numeric id.
                return attMission.getShareUrl();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 22) {
            AttStudyRoom attStudyRoom = attachment.getAtt_bookroom();
            if (attStudyRoom != null) {
                // The study room is keyed by the getpUid() value of its sub-object.
                return attStudyRoom.getpUid();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 31) {
            AttLinker attLinker = attachment.getAtt_linker();
            if (attLinker != null) {
                // Link attachments are keyed by their URL, so two links to the same address
                // produce equal keys.
                return attLinker.getUrl();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 33) {
            AttMapLocation mapLocation = attachment.getAtt_map_location();
            if (mapLocation != null) {
                return mapLocation.getId();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 34) {
            AttCourseCeyan courseCeyan = attachment.getAtt_course_ceyan();
            if (courseCeyan != null) {
                return courseCeyan.getWorkid();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 37) {
            AttBuildSubjectFolder buildSubjectFolder = attachment.getAtt_createSpecialResFile();
            if (buildSubjectFolder != null) {
                // The folder's raw content string serves as its key. getAttachmentTitle parses
                // this same content as JSON to read folderName.
                return buildSubjectFolder.getContent();
            } else {
                return "";
            }
        }  else if (attachment.getAttachmentType() == 36) {
            AttMeeting attMeeting = attachment.getAtt_meeting();
            if (attMeeting != null) {
                return attMeeting.getMeetingID();
            } else {
                return "";
            }
        } else if (attachment.getAttachmentType() == 38) {
            AttDalneTiaFolder attDalneTiaFolder = attachment.getAtt_cloudFolder();
            if (attDalneTiaFolder != null) {
                // From this branch on, the branches have no else. A null sub-object leaves the if
                // chain and reaches the final return "" below, which gives the same result as the
                // explicit else branches above.
                return attDalneTiaFolder.getResid();
            }
        } else if (attachment.getAttachmentType() == 39) {
            AttBook book = attachment.getAtt_book();
            if (book != null) {
                // Books are keyed by getBookSSId().
                return book.getBookSSId();
            }
        } else if (attachment.getAttachmentType() == 40) {
            AttCourseCloneInfo courseCloneInfo = attachment.getAttCourseCloneInfo();
            if (courseCloneInfo != null) {
                return courseCloneInfo.getCourseId();
            }
        } else if (attachment.getAttachmentType() == 41) {
            MicroCourse microCourse = attachment.getAtt_micro_course();
            if (microCourse != null) {
                return microCourse.getUuid();
            }
        } else if (attachment.getAttachmentType() == 43) {
            AttWifiCard wifiCard = attachment.getAtt_ClockIn();
            if (wifiCard != null) {
                // Type 43 is keyed by its getMd5key() value.
                return wifiCard.getMd5key();
            }
        } else if (attachment.getAttachmentType() == 44) {
            AttClassQRCodeInfo wifiCard = attachment.getAtt_class_qrcode_info();
            if (wifiCard != null) {
                // The class QR-code attachment is keyed by its class id.
                return wifiCard.getClazzId();
            }
        } else if (attachment.getAttachmentType() == 45) {
            AttScheduleInfo ca = attachment.getAtt_schedule();
            if (ca != null) {
                // The schedule cid is concatenated with "" to turn it into a string.
                return ca.getCid() + "";
            }
        } else if (attachment.getAttachmentType() == 47) {
            AttTopicFolder attTopicFolder = attachment.getAtt_topicfolder();
            if (attTopicFolder != null) {
                return attTopicFolder.getFolder_uuid();
            }
        } else if (attachment.getAttachmentType() == 52) {
            AttNoticeFolder noticeFolder = attachment.getAtt_noticefile();
            if (noticeFolder != null) {
                return noticeFolder.getUuid();
            }
        } else if (attachment.getAttachmentType() == 48) {
            AttDataFolder attTopicFolder = attachment.getAtt_datafolder();
            if (attTopicFolder != null) {
                // The data folder's id is turned into text the same way as the numeric ids above.
                return attTopicFolder.getFolderId() + "";
            }
        } else if (attachment.getAttachmentType() == 51) {
            AttNoteVideo attNoteVideo = attachment.getAtt_noteVideo();
            if (attNoteVideo != null) {
                // Note videos try objectId2, then objectId, then resid. The + "" on each is a
                // plain string concatenation of values already checked as non-empty.
                if (!CommonUtils2.isEmpty(attNoteVideo.getObjectId2())) {
                    return attNoteVideo.getObjectId2() + "";
                } else if (!CommonUtils2.isEmpty(attNoteVideo.getObjectId())) {
                    return attNoteVideo.getObjectId() + "";
                } else if (!CommonUtils2.isEmpty(attNoteVideo.getResid())) {
                    return attNoteVideo.getResid() + "";
                } else if (!CommonUtils2.isEmpty(attNoteVideo.getSubObjectJsonString())) {
                    // As a last resort the key is the decimal hashCode of the sub-object JSON
                    // string, which may be negative, for example "-1294003". Equal JSON text
                    // always hashes alike, but different text can collide. If all four fields are
                    // empty, control reaches the final "".
                    return attNoteVideo.getSubObjectJsonString().hashCode() + "";
                }
            }
        } else if (attachment.getAttachmentType() == 53) {
            AttCourseDiscuss discuss = attachment.getAtt_course_discuss();
            if (discuss != null) {
                // Course discussions are keyed by their group id.
                return discuss.getGroupId();
            }
        } else if (attachment.getAttachmentType() == 54) {
            AttCourseVideo courseVideo = attachment.getAtt_course_video();
            if (courseVideo != null) {
                // Course chapter videos are keyed by getMid().
                return courseVideo.getMid();
            }
        }
        // Reached for type codes with no branch, such as 5, 9, 11 or 25. Also reached by the later
        // branches when their sub-object is null.
        return "";
    }

    /**
     * Builds a display title by checking the typed sub-objects in a fixed order and reading the
     * first non-null one's name or title field. The type code is not consulted here, except to
     * gate the resource branch. If more than one sub-object is set, the one earlier in the chain
     * decides the title.
     */
    public static String getAttachmentTitle(Attachment attachment) {
        if (attachment == null) {
            return "";
        }
        String title = null;
        // Order matters. A notice sub-object wins over a topic, the topic over a subject, and so
        // on down the chain, whatever getAttachmentType() says.
        if (attachment.getAtt_notice() != null) {
            title = attachment.getAtt_notice().getTitle();
        } else if (attachment.getAtt_topic() != null) {
            title = attachment.getAtt_topic().getTitle();
        } else if (attachment.getAtt_subject() != null) {
            // Category 0 uses the subject title and category 1 the chapter title. Any other
            // category leaves title null, so the category-name fallback below supplies it.
            if (attachment.getAtt_subject().getCategory() == 0) {
                title = attachment.getAtt_subject().getSubjectTitle();
            } else if (attachment.getAtt_subject().getCategory() == 1) {
                title = attachment.getAtt_subject().getChapterTitle();
            }
            // Also catches categories 0 and 1 whose subject or chapter title is empty. For
            // example, a chapter with an empty chapter title shows its category name instead.
            if (TextUtils.isEmpty(title)) {
                title = attachment.getAtt_subject().getCategoryName();
            }
        } else if (attachment.getAtt_note() != null) {
            title = attachment.getAtt_note().getTitle();
        } else if (attachment.getAtt_chat_course() != null) {
            title = attachment.getAtt_chat_course().getTitle();
        } else if (attachment.getAtt_notebook() != null) {
            title = attachment.getAtt_notebook().getName();
        } else if (attachment.getAtt_course() != null) {
            title = attachment.getAtt_course().getCourseName();
        } else if (attachment.getAtt_class_qrcode_info() != null) {
            title = attachment.getAtt_class_qrcode_info().getCourseName();
        } else if (attachment.getAtt_micro_course() != null) {
            title = attachment.getAtt_micro_course().getTitle();
        } else if (attachment.getAtt_dalnetia() != null) {
            title = attachment.getAtt_dalnetia().getName();
        } else if (attachment.getAtt_cloudFolder() != null) {
            title = attachment.getAtt_cloudFolder().getName();
        } else if (attachment.getAtt_resource() != null) {
            // A resource sub-object only yields a title when the type is 11. For any other type
            // the title stays null and ends in the unnamed fallback.
            if (attachment.getAttachmentType() == 11) {
                try {
                    JSONObject contentJson = new JSONObject(attachment.getAtt_resource().getContent());
                    // The content is expected to be a JSON object. optString returns "" when
                    // folderName is missing, and the unnamed fallback then takes over.
                    title = contentJson.optString("folderName");
                } catch (JSONException e) {
                    // Content that is not valid JSON is logged and leaves the title null, so the
                    // attachment still gets a placeholder title instead of failing.
                    e.printStackTrace();
                }
            }
        } else if (attachment.getAtt_createSpecialResFile() != null) {
            try {
                // Reads folderName from the same content string that getAttachmentId returns as
                // this folder's key.
                JSONObject contentJson = new JSONObject(attachment.getAtt_createSpecialResFile().getContent());
                title = contentJson.optString("folderName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (attachment.getAtt_shareTeacherScreen() != null) {
            title = attachment.getAtt_shareTeacherScreen().getTitle();
        } else if (attachment.getAtt_topicfolder() != null) {
            title = attachment.getAtt_topicfolder().getName();
        } else if (attachment.getAtt_datafolder() != null) {
            title = attachment.getAtt_datafolder().getFolderName();
        } else if (attachment.getAtt_group() != null) {
            title = attachment.getAtt_group().getGroupName();
        } else if (attachment.getAtt_user() != null) {
            title = attachment.getAtt_user().getName();
        } else if (attachment.getAtt_chat_group() != null) {
            title = attachment.getAtt_chat_group().getGroupName();
        } else if (attachment.getAtt_web() != null) {
            title = attachment.getAtt_web().getTitle();
        } else if (attachment.getAtt_video() != null) {
            title = attachment.getAtt_video().getFileTitle();
        } else if (attachment.getAtt_map_location() != null) {
            title = attachment.getAtt_map_location().getName();
        } else if (attachment.getAtt_cloudFolder() != null) {
            title = attachment.getAtt_cloudFolder().getName();
        } else if (attachment.getAttCourseCloneInfo() != null) {
            title = attachment.getAttCourseCloneInfo().getCourseName();
        }else if (attachment.getAtt_ClockIn() != null) {
            title = attachment.getAtt_ClockIn().getSubjectTitle();
        }else if (attachment.getAtt_noticefile() != null) {
            title = attachment.getAtt_noticefile().getName();
        }
        // When no title was found, returns 未命名 ("unnamed") followed by the type label from
        // getTypeName. For example, a type-2 note with an empty title shows as 未命名笔记.
        if (CommonUtils2.isEmpty(title)) {
            String tName = getTypeName(attachment);
            if (!CommonUtils2.isEmpty(tName)) {
                String unnameTitle = "未命名" + tName;
                return unnameTitle;
            }
        }
        // Reached with the found title, or with an empty or null title when the type label is also
        // judged empty.
        return title;
    }

    /**
     * Maps the type code to a fixed label. Types 8 and 15 look inside their sub-object to refine
     * the label. Codes without a case get the generic default, and this includes 31, even though
     * getAttachmentId gives that type a URL key.
     */
    public static String getTypeName(Attachment attachment){
        if (attachment == null) {
            return "";
        }
        switch (attachment.getAttachmentType()) {
            case 1:
                return "话题";
            case 2:
                return "笔记";
            case 3:
                return "专题";
            case 4:
                return "报纸";
            case 5:
                return "网络阅读";
            case 6:
                return "期刊";
            case 7:
                return "小组";
            case 8:
                AttNotice attNotice = attachment.getAtt_notice();
                if (attNotice != null) {
                    // The tag is checked before sourceType. A notice tagged homework with
                    // sourceType 1000 is labelled 作业, not 站内信函.
                    if ("topicDiscuss".equals(attNotice.getTag())) {
                        return "写话题";
                    } else if ("homework".equals(attNotice.getTag())) {
                        return "作业";
                    }
                    if (attNotice.getSourceType() == 1000) {
                        return "站内信函";
                    }
                    // Three source types, 4000, 4001 and 4002, share the 审批 label.
                    if (attNotice.getSourceType() == 4000
                            || attNotice.getSourceType() == 4001
                            || attNotice.getSourceType() == 4002) {
                        return "审批";
                    }
                    return "通知";
                }
                // A type-8 attachment without its notice sub-object still gets the plain notice
                // label.
                return "通知";
            case 9:
                return "聊天页";
            case 10:
                return "笔记文件夹";
            case 11:
                return "收藏文件夹";
            case 15:
                AttChatCourse attChatCourse = attachment.getAtt_chat_course();
                if (attChatCourse != null) {
                    // Type 4 is the live case that getAttachmentId keys by liveId. Otherwise the
                    // course's own atypeName is preferred, then its title, then the fixed course
                    // label.
                    if (attChatCourse.getType() == 4) {
                        return "直播";
                    }
                    String atypeName = attChatCourse.getAtypeName();
                    if (!CommonUtils2.isEmpty(atypeName)) {
                        return atypeName;
                    }
                    String title = attChatCourse.getTitle();
                    if (!CommonUtils2.isEmpty(title)) {
                        return title;
                    }
                    return "课程";
                } else {
                    return "课程";
                }
            case 16:
                return "域";
            case 17:
                return "课程";
            case 18:
                return "文件";
            case 19:
                return "红包";
            case 20:
                return "个人信息";
            case 21:
                return "课程信息";
            case 22:
                // Unlike the other cases, this label comes from a string resource through the
                // application held by AppLifecycleManager. That application must be available when
                // the method is called.
                return AppLifecycleManager.getInstance().getApplication().getString(R.string.lib_attachment_common_collection);
            case 23:
                return "群聊";
            case 24:
                return "软件下载";
            case 25:
                return "网页";
            case 26:
                return "录音";
            case 27:
                return "提醒";
            case 29:
                return "视频";
            case 30:
                return "活动";
            case 33:
                return "位置";
            case 34:
                return "测验";
            case 36:
                return "视频会议";
            case 37:
                return "创作专题文件夹";
            case 38:
                return "云盘文件夹";
            case 39:
                return "图书";
            case 40:
                return "课程克隆";
            case 41:
                return "速课";
            case 43:
                return "Wifi打卡";
            case 44:
                return "课程";
            case 45:
                return "待办事项";
            case 46:
                return "屏幕共享";
            case 47:
                return "话题文件夹";
            case 48:
                return "小组资料文件夹";
            case 50:
                return "会议笔记";
            case 51:
                return "视频";
            case 52:
                return "通知文件夹";
            case 53:
                return "讨论";
            case 54:
                return "课程章节视频";
            // Covers every code without a case: for example 12–14, 28, 31, 32, 35, 42 and 49, plus
            // any negative or out-of-range value.
            default:
                return "附件";
        }
    }
    /**
     * Produces the type label from a raw JSON payload instead of an Attachment object. It follows
     * the same cases as getTypeName, but reads sub-objects by their JSON key names. A few labels
     * differ: types 19, 20 and 26, and type 25 is refined by att_web.type. Each case wraps its
     * body in a try that returns the generic label on an exception.
     */
    public static String getTypeNameFromJsonType(int typeJson,JSONObject jsonLoad){
        switch (typeJson) {
            case 1:
                return "话题";
            case 2:
                try {
                    return "笔记";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 3:
                try {
                    return "专题";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 4:
                try {
                    return "报纸";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 5:
                try {
                    return "网络阅读";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 6:
                try {
                    return "期刊";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 7:
                try {
                    return "小组";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 8:
                try {
                    // When jsonLoad is null this call throws. The catch below logs the exception
                    // and the method returns the generic 附件 label.
                    JSONObject jsonType = jsonLoad.optJSONObject("att_notice");
                    if (jsonType != null) {
                        String tag = jsonType.optString("tag");
                        if ("topicDiscuss".equals(tag)) {
                            return "写话题";
                        } else if ("homework".equals(tag)) {
                            return "作业";
                        }
                        // optInt gives 0 when sourceType is missing. A notice with no tag and no
                        // sourceType is therefore labelled 通知.
                        int sourceType = jsonType.optInt("sourceType");
                        if (sourceType == 1000) {
                            return "站内信函";
                        }
                        if (sourceType == 4000
                                || sourceType == 4001
                                || sourceType == 4002) {
                            return "审批";
                        }
                        return "通知";
                    }
                    return "通知";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 9:
                try {
                    return "聊天页";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 10:
                try {
                    return "笔记文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 11:
                try {
                    return "收藏文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 15:
                try {
                    JSONObject jsonType = jsonLoad.optJSONObject("att_chat_course");
                    if (jsonType != null) {
                        // A missing type reads as 0 and so is never treated as live. The atypeName
                        // and title checks use TextUtils.isEmpty, where getTypeName uses
                        // CommonUtils2.isEmpty.
                        int ty = jsonType.optInt("type");
                        if (ty == 4) {
                            return "直播";
                        }
                        String atypeName = jsonType.optString("atypeName");
                        if (!TextUtils.isEmpty(atypeName)) {
                            return atypeName;
                        }
                        String title = jsonType.optString("title");
                        if (!TextUtils.isEmpty(title)) {
                            return title;

                        }
                        return "课程";

                    } else {
                        return "课程";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 16:
                try {
                    return "域";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 17:
                try {
                    return "课程";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 18:
                try {
                    return "文件";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 19:
                try {
                    // The red-packet label depends on the AppConfig.redPacketEnabled flag as read
                    // at call time. When the flag is off, the label is a not-supported message
                    // instead of a type name.
                    return AppConfig.redPacketEnabled ? "云帆红包" : "你所属单位不支持红包";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 20:
                try {
                    // The label for type 20 here differs from the one getTypeName returns for type
                    // 20.
                    return "个人名片";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 21:
                try {
                    return "课程信息";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 22:
                try {
                    return AppLifecycleManager.getInstance().getApplication().getString(R.string.lib_attachment_common_collection);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 23:
                try {
                    return "群聊";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 24:
                try {
                    return "软件下载";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 25:
                try {
                    // Only this case guards against a null jsonLoad, which gives the plain web
                    // label.
                    if(jsonLoad!=null){
                        JSONObject jsonType = jsonLoad.optJSONObject("att_web");
                        if (jsonType != null) {
                            // att_web.type 1 and 2 refine the web label. A missing type reads as 0
                            // and keeps the plain 网页 label.
                            int type = jsonType.optInt("type");
                            if(type==1){
                                return "群公告";
                            }
                            if(type==2){
                                return "聊天记录";
                            }
                        }
                    }
                    return "网页";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 26:
                try {
                    // The label for type 26 here differs from the one getTypeName returns for type
                    // 26.
                    return "音频";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 27:
                try {
                    return "提醒";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 29:
                try {
                    return "视频";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 30:
                try {
                    return "活动";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            // This case returns its label directly, without a try block.
            case 33:
                return "位置";
            case 34:
                try {
                    return "测验";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 36:
                try {
                    return "视频会议";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 37:
                try {
                    return "创作专题文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 38:
                try {
                    return "云盘文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 39:
                try {
                    return "图书";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 40:
                try {
                    return "课程克隆";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 41:
                try {
                    return "速课";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 43:
                try {
                    return "Wifi打卡";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 44:
                try {
                    return "课程";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 45:
                try {
                    return "待办事项";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 46:
                try {
                    return "屏幕共享";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 47:
                try {
                    return "话题文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 48:
                try {
                    return "小组资料文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 50:
                try {
                    return "会议笔记";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 51:
                try {
                    return "视频";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 52:
                try {
                    return "通知文件夹";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 53:
                try {
                    return "讨论";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            case 54:
                try {
                    return "课程章节视频";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "附件";
            // The same generic label as getTypeName's default, also returned for codes such as 12
            // or 31.
            default:
                return "附件";
        }
    }

    /**
     * Parses a JSON string and labels it via getTypeNameFromJson. Text that fails to parse gets 转发
     * instead of the generic attachment label, so callers can tell the parse failure apart from an
     * unknown type.
     */
    public static String getTypeNameFromJsonString(String jsonStr){
        JSONObject jsonObject = null;
        try {
            // A JSONException from parsing skips the return and falls through to 转发 below.
            jsonObject = new JSONObject(jsonStr);
            return getTypeNameFromJson(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when the string could not be parsed as a JSON object.
        return "转发";

    }

    /**
     * Reads the type code from the top-level attachmentType field and passes the whole object on.
     * The per-type cases then read their sub-objects from it, such as att_notice or att_web.
     */
    public static String getTypeNameFromJson(JSONObject jsonLoad){
        // optInt returns 0 when attachmentType is missing or not numeric, and 0 maps to the
        // default 附件 label.
        int typeJson = jsonLoad.optInt("attachmentType");
        return getTypeNameFromJsonType(typeJson,jsonLoad);
    }
}
