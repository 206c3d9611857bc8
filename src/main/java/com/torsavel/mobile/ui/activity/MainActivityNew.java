/*
 * Builds the five function tiles, binds them to a grid, and keeps the tile state and device name
 * in step with the connection held by DeviceManager and MirrorController. Taps go through
 * onFuncModeClick. While no receiver is connected, it opens the device chooser; otherwise it
 * starts or stops mirroring or opens another screen. Messages from elsewhere arrive in
 * dispatchMessage. The update case keeps its callback in pendingUpdate until the storage
 * permission is known, and answerUpdate answers it at most once. While alive, the activity stores
 * itself in ClientApplication and DeviceManager.
 */
package com.torsavel.mobile.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.control.ClientApplication;
import app.mirror.control.MirrorController;
import app.state.DeviceManager;
import app.ui.media.MainFunctionAdapter;
import callback.DialogCallback;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.BaseActivity;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import dialogs.SelectDeviceDialog;
import model.FuncItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen-cast home: the connected receiver's name, the device chooser and the grid of functions
 * (mirror this phone's screen, photos, videos and music, remote control, the receiver's screen).
 * Other parts of the client reach it through HandlerManager by this class's hash code:
 * 4204 a device was chosen in SelectDeviceDialog (obj DeviceInfo), 4212 a mirror start was sent,
 * 4197 an update was accepted (obj DialogCallback, answered once storage may be written),
 * 4399 the update has no storage permission.
 */
public class MainActivityNew extends BaseActivity implements MainFunctionAdapter.FunctionListener, View.OnClickListener {

    /**
     * These tile indexes match the order of the addFunc calls in onCreate, and both
     * onFuncModeClick and refreshScreenUiFromMain rely on that order.
     */
    public static final int FUNC_MIRROR = 0;
    public static final int FUNC_PHOTO = 1;
    public static final int FUNC_VIDEO = 2;
    public static final int FUNC_REMOTE = 3;
    public static final int FUNC_SERVER_SCREEN = 4;
    /**
     * This request code is matched in onRequestPermissionsResult to route the answer to the
     * pending update.
     */
    private static final int REQUEST_STORAGE = 17;

    public SelectDeviceDialog selectDeviceDialog;
    public MainFunctionAdapter adapter;
    public final List<FuncItem> funcItems = new ArrayList<>();
    public TextView deviceNameView;
    public TextView tipView;
    /**
     * The update callback waiting for the storage permission answer, or null when none is waiting.
     * A second 4197 message before the answer replaces the first callback, which then gets no
     * answer.
     */
    private DialogCallback pendingUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        DeviceManager.appContext = this;
        ClientApplication.getInstance().mainActivity = this;
        deviceNameView = findViewById(R.id.tv_device_name);
        tipView = findViewById(R.id.tv_main_tip);
        findViewById(R.id.btn_select_device).setOnClickListener(this);
        addFunc(R.string.main_func_mirror, R.drawable.ic_func_mirror);
        addFunc(R.string.main_func_photo, R.drawable.ic_func_photo);
        addFunc(R.string.main_func_video, R.drawable.ic_func_video);
        addFunc(R.string.main_func_remote, R.drawable.ic_func_remote);
        addFunc(R.string.main_func_server_screen, R.drawable.ic_func_server_screen);
        adapter = new MainFunctionAdapter(this, funcItems, R.layout.item_main_function);
        adapter.setListener(this);
        GridView gridView = findViewById(R.id.gv_functions);
        gridView.setAdapter(adapter);
        selectDeviceDialog = new SelectDeviceDialog(this);
        // Runs after the views are looked up, because it writes deviceNameView.
        refreshDeviceUi();
    }

    private void addFunc(int titleRes, int iconRes) {
        FuncItem item = new FuncItem();
        item.title = getString(titleRes);
        item.iconRes = iconRes;
        funcItems.add(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on each resume, so the field points at this activity whenever it is back in
        // front.
        DeviceManager.appContext = this;
        // Marks the mirror tile if a mirror is playing or has been played, so the tile matches the
        // cast state after returning from another screen.
        refreshScreenUiFromMain(this, AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror() ? 1 : 0);
    }

    @Override
    public void onDestroy() {
        // Clears the shared reference only if it still points here, so a newer instance that has
        // already registered keeps its place.
        if (ClientApplication.getInstance().mainActivity == this) {
            ClientApplication.getInstance().mainActivity = null;
        }
        if (selectDeviceDialog != null && selectDeviceDialog.isShowing()) {
            selectDeviceDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_device) {
            showDeviceDialog();
        }
    }

    public void showDeviceDialog() {
        selectDeviceDialog.show();
        // Passes a fresh list copied from DeviceManager's devices, together with the current ip.
        selectDeviceDialog.showDevices(new ArrayList<>(DeviceManager.getDeviceInfos()), DeviceManager.currentIp, 1);
    }

    public static boolean isConnected() {
        // Connected means currentIp is set and differs from defaultIpStr. An empty ip and the
        // default ip both count as disconnected.
        return !TextUtils.isEmpty(DeviceManager.currentIp) && !DeviceManager.defaultIpStr.equals(DeviceManager.currentIp);
    }

    /** A tap on a function tile (MainFunctionClickListener). Every function needs a receiver first. */
    public void onFuncModeClick(FuncItem item) {
        if (!isConnected()) {
            showToastRes(R.string.device_unsearched);
            showDeviceDialog();
            return;
        }
        // indexOf turns the tapped item into its position, which equals its FUNC_ constant. An
        // item not in the list gives -1 and falls through to default.
        switch (funcItems.indexOf(item)) {
            case FUNC_MIRROR:
                // The mirror tile toggles. A playing or played mirror is stopped and the tile is
                // unmarked at once; otherwise only a start request is sent and the tile is left
                // unchanged here.
                if (AppStatusManager.isPlayingMirror() || AppStatusManager.isPlayedMirror()) {
                    MirrorController.getInstance().stopTffMirror2();
                    refreshScreenUiFromMain(this, 0);
                } else {
                    ClientApplication.getInstance().udpService.startMirrorPlay();
                }
                break;
            case FUNC_PHOTO:
                startActivity(new Intent(this, PhotosListActivity.class));
                break;
            case FUNC_VIDEO:
                startActivity(new Intent(this, VideoAudioListActivity.class));
                break;
            case FUNC_REMOTE:
                startActivity(new Intent(this, RemoteControlActivity.class));
                break;
            case FUNC_SERVER_SCREEN:
                startActivity(new Intent(this, ServerScreenNewActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void dispatchMessage(Message msg, int whatSwitch) {
        super.dispatchMessage(msg, whatSwitch);
        switch (whatSwitch) {
            case 4204: // a device was chosen: connect to it
                // The instanceof check ignores messages whose obj is missing or of another type.
                if (msg.obj instanceof DeviceInfo) {
                    DeviceInfo device = (DeviceInfo) msg.obj;
                    MirrorController.getInstance().connect2(device);
                    deviceNameView.setText(device.devname);
                    showTipById(this, R.string.tip_network_connecting);
                }
                break;
            case 4212: // mirror start sent: report once the receiver plays it
                // Runs CastSuccessRunnable one second later; posting on a view runs it on the main
                // thread.
                deviceNameView.postDelayed(new CastSuccessRunnable(this), 1000L);
                break;
            case 4197: // update accepted: it may start once storage can be written
                // obj must be a DialogCallback or null, and a null obj leaves answerUpdate nothing
                // to answer.
                pendingUpdate = (DialogCallback) msg.obj;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    answerUpdate(true);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
                }
                break;
            case 4399: // the update has no storage permission
                showToastRes(R.string.haveno_permission);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array, which Android gives when the request is interrupted, counts
            // as denied.
            answerUpdate(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Clears pendingUpdate before calling back. This way the same callback can never be answered
     * twice, and an update request raised from inside the callback starts fresh.
     */
    private void answerUpdate(boolean granted) {
        DialogCallback callback = pendingUpdate;
        pendingUpdate = null;
        if (callback == null) {
            return;
        }
        if (granted) {
            callback.onPositive();
        } else {
            callback.onNegative();
        }
    }

    /** The connection to the receiver was dropped (DialogManager): no device, no running function. */
    public void clearDeviceListUi() {
        refreshDeviceUi();
        refreshScreenUiFromMain(this, 0);
        if (selectDeviceDialog != null) {
            selectDeviceDialog.showDevices(new ArrayList<DeviceInfo>(), DeviceManager.currentIp, 1);
        }
    }

    private void refreshDeviceUi() {
        // Looks the name up in deviceMap by the current ip. A connected ip that is missing from
        // the map still shows the disconnected text.
        DeviceInfo device = isConnected() ? DeviceManager.deviceMap.get(DeviceManager.currentIp) : null;
        deviceNameView.setText(device != null ? device.devname : getString(R.string.tip_disconnect_device));
    }

    /** Stops showing the receiver's screen here, so this phone's mirror is the only thing cast. */
    public static void callStopScreenShare(MainActivityNew activity) {
        if (isConnected()) {
            MirrorController.getInstance().stopServerScreenPlay2();
        }
    }

    public static void showTipById(MainActivityNew activity, int resId) {
        // Shows the same text both in the tip line and as a toast.
        activity.tipView.setText(resId);
        activity.showToastRes(resId);
    }

    /** state 1: this phone's screen is being cast (the mirror tile is marked); 0: it is not. */
    public static void refreshScreenUiFromMain(MainActivityNew activity, int state) {
        // The list is empty until onCreate fills it, and this guard avoids calling get(0) on it.
        if (activity.funcItems.isEmpty()) {
            return;
        }
        // Any state other than 1 unmarks the tile.
        activity.funcItems.get(FUNC_MIRROR).focused = state == 1;
        activity.adapter.notifyDataSetChanged();
    }
}
