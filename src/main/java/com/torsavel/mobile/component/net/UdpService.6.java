package com.torsavel.mobile.component.net;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import cmd.CmdInfo;
import cmd.TouchPacket;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.play.MirrorScreenController;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.ui.activity.MainActivityNew;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.Noop;
import com.torsavel.mobile.utils.PreferenceStore;
import core.ServiceHolder;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import app.state.CmdPool;
import app.state.DeviceManager;
import app.state.GlobalData;

@NBSInstrumented
public class UdpService extends Service {
    public static final String TAG;
    public static Lock cmdLock;
    public static BlockingQueue<CmdInfo> sendCmdQueue;
    public static BlockingQueue<CmdInfo> devConnectCmdQueue;
    public static BlockingQueue<CmdInfo> pendingQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static BlockingQueue<TouchPacket> eventQueue;
    public static volatile long lastActiveTime;
    public int moviePosition;
    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;
    public int mediaState;
    public WindowManager windowManager;
    public RelativeLayout overlayLayout;
    public int extraState;
    public WindowManager.LayoutParams layoutParams;
    /*********建立socket接收端和发送端**************/
    public DatagramSocket controlSocket;
    public DatagramSocket cmdSocket;
    public DatagramSocket broadcastSocket;
    public DatagramSocket audioSocket;
    public DatagramSocket heartbeatSocket;
    public DatagramSocket heartBeatSocket;
    public DatagramSocket broadcastIpSocket;
    public DatagramSocket cmdReceiveSocket;
    public DatagramSocket photoSocket;
    public DatagramSocket discoverSocket;
    public DatagramSocket broadcastSendSocket;
    public DatagramSocket ackSocket;
    public DatagramSocket extraSocket;
    public final IBinder binder = new LocalBinder();
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();
    public boolean running = true;
    public short cmdCode102 = 102;
    public short cmdCode103 = 103;
    public short cmdCode104 = 104;
    public short cmdCode105 = 105;
    public short cmdIndex = 105;
    public MirrorScreenController playController = new MirrorScreenController();
    public VideoRecordThread videoRecordThread = new VideoRecordThread();
    public Lock stateLock;
    public int microphoneStatus;
    public String pincode;
    public ClientCmdTcpManager cmdTcpManager;
    public HeartbeatConnection heartbeatTcpManager;
    public float scaleFactor;

    /**
     * Every 3 seconds a one-way heartbeat goes to the current device while the service runs,
     * except when the selected mode is 1.
     */
    public class PeriodicCheckThread extends Thread {

        @Override
        public void run() {
            while (UdpService.isRunning(UdpService.this)) {
                SystemClock.sleep(3000L);
                if (1 == GlobalData.getSelectedMode()) {
                    continue;
                }
                UdpService.this.sendHeartBeatNoReply(DeviceManager.currentIp);
            }
        }
    }

    public class HeartbeatReceiver extends Thread {

        @Override
        public void run() {
            super.run();
            // Heartbeat datagrams are at most 4 bytes; longer ones are truncated, and the content
            // is not read, since getting a packet at all is the signal.
            byte[] recvBuf = new byte[4];
            DatagramPacket recvPacket = new DatagramPacket(recvBuf, 4);
            while (UdpService.isRunning(UdpService.this)) {
                try {
                    UdpService.getHeartbeatReceiveSocket(UdpService.this).receive(recvPacket);
                } catch (IOException e) {
                    Log.e(UdpService.getTag(),
                            "UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e="
                            + e.getMessage());
                    e.printStackTrace();
                    // A receive error does not stop the loop; it logs and waits again for as long
                    // as the service is running.
                    continue;
                }
                recvPacket.getData();
                UdpService.this.onHeartbeatReceived();
            }
        }
    }

    public class LocalBinder extends Binder {}

    /**
     * The value of each type must match the subType numbers used in the stop command.
     */
    public enum EnumMovieType {
        nothing(0),
        video(1),
        music(2),
        photo(3);

        public int value;

        EnumMovieType(int value) {
            this.value = value;
        }
    }

    // Sends the command and waits up to 3 seconds for a reply carrying the same command index
    public CmdInfo block3SecondsAfterSendCmd(CmdInfo cmdInfo, BlockingQueue<CmdInfo> queue) {
        short sendIndex = cmdInfo.cmdIndex;
        try {
            // If the put is interrupted the command never went out, so it goes back to the pool
            // and null is returned, the same as a timeout.
            sendCmdQueue.put(cmdInfo);
        } catch (InterruptedException e) {
            e.printStackTrace();
            CmdPool.recycle(cmdInfo);
            return null;
        }
        try {
            Log.w(TAG,
                    "block3SecondsAfterSendCmd() info: block-start: block until received reply or  deal_cmd_queue.poll timeout ------");
            // Budget for the whole wait is 3000 ms; each empty or mismatched poll subtracts its
            // own elapsed time, so stale replies cannot stretch the total wait beyond about 3
            // seconds.
            long timeout = 3000L;
            while (timeout > 0L) {
                long startTime = System.currentTimeMillis();
                CmdInfo reply = queue.poll(timeout, TimeUnit.MILLISECONDS);
                if (reply == null) {
                    timeout -= System.currentTimeMillis() - startTime;
                    continue;
                }
                Log.w(TAG, "block3SecondsAfterSendCmd() info: block-stop: cmdInfo.result = " + reply.result);
                // A reply for an older command can still be in the queue; it is recycled and the
                // wait goes on, so only a reply whose index equals the sent index is returned.
                if (reply.cmdIndex != sendIndex) {
                    Log.w(TAG,
                            "block3SecondsAfterSendCmd() info: block-ing: receive cmdIndex=" + reply.cmdIndex
                            + ",send cmdIndex=" + sendIndex);
                    CmdPool.recycle(reply);
                    timeout -= System.currentTimeMillis() - startTime;
                    continue;
                }
                Log.w(TAG,
                        "block3SecondsAfterSendCmd() info: block-stop: tag_cmd_excute=0,receive cmdInfo=" + reply);
                return reply;
            }
            return null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The position is stored before command 33 is sent, so the sender can read moviePosition when
     * it builds the packet.
     */
    public void sendMoviePos(int pos) {
        moviePosition = pos;
        Log.i(TAG, "sendMoviePos() AppStatus=" + AppStatusManager.getStatus());
        sendSimpleCmd((short) 33);
    }

    public void stopMediaProjection() {
        LogHelper.logDebug("mediaProjection.stop()");
        MediaProjection projection = mediaProjection;
        if (projection != null) {
            projection.stop();
            mediaProjection = null;
        }
    }

    public void dealMovieStop(CmdInfo cmdInfo) {
        int stopType = cmdInfo.arg;
        Log.e(TAG, "dealMovieStop enter,stop_type=" + stopType + "; AppStatus=" + AppStatusManager.getStatus());
        // Stop type 101 only ends playback when the current app state matches the media type in
        // subType; a mismatch returns without touching the UI or the state.
        if (101 == stopType) {
            if (AppStatusManager.isVideoStatus() && cmdInfo.subType == EnumMovieType.video.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_video);
            } else if (AppStatusManager.isMusicStatus() && cmdInfo.subType == EnumMovieType.music.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_music);
            } else if (AppStatusManager.isPhotoStatus() && cmdInfo.subType == EnumMovieType.photo.value) {
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_photo);
            } else {
                return;
            }
            Message message = Message.obtain();
            message.what = 4298;
            message.arg1 = 0;
            sendUiMessage(message);
            PlayStateManager.getInstance().stopPlay(TAG + " case What.STOP_MOVIE");
            Log.e(TAG,
                    "dealMovieStop accept CMD_MOVIE_STOP,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setAppStatusIP(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG,
                    "dealMovieStop accept CMD_MOVIE_STOP,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        } else {
            // Any other stop type is forwarded to the peer first and then ends playback whatever
            // the current state is.
            enqueueCmd(cmdInfo);
            Message message = Message.obtain();
            message.what = 4298;
            message.arg1 = 0;
            sendUiMessage(message);
            PlayStateManager.getInstance().stopPlay(TAG + " case What.STOP_MOVIE");
            Log.e(TAG, "dealMovieStop exit,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setAppStatusIP(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMovieStop exit,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        }
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        final DisplayMetrics metrics = new DisplayMetrics();
        // Screen metrics are read again on a rotation or resize; mediaState holds the usable
        // height, without the navigation bar.
        WindowManager mWinManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
        mWinManager.getDefaultDisplay().getMetrics(metrics);
        Point point = new Point();
        mWinManager.getDefaultDisplay().getRealSize(point);
        mediaState = metrics.heightPixels;
        // layoutParams is only set when the overlay exists, so the check on it guards the
        // overlayLayout access; the overlay is moved back to y 0.
        if (layoutParams != null && overlayLayout.isShown()) {
            WindowManager.LayoutParams params = layoutParams;
            params.y = 0;
            windowManager.updateViewLayout(overlayLayout, params);
        }
    }

    @Override
    public void onCreate() {
        LogHelper.logCaller();
        super.onCreate();
        Log.d(TAG, "----onCreate----");
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager mWinManager = (WindowManager) getApplicationContext().getSystemService(Service.WINDOW_SERVICE);
        //获取屏幕尺寸，去除虚拟按键区
        mWinManager.getDefaultDisplay().getMetrics(metrics);
        Point point = new Point();
        mWinManager.getDefaultDisplay().getRealSize(point);
        mediaState = metrics.heightPixels;
        // Each socket is bound with address reuse before bind, so the same port can be bound
        // twice, once on the wildcard address and once on DeviceManager.defaultIpStr, such as
        // 6889, 6890, 6891, 6788 and 6787.
        try {
            controlSocket = new DatagramSocket(null);
            controlSocket.setReuseAddress(true);
            InetSocketAddress socketAddress = new InetSocketAddress(6889);
            controlSocket.bind(socketAddress);
            CmdSender sndThread = new CmdSender();
            sndThread.start();
            heartbeatSocket = new DatagramSocket(null);
            heartbeatSocket.setReuseAddress(true);
            InetSocketAddress socketAddress1 = new InetSocketAddress(DeviceManager.defaultIpStr, 6889);
            heartbeatSocket.bind(socketAddress1);
            UdpCmdReceiver CmdReceiver = new UdpCmdReceiver();
            CmdReceiver.start();
            cmdSocket = new DatagramSocket(null);
            cmdSocket.setReuseAddress(true);
            InetSocketAddress socketAddress2 = new InetSocketAddress(6890);
            cmdSocket.bind(socketAddress2);
            HeartbeatSender sndThreadA = new HeartbeatSender();
            sndThreadA.start();
            heartBeatSocket = new DatagramSocket(null);
            heartBeatSocket.setReuseAddress(true);
            InetSocketAddress socketAddress3 = new InetSocketAddress(DeviceManager.defaultIpStr, 6890);
            heartBeatSocket.bind(socketAddress3);
            HeartbeatListener rcvThreadA = new HeartbeatListener();
            rcvThreadA.start();
            broadcastSocket = new DatagramSocket(null);
            broadcastSocket.setReuseAddress(true);
            InetSocketAddress socketAddress4 = new InetSocketAddress(6891);
            broadcastSocket.bind(socketAddress4);
            // Broadcast must be enabled before sending to a broadcast address, or the send fails.
            broadcastSocket.setBroadcast(true);
            BroadcastSender sndThreadB = new BroadcastSender();
            sndThreadB.start();
            broadcastIpSocket = new DatagramSocket(null);
            broadcastIpSocket.setReuseAddress(true);
            InetSocketAddress socketAddress5 = new InetSocketAddress(DeviceManager.defaultIpStr, 6891);
            broadcastIpSocket.bind(socketAddress5);
            broadcastIpSocket.setBroadcast(true);
            BroadcastReceiver2 rcvThdB = new BroadcastReceiver2();
            rcvThdB.start();
            cmdReceiveSocket = new DatagramSocket(null);
            cmdReceiveSocket.setReuseAddress(true);
            InetSocketAddress socketAddress6 = new InetSocketAddress(DeviceManager.defaultIpStr, 6789);
            cmdReceiveSocket.bind(socketAddress6);
            MoviePosReceiver rcvThdC = new MoviePosReceiver();
            rcvThdC.start();
            audioSocket = new DatagramSocket(null);
            audioSocket.setReuseAddress(true);
            InetSocketAddress socketAddress7 = new InetSocketAddress(6788);
            audioSocket.bind(socketAddress7);
            PhotoScaleSender sendPhotoScale = new PhotoScaleSender();
            sendPhotoScale.start();
            photoSocket = new DatagramSocket(null);
            photoSocket.setReuseAddress(true);
            InetSocketAddress socketAddress8 = new InetSocketAddress(DeviceManager.defaultIpStr, 6788);
            photoSocket.bind(socketAddress8);
            PhotoScaleReceiver rcvPhotoScale = new PhotoScaleReceiver();
            rcvPhotoScale.start();
            discoverSocket = new DatagramSocket(null);
            discoverSocket.setReuseAddress(true);
            InetSocketAddress socketAddress9 = new InetSocketAddress(6787);
            discoverSocket.bind(socketAddress9);
            SendMobileDevConnectTakeThread sndThreadC = new SendMobileDevConnectTakeThread();
            sndThreadC.start();
            broadcastSendSocket = new DatagramSocket(null);
            broadcastSendSocket.setReuseAddress(true);
            InetSocketAddress socketAddress10 = new InetSocketAddress(6786);
            broadcastSendSocket.bind(socketAddress10);
            SmallBallSyncReceiver sndThrdD = new SmallBallSyncReceiver();
            sndThrdD.start();
            ackSocket = new DatagramSocket(null);
            ackSocket.setReuseAddress(true);
            InetSocketAddress socketAddress11 = new InetSocketAddress(6785);
            ackSocket.bind(socketAddress11);
            HeartbeatReceiver rcvThreadC = new HeartbeatReceiver();
            rcvThreadC.start();
            extraSocket = new DatagramSocket(null);
            extraSocket.setReuseAddress(true);
            InetSocketAddress socketAddress12 = new InetSocketAddress(DeviceManager.defaultIpStr, 6787);
            extraSocket.bind(socketAddress12);
            MobileDevConnectReceiver sndThrdE = new MobileDevConnectReceiver();
            sndThrdE.start();
            videoRecordThread.startThread2();
            playController.startThread3();
            DispatchCmdThread th1 = new DispatchCmdThread();
            th1.start();
            DealUnactiveCmdThread th2 = new DealUnactiveCmdThread();
            th2.start();
            HeartbeatTimeoutChecker th3 = new HeartbeatTimeoutChecker();
            th3.start();
            DeviceConnectTimeoutCheckThread th4 = new DeviceConnectTimeoutCheckThread();
            th4.start();
            SmallBallTimeoutChecker th5 = new SmallBallTimeoutChecker();
            th5.start();
            PeriodicCheckThread th8 = new PeriodicCheckThread();
            th8.start();
            AirMouseThread airMouseThread = new AirMouseThread();
            airMouseThread.start();
        } catch (SocketException ee) {
            ee.printStackTrace();
        }
        String last_str_ip = "";
        last_str_ip = PreferenceStore.getString7("spkey_last_play_ip");
        // If a previous session left a playback address, the device is told to stop everything and
        // to disconnect, so it is not left in a playing state.
        if (!last_str_ip.isEmpty() && !last_str_ip.equals("0.0.0.0")) {
            Log.e(TAG, "UdpService.oncreate() call sendStopAllNotify()");
            sendStopAllNotify2(last_str_ip);
            sendDevDisconnectNoReply(last_str_ip);
        }
        projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        int hasPermission = DeviceManager.updateFloatPermission();
        Log.e(TAG, "initIsNeedKeepScreenOn() hasPermission=" + hasPermission);
        // The overlay view is only created when updateFloatPermission returns 0.
        if (hasPermission == 0) {
            initOverlayView();
        }

        cmdTcpManager = new ClientCmdTcpManager();
        LogHelper.logErrorFormat("ClientCmdTcpThreadMgr", "init() enter.");
        heartbeatTcpManager = new HeartbeatConnection();
        Log.e("heartbeat_tcp", "init() enter.");

        volumeReceiver.register(this);

        Noop.doNothing();
    }

    @Override
    public void onDestroy() {
        LogHelper.logErrorFormat("lifecycle");
        Log.e(TAG, "----onDestroy----");
        VideoRecordThread recordThread = videoRecordThread;
        if (recordThread != null) {
            recordThread.release();
        }
        MirrorScreenController controller = playController;
        if (controller != null) {
            controller.release();
        }
        VolumeChangeReceiver receiver = volumeReceiver;
        unregisterReceiver(receiver);
        Noop.doNothing();
        // System.exit ends the whole process here, so super.onDestroy never runs and all worker
        // threads stop with it.
        System.exit(0);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogHelper.logCaller();
        // The running instance is put in ServiceHolder on each start so other components can reach
        // it.
        ServiceHolder.getInstance().udpService = this;
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 26 on, a foreground service needs a notification channel; the channel is made
        // before startForeground.
        if (sdkInt >= 26) {
            Log.e(TAG, "startForegroundForAndroid8() enter");
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
                    .createNotificationChannel(new NotificationChannel("channel_id", "channel_name",
                            NotificationManager.IMPORTANCE_DEFAULT));
            Notification.Builder builder = new Notification.Builder(this, "channel_id");
            builder.setContentTitle("" + getText(R.string.app_name) + getText(R.string.app_notification_service_running));
            builder.setContentText(null);
            builder.setContentIntent(null);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setLargeIcon(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_launcher));
            builder.setOngoing(false);
            builder.setAutoCancel(false);
            startForeground(99999, builder.build());
            Log.e(TAG, "startForegroundForAndroid8() exit");
        } else {
            Intent activityIntent = new Intent(getApplicationContext(), MainActivityNew.class);
            Context applicationContext;
            int pendingFlags;
            // This branch only runs below API 26, so the API 31 check is never true and
            // FLAG_ONE_SHOT is always used; the PendingIntent it builds is not used either.
            if (sdkInt >= 31) {
                applicationContext = getApplicationContext();
                pendingFlags = PendingIntent.FLAG_IMMUTABLE;
            } else {
                applicationContext = getApplicationContext();
                pendingFlags = PendingIntent.FLAG_ONE_SHOT;
            }
            PendingIntent.getActivity(applicationContext, 0, activityIntent, pendingFlags);
            // Both branches use notification id 99999, so restarts replace the same foreground
            // notification.
            startForeground(99999,
                    new NotificationCompat.Builder(this).setContentText("").setContentIntent(null).build());
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void dealCheckPincode2ConnectCmd(CmdInfo cmdInfo) {
        Log.i(TAG, "dealCheckPincode2ConnectCmd()  cmdId = " + cmdInfo.cmdId);
        String ip = cmdInfo.ip.toString();
        CmdInfo reply = blockTakeAfterSendCmd(cmdInfo, devConnectCmdQueue);
        Log.i(TAG, "dealCheckPincode2ConnectCmd blockTakeAfterSendCmd  cmdInfo = null is " + (reply == null));
        // Only result 1 counts as a correct pincode; a null reply, from timeout or interrupt, is
        // reported to the UI as a pincode error with arg1 2.
        if (reply != null && reply.result == 1) {
            sendDevConnectCmd(ip, 0);
        } else {
            Log.i(TAG, "dealCheckPincode2ConnectCmd  pincode is ERROR! ");
            Message message = Message.obtain();
            message.what = 4240;
            message.arg1 = 2;
            message.obj = ip;
            HandlerManager.getInstance().sendMessageDelayed(message, 0L);
        }
        // reply may be null here; CmdPool.recycle is then called with null.
        CmdPool.recycle(reply);
    }

    public void sendGetDeviceInfoCmd(String ip) {
        if (ip != null && !ip.equals("") && !ip.equals("0.0.0.0")) {
            if (1 == DeviceManager.getTagSupportTcp()) {
                if (cmdTcpManager == null || heartbeatTcpManager == null) {
                    Log.e(TAG,
                            "sendGetDeviceInfoCmd() failed, mClientCmdTcpThreadMgr=" + cmdTcpManager
                            + ",mClientHeartBeatTcpThreadMgr=" + heartbeatTcpManager);
                    return;
                }
                int cmdTcpConnected = ClientCmdTcpManager.getConnectState();
                int hbTcpConnected = HeartbeatConnection.getConnectState();
                Log.e(TAG,
                        "sendGetDeviceInfoCmd() ip=" + ip + ", cmdTcpConnected=" + cmdTcpConnected
                        + ", hbTcpConnected=" + hbTcpConnected);
                // Connect state 0 means the TCP link is down; each link is opened only when it is
                // down, so repeated calls do not reconnect links that are already up.
                if (cmdTcpConnected == 0) {
                    cmdTcpManager.connect(ip);
                }
                if (hbTcpConnected == 0) {
                    heartbeatTcpManager.connect(ip);
                }
                // Marks the peer as active just now, so the link has a full timeout window before
                // it is judged dead.
                lastActiveTime = System.currentTimeMillis();
            } else {
                Log.e(TAG, "sendGetDeviceInfoCmd() get_tag_support_tcp != 1, ip=" + ip);
            }
            CmdInfo cmdInfo = CmdPool.obtain();
            cmdInfo.cmdId = 48;
            cmdInfo.subType = 3;
            cmdInfo.cmdIndex = nextCmdIndex();
            StringBuilder sb = cmdInfo.ip;
            sb.delete(0, sb.length());
            cmdInfo.ip.append(ip);
            cmdInfo.arg = 2;
            try {
                // The device info request goes to replyQueue instead of being sent straight away;
                // on interrupt it goes back to the pool.
                replyQueue.put(cmdInfo);
            } catch (InterruptedException e) {
                e.printStackTrace();
                CmdPool.recycle(cmdInfo);
            }
        }
    }

    public void stopVideoRecord() {
        VideoRecordThread recordThread = videoRecordThread;
        if (recordThread != null) {
            recordThread.stopRecord();
        }
    }

    /**
     * Indices climb from 105 under cmdLock; once past 30000 every later call returns 105 and
     * cmdIndex is left as it is, so replies matched by index are no longer unique after that
     * point.
     */
    public final short nextCmdIndex() {
        cmdLock.lock();
        int index = cmdIndex;
        short next;
        // Example: cmdIndex 30000 gives 30001, which is stored; the next call sees 30001 > 30000
        // and returns 105.
        if (index > 30000) {
            next = cmdCode105;
        } else {
            index++;
            next = (short) index;
            cmdIndex = next;
        }
        cmdLock.unlock();
        return next;
    }

    public void sendMicrophoneStatus(String ip, int status) {
        Log.i(TAG, "sendMicrophoneStatus() info:dst_ip=" + ip + ",cmdId=41 , status = " + status);
        microphoneStatus = status;
        CmdInfo cmdInfo = CmdPool.obtain();
        cmdInfo.cmdId = 41;
        cmdInfo.subType = 0;
        cmdInfo.cmdIndex = nextCmdIndex();
        StringBuilder sb = cmdInfo.ip;
        sb.delete(0, sb.length());
        cmdInfo.ip.append(ip);
        cmdInfo.port = 6889;
        enqueueCmd(cmdInfo);
    }

    public void dealRemoteControlStart(CmdInfo cmdInfo) {
        Log.i(TAG, "dealRemoteControlStart() ");
        CmdInfo reply = blockTakeAfterSendCmd(cmdInfo, UdpService.devConnectCmdQueue);
        Log.i(TAG, "dealRemoteControlStart()  cmdInfo = null is " + (reply == null));
        // A null reply means no answer came back; the activity gets message 4098 with arg1 0 and
        // nothing is recycled, since there is nothing to recycle.
        if (reply == null) {
            Message message = Message.obtain();
            message.what = 4098;
            message.arg1 = 0;
            sendActivityMessage(message);
            return;
        }
        Log.i(TAG, "dealRemoteControlStart() cmdInfo.result=" + reply.result);
        byte result = reply.result;
        // Results 3, 4, 5, 6 and 10 each end the start attempt with their own UI message and
        // recycle the reply; any other result is taken as success.
        if (result == 3) {
            Message message = Message.obtain();
            message.what = 4102;
            message.obj = getText(R.string.airplay_playing);
            DeviceManager.mainHandler.sendMessage(message);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 4) {
            HandlerManager.getInstance().sendEmptyMessage(4211);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 5) {
            HandlerManager.getInstance().sendEmptyMessage(4229);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 6) {
            HandlerManager.getInstance().sendEmptyMessage(4230);
            CmdPool.recycle(reply);
            return;
        }
        if (result == 10) {
            Message message = Message.obtain();
            message.what = 4256;
            message.obj = getText(R.string.is_one_cast_multi_mode);
            HandlerManager.getInstance().sendMessage(message);
            CmdPool.recycle(reply);
            return;
        }
        DeviceInfo info = DeviceManager.getDeviceInfo(reply.ip.toString());
        // On success the device no longer needs a pincode, so both the per-device pincode fields
        // and the global usePinCode flag are cleared.
        if (info != null && info.isUsePinCode == 1) {
            info.INI_PINCODE = 0;
            info.PINCODE = 0;
            info.isUsePinCode = 0;
            DeviceManager.usePinCode = 0;
        }
        // The reply payload holds four big or little endian shorts, as ByteUtils.bytesToShort
        // decodes them, at data[13..14] max volume, [15..16] current volume, [17..18] screen width
        // and [19..20] screen height, so data must be at least 21 bytes long.
        byte[] maxVolBytes = new byte[2];
        maxVolBytes[0] = reply.data[13];
        maxVolBytes[1] = reply.data[14];
        short maxVol = ByteUtils.bytesToShort(maxVolBytes);
        byte[] curVolBytes = new byte[2];
        curVolBytes[0] = reply.data[15];
        curVolBytes[1] = reply.data[16];
        short curVol = ByteUtils.bytesToShort(curVolBytes);
        byte[] widthBytes = new byte[2];
        widthBytes[0] = reply.data[17];
        widthBytes[1] = reply.data[18];
        short screenWidth = ByteUtils.bytesToShort(widthBytes);
        byte[] heightBytes = new byte[2];
        heightBytes[0] = reply.data[19];
        heightBytes[1] = reply.data[20];
        short screenHeight = ByteUtils.bytesToShort(heightBytes);
        Log.i(TAG,
                "dealRemoteControlStart() max_vol_value = " + maxVol + " , cur_vol_value = " + curVol
                + " , screen_width = " + screenWidth + " , screen_height = " + screenHeight);
        Message message = Message.obtain();
        message.what = 4219;
        Bundle bundle = new Bundle();
        bundle.putInt("max_vol_value", maxVol);
        bundle.putInt("cur_vol_value", curVol);
        bundle.putInt("screen_width", screenWidth);
        bundle.putInt("screen_height", screenHeight);
        message.setData(bundle);
        HandlerManager.getInstance().sendMessage(message);
        CmdPool.recycle(reply);
    }

    /**
     * The pincode is kept in a field so the sender can add it when command 180 goes out on port
     * 6889.
     */
    public void sendCheckPincode2ConnectCmd(String ip, String pincode) {
        Log.i(TAG, "sendCheckPincode2ConnectCmd() info:  dst_ip=" + ip + ", pincode = " + pincode);
        this.pincode = pincode;
        sendCmdToIp((short) 180, ip, 6889);
    }
}
