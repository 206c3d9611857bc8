/*
 * Drives a Bluetooth LE band from numeric commands: it scans for devices whose name starts with a
 * given prefix, connects, reconnects after drops, and forwards every other command to a
 * RunCmdHandler. It also downloads binding resources into a "bind_date" folder and checks whether
 * they are there. dispatch records each command in cmdState before routing it, and the Bluetooth,
 * scan and download callbacks read cmdState to decide which command their result belongs to.
 * Results reach the caller only through the single ResultListener, as command/result pairs, JSON
 * strings or found devices. One shared instance comes from getInstance, and release tears it down
 * so the next call builds a fresh one.
 */
package com.elnoren.mobile.webapp;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.ContextHelper;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.mobile.R;
import com.elnoren.mobile.downloadcenter.download.DownloadListener;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadState;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.gartetor.util.DocumentNameUtils;
import com.landicorp.android.band.LDBandControllerProxy;
import com.landicorp.android.band.interfaces.BandBtStateListener;
import com.landicorp.robert.comm.api.DeviceInfo;

import app.content.GsonHolder;
import app.util4.CommonUtils2;
import storage.LakalaStorage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LakalaBandManager {

    public static final String TAG = "LakalaBandManager";
    /**
     * Request code for the system "enable Bluetooth" screen; onActivityResult compares against it
     * to pick out that screen's answer.
     */
    public static final int REQUEST_CODE_ENABLE_BLUETOOTH = 0xff00;
    public static final String HANDLER_THREAD_NAME = "handerThread";

    public Context context;
    public RunCmdHandler cmdHandler;
    public DeviceInfo deviceInfo;
    public ResultListener listener;
    public LDBandControllerProxy bandController;
    public Cmd cmdState = new Cmd();
    public List<String> scannedAddresses = new ArrayList<String>();
    public String deviceNameFilter = "";
    /**
     * Shared instance built lazily by getInstance and cleared by release.
     */
    public static LakalaBandManager instance;
    public DownloadManager downloadManager;
    /**
     * Kept in fields so the mobile-data confirm dialog can start the task later and release can
     * pause it and detach its listener.
     */
    public DownloadTask downloadTask;

    /**
     * Order matters: the band controller must exist before the command handler is initialised with
     * it, and the listener is attached last so handler results flow back to this manager.
     */
    public LakalaBandManager(Context context) {
        this.context = context;
        this.bandController = new LDBandControllerProxy(context);
        cmdHandler = new RunCmdHandler(context, HANDLER_THREAD_NAME);
        cmdHandler.init(bandController);
        cmdHandler.setRunCmdListener(runCmdListener);
    }

    /**
     * Builds the instance from the application context, so the shared object never holds on to the
     * caller's activity; later calls ignore their argument.
     */
    public static LakalaBandManager getInstance(Context context) {
        if (instance == null) {
            instance = new LakalaBandManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * Stops the command thread and drops the singleton so getInstance creates a new manager next
     * time; an unfinished download is paused rather than cancelled, and its listener is removed
     * either way.
     */
    public void release() {
        cmdHandler.quit();
        context = null;
        cmdHandler = null;
        bandController = null;
        instance = null;
        if (downloadManager != null && downloadTask != null) {
            if (downloadTask.getDownloadState() != DownloadState.FINISHED) {
                downloadManager.pauseTask(downloadTask);
            }
            downloadManager.removeTaskListener(downloadTask);
        }
    }

    /**
     * cmdState is updated before routing so that callbacks arriving later, such as a successful
     * reconnect, know which command was pending and can replay its data.
     */
    public void dispatch(ExecutorData excutorData) {
        int cmd = excutorData.getCmd();
        cmdState.lastCmd = cmdState.cmd;
        cmdState.cmd = cmd;
        cmdState.data = excutorData;
        // Local commands are handled here: 65281 starts a scan, 65535 disconnects, 65282 stops the
        // scan with a notification, 65280 connects, 65286 downloads and 65287 checks the download;
        // any other code goes to the band through sendCmd.
        if (cmd == 65281) {
            startScan(excutorData);
            return;
        } else if (cmd == 65535) {
            disconnectBand();
            return;
        } else if (cmd == 65282) {
            stopScan(true);
            return;
        } else if (cmd == 65280) {
            connectBand(excutorData.getAddress());
            return;
        } else if (cmd == 65286) {    //下载绑定设备数据
            downloadBindDate(excutorData);
            return;
        } else if (cmd == 65287) {    //检查是否下载完成绑定资源
            checkDownloadedFile(excutorData);
            return;
        }
        sendCmd(cmd, excutorData);
    }

    /**
     * After release the handler is null, so commands sent from then on are dropped without any
     * result.
     */
    public final void sendCmd(int cmd, final ExecutorData excutorData) {
        if (cmdHandler == null) {
            return;
        }
        cmdHandler.sendCmdMessage(cmd, excutorData);
    }

    /**
     * Answers the system enable screen started by requestBluetoothEnable: RESULT_OK reports 1,
     * anything else 0, both under the last dispatched command.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity) {
        if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                notifyListener(cmdState.cmd, 1);
            } else {
                notifyListener(cmdState.cmd, 0);
            }
        }
    }

    public final void notifyListener(int cmd, int result) {
        if (listener != null) {
            listener.onCommandResult(cmd, result);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void startScan(ExecutorData excutorData) {
        if (context == null) {
            return;
        }
        final String bindNameTag = excutorData.getBindNameTag();
        if (TextUtils.isEmpty(bindNameTag)) {
            return;
        }
        this.deviceNameFilter = bindNameTag;
        // Clearing the list lets devices found in an earlier scan be reported again.
        scannedAddresses.clear();
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        final Context scanContext = context;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // On API 29 and above without fine location permission, the delayed stop is
                // skipped.
                if (Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(scanContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                bluetoothAdapter.stopLeScan(leScanCallback);
            }
        }, excutorData.getScanTime() * 1000);
        bluetoothAdapter.startLeScan(leScanCallback);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public final void stopScan(boolean notify) {
        if (context == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 29 && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        bluetoothAdapter.stopLeScan(leScanCallback);
        if (listener != null && notify) {
            listener.onCommandResult(65282, 1);
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void checkBluetoothAndRun(Activity activity, int cmd) {
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            notifyListener(cmd, 0);
            CxToast.makeText(activity, "系统版本过低").show();
            return;
        }
        if (bluetoothAdapter.isEnabled()) {
            notifyListener(cmd, 1);
        } else {
            requestBluetoothEnable(activity, bluetoothAdapter);
        }
    }

    /**
     * Tries to switch Bluetooth on silently first; if enable() returns false, it opens the system
     * dialog, whose answer comes back through onActivityResult. Success is reported under
     * cmdState.cmd, the last dispatched command.
     */
    public final void requestBluetoothEnable(Activity activity, BluetoothAdapter bluetoothAdapter) {
        boolean enabled = bluetoothAdapter.enable();
        if (!enabled) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            activity.startActivityForResult(intent, REQUEST_CODE_ENABLE_BLUETOOTH);
        } else {
            notifyListener(cmdState.cmd, 1);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (scannedAddresses.contains(device.getAddress())) {
                return;
            }
            LogFacade.createWriter().e(TAG, "Find one Le device = " + device.getAddress() + "  name = " + device.getName());
            if (device.getName() != null && !TextUtils.isEmpty(deviceNameFilter) && device.getName().startsWith(deviceNameFilter)) {
                //这里是其它线程回调过来的，因此切到主线程再通知出去
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The address is recorded on the main thread, the same thread that clears
                        // the list in startScan.
                        scannedAddresses.add(device.getAddress());
                        if (listener != null) {
                            listener.onDeviceFound(device);
                        }
                    }
                });
            }
        }
    };

    /**
     * Passes JSON results from the handler straight to the listener, and reconnects to the last
     * address when the handler reports a disconnect.
     */
    public RunCmdHandler.RunCmdListener runCmdListener = new RunCmdHandler.RunCmdListener() {
        @Override
        public void onResult(String result) {
            if (listener != null) {
                listener.onJsonResult(result);
            }
        }

        @Override
        public void onDisconnect() {
            // No device has been connected yet, so there is no address to reconnect to.
            if (isNull(deviceInfo)) {
                return;
            }
            connectBand(deviceInfo.getIdentifier());
        }
    };

    /**
     * Download progress that is serialised with Gson into the "data" field of the download JSON.
     * status is 1 on pause, 2 on progress, 3 on cancel and 4 on error; only progress fills the
     * sizes and speed.
     */
    public static class DownloadResult implements Parcelable {
        public long finishedSize;
        public long totalSize;
        public int speed;
        public int status;

        public DownloadResult() {
        }

        public void clear() {
            finishedSize = 0;
            totalSize = 0;
            speed = 0;
            status = 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.finishedSize);
            dest.writeLong(this.totalSize);
            dest.writeInt(this.speed);
            dest.writeInt(this.status);
        }

        /**
         * Reads the fields back in the same order writeToParcel wrote them: two longs, then two
         * ints.
         */
        public DownloadResult(Parcel in) {
            this.finishedSize = in.readLong();
            this.totalSize = in.readLong();
            this.speed = in.readInt();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<DownloadResult> CREATOR = new Parcelable.Creator<DownloadResult>() {
            @Override
            public DownloadResult createFromParcel(Parcel source) {
                return new DownloadResult(source);
            }

            @Override
            public DownloadResult[] newArray(int size) {
                return new DownloadResult[size];
            }
        };
    }

    /**
     * 拉卡拉监听接口
     */
    /** The command being run on the band, the one before it and its data. */
    public static class Cmd {
        public int cmd;
        public int lastCmd;
        public ExecutorData data;
    }

    /**
     * The only channel back to the caller: command/result codes (1 success, 0 failure), raw JSON
     * strings, and matching scan hits.
     */
    public interface ResultListener {
        void onCommandResult(int cmd, int result);

        void onJsonResult(String result);

        void onDeviceFound(BluetoothDevice device);
    }

    /**
     * 连接设备
     */
    public final void connectBand(String address) {
        // An empty address shows a toast and returns without a listener result.
        if (TextUtils.isEmpty(address)) {
            CxToast.makeText(context, "服务端传递的设备地址为空!!").show();
            return;
        }
        // The scan is stopped first, then the address is stored in deviceInfo so the disconnect
        // callbacks can reconnect to it.
        stopScan(false);
        deviceInfo = new DeviceInfo();
        deviceInfo.setIdentifier(address);
        if (null != bandController)
            bandController.connectBand(address, bandStateListener);
    }

    /**
     * Turns band connection events into listener results, keyed by the command pending in
     * cmdState.
     */
    public BandBtStateListener bandStateListener = new BandBtStateListener() {

        @Override
        public void onBandDisconnect() {
            // 非主动断开时重新连接
            if (cmdState.cmd != 65535) {
                if (isNull(deviceInfo)) {
                    return;
                }
                connectBand(deviceInfo.getIdentifier());
            } else {
                notifyListener(65535, 1);
            }
        }

        @Override
        public void onBandReconnectSucc() {
            notifyListener(cmdState.cmd, 1);
        }

        @Override
        public void onBandReconnectFail() {
            notifyListener(cmdState.cmd, 0);
        }

        @Override
        public void onConnectBandSucc() {
            // After connecting, a pending band command is replayed through dispatch. An explicit
            // connect (65280) or disconnect (65535) just reports success, and 40966 answers with
            // JSON carrying result 1 and restart 1.
            if (cmdState.cmd != 65535
                    && cmdState.cmd != 65280
                    && cmdState.cmd != 40966) {
                dispatch(cmdState.data);
            } else {
                if (cmdState.cmd == 40966) {
                    if (listener != null) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("cmd", cmdState.cmd);
                            jsonObject.put("result", 1);
                            jsonObject.put("restart", 1);
                            listener.onJsonResult(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    notifyListener(cmdState.cmd, 1);
                }
            }
        }

        @Override
        public void onConnectBandFail() {
            notifyListener(cmdState.cmd, 0);
        }

        @Override
        public void onBTSwitchOff() {

        }
    };

    /**
     * Only disconnects a band that the controller reports as connected; the result then arrives
     * through onBandDisconnect.
     */
    public final void disconnectBand() {
        if (null != bandController) {
            if (bandController.isDeviceConnect()) {
                bandController.disconnectBand();
            }
        }
    }

    public final boolean isNull(DeviceInfo deviceInfo) {
        return deviceInfo == null;
    }

    // 下载绑定设备资源
    public final void downloadBindDate(final ExecutorData excutorData) {
        ExecutorData.DownloadDate downloadDate = excutorData.getDownloadDate();
        if (downloadDate == null || TextUtils.isEmpty(downloadDate.url) || TextUtils.isEmpty(downloadDate.name)
                || !isInsideDirectory(LakalaStorage.getNestedDirectory(context, "bind_date").getDirectory(), downloadDate.name)) {
            if (listener != null) {
                listener.onCommandResult(excutorData.getCmd(), 0);
            }
            return;
        }
        String taskId = DocumentNameUtils.md5(downloadDate.url);
        downloadTask = new DownloadTask();
        downloadTask.setId(taskId);
        downloadTask.setUrl(downloadDate.url);
        downloadTask.setFileName(downloadDate.name);
        downloadTask.setFilePath(LakalaStorage.getNestedDirectory(context, "bind_date").getDirectory().getAbsolutePath());
        downloadTask.setCateId(-2);

        // The manager comes from the global context rather than the field, so it is not tied to
        // this object's context.
        downloadManager = DownloadManager.getInstance(ContextHelper.getContext());
        DownloadResult result = new DownloadResult();
        downloadManager.addListener(downloadTask, new DownloadListener() {
            @Override
            public void onStart2(String s) {

            }

            @Override
            public void onPause2(String downloadTaskId) {
                if (listener == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(downloadTaskId)) {
                        result.clear();
                        jsonObject.put("cmd", excutorData.getCmd());
                        jsonObject.put("result", 1);
                        result.status = 1;
                        String format = GsonHolder.gson().toJson(result);
                        jsonObject.put("data", format);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onJsonResult(jsonObject.toString());
            }

            @Override
            public void onComplete(String s) {

            }

            @Override
            public void onProgress(long finishedSize, long totalSize, int speed, String downloadTaskId) {
                if (listener == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(downloadTaskId)) {
                        result.clear();
                        jsonObject.put("cmd", excutorData.getCmd());
                        jsonObject.put("result", 1);
                        result.finishedSize = finishedSize;
                        result.totalSize = totalSize;
                        result.speed = speed;
                        result.status = 2;
                        String format = GsonHolder.gson().toJson(result);
                        jsonObject.put("data", format);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onJsonResult(jsonObject.toString());
            }

            @Override
            public void onError(String s, String downloadTaskId) {
                if (listener == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(downloadTaskId)) {
                        result.clear();
                        jsonObject.put("cmd", excutorData.getCmd());
                        jsonObject.put("result", 1);
                        result.status = 4;
                        String format = GsonHolder.gson().toJson(result);
                        jsonObject.put("data", format);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onJsonResult(jsonObject.toString());
            }

            @Override
            public void onCancel(String downloadTaskId) {
                if (listener == null) {
                    return;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    if (taskId.equals(downloadTaskId)) {
                        result.clear();
                        jsonObject.put("cmd", excutorData.getCmd());
                        jsonObject.put("result", 1);
                        result.status = 3;
                        String format = GsonHolder.gson().toJson(result);
                        jsonObject.put("data", format);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                listener.onJsonResult(jsonObject.toString());
            }
        });
        try {
            // An existing file starts nothing and sends no result. Wi-Fi starts the download at
            // once, other networks ask first through a dialog, and no network shows a toast.
            String filePath = new File(LakalaStorage.getNestedDirectory(context, "bind_date").getDirectory(), downloadDate.name).getAbsolutePath();
            if (!new File(filePath).exists()) {
                if (CommonUtils2.isWifiConnected(ContextHelper.getContext())) {
                    //开始下载任务
                    downloadManager.startTask(downloadTask);
                } else if (CommonUtils2.isNetworkAvailable(ContextHelper.getContext())) {
                    //目前为手机网络
                    showDownloadConfirmDialog();
                } else {
                    CxToast.makeText(ContextHelper.getContext(), ContextHelper.getContext().getString(R.string.downloadres_Network_connection_exception)).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 检查绑定设备资源是否下载完成
    public final void checkDownloadedFile(ExecutorData excutorData) {
        // A null name fails isInsideDirectory, so it is reported here as result 0.
        ExecutorData.DownloadDate downloadDate = excutorData.getDownloadDate();
        if (downloadDate == null
                || !isInsideDirectory(LakalaStorage.getNestedDirectory(context, "bind_date").getDirectory(), downloadDate.name)) {
            if (listener != null) {
                listener.onCommandResult(excutorData.getCmd(), 0);
            }
            return;
        }
        File directory = LakalaStorage.getNestedDirectory(context, "bind_date").getDirectory();
        String filePath = new File(directory, downloadDate.name).getAbsolutePath();
        // Replies with "exit" 1 when the file is present and 0 when it is not, plus "result" 1; if
        // building the JSON throws, "result" 0 and a message are sent instead.
        if (listener != null) {
            boolean exists = new File(filePath).exists();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("cmd", excutorData.getCmd());
                if (exists) {
                    jsonObject.put("exit", 1);//已下载
                } else {
                    jsonObject.put("exit", 0);//未下载
                }
                jsonObject.put("result", 1);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    jsonObject.put("result", 0);
                    jsonObject.put("msg", "检查出错");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
            listener.onJsonResult(jsonObject.toString());
        }
    }

    /**
     * Resolves both paths canonically so that ".." and symbolic links count. A trailing separator
     * is added to the base so that a sibling such as "bind_date2" does not pass as a prefix of
     * "bind_date"; a name like "../x" resolves outside and returns false, and an IOException also
     * returns false.
     */
    private boolean isInsideDirectory(File directory, String name) {
        if (directory == null || name == null) {
            return false;
        }
        try {
            String base = directory.getCanonicalPath();
            String target = new File(directory, name).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Shown when only mobile data is available; the positive button starts the stored task, and
     * cancel leaves it unstarted.
     */
    public final void showDownloadConfirmDialog() {
        if (context == null) {
            return;
        }
        CustomerDialog builder = new CustomerDialog(context);
        builder.addMessage(R.string.comment_no_wifi_message_without_size);
        builder.setPositiveButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (downloadTask != null && downloadManager != null) {
                    //强制下载
                    downloadManager.startTask(downloadTask);
                }
            }
        });
        builder.setNegativeButton(R.string.comment_cancle, null);
        builder.show();
    }
}
