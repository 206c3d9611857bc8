/*
 * Shows a course chat group's details as a swipe list of members framed by a header and footer,
 * with actions for exams, class history, reporting, the group notice, admin and mute changes, and
 * leaving the course or group. onActivityCreated reads courseInfo and clazz from the arguments and
 * resolves the EMGroup from the course's chat id, finishing the activity when there is none. It
 * then builds the adapter over displayedMembers and runs updateHeaderAndGroup, loadCourseCharge
 * and initGroupData, each of which leads to updateMemberList. updateMemberList resolves the owner,
 * admins and members into allMembers on a single-thread executor, posting partial snapshots to
 * handler11. refreshMemberView copies at most memberLimit of them into displayedMembers. Member
 * changes run as background jobs through EMClient or Retrofit and report back through toasts,
 * activity results and another member refresh.
 */
package com.elnoren.mobile.chat.ui;

import events.CourseInfoEvent;
import events.MemberJoinedEvent;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.loader.app.LoaderManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.CourseHelper;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.bean.ChatGroupPublicBean;
import com.elnoren.mobile.chat.manager.ChatManager;
import com.elnoren.mobile.chat.manager.ConversationFolderManager;
import com.elnoren.mobile.chat.widget.CourseDetailFooter;
import com.elnoren.mobile.chat.widget.CourseDetailHeader;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.TitleBarView;
import com.elnoren.mobile.fanya.ui.ClazzEditEvent;
import com.elnoren.mobile.fanya.ui.CreateClassActivity;
import com.elnoren.mobile.group.GroupAuth;
import com.elnoren.mobile.group.ui.GroupReportActivity;
import com.elnoren.mobile.resource.MyCourseManager;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.FlowerUtils;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.elnoren.mobile.util.WebViewerLauncher;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.AttentionManager;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.contacts.ui.ValidateFriendActivity;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.loader.Result;
import com.gartetor.loader.SimpleData;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.SwipeListView;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.chat3.CustomerServiceApi;
import app.util4.CommonUtils2;
import app.config.DomainConfig;
import app.contacts.ContactPersonDao;
import api.service.CourseApi;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;

import network.HttpClientBuilder;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;


import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Implements both the header and footer listener interfaces, so the CourseDetailHeader and
 * CourseDetailFooter built in setupHeaderFooter call back into this fragment for clicks, refresh
 * and group exit.
 */
@NBSInstrumented
public class CourseDetailFragment extends BaseFragment
        implements CourseDetailHeader.CourseDetailHeaderListener, CourseDetailFooter.CourseDetailListener {

    public final static String TAG = "CourseDetailFragment";

    /**
     * Number of extra members revealed by each loadMoreMembers call; with memberLimit starting at
     * 5, one tap on the footer's more view raises it to 25 and a second tap to 45.
     */
    public final static int PAGE_SIZE = 20;
    /**
     * Request codes given to startActivityForResult and matched in onActivityResult: the class
     * manager code finishes the host on RESULT_OK, the search code refreshes the adapter for any
     * result, and the add-friend code refreshes only on RESULT_OK.
     */
    public final static int REQUEST_CLASS_MANAGER = 25;
    public final static int REQUEST_SEARCH_MEMBER = 171 * 256 + 1;
    public final static int REQUEST_ADD_FRIEND = 255 * 256 + 7;

    /**
     * Captured in onAttach and used for dialogs, intents, toasts and setResult/finish on the host
     * activity.
     */
    public FragmentActivity activity;
    public TitleBarView titleBar;
    public View loadingView;

    public CourseDetailHeader header;
    public CourseDetailFooter footer;
    public SwipeListView listView;

    /**
     * Built in onActivityCreated over displayedMembers, so any code that changes what the list
     * shows must refill displayedMembers in place.
     */
    public GroupMemberAdapter2 adapter;
    /**
     * The visible slice of allMembers, at most memberLimit entries; it is only ever cleared and
     * refilled, never reassigned, because the adapter was given this exact list.
     */
    public ArrayList<ContactPersonInfo> displayedMembers;
    /**
     * Full resolved member list with the owner first, filled by updateMemberList; partial
     * snapshots only ever replace it with a longer list.
     */
    public ArrayList<ContactPersonInfo> allMembers;

    public ChatCourseInfo courseInfo;
    public Clazz clazz;
    /**
     * Resolved from courseInfo's chat id in onActivityCreated and replaced by a fresh server copy
     * after setAdmin succeeds, so role checks in updateMemberList see the new admin list.
     */
    public EMGroup group;

    /**
     * Local contact store read by buildGroupJson on the main thread and by updateMemberList on the
     * executor thread.
     */
    public ContactPersonDao contactManager;
    public LoaderManager loaderManager;
    public AttentionManager contactsManager;
    /**
     * Null until onActivityCreated assigns an empty list; buildPuids locks on it, so buildPuids
     * must not run before that point.
     */
    public List<UserFlower> flowers = null;
    public FlowerManager flowerManager;

    /**
     * Single-thread executor for the member-building job in updateMemberList and also handed to
     * CourseDetailHeader; onDestroyView calls shutdownNow on it, after which it takes no more
     * work.
     */
    public ExecutorService executor = Executors.newSingleThreadExecutor();

    // 正式成员超过此数量后出现查看更多
    public int memberLimit = 5;
    /**
     * Stays false until fetchMemberInfos receives network data; while false, updateMemberList
     * rebuilds members from the contact store, and once true a call with renewInfo false only
     * re-slices allMembers.
     */
    public boolean showAll = false;
    public NBSTraceUnit _nbs_trace;
    /**
     * Bound to the looper of the thread that creates the fragment; used to post partial member
     * snapshots and the delayed refresh-complete check in refreshMemberView.
     */
    public Handler handler11 = new Handler();

    /**
     * Opens the web viewer on a URL built from the course id, the class id and the fixed argument
     * 3, titled as class activity history; courseInfo must be non-null here.
     */
    @Override
    public void onCourseHistoryClick() {
        Intent intent = new Intent(activity, WebAppViewerActivity.class);
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.buildPhoneTimeListUrl(courseInfo.getCourseid(), courseInfo.getClassid(), 3));
        params.setUseClientTool(1);
        params.setTitle("课堂活动历史");
        intent.putExtra("webViewerParams", params);
        activity.startActivity(intent);
    }

    /**
     * Passes the current account's uid and puid, the type groupChat, the group id and the JSON
     * from buildGroupJson to the report screen inside a bundle under the key args.
     */
    @Override
    public void onReportClick() {
        Intent i = new Intent(activity, GroupReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("uid", AccountManager.getInstance().getAccount().getUid());
        bundle.putString("puid", AccountManager.getInstance().getAccount().getPuid());
        bundle.putString("type", "groupChat");
        bundle.putString("sourceIdstr", group.getGroupId());
        bundle.putString("sourceContent", buildGroupJson());
        i.putExtra("args", bundle);
        startActivity(i);
    }

    /**
     * Teachers get the teacher exam URL formatted with the course id alone and an empty title;
     * everyone else gets the exam list URL formatted with course and class ids and the course_exam
     * title. Both branches open it with tool type 2.
     */
    @Override
    public void onExamClick() {
        MoocActionManager moocActionManager = MoocActionManager.getInstance();
        if (courseInfo.isTeacher()) {
            String toolUrl = String.format(app.api2.ApiUrls.examTeacherUrl(), courseInfo.getCourseid());
            moocActionManager.openToolWeb(activity, "", 2, toolUrl);
        } else {
            String appName = getString(R.string.course_exam);
            String toolUrl = String.format(app.api2.ApiUrls.examListUrl(), courseInfo.getCourseid(), courseInfo.getClassid());
            moocActionManager.openToolWeb(activity, appName, 2, toolUrl);
        }
    }

    /**
     * The choice rests on isManager alone: managers go through showConfirmDialog to
     * exitCourseGroup, everyone else goes through showExitCourseDialog to leaveCourse.
     */
    @Override
    public void onDisbandOrQuitGroup(EMGroup group, boolean isManager) {
        if (isManager) {
            showConfirmDialog();
        } else {
            showExitCourseDialog();
        }
    }

    /**
     * Warns that leaving deletes the user's study records and grades in this course; only the
     * positive button acts, by calling leaveCourse, while the negative button's null listener just
     * closes the dialog.
     */
    public final void showExitCourseDialog() {
        new CustomerDialog(activity)
                .addMessage("退课后，你将删除自己在本课的学习记录和成绩。确认退出课程？")
                .setPositiveButton(R.string.exit_course, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        leaveCourse();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * The positive button runs exitCourseGroup, the server-side exit path used for managers.
     */
    public final void showConfirmDialog() {
        new CustomerDialog(activity)
                .addMessage("")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitCourseGroup();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }

    /**
     * A null bean or an empty URL shows a toast and stops; otherwise the notice URL opens in a web
     * viewer titled with the group notice string and a close option.
     */
    @Override
    public void onGroupPublicClick(ChatGroupPublicBean chatGroupPublicBean) {
        LogFacade.createWriter()
                .logger()
                .debug("onGroupPublic.." + chatGroupPublicBean);
        if (chatGroupPublicBean == null || TextUtils.isEmpty(chatGroupPublicBean.getUrl())) {
            CxToast.makeText(getContext(), "").show();
            return;
        }
        final String title = getString(R.string.pcenter_wechat_group_public);
        WebViewerLauncher.openUrlWithCloseOption(getContext(), title, chatGroupPublicBean.getUrl(), 0);
    }

    @Override
    public void onClassManagerClick() {
        LogFacade.createWriter()
                .logger()
                .i(TAG, "onClickClassManager.....");

        Intent intent = new Intent(getActivity(), CourseClassManagerActivity.class);
        // An empty chat id is sent when courseInfo is null; courseInfo itself is still passed as
        // is.
        String chatid = courseInfo == null ? "" : courseInfo.getChatid();
        intent.putExtra("chatid", chatid);
        intent.putExtra("courseInfo", courseInfo);
        // A RESULT_OK from the class manager makes onActivityResult pass RESULT_OK up and finish
        // the host activity.
        startActivityForResult(intent, REQUEST_CLASS_MANAGER);
    }

    /**
     * Needs both courseInfo and clazz and silently does nothing without either; passes course id,
     * class id, class name and the class name title to the create-class screen.
     */
    public void openCreateClass() {
        if (courseInfo == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(getContext(), CreateClassActivity.class);
        Bundle bundle = new Bundle();

        bundle.putString("courseid", courseInfo.courseid);
        bundle.putString("clazzid", clazz.getId());
        bundle.putString("clazzname", clazz.name);
        bundle.putString("title", getResources().getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * A pull or refresh from the header or footer runs only the class chat check in
     * loadCourseDetail; it does not reload members.
     */
    @Override
    public void onRefresh() {
        loadCourseDetail();
    }

    /**
     * True when either charge or isMirror equals 1; for example charge 0 with isMirror 1 gives
     * true. loadCourseCharge uses this to show the header's QR code.
     */
    public final boolean isChargeable(Course course) {
        return course.charge == 1 || course.isMirror == 1;
    }

    /**
     * Promotes or demotes one member on a background job and reports on the main thread. Any
     * HyphenateException makes the job return false, which hides the loader and shows a toast. On
     * success the list refreshes and the host result becomes RESULT_OK.
     */
    public final void setAdmin(final ContactPersonInfo member, final boolean isManager) {
        loadingView.setVisibility(View.VISIBLE);

        JobFactory
                .createSimpleJob()
                .submit(new BackgroundWork<Boolean>() {

                    @Override
                    public Boolean doInBackground() {
                        try {
                            if (isManager) {
                                EMClient.getInstance()
                                        .groupManager()
                                        .addGroupAdmin(group.getGroupId(), member.getUid());
                                // A member promoted while muted, as marked by updateMemberList
                                // with mute 1, is also unmuted in the same job.
                                if (member.getMute() == 1) {
                                    ArrayList<String> members = new ArrayList<>();
                                    members.add(member.getUid());
                                    EMClient.getInstance()
                                            .groupManager()
                                            .unMuteGroupMembers(group.getGroupId(), members);
                                }
                            } else {
                                EMClient.getInstance()
                                        .groupManager()
                                        .removeGroupAdmin(group.getGroupId(), member.getUid());
                            }
                            // The server copy replaces the field, so the updateMemberList that
                            // runs on completion sees the new admin list when it rebuilds roles.
                            group = ChatManager.getGroupFromServer2(group.getGroupId());
                            ChatManager.cacheGroup(group);
                            return Boolean.TRUE;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return Boolean.FALSE;
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {

                    @Override
                    public void onComplete(Boolean result) {
                        loadingView.setVisibility(View.GONE);
                        if (result) {
                            // With showAll still false this rebuilds roles from the refreshed
                            // group; once showAll is true it only re-slices the existing
                            // allMembers.
                            updateMemberList(false);
                            // Marks the host activity's result as RESULT_OK, so its caller sees
                            // that a change was made.
                            activity.setResult(Activity.RESULT_OK);
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "").show();
                    }
                });
    }

    /**
     * Mutes or unmutes a single uid through EMClient; unlike setAdmin it does not refetch the
     * group, so the mute flags shown after the refresh come from ChatManager.isGroupMuted on the
     * cached group.
     */
    public final void setMemberMute(final ContactPersonInfo member, final boolean isMute) {
        loadingView.setVisibility(View.VISIBLE);

        JobFactory
                .createSimpleJob()
                .submit(new BackgroundWork<Boolean>() {

                    @Override
                    public Boolean doInBackground() {
                        try {
                            ArrayList<String> members = new ArrayList<>();
                            members.add(member.getUid());
                            // Muting passes a fixed duration argument to muteGroupMembers;
                            // unmuting needs only the uid list.
                            if (isMute) {
                                EMClient.getInstance()
                                        .groupManager()
                                        .muteGroupMembers(group.getGroupId(), members, 31104000000L);
                            } else {
                                EMClient.getInstance()
                                        .groupManager()
                                        .unMuteGroupMembers(group.getGroupId(), members);
                            }
                            return Boolean.TRUE;
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return Boolean.FALSE;
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {

                    @Override
                    public void onComplete(Boolean result) {
                        loadingView.setVisibility(View.GONE);
                        if (result) {
                            updateMemberList(false);
                            activity.setResult(Activity.RESULT_OK);
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "").show();
                    }
                });

    }

    public final void confirmRemoveMember(final ContactPersonInfo member) {
        final CustomerDialog dlg = new CustomerDialog(this.activity);
        String nickName = member.getName();
        // A blank name falls back to the nickname, and the message is built from two string
        // resources placed around it.
        if (StringUtils3.isBlank(nickName)) {
            nickName = member.getNick();
        }

        dlg.addMessage(getString(R.string.message_chat_delete_member_tag1) + nickName
                + getString(R.string.message_chat_delete_member_tag2));
        dlg.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.setPositiveButton(getString(R.string.comment_done), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        dlg.show();
    }

    /**
     * Promotion asks for confirmation here before calling setAdmin with true, while
     * onDismissTeacher calls setAdmin with false straight away without a dialog.
     */
    public final void confirmAddAdmin(final ContactPersonInfo member) {
        final CustomerDialog dlg = new CustomerDialog(this.activity);

        dlg.addMessage(getString(R.string.message_chat_group_add_admin,
                member.getShowName()));
        dlg.setNegativeButton(getString(R.string.comment_cancle), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dlg.dismiss();
            }
        });
        dlg.setPositiveButton(getString(R.string.comment_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setAdmin(member, true);
            }
        });
        dlg.show();
    }

    /**
     * Asks the server to exit the course with course id, class id and "1", then reads the JSON
     * status boolean and msg string. Any exception, network or JSON, yields false. On success the
     * group is removed from the conversation folder and the host finishes with result code 2. On
     * failure the server message, if any, is shown, otherwise a generic toast.
     */
    public final void exitCourseGroup() {
        loadingView.setVisibility(View.VISIBLE);
        // A one-element array lets the background job hand the server message to the main-thread
        // callback, since the anonymous classes can only capture effectively final locals.
        final String[] statusInfo = new String[1];

        JobFactory
                .createSimpleJob()
                .submit(new BackgroundWork<Boolean>() {

                    @Override
                    public Boolean doInBackground() {
                        try {
                            Response<String> response = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                                    .create(CustomerServiceApi.class)
                                    .exitCourse(courseInfo.getCourseid(), courseInfo.getClassid(), 1 + "")
                                    .execute();

                            if (response != null && !TextUtils.isEmpty(response.body())) {
                                JSONObject object = new JSONObject(response.body());
                                boolean success = object.optBoolean("status");
                                statusInfo[0] = object.optString("msg");
                                return success;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Boolean.FALSE;
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {

                    @Override
                    public void onComplete(Boolean result) {
                        // The job can finish after the fragment is detached; in that case nothing
                        // is touched, including loadingView.
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (result) {
                            ConversationFolderManager.getInstance(activity).deleteGroupFromFolder(group.getGroupId(), null);
                            activity.setResult(2);
                            activity.finish();
                        } else if (!TextUtils.isEmpty(statusInfo[0])) {
                            CxToast.makeText(activity, statusInfo[0]).show();
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "").show();
                    }
                });
    }

    /**
     * Requires courseInfo and only logs when it is missing. MyCourseManager drives the leave
     * request, showing the loader in onStart. On status 1 it reloads courses, posts a
     * CourseInfoEvent and leaves the IM group asynchronously. Only that leave's onSuccess clears
     * the folder entry, sets result code 2 and finishes.
     */
    public final void leaveCourse() {
        if (courseInfo == null) {
            LogFacade.createWriter().logger().i(TAG, "leftSlip.. e");
            return;
        } else {
            LogFacade.createWriter().logger().i(TAG, "leftSlip.." + courseInfo.courseid + " ;class =" + courseInfo.classid);
        }

        MyCourseManager.getInstance().loadChatCourseInfo(courseInfo, new MyCourseManager.JoinCallback() {

            @Override
            public void onStart() {
                ViewHelper.setVisible(loadingView, true);
            }

            @Override
            public void onResult(Result result) {
                // A detached fragment or a null result ends the callback with the loader still
                // visible.
                if (!isAdded() || result == null) {
                    return;
                }

                if (result.getStatus() == 1) {
                    MyCourseManager.getInstance().fetchCourses(getContext(), CourseDetailFragment.this);
                    EventBus.getDefault().post(new CourseInfoEvent(courseInfo));
                    LogFacade.createWriter().logger().i(TAG, "leftSlip..STATUS_SUCCESS");
                    EMClient.getInstance()
                            .groupManager()
                            .asyncLeaveGroup(group.getGroupId(), new EMCallBack() {

                                @Override
                                public void onSuccess() {
                                    LogFacade.createWriter()
                                            .logger()
                                            .i(TAG, "leftSlip..asyncLeaveGroup");
                                    ConversationFolderManager.getInstance(activity).deleteGroupFromFolder(group.getGroupId(), null);
                                    activity.setResult(2);
                                    activity.finish();
                                }

                                @Override
                                public void onError(int code, String error) {
                                    LogFacade.createWriter()
                                            .logger()
                                            .i(TAG, "leftSlip.asyncLeaveGroup e = " + code + ";" + error);
                                }
                            });

                }

                // Runs for every status: the loader hides and a toast shows the msg parsed from
                // the raw data when Gson yields an object, otherwise result.getMessage().
                ViewHelper.setVisible(loadingView, false);
                String message = result.getMessage();
                SimpleData data = GsonHolder.gson().fromJson(result.getRawData(), SimpleData.class);
                message = data != null ? data.getMsg() : message;
                CxToast.makeText(getActivity(), message).show();
            }
        }, getContext(), this);
    }

    /**
     * Leaves the chat through the server, whose JSON uses succ rather than the status key read by
     * exitCourseGroup. When succ is true, the IM group is left synchronously and the folder entry
     * removed inside the same job. A HyphenateException from that leave is caught and turns the
     * whole result into false.
     */
    public final void leaveCourseGroup(String chatId) {
        loadingView.setVisibility(View.VISIBLE);
        final String[] statusInfo = new String[1];

        JobFactory
                .createSimpleJob()
                .submit(new BackgroundWork<Boolean>() {

                    @Override
                    public Boolean doInBackground() {
                        try {
                            Response<String> response = RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                                    .create(CustomerServiceApi.class)
                                    .leaveChat(chatId)
                                    .execute();
                            if (response != null && !TextUtils.isEmpty(response.body())) {
                                JSONObject jsonObject = new JSONObject(response.body());
                                boolean success = jsonObject.optBoolean("succ");
                                statusInfo[0] = jsonObject.optString("msg");
                                if (success) {
                                    EMClient.getInstance()
                                            .groupManager()
                                            .leaveGroup(group.getGroupId());
                                    ConversationFolderManager.getInstance(activity).deleteGroupFromFolder(group.getGroupId(), null);
                                }
                                return success;
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return Boolean.FALSE;
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {

                    @Override
                    public void onComplete(Boolean result) {
                        if (!isAdded()) {
                            return;
                        }
                        loadingView.setVisibility(View.GONE);
                        if (result) {
                            // Same result code 2 as the other leave paths, so the caller cannot
                            // tell which path ran.
                            activity.setResult(2);
                            activity.finish();
                        } else if (!TextUtils.isEmpty(statusInfo[0])) {
                            CxToast.makeText(activity, statusInfo[0]).show();
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        CxToast.makeText(activity, "").show();
                    }
                });
    }

    /**
     * Called from onResume with the group id. observeForever is not tied to the fragment
     * lifecycle, so the isAdded check is what stops updates once the fragment is gone. Result 1
     * passes the bean to the header; any other result or an error passes null, and loading states
     * are ignored.
     */
    public final void loadGroupPublicInfo(String chatID) {
        RetrofitProvider.createTokenRetrofit("https://im.service.example/")
                .create(CustomerServiceApi.class)
                .loadGroupNotice(chatID)
                .observeForever(new Observer<Resource2<TData<ChatGroupPublicBean>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<ChatGroupPublicBean>> apiResponse) {
                        if (!isAdded()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {
                            TData<ChatGroupPublicBean> bean = apiResponse.data;
                            if (bean != null && bean.getResult() == 1) {
                                ChatGroupPublicBean chatGroupPublicBean = bean.getData();
                                updateGroupPublic(chatGroupPublicBean);
                            } else {
                                updateGroupPublic((null));
                            }
                        } else if (apiResponse.isError()) {
                            updateGroupPublic(null);
                        }
                    }
                });

    }

    //更新群公告
    public final void updateGroupPublic(ChatGroupPublicBean bean) {
        // The header is null until setupHeaderFooter creates it, and a notice arriving before then
        // is dropped.
        if (header != null) {
            header.setTvGroupPublicContent(bean);
        }
    }

    /**
     * Called with displayedMembers each time the visible slice is rebuilt by refreshMemberView or
     * the re-slice branch of updateMemberList.
     */
    public final void onMembersUpdated(ArrayList<ContactPersonInfo> members) {

    }

    public final void onPuidsUpdated(String puids) {

    }

    /**
     * Builds a CourseApi whose converter parses the body into TData with Gson, returning null when
     * parsing throws. The VerifiedResponseParser gets a callback that runs loadCourseDetail again
     * when onVerificationDone fires. The checkClazzChat observer is bound to this fragment and
     * acts only once loading ends: with data it shows msg when result is 1, otherwise errorMsg.
     */
    public final void loadCourseDetail() {

        CourseApi courseApi = new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<TData>(this, new VerificationCallback() {
                    @Override
                    public void onVerificationDone() {
                        loadCourseDetail();
                    }
                }) {
                    @Override
                    public TData convert(String string) throws IOException {
                        TData dataModel = null;
                        try {
                            dataModel = GsonHolder.gson().fromJson(string, TData.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return dataModel;
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class);

        courseApi.checkClazzChat(courseInfo.courseid, courseInfo.getClassid()).observe(this, new Observer<Resource2<TData>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData> apiResponse) {
                if (!apiResponse.isLoading()) {
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null) {
                            if (apiResponse.data.getResult() == 1) {
                                CxToast.makeText(getContext(), apiResponse.data.getMsg()).show();
                            } else {
                                CxToast.makeText(getContext(), apiResponse.data.getErrorMsg()).show();
                            }

                        }
                    } else if (apiResponse.isError()) {

                    }
                }
            }
        });
    }

    /**
     * Opens the profile for one uid, attaching the group JSON as extroInfo, the group page type
     * and courseInfo as clazzData.
     */
    public void openMemberInfo(String uId) {
        Intent intent = ProfileIntents.createIntentWithUid(getContext(),null,uId);
        intent.putExtra("extroInfo", buildGroupJson());
        intent.putExtra(CommonConstants.KEY_PAGE_TYPE, CommonConstants.PAGE_TYPE_GROUP);
        intent.putExtra("clazzData",courseInfo);
        startActivity(intent);
    }

    /**
     * Builds chatId, chatName (the course name or empty) and, when the owner is in the local
     * contact store, the owner's display name and puid. Any exception is swallowed and the JSON
     * built so far is returned; an owner missing locally gives only chatId and chatName.
     */
    public final String buildGroupJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("chatId", group.getGroupId());
            jsonObject.put("chatName", courseInfo == null ? "" : courseInfo.getCoursename());
            ContactPersonInfo info = contactManager.getPersonByUid(group.getOwner());
            if (info != null) {
                jsonObject.put("groupOwner", info.getShowName());
                jsonObject.put("groupOwnerPuid", info.getPuid());
            }

        } catch (Exception ignore) {

        }
        return jsonObject.toString();
    }

    // 刷新成员列表
    public final void updateMemberList(final boolean renewInfo) {
        // Orders uids as admins, then members, then moves the owner to the front. For example,
        // admins [a], members [b, c, o] with owner o give [a, b, c, o], then [a, b, c] after
        // remove, then [o, a, b, c]. remove drops only the first occurrence, and an owner absent
        // from both lists is still inserted at the front.
        if (group != null) {
            List<String> members = new ArrayList<>();
            members.addAll(group.getAdminList());
            members.addAll(group.getMembers());
            final List<String> allUids = new ArrayList<>(members);
            if (group != null) {
                String owner = group.getOwner();
                allUids.remove(owner);
                allUids.add(0, owner);
            }
            // The header title is reset to the member label on every call, before either branch
            // runs.
            header.nameView.setText(getString(R.string.pcenter_contents_member));
            // A full rebuild happens when renewInfo is set or showAll is still false; otherwise
            // the existing allMembers is only re-sliced to the current memberLimit.
            if (renewInfo || !showAll) {
                // Collects uids whose profiles are fetched from the network afterwards: every uid
                // missing locally, plus every found uid when renewInfo is true. It is filled on
                // the executor and read in onComplete after the job finishes.
                final List<String> newUids = new ArrayList<>();
                JobFactory
                        .createSimpleJob()
                        .submit(new BackgroundWork<ArrayList<ContactPersonInfo>>() {
                            @Override
                            public ArrayList<ContactPersonInfo> doInBackground() {
                                // An empty uid list makes the job return null, so onComplete
                                // clears allMembers and adds nothing.
                                if (allUids == null || allUids.isEmpty()) {
                                    return null;
                                }
                                ArrayList<ContactPersonInfo> datas = new ArrayList<>();
                                String owner = group.getOwner();

                                int i = 0;

                                for (String id : allUids) {
                                    ContactPersonInfo person = null;
                                    try {
                                        person = contactManager.getPersonByUid(id);
                                    } catch (Throwable t) {
                                        t.printStackTrace();
                                    }
                                    if (person != null) {
                                        // Flags are recomputed on each rebuild: mute 1 or 0 from
                                        // ChatManager.isGroupMuted, manager 5 for the owner, 1 for
                                        // an admin and 0 otherwise; setAdmin later reads the mute
                                        // flag.
                                        if (ChatManager.isGroupMuted(group, id)) {
                                            person.setMute(1);
                                        } else {
                                            person.setMute(0);
                                        }
                                        if (id.equals(owner)) {
                                            person.setManager(5);
                                        } else if (ChatManager.isAdminInList(group, id)) {
                                            person.setManager(1);
                                        } else {
                                            person.setManager(0);
                                        }
                                        datas.add(person);

                                        if (renewInfo) {
                                            newUids.add(id);
                                        }
                                    } else {
                                        // A uid missing from the contact store gets a placeholder
                                        // holding only the uid and is always queued for the
                                        // network fetch.
                                        datas.add(buildContactPersonInfo(id));
                                        newUids.add(id);
                                    }

                                    // Every fifth processed uid posts a copy of the list so far to
                                    // the main thread; the copy is needed because datas keeps
                                    // growing on the executor. With 12 uids, snapshots go out
                                    // after 5 and 10, and all 12 arrive through onComplete.
                                    i++;
                                    if (i % 5 == 0) {
                                        final ArrayList<ContactPersonInfo> memberSnapshot = new ArrayList<>(datas);
                                        handler11.post(new Runnable() {
                                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                            @Override
                                            public void run() {
                                                NBSRunnableInstrumentation.preRunMethod(this);
                                                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                                    return;
                                                }
                                                // A snapshot is applied only when it is longer than
                                                // the current allMembers, so a late smaller one
                                                // never shrinks a fuller list. The view refreshes
                                                // only while allMembers fits within memberLimit:
                                                // with limit 5, a 5-entry snapshot refreshes and a
                                                // 10-entry one waits for onComplete.
                                                if (!memberSnapshot.isEmpty() && allMembers.size() < memberSnapshot.size()) {
                                                    allMembers.clear();
                                                    allMembers.addAll(memberSnapshot);
                                                    if (allMembers.size() <= memberLimit) {
                                                        refreshMemberView();
                                                    }
                                                }
                                                NBSRunnableInstrumentation.sufRunMethod(this);
                                            }
                                        });
                                    }
                                }
                                return datas;
                            }
                        }, executor)
                        .enqueue(new TaskCallback<ArrayList<ContactPersonInfo>>() {

                            @Override
                            public void onComplete(ArrayList<ContactPersonInfo> datas) {
                                if (ImageLoader2.isActivityDestroyed(getActivity())) {
                                    return;
                                }
                                // The finished list replaces allMembers wholesale; a null result
                                // leaves it empty.
                                allMembers.clear();

                                if (datas != null) {
                                    allMembers.addAll(datas);
                                }
                                // 从网络获取成员信息
                                if (!newUids.isEmpty()) {
                                    // fetchMemberInfos calls back into updateMemberList before it
                                    // sets showAll, so that first follow-up is another full
                                    // rebuild from the contact store.
                                    fetchMemberInfos(newUids);
                                }
                                refreshMemberView();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
            } else {
                // Re-slice only. When memberLimit covers allMembers everything is shown with the
                // load footer; otherwise the first memberLimit entries show with the more view.
                // For example, 30 members with limit 25 show 25 and the more view.
                displayedMembers.clear();
                if (memberLimit >= allMembers.size()) {
                    displayedMembers.addAll(allMembers);
                    footer.memberMoreView.setVisibility(View.GONE);
                    footer.loadFooterView.setVisibility(View.VISIBLE);
                } else {
                    displayedMembers.addAll(allMembers.subList(0, memberLimit));
                    footer.memberMoreView.setVisibility(View.VISIBLE);
                    footer.loadFooterView.setVisibility(View.GONE);
                }
                onMembersUpdated(displayedMembers);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // 批量获取群成员个人信息
    public final void fetchMemberInfos(List<String> uids) {
        // Requests profiles for the given uids from the web. The returned data is not used
        // directly: on non-null data with a live activity, updateMemberList reads persons from
        // contactManager again and showAll becomes true.
        UserLoadManager.getInstance(activity).loadUsersFromWeb("CourseDetailFragment", uids,
                new TaskListener() {

                    @Override
                    public void onPostExecute(Object datas) {
                        if (ImageLoader2.isActivityDestroyed(activity) || datas == null) {
                            return;
                        }
                        updateMemberList(false);
                        showAll = true;
                    }
                });
    }

    /**
     * Placeholder holding only the uid; a null or empty uid gives null.
     */
    public final ContactPersonInfo buildContactPersonInfo(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        ContactPersonInfo info = new ContactPersonInfo();
        info.setUid(uid);
        return info;
    }

    /**
     * Collects the distinct puids of the given persons in input order and joins them with
     * FlowerUtils.joinPuids; for example, persons with puids [p1, p2, p1] yield p1 and p2. Null or
     * empty input returns an empty string, and the lock on flowers requires it to be non-null.
     */
    public final String buildPuids(List<ContactPersonInfo> personInfos) {
        if (personInfos != null && !personInfos.isEmpty()) {
            List<String> puids = new ArrayList<>();
            synchronized (flowers) {
                for (ContactPersonInfo info : personInfos) {
                    Iterator<UserFlower> iterator = flowers.iterator();
                    while (iterator.hasNext()) {
                        if (TextUtils.equals(iterator.next().getPuid(), info.getPuid())) {
                            break;
                        }
                    }
                    if (!puids.contains(info.getPuid())) {
                        puids.add(info.getPuid());
                    }
                }
                return FlowerUtils.joinPuids(puids);
            }
        }
        return "";
    }

    public final void refreshMemberView() {
        displayedMembers.clear();
        // The comparison uses the group's own count, with admins plus members plus one for the
        // owner, rather than allMembers. While allMembers is still partly filled, the more view
        // can already appear. For example, limit 5 with 10 in the group shows the more view and up
        // to 5 loaded entries.
        if (memberLimit >= group.getAdminList().size() + group.getMembers().size() + 1) {
            displayedMembers.addAll(allMembers);
            footer.memberMoreView.setVisibility(View.GONE);
            footer.loadFooterView.setVisibility(View.VISIBLE);
        } else {
            footer.memberMoreView.setVisibility(View.VISIBLE);
            footer.loadFooterView.setVisibility(View.GONE);
            if (memberLimit < allMembers.size()) {
                displayedMembers.addAll(allMembers.subList(0, memberLimit));
            } else {
                displayedMembers.addAll(allMembers);
            }
        }
        onMembersUpdated(displayedMembers);

        // For groups with fewer than 5 admins and members, a check runs on handler11 after a 50 ms
        // delay. It ends the list's refresh state and shows the load footer only when the list
        // sits at its top, with the first visible position 0 and the first child's top not below
        // 0.
        if (group.getAdminList().size() + group.getMembers().size() < 5) {
            handler11.postDelayed(new Runnable() {
                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                @Override
                public void run() {
                    NBSRunnableInstrumentation.preRunMethod(this);
                    if (listView.getFirstVisiblePosition() > 0) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    if (listView.getChildAt(0).getTop() > 0) {
                        NBSRunnableInstrumentation.sufRunMethod(this);
                        return;
                    }
                    listView.onRefreshComplete();
                    footer.loadFooterView.setVisibility(View.VISIBLE);
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }, 50L);
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Raises the limit by PAGE_SIZE and refreshes; once showAll is true this only re-slices
     * allMembers, otherwise it triggers another full rebuild.
     */
    public final void loadMoreMembers() {
        memberLimit += PAGE_SIZE;
        updateMemberList(false);
    }

    /**
     * Requires group and only logs an error without one. It fetches the group and its mute list
     * from the server on a background job, swallowing a HyphenateException, so onComplete still
     * runs and refreshes members from whatever group state is cached. The callback is tied to this
     * fragment's lifecycle.
     */
    public void initGroupData() {
        if (group == null) {
            LogFacade.createWriter().logger().error("loadGroupInfo error");
            return;
        }
        JobFactory
                .createSimpleJob()
                .submit(new BackgroundWork<Void>() {

                    @Override
                    public Void doInBackground() {
                        try {
                            ChatManager.fetchGroup(group.getGroupId(), true);
                            ChatManager.fetchGroupMuteList2(group.getGroupId());
                        } catch (HyphenateException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                })
                .enqueueWithLifecycle(this, new TaskCallback<Void>() {

                    @Override
                    public void onComplete(Void result) {
                        updateMemberList(false);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public final void updateHeaderAndGroup() {
        // Teachers see the class info title and everyone else the group chat info title; a null
        // courseInfo counts as not a teacher.
        if (courseInfo != null && courseInfo.isTeacher()) {
            titleBar.titleText.setText(R.string.pcenter_wechat_classes_info);
        } else {
            titleBar.titleText.setText(R.string.pcenter_wechat_GroupChatInfo);
        }
        AccountManager am = AccountManager.getInstance();
        String uid = am.getAccount().getUid();
        setupHeaderFooter(group, uid);

    }

    /**
     * Called from onCreateView; onActivityCreated depends on the views found here, since it sets
     * the swipe mode and adapter on listView. Header and footer are not created here but in
     * setupHeaderFooter.
     */
    public final void initView(View fragmentView) {
        titleBar = (TitleBarView) fragmentView.findViewById(R.id.viewTitleBar);
        loadingView = fragmentView.findViewById(R.id.viewLoading);
        titleBar.leftButton.setVisibility(View.VISIBLE);
        listView = (SwipeListView) fragmentView.findViewById(R.id.lvGroupCourseUser);
    }

    /**
     * Skips when courseInfo is null or the course id is blank. The observer is bound to this
     * fragment and dereferences header, which updateHeaderAndGroup creates earlier in
     * onActivityCreated.
     */
    public final void loadCourseCharge() {
        if (courseInfo == null) {
            return;
        }
        if (!CommonUtils2.isNotBlank(courseInfo.getCourseid())) {
            return;
        }
        CourseHelper.loadCourseDetail(getContext(), courseInfo.getCourseid(), this, new Observer<Course>() {
            @Override
            public void onChanged(@Nullable Course course) {
                if (course != null) {
                    header.setQrCodeVisible(isChargeable(course));
                }
            }
        });
    }

    public final void openAddFriend(String uid, boolean openAdd) {
        // The last argument is the negation of openAdd: onAddFriend passes true, giving false, and
        // onOpenChat passes false, giving true.
        ValidateFriendActivity.startByUid(activity, REQUEST_ADD_FRIEND, uid, !openAdd);
    }

    /**
     * Delivered on the main thread; only an event whose group id matches the current group
     * triggers updateMemberList with renewInfo true. That call rebuilds even when showAll is set
     * and queues every found uid for a network refresh.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateMemberJoinedToGroupEvent(MemberJoinedEvent event) {
        LogFacade.createWriter().logger().debug("onUpdateMemberJoinedToGroupEvent..=");
        if (event != null && group != null
                && TextUtils.equals(group.getGroupId(), event.getGroupId())) {
            updateMemberList(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClazzNameChanged(final ClazzEditEvent event) {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present; courseInfo or clazz may be absent and then stay null.
        courseInfo = getArguments().getParcelable("courseInfo");
        clazz = getArguments().getParcelable("clazz");
        contactManager = ContactPersonDao.getInstance(activity);
        contactsManager = new AttentionManager(getContext());
        flowerManager = FlowerManager.getInstance();
        loaderManager = activity.getSupportLoaderManager();
        // The lists are created before the adapter is built and before anything can call
        // updateMemberList or buildPuids.
        flowers = new ArrayList<>();
        displayedMembers = new ArrayList<>();
        allMembers = new ArrayList<>();

        // Without a chat id the lookup is skipped and group stays null, which leads to the early
        // finish below.
        if (courseInfo != null && !TextUtils.isEmpty(courseInfo.getChatid())) {
            group = ChatManager.getGroupAndCache(courseInfo.getChatid());
        }

        // With no group the host activity finishes and this method returns before EventBus
        // registration, adapter setup or any loading.
        if (group == null) {
            CxToast.makeText(getActivity(), "").show();
            getActivity().finish();
            return;

        }
        EventBus.getDefault().register(this);
        GroupAuth groupAuth = new GroupAuth();

        // Only the group owner gets the mute-setting and add-manager flags and right-swipe mode;
        // everyone else keeps the list's default swipe mode.
        if (TextUtils.equals(group.getOwner(), AccountManager.getInstance().getAccount().getUid())) {
            groupAuth.setShowSignbanSet(1);
            groupAuth.setAddManager(1);
            listView.setSwipeMode(SwipeListView.MODE_RIGHT);
        }
        adapter = new GroupMemberAdapter2(activity, displayedMembers, groupAuth, null, courseInfo);
        adapter.setUserFlowers(flowers);
        adapter.setListener(new GroupMemberAdapter2.GroupMemberListener() {
            @Override
            public void onRemoveMember(ContactPersonInfo delMember) {
                // Each swipe action closes the open item first, then ignores a null member.
                listView.closeItem();
                if (delMember == null)
                    return;
                confirmRemoveMember(delMember);
            }

            /**
             * 对非好友添加好友
             */
            @Override
            public void onAddFriend(ContactPersonInfo addMember) {
                openAddFriend(addMember.getUid(), true);
            }

            @Override
            public void onOpenChat(ContactPersonInfo addMember) {
                openAddFriend(addMember.getUid(), false);
            }

            @Override
            public void onMute(ContactPersonInfo member) {
                listView.closeItem();
                if (member == null) {
                    return;
                }
                setMemberMute(member, true);
            }

            @Override
            public void onUnmute(ContactPersonInfo member) {
                listView.closeItem();
                if (member == null) {
                    return;
                }
                setMemberMute(member, false);
            }

            @Override
            public void onAppointTeacher(ContactPersonInfo member) {
                listView.closeItem();
                if (member == null) {
                    return;
                }
                confirmAddAdmin(member);
            }

            @Override
            public void onDismissTeacher(ContactPersonInfo member) {
                listView.closeItem();
                if (member == null) {
                    return;
                }
                setAdmin(member, false);
            }
        });
        // Order matters: updateHeaderAndGroup creates header and footer, which loadCourseCharge's
        // observer and the member refresh started by initGroupData both dereference.
        updateHeaderAndGroup();
        loadCourseCharge();
        initGroupData();
        listView.setAdapter(adapter);
        // Pull-to-refresh stays disabled on the list.
        listView.setRefreshEnabled(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                // Null items and persons whose memberType is not 0 are ignored; only the rest open
                // the profile.
                ContactPersonInfo person = (ContactPersonInfo) parent.getItemAtPosition(position);
                if (person == null) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                if (person.getMemberType() != 0) {
                    NBSActionInstrumentation.onItemClickExit();
                    return;
                }
                openMemberInfo(person.getUid());
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_ADD_FRIEND) {
            if (resultCode == Activity.RESULT_OK) {

                // A successful friend request or chat return only redraws existing rows; no member
                // rebuild is done.
                adapter.notifyDataSetChanged();
            }
        } else if (requestCode == REQUEST_SEARCH_MEMBER) {
            adapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_CLASS_MANAGER) {
            if (resultCode == Activity.RESULT_OK) {
                // The class manager's RESULT_OK is passed up and the host finishes, leaving this
                // screen to be rebuilt by the caller.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
                LogFacade.createWriter().logger().i(TAG, "onActivityResult updateMembers...finish..");
            }
        }
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // Assigned here so that onActivityCreated and every later callback can use activity.
        activity = getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseDetailFragment", container);
        // Inflated with a null parent, so the root's layout params are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_course_detail, null);
        // 绑定控件
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseDetailFragment");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the member-building executor and EventBus delivery when the view is torn down.
        executor.shutdownNow();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseDetailFragment");
        super.onResume();
        // The group notice is reloaded on every resume.
        if (group != null) {
            loadGroupPublicInfo(group.getGroupId());
        }
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseDetailFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseDetailFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.chat.ui.CourseDetailFragment");
    }

    /**
     * Does nothing for a null group. Header and footer are created and added to listView once, and
     * the footer's more view is wired to loadMoreMembers. Every call rebinds both to the current
     * group, courseInfo and clazz and then refreshes members.
     */
    public final void setupHeaderFooter(EMGroup group, String accountUid) {
        if (group == null) {
            return;
        }

        if (header == null) {
            // The header shares this fragment's single-thread executor.
            header = new CourseDetailHeader(activity, this, executor);
            listView.addHeaderView(header);
        }

        if (footer == null) {
            footer = new CourseDetailFooter(activity);
            listView.addFooterView(footer);
            footer.memberMoreView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    loadMoreMembers();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
        }
        header.setCourseDetailHeaderListener(this);
        header.bindData(group,courseInfo,clazz);
        footer.setCourseDetailFooterListener(this);
        footer.bindGroup(group,courseInfo);
        updateMemberList(false);
    }

    @Override
    public void onSearchClick() {
        Intent intent = new Intent(activity, SearchImGroupMemberActivity.class);
        // Writes the group id under imGroupName into the fragment's own arguments bundle, so it
        // stays there, then copies all arguments into the intent.
        getArguments().putString("imGroupName", group.getGroupId());
        intent.putExtras(getArguments());
        intent.putExtra(CommonConstants.KEY_PAGE_TYPE, CommonConstants.PAGE_TYPE_GROUP);
        intent.putExtra("clazzData",courseInfo);
        // Whatever the search screen returns, onActivityResult redraws the adapter.
        startActivityForResult(intent, REQUEST_SEARCH_MEMBER);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Visibility is reported to the NBS session before the superclass handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
