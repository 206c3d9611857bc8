/*
 * Provides a title bar with a back button, a title and a right icon that opens a popup menu. The
 * left button acts only after bindLeftClick and then calls onBackPressed on the hosting Activity;
 * the right icon is wired when the view is built. The menu offers WiFi settings, sharing today's
 * punch record, reminder settings and attendance statistics, each opened by its own handler that
 * dismisses the popup first. admin, loaded and hasAttendanceRules are read when the menu is built
 * or an item is tapped, so set them beforehand.
 */
package com.elnoren.mobile.office.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.AddAttendanceWiFiActivity;
import com.elnoren.mobile.office.RemindSettingActivity;
import com.elnoren.mobile.office.attendance.statistics.AttendanceStatisticsActivity;
import com.elnoren.mobile.office.utils.DateTimeUtils;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 打卡 顶部标题栏 组件类
 */
@NBSInstrumented
public class PunchTopTitleLayout extends RelativeLayout implements View.OnClickListener {
    public Button leftButton;
    public TextView titleTv;
    public ImageView rightImage;
    public ImageView redDotImage;
    /**
     * Gates the reminder item: while false, tapping it does nothing.
     */
    public boolean loaded;// 是否已加载
    /**
     * When true, the menu shows the settings item and its divider and is built 119 dp wide instead
     * of 110 dp.
     */
    public boolean admin;
    public boolean hasAttendanceRules;//是否有考勤规则


    public PunchTopTitleLayout(Context context) {
        this(context, null);
    }

    public PunchTopTitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PunchTopTitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Only the right icon gets its listener here; the left button waits for bindLeftClick.
        initViews();
    }

    public final void initViews() {
        inflate(getContext(), R.layout.view_punch_top_title, this);
        leftButton = findViewById(R.id.btnLeft);
        titleTv = findViewById(R.id.tvTitle);
        rightImage = findViewById(R.id.ivRight);
        redDotImage = findViewById(R.id.redDotIv);
        rightImage.setOnClickListener(this);
    }

    public View getLeftView() {
        return leftButton;
    }

    public View getRightView() {
        return rightImage;
    }

    /**
     * Back navigation is opt-in, so a host that never calls this keeps the left button inert.
     */
    public PunchTopTitleLayout bindLeftClick() {
        leftButton.setOnClickListener(this);
        return this;
    }

    public PunchTopTitleLayout setAdmin(boolean val) {
        admin = val;
        return this;
    }

    public PunchTopTitleLayout setLoaded(boolean val) {
        loaded = val;
        return this;
    }

    public PunchTopTitleLayout setRightImageResource(int resId) {
        rightImage.setImageResource(resId);
        return this;
    }

    public PunchTopTitleLayout setRedDotVisibility(int val) {
        redDotImage.setVisibility(val);
        return this;
    }

    /**
     * A positive size is in dp and multiplied by density, so 24 at density 2.0 gives 48 px. Zero
     * or a negative value restores wrap_content. The cast assumes the icon's parent is a
     * RelativeLayout, as in the inflated layout.
     */
    public PunchTopTitleLayout setRightIconSize(int size){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightImage.getLayoutParams();

        if(size > 0){
            params.height = (int) (size * getContext().getResources().getDisplayMetrics().density);
            params.width = (int) (size * getContext().getResources().getDisplayMetrics().density);
        }else{
            params.height = LayoutParams.WRAP_CONTENT;
            params.width = LayoutParams.WRAP_CONTENT;
        }
        rightImage.setLayoutParams(params);
        return this;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The cast needs the view's context to be an Activity; any other context throws
        // ClassCastException.
        if (v == leftButton) {
            ((Activity) getContext()).onBackPressed();
        } else if (v == rightImage) {
            showMenu();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public PunchTopTitleLayout setRightVisibility(int visibility) {
        rightImage.setVisibility(visibility);
        return this;
    }

    public PunchTopTitleLayout setTitleRes(int val) {
        titleTv.setText(getContext().getResources().getString(val));
        return this;
    }

    public PunchTopTitleLayout setTitleText(String val) {
        titleTv.setText(val);
        return this;
    }

    /**
     * Builds a new popup on every tap, so menu items and the red dot always reflect the current
     * fields and prefs.
     */
    public void showMenu() {
        View contentView = View.inflate(getContext(), R.layout.wifi_punch_menu_popupwindow, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, (int) DimensionUtils.dpToPx(getContext(),
                admin ? 119f : 110f), ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView settingTv = contentView.findViewById(R.id.settingTv);
        TextView shareTv = contentView.findViewById(R.id.shareTv);
        RelativeLayout remindLayout = contentView.findViewById(R.id.remindLayout);
        ImageView settingDividerIv = contentView.findViewById(R.id.settingDividerIv);
        ImageView redDotIv = contentView.findViewById(R.id.redDotIv);
        TextView attendanceTv = contentView.findViewById(R.id.entry_attendance);

        // The red dot shows while the pref reads false and hides once it reads true.
        redDotIv.setVisibility(OfficePrefs.isPopupWindowRedDot(getContext()) ? GONE : VISIBLE);
        if (admin) {
            settingTv.setVisibility(View.VISIBLE);
            settingDividerIv.setVisibility(View.VISIBLE);
        }
        settingTv.setOnClickListener(v -> onWifiItemClick(popupWindow, v));

        shareTv.setOnClickListener(v -> onShareItemClick(popupWindow, v));
        remindLayout.setOnClickListener(v -> onRemindItemClick(popupWindow, v));
        attendanceTv.setOnClickListener(v -> onStatisticsItemClick(popupWindow, v));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        // Placed at the window's top end, 70 dp down; rightImage only supplies the window to
        // attach to.
        popupWindow.showAtLocation(rightImage, Gravity.TOP | Gravity.END, 0, DeviceUtils.dpToPx(getContext(), 70));
    }


    private void onWifiItemClick(PopupWindow popupWindow, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        popupWindow.dismiss();
        Intent intent = new Intent(getContext(), AddAttendanceWiFiActivity.class);
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onShareItemClick(PopupWindow popupWindow, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        popupWindow.dismiss();
        // Sends today's record for the currently signed-in account.
        PunchUtils.sendWifiPunchRecord(getContext(), AccountManager.getInstance().getAccount(), DateTimeUtils.getTodayDate());
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onRemindItemClick(PopupWindow popupWindow, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // While loaded is false, the popup stays open and no screen starts.
        if (loaded) {
            popupWindow.dismiss();
            Intent intent = new Intent(getContext(), RemindSettingActivity.class);
            // The rules flag goes to the reminder screen under the extra key "attendanceRules".
            intent.putExtra("attendanceRules", hasAttendanceRules);
            getContext().startActivity(intent);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void onStatisticsItemClick(PopupWindow popupWindow, View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        popupWindow.dismiss();
        Intent intent = new Intent(getContext(), AttendanceStatisticsActivity.class);
        getContext().startActivity(intent);
        NBSActionInstrumentation.onClickEventExit();
    }

    public void setHasAttendanceRules(boolean hasAttendanceRules) {
        this.hasAttendanceRules = hasAttendanceRules;
    }
}
