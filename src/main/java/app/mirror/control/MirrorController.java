/*
 * Turns app-level requests into commands on the UDP service owned by ClientApplication, nearly all
 * aimed at the receiver whose address is held in DeviceManager.currentIp. Most methods check that
 * address first and return a number instead of throwing: 0 for success, 1 when no address is set,
 * and higher values for later failures. Shared state lives in static DeviceManager and
 * AppStatusManager fields, in a LockedCounter that stop calls use to wake a waiting thread, and in
 * per-instance touch tracking plus a 72-byte packet buffer guarded by its own lock. File and
 * snapshot flows start a WebServerManager server before sending the play or snapshot command, and
 * stop if the server does not start. Wi-Fi helpers turn the connection's integer address and SSID
 * into DeviceManager fields.
 */
package app.mirror.control;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.net.SnapshotHttpServer.SnapshotListener;
import com.torsavel.mobile.component.net.WebServerManager;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.IpCodec;
import com.torsavel.mobile.utils.PreferenceStore;

import app.control.ClientApplication;
import app.state.DeviceManager;
import app.state.GlobalData;
import app.state.LockedCounter;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 此类封装了应用外调用内部服务的接口
 */
public class MirrorController {
    public static final String TAG = MirrorController.class.getSimpleName();
    /**
     * Created on the first getInstance call while LOCK is held, and then reused by every later
     * call.
     */
    public static MirrorController instance;
    /**
     * Monitor that getInstance synchronizes on, so two threads calling it at the same time cannot
     * both construct an instance.
     */
    public static Object LOCK = new Object();
    /**
     * Position of the first pointer at ACTION_DOWN; at ACTION_UP the first pointer must still be
     * within 10 pixels of it on each axis for the gesture to count as a click.
     */
    public float downX, downY;
    /**
     * Both hold SystemClock.uptimeMillis values; downTime starts the 400 ms click window, and
     * lastMoveTime is the time of the last move that was actually sent.
     */
    public long downTime = 0, lastMoveTime = 0;//移动事件至少间隔40ms才发送
    /**
     * Reused for every touch packet: byte 0 is a mode flag, bytes 1 to 60 hold ten 6-byte pointer
     * slots, byte 61 the pointer count, byte 62 and byte 71 the touch mode, and bytes 63 to 70 two
     * copies of the encoded action.
     */
    public byte[] bManualPhotoStreamBuff = new byte[72];
    /**
     * Held from the first write into the buffer until after it is sent, so two sendTouchEvent
     * calls cannot interleave their bytes.
     */
    public Lock bManualPhotoStreamBuffLock = new ReentrantLock();
    /**
     * Value 2 sends raw view coordinates and zeroes the pointer count on a click; any other value
     * sends coordinates scaled to 1920 by 1080.
     */
    public int touchMode = 0;
    /**
     * Reset on DOWN and on each MOVE, and set to true only at UP, so it describes the gesture that
     * has just ended.
     */
    public boolean isClick =false;
    public static MirrorController getInstance() {
        synchronized (LOCK) {
            if (null == instance) {
                instance = new MirrorController();
            }
            return instance;
        }
    }

    /**
     * Forwards the context to ClientApplication.init3 and returns 0 in every case.
     */
    public int init2( Context context) {
        Log.d(TAG, "init() enter.");
        ClientApplication.getInstance().init3(context);
        Log.d(TAG, "init() exit.");
        return 0;
    }

    /**
     * Starts UdpService from the application context held by ClientApplication rather than from
     * the argument; API 26 and above need startForegroundService, while older levels use
     * startService. Returns 0 in every case.
     */
    public int startService(Context context) {
        Log.d(TAG, "startTffMobileService() enter.");
        ClientApplication app = ClientApplication.getInstance();
        if (Build.VERSION.SDK_INT >= 26) {
            app.getApplicationContext().startForegroundService(new Intent(app.getApplicationContext(), UdpService.class));
        } else {
            app.getApplicationContext().startService(new Intent(app.getApplicationContext(), UdpService.class));
        }
        Log.d(TAG, "startTffMobileService() exit.");
        return 0;
    }

    /**
     * Calls startService and returns 0 in every case.
     */
    public int startClientService(Context context) {
        Log.d(TAG, "startTffMobileService() enter.");
        startService(context);
        Log.d(TAG, "startTffMobileService() exit.");
        return 0;
    }

    /**
     * Sends the mirror stop command, then sets the shared LockedCounter to 1 and notifies a single
     * thread that waits on it.
     */
    public void stopTffMirror2() {
        Log.d(TAG, "stopTffMirror() enter.");
        //发送镜像停止命令
        ClientApplication.getInstance().udpService.sendMirrorStop3();
        //唤醒一个线程的
        LockedCounter counter = LockedCounter.getInstance();
        // notify needs the counter's monitor to be held, or Java throws
        // IllegalMonitorStateException; the value is set inside the same block so the woken thread
        // sees 1.
        synchronized (counter) {
            LockedCounter.getInstance().setValue(1);
            LockedCounter.getInstance().notify();
        }
        Log.d(TAG, "stopTffMirror() exit.");
    }

    /**
     * Stops the movie in this order: send the stop command, shut down the file server, clear the
     * stored pin codes, then wake a single thread waiting on LockedCounter the same way
     * stopTffMirror2 does.
     */
    public void stopTffMovie2() {
        Log.d(TAG, "stopTffMovie() enter.");
        // 发送命令，
        ClientApplication.getInstance().udpService.sendMovieStop3();
        WebServerManager.getInstance().stopFileServer(TAG + " case What.STOP_MOVIE");
        DeviceManager.pinCodeStore.clear();
        LockedCounter counter = LockedCounter.getInstance();
        synchronized (counter) {
            LockedCounter.getInstance().setValue(1);
            LockedCounter.getInstance().notify();
        }
        Log.d(TAG, "stopTffMovie() exit.");
    }

    /**
     * Sends the mirror play command to the current address; unlike most methods here, it does not
     * check first whether that address is empty.
     */
    public void startTffMirror2() {
        Log.d(TAG, "startTffMirror() enter.ip=" + DeviceManager.currentIp);
        //发送镜像
        ClientApplication.getInstance().udpService.sendMirrorPlay2(DeviceManager.currentIp);
        Log.d(TAG, "startTffMirror() exit.");
    }

    /**
     * Returns 2 when the file server cannot serve the path, and 0 after the play command is sent.
     * The receiver is given only the file's name, not its full path.
     */
    public int startTffMovie2(int playType, String path) {
        String ip = DeviceManager.currentIp;
        Log.d(TAG, "startTffMovie() enter.ip=" + ip + "; path=" + path);
        boolean serverStarted = WebServerManager.getInstance().startFileServer(path);
        Log.e(TAG, "startTffMovie() call startServer(path) serverStartedSuccess=" + serverStarted);
        if (!serverStarted) {
            Log.d(TAG, "startTffMovie() call startServer(path) failed. rstCode=2");
            return 2;
        }
        // The text after the last slash becomes the name, so "/sdcard/Movies/a.mp4" gives "a.mp4";
        // with no slash, lastIndexOf returns -1 and the whole path is used.
        String file_name = path.substring(path.lastIndexOf('/') + 1);
        if (file_name == null) {
            Log.d(TAG, "startTffMovie() failed. file_name == null, rstCode=3");
            return 3;
        }
        // Send movie play message.
        ClientApplication.getInstance().udpService.sendMoviePlay2(playType, ip, file_name);
        Log.d(TAG, "startTffMovie() exit.");
        return 0;
    }

    /**
     * Returns 1 when the path or current address is null or empty, 2 when the file server fails,
     * and 0 once the document command is sent. The page numbers are passed through unchanged, and
     * the name is taken from the path the same way startTffMovie2 does.
     */
    public int startTffDocument2(String path, long currentPage, long totalPage) {
        String ip = DeviceManager.currentIp;
        if (path != null && path.length() >= 1 && ip != null && ip.length() >= 1) {
            boolean serverStarted = WebServerManager.getInstance().startFileServer(path);
            if (serverStarted) {
                String file_name = path.substring(path.lastIndexOf('/') + 1);
                if (file_name != null) {
                    // Send document play message.
                    ClientApplication.getInstance().udpService.sendDocumentPlay2(ip, file_name, currentPage, totalPage);
                    Log.e(TAG, "startTffDocument() exit.");
                    return 0;
                }
                Log.e(TAG, "startTffDocument() failed. file_name == null, rstCode=3");
                return 3;
            }
            Log.e(TAG, "startTffDocument() call startServer(path) failed. rstCode=2");
            return 2;
        }
        Log.e(TAG, "startTffDocument() failed. path == null "
                + "|| path.length() < 1 || ip == null || ip.length() < 1. rstCode=1");
        return 1;
    }

    /**
     * Stops only the snapshot server, not the file server, and returns 0 in every case.
     */
    public int stopTffServer() {
        WebServerManager.getInstance().stopSnapshotServer();
        return 0;
    }

    /**
     * Returns 1 without an address and 2 if the snapshot server fails to start with the listener.
     * The server is started before the snapshot command goes out, so a failed start means no
     * command is sent.
     */
    public int startTffSnapshot2(int cameraIndex, SnapshotListener snapshotListener) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "startTffSnapshot() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }
        boolean serverStarted = WebServerManager.getInstance().startSnapshotServer(snapshotListener);
        if (!serverStarted) {
            Log.e(TAG, "startTffSnapshot() call startSnapServer(snapshotListener) "
                    + "failed. serverStartedSuccess=" + serverStarted
                    + ",snapshotListener=" + snapshotListener);
            return 2;
        }
        ClientApplication.getInstance().udpService.sendSnapshotCmd(ip, cameraIndex);
        return 0;
    }

    /**
     * A type of 0 lowers the volume and 1 raises it, passing 0 to sendMovieVolAdd; any other value
     * sends nothing and is only logged.
     */
    public void setMediaVolume(int type) {
        Log.e(TAG, "setMediaVol() enter. type=" + type);
        if (type == 0) {
            ClientApplication.getInstance().udpService.sendMovieVolsub();
        } else {
            int i = 1;
            if (i == type) {
                ClientApplication.getInstance().udpService.sendMovieVolAdd(0);
            }
        }
        Log.e(TAG,"setMediaVol() exit.");
    }

    /**
     * Passes the progress value to sendMoviePos unchanged, without checking the address.
     */
    public void setMediaProgress2(int currentProgress) {
        Log.e(TAG, "seekMediaProgress() enter. progress=" + currentProgress);
        ClientApplication.getInstance().udpService.sendMoviePos(currentProgress);
        Log.e(TAG, "seekMediaProgress() exit.");
    }

    /**
     * Sends the movie pause command without checking the current address.
     */
    public void pausePlay2() {
        Log.e(TAG, "pausePlay() enter.");
        ClientApplication.getInstance().udpService.sendMoviePause2();
        Log.e(TAG, "pausePlay() exit.");
    }

    /**
     * Sends the movie resume command without checking the current address.
     */
    public void resumePlay2() {
        Log.e(TAG, "resumePlay() enter.");
        ClientApplication.getInstance().udpService.sendMovieResume2();
        Log.e(TAG, "resumePlay() exit.");
    }

    /**
     * Returns 1 without an address and 2 for a null parent. Otherwise it inflates the
     * server-screen view, adds it to the parent, marks play and view state as 1, and hands the
     * view to the play controller before the play command is sent.
     */
    public int startServerScreenPlay2(LinearLayout parentLinearLayout) {
        String ip = DeviceManager.currentIp;
        if ((TextUtils.isEmpty(ip))) {
            Log.e(TAG, "startServerScreenPlay() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }

        if (null == parentLinearLayout) {
            Log.e(TAG, "startServerScreenPlay() failed, rstCode=" + 2
                    + ",cause by:(linearLayout == null)");
            return 2;
        }
        // With a null root, the inflated layout's own layout_ attributes are not applied; the view
        // gets the parent's default layout params when addView is called.
        RelativeLayout voiceConfigRLTLayout = (RelativeLayout) ((LayoutInflater) ClientApplication.getInstance()
                .getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.subview_server_screen, null);

        //把这个view添加父linearLayout中
        parentLinearLayout.addView(voiceConfigRLTLayout);
        DeviceManager.serverScreenPlayState = 1;
        DeviceManager.serverScreenViewState = 1;

        //保存起来，将此View传入 到mirrorPlayController
        ClientApplication.getInstance().udpService.getPlayController().initViews(voiceConfigRLTLayout);
        //发送发生播放的协议
        ClientApplication.getInstance().udpService.sendServerScreenPlay2(ip);
        return 0;
    }

    /**
     * Returns 1 without an address; otherwise it sends the stop command, stops the play
     * controller's thread, and resets both server-screen states to 0.
     */
    public int stopServerScreenPlay2() {
        String ip = DeviceManager.currentIp;
        if ((TextUtils.isEmpty(ip))) {
            Log.e(TAG, "stopServerScreenPlay() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }
        //结束播放服务
        ClientApplication.getInstance().udpService.sendServerScreenStop2(ip);
        //结束播放停止播放控制器
        ClientApplication.getInstance().udpService.getPlayController().stopThread2();
        DeviceManager.serverScreenPlayState = 0;
        DeviceManager.serverScreenViewState = 0;
        return 0;
    }

    /**
     * Returns 1 without an address; otherwise it passes the mode to the play controller unchanged
     * and returns 0.
     */
    public int setServerScreenPlayMode2(int mode) {
        String ip = DeviceManager.currentIp;
        if ((TextUtils.isEmpty(ip))) {
            Log.e(TAG, "setServerScreenPlayMode() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }

        ClientApplication.getInstance().udpService.getPlayController().setPlayMode(mode);
        return 0;
    }

    /**
     * Writes into the caller's array: index 0 gets the receiver's width and index 1 its height.
     * Returns 1 without an address, 2 for a null array or one shorter than 2, and longer arrays
     * keep their extra entries.
     */
    public int getReceiverScreenSize(int[] receiverScreenWH) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "procClickEvent() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }
        if (receiverScreenWH == null || receiverScreenWH.length < 2) {
            Log.e(TAG, "procClickEvent() failed, rstCode=" + 2
                    + ",cause by:(receiver_screen_wh == null || receiver_screen_wh.length < 2)");
            return 2;
        }

        receiverScreenWH[0] = DeviceManager.receiverScreenWidth;
        receiverScreenWH[1] = DeviceManager.receiverScreenHeight;
        return 0;
    }

    /**
     * Returns 1 without an address; otherwise it passes x and y to the play controller's
     * setPaintStyle and returns 0.
     */
    public int setServerMarkingPan(int x, int y) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "setServerScreenPlayMarkingPan() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }

        ClientApplication.getInstance().udpService.getPlayController().setPaintStyle(x, y);
        return 0;
    }

    public String getServerIp() {
        // Returns the mobile device name from DeviceManager, not an address read from the network.
        return DeviceManager.getMobileDeviceName();
    }

    /**
     * Returns 1 when no address is set, and 0 otherwise.
     */
    public int sendClientExtendCmd2(byte[] extendCmd, int startIndex, int length) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "sendClientExtendCmd() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }

        return 0;
    }

    /**
     * Returns 1 without an address, 2 for a null listener, and 0 otherwise.
     */
    public int registerServerExtendCmd2(ExtendCmdListener listener) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "registerServerExtendCmd() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }
        if (listener == null) {
            Log.e(TAG, "registerServerExtendCmd() failed, rstCode=" + 2
                    + ",cause by:(listener == null)");
            return 2;
        }
       //暂不实现监听
        return 0;
    }

    /**
     * Forwards every field unchanged and does not check the current address.
     */
    public void sendRawInputEvent(byte action, int x, int y,
                                  int pressure, int size, int metaState, int deviceId) {
        //发送坐标点信息
        ClientApplication.getInstance().udpService.sendSmallBallUiEventCmd2(
                action, x, y, pressure, size, metaState, deviceId);
    }

    /**
     * Returns quietly without an address; the two trailing arguments are always 0.
     */
    public void sendRemoteKey(int keyCode) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        //发送操控的按键信息，和keyCode，比如点击的音量加，音量按键信息
        ClientApplication.getInstance().udpService.sendServerScreenRemote(ip, keyCode, 0, 0);
    }

    /**
     * Forwards the focus point and scale factor without checking the address.
     */
    public void sendScaleEvent(float x, float y, float scaleValue) {
        //发送放大缩小的事件
        ClientApplication.getInstance().udpService.sendPhotoMotion(x, y, scaleValue);
    }

    /**
     * Reports false when no address is set; otherwise it returns the play controller's draw-mode
     * flag.
     */
    public boolean hasPaintLine2() {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "hasPaintLine() failed, rstCode=false,cause by:ip=" + ip);
            return false;
        }
        return ClientApplication.getInstance().udpService.getPlayController().isDrawMode();
    }

    /**
     * Returns 1 without an address; otherwise it hands the point to the play controller's
     * sendClick.
     */
    public int procClickEvent2(float x, float y) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            Log.e(TAG, "procClickEvent() failed, rstCode=1,cause by:ip=" + ip);
            return 1;
        }
        ClientApplication.getInstance().udpService.getPlayController().sendClick(x, y);
        return 0;
    }


    /**
     * Returns quietly without an address; otherwise it sends the remote-control start command with
     * a second argument of 0.
     */
    public void startRemoteControl() {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        //开始遥控服务
        ClientApplication.getInstance().udpService.sendRemoteControlStart2(ip, 0);
    }

    /**
     * Ignores null or empty names; the preference write happens while devNameLock is held, so it
     * is serialized with other holders of that lock.
     */
    public void setDevName(String devname) {
        if (TextUtils.isEmpty(devname)) {
            return;
        }

        DeviceManager.devNameLock.lock();
        PreferenceStore.put("spkey_mobile_devname", devname);
        DeviceManager.devNameLock.unlock();
    }

    /**
     * Looks the name up in DeviceManager by address; the local variable holds that name even
     * though it is called devIp.
     */
    public String getDevName2(String ip) {
        Log.d(TAG, "getDevName() enter.");
        //获取作为设备描述
        String devIp = DeviceManager.getDeviceName(ip);
        Log.d(TAG, "getDevName() devName=" + devIp);
        return devIp;
    }

    /**
     * Returns quietly without an address; otherwise it sends the name as a start-app command.
     */
    public void setPlayerSource(String name) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        ClientApplication.getInstance().udpService.sendStartApp(ip, name);
    }

    /**
     * The address is only checked here; the event value is the only thing passed to the service.
     */
    public void sendEventValue(int event) {
        String ip = DeviceManager.currentIp;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        ClientApplication.getInstance().udpService.sendPullplayDialog2(event);
    }

    /**
     * An oper of 0 sends play with both the current address and devIp; any other value sends stop
     * with the current address only.
     */
    public void sendDevCmd(String devIp, int oper) {
        if (oper == 0) { //发送投屏命令
            ClientApplication.getInstance().udpService.sendCameraPhotoPlay2(DeviceManager.currentIp, devIp);
        } else { //发送停止投屏命令
            ClientApplication.getInstance().udpService.sendCameraPhotoStop2(DeviceManager.currentIp);
        }
    }

    /**
     * Fills the network fields in DeviceManager: defaultDevName gets the SSID, lastDevName gets
     * the dotted local address, and localIpSuffix gets its last octet.
     */
    public void updateDataWhenWifiConnected2(Context context) {
        Log.e(TAG, "updateDataWhenWifiConnected() enter.");
        // WifiManager returns the address as an int, which intToIp turns into dotted text.
        String localIPAddress = intToIp(((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress());
        String wifiSsid = queryWifiSsid(context);
        DeviceManager.defaultDevName = wifiSsid;
        //填入数据
        DeviceManager.lastDevName = localIPAddress == null ? wifiSsid : localIPAddress;
        if (null != DeviceManager.lastDevName) {
            int lastIndexOf = DeviceManager.lastDevName.lastIndexOf(".");
            DeviceManager.localIpSuffix = Integer.parseInt(DeviceManager.lastDevName.substring(lastIndexOf + 1));
        }
        Log.e(TAG, "updateDataWhenWifiConnected() exit. GlobalData.CURRENT_WIFI_SSID=" + DeviceManager.defaultDevName + ","
                + "GlobalData.LOCAL_IP=" + DeviceManager.lastDevName
                + ",GlobalData.LOCAL_IP_SUFFIX=" + DeviceManager.localIpSuffix);
    }

    /**
     * Clears the SSID, the known devices and the selected address, so methods that check currentIp
     * will then fail fast.
     */
    public void updateDataWhenWifiDisconnected2() {
        Log.e(TAG, "updateDataWhenWifiDisconnected() enter.");
        DeviceManager.defaultDevName = null;
        DeviceManager.clearDevices();
        DeviceManager.setCurrentSelectedIp(null);
        Log.e(TAG, "updateDataWhenWifiDisconnected() exit.");
    }

    /**
     * Returns the SSID that updateDataWhenWifiConnected2 stored, or null after a disconnect.
     */
    public String getCurrentWifiSsid() {
        Log.e(TAG, "getWifiSsid() enter. wifiSsid=" + DeviceManager.defaultDevName);
        return DeviceManager.defaultDevName;
    }

    /**
     * Does nothing when the UDP service has not been created yet. In mode 0 it starts a connection
     * check; in any other mode it hands 0 to GlobalData.waitForSend.
     */
    public void scanDevices2() {
        //获取udp服务，查询设备
        if (ClientApplication.getInstance().udpService == null) {
            Log.d(TAG, "scanDevices() failed, ClientApplication.getInstance().udpService == null");
            return;
        }

        if (GlobalData.getSelectedMode() == 0) {
            Log.e("broadcast_debug", "scanDevices() before call udpService.getDeviceList()");
            //尝试去连接
            ClientApplication.getInstance().udpService.startConnectCheck();
        } else {
            GlobalData.waitForSend(0);
        }

        Log.d(TAG, "scanDevices() exit.");
    }

    /**
     * Any running session is stopped and the current receiver disconnected before the new one is
     * set up. Text that is a valid IPv4 address is used directly with an empty pin; any other text
     * is treated as a pin code.
     */
    public void connectDevice(String ipOrPinCode) {
        //如果服务，是已经存在，先停止。
        if (!AppStatusManager.isFree()) {
            //先发送停止命令，再去设置session
            ClientApplication.getInstance().udpService.sendStopAllNotify2(AppStatusManager.getIpAddress());
        }

        //先注销，原来连接的ip服务
        ClientApplication.getInstance().udpService.sendDevDisconnectNoReply(DeviceManager.currentIp);
        if (!GlobalData.isValidIpv4(ipOrPinCode)) {
            byte[] pinBytes = new byte[8];
            byte[] bytes = ipOrPinCode.getBytes();
            // Copies at most 8 bytes of the pin and leaves the rest zero: "1234" fills four bytes
            // and pads with four zeros, while "123456789" keeps only "12345678".
            System.arraycopy(bytes, 0, pinBytes, 0, bytes.length > 8 ? 8 : bytes.length);
            //获取存在可管理服务
            Collection<DeviceInfo> allDevices = DeviceManager.getDeviceInfos();
            // The address decoded from the pin text is the fallback; a known device with a
            // matching pin replaces it.
            String ip = IpCodec.decodeIp(ipOrPinCode);
            //按pin码查找已存在的设备
            for (DeviceInfo device : allDevices) {
                if (device.isUsePinCode == 1) {
                    if (ByteUtils.bytesEqual(device.pincodeBytes, pinBytes)) {
                        Log.e("Pincode", "pincode matched, ip already exist, ip = " + device.ip);
                        ip = device.ip;
                        break;
                    }
                }
            }
            //准备创建会话连接服务。
            ClientApplication.getInstance().udpService.prepareSession(DeviceManager.currentIp, ip);
            // The original pin text, not the 8-byte copy, is passed along with the chosen address.
            ClientApplication.getInstance().udpService.openTcpSocketAndTryConnect2(ip, ipOrPinCode);
            return;
        }

        //准备创建会话连接服务。
        ClientApplication.getInstance().udpService.prepareSession(DeviceManager.currentIp, ipOrPinCode);
        //打开tcp连接
        ClientApplication.getInstance().udpService.openTcpSocketAndTryConnect2(ipOrPinCode, "");
    }

    /**
     * Returns what DeviceManager.getDeviceInfos returns.
     */
    public Collection<DeviceInfo> getDeviceList() {
        //获取所有设备信息
        return DeviceManager.getDeviceInfos();
    }

    /**
     * Maps the app status to a number: free 0, mirror 1, video 2, music 3, photo 4, any other
     * playing state 10, any stopping state 11, otherwise 0. The exact statuses are tested before
     * the broader isPlayingAny and isStoppingAny, so each gets its own code.
     */
    public int getMirrorStatus2() {
        AppStatusManager.EnumAppStatus la = AppStatusManager.getStatus();
        Log.e(TAG, "getMirrorStatus() enter. appStatus=" + la);
        int ret;
        if (AppStatusManager.EnumAppStatus.free == la) { //空闲模式
            ret = 0;
        } else if (AppStatusManager.EnumAppStatus.played_mirror == la) { //电视镜像模式
            ret = 1;
        } else if (AppStatusManager.EnumAppStatus.played_video == la) { //电视视屏模式
            ret = 2;
        } else if (AppStatusManager.EnumAppStatus.played_music == la) { //电视音乐模式
            ret = 3;
        } else if (AppStatusManager.EnumAppStatus.played_photo == la) { //电视图片模式
            ret = 4;
        } else if (AppStatusManager.isPlayingAny()) {
            ret = 10;
        } else if (AppStatusManager.isStoppingAny()) {
            ret = 11;
        } else {
            ret = 0;
        }
        Log.e(TAG, "getMirrorStatus() exit.");
        return ret;
    }

    /**
     * Prepares the session first. A compatibleId of 6 or more opens a TCP connection, 5 sends a
     * connect request that expects a reply, and lower values send nothing further. In every case
     * the device's address becomes the selected one.
     */
    public void connect2(DeviceInfo info) {
        //获取ip，并创建udp会话连接，然后创建tcp连接
        Log.d(TAG, "connect() enter. before call manualSendMobileDevConnect() ip=" + info.ip);
        String ip = info.ip;
        byte compatibleId = info.compatibleId;
        ClientApplication.getInstance().udpService.prepareSession(DeviceManager.currentIp, ip);
        if (compatibleId >= 6) {
            ClientApplication.getInstance().udpService.openTcpSocketAndTryConnect2(ip, "");
        } else if (compatibleId >= 5) {
            ClientApplication.getInstance().udpService.sendConnectNeedReply(ip, 1);
        }
        DeviceManager.setCurrentSelectedIp(ip);
        Log.d(TAG, "connect() exit. after call manualSendMobileDevConnect() ip=" + info.ip);
    }

    /**
     * An empty address skips everything. Otherwise it stops any running session, sends the
     * disconnect, blocks the calling thread for 100 ms, and then prepares the session with this
     * address and an empty second argument.
     */
    public void disconnect2(String ip) {
        Log.d(TAG, "disconnect() enter.before call manualSendMobileDevDisonnect() ip=" + ip);
        if (!TextUtils.isEmpty(ip)) {
            if (!AppStatusManager.isFree()) {
                //发送停止命令
                ClientApplication.getInstance().udpService.sendStopAllNotify2(AppStatusManager.getIpAddress());
            }
            //发送断开连接，销毁可管理服务
            ClientApplication.getInstance().udpService.sendDevDisconnectNoReply(ip);
            SystemClock.sleep(100);
            ClientApplication.getInstance().udpService.prepareSession(ip, "");
        }

        Log.d(TAG, "disconnect() exit.after call manualSendMobileDevDisonnect() ip=" + ip);
    }

    /**
     * Sends the volume with the current address and does not check whether that address is empty.
     */
    public void setServerVolume(int volume) {
        String ip = DeviceManager.currentIp;
        // 开启
        ClientApplication.getInstance().udpService.sendStartApp2(ip, volume);
    }

    /**
     * True only when DeviceManager holds an entry for the address.
     */
    public boolean hasDevice(String ip) {
        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(ip);
        Log.e(TAG, "isDeviceExisted() enter. ip=" + ip);
        if (deviceInfo == null) {
            Log.e(TAG, "isDeviceExisted(), device is not exist. deviceInfo == null, rstCode=1");
            return false;
        }else {
            return true;
        }
    }

    /**
     * Checks run in order and the first failure decides the result: 1 unknown device, 2 either
     * SSID null, 3 SSIDs differ, 4 either name null, 5 names differ, 0 all match. For example, a
     * known device on the same SSID named "TV" but asked about as "Tv" returns 5, because equals
     * is case-sensitive.
     */
    public int isDeviceExisted2(String ip, String wifiSsid, String devName) {
        String curWifiSsid = DeviceManager.defaultDevName;
        DeviceInfo deviceInfo = DeviceManager.getDeviceInfo(ip);
        Log.e(TAG, "isDeviceExisted() enter. ip=" + ip + "; wifiSsid=" + wifiSsid + "; devName=" + devName + "; curWifSsid=" + curWifiSsid);
        if (deviceInfo == null) {
            Log.e(TAG, "isDeviceExisted(), device is not exist. deviceInfo == null, rstCode=" + 1);
            return 1;
        } else if (wifiSsid == null || curWifiSsid == null) {
            Log.e(TAG, "isDeviceExisted(), device is not exist. wifiSsid == null ||"
                    + "curWifSsid == null, rstCode=" + 2);
            return 2;
        } else if (!wifiSsid.equals(curWifiSsid)) {
            Log.e(TAG, "isDeviceExisted(), device is not exist. !wifiSsid.equals(curWifSsid), rstCode=" + 3);
            return 3;
        } else {
            String curDevName = deviceInfo.devname;
            Log.e(TAG, "isDeviceExisted() curDevName=" + curDevName);
            if (curDevName == null || devName == null) {
                Log.e(TAG, "isDeviceExisted(), device is not exist. curDevName == null || devName == null, rstCode=" + 4);
                return 4;
            } else if (!curDevName.equals(devName)) {
                Log.e(TAG, "isDeviceExisted(), device is not exist. !curDevName.equals(devName), rstCode=" + 5);
                return 5;
            } else {
                Log.e(TAG, "isDeviceExisted() exit.");
                return 0;
            }
        }
    }

    /**
     * Returns quietly without an address; otherwise it sends the message text as an input command.
     */
    public void sendExtendMessage(String message) {
        String ip = DeviceManager.currentIp;
        if ((TextUtils.isEmpty(ip))) {
            return;
        }
        ClientApplication.getInstance().udpService.sendInputCmd2(ip, message);
    }

    //设置投屏界面
    public void setProjectionResultData2(Intent data) {
        // Hands the Intent to the UDP service unchanged; it is logged both before and after.
        Log.e(TAG, "setProjectionResultData() enter. data=" + data);
        ClientApplication.getInstance().udpService.setProjectionIntent(data);
        Log.e(TAG, "setProjectionResultData() exit. data=" + data);
    }

    /**
     * Does nothing before the UDP service exists; otherwise video recording is stopped before the
     * media projection.
     */
    public void stopMediaProjection2() {
        Log.d(TAG, "stopMediaProjection() enter.");
        if (ClientApplication.getInstance().udpService != null) {
            ClientApplication.getInstance().udpService.stopVideoRecord();
            ClientApplication.getInstance().udpService.stopMediaProjection();
        }
        Log.d(TAG, "stopMediaProjection() exit.");
    }

    public void setLocalDevice(String localDeviceInfo, String pinCode) {
        // The pin is stored in DeviceManager.tipText before the check command is sent.
        DeviceManager.tipText = pinCode;
        //发送校验信息
        ClientApplication.getInstance().udpService.sendCheckPincode2ConnectCmd2(localDeviceInfo, pinCode);
    }

    public void setDeviceNames(List<String> nameList) {
        // Stores the caller's list itself, so later changes to that list are seen through
        // DeviceManager.connectedIpPool. An app-list request follows only when an address is set.
        DeviceManager.connectedIpPool = nameList;
        String ip = DeviceManager.currentIp;
        if (!TextUtils.isEmpty(ip)) {
            ClientApplication.getInstance().udpService.sendGetApps2(ip);
        }
    }

    /**
     * Updates the click and throttle state from the event, then builds the packet and sends it
     * while the buffer lock is held.
     */
    public void sendTouchEvent(MotionEvent event, int width, int height) {
        int action = event.getAction();
        int actionMasked = event.getActionMasked();
        int pointerCount = event.getPointerCount();
        if (action == MotionEvent.ACTION_MOVE) {
            isClick = false;
            // A move arriving 40 ms or less after the last sent move is dropped before the buffer
            // is touched: one sent at 1000 ms means a move at 1030 ms returns here, while one at
            // 1041 ms is sent.
            if (SystemClock.uptimeMillis() - lastMoveTime <= 40) {
                return;
            }
            lastMoveTime = SystemClock.uptimeMillis();
        } else if (action == MotionEvent.ACTION_DOWN) {
            downTime = SystemClock.uptimeMillis();
            downX = event.getX(0);
            downY = event.getY(0);
            isClick = false;
        } else if (action == MotionEvent.ACTION_UP) {
            // A click needs the lift within 400 ms and less than 10 pixels of travel on each axis:
            // down at (100, 100) and up 250 ms later at (105, 103) counts, while an up at (112,
            // 100) does not.
            if (SystemClock.uptimeMillis() - downTime <= 400 && Math.abs(event.getX(0) - downX) < 10 && Math.abs(event.getY(0) - downY) < 10 ) {
                isClick = true;
            }
        }

        bManualPhotoStreamBuffLock.lock();
        // In mode 2, byte 0 is 1 and a click reports 0 pointers; any other mode sets byte 0 to 2
        // and always reports the real pointer count.
        if (this.touchMode == 2) {
            bManualPhotoStreamBuff[0] = 1;
            if (isClick) {
                bManualPhotoStreamBuff[61] = 0;
            } else {
                bManualPhotoStreamBuff[61] = (byte) pointerCount;
            }
        } else {
            bManualPhotoStreamBuff[0] = 2;
            bManualPhotoStreamBuff[61] = (byte) pointerCount;
        }
        bManualPhotoStreamBuff[62] = (byte) this.touchMode;
        // The 4 bytes that ByteUtils.emptyBytes makes from the action are written twice, into
        // bytes 63 to 66 and 67 to 70.
        byte[] emptyBytes = ByteUtils.emptyBytes(action);
        System.arraycopy(emptyBytes, 0, bManualPhotoStreamBuff, 63, 4);
        System.arraycopy(emptyBytes, 0, bManualPhotoStreamBuff, 67, 4);
        bManualPhotoStreamBuff[71] = (byte) this.touchMode;
        // At most ten pointers are encoded. Slot i spans bytes 6i+1 to 6i+6: masked action,
        // pointer index, then x and y as low byte followed by high byte.
        for (int i = 0; i <= pointerCount - 1 && i < 10; i++) {
            bManualPhotoStreamBuff[(i * 6) + 1] = (byte) ((actionMasked));
            bManualPhotoStreamBuff[(i * 6) + 2] = (byte) ((i));
            int horizontal = (int) event.getX(i);//X坐标
            int vertical = (int) event.getY(i);//Y坐标
            // Scales to a 1920 by 1080 space: with a width of 1080, x 540 becomes 960; with a
            // height of 2340, y 1170 becomes 540. A width or height of 0 makes this division throw
            // ArithmeticException.
            int scaledX = (horizontal * 1920) / width;
            int scaledY = (vertical * 1080) / height;
            if (this.touchMode == 2) {
                // Each coordinate keeps only its low 16 bits, split into two bytes with the low
                // byte first.
                bManualPhotoStreamBuff[(i * 6) + 3] = (byte) (horizontal & 255);
                bManualPhotoStreamBuff[(i * 6) + 3 + 1] = (byte) ((horizontal >> 8) & 255);
            } else {
                bManualPhotoStreamBuff[(i * 6) + 3] = (byte) (scaledX & 255);
                bManualPhotoStreamBuff[(i * 6) + 3 + 1] = (byte) ((scaledX >> 8) & 255);
            }
            if (this.touchMode == 2) {
                bManualPhotoStreamBuff[(i * 6) + 5] = (byte) (vertical & 255);
                bManualPhotoStreamBuff[(i * 6) + 5 + 1] = (byte) ((vertical >> 8) & 255);
            } else {
                bManualPhotoStreamBuff[(i * 6) + 5] = (byte) (scaledY & 255);
                bManualPhotoStreamBuff[(i * 6) + 5 + 1] = (byte) ((scaledY >> 8) & 255);
            }
        }
        //发送投屏包帧
        ClientApplication.getInstance().udpService.sendPhotoData(DeviceManager.currentIp, bManualPhotoStreamBuff);
        bManualPhotoStreamBuffLock.unlock();
    }

    /**
     * An oper of 13 first sends microphone status 1. An oper of 1 refreshes the last-active time,
     * sets cameraStopFlag, and copies the current address into defaultIp under
     * AppStatusManager.lock. Every oper then sends a camera status change.
     */
    public void setPlayMode(int oper) {
        if (oper == 13) {
            ClientApplication.getInstance().udpService.sendMicrophoneStatus(DeviceManager.currentIp, 1);
        } else if (oper == 1) {
            ClientApplication.getInstance().udpService.updateLastActiveTime();
            DeviceManager.cameraStopFlag = 1;
            String ip = DeviceManager.currentIp;
            AppStatusManager.lock.lock();
            DeviceManager.defaultIp = ip;
            AppStatusManager.lock.unlock();
        }

        ClientApplication.getInstance().udpService.sendCameraStatusChange2(DeviceManager.currentIp, oper);
    }

    /**
     * Clears only the device table; the SSID and selected address are left as they are.
     */
    public void resetGlobalData() {
        DeviceManager.clearDevices();
    }

    public final String queryWifiSsid(Context context) {
        String ssid = "unknown id";
        // API 28 and levels up to 26 read WifiManager's SSID, API 27 uses the active network's
        // extra info when connected, and any other level keeps the "unknown id" default.
        if (Build.VERSION.SDK_INT == 28 || Build.VERSION.SDK_INT <= 26) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = wifiManager.getConnectionInfo().getSSID();
        } else if (Build.VERSION.SDK_INT == 27) {
            ConnectivityManager connManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getExtraInfo() != null) {
                ssid = activeNetworkInfo.getExtraInfo();
            }
        }
        // WifiManager wraps SSIDs in double quotes, so "\"Home\"" becomes Home.
        return ssid.replace("\"", "");
    }

    public final String intToIp(int ipAddress) {
        return (ipAddress & 255) + "." + ((ipAddress >> 8) & 255) + "." + ((ipAddress >> 16) & 255) + "." + (ipAddress >> 24 & 255);
    }

}
