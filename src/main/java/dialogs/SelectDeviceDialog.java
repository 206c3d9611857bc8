/*
 * Lists discovered devices for the user to pick one, then hands the pick to the main activity
 * through HandlerManager when OK is tapped. Each showDevices call replaces the list, builds a
 * fresh adapter, and restores the scroll spot saved by the idle-scroll listener. The selection
 * lives in selectedDevice and connectedIp: row taps set them, and bindItem reads connectedIp to
 * mark the chosen row. While the waiting view is requested through needShowWaiting, showDevices
 * ignores updates and the buttons are disabled until hideWaitingView clears the flag.
 */
package dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.ui.activity.BarcodeScanActivity;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.ui.adapter.utils.BaseListAdapter;
import com.torsavel.mobile.ui.adapter.utils.ViewHolder;
import com.torsavel.mobile.utils.LogHelper;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.GlobalData;

import java.util.ArrayList;
import java.util.List;

/**
 * 连接设备选择dialog
 */
@NBSInstrumented
public class SelectDeviceDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;
    public View rootView;
    public TextView dialogTitleView;
    public TextView deviceTipView;
    public TextView tipClickView;
    public TextView acrossIpConnectView; //跨网段连接提示
    public ListView deviceListView;
    /**
     * Replaced by each showDevices call and emptied by showConnectStatus; OK only sends a pick
     * when it is non-empty.
     */
    public List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    public TextView dialogCancelView;
    public TextView dialogOkView;
    public TextView scanQrToConnectView;
    public View viewV1 = null, viewV2 = null;
    //连接提示界面
    public ViewGroup waitingLayout;
    //当前是否显示连接提示图片界面
    public boolean needShowWaiting = false;
    /**
     * Set by a row tap through DeviceItemClickListener; OK forwards it only when it is non-null.
     */
    public DeviceInfo selectedDevice;

    /**
     * IP whose row gets the check mark in bindItem; the empty string, set when no current IP
     * exists, matches no row with a non-empty IP.
     */
    public String connectedIp;
    //用户选择设备滚动时的位置
    public int scrollPosition = 0;
    /**
     * Pixel top of the first visible row when scrolling stopped, negative when that row is partly
     * scrolled off; showDevices passes it with scrollPosition to setSelectionFromTop.
     */
    public int scrollOffset = 0;

    public BaseListAdapter<DeviceInfo> adapter;

    public SelectDeviceDialog(Context context) {
        this(context, R.style.dialogTheme);

        activity = (Activity) context;
    }

    public SelectDeviceDialog(Context context, int theme) {
        super(context, theme);

        // Casts to MainActivityNew, so this dialog can only be built from that activity; other
        // contexts throw ClassCastException.
        activity = (MainActivityNew) context;
        rootView = View.inflate(activity, R.layout.dialog_select_device, null);
        bindViews(rootView);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(rootView, params1);
    }

    public final void bindViews(View rootView) {
        dialogTitleView = (TextView) rootView.findViewById(R.id.dialog_title);
        deviceTipView = (TextView) rootView.findViewById(R.id.tv_device_tip);
        tipClickView = (TextView) rootView.findViewById(R.id.tv_tip_click);
        acrossIpConnectView = (TextView) rootView.findViewById(R.id.across_ip_connect);
        deviceListView = (ListView) rootView.findViewById(R.id.lv_devices);
        dialogCancelView = (TextView) rootView
                .findViewById(R.id.dialog_cancel);
        dialogOkView = (TextView) rootView.findViewById(R.id.dialog_ok);
        scanQrToConnectView = (TextView) rootView.findViewById(R.id.scan_qr_to_connect);
        waitingLayout = (ViewGroup) rootView.findViewById(R.id.layout_waiting);
        viewV1 = rootView.findViewById(R.id.view_v_1);
        viewV2 = rootView.findViewById(R.id.view_v_2);

        // With a current IP known, connectedIp follows it and the UDP search is stopped; otherwise
        // connectedIp becomes empty, so no row is marked.
        if (!TextUtils.isEmpty(DeviceManager.currentIp)) {
            connectedIp = DeviceManager.currentIp;
            ClientApplication.getInstance().udpService.stopSearch();
        } else {
            connectedIp = "";
        }

        // Mode 0 shows viewV1, the scan entry and the tip entry; mode 1 hides them and shows
        // acrossIpConnectView; any other value leaves visibility as it was.
        int modtag = GlobalData.getSelectedMode();
        LogHelper.logErrorFormat("acrossip_debug", "SelectDeviceDialog findView() m_tag_mobile_dev_connect_type=" + modtag);
        if (0 == modtag) {
            viewV1.setVisibility(View.VISIBLE);
            viewV2.setVisibility(View.GONE);
            scanQrToConnectView.setVisibility(View.VISIBLE);
            tipClickView.setVisibility(View.VISIBLE);
            acrossIpConnectView.setVisibility(View.GONE);
        } else if (1 == modtag) {
            viewV1.setVisibility(View.GONE);
            viewV2.setVisibility(View.GONE);
            scanQrToConnectView.setVisibility(View.GONE);
            tipClickView.setVisibility(View.GONE);
            acrossIpConnectView.setVisibility(View.VISIBLE);
        }

        tipClickView.setOnClickListener(this);
        acrossIpConnectView.setOnClickListener(this);
        dialogCancelView.setOnClickListener(this);
        dialogOkView.setOnClickListener(this);
        scanQrToConnectView.setOnClickListener(this);
        // Runs after the mode branch, so the scan entry ends hidden whatever the mode.
        scanQrToConnectView.setVisibility(View.GONE);
        deviceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Saves the position only once scrolling stops, so the list rebuilt by showDevices
                // reopens at the same spot; with no child row the offset falls back to zero.
                if (SCROLL_STATE_IDLE == scrollState) {
                    scrollPosition = deviceListView.getFirstVisiblePosition();
                    View v = deviceListView.getChildAt(0);
                    scrollOffset = (v == null) ? 0 : v.getTop();

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }


    @Override
    public void show() {
        super.show();

        // Binding again on show rereads DeviceManager.currentIp and the selected mode, overwriting
        // connectedIp and reapplying visibility, and it sets the listeners again on every view,
        // including the scroll listener.
        bindViews(this.rootView);
    }

    public void setTipText(String text) {
        deviceTipView.setText(text);
    }

    /** Lists the devices found so far again, marking the connected one. */
    public void refresh() {
        // Copies the manager's list, so later clears of devices leave the manager's data
        // untouched; type 1 also resets connectedIp to the current IP.
        showDevices(new ArrayList<>(DeviceManager.getDeviceInfos()), DeviceManager.currentIp, 1);
    }

    public void showDevices(List<DeviceInfo> devices, String ip, int type) {
        if (devices == null || devices.size() < 0) {
            return;
        }

        // While the waiting view is requested, updates are dropped entirely, and devices and the
        // list stay as they were.
        if (needShowWaiting) {
            return;
        }
        this.devices = devices;

        //只有在未显示连接提示界面时才更新标题
        if (!this.waitingLayout.isShown()) {
            // The count appears only above three: five devices give the base title followed by
            // (5), while three or fewer show the bare title.
            if (this.devices.size() > 3) {
                this.dialogTitleView.setText(activity
                        .getText(R.string.window_dialog_title)
                        + "(" + this.devices.size() + ")");
            } else {
                this.dialogTitleView.setText(activity
                        .getText(R.string.window_dialog_title));
            }
        }

        // Only type 1 adopts ip as the connected one; other types keep the current connectedIp.
        if (1 == type) {
            this.connectedIp = ip;
        }

        // A new adapter per call puts the list back at its top, so the saved scroll spot is
        // applied again right after.
        adapter = new DeviceListAdapter(
                this.devices, R.layout.item_device_list);
        deviceListView.setAdapter(adapter);

        this.deviceListView.setSelectionFromTop(this.scrollPosition, scrollOffset);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        switch (v.getId()) {
            case R.id.tv_tip_click:
                break;
            case R.id.across_ip_connect: {
                // Broadcasts the request to all handlers registered with HandlerManager and leaves
                // the dialog open.
                Message msg = Message.obtain();
                msg.what = 4112;
                msg.arg1 = 0;
                HandlerManager.getInstance().broadcastMessage(msg);
            }
            break;
            case R.id.dialog_cancel:
                dismiss();
                break;

            case R.id.dialog_ok:
                // With no list or no picked device, OK just closes the dialog; otherwise searching
                // stops before the device is sent to the handler keyed by MainActivityNew's class
                // hash.
                if (devices != null && devices.size() > 0 && selectedDevice != null) {
                    ClientApplication.getInstance().udpService.stopSearch();

                    HandlerManager.getInstance().sendMessageWithObject(MainActivityNew.class.hashCode(), 4204, selectedDevice);
                }
                dismiss();
                break;

            case R.id.scan_qr_to_connect:
                // The checks run in order, so the first active or finished playback wins; for
                // example, mirroring and music together give 1.
                int isSendingCommand = 0;    //0为默认
                if (AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror()) {
                    isSendingCommand = 1;  //1为正在投屏
                } else if (AppStatusManager.isPlayingVideo() || AppStatusManager.isPlayedVideo()) {
                    isSendingCommand = 2;  //2为正在播放视频
                } else if (AppStatusManager.isPlayingMusic() || AppStatusManager.isPlayedMusic()) {
                    isSendingCommand = 3;  //3为正在播放音乐
                } else if (AppStatusManager.isPlayingPhoto() || AppStatusManager.isPlayedPhoto()) {
                    isSendingCommand = 4;  //4为正在播放图片
                }

                // Any playback state sends a broadcast carrying that code in arg2 instead of
                // opening the scanner; only the idle case prepares the UDP service and starts the
                // scan activity, whose result returns with request code 0.
                if (isSendingCommand != 0) {
                    Message msg = Message.obtain();
                    msg.what = 4100;
                    msg.arg1 = 8;
                    msg.arg2 = isSendingCommand;
                    HandlerManager.getInstance().broadcastMessage(msg);
                } else {
                    ClientApplication.getInstance().udpService.prepareConnect();
                    //扫描二维码连接
                    Intent mIntent = new Intent();
                    mIntent.setClass(activity, BarcodeScanActivity.class);
                    mIntent.putExtra("autoEnlarged", true);
                    activity.startActivityForResult(mIntent, 0);
                }
                break;

            default:
                break;
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * 显示连接图标
     */
    public void showWaitingView() {
        LogHelper.logErrorFormat("SelectDeviceDialog", "showWaitingView -- isNeedShowWaitingView = " + needShowWaiting);
        // The flag is set even when waitingLayout is null, so showDevices stops updating either
        // way.
        needShowWaiting = true;
        if (null != waitingLayout) {
            dialogTitleView.setText(activity.getText(R.string.auto_connect_title));
            waitingLayout.setVisibility(View.VISIBLE);

            //按钮设置为不可用
            this.dialogCancelView.setTextColor(Color.LTGRAY);
            this.dialogOkView.setTextColor(Color.LTGRAY);
            this.scanQrToConnectView.setTextColor(Color.LTGRAY);
            this.tipClickView.setTextColor(Color.LTGRAY);
            this.dialogCancelView.setEnabled(false);
            this.dialogOkView.setEnabled(false);
            this.scanQrToConnectView.setEnabled(false);
            this.tipClickView.setEnabled(false);
            // Also blocks the back key, so the user cannot leave until hideWaitingView runs.
            setCancelable(false);
        }
    }

    /**
     * 隐藏连接图标
     */
    public void hideWaitingView() {
        // Records which method asked to hide, for the log line below.
        String caller = LogHelper.getCallerName(3);
        // Cleared before the null check, so showDevices resumes even when waitingLayout is
        // missing.
        needShowWaiting = false;
        LogHelper.logErrorFormat("SelectDeviceDialog", "hideWaitingView -- isNeedShowWaitingView = " + needShowWaiting + " ---- " + caller);
        if (null != waitingLayout) {
            dialogTitleView.setText(activity.getText(R.string.window_dialog_title));
            waitingLayout.setVisibility(View.GONE);

            //按钮恢复可用
            this.dialogCancelView.setTextColor(activity.getResources().getColor(R.color.color_connecting_tips));
            this.dialogOkView.setTextColor(activity.getResources().getColor(R.color.color_connecting_tips));
            this.scanQrToConnectView.setTextColor(activity.getResources().getColor(R.color.color_selectdevice_selector));
            this.tipClickView.setTextColor(activity.getResources().getColor(R.color.color_selectdevice_selector));
            this.dialogCancelView.setEnabled(true);
            this.dialogOkView.setEnabled(true);
            this.scanQrToConnectView.setEnabled(true);
            this.tipClickView.setEnabled(true);
            setCancelable(true);
        }
    }

    public void resetTipColor() {
        this.tipClickView.setTextColor(activity.getResources().getColor(R.color.color_selectdevice_selector));
    }

    public void highlightTipClick() {
        this.tipClickView.setTextColor(Color.GREEN);
    }

    public void setSearching(boolean searching) {
        if (searching) {
            // The searching text appears only when the UDP service exists, but the waiting view is
            // hidden either way.
            if (ClientApplication.getInstance().udpService != null) {
                deviceTipView.setText(activity.getResources().getText(R.string.tip_network_searching));
            }
            hideWaitingView();
        } else {
            deviceTipView.setText(activity.getResources().getText(R.string.tip_disconnect_device));
        }
    }

    public void showConnectStatus(int status) {
        // Empties devices and notifies the adapter for every status, including unknown ones,
        // before any text changes.
        if (adapter != null && devices != null) {
            devices.clear();
            adapter.notifyDataSetChanged();
        }

        // Status 1 shows the connecting text, 2 hides the waiting view and 3 shows the
        // disconnected text; other values change only the list.
        switch (status) {
            case 1:
                deviceTipView.setText(activity.getResources().getText(R.string.tip_network_connecting));
                break;
            case 2:
                hideWaitingView();
                break;
            case 3:
                deviceTipView.setText(activity.getResources().getText(R.string.tip_disconnect_device));
                break;
            default:
                break;
        }
    }

    /**
     * Set to 1 by bindItem when a row matches connectedIp.
     */
    public int connectType;

    public class DeviceListAdapter extends BaseListAdapter<DeviceInfo> {

        // owning dialog, used by the item click listener
        final SelectDeviceDialog dialog = SelectDeviceDialog.this;

        public DeviceListAdapter(List<DeviceInfo> listData, int layoutId) {
            super(activity, listData, layoutId);
        }

        @Override
        public void bindItem(ViewHolder helper, DeviceInfo item) {
            DeviceInfo device = item;
            TextView tvIP = (TextView) helper.getView(R.id.tvIP);
            tvIP.setSingleLine();
            String ip = device.ip;
            // The name comes from DeviceManager's record for the IP, not from the row's own item;
            // without a name the row shows the bare IP, and name TV with ip A gives TV(A).
            DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(ip);
            if (deviceInfo == null || deviceInfo.devname == null) {
                helper.setText(R.id.tvIP, ip);
            } else {
                String display = deviceInfo.devname + "(" + ip + ")";
                //单个连接设备名称和IP全部显示
                helper.setText(R.id.tvIP, display);
            }
            // Only rows whose IP equals connectedIp show the mark; the GONE branch matters because
            // row views can be reused with a mark left from an earlier item.
            if (device.ip.equals(connectedIp)) {
                connectType = 1;
                helper.getView(R.id.img_ip_select).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.img_ip_select).setVisibility(View.GONE);
            }

            // A fresh listener per bind ties the row view to the item it currently shows.
            helper.getConvertView().setOnClickListener(new DeviceItemClickListener(DeviceListAdapter.this, device));
        }
    }
}
