/*
 * Shows the attendees of the current ZalveTo meeting as a vertical list, one row per attendee, and
 * lets the local user toggle mute for the whole meeting. meetingListener is registered with
 * MeetingManager in onActivityCreated and removed in onDestroy. Its callbacks funnel into
 * refreshMembers, which rebuilds the members list from the SDK attendee map and local contact
 * records and then notifies the adapter. onCreateView must bind the views through initView, and
 * onActivityCreated must create the adapter, before refreshMembers or onResume can run. A
 * call-state event of type 4 closes the host activity.
 */
package com.elnoren.mobile.conferencehx;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferenceys.MeetingManager;
import com.elnoren.mobile.conferenceys.MeetingStateListener;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingInfo;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;
import com.calvodor.sdkbase.ZalveTo;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import app.contacts.ContactPersonDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@NBSInstrumented
public class LessonMemberFragment extends BaseFragment implements View.OnClickListener {

    public SwipeRecyclerView memberList;
    /**
     * The adapter receives this list instance at construction, and the fragment only changes it in
     * place (clear, add, addAll), never reassigning it.
     */
    public List<LessonMember> members = new ArrayList<>();
    public LessonMemberAdapter memberAdapter;
    public View bottomBar;
    public TextView speakerLabel;
    public TextView muteAllButton;
    public NBSTraceUnit _nbs_trace;
    /**
     * Assigned in onActivityCreated, so it stays null if the fragment is destroyed before that
     * callback; onDestroy checks for this.
     */
    public MeetingManager meetingManager;
    public final String tag = this.getClass().getSimpleName();

    /**
     * Each callback that changes who is present or their audio state calls refreshMembers; video,
     * host and screen-share changes leave the list untouched.
     */
    public MeetingStateListener meetingListener = new MeetingStateListener() {
        @Override
        public void onControlResult(int controlType, int retCode) {

        }

        @Override
        public void onConfStateChange(int state) {
            // Only states 2, 3 and 4 rebuild the list; 5 and 6 are logged only, and any other
            // value is ignored.
            switch (state) {
                case 2:
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "当前会议状态有变更：" + state + "会议状态：会议结束");
                    refreshMembers();
                    break;
                case 5:
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "当前会议状态有变更：" + state + "会场关闭视频");
                    break;
                case 6:
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "当前会议状态有变更：" + state + "会场取消关闭视频");
                    break;
                case 3:
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "当前会议状态有变更：" + state + "会议状态：会场静音");
                    refreshMembers();
                    break;
                case 4:
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "当前会议状态有变更：" + state + "会议状态：取消会场静音");
                    refreshMembers();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onConfStateSync() {
            refreshMembers();
        }

        // Cases 1 to 5 rebuild the list, case 9 does so conditionally, and every other listed
        // state only formats a message without refreshing.
        @Override
        public void onMemberStateChange(String uid, int state) {
            LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "会议成员状态变更： " + uid + " : " + state);
            switch (state) {
                case 1:// 进入会议
                    String.format("用户= %s 状态 = 进入会议", uid);
                    refreshMembers();
                    break;
                case 2: // 离开会议
                    String.format("用户= %s 状态 = 离开会议", uid);
                    refreshMembers();
                    break;
                case 3: // 取消静音
                    String.format("用户= %s 状态 = 取消静音", uid);
                    refreshMembers();
                    break;
                case 4: // 静音
                    String.format("用户= %s 状态 = 静音", uid);
                    refreshMembers();
                    break;
                case 5: // 被静音
                    String.format("用户= %s 状态 = 被静音", uid);
                    refreshMembers();
                    break;
                case 6: // 开启视频
                    String.format("用户= %s 状态 = 开启视频", uid);
                    break;
                case 7: // 关闭视频
                    String.format("用户= %s 状态 = 关闭视频", uid);
                    break;
                case 8: // 被关闭视频
                    String.format("用户= %s 状态 = 被关闭视频", uid);
                    break;
                // The list is rebuilt only when someone other than the local ZalveTo user was
                // removed.
                case 9: // 被踢出会议
                    if (!TextUtils.equals(ZalveTo.getUserName(), uid)) {
                        refreshMembers();
                    }
                    String.format("用户= %s 状态 = 被踢出", uid);
                    break;
                case 13: // 成为主持人
                    String.format("用户= %s 状态 = 成为主持人", uid);
                    break;
                case 14: // 成为非主持人
                    String.format("用户= %s 状态 = 成为非主持人", uid);
                    break;
                case 15: // 开启屏幕共享
                    String.format("用户= %s 状态 = 开启屏幕共享", uid);
                    break;
                case 16: // 关闭屏幕共享
                    String.format("用户= %s 状态 = 关闭屏幕共享", uid);
                    break;

            }
        }

        // Only callType 4 has an effect beyond the first log line; retCode 4001 and 4003 pick an
        // extra log message, but the activity is finished for any retCode.
        @Override
        public void onCallStateChange(int callType, int retCode) {
            LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "会议呼叫状态：  " + callType + "   状态码码：   " + retCode);
            if (callType == 4) {
                if (retCode == 4001) {
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "会议不存在");
                } else if (retCode == 4003) {
                    LogFacade.createWriter().i(getLogTag(LessonMemberFragment.this), "进入多人音视频超时");
                }
                // getActivity() is used again on the next line, so the method returns without
                // finishing when ImageLoader2 reports the activity as destroyed.
                if (ImageLoader2.isActivityDestroyed(getActivity())) return;
                getActivity().finish();
            }
        }

        @Override
        public void onMeetingActiveChanged(boolean active) {

        }
    };


    /**
     * Static so the anonymous listener can read the tag through LessonMemberFragment.this.
     */
    public static String getLogTag(LessonMemberFragment fragment) {
        return fragment.tag;
    }

    public void refreshMembers() {
        Map<String, ZalveToMeetingUserBean> tmpMap = ZalveToMeeting.zalveToMeetingManager.getAttendeeInfos();
        // With no attendee map, the previous list and bottom-bar state are kept as they are.
        if (tmpMap == null) return;
        List<ZalveToMeetingUserBean> attendees = new ArrayList<>();
        attendees.clear();
        //遍历map中的值
        for (Map.Entry<String, ZalveToMeetingUserBean> entry : tmpMap.entrySet()) {
            attendees.add(entry.getValue());
        }
        // The list is cleared and refilled on every call, so for an attendee map with 3 entries it
        // ends with exactly 3 members whatever it held before.
        members.clear();
        for (ZalveToMeetingUserBean bean : attendees) {
            String username = bean.account;
            ContactPersonInfo info = getContactInfo(username);
            LessonMember member = new LessonMember();
            // Without a contact record the account string stands in for uid, name and username,
            // puid is empty and pic is null. Audio and video flags come from the SDK bean in both
            // branches.
            if (info != null) {
                member.setUid(info.getUid());
                member.setPuid(info.getPuid());
                member.setName(info.getShowName());
                member.setPic(info.getPic());
                member.setUsername(info.getName());
                member.setAudioOff(bean.audioState);
                member.setVideoOff(bean.videoState);
            } else {
                member.setUid(username);
                member.setPuid("");
                member.setName(username);
                member.setPic(null);
                member.setUsername(username);
                member.setAudioOff(bean.audioState);
                member.setVideoOff(bean.videoState);
            }
            // The bar is shown only when some attendee's uid equals the logged-in account's uid.
            // Nothing here hides it again once initView has made it visible.
            String ids = AccountManager.getInstance().getAccount().getUid();
            if (StringUtils3.isEqual(ids, member.getUid())) {
                bottomBar.setVisibility(View.VISIBLE);
                // The label follows currentMeetingAudioState: true shows "全员静音" and false shows
                // "取消全员静音". It is refreshed only when this method runs, not at the moment of the
                // click.
                if (ZalveToMeeting.zalveToMeetingManager.getMeetingInfo().currentMeetingAudioState) {
                    muteAllButton.setText("全员静音");
                } else {
                    muteAllButton.setText("取消全员静音");
                }
            }
            members.add(member);
        }
        memberAdapter.notifyDataSetChanged();
    }

    /**
     * Any Throwable from the DAO lookup is printed and turned into null, which sends
     * refreshMembers down its fallback branch.
     */
    public ContactPersonInfo getContactInfo(String username) {
        try {
            return ContactPersonDao.getInstance(getContext()).getPersonByUid(username);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The identity check matters: passing the same list would clear it and then add back nothing,
     * leaving it empty.
     */
    public void setMembers(List<LessonMember> members) {
        if (this.members != members) {
            this.members.clear();
            this.members.addAll(members);
        }
        memberAdapter.notifyDataSetChanged();
    }


    /**
     * The bottom bar and speaker label start hidden. refreshMembers may later show the bar, but
     * nothing here shows the speaker label.
     */
    public final void initView(View view) {
        bottomBar = view.findViewById(R.id.rl_bottom);
        speakerLabel = view.findViewById(R.id.tv_speeker);
        speakerLabel.setVisibility(View.GONE);
        muteAllButton = view.findViewById(R.id.tvQuite);
        bottomBar.setVisibility(View.GONE);
        memberList = view.findViewById(R.id.rv_speeker);
        muteAllButton.setOnClickListener(this);
    }

    /**
     * Sets up the meeting listener, the adapter and the layout manager, then does the first list
     * build. It relies on memberList having been bound in onCreateView.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        meetingManager = MeetingManager.getInstance(getContext().getApplicationContext());
        meetingManager.addMeetingStateListener(meetingListener);
        memberAdapter = new LessonMemberAdapter(getContext(), members);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        memberList.setLayoutManager(layoutManager);
        memberList.setAdapter(memberAdapter);
        memberList.setHasFixedSize(true);
        memberAdapter.notifyDataSetChanged();
        // The adapter must exist before this call, because refreshMembers ends with
        // memberAdapter.notifyDataSetChanged().
        refreshMembers();
    }

    /**
     * The click sends the negation of the current meeting audio state: if currentMeetingAudioState
     * is true, false is sent for the meeting room id. The button label changes later, when a state
     * callback triggers refreshMembers.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == muteAllButton) {
            ZalveToMeetingInfo info = ZalveToMeeting.zalveToMeetingManager.getMeetingInfo();
            meetingManager.muteMeetingAudio(MeetingManager.getMeetingRoomId(), !info.currentMeetingAudioState);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Tracing starts before super.onCreate so the instrumentation covers the whole creation step.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

    }

    /**
     * initView runs here, between the session begin and end calls, so view binding falls inside
     * the measured span.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment", container);
        View view = inflater.inflate(R.layout.fragment_lesson_member, container, false);
        initView(view);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment");
        return view;
    }

    /**
     * The listener is detached before super.onDestroy so MeetingManager stops calling back into a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        if (meetingManager != null) {
            meetingManager.removeMeetingStateListener(meetingListener);
        }
        super.onDestroy();

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();

    }

    /**
     * notifyDataSetChanged here assumes onActivityCreated has already created memberAdapter.
     */
    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment");
        super.onResume();
        memberAdapter.notifyDataSetChanged();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment");

    }

    /**
     * The session-start call comes before super.onStart and the end call after it, bracketing the
     * lifecycle step.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.conferencehx.LessonMemberFragment");

    }

    /**
     * Reports visibility changes to the instrumentation before passing them on to the base class.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);

    }

}
