/*
 * Bottom-sheet menu that acts on one meeting attendee: toggle their microphone or camera, set or
 * clear them as main lecturer, or remove them from the room. The theme constructor builds and
 * binds the buttons, and the bean constructor then adds the room, attendee and lecturer flag.
 * onCreate labels the buttons from that state when the dialog is first shown. Every click,
 * including cancel, makes the call for that button, reports the bean and kick-out flag to the
 * listener, and dismisses.
 */
package com.elnoren.mobile.meeting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.calvodor.multiVoice.ZalveToMeetingMuteType;
import com.calvodor.multiVoice.ZalveToMeetingUserBean;

@NBSInstrumented
public class MeetingUserMenuDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "ElnoRenMeeting";
    public Context context;
    public TextView audioButton;
    public TextView videoButton;
    public TextView mainLecturerButton;
    public TextView kickOutButton;
    public TextView cancelButton;

    public ZalveToMeetingUserBean userBean;
    public boolean isMainLecturer; //该用户是否是主讲人
    /**
     * Set only by the kick-out button and passed to the listener as its second argument.
     */
    public boolean kickedOut;

    public AttachmentUtil meetingManager;
    public String meetingRoomId;

    /**
     * Chains to the theme constructor first, so the buttons exist before the attendee fields are
     * set.
     */
    public MeetingUserMenuDialog(Context context, String roomId, ZalveToMeetingUserBean user) {
        this(context, R.style.schedule_calendar_happen_time_dialog_style);
        meetingManager = AttachmentUtil.getInstance(context);
        meetingRoomId = roomId;
        userBean = user;
        // isMainLecturer is true when the account saved under the main-lecturer preference key
        // equals this attendee's account.
        String fixedMainLecturerId = SharedPrefsUtils.getString6(context, "MEETTING_MAIN_LECTURE_NUM", "");
        isMainLecturer = StringUtils3.isEqual(fixedMainLecturerId, userBean.account);
    }

    public MeetingUserMenuDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        View view = getLayoutInflater().inflate(R.layout.layout_meeting_manager_menu, null);
        // The no-title feature must be requested before setContentView, because Android rejects
        // the request once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        bindButtons(view);
    }

    /**
     * Anchors the dialog to the bottom at full screen width with wrapped height, and lets a touch
     * outside cancel it.
     */
    public void applyWindowLayout() {
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Labels reflect the current state: a state of 2 offers to turn the device off, and any other
     * value offers to turn it on. With no attendee the dialog dismisses itself.
     */
    public void refreshButtonTexts() {
        if (userBean != null) {
            LogFacade.createWriter().i(TAG, "audioState: " + userBean.audioState + "  videoState: " + userBean.videoState);
            audioButton.setText(userBean.audioState == 2 ? "关闭麦克风" : "打开麦克风");
            videoButton.setText(userBean.videoState == 2 ? "关闭摄像头" : "打开摄像头");
            mainLecturerButton.setText(isMainLecturer ? "取消主讲" : "设为主讲");
            kickOutButton.setText("移除会议室");
            cancelButton.setText("取消");
        } else {
            dismiss();
        }
    }

    public void bindButtons(View view) {
        audioButton = view.findViewById(R.id.btn_meeting_manager_audio);
        videoButton = view.findViewById(R.id.btn_meeting_manager_video);
        mainLecturerButton = view.findViewById(R.id.btn_meeting_manager_main);
        kickOutButton = view.findViewById(R.id.btn_meeting_manager_kick_out);
        cancelButton = view.findViewById(R.id.btn_meeting_manager_cancel);

        audioButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        mainLecturerButton.setOnClickListener(this);
        kickOutButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    public MenuActionListener listener;

    public void setListener(MenuActionListener meettingUserManageListener) {
        this.listener = meettingUserManageListener;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // State 2 means open; toggling switches between 2 and 3
        if (v.getId() == R.id.btn_meeting_manager_audio) {
            // The mute argument is true when the attendee's audio is currently on. The local state
            // then flips, so the caller sees the new value.
            meetingManager.setMemberMuted(meetingRoomId, userBean.audioState == 2, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_AUDIO, userBean.account);
            userBean.audioState = (userBean.audioState == 2 ? 3 : 2);
        } else if (v.getId() == R.id.btn_meeting_manager_video) {
            meetingManager.setMemberMuted(meetingRoomId, userBean.videoState == 2, ZalveToMeetingMuteType.MEETING_MUTE_TYPE_VIDEO, userBean.account);
            userBean.videoState = (userBean.videoState == 2
                    ? 3
                    : 2);
        } else if (v.getId() == R.id.btn_meeting_manager_main) {
            // isMainLecturer itself is left unchanged here; the dialog is dismissed right after.
            meetingManager.setMainLecturer(meetingRoomId, userBean.account, !isMainLecturer);
        } else if (v.getId() == R.id.btn_meeting_manager_kick_out) {
            meetingManager.kickOut(meetingRoomId, userBean.account, true);
            kickedOut = true;
        }

        // Runs for the cancel button too, so the listener then receives the unchanged bean with
        // kickedOut false.
        if (listener != null) {
            listener.onMenuAction(userBean, kickedOut);
        }
        dismiss();
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window layout and labels are applied here because onCreate runs at first show, after
        // the constructors have set userBean.
        applyWindowLayout();
        refreshButtonTexts();
    }

    public interface MenuActionListener {
        void onMenuAction(ZalveToMeetingUserBean userBean, boolean kickOut);
    }
}
