/*
 * Turns the app's content objects (notes, topics, groups, notices, cloud-drive files, course
 * subjects, live sessions, web pages and saved resources) into Attachment objects tagged with an
 * integer attachment type. It also builds chat message bodies for images and text, and launches
 * ForwardActivity with the data to forward. createAttachmentFromSourceData is the central
 * dispatcher: it reads SourceData's source type and passes the matching field to one of the create
 * methods, some of which call each other, such as createResourceAttachment routing web content
 * through createWebAttachment. getAttachmentShareUrl works the other way, reading a link back out
 * of an Attachment by its type. The class has no fields, and every method is static.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.mobile.attachment.bean.SourceConfig;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttDalneTiaFolder;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.Att_CourseInfo;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.chat.ConversationInfo;
import com.elnoren.mobile.chat.bean.ChatMessageBody;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.note.ContentItems;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteImage;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.notify.bean.Folders;
import com.elnoren.mobile.opencourse.CourseInfoBean;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.ResLive;
import com.elnoren.mobile.resource.ResMicroCourse;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.resource.ResNotice;
import com.elnoren.mobile.resource.ResTopic;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.ResourceHelper;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.common.AlbumItem;
import com.gartetor.util.StringUtils3;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import app.dalnetia.DalneTiaUrls;
import config.AppConfig;
import app.json.JsonUtils;
import app.content.GsonHolder;
import com.google.gson.reflect.TypeToken;
import app.util4.CommonUtils2;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type number set on each Attachment decides which att_ field readers such as
 * getAttachmentShareUrl look at. A create method and that reader must therefore agree on the
 * number used for a given payload.
 */
public class ForwardAttachmentFactory {

    /**
     * Builds an attachment that points at one chapter inside a subject: subject-level fields come
     * from sourceConfig and chapter-level fields from the web page. Callers are expected to have
     * checked the cataid first, as createWebAttachment does. For a cataid outside the three
     * handled below, the transfer key stays empty and no attachment type is set here.
     */
    public static Attachment createSubjectAttachment(AttWebPage attWebPage, SourceConfig sourceConfig) {
        Attachment attachment = new Attachment();
        AttSubject sub = new AttSubject();
        sub.setSubjectLink(sourceConfig.getSubjectLink());
        sub.setSubjectTitle(sourceConfig.getSubjectTitle());
        sub.setSubjectDescription(sourceConfig.getSourceDetail());
        sub.setSubjectLogo(sourceConfig.getSubjectLogo());
        sub.setChapterLink(attWebPage.getUrl());
        sub.setChapterDescription(attWebPage.getTitle());
        sub.setChapterLogo(attWebPage.getLogo());
        sub.setChapterTitle(attWebPage.getTitle());
        sub.setUnifiedCateID(sourceConfig.getCataid());
        // The transfer key joins a prefix tied to the cataid with the config id and the chapter
        // id; for example, cataid 100000006, id "abc" and chapter "12" give "300000006_abc-12".
        // Each cataid also fixes the attachment type: 100000001 gives 3, 100000006 gives 6 and
        // 100000005 gives 4.
        String transferKey = "";
        if ("100000001".equals(sourceConfig.getCataid())) {
            transferKey = "300000001_" + sourceConfig.getId() + "-" + sourceConfig.getChapterId();
            attachment.setAttachmentType(3);
        } else if ("100000006".equals(sourceConfig.getCataid())) {
            transferKey = "300000006_" + sourceConfig.getId() + "-" + sourceConfig.getChapterId();
            attachment.setAttachmentType(6);
        } else if ("100000005".equals(sourceConfig.getCataid())) {
            transferKey = "300000005_" + sourceConfig.getId() + "-" + sourceConfig.getChapterId();
            attachment.setAttachmentType(4);
        }

        sub.setTransferKey(transferKey);

        // Category 1 makes getAttachmentShareUrl return the chapter link rather than the subject
        // link for this attachment.
        sub.setCategory(1); //章节

        // The settings carry the page's own source config and toolbar type into the subject, so
        // these values are not lost when the page is turned into a subject.
        SubjectSettings settings = new SubjectSettings();
        settings.setSourceConfig(attWebPage.getSourceConfig());
        settings.setToolbarType(attWebPage.getToolbarType());
        sub.setSettings(settings);

        attachment.setAtt_subject(sub);
        return attachment;
    }

    /**
     * Wraps the page unchanged as a type-25 attachment, whose share URL getAttachmentShareUrl
     * reads from the page's url.
     */
    public static Attachment createWebPageAttachment(AttWebPage attWebPage) {
        Attachment attachment = new Attachment();
        attachment.setAtt_web(attWebPage);
        attachment.setAttachmentType(25);
        return attachment;
    }

    /**
     * Produces a type-38 folder attachment by serialising the cloud entry to JSON and reading it
     * back as AttDalneTiaFolder, so the folder receives only the JSON-mapped fields the two
     * classes share.
     */
    public static Attachment createCloudFolderAttachment(DalneTiaFile1 folder) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(38);
        attachment.setAtt_cloudFolder(JsonUtils.fromJson(JsonUtils.toJson(folder), AttDalneTiaFolder.class));
        return attachment;
    }

    /**
     * Casts the resource contents to ResMicroCourse, so it must only be called for micro-course
     * resources; any other content class throws ClassCastException. Null contents give an empty
     * MicroCourse through convertToMicroCourse.
     */
    public static Attachment createMicroCourseAttachmentFromResource(Resource resource) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(41);
        attachment.setAtt_micro_course(convertToMicroCourse((ResMicroCourse) resource.getContents()));
        return attachment;
    }

    /**
     * Reads a micro course from the "content" value inside a JSON wrapper. Empty input or an empty
     * content value returns null. A malformed wrapper is printed, and the type-41 attachment is
     * then returned without a micro course.
     */
    public static Attachment createMicroCourseAttachmentFromJson(String subjectJson) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(41);
        if (StringUtils3.isEmpty(subjectJson)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(subjectJson);
            // optString returns the JSON text of an embedded object as well, so content may be
            // either a nested object or a string holding one; Gson then parses that text on its
            // own.
            String contentJson = jsonObject.optString("content");
            if (StringUtils3.isEmpty(contentJson)) {
                return null;
            } else {
                MicroCourse microCourse = GsonHolder.gson().fromJson(contentJson, MicroCourse.class);
                attachment.setAtt_micro_course(microCourse);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Always returns null, so callers must treat the result as no attachment rather than as an
     * empty one.
     */
    public static Attachment createEmptyAttachment() {
        return null;
    }

    /**
     * Builds an image chat body that honours the item's upload-original choice. It returns null
     * when the item is null, when its path is empty, or when the path is not an existing regular
     * file, such as a directory or a deleted file, so callers must check for null before sending.
     */
    public static ChatMessageBody buildImageMessage(AlbumItem item) {
        if (item == null || StringUtils3.isEmpty(item.getMediaPath())) {
            return null;
        }
        File imgFile = new File(item.getMediaPath());
        if (!imgFile.isFile()) {
            return null;
        }

        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody emImageMessageBody = new EMImageMessageBody(imgFile);
        emImageMessageBody.setSendOriginalImage(item.isUploadOriginal());
        chatMessageBody.setMessageBody(emImageMessageBody);
        return chatMessageBody;
    }

    /**
     * Does the same job as buildImageMessage for a bare path, with the same null rules, except
     * that sending the original image is always switched on.
     */
    public static ChatMessageBody buildImageMessageFromPath(String imgPath) {
        if (StringUtils3.isEmpty(imgPath)) {
            return null;
        }

        File imgFile = new File(imgPath);
        if (!imgFile.isFile()) {
            return null;
        }

        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(EMMessage.Type.IMAGE);
        EMImageMessageBody emImageMessageBody = new EMImageMessageBody(imgFile);
        emImageMessageBody.setSendOriginalImage(true);
        chatMessageBody.setMessageBody(emImageMessageBody);
        return chatMessageBody;
    }

    /**
     * Wraps the text in a TXT chat body without any check on the text.
     */
    public static ChatMessageBody buildTextMessage(String text) {
        ChatMessageBody chatMessageBody = new ChatMessageBody();
        chatMessageBody.setType(EMMessage.Type.TXT);
        EMTextMessageBody emImageMessageBody = new EMTextMessageBody(text);
        chatMessageBody.setMessageBody(emImageMessageBody);
        return chatMessageBody;
    }

    /**
     * Starts the forward screen without waiting for a result; the launch methods treat request
     * code 0 as meaning no result.
     */
    public static void startForward(Context context, int mode, final SourceData sourceData, final ArrayList<Attachment> attachments) {
        startForwardWithCode(context, mode, sourceData, attachments, 0);
    }

    /**
     * Launches ForwardActivity from a fragment, with the source data, mode and attachment list in
     * one bundle. A non-zero request code goes through the fragment's startActivityForResult, so
     * the result comes back to this fragment; 0 starts the activity plainly. The intent is built
     * from fragment.getContext(), so the fragment must be attached.
     */
    public static void startForwardFromFragmentWithCode(Fragment fragment, int mode, final SourceData sourceData, final ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(fragment.getContext(), ForwardActivity.class);
        Bundle bundle = new Bundle();
        // ForwardActivity receives the payload under the keys "sourceData", "forwardMode" and
        // "attachments". The attachment list is null for the single-item helpers below.
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", mode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        if (requestCode != 0) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            fragment.startActivity(intent);
        }
    }

    /**
     * Context-based launcher used by most helpers below. A context that is not an Activity cannot
     * start an activity for a result, so it gets FLAG_ACTIVITY_NEW_TASK, which Android requires
     * when starting from outside an activity, and the request code is dropped. An Activity uses
     * startActivityForResult only for a non-zero request code.
     */
    public static void startForwardWithCode(Context context, int mode, final SourceData sourceData, final ArrayList<Attachment> attachments, int requestCode) {
        Intent intent = new Intent(context, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", mode);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (requestCode != 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Works like startForwardWithCode but also passes loadType under "dynamic_loadType". The
     * Activity versus non-Activity branching and the meaning of request code 0 are copied from
     * that method.
     */
    public static void startForwardWithLoadType(Context context, int mode, final SourceData sourceData, final ArrayList<Attachment> attachments, int requestCode, int loadType) {
        Intent intent = new Intent(context, ForwardActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("sourceData", sourceData);
        bundle.putInt("forwardMode", mode);
        bundle.putInt("dynamic_loadType", loadType);
        bundle.putParcelableArrayList("attachments", attachments);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (requestCode != 0) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                context.startActivity(intent);
            }
        }
    }

    /**
     * Forwards one item described only by sourceData: mode 0, a null attachment list and no
     * result.
     */
    public static void startForwardSingle(final Context context, final SourceData sourceData) {
        startForwardWithCode(context, 0, sourceData, null, 0);
    }

    /**
     * Works like startForwardSingle, but passes requestCode so that an Activity caller gets a
     * result when the code is non-zero.
     */
    public static void startForwardSingleForResult(final Context context, final SourceData sourceData, int requestCode) {
        startForwardWithCode(context, 0, sourceData, null, requestCode);
    }

    /**
     * Mode is fixed at 0; the caller chooses only the attachments, the request code and the load
     * type.
     */
    public static void startForwardWithLoadTypeForResult(final Context context, final SourceData sourceData, final ArrayList<Attachment> attachments, int requestCode, int loadType) {
        startForwardWithLoadType(context, 0, sourceData, attachments, requestCode, loadType);
    }

    /**
     * Fragment launcher with no result, for any mode and attachment list.
     */
    public static void startForwardFromFragment(final Fragment fragment, int mode, final SourceData sourceData, final ArrayList<Attachment> attachments) {
        startForwardFromFragmentWithCode(fragment, mode, sourceData, attachments, 0);
    }

    /**
     * Fragment version of startForwardSingle: mode 0, no attachment list and no result.
     */
    public static void startForwardFromFragmentSingle(final Fragment fragment, final SourceData sourceData) {
        startForwardFromFragmentWithCode(fragment, 0, sourceData, null, 0);
    }

    /**
     * Fragment version of startForwardSingleForResult; for a non-zero requestCode the result is
     * delivered to the fragment.
     */
    public static void startForwardFromFragmentSingleForResult(final Fragment fragment, final SourceData sourceData, int requestCode) {
        startForwardFromFragmentWithCode(fragment, 0, sourceData, null, requestCode);
    }

    /**
     * Uses mode 0, no attachments and request code 0, so this never waits for a result.
     */
    public static void startForwardWithLoadTypeSingle(final Context context, final SourceData sourceData, int loadType) {
        startForwardWithLoadTypeForResult(context, sourceData, null, 0, loadType);
    }

    /**
     * Forwards a class invitation as source type 44, which createAttachmentFromSourceData turns
     * into a class QR code attachment. A null course or code makes this method do nothing. The
     * class id comes from the code and the course details come from the course.
     */
    public static void startCourseQrCodeForward(Context context, Course course, CourseQrCode code) {
        if (course == null || code == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(44);
        AttClassQRCodeInfo attClassQRCodeInfo = new AttClassQRCodeInfo();
        attClassQRCodeInfo.setClazzId(code.getId());
        attClassQRCodeInfo.setInvitecode(code.getInvitecode());
        // The invite code is URL-encoded as UTF-8 before it goes into the participate URL, so
        // characters such as spaces or '&' stay inside the code. Any failure here, including a
        // null invite code, is printed, and the info is still forwarded, without a url.
        try {
            attClassQRCodeInfo.setUrl(ApiUrls.toParticipateClassUrl(URLEncoder.encode(code.getInvitecode(), "UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        attClassQRCodeInfo.setCourseId(course.id);
        attClassQRCodeInfo.setCourseLogo(course.imageurl);
        attClassQRCodeInfo.setCourseName(course.name);
        attClassQRCodeInfo.setCourseTeacher(course.teacherfactor);
        attClassQRCodeInfo.setCourseDescription(course.description);
        sourceData.setAttClassQRCodeInfo(attClassQRCodeInfo);

        startForwardSingle(context, sourceData);
    }

    /**
     * Forwards a course clone offer as source type 40 with the clone JSON attached, through
     * startForwardSingleForResult so that an Activity caller with a non-zero requestCode gets the
     * outcome. There is no null check, so course must be non-null.
     */
    public static void startCourseCloneForward(Context context, Course course, CourseCloneJson cloneJson, int requestCode) {
        SourceData sourceData = new SourceData();
        AttCourseCloneInfo attCourseCloneInfo = new AttCourseCloneInfo();
        attCourseCloneInfo.setCourseId(course.id);
        attCourseCloneInfo.setCourseName(course.name);
        attCourseCloneInfo.setCourseLogo(course.imageurl);
        attCourseCloneInfo.setCourseTeacher(course.teacherfactor);
        attCourseCloneInfo.setCourseDescription(course.description);
        attCourseCloneInfo.setCloneJson(cloneJson);
        sourceData.setAttCourseCloneInfo(attCourseCloneInfo);
        sourceData.setSourceType(40);

        startForwardSingleForResult(context, sourceData, requestCode);
    }

    /**
     * Forwards one picture in mode 2, carrying both the local path and the remote URL. The picture
     * list travels on SourceData and the attachment list stays null.
     */
    public static void startPictureForward(Activity activity, String localPath, String url, int requestCode) {
        List<ForwardPictureInfo> picInfoList = new ArrayList<>();
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(localPath);
        pictureInfo.setImgUrl(url);
        picInfoList.add(pictureInfo);

        SourceData sourceData = new SourceData();
        sourceData.setPictureInfoList(picInfoList);
        startForwardWithCode(activity, 2, sourceData, null, requestCode);
    }

    /**
     * Builds the external download URL for a cloud file. It returns null when the file is a video
     * while AppConfig.isVideoDisabled is set, and also when any step throws.
     */
    public static String buildDalneTiaFileUrl(AttDalneTiaFile file) {
        try {
            //判断是否为视频类型
            if (DalneTiaFileUtils.isVideoAttachment(file)
                    && AppConfig.isVideoDisabled) {
                return null;
            }

            // The resource id replaces the file id whenever it is not blank; for example, fileId
            // "f1" with resid "r9" yields a URL for "r9".
            String fileId = file.getFileId();

            String resid = file.getResid();
            if(!StringUtils3.isBlank(resid)){
                fileId = resid;
            }

            // The name is URL-encoded as UTF-8, so "my notes.pdf" becomes "my+notes.pdf". An empty
            // or null name is passed on unencoded.
            String name = file.getName();
            if (!StringUtils3.isEmpty(name)) {
                name = URLEncoder.encode(name, "utf-8");
            }

            return DalneTiaUrls.getExternalFileUrlWithName(fileId, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the link to share for an attachment, chosen by its type. A null attachment, a type
     * not listed and a missing payload all give null. Each branch reads only the att_ field that
     * the matching create method fills; for example, type 18 reads att_dalnetia and builds its URL
     * with buildDalneTiaFileUrl.
     */
    public static String getAttachmentShareUrl(Attachment attachment) {
        if (null != attachment) {
            int type = attachment.getAttachmentType();
            if (type == 1) {
                if (attachment.getAtt_topic() == null) {
                    return null;
                }
                return attachment.getAtt_topic().getShareUrl();
            } else if (type == 2) {
                if (attachment.getAtt_note() == null) {
                    return null;
                }
                return attachment.getAtt_note().getShareUrl();
            } else if (type == 3) {
                AttSubject subject = attachment.getAtt_subject();
                if (subject == null) {
                    return null;
                }
                // Category 0 is a whole subject and returns the subject link. Any other category,
                // such as the 1 set by createSubjectAttachment, returns the chapter link.
                if (subject.getCategory() == 0) {
                    return subject.getSubjectLink();
                } else {
                    //章节信息
                    return subject.getChapterLink();
                }
            } else if (type == 6 || type == 5
                    || type == 4) {
                // Types 4, 5 and 6 make the same subject-or-chapter choice as type 3, but a
                // settings level above 200 suppresses sharing and returns null; a level of exactly
                // 200 still shares. These types expect the subject to carry settings.
                AttSubject subject = attachment.getAtt_subject();
                if (subject == null) {
                    return null;
                }
                if(subject.getSettings().getLevel()>200){
                    return null;
                }
                if (subject.getCategory() == 0) {
                    return subject.getSubjectLink();
                } else {
                    //章节信息
                    return subject.getChapterLink();
                }
            } else if (type == 16) {
                Region subject = attachment.getAtt_region();
                return subject != null ? subject.getAppUrl() : null;
            } else if (type == 17) {
                AttCourse subject = attachment.getAtt_course();
                return subject != null ? subject.getKnowledgeUrl() : null;
            } else if (type == 8) {
                return attachment.getAtt_notice() != null ? attachment.getAtt_notice().getShareUrl() : null;
            } else if (type == 24) {
                return attachment.getAtt_appdownload() != null ? attachment.getAtt_appdownload().getDownloadUrl() : null;
            } else if (type == 7) {
                return attachment.getAtt_group() != null ? attachment.getAtt_group().getShareUrl() : null;
            } else if (type == 15) {
                // Only chat courses of type 4, the type the live builders in this class set, have
                // a share URL here. getLiveChatCourseUrl then chooses between a live link and a
                // share page.
                if (attachment.getAtt_chat_course() == null || attachment.getAtt_chat_course().getType() != 4) {
                    return null;
                }
                return getLiveChatCourseUrl(attachment);
            } else if (type == 25) {
                AttWebPage webPage = attachment.getAtt_web();
                return webPage != null ? webPage.getUrl() : null;
            } else if (type == 18) {
                AttDalneTiaFile file = attachment.getAtt_dalnetia();
                return file != null ? buildDalneTiaFileUrl(file) : null;
            } else if (type == 38) {
                return null;
            } else if (type == 39) {
                AttBook attBook = attachment.getAtt_book();
                return attBook != null ? attBook.getBookUrl() : null;
            } else if (type == 41) {
                MicroCourse microCourse = attachment.getAtt_micro_course();
                return microCourse != null ? microCourse.getUrl() : null;
            } else if (type == 44) {
                AttClassQRCodeInfo qrCodeInfo = attachment.getAtt_class_qrcode_info();
                return qrCodeInfo != null ? qrCodeInfo.getUrl() : null;
            } else if (type == 50) {
                MeetingNote meetingNote = attachment.getAtt_meeting_note();
                return meetingNote != null ? meetingNote.getShareurl() : null;
            }
        }
        return null;
    }

    /**
     * Reads LiveParams from the chat course. With no master live id, it builds a share page from
     * the stream name and vdoid; otherwise it links straight to the live session by its id. A
     * missing attachment, chat course or set of params gives null.
     */
    public static String getLiveChatCourseUrl(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        AttChatCourse chatCourse = attachment.getAtt_chat_course();
        if (chatCourse == null) {
            return null;
        }
        LiveParams liveParams = chatCourse.getLiveParams(LiveParams.class);
        if (liveParams != null) {
            String masterLiveId = liveParams.getLiveId();
            if (StringUtils3.isEmpty(masterLiveId)) {// 打开分享直播的page页
                return ApiUrls.buildLiveSharePageUrl(liveParams.getStreamName(), liveParams.getVdoid());
            } else {
                return ApiUrls.getLiveUrl(masterLiveId);
            }
        } else {
            return null;
        }
    }

    /**
     * Wraps live parameters as a type-15 chat course whose description holds the whole parameter
     * set as a map rather than as typed fields.
     */
    public static Attachment createLiveAttachment(LiveParams liveParams, String classCourseName) {
        AttChatCourse chatCourse = new AttChatCourse();
        String liveJsonString = GsonHolder.gson().toJson(liveParams);
        // A TypeToken token keeps the HashMap<String, Object> target for Gson; the description
        // is the JSON form of liveParams.
        HashMap<String, Object> chatCourseDescription = GsonHolder.gson().fromJson(liveJsonString, new TypeToken<HashMap<String, Object>>() {
        }.getType());
        chatCourse.setDescription(chatCourseDescription);
        // A missing title falls back to the literal "直播", and a missing class course name falls
        // back to an empty subtitle, so neither value is ever null.
        String chatCourseTitle = liveParams.getLiveTitle();
        if (StringUtils3.isEmpty(chatCourseTitle)) {
            chatCourseTitle = "直播";
        }
        chatCourse.setTitle(chatCourseTitle);
        chatCourse.setSubTitle(StringUtils3.isEmpty(classCourseName) ? "" : classCourseName);
        // Type 4 is the chat course type that getAttachmentShareUrl requires before it builds a
        // URL for a type-15 attachment. The logo prefers the cover image and falls back to
        // ApiUrls.liveImageUrl().
        chatCourse.setType(4);
        chatCourse.setToolbarType(2);
        chatCourse.setLogo(CommonUtils2.isNotBlank(liveParams.getCoverImgUrl())
                ? liveParams.getCoverImgUrl() : ApiUrls.liveImageUrl());

        Attachment attachment = new Attachment();
        attachment.setAtt_chat_course(chatCourse);
        attachment.setAttachmentType(15);
        return attachment;
    }

    /**
     * Accepts any Note. A NoteInfo is used as it is, while a plain Note is converted and stamped
     * with the given account as its creator, so account must be non-null on that path. Both paths
     * end in createNoteInfoAttachment.
     */
    public static Attachment createNoteAttachment(Context context, Note note, Account account) {
        if (note instanceof NoteInfo) {
            return createNoteInfoAttachment(context, (NoteInfo) note);
        } else {
            NoteInfo noteInfo = NoteInfo.convertFromNote2(note);
            noteInfo.setCreaterId(account.getUid());
            noteInfo.setCreaterPuid(account.getPuid());
            noteInfo.setCreaterName(account.getName());
            noteInfo.setCreaterPic(account.getPic());
            return createNoteInfoAttachment(context, noteInfo);
        }

    }

    /**
     * Builds a type-2 note preview: share link, creator, a shortened title and text, and up to
     * nine image URLs.
     */
    public static Attachment createNoteInfoAttachment(Context context, NoteInfo noteInfo) {
        AttNote attNote = new AttNote();
        // When the note has no share URL, one is generated from its cid and written back onto
        // noteInfo itself, so the caller's object changes too.
        if (StringUtils3.isEmpty(noteInfo.getShareUrl())) {
            noteInfo.setShareUrl(String.format("https://share.example/share/%s?t=3", noteInfo.getCid()));
        }
        attNote.setShareUrl(noteInfo.getShareUrl());
        attNote.setCreatorId(noteInfo.getCreaterId());
        attNote.setCreaterPuid(noteInfo.getCreaterPuid());
        attNote.setCreatorName(noteInfo.getCreaterName());
        // The attachment's create time is taken from the note's update time.
        attNote.setCreateTime(noteInfo.getUpdateTime());
        attNote.setCreatorAvatar(noteInfo.getCreaterPic());
        attNote.setCid(noteInfo.getCid());
        attNote.setIsRtf(noteInfo.getIsRtf());
        attNote.setExtension(noteInfo.getExtension());
        // Title and text are trimmed. Anything longer than 50 UTF-16 units is then cut at the
        // offset of its 45th code point, which keeps surrogate pairs whole; for example, a
        // 60-character plain title becomes 45 characters. If a long string holds fewer than 45
        // code points, offsetByCodePoints throws, the catch prints the error, and the trimmed text
        // is kept in full.
        String title = noteInfo.getTitle();
        if (!StringUtils3.isEmpty(title)) {
            title = title.trim();
        }
        if (title != null && title.length() > 50) {
            try {
                title = StringUtils3.substring(title, 0, title.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attNote.setTitle(title);
        // ContentItems parses the note's content to supply the plain text, and also supplies the
        // images when the note carries no image list of its own.
        ContentItems contentItems = new ContentItems(context);
        contentItems.setContentText(noteInfo);
        String text = contentItems.getTxtContentText();
        if (!StringUtils3.isEmpty(text)) {
            text = text.trim();
        }
        if (text != null && text.length() > 50) {
            try {
                text = StringUtils3.substring(text, 0, text.offsetByCodePoints(0, 45));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        attNote.setContentTxt(text);
        //images
        ArrayList<String> images = new ArrayList<>();
        // Blank image URLs are skipped and not counted. The loop stops once nine URLs have been
        // added, because 9 is the first index above 8. If both image sources are null, no image
        // list is set; an empty source sets an empty list.
        List<NoteImage> noteImages = noteInfo.getImgs();
        if (noteImages == null || noteImages.isEmpty()) {
            noteImages = contentItems.getAllNoteImages();
        }
        if (noteImages != null) {
            int imageIndex = 0;
            for (NoteImage imgData : noteImages) {
                if (StringUtils3.isBlank(imgData.getImgUrl())) {
                    continue;
                }
                if (imageIndex > 8) {
                    break;
                }
                images.add(imgData.getImgUrl());
                imageIndex += 1;
            }
            attNote.setImages(images);
        }

        Attachment att = new Attachment();
        att.setAttachmentType(2);
        att.setAtt_note(attNote);
        return att;
    }

    /**
     * Copies cover, insert time, puid, title, url and uuid. A null input yields an empty
     * MicroCourse rather than null.
     */
    public static MicroCourse convertToMicroCourse(ResMicroCourse resMicroCourse) {
        MicroCourse microCourse = new MicroCourse();
        if (resMicroCourse != null) {
            microCourse.setCover(resMicroCourse.getCover());
            microCourse.setInsertTime(resMicroCourse.getInsertTime());
            microCourse.setPuid(resMicroCourse.getPuid());
            microCourse.setTitle(resMicroCourse.getTitle());
            microCourse.setUrl(resMicroCourse.getUrl());
            microCourse.setUuid(resMicroCourse.getUuid());
        }

        return microCourse;
    }

    /**
     * Copies the reminder into a type-27 attachment, with the reminder's id becoming remindId;
     * remindBean must be non-null.
     */
    public static Attachment createRemindAttachment(RemindBean remindBean) {
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(27);
        AttRemind att = new AttRemind();
        att.setHappenTime(remindBean.getHappenTime());
        att.setRemindContent(remindBean.getRemindContent());
        att.setRemindId(remindBean.getId());
        att.setCreatTime(remindBean.getCreatTime());
        att.setRemindTime(remindBean.getRemindTime());
        attachment.setAtt_remind(att);
        return attachment;
    }

    /**
     * Wraps the download object as type 24, whose share URL getAttachmentShareUrl reads from its
     * download url.
     */
    public static Attachment createAppDownloadAttachment(AppDownLoadObj appDownLoadObj) {
        Attachment att = new Attachment();
        att.setAttachmentType(24);
        att.setAtt_appdownload(appDownLoadObj);
        return att;
    }

    /**
     * Builds a type-23 chat group attachment; createConversationAttachment builds the same type
     * from a conversation.
     */
    public static Attachment createChatGroupAttachment(AttChatGroup attChatGroup) {
        Attachment att = new Attachment();
        att.setAtt_chat_group(attChatGroup);
        att.setAttachmentType(23);
        return att;
    }

    /**
     * Builds the type-44 attachment that createAttachmentFromSourceData produces for the info sent
     * by startCourseQrCodeForward.
     */
    public static Attachment createClassQrCodeAttachment(AttClassQRCodeInfo attClassQRCodeInfo) {
        Attachment att = new Attachment();
        att.setAttachmentType(44);
        att.setAtt_class_qrcode_info(attClassQRCodeInfo);
        return att;
    }

    /**
     * Builds the type-40 attachment that createAttachmentFromSourceData produces for the info sent
     * by startCourseCloneForward.
     */
    public static Attachment createCourseCloneAttachment(AttCourseCloneInfo attCourseCloneInfo) {
        Attachment att = new Attachment();
        att.setAttachmentType(40);
        att.setAttCourseCloneInfo(attCourseCloneInfo);
        return att;
    }

    /**
     * Builds a study room attachment of type 22.
     */
    public static Attachment createStudyRoomAttachment(AttStudyRoom attStudyRoom) {
        Attachment att = new Attachment();
        att.setAtt_bookroom(attStudyRoom);
        att.setAttachmentType(22);
        return att;
    }

    /**
     * Chooses between a subject attachment and a plain web page. A page becomes a subject
     * attachment only when its source config has one of the three subject cataids and both a
     * subject link and a subject title. Everything else, including a page with no source config,
     * stays type 25. Any exception, such as from a null page, returns null.
     */
    public static Attachment createWebAttachment(AttWebPage attWebPage) {
        try {
            SourceConfig sourceConfig = attWebPage.getSourceConfig();
            if (sourceConfig != null) {
                if ("100000001".equals(sourceConfig.getCataid())
                        || "100000006".equals(sourceConfig.getCataid())
                        || "100000005".equals(sourceConfig.getCataid())) {
                    if (CommonUtils2.isEmpty(sourceConfig.getSubjectLink()) //学习情Link
                            || CommonUtils2.isEmpty(sourceConfig.getSubjectTitle())) { //学习情title
                        return createWebPageAttachment(attWebPage);
                    }
                    return createSubjectAttachment(attWebPage, sourceConfig);
                }
            }
            return createWebPageAttachment(attWebPage);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a user card attachment of type 20.
     */
    public static Attachment createUserAttachment(UserForwordInfo userForwordInfo) {
        Attachment attachment = new Attachment();
        attachment.setAtt_user(userForwordInfo);
        attachment.setAttachmentType(20);
        return attachment;
    }

    /**
     * Turns a chat conversation into a type-23 chat group using its id and title. The picture list
     * is copied into a new ArrayList, so later changes to the conversation's list do not reach the
     * attachment; a null list throws here.
     */
    public static Attachment createConversationAttachment(ConversationInfo conversationInfo) {
        Attachment attachment = new Attachment();
        AttChatGroup attChatGroup = new AttChatGroup();
        attChatGroup.setGroupId(conversationInfo.getId());
        attChatGroup.setGroupName(conversationInfo.getTitle());
        attChatGroup.setListPic(new ArrayList<>(conversationInfo.getListPic()));
        attachment.setAtt_chat_group(attChatGroup);
        attachment.setAttachmentType(23);
        return attachment;
    }

    /**
     * Converts a cloud-drive entry into an attachment; cloudFile must be non-null, because
     * isIsfile is called on it first.
     */
    public static Attachment createDalneTiaAttachment(DalneTiaFile1 cloudFile) {
        AttDalneTiaFile file = new AttDalneTiaFile();
        Attachment attachment = new Attachment();
        // Files become type 18 and folders become type 38. The folder copy goes through a JSON
        // round trip into AttDalneTiaFolder.
        if (cloudFile.isIsfile()) {
            try {
                // The suffix comes from the entry itself, or else from the text after the last dot
                // in the name: "report.final.pdf" gives "pdf", and "README" gives no suffix.
                String name = cloudFile.getName();
                if (!StringUtils3.isEmpty(cloudFile.getSuffix())) {
                    file.setSuffix(cloudFile.getSuffix());
                } else if (!StringUtils3.isEmpty(name) && name.lastIndexOf(".") != -1) {
                    file.setSuffix(name.substring(name.lastIndexOf(".") + 1));
                }
                file.setModtime(cloudFile.getUploadDate());
                file.setName(cloudFile.getName());
                file.setDownPath(cloudFile.getDownUrl());
                // The size string is parsed as a number only to build the readable fileSize, while
                // the original string is kept in size. A non-numeric size throws, and the catch
                // then leaves the attachment with neither a type nor a file set.
                if (!StringUtils3.isEmpty(cloudFile.getSize())) {
                    file.setFileSize(FileSizeFormatter.format(Double.parseDouble(cloudFile.getSize())));
                }
                file.setSize(cloudFile.getSize());
                file.setIsfile(cloudFile.isIsfile());
                // The object id fills both fileId and objectId, and the whole entry is kept as
                // Gson JSON in infoJsonStr.
                file.setFileId(cloudFile.getObjectId());
                file.setObjectId(cloudFile.getObjectId());
                file.setThumbnail(cloudFile.getThumbnail());
                file.setInfoJsonStr(GsonHolder.gson().toJson(cloudFile));
                file.setPuid(cloudFile.getPuid());
                file.setResid(cloudFile.getResid());
                file.setPreview(cloudFile.getPreview());
                // When an object id exists, parentPath is replaced by the JSON {"objectId":"<id>"}
                // unless it already contains "objectId"; for example, objectId "x1" with
                // parentPath "/docs" gives {"objectId":"x1"}. With a blank object id, the parent
                // path passes through unchanged.
                String parentPath = cloudFile.getParentPath();
                String objectId = cloudFile.getObjectId();
                if (!StringUtils3.isBlank(objectId)) {
                    JSONObject jo = new JSONObject();
                    jo.put("objectId", objectId);
                    if (StringUtils3.isBlank(parentPath)) {
                        parentPath = jo.toString();
                    } else {
                        if (!parentPath.contains("objectId")) {
                            parentPath = jo.toString();
                        }
                    }
                }
                file.setParentPath(parentPath);
                file.setExtinfo(cloudFile.getExtinfo());
                file.setDuration(cloudFile.getDuration());
                file.setCrc(cloudFile.getCrc());
                file.setIsMirror(cloudFile.getIsMirror());
                file.setFid(cloudFile.getFid());
                file.setMirrorConfig(cloudFile.getMirrorConfig());
                attachment.setAttachmentType(18);
                attachment.setAtt_dalnetia(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            attachment.setAtt_cloudFolder(JsonUtils.fromJson(JsonUtils.toJson(cloudFile), AttDalneTiaFolder.class));
            attachment.setAttachmentType(38);
        }

        return attachment;
    }

    /**
     * Builds a type-7 group card, or null for a null group. The logo list is the group's photo
     * list when there is one; otherwise it is a one-entry list with logo_img's URL, which then
     * needs logo_img to be set.
     */
    public static Attachment createGroupAttachment(Group group) {
        if (group == null) {
            return null;
        }
        AttGroupInfo attGroupInfo = new AttGroupInfo();
        attGroupInfo.setGroupId(group.getId());
        attGroupInfo.setGroupName(group.getName());
        attGroupInfo.setBbsId(group.getBbsid());
        attGroupInfo.setShareUrl(group.getShareUrl());

        if (group.getPhotoList() != null) {
            attGroupInfo.setGroupLogo(group.getPhotoList());
        } else {
            List<String> avatarList = new ArrayList<>();
            avatarList.add(group.getLogo_img().getImgUrl());
            attGroupInfo.setGroupLogo(avatarList);
        }
        attGroupInfo.setCreateTime(group.getCreateTime());
        attGroupInfo.setCreatorId(group.getCreaterId());
        attGroupInfo.setCreatorLogo(group.getLogo());
        attGroupInfo.setCreatorName(group.getCreateRealName());
        attGroupInfo.setInviteCode(group.getInviteCode());
        attGroupInfo.setCtype(group.getCtype());
        attGroupInfo.setIntroduce(group.getIntroduce());

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(7);
        attachment.setAtt_group(attGroupInfo);
        return attachment;
    }

    /**
     * Builds a type-1 topic preview. When the topic has a topic body, id, uuid, author, time,
     * title, content and images come from the body; otherwise they come from the topic. All steps
     * run in one try, so an exception is printed and the attachment is returned as type 1,
     * possibly without its topic.
     */
    public static Attachment createTopicAttachment(Topic topic) {
        Attachment attachment = new Attachment();
        try {
            attachment.setAttachmentType(1);

            AttTopic attTopic = new AttTopic();

            // 链接信息
            attTopic.setShareUrl(topic.getShareUrl());

            // Group信息
            Group group = topic.getGroup();
            // A topic without a group gets a placeholder group whose id and bbsid are "-1", so the
            // attached group is never null.
            if (group == null) {
                group = new Group();
                group.setId("-1");
                group.setBbsid("-1");
            }

            AttGroup attGroup = new AttGroup();
            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());

            attTopic.setCreatorPId(topic.getCreate_puid());

            // The avatar list uses logo_img's URL when it is not blank, and otherwise the whole
            // photo list. When neither yields anything, no avatar list is set.
            List<String> avatars = new ArrayList<>();
            if (group.getLogo_img() != null) {
                String url = group.getLogo_img().getImgUrl();
                if (!StringUtils3.isBlank(url)) {
                    avatars.add(url);
                }
            }
            if (avatars.isEmpty()) {
                List<String> photoList = group.getPhotoList();
                if (photoList != null && !photoList.isEmpty()) {
                    avatars.addAll(photoList);
                }
            }
            if (!avatars.isEmpty())
                attGroup.setAvatars(avatars);
            attGroup.setCreatorId(group.getCreaterId());
            attGroup.setCreatorName(group.getCreateRealName());
            attGroup.setCreateTime(group.getCreateTime());

            // Appending "" turns the uuid into a string, so a null uuid becomes the text "null";
            // the creator id below is converted the same way.
            attTopic.setUuid((topic.getTopicBody() == null ? topic.getUuid() : topic.getTopicBody().getUuid()) + "");

            attTopic.setAtt_group(attGroup);
            // 作者信息
            attTopic.setCreatorId((topic.getTopicBody() == null ? topic.getCreaterId() : topic.getTopicBody().getCreaterId()) + "");
            attTopic.setCreatorName(topic.getTopicBody() == null ? topic.getCreaterName() : topic.getTopicBody().getCreaterName());

            if (!StringUtils3.isBlank(topic.getTopicBody() == null ? topic.getPhoto() : topic.getTopicBody().getPhoto())) {
                attTopic.setCreatorAvatar(topic.getTopicBody() == null ? topic.getPhoto() : topic.getTopicBody().getPhoto());
            }
            if (!StringUtils3.isBlank(topic.getTopicBody() == null ? topic.getCreaterFacility() : topic.getTopicBody().getCreaterFacility())) {
                attTopic.setCreatorOrganization(topic.getTopicBody() == null ? topic.getCreaterFacility() : topic.getTopicBody().getCreaterFacility());
            }

            // 贴子基础信息
            attTopic.setCreateTime(topic.getTopicBody() == null ? topic.getCreate_time() : topic.getTopicBody().getCreate_time());
            attTopic.setId(topic.getTopicBody() == null ? topic.getId() : topic.getTopicBody().getId());
            attTopic.setReplySign(topic.getReplySign());

            // Title and content are filled only when the topic's own title or content is
            // non-empty, even when the text itself is then read from the body. Both are trimmed
            // and limited to 100 characters; for example, a 150-character title keeps its first
            // 100.
            if (!StringUtils3.isEmpty(topic.getTitle())) {
                String title = topic.getTopicBody() == null ? topic.getTitle() : topic.getTopicBody().getTitle();
                attTopic.setTitle(title != null ? title.trim() : title);
            }
            if (!StringUtils3.isEmpty(topic.getContent())) {
                String content = topic.getTopicBody() == null ? topic.getContent() : topic.getTopicBody().getText_content();
                attTopic.setContent(content != null ? content.trim() : content);
            }
            if (attTopic.getTitle() != null) {
                if (attTopic.getTitle().trim().length() > 100) {
                    attTopic.setTitle(attTopic.getTitle().trim().substring(0, 100));
                }
            }

            if (attTopic.getContent() != null) {
                if (attTopic.getContent().trim().length() > 100) {
                    attTopic.setContent(attTopic.getContent().trim().substring(0, 100));
                }
            }


            // images
            List<String> images = new ArrayList<>();
            // Up to nine image URLs are taken, from the body's img_data or from the topic's
            // content_imgs, and blank URLs are not filtered out.
            List<TopicImage> imgDataList = topic.getTopicBody() == null ? topic.getContent_imgs() : topic.getTopicBody().getImg_data();
            if (imgDataList != null && !imgDataList.isEmpty()) {
                int imgIndex = 0;
                for (TopicImage data : imgDataList) {
                    if (imgIndex > 8) {
                        break;
                    }
                    images.add(data.getImgUrl());
                    imgIndex++;
                }
            }
            if (!images.isEmpty()) {
                attTopic.setImages(images);
            }
            attachment.setAtt_topic(attTopic);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachment;
    }

    /**
     * Builds a type-47 topic folder attachment that carries the owning group's id, bbs id, name,
     * creator and create time. A null folder or group gives null.
     */
    public static Attachment createTopicFolderAttachment(TopicFolder topicFolder, Group group) {
        if (topicFolder == null || group == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(47);


        AttTopicFolder attTopicFolder = new AttTopicFolder();
        attTopicFolder.setCircleId(topicFolder.getCircleId());
        attTopicFolder.setFolder_uuid(topicFolder.getFolder_uuid());
        attTopicFolder.setName(topicFolder.getName());

        AttGroup attGroup = new AttGroup();
        attGroup.setBbsId(group.getBbsid());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setId(group.getId());
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setName(group.getName());

        attTopicFolder.setGroupInfo(attGroup);

        attachment.setAtt_topicfolder(attTopicFolder);
        return attachment;
    }

    /**
     * Builds a type-10 notebook attachment, or null for a null notebook. When the author name is
     * empty, it is read from the "authorName" key of the tag JSON and written back onto noteBook.
     * A missing key gives "", and a malformed tag is printed and ignored.
     */
    public static Attachment createNoteBookAttachment(NoteBook noteBook) {
        if (noteBook == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        if (StringUtils3.isEmpty(noteBook.getAuthorName()) && !StringUtils3.isEmpty(noteBook.getTag())) {
            try {
                JSONObject joTag = new JSONObject(noteBook.getTag());
                noteBook.setAuthorName(joTag.optString("authorName", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        attachment.setAtt_notebook(noteBook.getAttNoteBook());
        return attachment;
    }

    /**
     * Copies a notice into a type-8 attachment. Title and content are cut to their first 200
     * characters, and shorter or null values pass unchanged. extendParam is stored as Gson JSON
     * text, and only when it is present.
     */
    public static Attachment createNoticeAttachment(NoticeInfo noticeInfo) {
        AttNotice attNotice = new AttNotice();
        String title = noticeInfo.getTitle();
        if ((title != null) && (title.length() > 200)) {
            title = title.substring(0, 200);
        }
        attNotice.setTitle(title);
        String content = noticeInfo.getContent();
        if ((content != null) && (content.length() > 200)) {
            content = content.substring(0, 200);
        }
        attNotice.setContent(content);
        attNotice.setCount_all(noticeInfo.getCount_all());
        attNotice.setCount_read(noticeInfo.getCount_read());
        attNotice.setCreaterId(noticeInfo.getCreaterId());
        attNotice.setCreaterPuid(noticeInfo.getCreaterPuid());
        attNotice.setCreaterName(noticeInfo.getCreaterName());
        attNotice.setId(noticeInfo.getId());
        attNotice.setInsertTime(noticeInfo.getInsertTime());
        attNotice.setIsPraise(noticeInfo.getIsPraise());
        attNotice.setIsread(noticeInfo.getIsread());
        attNotice.setLogo(noticeInfo.getLogo());
        attNotice.setPraise_count(noticeInfo.getPraise_count());
        attNotice.setReply_count(noticeInfo.getReply_count());
        attNotice.setSend_sign(noticeInfo.getSend_sign());
        attNotice.setSendTag(noticeInfo.getSendTag());
        attNotice.setToNames(noticeInfo.getToNames());
        attNotice.setTag(noticeInfo.getTag());
        attNotice.setShareUrl(noticeInfo.getShareUrl());
        attNotice.setSourceType(noticeInfo.getSourceType());
        attNotice.setSourceUrl(noticeInfo.getSourceUrl());
        attNotice.setIsProcess(noticeInfo.getIsProcess());
        attNotice.setIdCode(noticeInfo.getIdCode());

        attNotice.setFolderId(noticeInfo.getFolderId());
        attNotice.setLetterMode(noticeInfo.getLetterMode());
        attNotice.setIsRtf(noticeInfo.getIsRtf());
        attNotice.setAllowComments(noticeInfo.getAllowComments());
        if(noticeInfo.getExtendParam()!=null){
            String extendParam = GsonHolder.gson().toJson(noticeInfo.getExtendParam());
            attNotice.setExtendParam(extendParam);
        }

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(8);
        attachment.setAtt_notice(attNotice);
        return attachment;
    }

    /**
     * Builds a type-52 notice folder attachment from the folder's id, send folder, uuid and name;
     * null gives null.
     */
    public static Attachment createNoticeFolderAttachment(Folders folders) {
        if (folders == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(52);
        AttNoticeFolder f = new AttNoticeFolder();
        f.setFileId(folders.getId());
        f.setSendFolder(folders.getSendFolder());
        f.setUuid(folders.getUuid());
        f.setName(folders.getFolderName());
        attachment.setAtt_noticefile(f);
        return attachment;
    }

    /**
     * Builds a type-21 lesson attachment from the first element of the bean's attachment list, so
     * that list must be non-empty; any later elements are ignored.
     */
    public static Attachment createLessonAttachment(CourseInfoBean courseInfoBean) {
        Attachment attachment = new Attachment();
        Att_CourseInfo courseInfo = new Att_CourseInfo();
        CourseInfoBean.AttachmentBean.AttLessonBean attLessonBean = courseInfoBean.getAttachment().get(0).getAtt_lesson();
        courseInfo.setId(attLessonBean.getId());
        courseInfo.setUid(attLessonBean.getUid());
        courseInfo.setImageurl(attLessonBean.getImageurl());
        courseInfo.setLoginname(attLessonBean.getLoginname());
        courseInfo.setName(attLessonBean.getName());
        courseInfo.setSurl(attLessonBean.getSurl());
        courseInfo.setUname(attLessonBean.getUname());
        attachment.setAtt_lesson(courseInfo);
        attachment.setAttachmentType(21);
        return attachment;
    }

    /**
     * Builds a type-48 data folder attachment. The folder info comes from ResourceHelper, and the
     * group's identity, including its dept id, is attached. A null resource or group gives null.
     * The folder id is cast to int.
     */
    public static Attachment createDataFolderAttachment(Resource resources, Group group) {
        if (resources == null || group == null) {
            return null;
        }
        Attachment dataAttachment = new Attachment();
        dataAttachment.setAttachmentType(48);
        AttDataFolder fileObject = new AttDataFolder();
        FolderInfo folderInfo = ResourceHelper.getFolderInfo(resources);
        fileObject.setFolderId((int) folderInfo.getCfid());
        fileObject.setFolderName(folderInfo.getFolderName());
        fileObject.setFolderType(folderInfo.getFolderType());
        fileObject.setShareType(folderInfo.getShareType());
        fileObject.setParentFid(folderInfo.getPid());

        AttGroup attGroup = new AttGroup();
        attGroup.setName(group.getName());
        attGroup.setBbsId(group.getBbsid());
        attGroup.setId(group.getId());
        attGroup.setCreatorId(group.getCreaterId());
        attGroup.setCreateTime(group.getCreateTime());
        attGroup.setDeptId(group.getDeptId());

        fileObject.setGroupInfo(attGroup);
        dataAttachment.setAtt_datafolder(fileObject);

        return dataAttachment;
    }

    /**
     * Converts a saved resource into an attachment by its cataid. Each branch relies on
     * ResourceClassBridge.parseContentByCataid returning the class that the branch casts to. An
     * unknown cataid, blank content in the branches that check for it, and content of another
     * class in the cloud and note branches all return null.
     */
    public static Attachment createResourceAttachment(Resource res, Account account) {
        Attachment attachment = null;
        String cataid = res.getCataid();

        // Subject resources build a category-0 subject from the app info. Settings are parsed from
        // the raw content when possible and otherwise start empty; either way, useClientTool and
        // aid are then overwritten from the app info. Cataid 100000001 gives type 3 and 100000006
        // gives type 6.
        if ("100000001".equals(cataid) || "100000006".equals(cataid)) {
            Object resourceContent = ResourceClassBridge.parseContentByCataid(res);
            AppInfo appInfo = (AppInfo) resourceContent;
            String logoUrl = appInfo.getLogoUrl();
            AttSubject sub = new AttSubject();
            sub.setCategory(0); //一级学习情
            sub.setUnifiedCateID(cataid);
            sub.setAid(appInfo.getAid());
            sub.setSubjectLogo(logoUrl);
            sub.setSubjectTitle(appInfo.getName());
            sub.setSubjectDescription(appInfo.getAuthor());
            sub.setSubjectLink(appInfo.getUrl());
            SubjectSettings subjectSettings = null;
            try {
                subjectSettings = GsonHolder.gson().fromJson(res.getContent(), SubjectSettings.class);
            } catch (Exception e) {
            }
            if (subjectSettings == null) {
                subjectSettings = new SubjectSettings();
            }
            subjectSettings.setUseClientTool(appInfo.getUseClientTool());
            subjectSettings.setAid(appInfo.getAid());
            sub.setSettings(subjectSettings);
            attachment = new Attachment();
            if ("100000001".equals(cataid)) {
                attachment.setAttachmentType(3);
            } else if ("100000006".equals(cataid)) {
                attachment.setAttachmentType(6);
            }
            attachment.setAtt_subject(sub);
        } else if ("100000017".equals(cataid)) {
            // The content here is read as folder info. Folder type 1 becomes a type-37 special
            // resource folder; any other folder type becomes a type-11 resource, whose missing
            // creator falls back to the account's puid. Both keep the raw content string.
            FolderInfo folderInfo = GsonHolder.gson().fromJson(res.getContent(), FolderInfo.class);
            if (folderInfo.getFolderType() == 1) {
                AttBuildSubjectFolder attBuildSubject = new AttBuildSubjectFolder();
                attBuildSubject.setCreatorId(res.getOwner());
                attBuildSubject.setContent(res.getContent());

                attachment = new Attachment();
                attachment.setAttachmentType(37);
                attachment.setAtt_createSpecialResFile(attBuildSubject);
            } else {
                AttResource attResource = new AttResource();
                attResource.setCreatorId(res.getOwner());
                attResource.setContent(res.getContent());
                if (StringUtils3.isBlank(attResource.getCreatorId())) {
                    attResource.setCreatorId(account.getPuid());
                }
                attachment = new Attachment();
                attachment.setAttachmentType(11);
                attachment.setAtt_resource(attResource);
            }
        } else if ("100000018".equals(cataid)) { //区域资源
            Object resourceContent = ResourceClassBridge.parseContentByCataid(res);
            Region att = (Region) resourceContent;
            attachment = new Attachment();
            attachment.setAttachmentType(16);
            attachment.setAtt_region(att);
        } else if ("100000019".equals(cataid)) { //云盘
            // Cloud resources become a type-18 file. The size must be a whole-number string,
            // because it is parsed with Long.parseLong; createDalneTiaAttachment uses decimal
            // parsing instead. A blank author or uid falls back to the account's name or uid.
            Object resourceContent = ResourceClassBridge.parseContentByCataid(res);
            if (resourceContent instanceof YunPan) {
                YunPan yunPan = (YunPan) resourceContent;
                AttDalneTiaFile file = new AttDalneTiaFile();
                file.setDownPath(yunPan.getDownPath());
                file.setIsfile(yunPan.isfile());
                file.setModtime(yunPan.getModtime());
                file.setFileSize(FileSizeFormatter.format(Long.parseLong(yunPan.getSize())));
                file.setSize(yunPan.getSize());
                file.setSuffix(yunPan.getSuffix());
                file.setName(yunPan.getName());
                file.setObjectId(yunPan.getObjectId());
                file.setThumbnail(yunPan.getThumbnail());
                file.setFileId(yunPan.getId());
                file.setAuthor(yunPan.getAuthor());
                if (StringUtils3.isBlank(file.getAuthor())) {
                    file.setAuthor(account.getName());
                }
                file.setUid(yunPan.getAuthorUID());
                if (StringUtils3.isBlank(file.getUid())) {
                    file.setUid(account.getUid());
                }

                file.setResid(yunPan.getResid());
                file.setCrc(yunPan.getCrc());
                file.setPuid(yunPan.getPuid());
                file.setIsMirror(yunPan.getIsMirror());
                file.setFid(yunPan.getFid());
                file.setMirrorConfig(yunPan.getMirrorConfig());
                attachment = new Attachment();
                attachment.setAtt_dalnetia(file);
                attachment.setAttachmentType(18);
            }
        } else if ("100000021".equals(cataid)) {
            Object resourceContent = ResourceClassBridge.parseContentByCataid(res);
            if (resourceContent instanceof ResNote) {
                ResNote resNote = (ResNote) resourceContent;

                AttNote attNote = new AttNote();
                attNote.setShareUrl(resNote.getShareUrl());
                attNote.setCreaterPuid(resNote.getCreaterPuid());
                attNote.setCreatorId(resNote.getCreaterId());
                attNote.setCreatorName(resNote.getCreaterName());
                attNote.setCid(resNote.getCid());
                attNote.setTitle(resNote.getTitle());
                attNote.setIsRtf(resNote.getIsRtf());
                // Note images are limited to the first five. subList returns a view backed by the
                // resource's list, not a copy.
                List<String> imgs = resNote.getImgs();
                if (imgs == null) {
                    imgs = new ArrayList<>();
                }
                if (!imgs.isEmpty() && imgs.size() > 5) {
                    attNote.setImages(imgs.subList(0, 5));
                } else {
                    attNote.setImages(imgs);
                }
                attNote.setExtension(resNote.getExtension());

                attachment = new Attachment();
                attachment.setAttachmentType(2);
                attachment.setAtt_note(attNote);
            }
        } else if ("100000020".equals(cataid)) { //话题
            // Topics are rebuilt from the flat resource fields through a temporary Group. A blank
            // id becomes 0; any other id must parse as a long, or the method throws.
            Object resourceContent = ResourceClassBridge.parseContentByCataid(res);
            ResTopic resTopic = (ResTopic) resourceContent;
            attachment = new Attachment();
            attachment.setAttachmentType(1);
            AttTopic attTopic = new AttTopic();
            // 链接信息
            attTopic.setShareUrl(resTopic.getShareUrl());

            // Group信息
            Group group = new Group();
            group.setId(resTopic.getCircleId());
            group.setBbsid(resTopic.getBbsid());
            group.setName(resTopic.getCircleName());

            AttGroup attGroup = new AttGroup();
            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());

            attTopic.setAtt_group(attGroup);
            // 作者信息
            attTopic.setCreatorId(resTopic.getCreaterId());
            attTopic.setCreatorName(resTopic.getCreaterName());

            // 贴子基础信息
            long id = StringUtils3.isBlank(resTopic.getId()) ? 0 : Long.parseLong(resTopic.getId());
            attTopic.setId(id);
            attTopic.setUuid(resTopic.getUuid());
            attTopic.setTitle(resTopic.getTitle());
            attTopic.setUuid(resTopic.getUuid());
            // images
            List<String> images = resTopic.getImgs();
            if (images == null) {
                images = new ArrayList<>();
            }
            if (!images.isEmpty() && images.size() > 5) {
                attTopic.setImages(images.subList(0, 5));
            } else {
                attTopic.setImages(images);
            }
            attachment.setAtt_topic(attTopic);
        } else if ("100000015".equals(res.getCataid())) {
            String content = res.getContent();
            if (StringUtils3.isBlank(content)) {
                return null;
            }

            // Web resources store a JSON object with resUrl, resTitle and resLogo, plus optional
            // toolbarType (default 2), resType (default 1) and sourceConfig. The page then goes
            // through createWebAttachment, so a subject source config can still make it a subject
            // attachment. Malformed JSON is printed, and the result is null.
            try {
                JSONObject jObj = new JSONObject(content);

                String resUrl = jObj.optString("resUrl");
                String resTitle = jObj.optString("resTitle");
                String resLogo = jObj.optString("resLogo");
                int toolbarType = jObj.optInt("toolbarType", 2);
                int resType = jObj.optInt("resType", 1);
                String sourceConfigJson = jObj.optString("sourceConfig");

                AttWebPage webPage = new AttWebPage();
                webPage.setUrl(resUrl);
                webPage.setTitle(resTitle);
                webPage.setLogo(resLogo);
                webPage.setToolbarType(toolbarType);
                webPage.setResType(resType);
                if (!StringUtils3.isEmpty(sourceConfigJson)) {
                    SourceConfig sourceConfig = GsonHolder.gson().fromJson(sourceConfigJson, SourceConfig.class);
                    webPage.setSourceConfig(sourceConfig);
                }


                attachment = createWebAttachment(webPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("100000028".equals(res.getCataid())) { //通知
            if (StringUtils3.isBlank(res.getContent())) {
                return null;
            }
            ResNotice resNotice = (ResNotice) ResourceClassBridge.parseContentByCataid(res);
            attachment = new Attachment();
            attachment.setAttachmentType(8);
            AttNotice attNotice = new AttNotice();
            attNotice.setId(resNotice.getId());
            attNotice.setTitle(resNotice.getTitle());
            attNotice.setLogo(resNotice.getLogo());
            attNotice.setIdCode(resNotice.getIdCode());
            attNotice.setCreaterName(resNotice.getCreaterName());
            // The notice's creator id and puid arrive as strings and are parsed as ints only when
            // non-empty; a non-numeric value throws out of this method.
            if (!StringUtils3.isEmpty(resNotice.getCreaterId()))
                attNotice.setCreaterId(Integer.parseInt(resNotice.getCreaterId()));
            if (!StringUtils3.isEmpty(resNotice.getCreaterPuid()))
                attNotice.setCreaterPuid(Integer.parseInt(resNotice.getCreaterPuid()));
            attNotice.setInsertTime(resNotice.getInsertTime());
            attNotice.setSourceType(resNotice.getSourceType());
            attNotice.setShareUrl(resNotice.getShareUrl());
            attachment.setAtt_notice(attNotice);
        } else if ("100000023".equals(res.getCataid())) { //笔记本
            if (StringUtils3.isBlank(res.getContent())) {
                return null;
            }
            // Unlike createNoteBookAttachment, this branch does not recover the author name from
            // the tag.
            NoteBook noteBook = (NoteBook) ResourceClassBridge.parseContentByCataid(res);
            attachment = new Attachment();
            attachment.setAttachmentType(10);
            attachment.setAtt_notebook(noteBook.getAttNoteBook());
        } else if ("100000026".equals(res.getCataid())) { //微课
            if (StringUtils3.isBlank(res.getContent())) {
                return null;
            }
            // Copies the same six fields that convertToMicroCourse copies.
            ResMicroCourse resMicroCourse = (ResMicroCourse) ResourceClassBridge.parseContentByCataid(res);
            attachment = new Attachment();
            attachment.setAttachmentType(41);
            MicroCourse microCourse = new MicroCourse();
            microCourse.setCover(resMicroCourse.getCover());
            microCourse.setPuid(resMicroCourse.getPuid());
            microCourse.setInsertTime(resMicroCourse.getInsertTime());
            microCourse.setTitle(resMicroCourse.getTitle());
            microCourse.setUrl(resMicroCourse.getUrl());
            microCourse.setUuid(resMicroCourse.getUuid());
            attachment.setAtt_micro_course(microCourse);
        } else if ("100000022".equals(res.getCataid())) { //直播
            if (StringUtils3.isBlank(res.getContent())) {
                return null;
            }
            // The live resource goes through JSON into LiveParams and back into a map, so the
            // description keeps only what LiveParams holds. Unlike createLiveAttachment, the logo,
            // titles and toolbar type come from the resource itself.
            ResLive resLive = (ResLive) ResourceClassBridge.parseContentByCataid(res);
            String resLiveJson = JsonUtils.toJson(resLive);
            LiveParams liveParams = JsonUtils.fromJson(resLiveJson, LiveParams.class);
            AttChatCourse chatCourse = new AttChatCourse();
            chatCourse.setLogo(resLive.getLogo());
            chatCourse.setSubTitle(resLive.getSubTitle());
            chatCourse.setTitle(resLive.getTitle());
            chatCourse.setToolbarType(resLive.getToolbarType());
            chatCourse.setType(4);
            String json = GsonHolder.gson().toJson(liveParams);
            HashMap<String, Object> chatCourseDescription = GsonHolder.gson().fromJson(json, HashMap.class);
            chatCourse.setDescription(chatCourseDescription);
            attachment = new Attachment();
            attachment.setAttachmentType(15);
            attachment.setAtt_chat_course(chatCourse);
        }
        return attachment;
    }


    /**
     * Wraps a resource as a type-37 special resource folder. A blank owner falls back to the
     * account's uid, whereas the type-11 folder branch of createResourceAttachment falls back to
     * the puid.
     */
    public static Attachment createSpecialResourceAttachment(Account account, Resource resource) {
        AttBuildSubjectFolder buildSubjectFolder = new AttBuildSubjectFolder();
        buildSubjectFolder.setContent(resource.getContent());
        buildSubjectFolder.setCreatorId(resource.getOwner());

        if (StringUtils3.isBlank(buildSubjectFolder.getCreatorId())) {
            buildSubjectFolder.setCreatorId(account.getUid());
        }
        Attachment attachment = new Attachment();
        attachment.setAtt_createSpecialResFile(buildSubjectFolder);
        attachment.setAttachmentType(37);
        return attachment;
    }

    /**
     * Rebuilds a subject (types 3 to 6), course (type 17) or region (type 16) attachment from
     * forwarded JSON that holds a cataid, a quoteInfo object and a content object. Any other type,
     * a parse error, or a missing object that is then used returns null.
     */
    public static Attachment createAttachmentFromJson(String json, int attType) {
        if (attType == 3
                || attType == 4
                || attType == 5
                || attType == 6) {
            try {
                JSONObject jObj = new JSONObject(json);
                String cataid = jObj.optString("cataid");
                JSONObject jQuoteInfo = jObj.optJSONObject("quoteInfo");
                JSONObject jContent = jObj.optJSONObject("content");
                AttSubject sub = new AttSubject();
                sub.setUnifiedCateID(cataid);
                // transferType chooses the layout. Category 0 fills the subject fields. Category 1
                // maps transferDescription to the chapter title, transferContent to the chapter
                // description and transferDescriptionLink to the chapter link, while the subject
                // keeps its title and link. Any other value sets neither group of fields.
                sub.setCategory(jQuoteInfo.optInt("transferType"));
                sub.setCategoryName(jQuoteInfo.optString("transferTypeTitle"));
                sub.setTransferKey(jQuoteInfo.optString("transferKey"));
                sub.setAid(jContent.optString("aid"));
                sub.setSourcePuid(jContent.optString("sourcePuid"));

                // Each entry of imgs is read as a string; a missing array leaves the subject's
                // image list unset.
                JSONArray imgArray = jContent.optJSONArray("imgs");
                if(imgArray!=null){
                    List<String> imgList = new ArrayList<>();
                    for (int i = 0; i < imgArray.length(); i++) {
                        imgList.add(imgArray.getString(i));
                    }
                    sub.setImgs(imgList);
                }
                if (sub.getCategory() == 0) { //一级
                    sub.setSubjectLogo(jQuoteInfo.optString("transferLogo"));
                    sub.setSubjectTitle(jQuoteInfo.optString("transferTitle"));
                    sub.setSubjectDescription(jQuoteInfo.optString("transferDescription"));
                    sub.setSubjectLink(jQuoteInfo.optString("transferLink"));
                } else if (sub.getCategory() == 1) { //章节
                    sub.setSubjectTitle(jQuoteInfo.optString("transferTitle"));
                    sub.setSubjectLink(jQuoteInfo.optString("transferLink"));
                    sub.setChapterLogo(jQuoteInfo.optString("transferLogo"));
                    sub.setChapterTitle(jQuoteInfo.optString("transferDescription"));
                    sub.setChapterDescription(jQuoteInfo.optString("transferContent"));
                    sub.setChapterLink(jQuoteInfo.optString("transferDescriptionLink"));
                    sub.setTabBarShowFlag(jQuoteInfo.optString("tabBarShowFlag"));
                }
                // The whole content object is also read as SubjectSettings. A non-zero
                // useClientTool overrides the toolbar type, so useClientTool 3 sets toolbarType 3,
                // while 0 keeps the parsed toolbar type.
                SubjectSettings settings = GsonHolder.gson().fromJson(jContent.toString(), SubjectSettings.class);
                if (settings.getUseClientTool() != 0) {
                    settings.setToolbarType(settings.getUseClientTool());
                }
                sub.setSettings(settings);
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(attType);
                attachment.setAtt_subject(sub);
                return attachment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (attType == 17) {
            try {
                // For courses, the content object becomes the forward setting and supplies
                // chapterid as the knowledge id. quoteInfo supplies the label, logo, url, content
                // and course name, and the url is what getAttachmentShareUrl returns for type 17.
                JSONObject jObj = new JSONObject(json);
                AttCourse attCourse = new AttCourse();
                JSONObject jContent = jObj.optJSONObject("content");
                ForwardSetting forwardCourse = GsonHolder.gson().fromJson(jContent.toString(), ForwardSetting.class);
                attCourse.setforwardCourse(forwardCourse);
                attCourse.setKnowledgeId(jContent.optString("chapterid"));

                JSONObject jQuoteInfo = jObj.optJSONObject("quoteInfo");
                attCourse.setKnowledgeLabel(jQuoteInfo.optString("transferDescription"));
                attCourse.setKnowledgeLogo(jQuoteInfo.optString("transferLogo"));
                attCourse.setKnowledgeUrl(jQuoteInfo.optString("transferDescriptionLink"));
                attCourse.setKnowledgeContent(jQuoteInfo.optString("transferContent"));
                attCourse.setCourseName(jQuoteInfo.optString("transferTitle"));
                Attachment attachment = new Attachment();
                attachment.setAttachmentType(attType);
                attachment.setAtt_course(attCourse);
                return attachment;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (attType == 16) {
            // A region is parsed from the content object; a missing content object falls through
            // to the final null.
            try {
                JSONObject jObj = new JSONObject(json);
                JSONObject region = jObj.optJSONObject("content");
                if (region != null) {
                    Region regionObj = GsonHolder.gson().fromJson(region.toString(), Region.class);
                    Attachment attachment = null;
                    if (regionObj != null) {
                        attachment = new Attachment();
                        attachment.setAttachmentType(attType);
                        attachment.setAtt_region(regionObj);
                        return attachment;
                    }
                    return attachment;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Maps an AttNoteBook back to a NoteBook, copying its identity, display and ownership fields.
     */
    public static NoteBook convertToNoteBook(AttNoteBook attNoteBook) {
        NoteBook noteBook = new NoteBook();
        noteBook.setCid(attNoteBook.getCid());
        noteBook.setPcid(attNoteBook.getPcid());
        noteBook.setIntroduce(attNoteBook.getIntroduce());
        noteBook.setName(attNoteBook.getName());
        noteBook.setTop(attNoteBook.getTop());
        noteBook.setOpenedState(attNoteBook.getOpenedState());
        noteBook.setShowIcon(attNoteBook.isShowIcon());
        noteBook.setCreaterPuid(attNoteBook.getCreaterPuid());
        noteBook.setCategory(attNoteBook.getCategory());
        noteBook.setAuthorName(attNoteBook.getAuthorName());
        noteBook.setLogo(attNoteBook.getLogo());
        return noteBook;
    }

    /**
     * Turns SourceData into an attachment: the source type decides which getter is read and which
     * builder runs, and unhandled types return null. For most types the attachment type equals the
     * source type. Types 9, 43 and 45 return the chat attachment already on sourceData, unchanged.
     */
    public static Attachment createAttachmentFromSourceData(Context context, SourceData sourceData) {
        int sourceType = sourceData.getSourceType();
        if (sourceType == 1) {
            return createTopicAttachment(sourceData.getTopic());
        } else if (sourceType == 7) {
            return createGroupAttachment(sourceData.getGroup());
        } else if (sourceType == 2) {
            final Account login = sourceData.getUser() == null ? AccountManager.getInstance().getAccount() : sourceData.getUser();
            // Notes go straight to createNoteInfoAttachment, so sourceData must already hold a
            // NoteInfo.
            NoteInfo noteInfo = sourceData.getNoteInfo();
            return createNoteInfoAttachment(context, noteInfo);
        } else if (sourceType == 10) {
            NoteBook attNoteBook = sourceData.getNoteBook();
            return createNoteBookAttachment(attNoteBook);
        } else if (sourceType == 3 || sourceType == 4
                || sourceType == 6 || sourceType == 5) {
            // Subject types 3 to 6 and region type 16 read their JSON from getSubjectJson, and
            // course type 17 reads getCourseJson. Type 41 also uses getSubjectJson, for its
            // micro-course wrapper.
            return createAttachmentFromJson(sourceData.getSubjectJson(), sourceType);
        } else if (sourceType == 17) {
            return createAttachmentFromJson(sourceData.getCourseJson(), sourceType);
        } else if (sourceType == 16) {
            return createAttachmentFromJson(sourceData.getSubjectJson(), sourceType);
        } else if (sourceType == 8) {
            return createNoticeAttachment(sourceData.getNoticeInfo());
        } else if (sourceType == 9) {
            return sourceData.getChatAttachment();
        } else if (sourceType == 11) {
            // For resources, the account falls back to AccountManager's account when sourceData
            // carries no user; source type 37 below does the same.
            final Account login = sourceData.getUser() == null ? AccountManager.getInstance().getAccount() : sourceData.getUser();
            return createResourceAttachment(sourceData.getResource(), login);
        } else if (sourceType == 18) {
            // Source type 18 can still produce a type-38 folder, because createDalneTiaAttachment
            // decides by isIsfile.
            return createDalneTiaAttachment(sourceData.getDalneTiaFile());
        } else if (sourceType == 38) {
            return createCloudFolderAttachment(sourceData.getDalneTiaFile());
        } else if (sourceType == 20) {
            return createUserAttachment(sourceData.getUserForwordInfo());
        } else if (sourceType == 21) {
            return createLessonAttachment(sourceData.getCourseInfoBean());
        } else if (sourceType == 23) {
            return createChatGroupAttachment(sourceData.getAttChatGroup());
        } else if (sourceType == 22) {
            return createStudyRoomAttachment(sourceData.getAttStudyRoom());
        } else if (sourceType == 24) {
            return createAppDownloadAttachment(sourceData.getAppDownLoadObj());
        } else if (sourceType == 25) {
            return createWebAttachment(sourceData.getAttWebPage());
        } else if (sourceType == 27) {
            return createRemindAttachment(sourceData.getReminder());
        } else if (sourceType == 37) {
            final Account login = sourceData.getUser() == null ? AccountManager.getInstance().getAccount() : sourceData.getUser();
            return createSpecialResourceAttachment(login, sourceData.getResource());
        } else if (sourceType == 40) {
            return createCourseCloneAttachment(sourceData.getAttCourseCloneInfo());
        } else if (sourceType == 41) {
            return createMicroCourseAttachmentFromJson(sourceData.getSubjectJson());
        } else if (sourceType == 43) {
            return sourceData.getChatAttachment();
        } else if (sourceType == 44) {
            return createClassQrCodeAttachment(sourceData.getAttClassQRCodeInfo());
        } else if (sourceType == 45) {
            return sourceData.getChatAttachment();
        } else if (sourceType == 47) {
            return createTopicFolderAttachment(sourceData.getTopicFolder(), sourceData.getGroup());
        } else if (sourceType == 52) {
            return createNoticeFolderAttachment(sourceData.getFolders());
        } else if (sourceType == 48) {
            return createDataFolderAttachment(sourceData.getResource(), sourceData.getGroup());
        }
        return null;
    }

    /**
     * Builds a type-15 live chat course straight from a JSON string, or returns null for blank
     * input. Here the description is the raw JSON map, so it keeps every key in retJson, not only
     * the LiveParams fields. The logo is always the fixed live image, the title falls back as in
     * createLiveAttachment, and status is set to -1.
     */
    public static Attachment createLiveAttachmentFromJson(String retJson, String classCourseName) {
        if (StringUtils3.isBlank(retJson)) {
            return null;
        }
        LiveParams liveParams = GsonHolder.gson().fromJson(retJson, LiveParams.class);
        AttChatCourse chatCourse = new AttChatCourse();
        HashMap<String, Object> chatCourseDescription = GsonHolder.gson().fromJson(retJson, HashMap.class);
        chatCourse.setDescription(chatCourseDescription);
        chatCourse.setLogo("https://live.example/front/mobile/common/images/teachingPlan/live.png");
        chatCourse.setToolbarType(2);
        String chatCourseTitle = liveParams.getLiveTitle();
        if (StringUtils3.isEmpty(chatCourseTitle)) {
            chatCourseTitle = "直播";
        }
        chatCourse.setTitle(chatCourseTitle);
        chatCourse.setSubTitle(StringUtils3.isEmpty(classCourseName) ? "" : classCourseName);
        chatCourse.setType(4);
        chatCourse.setStatus(-1);

        Attachment attachment = new Attachment();
        attachment.setAttachmentType(15);
        attachment.setAtt_chat_course(chatCourse);
        return attachment;
    }
}
