/*
 * Decides whether a forward request can go ahead by checking that the data to be sent carries a
 * usable link, path or id. canForward is the only method that branches on the request. Picture
 * mode inspects only the first picture entry; every other mode inspects only the first attachment
 * and hands it to one helper chosen by its type code. Each helper returns true only when its
 * payload object exists and the needed field passes StringUtils3.isBlank as non-blank. The two
 * video paths also read AppConfig.disableVideoForward, so that flag changes results without
 * touching this class.
 */
package com.elnoren.mobile.forward;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.gartetor.util.StringUtils3;

import config.AppConfig;

/**
 * 检查是否能够转发 的工具类
 */
public class ForwardChecker {

    /**
     * Shared instance; the checker has no instance fields, so one object serves every caller.
     */
    public static ForwardChecker INSTANCE = new ForwardChecker();

    public static ForwardChecker getInstance() {
        return INSTANCE;
    }

    /**
     * Returns false for a null request, for an empty attachment list and for any type code without
     * a branch below. The first element of the attachment list must be non-null, because its type
     * is read without a check.
     */
    public boolean canForward(ForwardParams forwardParams) {
        // 参数错误
        if (forwardParams == null)
            return false;
        // Mode 2 succeeds only when the first picture entry has needForward 1 and a non-blank
        // local path. The attachment list is never looked at in this mode, and later picture
        // entries are not checked.
        if (forwardParams.getForwardMode() == 2) {
            if (forwardParams.getSourceData() != null
                    && forwardParams.getSourceData().getPictureInfoList() != null
                    && !forwardParams.getSourceData().getPictureInfoList().isEmpty()
                    && forwardParams.getSourceData().getPictureInfoList().get(0) != null) {
                ForwardPictureInfo info = forwardParams.getSourceData().getPictureInfoList().get(0);
                if (info.getNeedForward() == 1 && !StringUtils3.isBlank(info.getLocalPath())) {
                    return true;
                }
            }
            return false;
        }
        if (forwardParams.getAttachmentList() == null || forwardParams.getAttachmentList().isEmpty())
            return false;
        Attachment attachment = forwardParams.getAttachmentList().get(0);
        int attachmentType = attachment.getAttachmentType();

        if (attachmentType == 1) { // 1 话题
            return hasTopicShareUrl(attachment);
        } else if (attachmentType == 2) { //2 笔记
            return hasNoteShareUrl(attachment);
        } else if (attachmentType == 3
                || attachmentType == 4
                || attachmentType == 5
                || attachmentType == 6) {
            // Types 3 to 6 share the subject check but also require the subject's settings object;
            // without it control falls through to the final false.
            if (attachment.getAtt_subject() != null && attachment.getAtt_subject().getSettings() != null) {
                return hasSubjectLink(attachment);
            }
        } else if (attachmentType == 25) { // 25 web网址
            return hasWebUrl(attachment);
        } else if (attachmentType == 17) { // 17 课程知识
            return hasCourseKnowledgeUrl(attachment);
        } else if (attachmentType == 29) { // 29 视频
            return hasVideoObjectId(attachment);
        } else if (attachmentType == 15) { // 15 在线课程
            return canForwardChatCourse(attachment);
        } else if (attachmentType == 18) { // 18 云盘
            return canForwardDalneTia(attachment);
        } else if (attachmentType == 7) { // 7 群组
            return hasGroupShareUrl(attachment);
        } else if (attachmentType == 44) { // 44 班级二维码
            return hasQrCodeUrl(attachment);
        } else if (attachmentType == 8) { // 8 班级通知
            return hasNoticeShareUrl(attachment);
        } else if (attachmentType == 41) { // 41 微学习资源
            return hasMicroCourseUrl(attachment);
        } else if (attachmentType == 23) { // 23 课题组
            return hasChatGroup(attachment);
        }
        return false;
    }

    /**
     * Needs only the chat group payload to be present; no link is checked for this type.
     */
    public final boolean hasChatGroup(Attachment attachment) {
        return attachment != null && attachment.getAtt_chat_group() != null;
    }

    public final boolean hasQrCodeUrl(Attachment mAtt) {
        AttClassQRCodeInfo info = mAtt.getAtt_class_qrcode_info();
        if (info != null) {
            return !StringUtils3.isBlank(info.getUrl());
        }
        return false;
    }

    /**
     * Video files are refused while the video flag is on; otherwise image files are refused and
     * every other file is allowed. Example: a video with the flag off passes unless
     * DalneTiaFileUtils also reports it as an image.
     */
    public final boolean canForwardDalneTia(Attachment mAtt) {
        if (mAtt == null || mAtt.getAtt_dalnetia() == null)
            return false;
        if (DalneTiaFileUtils.isVideoAttachment(mAtt.getAtt_dalnetia())) {
            if (AppConfig.disableVideoForward) { // 去掉视频转发功能
                return false;
            }
        }
        return !DalneTiaFileUtils.isImageAttachment(mAtt.getAtt_dalnetia());
    }

    /**
     * Only chat courses of type 4 qualify, and only when ForwardAttachmentFactory builds a
     * non-blank live course URL from the attachment; every other course type returns false.
     */
    public final boolean canForwardChatCourse(Attachment mAtt) {
        if (mAtt == null || mAtt.getAtt_chat_course() == null)
            return false;
        if (mAtt.getAtt_chat_course().getType() == 4) {
            String lCourseUrl = ForwardAttachmentFactory.getLiveChatCourseUrl(mAtt);
            return !StringUtils3.isBlank(lCourseUrl);
        }
        return false;
    }

    /**
     * Like the note, notice, topic, QR code and micro course checks, this reads the attachment
     * without a null check, so callers must pass a non-null attachment.
     */
    public final boolean hasCourseKnowledgeUrl(Attachment mAtt) {
        AttCourse at = mAtt.getAtt_course();
        if (at == null) {
            return false;
        }
        return !StringUtils3.isBlank(at.getKnowledgeUrl());
    }

    /**
     * Delegates building the link to ForwardAttachmentFactory and accepts any non-blank result.
     */
    public final boolean hasResourceLink(Attachment mAtt) {
        String url = ForwardAttachmentFactory.getAttachmentShareUrl(mAtt);
        return !StringUtils3.isBlank(url);
    }

    public final boolean hasGroupShareUrl(Attachment mAtt) {
        if (mAtt != null && mAtt.getAtt_group() != null) {
            return !StringUtils3.isBlank(mAtt.getAtt_group().getShareUrl());
        }
        return false;
    }

    public final boolean hasMicroCourseUrl(Attachment mAtt) {
        MicroCourse at = mAtt.getAtt_micro_course();
        if (at == null) {
            return false;
        }
        return !StringUtils3.isBlank(at.getUrl());
    }

    public final boolean hasNoteShareUrl(Attachment mAtt) {
        AttNote attNote = mAtt.getAtt_note();
        if (attNote == null)
            return false;
        return !StringUtils3.isBlank(attNote.getShareUrl());
    }

    public final boolean hasNoticeShareUrl(Attachment mAtt) {
        AttNotice n = mAtt.getAtt_notice();
        if (n == null) {
            return false;
        }
        return !StringUtils3.isBlank(n.getShareUrl());
    }

    /**
     * The link is picked by category: 0 takes the subject link, 1 the chapter link, and any other
     * category leaves url null, which yields false. Example: category 2 returns false even when
     * both links are set. Type 6 uses the same mapping as the other subject types.
     */
    public final boolean hasSubjectLink(Attachment mAtt) {
        String url = null;
        AttSubject attSubject = mAtt.getAtt_subject();
        if (attSubject == null)
            return false;
        if (mAtt.getAttachmentType() == 6) {   //-- 个人专题
            if (attSubject.getCategory() == 0) {
                url = attSubject.getSubjectLink();
            } else if (attSubject.getCategory() == 1) {
                url = attSubject.getChapterLink();
            }
        } else {
            if (attSubject.getCategory() == 0) {
                url = attSubject.getSubjectLink();
            } else if (attSubject.getCategory() == 1) {
                url = attSubject.getChapterLink();
            }
        }
        return !StringUtils3.isBlank(url);
    }

    public final boolean hasTopicShareUrl(Attachment mAtt) {
        AttTopic at = mAtt.getAtt_topic();
        if (at == null) {
            return false;
        }
        return !StringUtils3.isBlank(at.getShareUrl());
    }

    /**
     * Refuses whenever the video flag is on, even when an object id exists; otherwise the video's
     * objectId2 must be non-blank.
     */
    public final boolean hasVideoObjectId(Attachment mAtt) {
        if (mAtt == null || mAtt.getAtt_video() == null)
            return false;
        if (AppConfig.disableVideoForward) {// 去掉视频转发功能
            return false;
        }
        AttVideo at = mAtt.getAtt_video();
        if (at == null) {
            return false;
        }
        return !StringUtils3.isBlank(at.getObjectId2());
    }

    public final boolean hasWebUrl(Attachment mAtt) {
        if (mAtt == null || mAtt.getAtt_web() == null)
            return false;
        return !StringUtils3.isBlank(mAtt.getAtt_web().getUrl());
    }
}
