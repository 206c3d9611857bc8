/*
 * Feeds a RecyclerView with conference members for one of four tabs, chosen by tab, and binds each
 * row's name, avatar, role label and mic, camera and screen-share controls. Tabs 0 and 3 take
 * members from ConferenceUserManager's status list, split by spectator roles. Tabs 1 and 2 turn
 * contact lists into placeholder UserStatusData on a background job. Each completed load fills
 * sourceMembers and copies it into displayMembers, which is what the list renders; in search mode
 * filterMembers replaces both with name matches. Live changes from the user-status LiveData are
 * counted in changeCount and applied by MemberRefreshHandler, and non-immediate loads reset that
 * count to -1 and drop pending refresh messages.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.elnoren.mobile.conferencesw.view.MicStatusView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.elnoren.study.mine.ProfileIntents;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.NumberUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import app.contacts.ContactPersonDao;

import io.agora.rtc2.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class OnlineCourseMemberAdapter extends RecyclerView.Adapter<OnlineCourseMemberAdapter.MemberViewHolder> {

    /**
     * The what value of the refresh message; both this class and MemberRefreshHandler compare
     * against it, so it must stay distinct from any other message sent to that handler.
     */
    public static final int MSG_REFRESH = 1008;

    /**
     * Rows currently rendered: getItemCount and onBindViewHolder read it, and sortDisplayList
     * reorders it in place.
     */
    public List<UserStatusData> displayMembers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Last loaded or filtered member set; every loader fills this first and then copies it
     * wholesale into displayMembers, so both hold the same elements right after a load.
     */
    public List<UserStatusData> sourceMembers = Collections.synchronizedList(new ArrayList<>());
    /**
     * Contacts given through setContactPersons; loadContactMembers turns those not already in the
     * conference into rows, and updateMemberCount counts the same subset.
     */
    public List<ContactPersonInfo> contactPersons = Collections.synchronizedList(new ArrayList<>());
    public Context context;
    /**
     * Refreshed on each non-search LiveData change and passed to canOperate while binding, to
     * decide whether the local user may control another member's mic and camera.
     */
    public UserStatusData localUserStatus;
    public Boolean searchMode = false;
    public String keyword;
    public Comparator<UserStatusData> comparator;
    public SearchListener searchListener;
    /**
     * -1 is the reset state set by loads and search. The first LiveData change seen in that state
     * sets 1 and posts MSG_REFRESH at once; later ones only increment. The handler reloads only
     * when the value is above 0, so three changes between two ticks cause a single reload.
     */
    public long changeCount = -1;
    public int tab = 0; //0，课中 1，课前 2，联系人 3，旁听人
    public MemberCountListener memberCountListener;
    /**
     * Uids as text; the comparator moves members whose uid text is listed here ahead of the
     * others. While null, no member counts as a speaker.
     */
    public List<String> speakPuids;
    /**
     * Bound to the main looper, so handleMessage and the reloads it starts run on the UI thread
     * alongside binding.
     */
    public Handler handler = new MemberRefreshHandler(this, Looper.getMainLooper());
    public String tag = OnlineCourseMemberAdapter.class.getSimpleName();

    /**
     * The context is cast to LifecycleOwner for every observer and to Activity when the local
     * status is missing, so it must be an Activity that is also a LifecycleOwner. The status
     * observer lives as long as that owner.
     */
    public OnlineCourseMemberAdapter(Context context) {
        this.context = context;
        ConferenceUserManager.getInstance().getUserStatusLiveData().observe((LifecycleOwner) this.context, new Observer<List<UserStatusData>>() {
            @Override
            public void onChanged(@Nullable List<UserStatusData> uStatusDatas) {
                // In search mode the new list is filtered at once, bypassing the changeCount
                // batching and the tab-specific loaders.
                if (searchMode) {
                    filterMembers(keyword, uStatusDatas);
                } else {
                    sourceMembers.clear();
                    sourceMembers.addAll(uStatusDatas);
                    localUserStatus = ConferenceUserManager.getInstance().getLocalUserStatus();
                    // A missing local status ends the screen: the Activity is finished before any
                    // change is counted.
                    if (localUserStatus == null) {
                        CxToast.makeText(OnlineCourseMemberAdapter.this.context, "").show();
                        ((Activity) OnlineCourseMemberAdapter.this.context).finish();
                        return;
                    }
                    if (searchListener != null) {
                        searchListener.setSearchEmpty(false);
                    }
                    // Only sourceMembers was replaced above; displayMembers and the visible rows
                    // change only when the handler's reload runs.
                    if (changeCount == -1) {
                        changeCount = 1;
                        handler.sendEmptyMessage(MSG_REFRESH);
                    } else {
                        changeCount++;
                    }
                }
            }
        });
    }

    /**
     * Re-sorts and redraws the current rows without reloading them; tab 1 is skipped and keeps its
     * loaded order.
     */
    public void resortAndNotify() {
        if(tab != 1) {
            sortDisplayList();
            notifyDataSetChanged();
        }
    }

    /**
     * Sorts displayMembers in place with a comparator built on first use and returns whether a
     * sort finished within the retry budget. loadAttendeeMembers returns before notifying when
     * this is false.
     */
    public final boolean sortDisplayList() {
        if (comparator == null) {
            // First difference wins: the local user first, then listed speakers, then members
            // without status 1 before those with it. Within each group the order goes by role
            // value, then status 4 set first, then status 2 clear first, then timestamps. For
            // example, if the local uid is 7, the row for uid 7 sorts ahead of everyone whatever
            // its role.
            comparator = (o1, o2) -> {
                if (o1.getUid() == ConferenceUserManager.getInstance().localUid) {
                    return -1;
                } else if (o2.getUid() == ConferenceUserManager.getInstance().localUid) {
                    return 1;
                }

                if (isSpeaker(o1.getUid() + "") && !isSpeaker(o2.getUid() + "")) {
                    return -1;
                } else if (!isSpeaker(o1.getUid() + "") && isSpeaker(o2.getUid() + "")) {
                    return 1;
                }

                // videoOn names the absence of status 1. Both branches below share the role,
                // status 4 and status 2 steps and differ only in their final tiebreaks.
                boolean videoOn1 = !o1.containStatus(1);
                boolean videoOn2 = !o2.containStatus(1);
                if (videoOn1 != videoOn2) {
                    return videoOn1 ? -1 : 1;
                }
                if (videoOn1) {
                    if (o2.getRole() != o1.getRole()) {
                        // Lower MeetRole value sorts first; roles with values 1 and 3 compare as
                        // -1, putting the first member ahead.
                        return Integer.compare(o1.getRole().value, o2.getRole().value);
                    }
                    boolean s1 = o1.containStatus(4);
                    boolean s2 = o2.containStatus(4);
                    if (s1 != s2) {
                        return s1 ? -1 : 1;
                    }
                    boolean b1 = !o1.containStatus(2);
                    boolean b2 = !o2.containStatus(2);
                    if (b1 != b2) {
                        return b1 ? -1 : 1;
                    }
                    // Ties here fall back to the earlier change time of status 2, then of status
                    // 1, then the earlier join time, so members whose state changed earlier stay
                    // above.
                    long time1 = o1.getStatusChangeTime(2, false);
                    long time2 = o2.getStatusChangeTime(2, false);
                    if (time1 != time2) {
                        return Long.compare(time1, time2);
                    }
                    long time1_1 = o1.getStatusChangeTime(1, false);
                    long time2_2 = o2.getStatusChangeTime(1, false);
                    if (time1_1 != time2_2) {
                        return Long.compare(time1_1, time2_2);
                    }
                    return Long.compare(o1.getJoinTime(), o2.getJoinTime());
                } else {
                    if (o2.getRole() != o1.getRole()) {
                        return Integer.compare(o1.getRole().value, o2.getRole().value);
                    }
                    boolean s1 = o1.containStatus(4);
                    boolean s2 = o2.containStatus(4);
                    if (s1 != s2) {
                        return s1 ? -1 : 1;
                    }
                    boolean b1 = !o1.containStatus(2);
                    boolean b2 = !o2.containStatus(2);
                    if (b1 != b2) {
                        return b1 ? -1 : 1;
                    }

                    // In this group, members with status 2 clear are ordered by when status 2 last
                    // changed, and the rest by join time.
                    if (b1) {
                        return Long.compare(o1.getStatusChangeTime(2, false),
                                o2.getStatusChangeTime(2, false));
                    } else {
                        return Long.compare(o1.getJoinTime(), o2.getJoinTime());
                    }
                }
            };
        }
        // Each failed attempt leaves isSortOk false and loops again; after maxTime failed attempts
        // false is returned.
        boolean isSortOk = false;
        int currentTime = 0;
        int maxTime = 5;

        // 排序可能因列表并发修改而失败，最多重试 5 次
        while (!isSortOk && currentTime < maxTime) {
            currentTime += 1;
            try {
                Collections.sort(displayMembers, comparator);
                isSortOk = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSortOk = false;
            }
        }

        return isSortOk;
    }

    @NonNull
    @Override
    public MemberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_lesson_member_item, parent, false);
        return new MemberViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull MemberViewHolder holder, int position) {
        // position must index displayMembers as it stood at the last notify; the list is read
        // directly, not copied.
        holder.bind(displayMembers.get(position));
    }

    @Override
    public int getItemCount() {
        return displayMembers == null ? 0 : displayMembers.size();
    }


    /**
     * Holds one row's views plus the member it shows. The shared click handler acts on
     * userStatusData as of the last bind.
     */
    public class MemberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView nameView;
        public TextView roleView;
        public View avaterBackground;
        public RoundedImageView avaterView;
        public ImageView screenShareView;
        public MicStatusView micView;
        public ImageView cameraView;
        public ViewGroup callView;

        public LinearLayout waitingRoomView;
        public TextView moveInView;
        public TextView moveOutView;
        /**
         * Current profile lookup for this row. It is replaced on each bind, and the previous
         * lookup's observers are removed first, so a recycled row does not receive another
         * member's result.
         */
        public LiveData<ContactPersonInfo> personInfoLiveData;
        public UserStatusData userStatusData;

        public MemberViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.tv_name);
            this.roleView = itemView.findViewById(R.id.tv_role);
            this.avaterBackground = itemView.findViewById(R.id.rl_avatar);
            this.avaterView = itemView.findViewById(R.id.iv_avatar);
            this.screenShareView = itemView.findViewById(R.id.iv_screen_share);
            this.micView = itemView.findViewById(R.id.iv_voice);
            this.cameraView = itemView.findViewById(R.id.iv_camera);
            this.callView = itemView.findViewById(R.id.rl_call);
            this.waitingRoomView = itemView.findViewById(R.id.ll_waitingRoom);
            this.moveInView = itemView.findViewById(R.id.tv_move_in_class);
            this.moveOutView = itemView.findViewById(R.id.tv_move_out_class);
        }


        /**
         * Rebinds every view for the given member: name and avatar, role label, control icons and
         * their visibility by tab, and click targets. It touches views and observes LiveData, so
         * it must run on the main thread.
         */
        public void bind(UserStatusData userStatusData) {
            LogFacade.createWriter().i(tag,"-----setUserStatusData----");
            this.userStatusData = userStatusData;
            boolean isLocaluid = userStatusData.getUid() == ConferenceUserManager.getInstance().localUid;
            //身份
            loadPersonInfo();
            updateRoleText(userStatusData);
            cameraView.setOnClickListener(this);
            micView.setOnClickListener(this);
            moveInView.setOnClickListener(this);
            moveOutView.setOnClickListener(this);
            // The mic shows its normal state only for the local user or when canOperate lets the
            // local user control this member; the same test decides whether the camera is
            // clickable below.
            if (isLocaluid || ConferenceUserManager.canOperate(localUserStatus, userStatusData)) {
                //是自己或是创建者
                micView.setNomalStaus(true);
            } else {
                micView.setNomalStaus(false);
            }
            micView.setUserId(userStatusData.getUid());

            // Status 1 selects the no-camera icon; updateAvaterBackground repeats this choice on
            // later status changes.
            if (userStatusData.containStatus(1)) {
                cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
            } else {
                cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
            }

            // Tabs 1 and 2 hide the mic and camera controls. Only tab 1 shows the waiting-room
            // move in and move out buttons.
            if (tab == 2 || tab == 1) {
                micView.setVisibility(View.GONE);
                cameraView.setVisibility(View.GONE);
                if (tab == 1) {
                    waitingRoomView.setVisibility(View.VISIBLE);
                } else {
                    waitingRoomView.setVisibility(View.GONE);
                }
            } else {
                micView.setVisibility(View.VISIBLE);
                cameraView.setVisibility(View.VISIBLE);
                waitingRoomView.setVisibility(View.GONE);
            }

            ViewHelper.setViewClickable(cameraView, isLocaluid || ConferenceUserManager.canOperate(localUserStatus, userStatusData));

            screenShareView.setOnClickListener(this);
            // The screen-share icon shows only for members with status 4, and only in tabs 0 and
            // 3.
            if (userStatusData.containStatus(4) && (tab == 0 || tab == 3)) {
                screenShareView.setImageResource(R.mipmap.ic_lesson_member_screen_share_2);
                screenShareView.setVisibility(View.VISIBLE);
            } else {
                screenShareView.setVisibility(View.GONE);
            }

            // Only tabs 0 and 3 follow live status; other tabs clear the avatar highlight so a
            // recycled row drops it.
            if (tab == 0 || tab == 3) {
                updateAvaterBackground();
            } else {
                avaterBackground.setBackgroundResource(0);
            }

            // Avatar and name both open the profile for mUid, read at click time from the holder's
            // current member.
            avaterBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = userStatusData.mUid + "";
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }
                    Intent intent = ProfileIntents.createIntent(v.getContext(), uid);
                    v.getContext().startActivity(intent);
                }
            });

            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid = userStatusData.mUid + "";
                    if (TextUtils.isEmpty(uid)) {
                        return;
                    }
                    Intent intent = ProfileIntents.createIntent(v.getContext(), uid);
                    v.getContext().startActivity(intent);
                }
            });
        }

        /**
         * Observes the member's status LiveData under the screen's lifecycle and keeps the role
         * label, speaking highlight and camera icon in step with it. The check at the top compares
         * against the holder's current member, so updates for someone else are dropped once a
         * recycled row shows a different uid.
         */
        public final void updateAvaterBackground() {
            LogFacade.createWriter().d(tag, "-----updateAvaterBg()----");
            if (userStatusData != null) {
                userStatusData.getLiveDataStatus().observe((LifecycleOwner) context, new Observer<UserStatusData>() {
                    @Override
                    public void onChanged(@Nullable UserStatusData uStatusData) {
                        if (userStatusData.mUid != uStatusData.mUid) {
                            return;
                        }
                        LogFacade.createWriter().d(tag, "-----updateAvaterBg()----onChanged-----");
                        updateRoleText(uStatusData);
                        // Members with status 2 never get the highlight. Otherwise it shows when
                        // the last reported volume reaches the manager's filter threshold: volume
                        // 40 against a threshold of 30 highlights, 20 does not.
                        if (uStatusData.containStatus(2)) {
                            avaterBackground.setBackgroundResource(0);
                        } else {
                            IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = uStatusData.getAudioVolumeInfo();
                            if (audioVolumeInfo != null && audioVolumeInfo.volume >= LessonOnlineManager.getInstance(context).getFilterVolume()) {
                                avaterBackground.setBackgroundResource(R.drawable.bg_lesson_member_avater);
                            } else{
                                avaterBackground.setBackgroundResource(0);
                            }
                        }

                        if (uStatusData.containStatus(1)) {
                            cameraView.setImageResource(R.mipmap.ic_online_course_no_camera_2);
                        } else {
                            cameraView.setImageResource(R.mipmap.ic_online_course_camera_2);
                        }
                    }
                });
            }
        }


        /**
         * One listener serves the mic, camera, screen share and both waiting-room buttons. Move in
         * passes 1 and move out passes 0 to moveClass.
         */
        @Override
        public void onClick(View v) {
            if (v == micView) {
                toggleMic();
            } else if (v == cameraView) {
                toggleCamera();
            } else if (v == screenShareView) {
                toggleScreenShare();
            } else if (v == moveInView) {
                moveClass(1);
            } else if (v == moveOutView) {
                moveClass(0);
            }
        }

        /**
         * For the local user, local audio is flipped with status 2 as the current state. For
         * others, the member is unmuted when status 2 is set and muted otherwise, but only if
         * canOperate allows it. Permission uses a fresh getLocalUserStatus, not the cached field.
         */
        public final void toggleMic() {
            if (ConferenceUserManager.getInstance().localUid == userStatusData.getUid()) {
                //自己的麦克风
                LessonOnlineManager.getInstance(context).tryMuteLocalAudio(!userStatusData.containStatus(2), false);
            } else {
                //老师判断
                if (ConferenceUserManager.canOperate(ConferenceUserManager.getInstance().getLocalUserStatus(), userStatusData)) {
                    if (userStatusData.containStatus(2)) {
                        //取消静音
                        LessonOnlineManager.getInstance(context).unmuteRemoteAudio(userStatusData.getUid());
                    } else {
                        //静音
                        LessonOnlineManager.getInstance(context).muteRemoteAudio(userStatusData.getUid());
                    }
                }
            }
        }

        /**
         * For the local user: with status 1 set, toggleVideo is called; otherwise muteLocalVideo
         * receives the negation of status 1, which is true there. For others, the camera is opened
         * when status 1 is set and closed otherwise, again gated by canOperate.
         */
        public final void toggleCamera() {
            if (ConferenceUserManager.getInstance().localUid == userStatusData.getUid()) {
                //自己的摄像头
                if(userStatusData.containStatus(1)){
                    LessonOnlineManager.getInstance(context).toggleVideo(context);
                }else{
                    LessonOnlineManager.getInstance(context).muteLocalVideo(!userStatusData.containStatus(1));
                }
            } else {
                //老师判断
                if (ConferenceUserManager.canOperate(ConferenceUserManager.getInstance().getLocalUserStatus(), userStatusData)) {
                    if (userStatusData.containStatus(1)) {
                        LessonOnlineManager.getInstance(context).openRemoteVideo(userStatusData.getUid());
                    } else {
                        LessonOnlineManager.getInstance(context).closeRemoteVideo(userStatusData.getUid());
                    }
                }
            }
        }

        /**
         * The local user toggles their own share. For another member, the share is stopped only
         * when canOperate holds and status 4 is set, and it is addressed by the member's uid plus
         * uidOffset, not the plain uid.
         */
        public final void toggleScreenShare() {
            if (ConferenceUserManager.getInstance().localUid == userStatusData.getUid()) {
                LessonOnlineManager.getInstance(context).toggleScreenShare();
            } else {
                //老师判断
                if (ConferenceUserManager.canOperate(ConferenceUserManager.getInstance().getLocalUserStatus(), userStatusData) && userStatusData.containStatus(4)) {
                    //关闭桌面共享
                    LessonOnlineManager.getInstance(context).stopRemoteScreenShare(userStatusData.getUid() + ConferenceUserManager.uidOffset);
                }
            }
        }

        /**
         * Shows the attached LessonMember's name and picture at once, or the uid text and the
         * default avatar, and then asks UserLoadManager for the profile. The puid check ignores
         * results for a different member, and the observer removes itself after its first
         * delivery, including a null one.
         */
        public final void loadPersonInfo() {
            LogFacade.createWriter().d(tag,"-----loadPersonInfo()----");
            String uid = userStatusData.mUid + "";
            if (userStatusData.getLessonMember() != null) {
                nameView.setText(userStatusData.getLessonMember().getUsername());
                ImageLoader2.loadImage(context, userStatusData.getLessonMember().getPic(), avaterView, com.gartetor.R.drawable.icon_user_head_portrait);
            } else {
                //显示uid临时数据
                nameView.setText(uid);
                avaterView.setImageResource(com.gartetor.R.drawable.icon_user_head_portrait);
            }

            updateIcon();
            //后台加载用户数据
            if (personInfoLiveData != null) {
                personInfoLiveData.removeObservers((LifecycleOwner) context);
            }
            personInfoLiveData = UserLoadManager.getInstance(context).loadPersonLiveData(uid);

            personInfoLiveData.observe((LifecycleOwner) context, new Observer<ContactPersonInfo>() {
                @Override
                public void onChanged(@Nullable ContactPersonInfo personInfo) {
                    LogFacade.createWriter().d(tag,"-----loadPersonInfo()----onChanged-----");
                    if (personInfo != null) {
                        if (!TextUtils.equals(personInfo.getPuid(), userStatusData.getPuid())) {
                            return;
                        }

                        ImageLoader2.loadImage(context, personInfo.getPic(), avaterView, com.gartetor.R.drawable.icon_user_head_portrait);
                        // The fetched name is written back into the member's LessonMember, or a
                        // new one is attached, so later binds, filterMembers and moveClass see it
                        // without another lookup.
                        if (userStatusData.getLessonMember() != null) {
                            userStatusData.getLessonMember().setUsername(personInfo.getName());
                            userStatusData.getLessonMember().setName(personInfo.getName());
                        } else {
                            LessonMember lessonMember = ConferenceUserManager.getInstance().toLessonMember(personInfo);
                            userStatusData.setLessonMember(lessonMember);
                        }
                        nameView.setText(personInfo.getShowName());
                    }
                    personInfoLiveData.removeObserver(this);
                }
            });
        }

        /**
         * Spectator and assistant-spectator roles get the audit icon to the right of the name.
         * Other roles clear it, which also resets recycled rows.
         */
        public final void updateIcon() {
            LogFacade.createWriter().i(tag,"-----appendIcon()----");
            //身份图标
            if (userStatusData.getRole() == MeetRole.SPECTATOR || userStatusData.getRole() == MeetRole.ASS_SPECTATOR) {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_audit, 0);
                nameView.setCompoundDrawablePadding(10);
            } else {
                nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                nameView.setCompoundDrawablePadding(0);
            }
        }


        /**
         * Sends the member's uid, its username or empty text when no LessonMember is attached, and
         * 1 to move in or 0 to move out.
         */
        public final void moveClass(int forClass) {
            LessonOnlineManager.getInstance(context).moveMember(userStatusData.getUid(), userStatusData.getLessonMember() == null ? ""
                    : userStatusData.getLessonMember().getUsername(), forClass);
        }

        /**
         * Builds the label from up to three parts: the me text for the local user, a teacher or
         * assistant label by role, and the calling text when status 8 is set. A comma follows me
         * only when isManagerRole holds. For example, a local member passing both isManagerRole
         * and isCreatorOrTeacherRole, with status 8, reads me, comma, teacher, space, calling. The
         * label is hidden only when nothing was appended.
         */
        public final void updateRoleText(UserStatusData userStatusData) {
            LogFacade.createWriter().d(tag,"-----setRole----");
            boolean isLocaluid = userStatusData.getUid() == ConferenceUserManager.getInstance().localUid;

            MeetRole role = userStatusData.getRole();

            roleView.setVisibility(View.GONE);
            StringBuilder roleText = new StringBuilder();
            if (isLocaluid) {
                roleView.setVisibility(View.VISIBLE);
                roleText.append(context.getResources().getString(R.string.course_online_course_me));
                if (ConferenceUserManager.isManagerRole(role)) {
                    roleText.append(",");
                }
            }
            if (ConferenceUserManager.isCreatorOrTeacherRole(role)) {
                roleText.append(context.getResources().getString(R.string.course_online_teacher));
                roleView.setVisibility(View.VISIBLE);
            } else if (role == MeetRole.ASSISTANT || role == MeetRole.ASS_SPECTATOR) {
                roleText.append(context.getResources().getString(R.string.course_online_assistant));
                roleView.setVisibility(View.VISIBLE);
            }

            if (userStatusData.containStatus(8)) {
                callView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(roleText)) {
                    roleText.append(" ");
                }
                roleText.append(context.getResources().getString(R.string.course_online_calling));
                roleView.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(roleText)) {
                    roleView.setVisibility(View.GONE);
                }
                callView.setVisibility(View.GONE);
            }

            roleView.setText(roleText.toString());

        }
    }

    /**
     * Returns the displayed row at i; an index out of range throws from the list.
     */
    public UserStatusData getMember(int i) {
        if (displayMembers == null) {
            return null;
        }
        return displayMembers.get(i);
    }

    /**
     * Keeps members whose LessonMember username contains keyword, compared case-sensitively, and
     * skips those without a LessonMember. It iterates a copy of members. An empty keyword keeps
     * nobody but reports not-empty to the listener. It ends like a load: it sorts, drops pending
     * refresh messages, resets changeCount and redraws.
     */
    public void filterMembers(String keyword, List<UserStatusData> members) {
        if (members == null) {
            return;
        }
        ArrayList<UserStatusData> filters = new ArrayList<>();
        List<UserStatusData> allMembers = new ArrayList<>(members);
        if (!allMembers.isEmpty()) {
            for (UserStatusData anUserStatusData : allMembers) {
                if (anUserStatusData.getLessonMember() == null) {
                    continue;
                }
                String name = anUserStatusData.getLessonMember().getUsername();
                if (TextUtils.isEmpty(keyword)) {
                    continue;
                }
                if (name.contains(keyword)) {
                    filters.add(anUserStatusData);
                }
            }
        }
        // The empty state is reported only for a non-empty keyword with no matches; for example,
        // keyword zz against names that never contain zz sets true.
        if (TextUtils.isEmpty(keyword) || !filters.isEmpty()) {
            if (searchListener != null) {
                searchListener.setSearchEmpty(false);
            }
        } else {
            if (searchListener != null) {
                searchListener.setSearchEmpty(true);
            }
        }
        displayMembers.clear();
        sourceMembers.clear();
        sourceMembers.addAll(filters);
        displayMembers.addAll(sourceMembers);
        sortDisplayList();
        handler.removeMessages(MSG_REFRESH);
        changeCount = -1;
        notifyDataSetChanged();
    }

    /**
     * Replaces contactPersons with the caller's list itself, not a synchronized wrapper, and
     * reloads whichever tab depends on it. Tab 0 only recounts contacts.
     */
    public void setContactPersons(List<ContactPersonInfo> personInfos) {
        contactPersons = personInfos;
        if(tab == 2){
            loadContactMembers(false);
        }else if(tab == 1){
            loadLessonMembers(false);
        }else if(tab == 3){
            loadSpectatorMembers(false);
        }else{
            updateMemberCount();
        }
    }

    /**
     * Rebuilds tab 0 from a snapshot of the status list with the spectator roles removed; in
     * search mode the result goes through filterMembers instead. The contact count is refreshed
     * before sorting. If sorting fails, the method returns before resetting the refresh state and
     * notifying.
     */
    public final void loadAttendeeMembers() {
        List<UserStatusData> memberStatus = new ArrayList<>(ConferenceUserManager.getInstance().getUserStatusList());
        ArrayList<UserStatusData> membersList = new ArrayList<>();
        for (UserStatusData userStatusData : memberStatus) {
            if (userStatusData.getRole() == MeetRole.SPECTATOR || userStatusData.getRole() == MeetRole.ASS_SPECTATOR) {
                continue;
            }
            membersList.add(userStatusData);
        }

        if (searchMode) {
            filterMembers(keyword, membersList);
            return;
        }
        displayMembers.clear();
        sourceMembers.clear();
        sourceMembers.addAll(membersList);
        displayMembers.addAll(sourceMembers);
        updateMemberCount();
        if (!sortDisplayList()) {
            return;
        }

        if (searchListener != null) {
            searchListener.setSearchEmpty(false);
        }

        handler.removeMessages(MSG_REFRESH);
        changeCount = -1;
        notifyDataSetChanged();
    }

    /**
     * Keeps only SPECTATOR and ASS_SPECTATOR, the opposite of loadAttendeeMembers. immediately is
     * true when MemberRefreshHandler calls it; then pending refresh state is left alone. Otherwise
     * pending MSG_REFRESH is removed and changeCount reset to -1. Both branches notify.
     */
    public final void loadSpectatorMembers(boolean immediately) {
        List<UserStatusData> memberStatus = new ArrayList<>(ConferenceUserManager.getInstance().getUserStatusList());
        ArrayList<UserStatusData> membersList = new ArrayList<>();
        for (UserStatusData userStatusData : memberStatus) {
            if (userStatusData.getRole() == MeetRole.SPECTATOR || userStatusData.getRole() == MeetRole.ASS_SPECTATOR) {
                membersList.add(userStatusData);
            }
        }

        if (searchMode) {
            filterMembers(keyword, membersList);
            return;
        }
        displayMembers.clear();
        sourceMembers.clear();
        sourceMembers.addAll(membersList);
        displayMembers.addAll(sourceMembers);
        sortDisplayList();
        if (memberCountListener != null) {
            memberCountListener.onSpectatorCountChanged(displayMembers.size());
        }
        if (searchListener != null) {
            searchListener.setSearchEmpty(false);
        }

        if (immediately) {
            notifyDataSetChanged();
        } else {
            handler.removeMessages(MSG_REFRESH);
            changeCount = -1;
            notifyDataSetChanged();
        }
    }

    /**
     * Clears the rows at once, then builds placeholder members from getContactList on a batch job
     * tied to the screen's lifecycle. Each member gets its role from getRoleByPuid and an mUid
     * parsed from the puid.
     */
    public final void loadLessonMembers(boolean immediately) {
        displayMembers.clear();
        notifyDataSetChanged();
        JobFactory.createBatchJob().submit(new BackgroundWork<ArrayList<UserStatusData>>() {
            @Override
            public ArrayList<UserStatusData> doInBackground() {
                ArrayList<UserStatusData> userStatusDatas = new ArrayList<>();
                List<ContactPersonInfo> personInfos = ConferenceUserManager.getInstance().getContactList();
                if (personInfos != null) {
                    for (ContactPersonInfo personInfo : personInfos) {
                        if (TextUtils.isEmpty(personInfo.getName())) {
                            // Contacts with an empty name are completed from the local contact
                            // database; this runs on the worker thread, so the read stays off the
                            // main thread.
                            ContactPersonInfo personInfoTmp = ContactPersonDao.getInstance(context).getPersonByPuid(personInfo.getPuid());
                            if (personInfoTmp != null) {
                                personInfo.setPic(personInfoTmp.getPic());
                                personInfo.setName(personInfoTmp.getName());
                                personInfo.setNick(personInfoTmp.getNick());
                            }
                        }
                        UserStatusData userStatusData = new UserStatusData();
                        userStatusData.mUid = NumberUtils.toInt(personInfo.getPuid());
                        userStatusData.setRole(ConferenceUserManager.getRoleByPuid(personInfo.getPuid()));
                        userStatusData.setPuid(personInfo.getPuid());
                        LessonMember member = new LessonMember();
                        member.setUsername(personInfo.getShowName());
                        member.setPic(personInfo.getPic());
                        member.setPuid(personInfo.getPuid());
                        member.setName(personInfo.getName());
                        member.setAudioOff(0);
                        member.setVideoOff(0);
                        userStatusData.setLessonMember(member);
                        userStatusDatas.add(userStatusData);
                    }
                }
                return userStatusDatas;
            }
        }).enqueueWithLifecycle((LifecycleOwner) context, new TaskCallback<ArrayList<UserStatusData>>() {
            @Override
            public void onComplete(ArrayList<UserStatusData> mUserStatusDatas) {
                // The tab may change while the job runs; unless it is still 1 the result is
                // dropped, so a late result cannot overwrite another tab's rows.
                if (tab != 1) {
                    return;
                }
                if (mUserStatusDatas != null) {
                    if (searchMode) {
                        filterMembers(keyword, mUserStatusDatas);
                        return;
                    }
                    displayMembers.clear();
                    sourceMembers.clear();
                    sourceMembers.addAll(mUserStatusDatas);
                    displayMembers.addAll(sourceMembers);
                    if (memberCountListener != null) {
                        memberCountListener.onLessonCountChanged(displayMembers.size());
                    }

                    if (immediately) {
                        notifyDataSetChanged();
                    } else {
                        handler.removeMessages(MSG_REFRESH);
                        changeCount = -1;
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Same shape as loadLessonMembers, but it reads contactPersons and skips anyone found by uid
     * or listed by containsContactPuid, the same subset updateMemberCount counts. Results are
     * sorted before display and dropped if tab is no longer 2.
     */
    public final void loadContactMembers(boolean immediately) {
        displayMembers.clear();
        notifyDataSetChanged();
        JobFactory.createBatchJob().submit(new BackgroundWork<ArrayList<UserStatusData>>() {
            @Override
            public ArrayList<UserStatusData> doInBackground() {
                ArrayList<UserStatusData> userStatusDatas = new ArrayList<>();
                for (ContactPersonInfo personInfo : contactPersons) {
                    if (ConferenceUserManager.getInstance().findByUid(NumberUtils.toInt(personInfo.getPuid())) != null
                            || ConferenceUserManager.getInstance().containsContactPuid(personInfo.getPuid())) {
                        continue;
                    }
                    UserStatusData userStatusData = new UserStatusData();
                    userStatusData.mUid = NumberUtils.toInt(personInfo.getPuid());
                    userStatusData.setRole(ConferenceUserManager.getRoleByPuid(personInfo.getPuid()));
                    userStatusData.setPuid(personInfo.getPuid());
                    LessonMember member = new LessonMember();
                    member.setUsername(personInfo.getShowName());
                    member.setPic(personInfo.getPic());
                    member.setPuid(personInfo.getPuid());
                    member.setName(personInfo.getName());
                    member.setAudioOff(0);
                    member.setVideoOff(0);
                    userStatusData.setLessonMember(member);
                    userStatusDatas.add(userStatusData);
                }
                return userStatusDatas;
            }
        }).enqueueWithLifecycle((LifecycleOwner) context, new TaskCallback<ArrayList<UserStatusData>>() {
            @Override
            public void onComplete(ArrayList<UserStatusData> mUserStatusDatas) {
                if (tab != 2) {
                    return;
                }
                if (mUserStatusDatas != null) {

                    if (searchMode) {
                        filterMembers(keyword, mUserStatusDatas);
                        return;
                    }
                    displayMembers.clear();
                    sourceMembers.clear();
                    sourceMembers.addAll(mUserStatusDatas);
                    displayMembers.addAll(sourceMembers);
                    if (memberCountListener != null) {
                        memberCountListener.onContactCountChanged(displayMembers.size());
                    }
                    sortDisplayList();
                    if (immediately) {
                        notifyDataSetChanged();
                    } else {
                        handler.removeMessages(MSG_REFRESH);
                        changeCount = -1;
                        notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }
        });
    }

    /**
     * Counts contacts not present in the conference, using the same test as loadContactMembers, on
     * the calling thread. For example, 10 contacts with 3 present reports 7.
     */
    public final void updateMemberCount() {
        int count = 0;
        for (ContactPersonInfo personInfo : contactPersons) {
            if (ConferenceUserManager.getInstance().findByUid(NumberUtils.toInt(personInfo.getPuid())) != null
                    || ConferenceUserManager.getInstance().containsContactPuid(personInfo.getPuid())) {
                continue;
            }
            count++;
        }
        if (memberCountListener != null) {
            memberCountListener.onContactCountChanged(count);
        }
    }

    /**
     * Stores the keyword and, only in search mode, reruns the current tab's load, which then
     * routes through filterMembers. Tab 0 filters the full status list directly, so spectators are
     * included there.
     */
    public void setSearchKeyword(String keyword) {
        this.keyword = keyword;
        if (searchMode) {
            if (tab == 2) {
                loadContactMembers(false);
            } else if(tab == 1){
                loadLessonMembers(false);
            }else if(tab == 3){
                loadSpectatorMembers(false);
            }else{
                filterMembers(keyword, ConferenceUserManager.getInstance().getUserStatusList());
            }
        }
    }

    /**
     * Entering search empties both lists and drops pending refresh messages until a keyword
     * arrives. Leaving it resets keyword to empty and reloads the current tab normally.
     */
    public void setSearchMode(Boolean searchMode) {
        LogFacade.createWriter().i(tag,"-----setSearchMode----");
        this.searchMode = searchMode;
        if (searchMode) {
            displayMembers.clear();
            sourceMembers.clear();
            handler.removeMessages(MSG_REFRESH);
            changeCount = -1;
            notifyDataSetChanged();
        } else {
            keyword = "";
            if (tab == 2) {
                loadContactMembers(false);
            } else if(tab == 1){
                loadLessonMembers(false);
            } else if(tab == 3){
                loadSpectatorMembers(false);
            } else {
                loadAttendeeMembers();
            }
        }
    }

    /**
     * tab is set before loading so the tab checks in the async callbacks accept this load's
     * results.
     */
    public void setTab(int newTab) {
        tab = newTab;
        if (newTab == 2) {
            loadContactMembers(false);
        } else if(newTab == 1){
            loadLessonMembers(false);
        }else if(newTab == 3){
            loadSpectatorMembers(false);
        } else {
            loadAttendeeMembers();
        }
    }

    public void setSearchListener(SearchListener i) {
        this.searchListener = i;
    }

    /**
     * Told true only when a non-empty keyword matched nobody, and false after normal loads.
     */
    public interface SearchListener {
        void setSearchEmpty(boolean isEmpty);
    }

    public void setMemberCountListener(MemberCountListener l) {
        this.memberCountListener = l;
    }

    /**
     * Callers pass the uid as text; the check is an exact match against speakPuids.
     */
    public final boolean isSpeaker(String puid) {
        return speakPuids != null && speakPuids.contains(puid);
    }

    /**
     * Stores the caller's list as is; it changes the order only on the next sort.
     */
    public void setSpeakPuids(List<String> puids) {
        speakPuids = puids;
    }

    /**
     * Receives list sizes per tab: contact counts from updateMemberCount and loadContactMembers,
     * and lesson and spectator counts after their loads. Search-mode loads send no counts.
     */
    public interface MemberCountListener {
        void onContactCountChanged(int count);

        void onLessonCountChanged(int count);

        void onSpectatorCountChanged(int count);
    }

}
