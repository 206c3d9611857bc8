/*
 * Shows the punch header: avatar, name, an attendance group line and a right-hand text. Tapping
 * the avatar or name opens the profile for uid, falling back to the signed-in account when uid is
 * empty; guests get nothing. Tapping the group name or label shows the rules dialog for rulesBean.
 * The right text opens the punch record only after bindRightClick and only when type is not 1. The
 * layout's original right drawables are kept at inflation so showArrow can put them back.
 */
package com.elnoren.mobile.office.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util4.ImageUrlUtils;

import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWifiCard;
import com.elnoren.mobile.login.ui.PersonActivityLauncher;
import com.elnoren.mobile.office.UserPunchRecordActivity;
import com.elnoren.mobile.office.apiresponse.AttendanceRulesBean;
import com.elnoren.mobile.office.bean.AttendanceScheduleGroup;
import com.elnoren.mobile.office.utils.ToastUtils;
import com.elnoren.mobile.util.CollectionUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 打卡 用户 组件类
 */
@NBSInstrumented
public class PunchTopUserInfoLayout extends RelativeLayout implements View.OnClickListener {
    public RoundedImageView avatarImage;
    public TextView nameTv;
    public TextView rightTextView;
    public TextView attendanceNameTv;
    public LinearLayout attInfoLayout;
    public TextView labelTv;
    /**
     * When empty, profile taps use the signed-in account's puid instead.
     */
    public String uid;

    public int type;//为 1 时不打开打卡记录
    /**
     * Passed as-is to the rules dialog, including while still null, and read by refreshGroupName.
     */
    public AttendanceRulesBean rulesBean;
    /**
     * Holds the four compound drawables (left, top, right, bottom) from the inflated layout.
     */
    public android.graphics.drawable.Drawable[] rightDrawables;

    public PunchTopUserInfoLayout(Context context) {
        this(context, null);
    }

    public PunchTopUserInfoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchTopUserInfoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_punch_top_userinfo, this);
        avatarImage = findViewById(R.id.userHeaderIcon);
        nameTv = findViewById(R.id.userNameTv);
        attendanceNameTv = findViewById(R.id.attendanceNameTv);
        attInfoLayout = findViewById(R.id.attInfoLayout);
        labelTv = findViewById(R.id.labelTv);
        rightTextView = findViewById(R.id.textTv);
        // Captured right after inflation, before any clearRightDrawables call, so the layout's
        // originals are what showArrow restores.
        rightDrawables = rightTextView.getCompoundDrawables();
        avatarImage.setOnClickListener(this);
        nameTv.setOnClickListener(this);
        attendanceNameTv.setOnClickListener(this);
        labelTv.setOnClickListener(this);


    }

    public void openProfile(Context context, String uid) {
        // For a guest account the tap does nothing.
        if (!AccountManager.getInstance().isGuest()) {
            PersonActivityLauncher.startPersonDetail(context, null, uid);
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * size is in dp, so 40 at density 3.0 gives 120 px; the cast assumes a RelativeLayout parent.
     */
    public PunchTopUserInfoLayout setAvatarSize(int size) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) avatarImage.getLayoutParams();
        params.height = (int) (size * getContext().getResources().getDisplayMetrics().density);
        params.width = (int) (size * getContext().getResources().getDisplayMetrics().density);
        avatarImage.setLayoutParams(params);
        return this;
    }

    public PunchTopUserInfoLayout bindRightClick() {
        // Without this call the right text has no click behaviour at all.
        rightTextView.setOnClickListener(v -> onRecordClick(v));
        return this;
    }

    private void onRecordClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // type 1 makes the tap a no-op.
        if (type != 1) {
            Intent intent = new Intent(getContext(), UserPunchRecordActivity.class);
            getContext().startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public PunchTopUserInfoLayout setRightText(String text) {
        rightTextView.setText(text);
        return this;
    }

    public PunchTopUserInfoLayout setRightTextColor(int color) {
        rightTextView.setTextColor(color);
        return this;
    }

    public PunchTopUserInfoLayout setRightTextSize(int size) {
        // TextView.setTextSize with a single number treats it as sp.
        rightTextView.setTextSize(size);
        return this;
    }

    public PunchTopUserInfoLayout clearRightDrawables() {
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        return this;
    }


    public PunchTopUserInfoLayout setUid(String val) {
        uid = val;
        return this;
    }

    public PunchTopUserInfoLayout setAvatarUrl(String url) {
        // Requests a 120-size square variant of the URL and uses the default head portrait as the
        // placeholder.
        ImageLoader2.loadImage(getContext(), ImageUrlUtils.squareUrl(url, 120), avatarImage, com.gartetor.R.drawable.icon_user_head_portrait);
        return this;
    }

    public PunchTopUserInfoLayout setName(String name) {
        nameTv.setText(name);
        return this;
    }

    public PunchTopUserInfoLayout setType(int type) {
        this.type = type;
        return this;
    }


    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v == avatarImage || v == nameTv) {
            String tagId = uid;
            // An empty or unset uid falls back to the current account.
            if (StringUtils3.isEmpty(tagId)) {
                tagId = AccountManager.getInstance().getAccount().getPuid();
            }
            openProfile(getContext(), tagId);
        } else if (v == attendanceNameTv || v == labelTv) {
            ToastUtils.getInstance().showAttendanceRulesDialog(getContext(), rulesBean);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public PunchTopUserInfoLayout setWifiCard(AttWifiCard attWifiCard) {
        // A null card leaves the current uid unchanged.
        if (attWifiCard != null) {
            this.uid = attWifiCard.getUid();
        }
        return this;
    }

    /**
     * Setting the bean refreshes the group line at once.
     */
    public void setAttendanceRulesBean(AttendanceRulesBean rulesBean) {
        this.rulesBean = rulesBean;
        refreshGroupName();
    }

    /**
     * 刷新考勤组
     */
    public final void refreshGroupName() {
        // The row is hidden when there is no bean or no groups; otherwise only the first group's
        // name is shown. setSubTitle writes the same views, so whichever runs last wins.
        if (rulesBean == null || CollectionUtils.isEmpty(rulesBean.getAttendScheduleGroup())) {
            attInfoLayout.setVisibility(GONE);
            return;
        }
        attInfoLayout.setVisibility(VISIBLE);
        AttendanceScheduleGroup group = rulesBean.getAttendScheduleGroup().get(0);
        attendanceNameTv.setText(group.getGroupName());
    }

    /** Shows the right text's arrow again (the one the layout gives it) after clearRightDrawables. */
    public PunchTopUserInfoLayout showArrow() {
        rightTextView.setCompoundDrawablesWithIntrinsicBounds(rightDrawables[0], rightDrawables[1], rightDrawables[2], rightDrawables[3]);
        return this;
    }

    public PunchTopUserInfoLayout showRightText() {
        rightTextView.setVisibility(VISIBLE);
        return this;
    }

    public PunchTopUserInfoLayout setNameTextStyle(int style) {
        nameTv.setTypeface(null, style);
        return this;
    }

    public PunchTopUserInfoLayout setNameTextColor(int color) {
        nameTv.setTextColor(color);
        return this;
    }

    public PunchTopUserInfoLayout setNameGravity(int gravity) {
        nameTv.setGravity(gravity);
        return this;
    }

    /** The line under the name (the attendance group's row); none hides it. */
    public PunchTopUserInfoLayout setSubTitle(String subTitle) {
        // null hides the row, while an empty string keeps it visible with blank text.
        attInfoLayout.setVisibility(subTitle == null ? GONE : VISIBLE);
        attendanceNameTv.setText(subTitle);
        return this;
    }
}
