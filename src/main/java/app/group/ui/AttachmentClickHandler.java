/*
 * Opens the screen that matches a tapped attachment, chosen by the atype of its mission. Link-like
 * types open the share URL in WebAppCommonViewer, live courses go through openLiveCourse, notices
 * open NoticeBodyActivity and chat groups open a join page in WebAppViewerActivity. The handler
 * keeps no state of its own and is reached through the lazily created singleton from getInstance.
 * Each launcher adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, because Android
 * will not start an activity from a non-Activity context without it. The live path also reads the
 * floating player state and the signed-in account to choose between a dialog, rebinding the
 * floating player, or launching a player.
 */
package app.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.model.AttChatCourse;
import com.elnoren.mobile.attachment.model.AttChatGroup;
import com.elnoren.mobile.attachment.model.AttMission;
import com.elnoren.mobile.chat.ui.ChattingActivity;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.live.LiveException;
import com.elnoren.mobile.live.LiveLauncher;
import com.elnoren.mobile.live.LiveParams;
import com.elnoren.mobile.live.LivePlayer2;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.live.LiveStatus;
import com.elnoren.mobile.notify.ui.NoticeBodyActivity;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;

import app.content.GsonHolder;

import app.chat.event.OpenLiveEvent;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AttachmentClickHandler {
    /**
     * Values of the mission's atype that handleAttachment dispatches on. Atypes 4, 14 and 23 are
     * routed like TYPE_LINK but have no named constant.
     */
    public final static int TYPE_LINK = 2;
    public final static int TYPE_LIVE = 17;
    public final static int TYPE_NOTICE = 34;
    public final static int TYPE_CHAT_GROUP = 37;

    /**
     * Shared instance, created by the first getInstance call.
     */
    public static AttachmentClickHandler instance;

    public static AttachmentClickHandler getInstance() {
        // The outer check skips locking once the instance exists, and the inner check stops a
        // thread that waited on the lock from creating a second one.
        if (instance == null) {
            synchronized (AttachmentClickHandler.class) {
                if (instance == null) {
                    instance = new AttachmentClickHandler();
                }
            }
        }
        return instance;
    }

    public void handleAttachment(Context context, Attachment att) {
        // A null attachment, a missing mission or a null context makes the tap do nothing.
        if (att != null && att.getAtt_mission() != null && context != null) {
            AttMission mission = att.getAtt_mission();
            int atype = mission.getAtype();
            // Atypes 2, 4, 14 and 23 all open the mission's share URL, and an atype that matches
            // no branch is ignored.
            if (atype == TYPE_LINK || atype == 4 || atype == 14 || atype == 23) {
                openShareUrl(mission, context);
            } else if (atype == TYPE_LIVE) {
                // 直播
                openLiveCourse(att, context);
            } else if (atype == TYPE_NOTICE) {
                // 通知
                openNotice(mission, context);
            } else if (atype == TYPE_CHAT_GROUP) {
                //群
                openChatGroup(att, context);
            }
        }
    }

    /**
     * 通知
     **/
    public final void openNotice(final AttMission att_mission, Context context) {
        int noticeId = att_mission.getNoticeId();
        // A notice id of zero means the mission carries no notice, so nothing opens.
        if (noticeId != 0) {
            Intent intent = new Intent(context, NoticeBodyActivity.class);
            Bundle args = new Bundle();
            args.putInt("noticeId", noticeId);
            intent.putExtras(args);
            // Starting an activity from a non-Activity context, such as the application, requires
            // a new task.
            if (!Activity.class.isInstance(context)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    /**
     * 活动链接
     */
    public final void openShareUrl(final AttMission mission, Context context) {
        // With no share URL the user gets a toast instead of an empty web page.
        if (StringUtils3.isEmpty(mission.getShareUrl())) {
            CxToast.makeText(context, "活动链接不存在！").show();
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle(mission.getTitle());
        params.setUrl(mission.getShareUrl());
        params.setUseClientTool(1);
        Intent intent = new Intent(context, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Decides what a live-course attachment does. It needs the course data and a description,
     * which is serialized to JSON as streamInfo; without either it returns silently. If a floating
     * live view is active, it either refuses, warns that the stream is already playing, or rebinds
     * the floating player. Otherwise status 4 leads to replay handling, and any other status leads
     * to host checks before a player is launched or the open is handed to the chat screen.
     */
    public final void openLiveCourse(Attachment att, final Context context) {
        AttChatCourse att_chat_course = att.getAtt_chat_course();
        if (att_chat_course == null) {
            return;
        }
        LiveStatus liveStatus = att_chat_course.getLiveStatus(LiveStatus.class);
        // A missing status becomes -1, which matches neither 4 nor 1, so such a course goes down
        // the final launch branch.
        if (liveStatus == null) {
            liveStatus = new LiveStatus();
            liveStatus.setLivestatus(-1);
        }
        String streamInfo = null;
        // The description map becomes the JSON string streamInfo. The launchers receive this
        // string as is, and it is also parsed back into LiveParams; without it nothing can play,
        // so the method stops.
        HashMap description = att_chat_course.getDescription();
        if (description != null) {
            streamInfo = GsonHolder.gson().toJson(description);
        }
        if (streamInfo == null) {
            return;
        }
        // When a floating player is already running, it takes priority and the course is never
        // launched full-screen here.
        if (LiveRoomState.isFloatViewLive()) {
            if (liveStatus.getLivestatus() == 4) {
                LiveRoomState.showLiveStatusToast(context);
                return;
            }
            // Only floating sessions of live type 1 can switch streams; other types just show the
            // status toast.
            if (LiveRoomState.getCurrentLiveType() == 1) {
                LiveParams liveParams = att_chat_course.getLiveParams(LiveParams.class);
                if (liveParams == null) {
                    return;
                }
                // Params equal to those the floating view already holds mean the same stream, so
                // only a dialog is shown. Different params rebind the floating view to the new
                // stream and subtitle, and a LiveException is only logged.
                if (liveParams.equals(LivePlayer2.getInstance().getFloatView().getLiveParams())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("此直播正在观看")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    try {
                        LivePlayer2.getInstance().getFloatView().bind(liveParams, att_chat_course.getSubTitle());
                    } catch (LiveException e) {
                        LogFacade.createWriter().e("live_tag", null, e);
                    }
                }
            } else {
                LiveRoomState.showLiveStatusToast(context);
            }
        } else {
            // Status 4 is handled as a replay request. If ifreview is 1, a dialog refuses it; if
            // reviewCount is 1, the recorded stream plays in a native player; in any other case
            // the review web page opens.
            if (liveStatus.getLivestatus() == 4) {
                if (liveStatus.getIfreview() == 1) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("此直播不支持回看")
                            .setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else if (liveStatus.getReviewCount() == 1) {
                    // The nested conditional yields the down URL's M3U8 URL, or null when the live
                    // params or the down URL are missing. A blank result therefore covers all
                    // three cases and shows the replay-unsupported dialog.
                    if (StringUtils3.isBlank(att_chat_course.getLiveParams(LiveParams.class) != null &&
                            att_chat_course.getLiveParams(LiveParams.class).getDownUrl() != null ?
                            att_chat_course.getLiveParams(LiveParams.class).getDownUrl().getM3u8Url() : null)) {
                        CustomerDialog dialog = new CustomerDialog(context);
                        dialog.setTitleText("此直播不支持回看")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        dialog.show();
                        return;
                    }

                    try {
                        // Parsing through JSONObject rejects malformed streamInfo with a
                        // JSONException before Gson maps it; the catch below swallows that
                        // exception and nothing opens.
                        JSONObject json = new JSONObject(streamInfo);
                        LiveParams liveParams = GsonHolder.gson().fromJson(json.toString(), LiveParams.class);
                        if (liveParams == null) {
                            return;
                        }

                        // An isYunShi value of 1 selects RkLiveLauncher with the parsed params;
                        // otherwise LiveLauncher receives the raw JSON string.
                        if (liveParams.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(context, liveParams, att_chat_course.getSubTitle());
                        } else {
                            LiveLauncher.playReplay(context, streamInfo, att_chat_course.getSubTitle());
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The review page URL is built from the stream name, and FROM_LIVE_REVIEW
                    // tells the viewer where it was opened from. With no live params nothing
                    // opens.
                    LiveParams liveParams = att_chat_course.getLiveParams(LiveParams.class);

                    if (liveParams != null) {
                        String reviewUrl = ApiUrls.buildLiveReviewUrl(liveParams.getStreamName());
                        WebViewerParams params = new WebViewerParams();
                        params.setUrl(reviewUrl);
                        params.setToolbarType(att_chat_course.getToolbarType());
                        Intent intent = new Intent(context, WebAppCommonViewer.class);
                        intent.putExtra("webViewerParams", params);
                        intent.putExtra(CommonConstants.EXTRA_FROM, CommonConstants.FROM_LIVE_REVIEW);
                        if (!Activity.class.isInstance(context)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                }
            } else {
                // 中途更换直播助手查看视频直播
                LiveParams liveParams = att_chat_course.getLiveParams(LiveParams.class);
                // Viewing is blocked when the signed-in user is the course's own host, the params
                // report a nonzero live status and the mode type is 1. The course puid is made a
                // string by concatenation so it can be compared with the account puid; for
                // example, puid 1001 becomes "1001" and matches an account puid of "1001".
                if (liveParams != null && liveParams.getLivestatus() != 0 && liveParams.getModeType() == 1
                        && StringUtils3.isEqual("" + liveParams.getPuid(), AccountManager.getInstance()
                        .getAccount().getPuid())) {
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("你正在其他设备开启直播");
                    dialog.setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                // liveParams is only checked here when present, as in the check above.
                if (liveStatus.getLivestatus() == 1 && liveParams != null && StringUtils3.isEqual("" + liveParams.getPuid(),
                        AccountManager.getInstance().getAccount().getPuid())) {
                    // A status of 1 on a course the current user hosts also ends with a dialog
                    // instead of opening the player.
                    CustomerDialog dialog = new CustomerDialog(context);
                    dialog.setTitleText("正在直播");
                    dialog.setPositiveButton(context.getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    return;
                }
                // Inside ChattingActivity the open is posted on the default EventBus as an
                // OpenLiveEvent carrying the context, stream JSON, course and status, instead of
                // being launched here.
                if (context instanceof ChattingActivity) {
                    LiveStatus finalLiveStatus = liveStatus;
                    EventBus.getDefault().post(new OpenLiveEvent(context, streamInfo, att_chat_course, finalLiveStatus.getLivestatus()));
                } else {
                    // Elsewhere the launch parses the stream and picks a launcher the same way as
                    // the replay path, but calls playLive instead of playReplay.
                    try {
                        JSONObject json = new JSONObject(streamInfo);
                        liveParams = GsonHolder.gson().fromJson(json.toString(), LiveParams.class);
                        if (liveParams == null) {
                            return;
                        }

                        if (liveParams.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(context, liveParams, att_chat_course.getSubTitle());
                        } else {
                            LiveLauncher.playLive(context, streamInfo, att_chat_course.getSubTitle());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    // 打开群
    public final void openChatGroup(Attachment att, Context context) {
        // Without group data there is nothing to open.
        AttChatGroup att_chat_group = att.getAtt_chat_group();
        if (att_chat_group == null) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setUseClientTool(1);
        // The join page URL is built from the group's id, name and picture. It opens in
        // WebAppViewerActivity rather than in the common viewer used for other links.
        params.setUrl(ApiUrls.buildAddChatGroupUrl(att_chat_group.getGroupId(), att_chat_group.getGroupName(), att_chat_group.getListPic()));

        Intent intent = new Intent(context, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
