/*
 * Displays one conference member as a tile with avatar, name, a bracketed role label and a call
 * indicator, kept current through two LiveData sources. setStatusData binds a UserStatusData: it
 * hides the tile for null, otherwise wires a profile click, sets the role label, background and
 * call indicator, then calls observeStatus and loadContactInfo. The status observer redraws the
 * role label, call indicator and speaking highlight whenever the bound member's status LiveData
 * emits. The contact LiveData from UserLoadManager fills in avatar and name once. Both
 * observations happen only when the context is a LifecycleOwner; otherwise the tile keeps the
 * inflated defaults.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;

import io.agora.rtc2.IRtcEngineEventHandler;

/**
 * 类描述： 主界面成员显示
 *
 */
public class MainMemberItemView extends RelativeLayout {
    /**
     * Its background is either the speaking highlight drawable or cleared with resource 0; both
     * the status observer and setStatusData switch it.
     */
    public ViewGroup rlAvatar;//头像背景
    public RoundedImageView ivAvatar;
    public TextView tvName;
    public TextView tvRole;
    /**
     * Shown only while the bound status contains 8; setCallStatus and the status observer keep it
     * in step.
     */
    public ViewGroup rlCall;//响呼状态显示
    /**
     * Member currently bound to this tile, null when the tile is hidden; only setStatusData
     * replaces it, after detaching the shared observer from the old member's status LiveData.
     */
    public UserStatusData userStatusData;
    /**
     * Contact LiveData from the latest loadContactInfo call, kept so the next call can drop its
     * observers before loading another member.
     */
    public LiveData<ContactPersonInfo> liveData;

    public MainMemberItemView(Context context) {
        super(context);
        initView();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MainMemberItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Inflated with a null root, so the layout's root params are not used; the wrap-content,
        // horizontally centred params below apply instead.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.course_online_mian_member_item, null);

        rlAvatar = contentView.findViewById(R.id.rl_avatar);
        ivAvatar = contentView.findViewById(R.id.iv_avatar);
        tvName = contentView.findViewById(R.id.tvName);
        tvRole = contentView.findViewById(R.id.tvRole);
        // Role label and call indicator start hidden until setRoleText and setCallStatus decide.
        tvRole.setVisibility(GONE);
        rlCall = contentView.findViewById(R.id.rl_call);
        rlCall.setVisibility(GONE);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(contentView, layoutParams);
    }

    public UserStatusData getUserStatusData() {
        return userStatusData;
    }

    /**
     * puid is the numeric mUid as text, e.g. 1234 becomes "1234"; the observer applies the first
     * matching result and then removes itself, so later contact updates do not refresh the tile.
     */
    public final void loadContactInfo(final UserStatusData statusData) {
        final String puid = statusData.mUid + "";
        if (getContext() instanceof LifecycleOwner) {
            // Removes every observer this owner has on the previous LiveData, so a slower load for
            // an earlier member cannot overwrite the tile after rebinding.
            if (this.liveData != null) {
                this.liveData.removeObservers((LifecycleOwner) getContext());
            }
            this.liveData = UserLoadManager.getInstance(getContext()).loadPersonLiveData(puid);
            this.liveData.observe((LifecycleOwner) getContext(), new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    if (statusData == null) {
                        return;
                    }
                    if (personInfo != null) {
                        // Contact info for a different puid is ignored and the observer stays
                        // attached, waiting for a matching value.
                        if (!TextUtils.equals(personInfo.getPuid(), statusData.getPuid())) {
                            return;
                        }
                        // Keeps the converted member on the status data, so code holding the
                        // UserStatusData can read the loaded contact.
                        LessonMember lessonMember = ConferenceUserManager.getInstance().toLessonMember(personInfo);
                        if (statusData != null) {
                            statusData.setLessonMember(lessonMember);
                        }
                        ImageLoader2.loadImage(getContext(), personInfo.getPic(), ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
                        tvName.setText(personInfo.getShowName());
                        liveData.removeObserver(this);
                    } else {
                        // With no contact info, the tile falls back to the default avatar and the
                        // raw puid as the name, but only if the bound puid still matches.
                        if (!TextUtils.equals(puid, statusData.getPuid())) {
                            return;
                        }
                        ImageLoader2.loadImage(getContext(), "", ivAvatar, com.gartetor.R.drawable.icon_user_head_portrait);
                        tvName.setText(puid);
                        liveData.removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Attaches the single shared observer to the bound member's status LiveData, scoped to the
     * context's lifecycle; without data or a lifecycle-owning context nothing is observed.
     */
    public final void observeStatus() {
        LogFacade.getInstance().d("AudioVolumeInfo", "-----updateAvaterBg-----");
        if(userStatusData != null && getContext() instanceof LifecycleOwner) {
            userStatusData.getLiveDataStatus().observe((LifecycleOwner)getContext(), observer);
        }
    }

    /**
     * Builds the bracketed label: the "me" string when this member's uid equals the local uid, a
     * comma before any role text unless the role is STUDENT, then the role string. For example,
     * the local teacher gets "(me,teacher)" in resource strings. Whenever the label is visible the
     * name is limited to one line, otherwise two.
     */
    private void setRoleText(UserStatusData statusData) {
        int newMyRole = 0;
        if (statusData.getUid() == ConferenceUserManager.getInstance().localUid) {
            newMyRole = 1;
        }
        tvName.setMaxLines(2);
        tvRole.setVisibility(GONE);
        MeetRole role = statusData.getRole();
        StringBuilder sb = new StringBuilder();
        if (newMyRole == 1) {
            tvRole.setVisibility(VISIBLE);
            tvName.setMaxLines(1);
            sb.append(getResources().getString(R.string.course_online_course_me));
            if (role != MeetRole.STUDENT) {
                sb.append(",");
            }
        }

        if (ConferenceUserManager.isCreatorOrTeacherRole(role)) {
            sb.append(getResources().getString(R.string.course_online_teacher));
            tvRole.setVisibility(VISIBLE);
            tvName.setMaxLines(1);
        } else if (role == MeetRole.ASSISTANT) {
            sb.append(getResources().getString(R.string.course_online_assistant));
            tvRole.setVisibility(VISIBLE);
            tvName.setMaxLines(1);
        } else if (role == MeetRole.SPECTATOR) {
            sb.append(getResources().getString(R.string.course_online_bystander));
            tvRole.setVisibility(VISIBLE);
            tvName.setMaxLines(1);
        } else if (role == MeetRole.ASS_SPECTATOR) {
            sb.append(getResources().getString(R.string.course_online_assistant) + ","
                    + getResources().getString(R.string.course_online_bystander));
            tvRole.setVisibility(VISIBLE);
            tvName.setMaxLines(1);
        }
        // The text is set even when the label stays hidden, so a remote student gets "()" on a
        // GONE view.
        tvRole.setText("(" + sb.toString() + ")");

    }

    /**
     * 视频角色变化回调
     */
    public Observer<UserStatusData> observer = new Observer<UserStatusData>() {
        // Acts only when a member is bound and the emitted value has the same mUid, then renders
        // from the bound field rather than the emitted object.
        @Override
        public void onChanged(UserStatusData userStatusData) {
            if (MainMemberItemView.this.userStatusData == null || userStatusData == null) {
                return;
            }
            if(MainMemberItemView.this.userStatusData.mUid != userStatusData.mUid){
                return;
            }

            setRoleText(MainMemberItemView.this.userStatusData);
            // Status 8 takes precedence over 2: it shows the call indicator, while 2 hides it;
            // both clear the highlight.
            if(MainMemberItemView.this.userStatusData.containStatus(8)){
                rlAvatar.setBackgroundResource(0);
                rlCall.setVisibility(VISIBLE);
            } else if (MainMemberItemView.this.userStatusData.containStatus(2)) {
                rlAvatar.setBackgroundResource(0);
                rlCall.setVisibility(GONE);
            }else {
                IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = MainMemberItemView.this.userStatusData.getAudioVolumeInfo();
                rlCall.setVisibility(GONE);
                if(audioVolumeInfo != null) {
                    LogFacade.getInstance().d("AudioVolumeInfo", "-----updateAvaterBg----=" + audioVolumeInfo.uid +"--==" + audioVolumeInfo.volume);
                }else {
                    LogFacade.getInstance().d("AudioVolumeInfo", "-----updateAvaterBg-----" + userStatusData.mUid + "audioVolumeInfo=null");
                }
                // The highlight needs volume info at or above the filter volume; for example, with
                // a filter of 50, a volume of 60 highlights and 40 or missing info clears it.
                if(audioVolumeInfo != null && audioVolumeInfo.volume >= LessonOnlineManager.getInstance(getContext()).getFilterVolume()) {
                    rlAvatar.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                } else {
                    rlAvatar.setBackgroundResource(0);
                }
            }
        }
    };

    /**
     * The observer is removed from the old data first, so its LiveData stops driving this tile;
     * null data hides the tile and removes its click handler.
     */
    public void setStatusData(UserStatusData statusData) {
        if(userStatusData != null){
            userStatusData.getLiveDataStatus().removeObserver(observer);
        }
        this.userStatusData = statusData;
        if(userStatusData == null){
            setVisibility(GONE);
            rlAvatar.setOnClickListener(null);
            return;
        }

        setVisibility(VISIBLE);
        rlAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the uid captured at bind time, so the click opens the profile of the member
                // bound by this call.
                String uid = statusData.mUid +"";
                if(!TextUtils.isEmpty(uid)){
                    Intent intent = ProfileIntents.createIntent(getContext(), uid);
                    getContext().startActivity(intent);
                }
            }
        });

        setRoleText(userStatusData);

        // Clears the highlight at bind time for statuses 2 and 8; in other cases the background
        // from an earlier binding stays until the status observer emits.
        if(statusData.containStatus(2)
        || statusData.containStatus(8)){
            rlAvatar.setBackgroundResource(0);
        }

        // Call state is set before observing status and loading contact info, so the tile is
        // consistent before any LiveData emits.
        setCallStatus(statusData);
        observeStatus();
        loadContactInfo(userStatusData);

    }

    /**
     * Shows the call indicator only when the status contains 8; a later status 8 emission updates
     * it through the observer.
     */
    private void setCallStatus(UserStatusData statusData) {
        if(statusData.containStatus(8)){
            rlCall.setVisibility(VISIBLE);
        } else {
            rlCall.setVisibility(GONE);
        }
    }
}
