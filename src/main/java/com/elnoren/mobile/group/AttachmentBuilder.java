/*
 * Converts app objects and forwarded JSON strings (courses, groups, notes, notebooks, notices,
 * regions, resources, subjects, topics) into Attachment objects. Each builder sets an integer type
 * code and the matching payload, and most return a one-element list. Null or empty input usually
 * gives null, but regionToAttachments gives an empty list. Plain Notes are turned into NoteInfo,
 * stamped with the signed-in account as creator, and handed to ForwardAttachmentFactory. Two
 * reverse helpers read an Attachment back, one into a NoteInfo and one into a display title chosen
 * by type code. All methods are static and the class has no fields, so no state is shared between
 * calls.
 */
package com.elnoren.mobile.group;

import android.content.Context;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.SubjectSettings;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.Region;
import com.elnoren.mobile.dalnetia.FileSizeFormatter;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.NoteInfo;
import com.elnoren.mobile.notify.NoticeInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceClassBridge;
import com.elnoren.mobile.resource.YunPan;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import app.content.GsonHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentBuilder {

    /**
     * Parses a forwarded course JSON. The "content" object is mapped as a whole into a
     * ForwardSetting by Gson and also read for "chapterid", while "quoteInfo" supplies the label,
     * logo, link, content text and course name. A null or empty string returns null; a
     * JSONException is printed and the list is returned empty.
     */
    public static List<Attachment> courseToAttachments(String courseInfo) {
        if (StringUtils3.isEmpty(courseInfo)) {
            return null;
        }

        List<Attachment> attachments = new ArrayList<>();
        try {
            JSONObject courseJson = new JSONObject(courseInfo);

            AttCourse attCourse = new AttCourse();
            JSONObject content = courseJson.optJSONObject("content");
            ForwardSetting forwardSetting = GsonHolder.gson().fromJson(content.toString(), ForwardSetting.class);
            attCourse.setforwardCourse(forwardSetting);
            attCourse.setKnowledgeId(content.optString("chapterid"));

            JSONObject subjectJson = courseJson.optJSONObject("quoteInfo");

            attCourse.setKnowledgeLabel(subjectJson.optString("transferDescription"));
            attCourse.setKnowledgeLogo(subjectJson.optString("transferLogo"));
            attCourse.setKnowledgeUrl(subjectJson.optString("transferDescriptionLink"));
            attCourse.setKnowledgeContent(subjectJson.optString("transferContent"));
            attCourse.setCourseName(subjectJson.optString("transferTitle"));


            Attachment attachment = new Attachment();
            // Type 17 pairs with the course payload; attachmentTitle reads it back through
            // getAtt_course and uses the knowledge label as the title.
            attachment.setAttachmentType(17);
            attachment.setAtt_course(attCourse);

            attachments.add(attachment);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return attachments;
    }

    /**
     * Copies the group's id, name, bbs id, creator data, invite code and ctype into an
     * AttGroupInfo and wraps it as one attachment; a null group returns null.
     */
    public static List<Attachment> groupToAttachments(Group groupInfo) {
        if (groupInfo == null) {
            return null;
        }
        List<Attachment> attachments = new ArrayList<>();
        AttGroupInfo attGroup = new AttGroupInfo();

        attGroup.setGroupId(groupInfo.getId());
        attGroup.setGroupName(groupInfo.getName());
        attGroup.setBbsId(groupInfo.getBbsid());
        // The share URL is set to null here rather than taken from the group.
        attGroup.setShareUrl(null);

        // Without a photo list, the logo becomes a one-element list holding the thumbnail from
        // getLogo_img(), so the logo image must be non-null on that path; otherwise the whole
        // photo list is used.
        if ( groupInfo.getPhotoList() == null) {
            List<String> avatars = new ArrayList<>();
            avatars.add(groupInfo.getLogo_img().getLitimg());
            attGroup.setGroupLogo(avatars);
        } else
            attGroup.setGroupLogo(groupInfo.getPhotoList());

        attGroup.setCreateTime(groupInfo.getCreateTime());
        attGroup.setCreatorId(groupInfo.getCreaterId());
        attGroup.setCreatorLogo(groupInfo.getLogo());
        attGroup.setCreatorName(groupInfo.getCreateRealName());
        attGroup.setInviteCode(groupInfo.getInviteCode());
        attGroup.setCtype(groupInfo.getCtype());

        Attachment attachment = new Attachment();
        // Type 7 pairs with att_group, whose group name attachmentTitle returns.
        attachment.setAttachmentType(7);
        attachment.setAtt_group(attGroup);
        attachments.add(attachment);
        return attachments;
    }

    public static List<Attachment> noteToAttachments(Context context, Note note) {
        return noteToAttachmentsWithCreator(context, note, false);
    }

    /**
     * A NoteInfo goes straight to noteInfoToAttachments and keeps its own creator fields. Any
     * other Note is converted first and then stamped with the signed-in account's uid, puid, name
     * and picture, so the account returned by AccountManager must be non-null here.
     */
    public static List<Attachment> noteToAttachmentsWithCreator(Context context, Note note, boolean newCard) {
        if (note instanceof NoteInfo) {
            return noteInfoToAttachments(context, (NoteInfo) note);
        }
        NoteInfo noteInfo = NoteInfo.convertFromNote(note);
        noteInfo.setCreaterId(AccountManager.getInstance().getAccount().getUid());
        noteInfo.setCreaterPuid(AccountManager.getInstance().getAccount().getPuid());
        noteInfo.setCreaterName(AccountManager.getInstance().getAccount().getName());
        noteInfo.setCreaterPic(AccountManager.getInstance().getAccount().getPic());
        return noteInfoToAttachmentsWithCard(context, noteInfo, newCard);
    }

    /**
     * Single-attachment form of notebookToAttachments; both use type 10 with the notebook's own
     * AttNoteBook, which attachmentTitle reads back by name.
     */
    public static Attachment notebookToAttachment(NoteBook noteBook) {
        if (noteBook == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_notebook(noteBook.getAttNoteBook());
        return attachment;
    }

    public static List<Attachment> notebookToAttachments(Context context, NoteBook noteBook) {
        if (noteBook == null) {
            return null;
        }
        List<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(10);
        attachment.setAtt_notebook(noteBook.getAttNoteBook());
        attachments.add(attachment);
        return attachments;
    }

    public static List<Attachment> noteInfoToAttachments(Context context, NoteInfo noteInfo) {
        return noteInfoToAttachmentsWithCard(context, noteInfo, false);
    }

    /**
     * Building is delegated to ForwardAttachmentFactory. When the factory returns null the result
     * is an empty list, whereas a null noteInfo gives null.
     */
    public static List<Attachment> noteInfoToAttachmentsWithCard(Context context, NoteInfo noteInfo, boolean newCard) {
        if (noteInfo == null) {
            return null;
        }
        List<Attachment> attachments = new ArrayList<>();
        Attachment att = ForwardAttachmentFactory.createNoteInfoAttachment(context, noteInfo);
        if (att != null) {
            attachments.add(att);
        }
        return attachments;
    }

    public static List<Attachment> noticeToAttachments(Context context, NoticeInfo noticeInfo) {
        if (noticeInfo == null) {
            return null;
        }
        List<Attachment> attachments = null;
        Attachment att = new Attachment();
        // Type 8 pairs with att_notice, whose title attachmentTitle returns.
        att.setAttachmentType(8);
        AttNotice attNotice = new AttNotice();
        attNotice.setTitle(noticeInfo.getTitle());
        String content = noticeInfo.getContent();
        // Content longer than 35 characters is cut to its first 33: a 40-character text keeps 33
        // characters, while one of 34 or 35 is kept whole.
        if (!StringUtils3.isBlank(content) && content.length() > 35) {
            content = content.substring(0, 33);
        }
        attNotice.setContent(content);
        attNotice.setTag(noticeInfo.getTag());
        List<TopicImage> imgs = noticeInfo.getImgs();
        // Only the first image is forwarded, serialized to a JSON string by Gson and wrapped in a
        // one-element list; with no images the field is left unset.
        if (imgs != null && !imgs.isEmpty()) {
            List<String> images = new ArrayList<>();
            images.add(GsonHolder.gson().toJson(imgs.get(0)));
            attNotice.setImgs(images);
        }
        attNotice.setSourceType(noticeInfo.getSourceType());
        attNotice.setShareUrl(noticeInfo.getShareUrl());
        attNotice.setLogo(noticeInfo.getLogo());
        attNotice.setCreaterName(noticeInfo.getCreaterName());
        attNotice.setId(noticeInfo.getId());
        att.setAtt_notice(attNotice);
        attachments = new ArrayList<>();
        attachments.add(att);
        return attachments;
    }

    /**
     * Unlike most builders, an empty string gives an empty list rather than null, and the type
     * code is the caller's from value instead of a fixed one. Only the "content" object is mapped
     * into Region by Gson; a missing "content" or any exception (printed) leaves the list empty.
     */
    public static List<Attachment> regionToAttachments(int from, String forwardJson) {
        List<Attachment> attachments = new ArrayList<>();
        if (StringUtils3.isEmpty(forwardJson)) {
            return attachments;
        }
        try {
            JSONObject forward = new JSONObject(forwardJson);
            JSONObject data = forward.optJSONObject("content");
            if (data != null) {
                Region subject = GsonHolder.gson().fromJson(data.toString(), Region.class);
                if (subject != null) {
                    Attachment attachment = new Attachment();
                    attachment.setAttachmentType(from);
                    attachment.setAtt_region(subject);
                    attachments.add(attachment);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * Picks the payload by the resource's cataid string. The image size comes from the
     * resource_image_size_width dimension, resolved to pixels for the current device.
     */
    public static List<Attachment> resourceToAttachments(Context context, Resource resource) {
        if (resource == null) {
            return null;
        }
        int width = context.getResources().getDimensionPixelSize(R.dimen.resource_image_size_width);
        String cataType = resource.getCataid();
        List<Attachment> attachments = new ArrayList<>();
        Attachment attachment = new Attachment();
        if ("100000001".equals(cataType) || "100000006".equals(cataType)) {
            AppInfo appInfo = (AppInfo) ResourceClassBridge.parseContentByCataid(resource);
            // A null AppInfo aborts the whole call with null, not an empty list.
            if (appInfo == null) {
                return null;
            }
            AttSubject att_subject = new AttSubject();
            // The same width fills both placeholders, so with a 120 px dimension
            // "...w={WIDTH}&h={HEIGHT}" becomes "...w=120&h=120", a square logo.
            att_subject.setSubjectLogo(appInfo.getLogoUrl()
                    .replace("{WIDTH}", "" + width)
                    .replace("{HEIGHT}", "" + width));
            att_subject.setUnifiedCateID(cataType);
            att_subject.setAid(appInfo.getAid());
            att_subject.setSubjectTitle(appInfo.getName());
            att_subject.setSubjectDescription(appInfo.getAuthor());
            att_subject.setSubjectLink(appInfo.getUrl());

            SubjectSettings settings = new SubjectSettings();
            settings.setUseClientTool(appInfo.getUseClientTool());
            settings.setAid(appInfo.getAid());
            att_subject.setSettings(settings);

            // In this branch 100000001 maps to type 3 and 100000006 to type 6; attachmentTitle
            // reads the subject title for both.
            if ("100000001".equals(cataType)) {
                attachment.setAttachmentType(3);
            } else if ("100000006".equals(cataType)) {
                attachment.setAttachmentType(6);
            }
            attachment.setAtt_subject(att_subject);
        } else if ("100000017".equals(cataType)) {
            // This branch copies only the raw content and the owner as creator id, under type 11.
            AttResource item = new AttResource();
            item.setContent(resource.getContent());
            String uid = resource.getOwner();
            item.setCreatorId(uid);

            attachment.setAtt_resource(item);
            attachment.setAttachmentType(11);
        } else if ("100000019".equals(cataType)) {
            Object content = ResourceClassBridge.parseContentByCataid(resource);
            // The parsed content is used only when it is a YunPan; otherwise this branch sets no
            // type or payload.
            if (content instanceof YunPan) {
                YunPan yunPan = (YunPan) content;
                AttDalneTiaFile dalneTiaFile = new AttDalneTiaFile();
                dalneTiaFile.setDownPath(yunPan.getDownPath());
                dalneTiaFile.setIsfile(yunPan.isfile());
                dalneTiaFile.setModtime(yunPan.getModtime());
                // A size that does not parse as a number is printed and leaves dl at 0, so the
                // formatted size is FileSizeFormatter's result for 0 while the raw size string is
                // still stored below.
                double dl = 0;
                try {
                    dl = Double.parseDouble(yunPan.getSize());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dalneTiaFile.setFileSize(FileSizeFormatter.format(dl));
                dalneTiaFile.setSize(yunPan.getSize());
                dalneTiaFile.setSuffix(yunPan.getSuffix());
                dalneTiaFile.setName(yunPan.getName());
                dalneTiaFile.setFileId(yunPan.getId());
                dalneTiaFile.setResid(yunPan.getResid());
                dalneTiaFile.setCrc(yunPan.getCrc());

                // Author name and uid fall back to the signed-in account independently, so a file
                // can keep its own uid but get the current user's name, or the reverse.
                if (StringUtils3.isEmpty(yunPan.getAuthor())) {
                    dalneTiaFile.setAuthor(AccountManager.getInstance().getAccount().getName());
                } else {
                    dalneTiaFile.setAuthor(yunPan.getAuthor());
                }
                if (StringUtils3.isEmpty(yunPan.getAuthorUID())) {
                    dalneTiaFile.setUid(AccountManager.getInstance().getAccount().getUid());
                } else {
                    dalneTiaFile.setUid(yunPan.getAuthorUID());
                }
                dalneTiaFile.setParentPath(yunPan.getParentPath());
                dalneTiaFile.setPuid(yunPan.getPuid());
                dalneTiaFile.setCrc(yunPan.getCrc());


                attachment.setAtt_dalnetia(dalneTiaFile);
                // Type 18 is read back by attachmentTitle through the file name.
                attachment.setAttachmentType(18);
            }
        }
        // Reached for every cataid, including unmatched ones, where the added Attachment carries
        // no type or payload set by this method.
        attachments.add(attachment);

        return attachments;
    }


    /**
     * Reads "cataid", the "quoteInfo" display object and the "content" object, which Gson maps
     * into SubjectSettings; the type code is the caller's from value. Returns null for empty input
     * and also whenever anything throws, because the list is created only after all parsing has
     * succeeded.
     */
    public static List<Attachment> subjectToAttachments(int from, String subjectInfoStr) {
        if (StringUtils3.isEmpty(subjectInfoStr)) {
            return null;
        }
        List<Attachment> attachments = null;
        try {
            JSONObject subjectInfo = new JSONObject(subjectInfoStr);
            String cataId = subjectInfo.optString("cataid");
            JSONObject subjectJson = subjectInfo.optJSONObject("quoteInfo");
            JSONObject data = subjectInfo.optJSONObject("content");
            AttSubject att_subject = new AttSubject();
            att_subject.setUnifiedCateID(cataId);
            att_subject.setCategory(subjectJson.optInt("transferType"));
            att_subject.setCategoryName(subjectJson.optString("transferTypeTitle"));
            // transferType 0 fills the subject fields directly. Type 1 keeps the subject title and
            // link but routes logo, description, content and description link into the chapter
            // fields, plus tabBarShowFlag. Any other value sets only the category data and the
            // settings.
            if (att_subject.getCategory() == 0) {
                att_subject.setSubjectLogo(subjectJson.optString("transferLogo"));
                att_subject.setSubjectTitle(subjectJson.optString("transferTitle"));
                att_subject.setSubjectDescription(subjectJson.optString("transferDescription"));
                att_subject.setSubjectLink(subjectJson.optString("transferLink"));
            } else if (att_subject.getCategory() == 1) {
                att_subject.setSubjectTitle(subjectJson.optString("transferTitle"));
                att_subject.setSubjectLink(subjectJson.optString("transferLink"));

                att_subject.setChapterLogo(subjectJson.optString("transferLogo"));
                att_subject.setChapterTitle(subjectJson.optString("transferDescription"));
                att_subject.setChapterDescription(subjectJson.optString("transferContent"));
                att_subject.setChapterLink(subjectJson.optString("transferDescriptionLink"));
                att_subject.setTabBarShowFlag(subjectJson.optString("tabBarShowFlag"));
            }
            SubjectSettings setting = GsonHolder.gson().fromJson(data.toString(), SubjectSettings.class);
            att_subject.setSettings(setting);
            attachments = new ArrayList<>();
            Attachment attachment = new Attachment();
            attachment.setAttachmentType(from);
            attachment.setAtt_subject(att_subject);
            attachments.add(attachment);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return attachments;
    }

    /**
     * A null topic returns null. A topic that already carries attachments is returned as is;
     * otherwise a single type 1 attachment is built from the group and the topic body.
     */
    public static List<Attachment> topicToAttachments(Topic topic) {
        if (topic == null) {
            return null;
        }
        List<Attachment> attachmentList = null;
        if (topic.getAttachment() != null && !topic.getAttachment().isEmpty()) {
            // The cast does not copy, so the caller receives the topic's own list and any change
            // to it also changes the topic.
            attachmentList = (ArrayList<Attachment>) topic.getAttachment();
        } else {
            AttGroup attGroup = new AttGroup();
            Group group = topic.getGroup();

            attGroup.setId(group.getId());
            attGroup.setBbsId(group.getBbsid());
            attGroup.setName(group.getName());
            List<String> avatars = new ArrayList<>();
            // Avatar order: the logo image URL when non-empty, otherwise every entry of the photo
            // list; avatars stay unset when both give nothing.
            if (group.getLogo_img() != null) {
                String avatar = group.getLogo_img().getImgUrl();
                if (!StringUtils3.isEmpty(avatar)) {
                    avatars.add(avatar);
                }
            }
            if (avatars.isEmpty()) {
                List<String> tempAvatars = group.getPhotoList();
                if (tempAvatars != null && !tempAvatars.isEmpty()) {
                    avatars.addAll(tempAvatars);
                }
            }
            if (!avatars.isEmpty()) {
                attGroup.setAvatars(avatars);
            }

            attGroup.setCreatorId(group.getCreaterId());
            attGroup.setCreatorName(group.getCreateRealName());
            attGroup.setCreateTime(group.getCreateTime());

            AttTopic att_topic = new AttTopic();
            att_topic.setAtt_group(attGroup);

            // Concatenating with "" turns the creator id into a String whatever its type.
            att_topic.setCreatorId("" + topic.getTopicBody().getCreaterId());
            att_topic.setCreatorName(topic.getTopicBody().getCreaterName());
            // Avatar and organization are set only when non-empty, leaving the AttTopic defaults
            // otherwise.
            if (!StringUtils3.isEmpty(topic.getTopicBody().getPhoto())) {
                att_topic.setCreatorAvatar(topic.getTopicBody().getPhoto());
            }
            if (!StringUtils3.isEmpty(topic.getTopicBody().getCreaterFacility())) {
                att_topic.setCreatorOrganization(topic.getTopicBody().getCreaterFacility());
            }
            att_topic.setCreateTime(topic.getTopicBody().getCreate_time());
            att_topic.setId(topic.getTopicBody().getId());
            // The blank checks test the topic's own title and content, while the stored values are
            // read from the topic body.
            if (!StringUtils3.isBlank(topic.getTitle())) {
                att_topic.setTitle(topic.getTopicBody().getTitle());
            }
            if (!StringUtils3.isBlank(topic.getContent())) {
                att_topic.setContent(topic.getTopicBody().getText_content());
            }

            List<String> images = new ArrayList<>();
            // Every image URL in the body's img_data is collected in order; images stay unset when
            // there are none.
            List<TopicImage> imgDatas = topic.getTopicBody().getImg_data();
            if (imgDatas != null && !imgDatas.isEmpty()) {
                for (TopicImage imageData : imgDatas) {
                    images.add(imageData.getImgUrl());
                }
            }
            if (!images.isEmpty()) {
                att_topic.setImages(images);
            }

            attachmentList = new ArrayList<>();
            Attachment attachment = new Attachment();
            // Type 1 pairs with att_topic, whose title attachmentTitle returns.
            attachment.setAttachmentType(1);
            attachment.setAtt_topic(att_topic);
            attachmentList.add(attachment);
        }
        return attachmentList;
    }

    /**
     * Only a type 2 attachment with a note payload converts; anything else, including null, yields
     * null. The note's create time becomes the NoteInfo update time and its plain-text content
     * becomes the content.
     */
    public static NoteInfo attachmentToNoteInfo(Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        NoteInfo noteInfo = null;
        if (attachment.getAttachmentType() == 2
                && attachment.getAtt_note() != null) {
            AttNote attNote = attachment.getAtt_note();
            noteInfo = new NoteInfo();
            noteInfo.setCid(attNote.getCid());
            noteInfo.setCreaterName(attNote.getCreatorName());
            noteInfo.setCid(attNote.getCid());
            noteInfo.setTitle(attNote.getTitle());
            noteInfo.setContent(attNote.getContentTxt());
            noteInfo.setUpdateTime(attNote.getCreateTime());
            noteInfo.setCreaterPic(attNote.getCreatorAvatar());
        }
        return noteInfo;
    }

    /**
     * 获取附件标题，无标题的类型返回空字符串
     */
    public static String attachmentTitle(Attachment attachment) {
        // There is no null check, so attachment must be non-null. The result is whatever the
        // payload getter returns, so it can still be null for a type handled here; unlisted type
        // codes return the empty string.
        String title = "";
        switch (attachment.getAttachmentType()) {
            case 1:
                if (attachment.getAtt_topic() != null) {
                    title = attachment.getAtt_topic().getTitle();
                }
                break;
            case 2:
                if (attachment.getAtt_note() != null) {
                    title = attachment.getAtt_note().getTitle();
                }
                break;
            // Types 3 to 6 share the subject payload; resourceToAttachments produces 3 and 6.
            case 3:
            case 4:
            case 5:
            case 6:
                if (attachment.getAtt_subject() != null) {
                    title = attachment.getAtt_subject().getSubjectTitle();
                }
                break;
            case 21:
                if (attachment.getAtt_lesson() != null) {
                    title = attachment.getAtt_lesson().getName();
                }
                break;
            case 7:
                if (attachment.getAtt_group() != null) {
                    title = attachment.getAtt_group().getGroupName();
                }
                break;
            case 20:
                if (attachment.getAtt_user() != null) {
                    title = attachment.getAtt_user().getName();
                }
                break;
            case 8:
                if (attachment.getAtt_notice() != null) {
                    title = attachment.getAtt_notice().getTitle();
                }
                break;
            case 10:
                if (attachment.getAtt_notebook() != null) {
                    title = attachment.getAtt_notebook().getName();
                }
                break;
            case 15:
                if (attachment.getAtt_chat_course() != null) {
                    title = attachment.getAtt_chat_course().getTitle();
                }
                break;
            case 23:
                if (attachment.getAtt_chat_group() != null) {
                    title = attachment.getAtt_chat_group().getGroupName();
                }
                break;
            case 24:
                if (attachment.getAtt_appdownload() != null) {
                    title = attachment.getAtt_appdownload().getAppTitle();
                }
                break;
            case 22:
                // Types 22, 29, 33, 36, 40, 44 and 51 only call their payload getter and keep the
                // empty title.
                attachment.getAtt_bookroom();
                break;
            case 16:
                if(attachment.getAtt_region()!=null){
                    title = attachment.getAtt_region().getName();
                }
                break;
            case 17:
                if (attachment.getAtt_course() != null) {
                    title = attachment.getAtt_course().getKnowledgeLabel();
                }
                break;
            case 19:
                if(attachment.getAtt_red_packet()!=null){
                    title = attachment.getAtt_red_packet().getTitle();
                }
                break;
            case 25:
                if(attachment.getAtt_web()!=null){
                    title = attachment.getAtt_web().getTitle();
                }
                break;
            case 31:
                if(attachment.getAtt_linker()!=null){
                    title = attachment.getAtt_linker().getTitle();
                }
                break;
            case 42:
                if(attachment.getAtt_chat_message()!=null){
                    title = attachment.getAtt_chat_message().getConversationName();
                }
                break;
            case 26:
                if(attachment.getAtt_voice()!=null) {
                    // A voice attachment yields its file title only when getTitleEdited() is 1;
                    // otherwise the title stays empty.
                    if (attachment.getAtt_voice().getTitleEdited() == 1) {
                        title = attachment.getAtt_voice().getFileTitle();
                    }
                }
                break;
            case 18:
                if (attachment.getAtt_dalnetia() != null){
                    title = attachment.getAtt_dalnetia().getName();
                }
                break;
            case 41:
                if(attachment.getAtt_micro_course()!=null){
                    title = attachment.getAtt_micro_course().getTitle();
                }
                break;
            case 27:
                if(attachment.getAtt_remind()!=null){
                    title = attachment.getAtt_remind().getRemindContent();
                }
                break;
            case 34:
                if (attachment.getAtt_course_ceyan() != null){
                    title = attachment.getAtt_course_ceyan().getTitle();
                }
                break;
            case 30:
                if (attachment.getAtt_mission() != null){
                    title = attachment.getAtt_mission().getTitle();
                }
                break;
            case 29:
                attachment.getAtt_video();
                break;
            case 36:
                attachment.getAtt_meeting();
                break;
            case 46:
                if (attachment.getAtt_shareTeacherScreen() != null){
                    title = attachment.getAtt_shareTeacherScreen().getTitle();
                }
                break;
            case 40:
                attachment.getAttCourseCloneInfo();
                break;
            case 39:
                if (attachment.getAtt_book() != null){
                    title = attachment.getAtt_book().getBookTitle();
                }
                break;
            case 47:
                if (attachment.getAtt_topicfolder() != null){
                    title = attachment.getAtt_topicfolder().getName();
                }
                break;
            case 37:
                if (attachment.getAtt_createSpecialResFile() != null){
                    title = attachment.getAtt_createSpecialResFile().getContent();
                }
                break;
            case 48:
                if (attachment.getAtt_datafolder() != null){
                    title = attachment.getAtt_datafolder().getFolderName();
                }
                break;
            case 53:
                if (attachment.getAtt_course_discuss() != null){
                    title = attachment.getAtt_course_discuss().getTitle();
                }
                break;
            case 43:
                if (attachment.getAtt_ClockIn() != null){
                    title = attachment.getAtt_ClockIn().getTitle();
                }
                break;
            case 45:
                if (attachment.getAtt_schedule() != null) {
                    title = attachment.getAtt_schedule().getTitle();
                }
                break;
            case 38:
                if (attachment.getAtt_cloudFolder() != null){
                    title = attachment.getAtt_cloudFolder().getName();
                }
                break;
            case 50:
                if (attachment.getAtt_meeting_note() != null){
                    title = attachment.getAtt_meeting_note().getTitle();
                }
                break;
            case 52:
                if (attachment.getAtt_noticefile() != null){
                    title = attachment.getAtt_noticefile().getName();
                }
                break;
            case 33:
                attachment.getAtt_map_location();
                break;
            case 51:
                attachment.getAtt_noteVideo();
                break;
            case 44:
                attachment.getAtt_class_qrcode_info();
                break;
            default:
                break;
        }
        return title;
    }
}
