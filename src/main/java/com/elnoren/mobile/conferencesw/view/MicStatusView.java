/*
 * Shows a microphone icon for one conference user. setUserId looks up that user's status and
 * observes its LiveData, and each change becomes a volume that picks an icon from one of three
 * sets chosen by sourceType. A negative volume selects a muted icon, 0 the first icon, and
 * positive volumes scale across the rest of the set.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.CourseOnlineConfig;
import com.elnoren.mobile.conferencesw.UserStatusData;

import io.agora.rtc2.IRtcEngineEventHandler;

public class MicStatusView extends AppCompatImageView {

    //默认的话筒图标
    public static final int[] defaultMicIcons = {
            R.mipmap.ic_online_course_mic_2_1, R.mipmap.ic_online_course_mic_2_2,
            R.mipmap.ic_online_course_mic_2_3, R.mipmap.ic_online_course_mic_2_4,
            R.mipmap.ic_online_course_mic_2_5, R.mipmap.ic_online_course_mic_2_6,
            R.mipmap.ic_online_course_mic_2_7, R.mipmap.ic_online_course_mic_2_8
    };

    //1模式的话筒图标
    public static final int[] modeOneMicIcons = {
            R.mipmap.ic_online_course_mic_1_1, R.mipmap.ic_online_course_mic_1_2,
            R.mipmap.ic_online_course_mic_1_3, R.mipmap.ic_online_course_mic_1_4,
            R.mipmap.ic_online_course_mic_1_5, R.mipmap.ic_online_course_mic_1_6,
            R.mipmap.ic_online_course_mic_1_7, R.mipmap.ic_online_course_mic_1_8
    };

    //2模式的话筒图标
    public static final int[] modeTwoMicIcons = {
            R.mipmap.ic_online_course_mic_3_1, R.mipmap.ic_online_course_mic_3_2,
            R.mipmap.ic_online_course_mic_3_3, R.mipmap.ic_online_course_mic_3_4,
            R.mipmap.ic_online_course_mic_3_5, R.mipmap.ic_online_course_mic_3_6,
            R.mipmap.ic_online_course_mic_3_7
    };
    public int userId;
    public UserStatusData userStatus;

    //为true时可点击
    public boolean normalStatus;

    /**
     * Status 2 maps to -1, the muted icon; with no volume info the level is 0.
     */
    public void onUserStatusChanged(UserStatusData statusData) {
        if (statusData == null) {
            return;
        }
        //状态2时显示关闭的话筒
        if (statusData.containStatus(2)) {
            setVolume(-1);
        } else {
            IRtcEngineEventHandler.AudioVolumeInfo audioVolumeInfo = statusData.getAudioVolumeInfo();
            if (audioVolumeInfo == null) {
                setVolume(0);
            } else {
                setVolume(audioVolumeInfo.volume);
            }
        }
    }

    /**
     * 决定使用哪组话筒图标
     */
    public int sourceType;

    /**
     * Values 1 and 2 pick their own sets and anything else picks the default set. The current icon
     * is not redrawn until the next setVolume.
     */
    public void setFrom(int fromSource) {
        this.sourceType = fromSource;
    }

    public void setNomalStaus(boolean nomalStaus) {
        this.normalStatus = nomalStaus;
        setClickable(nomalStaus);
    }

    public MicStatusView(Context context) {
        this(context, null);
    }

    @Override
    public void onDetachedFromWindow() {
        if (userStatus != null) {
            userStatus.getLiveDataStatus().removeObserver(statusObserver);
        }
        super.onDetachedFromWindow();
    }

    public MicStatusView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // This runs before any source is set, so the view starts on the default set's no-mic icon.
        setVolume(-1);

        statusObserver = new Observer<UserStatusData>() {
            @Override
            public void onChanged(@Nullable UserStatusData userStatus) {
                onUserStatusChanged(userStatus);
            }
        };
    }

    public void setUserId(int userId) {
        this.userId = userId;
        // The previous user is detached first so its updates stop reaching this view. If findByUid
        // returns null, nothing is observed and the icon stays as it was.
        if (userStatus != null) {
            userStatus.getLiveDataStatus().removeObserver(statusObserver);
        }
        userStatus = ConferenceUserManager.getInstance().findByUid(userId);
        if (userStatus != null) {
            if (getContext() instanceof LifecycleOwner) {
                // A LifecycleOwner context ties delivery to its lifecycle. Other contexts use
                // observeForever, which is only undone here or in onDetachedFromWindow.
                userStatus.getLiveDataStatus().observe(((LifecycleOwner) getContext()), statusObserver);
            } else {
                userStatus.getLiveDataStatus().observeForever(statusObserver);
            }
        }
    }

    public Observer<UserStatusData> statusObserver;

    public void setVolume(int volume) {
        if (sourceType == 1) {
            if (volume < 0) {
                // In this mode a muted user gets a different icon when all four config and role
                // conditions hold for the local uid.
                if (CourseOnlineConfig.isMuteAll == 1
                        && CourseOnlineConfig.isAllowUnmuteSelf == 0
                        && CourseOnlineConfig.isAllowStudentHandsUpSpeak == 0 && ConferenceUserManager.isNoRolePuid(String.valueOf(ConferenceUserManager.getInstance().localUid))) {
                    setImageResource(R.drawable.ic_online_course_voice_cont_open);
                } else {
                    setImageResource(R.drawable.ic_online_course_voice_close);
                }
            } else if (volume == 0) {
                setImageResource(modeOneMicIcons[0]);
            } else {
                int micIndex = 1 + (volume * modeOneMicIcons.length - 1) / 256;
                if (micIndex >= modeOneMicIcons.length) {
                    micIndex = modeOneMicIcons.length - 1;
                }
                setImageResource(modeOneMicIcons[micIndex]);
            }
        } else if (sourceType == 2) {
            if (volume < 0) {
                setImageResource(R.mipmap.ic_online_course_no_mic_3);
            } else if (volume == 0) {
                setImageResource(modeTwoMicIcons[0]);
            } else {
                int micIndex = 1 + (volume * modeTwoMicIcons.length - 1) / 256;
                if (micIndex >= modeTwoMicIcons.length) {
                    micIndex = modeTwoMicIcons.length - 1;
                }
                setImageResource(modeTwoMicIcons[micIndex]);
            }
        } else {
            if (volume < 0) {
                setImageResource(R.mipmap.ic_online_course_no_mic_2);
            } else if (volume == 0) {
                setImageResource(defaultMicIcons[0]);
            } else {
                // Example for 8 icons: volume 1 gives 1 + 7 / 256 = index 1, 128 gives 1 + 1023 /
                // 256 = 4, and 255 gives 1 + 2039 / 256 = 8, which is clamped to 7. The 7-icon set
                // tops out at index 6.
                int micIndex = 1 + (volume * defaultMicIcons.length - 1) / 256;
                if (micIndex >= defaultMicIcons.length) {
                    micIndex = defaultMicIcons.length - 1;
                }
                setImageResource(defaultMicIcons[micIndex]);
            }
        }

    }
}
