/*
 * Routes a tapped chat attachment to the screen that shows it. openAttachment reads the
 * attachment's integer type and calls one open method; most open methods pull their own model out
 * of the Attachment, check it, pack its fields into an Intent, Bundle or WebViewerParams, and then
 * start an Activity or pass the data to a helper. openAttachment and several open methods first
 * unwrap a MutableContextWrapper, and each direct startActivity call adds FLAG_ACTIVITY_NEW_TASK
 * when the context is not an Activity. Some routes read shared state: the static
 * CourseChatActivity.chatCourseInfo for the viewer's role, the current account's uid and puid, the
 * floating live player and the screen-cast status. Three routes do asynchronous work first (a
 * group membership lookup, an exam token fetch and a cloud file URL lookup) and open their page
 * from the callback.
 */
package attachment2;

import app.chat.event.AttChatCourseEvent;
import app.chat.event.OpenLiveEvent;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.MutableContextWrapper;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.dalnetia.DalneTiaUrls;
import app.dalnetia.TokenManager;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.group.ui.AttachmentClickHandler;
import app.mirror.MirrorUtil;
import app.net2.Resource2;
import app.reminder.RemindHelper;
import app.sso.HttpHelper;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;
import cloud.belrafen.api.CloudFileApi;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import web.launcher.WebBridgeManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.android.common.utils.CommonUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.FragmentContainerActivity;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.TimeLogger;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.AttCourseDiscuss;
import com.elnoren.mobile.attachment.bean.AttCourseInfo;
import com.elnoren.mobile.attachment.bean.AttCourseVideo;
import com.elnoren.mobile.attachment.bean.AttGroup;
import com.elnoren.mobile.attachment.bean.CourseCloneJson;
import com.elnoren.mobile.attachment.bean.ForwardCourse;
import com.elnoren.mobile.attachment.bean.ForwardSetting;
import com.elnoren.mobile.attachment.bean.GroupDiscussParm;
import com.elnoren.mobile.attachment.model.AppDownLoadObj;
import com.elnoren.mobile.attachment.model.AttBook;
import com.elnoren.mobile.attachment.model.AttBuildSubjectFolder;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttClassQRCodeInfo;
import com.elnoren.mobile.attachment.model.AttCourse;
import com.elnoren.mobile.attachment.model.AttCourseCeyan;
import com.elnoren.mobile.attachment.model.AttCourseCloneInfo;
import com.elnoren.mobile.attachment.model.AttDataFolder;
import com.elnoren.mobile.attachment.model.AttGroupInfo;
import com.elnoren.mobile.attachment.model.AttMeeting;
import com.elnoren.mobile.attachment.model.AttNote;
import com.elnoren.mobile.attachment.model.AttNoteBook;
import com.elnoren.mobile.attachment.model.AttNotice;
import com.elnoren.mobile.attachment.model.AttNoticeFolder;
import com.elnoren.mobile.attachment.model.AttRedPacket;
import com.elnoren.mobile.attachment.model.AttRemind;
import com.elnoren.mobile.attachment.model.AttResource;
import com.elnoren.mobile.attachment.model.AttScheduleInfo;
import com.elnoren.mobile.attachment.model.AttStudyRoom;
import com.elnoren.mobile.attachment.model.AttSubject;
import com.elnoren.mobile.attachment.model.AttTopic;
import com.elnoren.mobile.attachment.model.AttTopicFolder;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.attachment.model.AttVoice;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.attachment.model.MeetingNote;
import com.elnoren.mobile.attachment.model.MicroCourse;
import com.elnoren.mobile.attachment.model.UserForwordInfo;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.chat.ui.CourseChatActivity;
import com.elnoren.mobile.chat.ui.JoinChatMiddleActivity;
import com.elnoren.mobile.chat.ui.ShowLocationMapActivity;
import com.elnoren.mobile.chat.util.RedPacketMessageUtils;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.fanya.CourseLauncher;
import com.elnoren.mobile.fanya.TaskRedCountStore;
import com.elnoren.mobile.fanya.ui.CourseCloneMiddleActivity;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.group.ExamEncLoader;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicFolder;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.ui.ContainerFragmentActivity;
import com.elnoren.mobile.group.ui.JoinGroupMiddleActivity;
import com.elnoren.mobile.group.ui.TopicBodyFragment;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.group.ui.TopicListInFolderActivity;
import com.elnoren.mobile.intelligentclassroom.ScreenShareLauncher;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.meeting.MeetingLauncher;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ui.NoteHeJiInfoActivity;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.note.ui.ShowNoteActivity;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.notify.ui.NoticeListActivity;
import com.elnoren.mobile.office.utils.AttBookUtils;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.player.attachment.AttachmentVideoActivity;
import com.elnoren.mobile.resource.FolderInfo;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceActivity;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ToolbarUrls;
import com.elnoren.mobile.resource.ui.BuildSubjectFolderActivity;
import com.elnoren.mobile.resource.ui.HisSubscripeDataFragment;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.elnoren.study.screencast.controllerpanel.MediaCastController;
import com.elnoren.study.screencast.controllerpanel.MediaData;
import com.elnoren.webkit.WebLink;
import com.gartetor.common.ImageObject;
import com.gartetor.common.PreviewConfig;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将附件的点击事件分发到合适的Fragment或者Activity进行处理。
 */
public class AttachmentOpener {

    public ResourceOpener resourceHelper = new ResourceOpener();

    // 取出MutableContextWrapper包装的原始Context
    private static Context unwrapActivity(Context context) {
        // A MutableContextWrapper is not an Activity. Without this unwrap the
        // Activity.class.isInstance checks would add FLAG_ACTIVITY_NEW_TASK, and openChatCourseUrl
        // would start its page without a result. Only one level of wrapping is removed; any other
        // context is returned unchanged.
        Context activity = context;
        if (context instanceof MutableContextWrapper) {
            activity = ((MutableContextWrapper) context).getBaseContext();
        }
        return activity;
    }

    /**
     * {@link AttCourse}
     * 打开课程章节
     */
    public static void openCourseUnwrapped(Context context, Attachment attachment) {
        // This does the same as openCourse, except that one MutableContextWrapper layer is removed
        // first, so CourseHelper receives the underlying Activity whenever there is one.
        context = unwrapActivity(context);

        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) return;
        ForwardSetting forwardSetting = attCourse.getforwardCourse();
        Clazz clazz = toClazz(forwardSetting);
        // The role passed is always the literal "student". The course id, the mirror flag and the
        // class id all come from the Clazz that toClazz builds out of the forward setting.
        CourseHelper.openChapterDetail(context, attCourse.getKnowledgeId(), clazz.course.id, clazz.course.isMirror, "student", clazz.id);
    }

    /**
     * The context is used exactly as given. openAttachment unwraps it before calling this method,
     * while other callers get no unwrapping here.
     */
    public static void openCourse(Context context, Attachment attachment) {
        AttCourse attCourse = attachment.getAtt_course();
        if (attCourse == null) return;
        ForwardSetting forwardSetting = attCourse.getforwardCourse();
        Clazz clazz = toClazz(forwardSetting);
        CourseHelper.openChapterDetail(context, attCourse.getKnowledgeId(), clazz.course.id, clazz.course.isMirror, "student", clazz.id);
    }
    public static void openCourseVideo(Context context, Attachment attachment) {
        AttCourseVideo attCourseVideo = attachment.getAtt_course_video();
        if (attCourseVideo == null){
            return;
        }
        // toClazzFromVideo copies only the course id, logo, cpi and class id. Because it never
        // assigns course.isMirror, the value passed below is whatever a newly constructed Course
        // holds.
        Clazz clazz = toClazzFromVideo(attCourseVideo);
        CourseHelper.openChapterDetail(context, attCourseVideo.getKnowledgeId(), clazz.course.id, clazz.course.isMirror, "student", clazz.id);
    }

    /**
     * 打开课程克隆的界面，让用户选择对应的课程班级
     * */
    public static void openCourseClone(Context context,Attachment attachment){
       AttCourseCloneInfo attCourse = attachment.getAttCourseCloneInfo();
        // Only the id, name, logo and teacher fields are copied into a new Course. The clone JSON
        // travels next to it as a second Parcelable under "cloneData", and the middle page reads
        // both.
        Course course = new Course();
        course.id = attCourse.getCourseId();
        course.name = attCourse.getCourseName();
        course.imageurl = attCourse.getCourseLogo();
        course.teacherfactor = attCourse.getCourseTeacher();
        CourseCloneJson cloneJson = attCourse.getCloneJson();
        Intent intent = new Intent(context, CourseCloneMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putParcelable("cloneData", cloneJson);
        intent.putExtras(bundle);
        // Starting an Activity from a non-Activity context, such as the application context, needs
        // FLAG_ACTIVITY_NEW_TASK. The same guard comes before each direct startActivity call in
        // this class.
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCourseDiscuss(Context context, Attachment attachment){
        AttCourseDiscuss attCourseDiscuss = attachment.getAtt_course_discuss();
        if (attCourseDiscuss == null){
            return;
        }
        // The viewer's role comes from static state that CourseChatActivity holds. When no course
        // chat has set it, the role passed on is 4.
        ChatCourseInfo chatCourseInfo = CourseChatActivity.chatCourseInfo;
        int role = 4;
        if(chatCourseInfo != null) {
            role = chatCourseInfo.getRole();
        }
        // The discussion model is turned into an AttGroupInfo by a toJson/fromJson round trip, so
        // only the fields whose JSON names match carry over. The course and class ids are also
        // added as separate extras.
        String json = JsonUtils.toJson(attCourseDiscuss);
        AttGroupInfo attGroupInfo = JsonUtils.fromJson(json, AttGroupInfo.class);
        Intent intent = new Intent(context, JoinGroupMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("attGroupInfo", attGroupInfo);
        bundle.putString("courseId", attCourseDiscuss.getCourseId());
        bundle.putString("classId", attCourseDiscuss.getClassId());
        bundle.putInt("role", role);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openLesson(Context context, Attachment attachment) {
        // Nothing opens when the lesson model is missing or its surl is blank, because the page is
        // nothing more than that URL in the web viewer.
        if (attachment.getAtt_lesson() == null) {
            return;
        }
        String lessonUrl = attachment.getAtt_lesson().getSurl();
        if (StringUtils3.isBlank(lessonUrl)) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle("加入课程");
        params.setUrl(lessonUrl);
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * {@link AttDataFolder}
     */
    public static void openDataFolder(Context context, Attachment attachment) {
        // The folder attachment is rebuilt into a Resource plus a Group, which is the pair of
        // objects that GroupUtils.openGroupResourceFolder takes.
        if (attachment == null || attachment.getAtt_datafolder() == null) {
            return;
        }
        try {
            AttDataFolder attDataFolder = attachment.getAtt_datafolder();
            Resource res = new Resource();
            // This uses the same fixed catalog id as openSubjectFolder.
            res.setCataid("100000017");
            res.setCfid(attDataFolder.getFolderId());
            // The numeric folder id is stored three ways: as cfid, and as the string key and
            // string id made by concatenating it with an empty string.
            res.setKey(attDataFolder.getFolderId() + "");
            res.setId(attDataFolder.getFolderId() + "");
            // The same folder data goes into the Resource twice, once as a JSON string (content)
            // and once as a FolderInfo object (contents), so readers of either form see the same
            // cfid, name, parent and share type.
            JSONObject json = new JSONObject();
            json.put("cfid", attDataFolder.getFolderId());
            json.put("folderName", attDataFolder.getFolderName());
            json.put("pid", attDataFolder.getParentFid());
            json.put("shareType", attDataFolder.getShareType());
            AttGroup attGroup = attDataFolder.getGroupInfo();
            res.setContent(json.toString());
            FolderInfo folderInfo = new FolderInfo();
            folderInfo.setCfid(attDataFolder.getFolderId());
            folderInfo.setFolderName(attDataFolder.getFolderName());
            folderInfo.setFolderType(attDataFolder.getFolderType());
            folderInfo.setShareType(attDataFolder.getShareType());
            folderInfo.setPid(attDataFolder.getParentFid());
            res.setContents(folderInfo);
            Group group = new Group();
            group.setId(attGroup.getId());
            group.setBbsid(attGroup.getBbsId());
            group.setName(attGroup.getName());
            GroupUtils.openGroupResourceFolder(context, group, res, 1, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * {@link AttCourseCeyan}
     */
    public static void openExamPage(Context context, String url, AttCourseCeyan data) {
        // The toolbar type comes from the exam model, while the URL is passed in separately, so
        // openCourseCeyan can hand over the URL with or without the token it fetched.
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setToolbarType(data.getToolbarType());

        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * {@link AttGroupInfo}
     */
    public static void openGroupShare(Context context, Attachment attachment) {
        AttGroupInfo attGroupInfo = attachment.getAtt_group();
        if (attGroupInfo == null){
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(1);
        // A non-blank shareUrl from the model wins. Otherwise a URL is built from the invite code
        // and an options string; for example, group id 42 gives the options string {circleId:42}.
        String shareUrl = "";
        if (!StringUtils3.isBlank(attGroupInfo.getShareUrl())) {
            shareUrl = attGroupInfo.getShareUrl();
        } else {
            String jsonOptions = "{circleId:" + attGroupInfo.getGroupId() + "}";
            shareUrl = ApiUrls.checkCircleUrl(attGroupInfo.getInviteCode(), jsonOptions);
        }
        webViewerParams.setUrl(shareUrl);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void openLiveCourse(Context context, Attachment mAttachment) {

        AttChatCourse attChatCourse = mAttachment.getAtt_chat_course();
        // The live status is read from the chat course model, and every branch below depends on
        // it, so a missing status ends the method before anything is shown.
        LiveStatus liveStatus = attChatCourse.getLiveStatus(LiveStatus.class);
        if (liveStatus == null) {
            return;
        }
        // This blocks opening when the status is 0, the live belongs to the current account (its
        // puid matches) and the AudioRecordManager instance reports state 1. A toast explains the
        // refusal.
        if (liveStatus.getLivestatus() == 0 && attChatCourse.getLiveParams(LiveParams.class) != null
                && TextUtils.equals(attChatCourse.getLiveParams(LiveParams.class).getPuid() + "",
                AccountManager.getInstance().getAccount().getPuid()) && AudioRecordManager.peekInstance() != null
                && AudioRecordManager.peekInstance().getState() == 1) {
            CxToast.makeText(AppLifecycleManager.getInstance().getApplication(), "有录音正在进行，请稍后再试").show();
            return;
        }
        HashMap description = attChatCourse.getDescription();

        if (description == null) {
            return;
        }

        // The description map is serialized once here. The same JSON string is later parsed into
        // LiveParams and also passed as-is to the live launchers.
        String json = GsonHolder.gson().toJson(description);

        if (json == null) {
            return;
        }
        //当前有直播进行
        if (LiveRoomState.isFloatViewLive()) {
            if (liveStatus.getLivestatus() == 4) {
                LiveRoomState.showLiveStatusToast(context);
                return;
            }
            if (LiveRoomState.getCurrentLiveType() != 1) {
                LiveRoomState.showLiveStatusToast(context);
                return;
            }

            LiveParams liveParams = attChatCourse.getLiveParams(LiveParams.class);
            if (liveParams == null) {
                return;
            }
            // If the tapped live has the same LiveParams as the one already shown in the floating
            // view, a dialog says so and nothing else happens. Otherwise the floating view is
            // bound to the new params and subtitle.
            if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("此直播正在观看")
                        .setPositiveButton(ContextHelper.getString2(R.string.comment_ok), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return;
            }

            try {
                LivePlayer2.getInstance().getFloatView().bind(liveParams, attChatCourse.getSubTitle());
            } catch (LiveException e) {
                // A LiveException from bind is only logged under the "live_tag" tag, and no page
                // is opened after it.
                LogFacade.createWriter().e("live_tag", null, e);
            }
        } else {
            // With no floating live, a deleted live is reported in a dialog before any of the
            // status checks.
            if (liveStatus.getIsDelete() == 1) {
                CustomerDialog dialog = new CustomerDialog(context);
                dialog.setTitleText("该直播已删除")
                        .setPositiveButton(ContextHelper.getString2(R.string.comment_ok), new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return;
            }
            // Status 4 leads to one of three outcomes: ifreview 1 means a "no replay" dialog,
            // reviewCount 1 means an in-app replay, and anything else means a web review page.
            if (liveStatus.getLivestatus() == 4) {
                //判断Ifreview是否是1
                if (liveStatus.getIfreview() == 1) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("此直播不支持回看")
                            .setPositiveButton(ContextHelper.getString2(R.string.comment_ok), new DialogInterface
                                    .OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return;
                }
                if (liveStatus.getReviewCount() == 1) {
                    // The in-app replay needs an m3u8 URL from the LiveParams' downUrl. If the
                    // params, the downUrl or the URL is missing, the same "no replay" dialog is
                    // shown.
                    String url = attChatCourse.getLiveParams(LiveParams.class) != null
                            && attChatCourse.getLiveParams(LiveParams.class).getDownUrl() != null ? attChatCourse.getLiveParams(LiveParams.class).getDownUrl().getM3u8Url() : null;
                    if (StringUtils3.isBlank(url)) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setTitleText("此直播不支持回看")
                                .setPositiveButton(ContextHelper.getString2(R.string.comment_ok), new DialogInterface
                                        .OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }
                    try {
                        // Wrapping the string in a JSONObject first makes input that is not a JSON
                        // object throw. The catch below absorbs that, and the launch is skipped.
                        JSONObject liveObject = new JSONObject(json);
                        LiveParams params = GsonHolder.gson()
                                .fromJson(liveObject.toString(), LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        // isYunShi 1 sends the live to RkLiveLauncher with the parsed params.
                        // Otherwise LiveLauncher gets the raw JSON string.
                        if (params.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(context, params, attChatCourse.getSubTitle());
                        } else {
                            LiveLauncher.playReplay(context, json, attChatCourse.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    LiveParams liveParams1 = attChatCourse.getLiveParams(LiveParams.class);
                    if (liveParams1 != null) {
                        // Without a usable replay count, the review page is a web URL built from
                        // the stream name and opened in WebAppCommonViewer in web mode.
                        String domain = ApiUrls.buildLiveReviewUrl(liveParams1.getStreamName());
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(domain);
                        params.setToolbarType(attChatCourse.getToolbarType());
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        intent.putExtra("webViewerParams", params);
                        intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_WEB);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            } else {
                LiveParams liveParams1 = attChatCourse.getLiveParams(LiveParams.class);
                // Each status other than 4, including -1 set by openChatCourse, comes here. The
                // two checks refuse to open a live that the current account is already
                // broadcasting: the first looks at the params' own status and modeType 1, the
                // second at the outer status 1.
                if (liveParams1 != null
                        && liveParams1.getLivestatus() != 0
                        && liveParams1.getModeType() == 1
                        && StringUtils3.isEqual(liveParams1.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("你正在其他设备开启直播");
                    dialog.setPositiveButton(ContextHelper.getString2(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }

                if (liveStatus.getLivestatus() == 1 && liveParams1 != null
                        && StringUtils3.isEqual(liveParams1.getPuid() + "", AccountManager.getInstance().getAccount().getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("你正在其他设备开启直播");
                    dialog.setPositiveButton(ContextHelper.getString2(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                // Inside ChattingActivity the launch is handed to an OpenLiveEvent on the default
                // EventBus, which carries the context, the JSON, the model and the status. Any
                // other context launches directly, below.
                if (context instanceof ChattingActivity){
                    EventBus.getDefault().post(new OpenLiveEvent(context,json,attChatCourse,liveStatus.getLivestatus()));
                }else {
                    try {
                        JSONObject liveObject = new JSONObject(json);
                        LiveParams params = GsonHolder.gson()
                                .fromJson(liveObject.toString(), LiveParams.class);
                        if (params == null) {
                            return;
                        }
                        if (params.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(context, params, attChatCourse.getSubTitle());
                        } else {
                            // For a live that is not a replay, LiveLauncher.playLive is used where
                            // the status-4 path used playReplay. The isYunShi split is the same as
                            // there.
                            LiveLauncher.playLive(context, json, attChatCourse.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    public static void openLocationMap(Context context,Attachment attachment) {
        // The latitude,longitude string is built only for the log line. The Activity receives the
        // location object itself under "mapLocation".
        String maplocation = null;
        if (attachment == null) {
            maplocation = "";
        } else {
            maplocation = attachment.getAtt_map_location().getLatitude() + "," + attachment.getAtt_map_location().getLongitude();
        }
        LogFacade.createWriter().info("openLocationMap = " + maplocation);
        Intent intent = new Intent(context, ShowLocationMapActivity.class);
        intent.putExtra("mapLocation", attachment.getAtt_map_location());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openMeeting(Context context, final AttMeeting attMeeting) {
        if (attMeeting == null) {
            return;
        }
        // Only the meeting id is passed on; MeetingLauncher decides how the meeting is opened.
        MeetingLauncher.openMeetingById(context, attMeeting.getMeetingID());
    }

    /**
     * 会议笔记展示
     */
    public static void openMeetingNote(Context context, Attachment attachment) {
        try {
            MeetingNote meetingNote = attachment.getAtt_meeting_note();
            // A missing note or a blank share URL ends the method, because the note is shown only
            // through that URL.
            if (meetingNote == null || CommonUtils2.isBlank(meetingNote.getShareurl())) {
                return;
            }
            WebLink entity = new WebLink();
            entity.setTitle(meetingNote.getTitle());
            entity.setUrl(meetingNote.getShareurl());
            // The note opens through the WebBridgeManager handler with toolbar type 2, not through
            // an Intent from this class. Any exception on the way is printed and swallowed.
            entity.setToolbarType(2);
            WebBridgeManager.getInstance().getHandler().open(context, entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openMicroCourse(Context context, Attachment attachment) {
        MicroCourse microCourse = attachment.getAtt_micro_course();
        if (microCourse == null) {
            return;
        }
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        WebViewerParams webViewerParams = new WebViewerParams();
        // The micro course is shown purely as its URL and title in WebAppViewerActivity.
        webViewerParams.setUrl(microCourse.getUrl());
        webViewerParams.setTitle(microCourse.getTitle());
        webViewerParams.setUseClientTool(1);
        webViewerParams.setUseClientTool(2);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 笔记展示
     */
    public static void openNote(Context context, Attachment attachment) {
        AttNote attNote = attachment.getAtt_note();
        if (attNote == null) {
            return;
        }
        // This marks the start of the note-opening timing step before the Activity launch.
        TimeLogger.logStep("openNote", "点击笔记，开始初始化页面");
        Intent intent = new Intent(context, ShowNoteActivity.class);
        intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_DEFAULT);
        intent.putExtra("notebookCid", attNote.getNoteBookCid());
        intent.putExtra("notebookName", attNote.getNoteBookName());
        // The cooperate flag tells ShowNoteActivity which kind of note the id refers to. The
        // notebook cid and name go along with it.
        intent.putExtra("isCooperateNoteNew", attNote.isCooperateNote()); //是否是协作笔记
        intent.putExtra("noteId", attNote.getCid());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 笔记本展示
     */
    public static void openNoteBook(Context context, Attachment attachment) {
        context = unwrapActivity(context);
        AttNoteBook attNoteBook = attachment.getAtt_notebook();
        if (attNoteBook == null) {
            return;
        }
        Intent intent;
        // Category 5 is a note collection, which NoteHeJiInfoActivity opens with a NoteBook
        // converted by ForwardAttachmentFactory. Any other category opens the plain shared list by
        // cid and name.
        if (attNoteBook.getCategory() == 5) {
            // 跳转笔记合集
            intent = new Intent(context, NoteHeJiInfoActivity.class);
            intent.putExtra("noteBook", ForwardAttachmentFactory.convertToNoteBook(attNoteBook));
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            //跳转普通笔记本
            intent = new Intent(context, ShareNoteListActivity.class);
            intent.putExtra("noteBookCid", attNoteBook.getCid());
            intent.putExtra("noteBookName", attNoteBook.getName());
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * {@link AttNotice}
     * 点击通知
     */
    public static void openNotice(Context context,Attachment attachment) {
        context = unwrapActivity(context);
        AttNotice data = attachment.getAtt_notice();
        Intent intent = new Intent(context, NoticeBodyActivity.class);
        intent.putExtra("noticeId", data.getId());
        intent.putExtra("idCode", data.getIdCode());
        intent.putExtra("sourceType", data.getSourceType());
        intent.putExtra("folderId", data.getFolderId());
        // The tag decides the mode. "topicDiscuss" and "homework" each get their own mode, and any
        // other tag leaves the mode extra unset.
        if ("topicDiscuss".equals(data.getTag())) {
            intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_TOPIC_DISCUSS);
        } else if ("homework".equals(data.getTag())) {
            intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_HOMEWORK);
            // Homework opened from a course chat also receives the class id. It is read from the
            // static CourseChatActivity.chatCourseInfo, not from the activity instance.
            if (context instanceof CourseChatActivity) {
                CourseChatActivity activity = (CourseChatActivity) context;
                intent.putExtra("clazzId", CourseChatActivity.chatCourseInfo.classid);
            }
        }
        // The source extra is always MODE_DEFAULT, whatever mode was chosen above.
        intent.putExtra(CommonConstants.EXTRA_SOURCE, CommonConstants.MODE_DEFAULT);

        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 通知文件夹展示
     */
    public static void openNoticeFolder(Context context, Attachment attachment) {
        if (attachment == null || attachment.getAtt_noticefile() == null) {
            return;
        }
        AttNoticeFolder folder = attachment.getAtt_noticefile();
        Intent intent = new Intent(context, NoticeListActivity.class);
        Bundle bundle = new Bundle();
        // The folder's file id is passed twice, as "folderId" and as "sendFolder", together with
        // the uuid and the notice-folder mode.
        bundle.putInt("folderId", folder.getFileId());
        bundle.putString("folderName", folder.getName());
        bundle.putString("folder_uuid", folder.getUuid());
        bundle.putInt("sendFolder", folder.getFileId());
        bundle.putInt(CommonConstants.EXTRA_MODE, CommonConstants.MODE_NOTICE_FOLDER);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * {@link AttRedPacket}
     * 领取红包
     */
    public static void openRedPacket(Context context, Attachment attachment) {
        AttRedPacket data = attachment.getAtt_red_packet();
        if (data == null) {
            return;
        }
        // Only the red packet id is passed on; RedPacketMessageUtils handles everything after the
        // tap.
        RedPacketMessageUtils.openRedPacket(context, data.getId());
    }

    /**
     * {@link AttRemind}
     * 打开提醒详情
     */
    public static void openRemind(Context context, Attachment attachment) {
        context = unwrapActivity(context);

        AttRemind attRemind = attachment.getAtt_remind();
        // The remind detail receives the creation time, the happen time and the content taken
        // straight from the attachment.
        RemindHelper.openRemindDetail(context, attRemind.getCreatTime(),
                attRemind.getHappenTime(), attRemind.getRemindContent());
    }

    /**
     * {@link AttResource}
     * 打开资源
     */
    public static void openResource(Context context, Attachment attachment) {
        context = unwrapActivity(context);
        AttResource attResource = attachment.getAtt_resource();
        // The resource content is parsed as a FolderInfo only to read its folder type. If it
        // parses to nothing, nothing is opened.
        FolderInfo folderInfo = GsonHolder.gson().fromJson(attResource.getContent(), FolderInfo.class);
        if (folderInfo != null) {
            // Folder type 1 is opened as a subject folder. openSubjectFolder needs a creator id
            // and the raw content string, so an AttBuildSubjectFolder is built from this resource.
            if (folderInfo.getFolderType() == 1) {
                AttBuildSubjectFolder folder = new AttBuildSubjectFolder();
                folder.setCreatorId(attResource.getCreatorId());
                folder.setContent(attResource.getContent());
                openSubjectFolder(context, folder);
            } else {
                // Any other type goes to an online preview. A null intent from
                // buildOnlinePreviewIntent means nothing is opened.
                Intent intent = ResourceSelectorFragment.buildOnlinePreviewIntent(context, attResource);
                if (intent != null) {
                    //当appContext传过来时打开新的界面需要显式添加新的任务栈节点
                    if (!Activity.class.isInstance(context)) {
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * {@link AttScheduleInfo}
     * 私聊日程
     */
    public static void openSchedule(Context context, Attachment attachment) {
        AttScheduleInfo attScheduleInfo = attachment.getAtt_schedule();
        if (attScheduleInfo != null) {
            // The whole schedule model is handed to ScheduleHelper. A missing model opens nothing.
            ScheduleHelper.openSchedule(context, attScheduleInfo);
        }
    }

    public static void openTeacherScreen(Context context, Attachment attachment) {
        // The teacher-screen model's data is passed to ScreenShareLauncher as it is.
        ScreenShareLauncher.start(context, attachment.getAtt_shareTeacherScreen().getData());
    }

    /**
     * 跳转自习室
     */
    public static void openStudyRoom(Context context, Attachment attachment) {
        AttStudyRoom attStudyRoom = attachment.getAtt_bookroom();
        if (attStudyRoom == null) {
            return;
        }
        // The room counts as the viewer's own when either the uid or the puid matches the current
        // account. A match on either one is enough.
        Account account = AccountManager.getInstance().getAccount();
        //如果是自己的，跳转到自己的我的空间
        if (StringUtils3.isEqual(account.getUid(), attStudyRoom.getUid())
                || StringUtils3.isEqual(account.getPuid(), attStudyRoom.getpUid())) {
            // The viewer's own room opens ResourceActivity with a back button, passed inside an
            // "args" bundle.
            Intent intent = new Intent(context, ResourceActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isShowBackBtn", true);
            intent.putExtra("args", bundle);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            //跳转到某一个人的资料空间
            Intent intent = new Intent(context, ContainerFragmentActivity.class);
            intent.putExtra("class", HisSubscripeDataFragment.class.getName());
            Bundle args = new Bundle();
            args.putString("name", attStudyRoom.getUserName());
            args.putString("puid", attStudyRoom.getpUid());
            args.putString("uid", attStudyRoom.getUid());
            intent.putExtra("data", args);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * {@link AttSubject}
     * 打开专题
     */
    public static void openSubjectUnwrapped(Context context,Attachment attachment) {
        context = unwrapActivity(context);
        // After unwrapping, this behaves the same as openSubject, which does not unwrap on its
        // own.
        openSubject(context, attachment);
    }

    /**
     * {@link AttSubject}
     */
    public static void openChapterUnwrapped(Context context, Attachment attachment) {
        context = unwrapActivity(context);
        // After unwrapping, this behaves the same as openChapter, which does not unwrap on its
        // own.
        openChapter(context, attachment);
    }

    /**
     * {@link AttVideo}
     * 打开视频
     */
    public static void openVideoAttachment(Context context, Attachment attachment) {
        // This shows the video with no network-size check; openVideoBySize is the version that
        // asks first on mobile data.
        startVideoActivity(context, attachment);
    }

    /**
     * {@link AttTopic}
     * 打开话题
     */
    public static void openTopic(Context context,Attachment attachment) {
        context = unwrapActivity(context);
        AttTopic attTopic = attachment.getAtt_topic();
        if (attTopic != null) {
            // TopicBodyFragment builds the Intent from the topic and its group. The value 2 is
            // passed as it stands.
            Intent intent= TopicBodyFragment.buildAttachmentTopicIntent(context, attTopic.getAtt_group(), attTopic, 2);
            if (! Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 考试链接跳转
     */
    public static void openExamLink(Context contextArg, String url, AttCourseCeyan courseCeyan) {
        // This forwards unchanged to openExamPage.
        openExamPage(contextArg, url, courseCeyan);
    }

    public static void openTopicFolder(Context context,Attachment attachment) {
        if (attachment == null || attachment.getAtt_topicfolder() == null) {
            return;
        }
        AttTopicFolder attTopicFolder = attachment.getAtt_topicfolder();
        // The attachment folder is copied into a TopicFolder and paired with a Group holding only
        // an id and a bbsid, which is what TopicListInFolderActivity is given.
        TopicFolder folder = new TopicFolder();
        folder.setFolder_uuid(attTopicFolder.getFolder_uuid());
        folder.setCircleId(attTopicFolder.getCircleId());
        folder.setName(attTopicFolder.getName());
        Intent intent = new Intent(context, TopicListInFolderActivity.class);
        Bundle bundle = new Bundle();
        Group group = new Group();
        AttGroup attGroup = attTopicFolder.getGroupInfo();
        group.setId(attGroup.getId());
        group.setBbsid(attGroup.getBbsId());
        bundle.putParcelable("group", group);
        // "from" is fixed at 10 for this entry path.
        bundle.putInt("from", 10);
        bundle.putParcelable("folder", folder);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // 查看附加云盘图片的大图
    public static void previewCloudImage(Context context,String httpStr, DalneTiaFile1 cloudFile){
        // This forwards unchanged to showImagePreview.
        showImagePreview(context,httpStr,cloudFile);
    }

    public static void openChatCourseUrl(Context context,AttChatCourse attChatCourse,boolean isTeacher){
        // Repeated taps are filtered first, so the account lookups and URL rewriting below do not
        // run for them.
        if (com.android.common.utils.CommonUtils.isFastClick()) {
            return;
        }

        String url = attChatCourse.getUrl();
        if (TextUtils.isEmpty(url))
            return;

        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();

        // One separator is appended so that each following parameter can be added as name=value.
        // For example, "page?a=1" becomes "page?a=1&" and "page" becomes "page?".
        if (url.contains("?")) {
            url += "&";
        } else {
            url += "?";
        }

        if (attChatCourse.getCourseInfo() != null) {
            String classid = attChatCourse.getCourseInfo().classid;
            // A class id is added only when it is non-empty and not "0". An empty "classId=&"
            // placeholder is filled in; String.replace changes every "classId=" in the string.
            // When no classId parameter exists, one is appended.
            if (!StringUtils3.isEmpty(classid) && !"0".equals(classid)) {

                if (url.contains("classId=&")) {
                    url = url.replace("classId=", "classId=" + classid);

                } else if (!url.contains("classId=")) {
                    url += "classId=" + classid + "&";
                }
            }
        }

        // Marking the task read happens here, before the page opens, and does not change the URL.
        joinCourseIfNeeded(context, attChatCourse, isTeacher);
        // A trace with classid 123, uid U, puid P and a student viewer: "page?a=1" becomes
        // "page?a=1&classId=123&tid=U&uid=P&ut=s". An existing "uid=&" is filled in as "uid=P&"
        // instead, and any other text containing "uid=" is left as it is.
        url += "tid=" + uid + "&";
        if (!url.contains("uid=")) {
            url += "uid=" + puid;
        } else if (url.contains("uid=&")) {
            url = url.replace("uid=&", "uid=" + puid + "&");
        }

        // The role letter is added only when the URL carries no ut parameter: "t" for a teacher
        // and "s" otherwise.
        if (!url.contains("ut=")) {
            url += "&ut=" + (isTeacher ? "t" : "s");
        }

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(url);
        webViewerParams.setToolbarType(attChatCourse.getToolbarType());
        webViewerParams.setUseClientTool(2);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        intent.putExtra(CommonConstants.EXTRA_MODE, CommonConstants.MODE_WEB);
        // An Activity context starts the page for a result under request code 65328. Any other
        // context starts it in a new task, and then no result is delivered.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 65328);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    //考试、测验、问卷通知
    public static void openCourseCeyan(Context contextArg,Attachment attachment) {
        Context context = unwrapActivity(contextArg);
        final AttCourseCeyan courseCeyan = attachment.getAtt_course_ceyan();

        // The unwrapped context is captured for the callbacks. They open the page and show the
        // loading dialog on it.
        final Context appContext = context;
        final String url = courseCeyan.getUrl();
        if (TextUtils.isEmpty(url)) {
            return;
        }

        final ExamEncLoader loader = ExamEncLoader.getInstance();
        // A failed token fetch still opens the exam, just without the token. On success the token
        // is appended, for example "exam?id=1" with enc "abc" becomes "exam?id=1&examEnc=abc". The
        // dialog is dismissed after the page starts in both cases.
        loader.fetchExamEnc(context, url, new ExamEncLoader.Callback2() {
            @Override
            public void onStart() {
                loader.showDialog(appContext);
            }

            @Override
            public void onError(String error) {
                openExamLink(appContext, url, courseCeyan);
                loader.dismissDialog();
            }

            @Override
            public void onSuccess(String enc) {
                openExamLink(appContext, url + "&examEnc=" + enc, courseCeyan);
                loader.dismissDialog();
            }
        });
    }

    public static void openUserProfile(Context context,Attachment attachment){
        context = unwrapActivity(context);
        if (attachment.getAtt_user() == null) {
            return;
        }
        UserForwordInfo data = attachment.getAtt_user();
        // A toast is shown only when both uid and puid are blank. Either id alone is enough to
        // open the profile.
        if (StringUtils3.isBlank(data.getUid()) && StringUtils3.isBlank(data.getPuid())) {
            CxToast.makeText(context, "用户ID不存在").show();
        } else {
            PersonActivityLauncher.startPersonActivity(context, data.getUid(), data.getPuid());
        }
    }

    /**
     * 标记为已读
     */
    public static void joinCourseIfNeeded(Context context, AttChatCourse attCourse, boolean isTeacher) {
        // The task is marked read for the current puid only for non-teachers, and only when the
        // course has no general data. The aid is turned into a string key.
        if (attCourse.getGeneral() == null && !isTeacher) {
            new TaskRedCountStore(context).markTaskRead(attCourse.getAid() + "", AccountManager.getInstance().getAccount().getPuid());
        }
    }

    /**
     * {@link AttVideo}
     * 控制视频根据网络状况打开界面
     */
    public static void openVideoBySize(Context context, Attachment attachment) {
        AttVideo videoAttachment = attachment.getAtt_video();
        if (null == videoAttachment) {
            return;
        }

        // The fast-click check comes after the null check, so a missing video model returns before
        // the check.
        if (CommonUtils.isFastClick(1000L)) {
            return;
        }

        // Only a video on mobile data that has at least one object id is size-checked. Anything
        // else starts directly.
        if (CommonUtils2.isMobileConnected(context) &&
                (!StringUtils3.isEmpty(videoAttachment.getObjectId()) || !StringUtils3.isEmpty(videoAttachment.getObjectId2()))) {
            // The limit is 5 * 1024 * 1024 = 5,242,880 bytes. A 6 MB file on mobile data asks for
            // confirmation first, while a 3 MB file starts at once.
            if (videoAttachment.getFileLength() > 5 * 1024 * 1024) {
                confirmMobileVideo(context, attachment);
            } else {
                startVideoActivity(context, attachment);
            }
        } else {
            startVideoActivity(context, attachment);
        }
    }

    public static Clazz toClazzFromVideo(AttCourseVideo attCourseVideo) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        course.id = attCourseVideo.getCourseId();
        course.imageurl = attCourseVideo.getLogo();
        clazz.course = course;
        clazz.cpi = attCourseVideo.getCpi();
        clazz.id = attCourseVideo.getClazzId();
        return clazz;
    }

    // 由转发设置中的第一门课程构造班级信息
    public static Clazz toClazz(ForwardSetting forwardSetting) {
        Clazz clazz = new Clazz();
        Course course = new Course();
        // Only the first course in the forward setting's list is used, so the list must hold at
        // least one entry. The class-level fields (id, bbsid, chatid, retire, start, state) come
        // from the setting itself.
        ForwardCourse forwardCourse = forwardSetting.getCourse().getData().get(0);
        course.id = forwardCourse.getId();
        course.imageurl = forwardCourse.getImageurl();
        course.name = forwardCourse.getName();
        course.teacherfactor = forwardCourse.getTeacherfactor();
        clazz.course = course;
        clazz.id = forwardSetting.getId();
        clazz.bbsid = forwardSetting.getBbsid();
        clazz.chatid = forwardSetting.getChatid();
        clazz.isretire = forwardSetting.getIsretire();
        clazz.isstart = forwardSetting.isstart();
        clazz.state = forwardSetting.getState();
        return clazz;
    }

    public static void playVoice(Attachment attachment){
        AttVoice attchmentVoice = attachment.getAtt_voice();
        if (attchmentVoice == null) {
            return;
        }
        // Status 1 of the screen-cast manager sends the voice to the cast controller. Any other
        // status plays it locally.
        if ( ClassCastScreenManager.getInstance().getStatus()==1 ) {
            //投屏
            List<MediaData> mediaList = new ArrayList<>();
            String url = ApiUrls.getAudioStatusUrl(attchmentVoice.getObjectId2());
            // TokenManager is given this voice's mirror flag and fid before the token is fetched
            // below, so the token matches the voice's storage.
            TokenManager.getInstance().setMirror(attchmentVoice.getIsMirror());
            TokenManager.getInstance().setFid(attchmentVoice.getFid());
            // For mirrored voices (isMirror 1), the default audio status URL is replaced by a
            // media-info URL. That URL is built on the resolved mirror base URL and carries the
            // current puid, the object id and a fresh token.
            if (attchmentVoice.getIsMirror()==1){
                url= DalneTiaUrls.getMediaInfoWithTokenUrl(MirrorUtil.resolveYunPanBaseUrl(attchmentVoice.getFid(),attchmentVoice.getIsMirror(),attchmentVoice.getMirrorConfig()),AccountManager.getInstance().getAccount().getPuid(),"",attchmentVoice.getObjectId2(), TokenManager.getInstance().fetchToken());
            }
            MediaData mediaData = new MediaData(null, url, attchmentVoice.getFileTitle());
            mediaData.setObjectId(attchmentVoice.getObjectId2());
            // The voice length is multiplied by 1000 as a long for the duration, so 12 becomes
            // 12000. This method takes no context, so the cast uses the current Activity from
            // AppLifecycleManager.
            mediaData.setDuration(attchmentVoice.getVoiceLength()*1000L);
            mediaList.add(mediaData);
            MediaCastController.getInstance().play(AppLifecycleManager.getInstance().getCurrentActivity(), mediaList, 0);
        } else {
            //本地播放
            Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
            // Local playback works through the helper obtained for the current Activity. A tap on
            // the attachment already loaded as the single item either toggles on that item or
            // restarts it; any other attachment starts a new one-item list from index 0.
            if (AttachmentAudioPlayerHelper.getInstance(activity).isPlayingSingle(attachment)) {
                //点击的是当前正在播放的文件，切换暂停/播放
                if (AttachmentAudioPlayerHelper.getInstance(activity).isCurrentlyPlaying(attachment)) {
                    // When the player reports it is playing, only notifyChangeListeners is called;
                    // otherwise play() is called on it.
                    if (AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().isPlaying()) {
                        AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().notifyChangeListeners();
                    } else {
                        AttachmentAudioPlayerHelper.getInstance(activity).getPlayer().requirePlayer().play();
                    }
                } else {
                    List<Attachment> mediaList = new ArrayList<>();
                    mediaList.add(attachment);
                    AttachmentAudioPlayerHelper.getInstance(activity).playList(activity, mediaList, 0);
                }
            }else{
                List<Attachment> mediaList = new ArrayList<>();
                mediaList.add(attachment);
                AttachmentAudioPlayerHelper.getInstance(activity).playList(activity, mediaList, 0);
            }
        }
    }

    /**
     * {@link AttSubject}
     * 打开专题
     */
    public static void openSubject(Context context, Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null || attSubject.getSettings() == null) {
            return;
        }
        // The resource path needs a type other than 4 and a non-blank aid and appurl in the
        // settings. Type 4 always takes the web path, and so does any subject without both values.
        if(attachment.getAttachmentType() != 4 && !StringUtils3.isBlank(attSubject.getSettings().getAid()) && !StringUtils3.isBlank(attSubject.getSettings().getAppurl())) {
            Resource res = buildSettingsResource(attachment);
            ResourceOpener opener = new ResourceOpener();
            // buildSettingsResource returns null for unsupported types or bad settings JSON, and
            // that null is what reaches openWithLoginCheck.
            opener.openWithLoginCheck(context, null, res);
        } else {
            WebViewerParams webViewerParams = new WebViewerParams();
            webViewerParams.setUrl(attSubject.getSubjectLink());
            webViewerParams.setTitle(attSubject.getSubjectTitle());
            // A toolbar type of 0 falls back to useClientTool, and the result becomes the
            // useClientTool value. For example, toolbarType 0 with useClientTool 2 gives
            // useClientTool 2. Only when both are 0 is the toolbar type explicitly set to 0.
            int toolbarType = attSubject.getSettings().getToolbarType();
            if (toolbarType == 0) {
                toolbarType = attSubject.getSettings().getUseClientTool();
            }
            webViewerParams.setUseClientTool(toolbarType);
            if (toolbarType == 0) {
                webViewerParams.setToolbarType(0);
            }
            // The close button is shown on pages reached by forwarding from this one.
            webViewerParams.setShowCloseBtnOnForwardPage(1);
            Intent intent = new Intent(context, WebAppViewerActivity.class);
            intent.putExtra("webViewerParams", webViewerParams);
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    public static void openWebViewer(Context context, WebViewerParams viewerParams) {
        // This is the shared launcher for a ready-made WebViewerParams in WebAppCommonViewer;
        // openBook uses it.
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", viewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startVideoActivity(Context context, Attachment attachment) {
        Intent intent = new Intent(context, AttachmentVideoActivity.class);
        // The whole Attachment is passed as the "videoAttachment" extra, not just the AttVideo
        // model.
        intent.putExtra("videoAttachment", attachment);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开appdwonload的连接
     */
    public static void openAppDownload(Context context,Attachment attachment) {
        AppDownLoadObj appDownload = attachment.getAtt_appdownload();
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(1);
        // The download link is opened as a web page with client tool 1; nothing here downloads the
        // app.
        webViewerParams.setUrl(appDownload.getDownloadUrl());
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    public static void openAttachment(Context context ,Attachment attachment) {
        if (attachment == null) {
            // A null attachment is only logged, and the method returns before the context is
            // touched.
            LogFacade.createWriter().warn("openAttachment error ;attachment is null");
            return;
        }
        // Unwrapping once here means that callees which do not unwrap, such as openCourse and
        // openStudyRoom, still get the underlying Activity.
        context = unwrapActivity(context);

        // The chain below compares the type against one value per branch. A type that matches no
        // branch does nothing.
        int attachmentType = attachment.getAttachmentType();
        // 专题类附件
        if (attachmentType == 3
                || attachmentType == 4
                || attachmentType == 5
                || attachmentType == 6) {
            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null) {
                // Category 0 opens the subject link, and any other category opens the chapter
                // link. Types 3 to 6 without a subject model open nothing.
                if (attSubject.getCategory() == 0) {
                    openSubjectUnwrapped(context,attachment);
                } else {
                    openChapterUnwrapped(context,attachment);
                }
            }
        } else if (attachmentType == 18) {
            openDalneTiaUnwrapped(context, attachment);
        } else if (attachmentType == 7) {
            openGroupJoin(context, attachment);
        } else if (attachmentType == 22) {
            openStudyRoom(context, attachment);
        } else if (attachmentType == 17) {
            openCourse(context, attachment);
        } else if (attachmentType == 21) {
            openLesson(context, attachment);
        } else if (attachmentType == 1) {
            openTopic(context, attachment);
        } else if (attachmentType == 30) {
            // Type 30 is handed to AttachmentClickHandler as a whole attachment.
            AttachmentClickHandler.getInstance().handleAttachment(context, attachment);
        } else if (attachmentType == 20) {
            openUserProfile(context, attachment);
        } else if (attachmentType == 24) {
            openAppDownload(context, attachment);
        } else if (attachmentType == 33) {
            openLocationMap(context, attachment);
        } else if (attachmentType == 19) {
            openRedPacket(context, attachment);
        } else if (attachmentType == 8) {
            openNotice(context, attachment);
        } else if (attachmentType == 27) {
            openRemind(context, attachment);
        } else if (attachmentType == 25) {
            openWebPage(context, attachment);
        } else if (attachmentType == 34) {
            openCourseCeyan(context, attachment);
        } else if (attachmentType == 37) {
            openCreateSpecialResFile(context, attachment);
        } else if (attachmentType == 36) {
            // This is the only branch that passes a sub-model rather than the Attachment.
            openMeeting(context, attachment.getAtt_meeting());
        } else if (attachmentType == 11) {
            openResource(context, attachment);
        } else if (attachmentType == 10) {
            openNoteBook(context, attachment);
        } else if (attachmentType == 38) {
            openCloudFolder(context, attachment);
        } else if (attachmentType == 39) {
            openBook(context, attachment);
        } else if (attachmentType == 40) {
            openCourseClone(context, attachment);
        } else if (attachmentType == 43) {
            openClockIn(context, attachment);
        } else if (attachmentType == 44) {
            openClassQrCode(context, attachment);
        } else if (attachmentType == 45) {
            openSchedule(context, attachment);
        } else if (attachmentType == 42) {
            openMobileOaSchedule(context, attachment);
        } else if (attachmentType == 2) {
            openNote(context, attachment);
        } else if (attachmentType == 15) {
            openChatCourse(context, attachment);
        } else if (attachmentType == 46) {
            openTeacherScreen(context, attachment);
        } else if (attachmentType == 47) {
            openTopicFolder(context, attachment);
        } else if (attachmentType == 52) {
            openNoticeFolder(context, attachment);
        } else if (attachmentType == 48) {
            openDataFolder(context, attachment);
        } else if (attachmentType == 29) {
            openVideoBySize(context, attachment);
        } else if (attachmentType == 26) {
            // Voice playback takes no context; playVoice finds the current Activity itself.
            playVoice(attachment);
        } else if (attachmentType == 23) {
            openChatGroup(context, attachment);
        } else if (attachmentType == 41) {
            openMicroCourse(context, attachment);
        } else if (attachmentType == 50) {
            openMeetingNote(context, attachment);
        } else if (attachmentType == 53) {
            openCourseDiscuss(context, attachment);
        } else if (attachmentType == 54){
            openCourseVideo(context, attachment);
        }
    }

    public static void openBook(Context context, Attachment attachment) {
        AttBook attBook = attachment.getAtt_book();

        if (attBook == null) {
            return;
        }

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(attBook.getBookUrl());
        webViewerParams.setTitle(attBook.getBookTitle());
        webViewerParams.setShowCloseBtnOnForwardPage(1);

        // A book with a non-empty URL that is already downloaded opens locally through
        // AttBookUtils. In every other case the web viewer gets the book URL, which may be empty.
        if (!StringUtils3.isEmpty(attBook.getBookUrl())) {
            if (AttBookUtils.isBookDownloaded(context, attBook)) {
                AttBookUtils.openBook(context, attBook);
            } else {
                openWebViewer(context, webViewerParams);
            }
        } else {
            openWebViewer(context, webViewerParams);
        }
    }

    public static void openCreateSpecialResFile(Context context, Attachment attachment) {
        // The special resource file is a subject folder model, so openSubjectFolder handles it
        // directly. A null model opens nothing.
        openSubjectFolder(context, attachment.getAtt_createSpecialResFile());
    }

    public static void openSubjectFolder(Context context, AttBuildSubjectFolder subjectFolder) {
        if (subjectFolder != null) {
            Resource resource = new Resource();
            resource.setCataid("100000017");
            resource.setContent(subjectFolder.getContent());
            resource.setOwner(subjectFolder.getCreatorId());
            // cfid -1 together with the fixed catalog id and the owner is what
            // BuildSubjectFolderActivity receives. Only the content string describes the folder.
            resource.setCfid(-1L);
            BuildSubjectFolderActivity.launch(context, resource);
        }
    }

    /**
     * {@link AttChatCourse}
     * 课程留言信息点击打开课程讨论区
     */
    public static void openChatCourse(Context context, Attachment attachment) {
        AttChatCourse attChatCourse = attachment.getAtt_chat_course();
        if (attChatCourse == null) {
            return;
        }
        // Teacher or assistant status comes from the static course chat info. Without it the
        // viewer is treated as a student, which affects the read marking and the course launcher.
        ChatCourseInfo chatCourseInfo = CourseChatActivity.chatCourseInfo;
        boolean isTeacherOrTA = false;
        if (chatCourseInfo != null) {
            isTeacherOrTA = chatCourseInfo.isTeacher();
        }
        AttCourseInfo attCourseInfo = attChatCourse.getCourseInfo();

        //讨论区
        if (attChatCourse.getType() == 3 && attChatCourse.getGroup() != null) {
            // Type 3 needs a group. Its branches are checked in order: type 3 with a group, type
            // 5, type 4, any non-empty URL, then type 1 with a course id. The first match wins.
            GroupDiscussParm groupDiscussParm = attChatCourse.getGroup();
            // A discussion is marked read before the group opens. The marking only happens for
            // non-teachers, as decided in joinCourseIfNeeded.
            joinCourseIfNeeded(context, attChatCourse, isTeacherOrTA);// 标记为已读

            GroupUtils.openGroupById(context, groupDiscussParm.getGroupId(), groupDiscussParm.getGroupbbsid(), null);
        } else if (attChatCourse.getType() == 5) {
            // Type 5 is not opened here; it is posted as an AttChatCourseEvent on the default
            // EventBus.
            EventBus.getDefault().post(new AttChatCourseEvent(attChatCourse));
        } else if(attChatCourse.getType() == 4) {
            LiveStatus liveStatus = attChatCourse.getLiveStatus(LiveStatus.class);
            if (liveStatus == null) {
                // A missing status is replaced with -1 and stored back on the model. That lets
                // openLiveCourse pass its null check and reach its last branch, the one for
                // statuses other than 4.
                liveStatus = new LiveStatus();
                liveStatus.setLivestatus(-1);
            }
            attChatCourse.setLiveStatus(liveStatus);
            openLiveCourse(context, attachment);
        } else if (!StringUtils3.isEmpty(attChatCourse.getUrl())) {
            // A URL takes precedence over the type-1 course launch, so a type-1 course with a URL
            // opens as a web page.
            openChatCourseUrl(context, attChatCourse, isTeacherOrTA);
        } else if (attChatCourse.getType() == 1 && attCourseInfo != null && !StringUtils3.isEmpty(attCourseInfo.getCourseid())) {
            // The course info is serialized to JSON, and the viewer's role picks the teacher or
            // the student launcher.
            if (isTeacherOrTA) {
                CourseLauncher.launchTeacherCourse(context, GsonHolder.gson().toJson(attCourseInfo));
            } else {
                CourseLauncher.launchStudentCourse(context, GsonHolder.gson().toJson(attCourseInfo));
            }
        }

    }

    /**
     * {@link AttChatGroup}
     * 群名片打开
     */
    public static void openChatGroup(Context context, Attachment attachment) {
        AttChatGroup att = attachment.getAtt_chat_group();
        if (att == null) {
            return;
        }
        Intent intent = new Intent(context, JoinChatMiddleActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("chatGroupId", att.getGroupId());
        bundle.putString("chatGroupName", att.getGroupName());
        // The picture list is passed as a string ArrayList, along with the chat group id and name.
        bundle.putStringArrayList("picList", att.getListPic());
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开日程
     */
    public static void openMobileOaSchedule(Context context, Attachment attachment) {
        // The attachment is not read; the schedule page opens without arguments.
        ScheduleHelper.openSchedule(context);
    }

    public static void openClassQrCode(Context context, Attachment attachment) {
        AttClassQRCodeInfo attClassQRCodeInfo = attachment.getAtt_class_qrcode_info();
        if (attClassQRCodeInfo == null) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        // The QR code page is the model's URL, titled with the course name.
        webViewerParams.setUrl(attClassQRCodeInfo.getUrl());
        webViewerParams.setTitle(attClassQRCodeInfo.getCourseName());
        webViewerParams.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openGroupJoin(Context context, Attachment attachment) {
        final AttGroupInfo groupInfo = attachment.getAtt_group();
        if (groupInfo == null) {
            return;
        }
        // Whether the viewer has already joined the group is looked up off the main thread, and
        // the decision is made in the callback.
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Result>() {
                    @Override
                    public Result doInBackground() {
                        Result r = new Result();
                        try {
                            // The request carries the group id, the bbsid, the current puid and
                            // the value 256 as it stands.
                            String result = HttpHelper.getText(ApiUrls.getCircleUrl(groupInfo.getGroupId(), groupInfo.getBbsId(),
                                    AccountManager.getInstance().getAccount().getPuid(), 256));
                            // An empty response returns the Result unparsed. Parse or network
                            // exceptions are caught too, so onComplete still receives a Result.
                            if (StringUtils3.isEmpty(result)) {
                                return r;
                            }

                            r.setRawData(result);
                            DataParser.parseObject(context, r, Group.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return r;
                    }
                })
                .enqueue(new TaskCallback<Result>() {
                    @Override
                    public void onComplete(Result result) {
                        Group group = (Group) result.getData();
                        // The group's topic list opens only when the Result's status is 1, the
                        // parsed Group exists and its join status is 1. Every other case, failures
                        // included, opens the join page with the original group info.
                        if (result.getStatus() == 1 && group != null && group.getStatus_join() == 1) {
                            GroupUtils.openTopicList(context, group);
                        } else {
                            Intent intent = new Intent(context, JoinGroupMiddleActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("attGroupInfo", groupInfo);
                            intent.putExtras(bundle);
                            if (!Activity.class.isInstance(context)) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            context.startActivity(intent);
                        }
                    }

                    @Override
                    public void onError(Throwable tr) {
                    }
                });
    }

    public static void openDalneTiaUnwrapped(Context context, Attachment attachment) {
        // This forwards unchanged to openDalneTia.
        openDalneTia(context, attachment);
    }

    public static void openCloudFolder(Context context, Attachment attachment) {
        if (null != attachment.getAtt_cloudFolder()) {
            String from = JsonUtils.toJson(attachment.getAtt_cloudFolder());
            DalneTiaFile1 folder = JsonUtils.fromJson(from, DalneTiaFile1.class);
            // Only folders with share info are opened. The JSON round trip converts the attachment
            // model to DalneTiaFile1 by matching field names.
            if (folder.getShareInfo() != null) {
                // The folder opens with folder selection and title clicks turned off, and with the
                // from value 20498 as it stands. The service comes from ARouter by interface.
                CloudParams cloudParams = new CloudParams();
                cloudParams.setFolder(folder);
                cloudParams.setFolderEnable(0);
                cloudParams.setTitleClickAble(0);
                cloudParams.setFrom(20498);
                IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);
                dalneTiaService.openDalneTiaFolder(context, cloudParams);
            }
        }
    }

    public static void confirmMobileVideo(final Context a, final Attachment b) {
        CustomerDialog dialog = new CustomerDialog(a);
        dialog.addMessage(R.string.comment_no_wifi_message_without_size);
        // Cancel has no listener, so it only closes the dialog. Continue opens the video with no
        // further size check.
        dialog.setNegativeButton(R.string.cancel, null);
        dialog.setPositiveButton(R.string.continuation, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openVideoAttachment(a, b);
            }
        });
        dialog.show();
    }

    public static void openDalneTia(Context context, Attachment attachment) {
        DalneTiaFile1 dalneTiaFile = DalneTiaFileUtils.fromAttachment(attachment);
        // Image files are looked up for a download URL and previewed. Everything else opens in the
        // service's home screen with the file passed in CloudParams.
        if (DalneTiaFileUtils.isImageCloudFile(dalneTiaFile)) {
            openCloudFile(context, dalneTiaFile);
        } else {
            CloudParams cloudParams = new CloudParams();
            cloudParams.setDalneTiaFile(dalneTiaFile);
            IDalneTiaService dalneTiaService = ARouter.getInstance().navigation(IDalneTiaService.class);
            dalneTiaService.openDalneTiaHome(context, cloudParams);
        }
    }

    // 把intent中指定的Fragment放到FragmentContainerActivity中打开
    public static void openFragment(Context context, Intent intent) {
        context = unwrapActivity(context);
        ComponentName component = intent.getComponent();
        // The intent's component must name the Fragment class. Without one, an
        // IllegalArgumentException is thrown before anything starts.
        if (component == null) {
            throw new IllegalArgumentException("intent must has a ComponentName with class is instance of Fragment");
        }
        // The component is retargeted to FragmentContainerActivity in the same package, and the
        // original class name is moved into the "fragment" extra for the container to load.
        intent.setClassName(component.getPackageName(), FragmentContainerActivity.class.getName());
        intent.putExtra("fragment", component.getClassName());
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openCloudFile(final Context context, final DalneTiaFile1 file) {
        // The lookup runs only when the context is a LifecycleOwner, because the observer is tied
        // to that lifecycle. Other contexts open nothing.
        if (context instanceof LifecycleOwner) {
            CloudFileApi.getInstance()
                    .getCloudObjectByMirror(file.getResid(),file.getObjectId(),file.getFid(),file.getIsMirror(),file.getMirrorConfig())
                    .observe((LifecycleOwner) context, new Observer<Resource2<CloudObject>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudObject> apiResponse) {
                            // Loading emissions are skipped. A success with a non-null CloudObject
                            // previews its http URL, and other results show nothing.
                            if (apiResponse != null && !apiResponse.isLoading()) {
                                if (apiResponse.isSuccess()) {
                                    CloudObject cloudObject = apiResponse.data;
                                    if (cloudObject != null) {
                                        previewCloudImage(context,cloudObject.getHttp(), file);
                                    }
                                } else {
                                    apiResponse.isError();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 考勤签到
     * */
    public static void openClockIn(Context context, Attachment attachment) {
        AttWifiCard attWifiCard = attachment.getAtt_ClockIn();
        if (attWifiCard != null){
            // The clock-in model goes to the Wi-Fi punch record screen. A missing model opens
            // nothing.
            PunchUtils.openWifiPunchRecord(context, attWifiCard);
        }
    }

    public static Resource buildSettingsResource(Attachment attachment) {
        int attachmentType = attachment.getAttachmentType();
        // Only the subject types 3 to 6 produce a Resource. Any other type, a missing subject or
        // an exception gives null.
        if (attachmentType == 3
                || attachmentType == 4
                || attachmentType == 5
                || attachmentType == 6) {

            AttSubject attSubject = attachment.getAtt_subject();
            if (attSubject != null) {
                try {
                    Resource res = new Resource();
                    // The type picks the catalog id and name: 6, 4 and 5 each have their own, and
                    // 3 falls to the last branch.
                    if (attachment.getAttachmentType() == 6) {
                        res.setCataid("100000006");
                        res.setCataName("期刊");
                    } else if (attachment.getAttachmentType() == 4) {
                        res.setCataid("100000005");
                        res.setCataName("报纸");
                    } else if (attachment.getAttachmentType() == 5) {
                        res.setCataid("100000008");
                        res.setCataName("网络阅读");
                    } else {
                        res.setCataid("100000001");
                        res.setCataName("专题");
                    }
                    // The settings aid becomes the resource key. The content is the settings
                    // serialized to JSON and then adjusted.
                    res.setKey(attSubject.getSettings().getAid());
                    String json = GsonHolder.gson().toJson(attSubject.getSettings());
                    JSONObject content = new JSONObject(json);
                    // A blank otherConfig is dropped from the content. A non-blank one is parsed
                    // and stored as a nested JSON object instead of a string. If it is not valid
                    // JSON, the parse throws and the method returns null.
                    String otherConfig = attSubject.getSettings().getOtherConfig();
                    if (StringUtils3.isBlank(otherConfig)) {
                        content.remove("otherConfig");
                    } else {
                        content.put("otherConfig", new JSONObject(otherConfig));
                    }
                    res.setContent(content.toString());
                    return res;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static void showImagePreview(Context context,String imgUrl,DalneTiaFile1 cloudFile) {
        // An empty URL shows nothing.
        if (StringUtils3.isEmpty(imgUrl))
            return;

        TopicImage img = new TopicImage();
        PreviewConfig previewConfig = new PreviewConfig();

        // The preview is configured for editing, options and showing only the original image. The
        // ImageObject is told to load from its URL and carries the file's name, object id and res
        // id.
        previewConfig.setEdit(1);
        previewConfig.setShowOpt(1);
        previewConfig.setJustShowOriginImg(1);

        ImageObject imgObj = new ImageObject();
        imgObj.setNeedLoadUrl(1);
        imgObj.setPreviewName(cloudFile.getName());
        imgObj.setObjectId(cloudFile.getObjectId());
        imgObj.setResId(cloudFile.getResid());

        img.setImageObject(imgObj);
        img.setConfig(previewConfig);

        // Both dimensions are derived from the screen size, and a sized thumbnail URL is
        // requested. sizeUrl takes the height before the width.
        int w = ImageUrlUtils.resolveWidth(ScreenUtil.getScreenSize(context));
        int h = ImageUrlUtils.resolveHeight(ScreenUtil.getScreenSize(context));

        img.setLitimg(ImageUrlUtils.sizeUrl(imgUrl, h, w));
        img.setImgUrl(imgUrl);
        ArrayList<TopicImage> topicImageList = new ArrayList<>();
        topicImageList.add(img);
        // The single image opens at index 0, with the final argument true as it stands.
        TopicImageViewerActivity.openFromContextNoFlag(context, topicImageList, 0, true);
    }

    public static void openChapter(Context context,Attachment attachment) {
        AttSubject attSubject = attachment.getAtt_subject();
        if (attSubject == null || attSubject.getSettings() == null) {
            return;
        }

        String originUrl = attSubject.getChapterLink();
        String origin = originUrl;
        // ToolbarUrls may supply a replacement for the chapter link. When it returns null, the
        // original link is used.
        String replaceUrl = ToolbarUrls.toolbarUrlForAttachment(attachment, originUrl);
        if (replaceUrl != null) {
            origin = replaceUrl;
        }

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(origin);
        webViewerParams.setTitle(attSubject.getChapterTitle());

        // The toolbar rule is the same as in openSubject: fall back to useClientTool when the
        // toolbar type is 0, and set the toolbar type to 0 only when both are 0.
        int toolbar = attSubject.getSettings().getToolbarType();
        if (toolbar == 0) {
            toolbar = attSubject.getSettings().getUseClientTool();
        }
        if (toolbar == 0) {
            webViewerParams.setToolbarType(0);
        }
        webViewerParams.setUseClientTool(toolbar);

        webViewerParams.setShowCloseBtnOnForwardPage(1);

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * {@link AttWebPage}
     * 打开webApp网页
     */
    public static void openWebPage(Context context,Attachment attachment) {
        AttWebPage attWebPage = attachment.getAtt_web();
        if (attWebPage == null) {
            return;
        }
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUrl(attWebPage.getUrl());
        // Type 1 pages use a fixed string resource as their title. Other pages use the model's own
        // title.
        if (attWebPage.getType() == 1) {
            webViewerParams.setTitle(AppLifecycleManager.getInstance().getApplication().getString(R.string.pcenter_wechat_group_public));
        } else {
            webViewerParams.setTitle(attWebPage.getTitle());
        }
        // The page's toolbar type becomes the client tool value, and a 0 also sets the toolbar
        // type to 0.
        webViewerParams.setUseClientTool(attWebPage.getToolbarType());
        if (attWebPage.getToolbarType() == 0) {
            webViewerParams.setToolbarType(0);
        }

        webViewerParams.setShowCloseBtnOnForwardPage(1);
        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", webViewerParams);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
