/*
 * Shows the attendee list of the current meeting, with room-wide audio and video switches. The
 * attendee map from ZalveToMeeting's static manager is copied into a list shared with
 * MeetingUserAdapter. Tapping a row opens MeetingUserMenuDialog, whose callback removes or
 * replaces that entry in place and notifies the adapter. onCreateView wires things in a fixed
 * order: manager and meeting info, then views, then adapter, then the first refresh. The remaining
 * lifecycle overrides only add tracing calls around the superclass behaviour.
 */
package com.elnoren.mobile.meeting;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.calvodor.multiVoice.ZalveToMeeting;
import com.calvodor.multiVoice.ZalveToMeetingInfo;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

@NBSInstrumented
public class MeetingUserManagerFragment extends BaseFragment {
    public static final String TAG = "ElnoRenMeeting";
    /**
     * Set in onCreateView before initView attaches the switch listeners that call it.
     */
    public AttachmentUtil meetingManager;
    public ZalveToMeetingInfo meetingInfo;
    public MeetingUserMenuDialog menuDialog;
    public CToolbar toolbar;
    public TextView userCountText;
    public SwitchButton audioSwitch;
    public SwitchButton videoSwitch;
    public ListView userList;
    public NBSTraceUnit traceUnit;

    /**
     * refreshUserList hands this same list object to the adapter, so edits here reach the rows
     * after notifyDataSetChanged.
     */
    public ArrayList<ZalveToMeetingUserBean> users = new ArrayList<>();
    public MeetingUserAdapter adapter;

    public AdapterView.OnItemClickListener userItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // The dialog gets the room id and the bean at the tapped position. The position is
            // captured here and reused in the callback.
            menuDialog = new MeetingUserMenuDialog(getContext(), AttachmentUtil.getMeetingRoomId(), users.get(position));
            menuDialog.setListener(new MeetingUserMenuDialog.MenuActionListener() {
                @Override
                public void onMenuAction(ZalveToMeetingUserBean userBean, boolean isKickOut) {
                    if (isKickOut) {
                        // Removing by the captured position assumes the list did not change while
                        // the dialog was open.
                        users.remove(position);
                        adapter.notifyDataSetChanged();
                        if (users != null) {
                            userCountText.setText("参与人： " + users.size());
                        }
                    } else {
                        // The adapter is notified here so the row is redrawn right away.
                        users.set(position, userBean);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            menuDialog.show();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    public CompoundButton.OnCheckedChangeListener audioSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Applies to the whole room with the new checked state; user taps and any setChecked
            // after initView both land here.
            meetingManager.setAudioEnabled(AttachmentUtil.getMeetingRoomId(), isChecked);
        }
    };

    public CompoundButton.OnCheckedChangeListener videoSwitchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            meetingManager.setVideoEnabled(AttachmentUtil.getMeetingRoomId(), isChecked);
        }
    };

    public CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            // Only the left toolbar action is handled, and it acts as a back press.
            if (v == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };

    /**
     * Reloads the list from the manager whenever a dialog it is attached to is dismissed.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            refreshUserList();
        }
    };

    /**
     * A null attendee map leaves the current list and count unchanged. Otherwise the list is
     * cleared and refilled in the map's iteration order, so row order follows the map.
     */
    public void refreshUserList() {
        Map<String, ZalveToMeetingUserBean> userMap = ZalveToMeeting.zalveToMeetingManager.getAttendeeInfos();
        if (userMap == null) {
            return;
        }
        Iterator iterator = userMap.entrySet().iterator();
        users.clear();
        while (iterator.hasNext()) {
            // The raw Iterator needs this unchecked cast back to the typed entry.
            Map.Entry<String, ZalveToMeetingUserBean> kv = (Map.Entry<String, ZalveToMeetingUserBean>) iterator.next();
            users.add(kv.getValue());
        }
        adapter.setUsers(users);
        userCountText.setText("参与人： " + users.size());
    }

    /**
     * Needs meetingInfo to be loaded first, which onCreateView does before calling it.
     */
    public void initView(View view) {
        toolbar = view.findViewById(R.id.meeting_manager_toolbar);
        userCountText = view.findViewById(R.id.user_count);
        audioSwitch = view.findViewById(R.id.audio_down_switch);
        videoSwitch = view.findViewById(R.id.video_down_switch);
        userList = view.findViewById(R.id.rv_meeting_userlist);

        toolbar.getTitleView().setText("会议管理");
        // Initial states are set before the listeners are attached, so opening the screen does not
        // call setAudioEnabled or setVideoEnabled.
        audioSwitch.setChecked(meetingInfo.currentMeetingAudioState);
        videoSwitch.setChecked(meetingInfo.currentMeetingVideoState);

        toolbar.setOnActionClickListener(toolbarActionListener);
        audioSwitch.setOnCheckedChangeListener(audioSwitchListener);
        videoSwitch.setOnCheckedChangeListener(videoSwitchListener);
        userList.setOnItemClickListener(userItemClickListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.meeting.MeetingUserManagerFragment", container);
        // Inflated without a parent, so the container's layout params are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.activity_meeting_user_manager, null);
        meetingManager = AttachmentUtil.getInstance(getContext());
        meetingInfo = ZalveToMeeting.zalveToMeetingManager.getMeetingInfo();

        initView(view);
        // Created after initView, since userList must be found first, and before refreshUserList,
        // which calls adapter.setUsers.
        adapter = new MeetingUserAdapter(getContext(), this, users);
        userList.setAdapter(adapter);
        refreshUserList();

        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.meeting.MeetingUserManagerFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.meeting.MeetingUserManagerFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.meeting.MeetingUserManagerFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.meeting.MeetingUserManagerFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.meeting.MeetingUserManagerFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
