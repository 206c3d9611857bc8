/*
 * Converts attachment and profile models into other shapes: it copies a user profile into a
 * forward-info object, rebuilds a cloud-disk audio attachment as a new voice attachment, and picks
 * the icon for an attachment as either a URL or a drawable resource. The three static methods
 * share no state and can be called in any order. Only toImageSrc needs a Context, which it passes
 * on when it looks up a cloud-disk file's type icon.
 */
package attachment2;

import android.content.Context;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttDalneTiaFile;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.group.ImageSrc;
import com.elnoren.mobile.group.UserProfile;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;

import app.util4.CommonUtils2;

import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentUtils {
    //UserProfile直接赋值给UserForwordInfo
    public static UserForwordInfo toUserForwordInfo(UserProfile userProfile) {
        // Each value moves through its matching getter and setter with no conversion, so the
        // forward info holds the same values as the profile; a null profile throws
        // NullPointerException at the first getter call.
        UserForwordInfo userForwordInfo = new UserForwordInfo();
        userForwordInfo.setUid(userProfile.getUid());
        userForwordInfo.setDept(userProfile.getDept());
        userForwordInfo.setEmail(userProfile.getEmail());
        userForwordInfo.setExpireTime(userProfile.getExpireTime());
        userForwordInfo.setFid(userProfile.getFid());
        userForwordInfo.setHiddenDept(userProfile.getHiddenDept());
        userForwordInfo.setHiddenEmail(userProfile.getHiddenEmail());
        userForwordInfo.setHiddenName(userProfile.getHiddenName());
        userForwordInfo.setHiddenPhone(userProfile.getHiddenPhone());
        userForwordInfo.setHiddenSchoolName(userProfile.getHiddenSchoolName());
        userForwordInfo.setInviteCode(userProfile.getInviteCode());
        userForwordInfo.setIsShield(userProfile.getIsShield());
        userForwordInfo.setMyFriendCount(userProfile.getMyFriendCount());
        userForwordInfo.setMyReplyCount(userProfile.getMyReplyCount());
        userForwordInfo.setMySpecialCount(userProfile.getMySpecialCount());
        userForwordInfo.setMySpecialsSubCount(userProfile.getMySpecialsSubCount());
        userForwordInfo.setMyStarCount(userProfile.getMyStarCount());
        userForwordInfo.setName(userProfile.getName());
        userForwordInfo.setNick(userProfile.getNick());
        userForwordInfo.setOpenedNoteCount(userProfile.getOpenedNoteCount());
        userForwordInfo.setPhone(userProfile.getPhone());
        userForwordInfo.setPic(userProfile.getPic());
        userForwordInfo.setPuid(userProfile.getPuid());
        userForwordInfo.setReplyCount(userProfile.getReplyCount());
        userForwordInfo.setRights(userProfile.getRights());
        userForwordInfo.setSchoolname(userProfile.getSchoolname());
        userForwordInfo.setSex(userProfile.getSex());
        userForwordInfo.setUid(userProfile.getUid());
        userForwordInfo.setTopicCount(userProfile.getTopicCount());
        userForwordInfo.setShowQrcode(userProfile.getShowQrcode());
        return userForwordInfo;
    }

    /**
     * Returns null when the attachment is not audio. If any step inside the try throws, for
     * example when the cloud disk file is missing or its size is not a number, the error is only
     * printed and null is returned.
     */
    public static Attachment toVoiceAttachment(Attachment att) {
        // The audio check runs before the try, so a non-audio attachment returns null without any
        // printed error.
        if (!DalneTiaFileUtils.isAudioAttachment(att))
            return null;
        Attachment resultAtt = null;
        try {
            AttDalneTiaFile dalneTiaFile = att.getAtt_dalnetia();
            // A new attachment is built instead of changing att, so the caller's attachment keeps
            // its cloud-disk payload; only the cid is carried over, at the end.
            resultAtt = new Attachment();
            resultAtt.setAttachmentType(26);
            AttVoice attVoice = new AttVoice();
            attVoice.setCreateTime(System.currentTimeMillis());
            // The size arrives as a string and is parsed to a long, for example "204800" becomes
            // 204800.
            attVoice.setFileLength(Long.parseLong(dalneTiaFile.getSize()));
            attVoice.setObjectId2(dalneTiaFile.getObjectId());
            // A blank objectId falls back to the fileId, for example objectId "" with fileId "f1"
            // gives objectId2 "f1".
            if(CommonUtils2.isBlank(dalneTiaFile.getObjectId())){
                attVoice.setObjectId2(dalneTiaFile.getFileId());
            }
            // The CRC goes into objectId, while the storage id set above goes into objectId2.
            attVoice.setObjectId(dalneTiaFile.getCrc());
            attVoice.setFileTitle(dalneTiaFile.getName());
            attVoice.setVoiceLength(dalneTiaFile.getDuration());
            attVoice.setTitleEdited(1);
            attVoice.setFid(dalneTiaFile.getFid());
            attVoice.setIsMirror(dalneTiaFile.getIsMirror());
            attVoice.setMirrorConfig(dalneTiaFile.getMirrorConfig());
            resultAtt.setAtt_voice(attVoice);
            resultAtt.setCid(att.getCid());
        } catch (Exception e) {
            e.printStackTrace();
            // The reset is needed because an exception after the new attachment is created would
            // otherwise return a half-filled object.
            resultAtt = null;
        }
        return resultAtt;
    }

    /**
     * Branches are tested top-down and the first non-null payload decides the icon, so an
     * attachment carrying several payloads gets the icon of the earliest one. The returned
     * ImageSrc is never null, but it can carry neither a URL nor a resource id: a subject whose
     * category is neither 0 nor 1, a resource whose type is not 11, a shareType other than 0, 2 or
     * 3, or content that fails to parse as JSON all leave it empty.
     */
    public static ImageSrc toImageSrc(Context context, Attachment attachment) {
        ImageSrc imageSrc = new ImageSrc();
        if (attachment.getAtt_notice() != null) {//有logo显示logo
            imageSrc.setUrl(attachment.getAtt_notice().getLogo());
        } else if (attachment.getAtt_topic() != null) {//话题本地logo
            imageSrc.setResouceId(R.drawable.ic_resource_topic_40dp);
        } else if (attachment.getAtt_subject() != null) {
            // Category 0 uses the subject logo and 1 the chapter logo; any other value sets
            // nothing.
            if (attachment.getAtt_subject().getCategory() == 0) {
                imageSrc.setUrl(attachment.getAtt_subject().getSubjectLogo());//专题logo
            } else if (attachment.getAtt_subject().getCategory() == 1) {
                imageSrc.setUrl(attachment.getAtt_subject().getChapterLogo());//小专辑logo
            }
        } else if (attachment.getAtt_note() != null) {//本地logo
            imageSrc.setResouceId(R.drawable.ic_resource_note_40dp);
        } else if (attachment.getAtt_chat_course() != null) {//直播logo
            imageSrc.setUrl(attachment.getAtt_chat_course().getLogo());
        } else if (attachment.getAtt_notebook() != null) {//笔记本
            // Only openedState 0 gets the private-folder icon; every other value shows the
            // shared-folder icon.
            if (attachment.getAtt_notebook().getOpenedState() == 0) {//私有
                imageSrc.setResouceId(R.drawable.ic_folder_private);
            } else {//其他显示分享
                imageSrc.setResouceId(R.drawable.ic_cloud_share_folder);
            }
        } else if (attachment.getAtt_course() != null) {//课程logo
            imageSrc.setUrl(attachment.getAtt_course().getKnowledgeLogo());
        } else if (attachment.getAtt_class_qrcode_info() != null) {//二维码分享班级logo
            imageSrc.setUrl(attachment.getAtt_class_qrcode_info().getCourseLogo());
        } else if (attachment.getAtt_micro_course() != null) {//微课logo
            imageSrc.setUrl(attachment.getAtt_micro_course().getCover());
        } else if (attachment.getAtt_dalnetia() != null) {
            //云盘
            String thumbnail = attachment.getAtt_dalnetia().getThumbnail();
            // Only image files have their thumbnail turned into a sized URL through
            // buildThumbnailUrl with the arguments 100, 100 and 50; other file types keep the
            // thumbnail string as stored.
            if (DalneTiaFileUtils.isImageAttachment(attachment.getAtt_dalnetia())) {
                if(StringUtils3.isEmpty(thumbnail)){
                    // An empty thumbnail is not passed to buildThumbnailUrl, so the check below
                    // sees it as empty and falls through to the type icon.
                    thumbnail="";
                }else {
                    thumbnail = DalneTiaFileUtils.buildThumbnailUrl(thumbnail, 100, 100, 50);
                }
            }
            // When there is no thumbnail, for an image or any other file, the icon is taken from
            // the file type through DalneTiaFileUtils instead.
            if (!StringUtils3.isEmpty(thumbnail)) {
                imageSrc.setUrl(thumbnail);
            } else {
                int attResId = DalneTiaFileUtils.getAttachmentIconRes(context, attachment.getAtt_dalnetia());
                imageSrc.setResouceId(attResId);
            }
        } else if (attachment.getAtt_cloudFolder() != null) {//云盘文件夹
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if (attachment.getAtt_resource() != null) {
            //资料
            if (attachment.getAttachmentType() == 11) {
                // The content is parsed as JSON and a missing shareType counts as 2, so {} gives
                // ic_folder_private_36dp while {"shareType":3} gives ic_folder_private.
                try {
                    JSONObject jsonObject = new JSONObject(attachment.getAtt_resource().getContent());
                    int shareType = jsonObject.optInt("shareType", 2);
                    if (shareType == 0) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private);
                    } else if (shareType == 2) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private_36dp);
                    } else if (shareType == 3) {
                        imageSrc.setResouceId(R.drawable.ic_folder_private);//文件夹显示为私有
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (attachment.getAttachmentType() == 37) {
            // Type 37 is reached only when every payload tested above is null, and it is checked
            // before the shared-screen payload, so a type-37 attachment always shows the folder
            // icon.
            imageSrc.setResouceId(R.drawable.ic_folder_private);
        } else if (attachment.getAtt_shareTeacherScreen() != null) {
            //课堂分享logo
            imageSrc.setUrl(attachment.getAtt_shareTeacherScreen().getLogo());
        } else {
            // The default icon is used only when none of the payloads or type codes above matched.
            imageSrc.setResouceId(R.drawable.ic_resource_default);
        }
        return imageSrc;
    }
}
