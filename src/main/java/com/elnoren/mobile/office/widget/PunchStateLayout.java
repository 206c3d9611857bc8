/*
 * Tracks the attendance punch status as a PunchNetWorkStatus ordinal and draws it as a status row
 * (icon hint plus action button) inside stateLayout, while moving the injected PunchOperationPanel
 * between enabled and reset states. checkNetworkState leads to checkLocationState, which may apply
 * a status and then starts locating. The locationListener callbacks store or clear bdLocation and
 * call refreshStatusOnUi, which submits coordinates and Wi-Fi MAC to PunchViewModel.
 * updateNetworkStatus maps a result code to a status, then applyStatus, updateStatusView,
 * showStatusView and addStatusViews redraw the row. fragment, punchViewModel and operationPanel
 * must be set before these paths run, and the context must be an Activity.
 */
package com.elnoren.mobile.office.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.fragment.app.Fragment;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.core.PoiInfo;
import com.elnoren.android.log.LogFacade;
import com.elnoren.core.ContextHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.office.WiFiLocationMapActivity;
import com.elnoren.mobile.office.bean.WiFiBean;
import com.elnoren.mobile.office.utils.NullCheckUtils;
import com.elnoren.mobile.office.utils.PunchLocationHelper;
import com.elnoren.mobile.office.utils.PunchUtils;
import com.elnoren.mobile.office.utils.ToastUtils;
import com.elnoren.mobile.office.viewmodel.PunchViewModel;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import com.android.common.utils.NetworkUtils;

/**
 * 考勤状态布局
 */
@NBSInstrumented
public class PunchStateLayout extends RelativeLayout implements View.OnClickListener {


    public static final int REQUEST_CODE_WIFI_MAP = 100;//跳转地图界面的请求码

    public static final int REQUEST_CODE_LOCATION_SETTINGS = 101;//跳转地理位置设置界面的请求码

    /**
     * Assigned to the generated action TextView in addStatusViews; onClick matches on it, and the
     * hint view is laid out to its left.
     */
    public static final int ID_ACTION_BUTTON = 102;//跳转按钮的id

    public static final int ID_HINT_TEXT = 103;//打卡状态提示文本的id

    public static final int REQUEST_CODE_APP_SETTINGS = 104;//跳转应用设置页的请求码

    /**
     * 打卡状态
     */
    public int punchStatus = PunchNetWorkStatus.NO_NETWORK.ordinal();

    /**
     * 是否开启刷脸打卡的标识值
     */
    public static final int FACE_PUNCH_ON = 1;

    /**
     * 是否开启范围限制的标识
     */
    public int rangeRestriction;

    /**
     * 人脸打卡开关的标识
     */
    public int facePunch;

    //wifi信息
    public WiFiBean wifiBean;

    /**
     * Set by a successful fix and set to null by the failure and offline callbacks, so hasLocation
     * then depends on poiInfo alone.
     */
    public BDLocation bdLocation;

    /**
     * 定位中
     */
    public boolean locating;

    /**
     * 等待检查wifi状态的标识
     */
    public boolean wifiCheckPending;

    /**
     *标识更新打卡记录的位置是否设置
     */
    public boolean updatePunchPositionSet;

    /**
     * Launches the settings and map screens with the request codes above, so their results reach
     * this fragment's onActivityResult; it must be set before the action button is tapped.
     */
    public Fragment fragment;

    /**
     * 打卡记录列表是否加载完成的标识
     */
    public boolean punchRecordListLoaded;

    /**
     * 更新打卡记录的position
     */
    public int updatePunchPosition;

    /**
     * Found in the inflated layout; addStatusViews replaces its children on every status change.
     */
    public RelativeLayout stateLayout;

    /**
     * Receives submitWifiPunch from refreshPunchState and must be set before any location callback
     * arrives.
     */
    public PunchViewModel punchViewModel;

    /**
     * poi信息
     */
    public PoiInfo poiInfo;

    /**
     * Enabled or reset by applyStatus and refreshPunchState without a null check, so
     * setupPunchOperationPanel must run before any status is applied.
     */
    public PunchOperationPanel operationPanel;

    public PunchStateLayout(Context context) {
        this(context, null);
    }

    public PunchStateLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated exactly once however the
     * view is created.
     */
    public PunchStateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        // Inflating with this as the root attaches the layout's views as children, so
        // stateViewLayout can be found right away.
        inflate(getContext(), R.layout.view_punch_state_layout, this);
        stateLayout = findViewById(R.id.stateViewLayout);

    }

    public boolean isPunchRecordListLoaded() {
        return punchRecordListLoaded;
    }

    public void setPunchRecordListLoaded(boolean punchRecordListLoaded) {
        this.punchRecordListLoaded = punchRecordListLoaded;
    }

    public boolean isUpdatePunchPositionSet() {
        return updatePunchPositionSet;
    }

    public int getUpdatePunchPosition() {
        return updatePunchPosition;
    }

    public void setUpdatePunchPosition(int updatePunchPosition) {
        this.updatePunchPosition = updatePunchPosition;
        // -1 means no position: resetPunchRecord passes -1 and the flag becomes false, while any
        // other value, including 0, sets it true.
        updatePunchPositionSet = updatePunchPosition != -1;
    }

    public void setupPunchOperationPanel(PunchOperationPanel punchOperationPanel) {
        this.operationPanel = punchOperationPanel;
    }

    /**
     * 定位回调
     */
    public PunchLocationHelper.PunchLocatedListener locationListener = new PunchLocationHelper.PunchLocatedListener() {
        @Override
        public boolean isFinished() {
            return true;
        }

        @Override
        public void onLocated(BDLocation location) {
            // Stores the fix and passes -1, which matches no PunchNetWorkStatus ordinal, so
            // refreshPunchState skips the exact-location branch and checks the address.
            setBDLocation(location).refreshStatusOnUi(-1);
        }

        @Override
        public void onLocateFailed(BDLocation location) {
            // Drops the location; a failed result whose loc type equals 167 is shown as exact
            // location not open, and any other failure passes -1, which on mobile data shows the
            // location-failed hint.
            setBDLocation(null).refreshStatusOnUi(location.getLocType() == 167 ? PunchNetWorkStatus.NOT_OPEN_EXACT_LOCATION.ordinal() : -1);
        }

        @Override
        public void onLocatedOffline(BDLocation location, boolean closeExactLocationPermission) {
            // An offline result is discarded and always reported as exact location not open.
            setBDLocation(null).refreshStatusOnUi(PunchNetWorkStatus.NOT_OPEN_EXACT_LOCATION.ordinal());
        }
    };

    /**
     * 设置定位相关信息
     */
    public PunchStateLayout setBDLocation(BDLocation bdLocation) {
        this.bdLocation = bdLocation;
        return this;
    }

    public PunchStateLayout setFacePunch(int facePunch) {
        this.facePunch = facePunch;
        return this;
    }

    public PunchStateLayout setPoiInfo(PoiInfo poiInfo) {
        this.poiInfo = poiInfo;
        // A non-null POI counts as a usable position, so the locating flag is lifted and canPunch
        // stops blocking on it.
        if (NullCheckUtils.isNotNull(poiInfo)) {
            clearLocatingFlag();
        }
        return this;
    }

    /** Shows a hint in the not-in-range form (warning icon, refresh-location action), e.g. for a picked POI. */
    public PunchStateLayout setHintText(String hintText) {
        showStatusView(hintText, getResources().getString(R.string.refresh_location), View.VISIBLE, R.drawable.warning_icon);
        return this;
    }

    public PunchStateLayout setRangeRestriction(int rangeRestriction) {
        this.rangeRestriction = rangeRestriction;
        return this;
    }

    public BDLocation getBDLocation() {
        return bdLocation;
    }

    public PoiInfo getPoiInfo() {
        return poiInfo;
    }

    public WiFiBean getWifiBean() {
        return wifiBean;
    }

    /**
     * 检查是否开启刷脸打卡
     */
    public boolean isFacePunch() {
        // Only the value 1 means face punch is on; 0 or any other value means off.
        return facePunch == FACE_PUNCH_ON;
    }

    public PunchStateLayout setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }

    public PunchStateLayout setPunchViewModel(PunchViewModel punchViewModel) {
        this.punchViewModel = punchViewModel;
        return this;
    }

    /**
     * 是否连接wifi且处于wifi考勤状态
     */
    public boolean isWifiAttendance() {
        // Needs both usable Wi-Fi now and a Wi-Fi status, so a Wi-Fi status left over after
        // switching to mobile data gives false.
        return PunchUtils.isWifiPunchAvailable(getContext()) && (punchStatus == PunchNetWorkStatus.ATTENDANCE_WIFI.ordinal()
                || punchStatus == PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal());
    }

    /**
     * 是否未开启精确定位
     */
    public boolean isNotOpenExactLocation() {
        return punchStatus == PunchNetWorkStatus.NOT_OPEN_EXACT_LOCATION.ordinal();
    }

    public void openLocationSettings() {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // The result returns to fragment under REQUEST_CODE_LOCATION_SETTINGS.
        this.fragment.startActivityForResult(intent, REQUEST_CODE_LOCATION_SETTINGS);
    }

    public boolean isNoNetwork() {
        return punchStatus == PunchNetWorkStatus.NO_NETWORK.ordinal();
    }

    public boolean isMobilePunch() {
        return punchStatus == PunchNetWorkStatus.MOBILE_PUNCH.ordinal();
    }

    public boolean isNonAttendanceWifi() {
        return punchStatus == PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal();
    }

    public boolean isNonMobilePunch() {
        return punchStatus == PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal();
    }

    public boolean isAttendanceWifi() {
        return punchStatus == PunchNetWorkStatus.ATTENDANCE_WIFI.ordinal();
    }

    public boolean isGpsNotOpen() {
        return punchStatus == PunchNetWorkStatus.NOT_OPEN_GPS.ordinal();
    }

    public boolean isRangeRestricted() {
        return punchStatus == PunchNetWorkStatus.RANGE_RESTRICTION_CLOSE.ordinal();
    }

    public boolean isLocating() {
        return locating;
    }

    public boolean isPoiMissing() {
        // A Wi-Fi attendance status never counts as missing a POI; any other status does when
        // poiInfo is null.
        return poiInfo == null && !isAttendanceWifi();
    }

    /**
     * 可以打卡
     */
    public boolean canPunch() {
        //打卡记录列表未加载完成
        if (!isPunchRecordListLoaded()) {
            // Checks run in a fixed order, and the first failing one shows its toast and returns
            // false, so each attempt gets one message; e.g. with the list loaded, no auto punch
            // and the cache expired but a status of RANGE_RESTRICTION_CLOSE, only the range
            // message appears.
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.not_loaded));
            return false;
        }

        //自动打卡进行中，不允许执行打卡
        if (PunchUtils.autoPunching) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.auto_punching));
            return false;
        }

        //两次打卡间需要时间
        if (!PunchUtils.isCacheExpired()) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.no_repeat_punch));
            return false;
        }

        //不在打卡范围内
        if (isRangeRestricted()) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.not_enter_attendance_range1));
            return false;
        }

        //gps未打开
        if (isGpsNotOpen()) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.permission_open_gps));
            return false;
        }

        //定位过程中
        if (isLocating()) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.get_location));
            return false;
        }

        //精确位置信息未打开
        if (isNotOpenExactLocation()) {
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.exact_location_need_open));
            return false;
        }

        //移动网络下未获得有效定位信息
        if (!hasLocation() && PunchUtils.isMobileConnected(getContext())) {
            // A missing location blocks only while mobile data is connected; on Wi-Fi this check
            // passes.
            ToastUtils.getInstance().showSimpleMessage(getContext(), getResources().getString(R.string.punch_location_failed));
            return false;
        }
        return true;
    }

    public boolean hasLocation() {
        // bdLocation is consulted only when no POI is set, so a picked POI is enough by itself.
        return poiInfo != null || PunchUtils.hasAddress(bdLocation);
    }

    public void clearLocatingFlag() {
        if (locating) {
            locating = false;
        }
    }

    public void resetPunchRecord() {
        // Passing -1 also turns updatePunchPositionSet off.
        setPunchRecordListLoaded(true);
        setUpdatePunchPosition(-1);
    }

    public void checkNetworkState() {
        // Without network the status is applied directly; otherwise the location check runs, which
        // starts a location request unless GPS settings need a hint.
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            applyStatusOnUi(PunchNetWorkStatus.NO_NETWORK.ordinal());
        } else {
            //检查定位状态
            checkLocationOnUi();
        }
    }

    /**
     * 启动定位功能
     */
    private void getLocation() {
        if (PunchUtils.isMobileConnected(getContext())) {
            // Raised only on mobile data, so on Wi-Fi canPunch never waits for a fix; it is
            // lowered in refreshPunchState or by a non-null POI.
            locating = true;
        }
        //开始定位
        PunchLocationHelper.getInstance(getContext().getApplicationContext())
                .setListener(locationListener);
        // The listener is set before startLocating so results are delivered to locationListener.
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).startLocating();
    }

    /**
     * 停止定位功能
     */
    public void stopLocating() {
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).setListener(null);
        // After this, getLocation must be called again to resume locating.
        PunchLocationHelper.getInstance(getContext().getApplicationContext()).stopLocating();
    }

    /**
     * 刷新打卡状态
     */
    public void refreshStatusOnUi(int status) {
        // The status is stored at once on the calling thread, and the view work goes through
        // runOnUiThread, which runs immediately on the UI thread and posts otherwise; a context
        // that is not an Activity makes the cast fail.
        punchStatus = status;
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(this::refreshPunchState);
    }

    private void refreshPunchState() {
        // On mobile data there are three outcomes: exact location off shows the go-open hint, a
        // located address is submitted with an empty MAC while a not-in-range hint names the
        // place, and otherwise the failure hint is shown. Off mobile data, the current Wi-Fi MAC
        // is submitted with whatever coordinates exist.
        if (PunchUtils.isMobileConnected(getContext())) {
            if (isNotOpenExactLocation()) {
                operationPanel.resetPunchState();
                showStatusView(getResources().getString(R.string.exact_location_need_open), getResources().getString(R.string.goto_open), View.VISIBLE, R.drawable.warning_icon);
            } else if (PunchUtils.hasAddress(bdLocation)) {
                punchViewModel.submitWifiPunch(PunchUtils.getLatLngString(getBDLocation()), "");
                showStatusView(String.format(getResources().getString(R.string.not_enter_attendance_range), PunchUtils.getLocationName(getBDLocation(), getContext())), null, View.VISIBLE, R.drawable.warning_icon);
            } else {
                operationPanel.resetPunchState();
                showStatusView(getResources().getString(R.string.punch_location_failed), null, View.VISIBLE, R.drawable.warning_icon);
            }
        } else {
            // Refreshes the field that getWifiBean returns.
            wifiBean = PunchUtils.getCurrentWifi(getContext());
            punchViewModel.submitWifiPunch(PunchUtils.getLatLngString(getBDLocation()), wifiBean.getWifiMacAddress());
        }
        // Cleared on every branch, so canPunch stops reporting locating after any callback.
        locating = false;
    }

    public void updateNetworkStatus(int resultCode) {
        // Codes 1 to 4 map to the four Wi-Fi and mobile statuses, and any other code is derived
        // from the connection; e.g. code 0 gives NON_ATTENDANCE_WIFI on Wi-Fi, NON_MOBILE_PUNCH on
        // mobile data and NO_NETWORK with neither.
        switch (resultCode) {
            case 1:
                punchStatus = PunchNetWorkStatus.ATTENDANCE_WIFI.ordinal();
                break;
            case 2:
                punchStatus = PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal();
                break;
            case 3:
                punchStatus = PunchNetWorkStatus.MOBILE_PUNCH.ordinal();
                break;
            case 4:
                punchStatus = PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal();
                break;
            default:
                if (PunchUtils.isWifiPunchAvailable(getContext())) {
                    punchStatus = PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal();
                } else if (PunchUtils.isMobileConnected(getContext())) {
                    punchStatus = PunchNetWorkStatus.NON_MOBILE_PUNCH.ordinal();
                } else {
                    punchStatus = PunchNetWorkStatus.NO_NETWORK.ordinal();
                }
                break;
        }
        // With the pending check over, applyStatus may turn a non-attendance status into
        // RANGE_RESTRICTION_CLOSE when rangeRestriction is 1.
        wifiCheckPending = false;
        applyStatusOnUi(punchStatus);
    }

    /**
     * 检查是否获取定位权限
     */
    public void checkLocationOnUi() {
        //在UI线程中执行
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(this::checkLocationState);
    }


    private void checkLocationState() {
        //GPS未开启
        if (PunchUtils.needLocationSettingsHint(getContext())) {
            // Returns before getLocation, so no fix is requested while GPS needs enabling.
            applyStatusOnUi(PunchNetWorkStatus.NOT_OPEN_GPS.ordinal());
            return;
        }
        //未连接wifi
        else if (!PunchUtils.isWifiPunchAvailable(getContext())) {
            // Shows a getting-location hint and leaves punchStatus unchanged until a location
            // callback sets it.
            showStatusView(getResources().getString(R.string.get_location), null, View.VISIBLE, R.drawable.warning_icon);
        }
        // 已连接wifi
        else {
            // While this is pending, applyStatus shows the yellow Wi-Fi state instead of range
            // restriction, even when rangeRestriction is 1.
            wifiCheckPending = true;
            applyStatusOnUi(PunchNetWorkStatus.NON_ATTENDANCE_WIFI.ordinal());
        }
        // Reached from both the Wi-Fi and non-Wi-Fi branches, so a fix is requested either way.
        getLocation();
    }

    /**
     * 在主线程中应用状态
     */
    public void applyStatusOnUi(int status) {
        Activity activity = (Activity) getContext();
        // The status is captured by value, so changes to punchStatus before the lambda runs do not
        // alter what is applied.
        activity.runOnUiThread(() -> applyStatus(status));
    }

    public void showWarning(String tip) {
        showStatusView(tip, null, View.VISIBLE, R.drawable.warning_icon);
    }

    /**
     * 更新状态布局信息
     */
    public PunchStateLayout updateStatusView(int visible, WiFiBean wifiBean, PoiInfo poiInfo, BDLocation bdLocation) {
        // Defaults to the warning icon and empty action text, which addStatusViews turns into the
        // refresh-location label; only attendance Wi-Fi, mobile punch and range restriction use
        // other icons.
        String hintText, actionText = "";
        int iconResId = R.drawable.warning_icon;
        if (isAttendanceWifi()) {
            iconResId = R.drawable.punch_in_wifi;
            hintText = String.format(getResources().getString(R.string.have_entered_the_wifi_attendance_range), PunchUtils.getWifiNameOf(wifiBean));
        } else if (isNonAttendanceWifi()) {
            hintText = getResources().getString(R.string.non_effective_attendance_wifi);
        } else if (isMobilePunch()) {
            iconResId = R.drawable.icons_wifi_location;
            // A picked POI's name takes precedence over the located place name even when a fix
            // exists.
            hintText = poiInfo == null ? String.format(getResources().getString(R.string.have_enter_attendance_range), PunchUtils.getLocationName(bdLocation, getContext())) :
                    String.format(getResources().getString(R.string.have_enter_attendance_range), poiInfo.name);
            actionText = getResources().getString(R.string.refresh_location);
        } else if (isNonMobilePunch()) {
            hintText = poiInfo == null ? String.format(getResources().getString(R.string.not_enter_attendance_range), PunchUtils.getLocationName(bdLocation, getContext())) :
                    String.format(getResources().getString(R.string.not_enter_attendance_range), poiInfo.name);
            actionText = getResources().getString(R.string.refresh_location);
        } else if (isNoNetwork()) {
            hintText = getResources().getString(R.string.no_network_connect);
        } else if (isGpsNotOpen()) {
            hintText = getResources().getString(R.string.permission_open_gps);
            actionText = getResources().getString(R.string.goto_open);
        } else if (isRangeRestricted()) {
            iconResId = R.drawable.icon_circle_close;
            hintText = getResources().getString(R.string.not_enter_attendance_range1);
        } else if (isNotOpenExactLocation()) {
            hintText = getResources().getString(R.string.exact_location_need_open);
            actionText = getResources().getString(R.string.goto_open);
        } else {
            // A status outside the enum, such as -1, gives an empty hint with the warning icon.
            hintText = "";
        }
        showStatusView(hintText, actionText, visible, iconResId);
        return this;
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the generated action button is handled: GPS off opens location settings, exact
        // location off opens the app details page, and every other status opens the attendance
        // map.
        if (v.getId() == ID_ACTION_BUTTON) {
            if (isGpsNotOpen()) {
                openLocationSettings();
            } else if (isNotOpenExactLocation()) {
                openAppSettings();
            } else {
                openWifiMap();
            }

        }
        NBSActionInstrumentation.onClickEventExit();
    }

    private void applyStatus(int punchStatus) {
        this.punchStatus = punchStatus;
        if (isAttendanceWifi() || isMobilePunch()) {
            // Both in-range statuses get the blue state; setWiFiPunch receives true only for
            // attendance Wi-Fi.
            operationPanel.setWiFiPunch(isAttendanceWifi()).enableWifiPunchBlue();
        } else if (isNonAttendanceWifi() || isNonMobilePunch()) {
            // Out-of-range statuses stay punchable in yellow while a Wi-Fi check is pending or
            // rangeRestriction is not 1; otherwise the status is rewritten, e.g. NON_MOBILE_PUNCH
            // with rangeRestriction 1 and no pending check becomes RANGE_RESTRICTION_CLOSE, and
            // canPunch then refuses.
            if (wifiCheckPending || rangeRestriction != 1) {
                operationPanel.setWiFiPunch(isNonAttendanceWifi()).enableWifiPunchYellow();
            } else {
                this.punchStatus = PunchNetWorkStatus.RANGE_RESTRICTION_CLOSE.ordinal();
                operationPanel.resetPunchState();
            }
        } else {
            operationPanel.resetPunchState();
        }
        // Computed after any rewrite, so the button shows only for mobile, non-mobile, GPS-off and
        // exact-location-off states and is hidden for Wi-Fi, no network and range restriction.
        int visibility = isMobilePunch() || isNonMobilePunch() || isGpsNotOpen() || isNotOpenExactLocation() ?
                View.VISIBLE : View.GONE;
        // Reads the current Wi-Fi afresh instead of the stored wifiBean.
        updateStatusView(visibility, PunchUtils.getCurrentWifi(getContext()), poiInfo, bdLocation);
    }

    /**
     * 开启考勤地图
     */
    public void openWifiMap() {
        Intent intent = new Intent(getContext(), WiFiLocationMapActivity.class);
        // The result returns to fragment under REQUEST_CODE_WIFI_MAP.
        this.fragment.startActivityForResult(intent, REQUEST_CODE_WIFI_MAP);
    }

    public void openAppSettings() {
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Targets this app's details page using the package name from ContextHelper; any
            // failure to start is logged, not rethrown.
            localIntent.setData(Uri.fromParts("package", ContextHelper.getContext().getPackageName(), null));
            this.fragment.startActivityForResult(localIntent, REQUEST_CODE_APP_SETTINGS);
        } catch (Exception ex) {
            LogFacade.createWriter().error(ex.getLocalizedMessage());
        }

    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

    }

    private void addStatusViews(String buttonText, int visibility, String hintText, @DrawableRes int iconResId) {
        // Each call rebuilds the row from scratch, so button and hint views never pile up.
        if (stateLayout.getChildCount() > 0) {
            stateLayout.removeAllViews();
        }
        // Margins are given in dp and converted to pixels; e.g. density 3.0 gives a 45px right
        // margin and a 15px left margin.
        float density = getResources().getDisplayMetrics().density;
        //添加按钮提示
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        buttonParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        buttonParams.addRule(CENTER_VERTICAL);
        buttonParams.rightMargin = (int) (density * 15);
        buttonParams.leftMargin = (int) (density * 5);
        TextView buttonView = new TextView(getContext());
        // A null or empty button text falls back to the refresh-location label.
        buttonView.setText(TextUtils.isEmpty(buttonText) ? getResources().getString(R.string.refresh_location) : buttonText);
        buttonView.setId(ID_ACTION_BUTTON);
        buttonView.setTextSize(15);
        buttonView.setOnClickListener(this);
        int blue = getResources().getColor(R.color.elnoren_blue);
        buttonView.setTextColor(blue);
        buttonView.setGravity(Gravity.CENTER);
        buttonView.setLayoutParams(buttonParams);
        stateLayout.addView(buttonView);
        buttonView.setVisibility(visibility);

        //添加提示
        RelativeLayout.LayoutParams hintParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Index 0 is the button just added because the container was emptied first; the hint is
        // placed to its left.
        View start = stateLayout.getChildAt(0);
        hintParams.addRule(CENTER_IN_PARENT);
        hintParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        hintParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        hintParams.addRule(LEFT_OF, start.getId());

        TextView hintView = new TextView(getContext());
        hintView.setText(hintText);
        hintView.setId(ID_HINT_TEXT);
        hintView.setSingleLine();
        hintView.setEllipsize(TextUtils.TruncateAt.END);
        hintView.setTextColor(getResources().getColor(com.gartetor.R.color.color_666666));
        hintView.setGravity(Gravity.CENTER);
        // Reuses the button's left margin as the gap between icon and text.
        hintView.setCompoundDrawablePadding(buttonParams.leftMargin);
        hintView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(iconResId), null, null, null);
        hintView.setTextSize(15);
        hintView.setLayoutParams(hintParams);
        stateLayout.addView(hintView);
    }

    /**
     * Reorders the arguments for addStatusViews: name becomes the hint, action the button text and
     * drawable the icon.
     */
    public final void showStatusView(String name, String action, int visibility, int drawable) {
        Activity activity = (Activity) getContext();
        activity.runOnUiThread(() -> addStatusViews(action, visibility, name, drawable));
    }

    /**
     * Stored by ordinal, so reordering these constants changes the meaning of every stored
     * punchStatus and of the checks above; -1 matches none of them.
     */
    public enum PunchNetWorkStatus {
        ATTENDANCE_WIFI,
        NON_ATTENDANCE_WIFI,
        MOBILE_PUNCH,
        NON_MOBILE_PUNCH,
        NO_NETWORK,
        NOT_OPEN_GPS,
        RANGE_RESTRICTION_CLOSE,
        NOT_OPEN_EXACT_LOCATION,
    }
}
