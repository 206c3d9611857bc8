package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.common.utils.CommonUtils;
import com.elnoren.core.widget.BaseDialog;
import com.elnoren.mobile.conferencesw.CourseOnlineConfig;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.study.account.LoginAction;
import com.gartetor.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LessonOnlineControlDialog extends BaseDialog implements View.OnClickListener {

    public Context  context;

    public LinearLayout container;
    public LinearLayout selfLayout;
    public LinearLayout applyLayout;

    public CheckBox selfCheckBox;
    public TextView selfText;
    public CheckBox applyCheckBox;
    public TextView applyText;

    /**
     * 1 静音 2 禁播
     */
    public int mode = 1;

    public int measuredHeight = 0;

    public LessonOnlineControlDialog(@NonNull Context context) {
        super(context, R.style.customer_dialog);
        this.context = context;

        initViews();
    }

    public final void initViews() {
        setContentView(com.elnoren.mobile.R.layout.lesson_online_control_dialog);

        container = (LinearLayout) findViewById(com.elnoren.mobile.R.id.ll_container);
        selfCheckBox = (CheckBox) findViewById(com.elnoren.mobile.R.id.cbSelf);
        selfText = (TextView) findViewById(com.elnoren.mobile.R.id.tvSelf);
        applyCheckBox = (CheckBox) findViewById(com.elnoren.mobile.R.id.cbApply);
        applyText = (TextView) findViewById(com.elnoren.mobile.R.id.tvApply);

        selfLayout = (LinearLayout) findViewById(com.elnoren.mobile.R.id.ll_self);
        applyLayout = (LinearLayout) findViewById(com.elnoren.mobile.R.id.ll_apply);

        selfLayout.setOnClickListener(this);
        applyLayout.setOnClickListener(this);
    }

    public void refreshMode(int mode) {
        this.mode = mode;
        if (mode == 1) {
            // 文案
            selfText.setText(com.elnoren.mobile.R.string.course_online_mute_voice_lock);
            applyText.setText(com.elnoren.mobile.R.string.course_online_mute_voice_apply);

            // check 状态
            if (CourseOnlineConfig.isAllowUnmuteSelf == 1) {
                // 允许自行解除全员禁言
                selfCheckBox.setChecked(true);
                if (applyLayout.getVisibility() == View.VISIBLE) {
                    // 下方申请解除禁言布局永远不显示，并且上移控制面板布局
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.y += measureApplyHeight();
                    getWindow().setAttributes(params);

                    applyLayout.setVisibility(View.GONE);
                }
            } else {
                // 不允许自行解除全员禁言
                selfCheckBox.setChecked(false);
                if (applyLayout.getVisibility() == View.GONE) {
                    // 下方申请解除禁言布局有可能显示，并且下移控制面板布局
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.y -= measureApplyHeight();
                    getWindow().setAttributes(params);

                    applyLayout.postDelayed(() -> showApplyLayoutForVoice(), 15L);
                }
                if (CourseOnlineConfig.isAllowStudentHandsUpSpeak == 1) {
                    // 允许学生主动申请解除禁言
                    applyCheckBox.setChecked(true);
                } else {
                    // 不允许学生主动申请解除禁言
                    applyCheckBox.setChecked(false);
                }
            }
        } else if (mode == 2) {
            // 文案
            selfText.setText(com.elnoren.mobile.R.string.course_online_mute_vidio_self_unmute);
            applyText.setText(com.elnoren.mobile.R.string.course_online_mute_vidio_apply_unmute);

            // check 状态
            if (CourseOnlineConfig.isAllowVideoSelf == 1) {
                // 允许学生主动解禁视频
                selfCheckBox.setChecked(true);
                if (applyLayout.getVisibility() == View.VISIBLE) {
                    // 下方申请解除禁言布局永远不显示，并且上移控制面板布局
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.y += measureApplyHeight();
                    getWindow().setAttributes(params);

                    applyLayout.setVisibility(View.GONE);
                }
            } else {
                // 不允许学生主动解禁视频
                selfCheckBox.setChecked(false);
                if (applyLayout.getVisibility() == View.GONE) {
                    // 下方申请解除禁言布局有可能显示，并且下移控制面板布局
                    WindowManager.LayoutParams params = getWindow().getAttributes();
                    params.y -= measureApplyHeight();
                    getWindow().setAttributes(params);

                    applyLayout.postDelayed(() -> showApplyLayoutForVideo(), 15L);
                }
                if (CourseOnlineConfig.isAllowStudentHandsUpVideo == 1) {
                    // 允许学生申请解禁视频
                    applyCheckBox.setChecked(true);
                } else {
                    // 不允许学生申请解禁视频
                    applyCheckBox.setChecked(false);
                }
            }
        }
    }

    private void showApplyLayoutForVoice() {
        applyLayout.setVisibility(View.VISIBLE);
    }

    private void showApplyLayoutForVideo() {
        applyLayout.setVisibility(View.VISIBLE);
    }

    public final int measureApplyHeight() {
        if (measuredHeight == 0) {
            if (applyLayout != null) {
                applyLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                measuredHeight = applyLayout.getMeasuredHeight();
            }
        }
        return measuredHeight;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == selfLayout) {
            if (CommonUtils.isFastClick(500L)) {
                // 过滤连续点击，超过0.5s才能响应用户的下一次点击事件
                NBSActionInstrumentation.onClickEventExit();
                return;
            }

            if (mode == 1) {
                // 静音
                if (CourseOnlineConfig.isAllowUnmuteSelf == 1) {
                    // 允许自行静音，则需要收回权利
                    LessonOnlineManager.getInstance(getContext()).updateSelfUnmutePermission(false, stateListener);
                } else {
                    // 不允许自行静音，则需要授予权利
                    LessonOnlineManager.getInstance(getContext()).updateSelfUnmutePermission(true, stateListener);
                }
            } else if (mode == 2) {
                // 禁播
                if (CourseOnlineConfig.isAllowVideoSelf == 1) {
                    // 允许自行禁播，则需要收回权利
                    LessonOnlineManager.getInstance(getContext()).setAllowVideoSelf(false, stateListener);
                } else {
                    // 不允许自行禁播，则需要授予权利
                    LessonOnlineManager.getInstance(getContext()).setAllowVideoSelf(true, stateListener);
                }
            }
        } else if (v == applyLayout) {
            if (mode == 1) {
                // 静音
                if (CourseOnlineConfig.isAllowStudentHandsUpSpeak == 1) {
                    // 是否允许学生主动申请解除禁言，同意的话则需要收回权利
                    LessonOnlineManager.getInstance(getContext()).updateStudentSpeakPermission(false, stateListener);
                } else {
                    // 是否允许学生主动申请解除禁言，拒绝的话则需要授予权利
                    LessonOnlineManager.getInstance(getContext()).updateStudentSpeakPermission(true, stateListener);
                }
            } else if (mode == 2) {
                // 禁播
                if (CourseOnlineConfig.isAllowStudentHandsUpVideo == 1) {
                    // 收回允许学生主动申请禁播的权利
                    LessonOnlineManager.getInstance(getContext()).setAllowHandsUpVideo(false, stateListener);
                } else {
                    // 允许学生主动申请禁播的权利
                    LessonOnlineManager.getInstance(getContext()).setAllowHandsUpVideo(true, stateListener);
                }
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public LoginAction stateListener = new LoginAction() {
        @Override
        public void run() {
            if (!isShowing()) {
                return;
            }

            refreshMode(mode);
        }
    };
}
