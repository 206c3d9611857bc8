package com.torsavel.mobile.component.net;

import android.app.Service;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import app.control.ClientApplication;
import bus.EventBus2;
import cmd.CmdInfo;
import cmd.TouchPacket;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.base.ByteBuffer2;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.utils.ByteUtils;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import app.state.CmdPool;
import app.state.DeviceManager;
import app.state.GlobalData;

@NBSInstrumented
public class UdpService extends Service {

    public static final String TAG;
    private static final String TAG2 = "timeout_hb";

    private static final long HEARTBEAT_LOST_TIMEOUT = 15000L;
    private static final long DISCONNECT_EMPTY_STR = 10000L;
    private static final long SLEEP_TIME = 1000L;
    private static final String AUX_BROADCAST_IP = "192.168.43.255";
    private static final String AUX_WIFI_GATEWAY = "192.168.43.1";
    private static final int BROADCAST_HEARTBEAT_TIME = 3000;

    /**
     * For capture screen pictrue.
     */
    public MediaProjection mediaProjection;
    public int frameHeight;
    public int brightnessLevel;
    public int movieStatus;

    public RelativeLayout overlayLayout;
    /** 窗口管理器 */
    public WindowManager windowManager2;
    public String inputContent;
    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();
    public float accelX;
    public float accelZ;
    public static Lock cmdLock;
    public static BlockingQueue<CmdInfo> sendCmdQueue;
    public static BlockingQueue<CmdInfo> cmd21Queue;
    public static BlockingQueue<CmdInfo> devConnectCmdQueue;
    public static BlockingQueue<CmdInfo> pendingQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static BlockingQueue<TouchPacket> eventQueue;
    public DatagramSocket broadcastSendSocket;
    public DatagramSocket photoSocket;
    public DatagramSocket heartBeatSocket;
    public short cmdHeartbeat;
    public short cmdCode102;
    public byte[] buffer;
    public short cmdCode103;
    public DatagramSocket ackSocket;
    public DatagramSocket broadcastSocket;
    public DatagramSocket extraSocket;
    public DatagramSocket cmdReceiveSocket;
    public DatagramSocket broadcastIpSocket;
    public DatagramSocket cmdSocket;
    public DatagramSocket heartbeatSendSocket;
    public DatagramSocket discoverSocket;
    public DatagramSocket audioSocket;
    public short cmdCode106;
    public short cmdCode105;
    public boolean running;
    public String clientName;
    public String deviceId;
    public long lastHeartbeatTime;
    public static Lock smallBallUiSyncLock;

    public UdpService() {
        this.running = true;
        this.cmdHeartbeat = 101;
        this.cmdCode102 = 102;
        this.cmdCode103 = 103;
        this.cmdCode106 = 106;
        this.cmdCode105 = 105;
    }

    public class LocalBinder extends Binder {

    }

    public class BroadcastSender extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[13];
            DatagramPacket broadcastPacket = new DatagramPacket(buffer, 13);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {

                SystemClock.sleep(BROADCAST_HEARTBEAT_TIME);

                if(1 == GlobalData.getSelectedMode()){
                    sendGetDeviceInfoCmd2(DeviceManager.currentIp);
                }

                sendPacket(UdpService.this, (short) 161, buffer);

                buffer[5] = (byte) ((getStopCmd(UdpService.this) >> (8 * 0)) & 0xFF);
                buffer[6] = (byte) ((getStopCmd(UdpService.this) >> (8 * 1)) & 0xFF);

                broadcastPacket.setData(buffer, 0, 13);
                broadcastPacket.setPort(6891);

                try {
                    // send broadcast
                    broadcastPacket.setAddress(GlobalData.getBroadcastAddress(getApplicationContext()));
                    getRemoteSocket(UdpService.this).send(broadcastPacket);

                    if (GlobalData.isLocalAddress(AUX_WIFI_GATEWAY)) { // also broadcast on the hotspot subnet when this device is its gateway
                        broadcastPacket.setAddress(InetAddress.getByName(AUX_BROADCAST_IP));
                        getRemoteSocket(UdpService.this).send(broadcastPacket);
                    }
                } catch (Exception e) {
                    Log.e(getTag(), "SendBroadcastThread() call socketSendBroadcast.send() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                }

            }
        }
    }

    public class HeartbeatListener extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[38];
            DatagramPacket udpReceivePacket = new DatagramPacket(buffer, 38);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while(isRunning(UdpService.this)){

                try {
                    if (null == getHeartBeatSocket(UdpService.this) || getHeartBeatSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getHeartBeatSocket(UdpService.this).receive(udpReceivePacket);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                String ip = normalizeIp(UdpService.this, udpReceivePacket.getAddress().toString());

                if (null == ip) {
                    continue;
                }

                parseStatusPacket(udpReceivePacket.getData());

                // clear package buffer
                for (int i = 0; i < 38; ++i) {
                    buffer[i] = 0X00;
                }
                SystemClock.sleep(1000);

            }
        }
    }

    public class CmdSender extends Thread {

        @Override
        public void run(){
            CmdInfo cmdInfo = null;
            ByteBuffer2 buf =  new ByteBuffer2(538);
            DatagramPacket packet = new DatagramPacket(buf.bytes, buf.capacity);
            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while(isRunning(UdpService.this)){

                try{
                    cmdInfo = sendCmdQueue.take();
                }catch(Exception e){
                    Log.e(getTag(),"SendCmdThread() call sendCmd_queue.take() cause Exception.");
                    e.printStackTrace();
                    continue;
                }

                buf.position = 0;
                fillPacketData(UdpService.this, cmdInfo, buf);


                packet.setData(buf.bytes, 0, buf.position);
                packet.setPort(cmdInfo.port);
                try{
                    packet.setAddress(InetAddress.getByName(cmdInfo.address.toString()));
                }catch (Exception e){
                    Log.e(getTag(), "SendCmdThread() call packet.setAddress() cause Exception.");
                    e.printStackTrace();
                    CmdPool.release(cmdInfo);
                    continue;
                }

                if (1 == DeviceManager.getTcpSupport() && 1 == ClientCmdTcpManager.isConnected()) {
                    // send over the TCP connection instead of UDP
                    cmdInfo.length = buf.position;
                    System.arraycopy(buf.bytes, 0, cmdInfo.data, 0, cmdInfo.length);
                    ClientCmdTcpManager.sendCmd2(cmdInfo);
                    continue;
                }else{
                    if(null == getControlSocket(UdpService.this)){
                        continue;
                    }

                    try{
                        getControlSocket(UdpService.this).send(packet);
                    }catch(Exception e){
                        Log.e(getTag(), "SendCmdThread() call socketSendCmd.send() cause Exception,e=" + e.getMessage() );
                        e.printStackTrace();
                    }
                }
                CmdPool.release(cmdInfo);

            }
        }

    }

    public class CmdReceiver extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[538];
            DatagramPacket packet = new DatagramPacket(buffer, 538);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getMediaSocket(UdpService.this) || getMediaSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getMediaSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpCmdReceiver() call socketReceiveCmd.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                String ip = normalizeIp(UdpService.this, packet.getAddress().toString());

                if (null == ip) {
                    continue;
                }

                dispatchReceivedCmd(packet.getData(), packet.getLength(), ip);
                for (int i = 0; i < 538; ++i) {
                    buffer[i] = 0X00;
                }
            }
        }
    }

    public class BroadcastReceiver2 extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[73];
            DatagramPacket packet = new DatagramPacket(buffer, 73);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getInputSocket(UdpService.this) || getInputSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getInputSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpBroadcastReceiver() call socketReceiveBroadcast.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                String ip = normalizeIp(UdpService.this, packet.getAddress().toString());

                if (null == ip) {
                    continue;
                }

                handleDeviceNotify(packet.getData(), ip);


                // clear package buffer
                for (int i = 0; i < 73; ++i) {
                    buffer[i] = 0X00;
                }
            }
        }
    }

    public class MoviePosReceiver extends Thread {

        @Override
        public void run() {
            byte[] buffer = new byte[17];

            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getScreenSocket(UdpService.this) || getScreenSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getScreenSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "MoviePosReceiver() call socketRecieveMoviePos.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                byte[] bytes = packet.getData();

                short cmdId;
                byte[] cmdIdByte = new byte[2];
                byte[] TimeByte = new byte[4];
                if (DeviceManager.sendFlags < 7) {
                    cmdId = (short) (bytes[1] & 0xff);
                    System.arraycopy(bytes, 2, TimeByte, 0, 4);
                } else {
                    System.arraycopy(bytes, 3, cmdIdByte, 0, 2);
                    cmdId = ByteUtils.bytesToShort(cmdIdByte);

                    System.arraycopy(bytes, 13, TimeByte, 0, 4);
                }

                int time = ByteUtils.bytes4ToInt(TimeByte);

                if (cmdId == 33) {
                    Message message = Message.obtain();
                    message.what = 4107;
                    message.obj = time;
                    HandlerManager.getInstance().broadcastMessage(message);
                }

            }
        }
    }

    public class PhotoScaleReceiver extends Thread {

        @Override
        public void run() {
            byte[] buffer4 = new byte[28];
            DatagramPacket packet = new DatagramPacket(buffer4, buffer4.length);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            while (isRunning(UdpService.this)) {
                try {
                    if (null == getPhotoSocket(UdpService.this) || getPhotoSocket(UdpService.this).isClosed()) {
                        continue;
                    }
                    getPhotoSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "PhotoScaleReceiver() call socketRecievePhotoScale.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }
                byte[] bytes = packet.getData();
                byte[] cmdIdByte = new byte[2];
                System.arraycopy(bytes, 3, cmdIdByte, 0, 2);
                short cmdId = ByteUtils.bytesToShort(cmdIdByte);
                byte[] movieTypeByte = new byte[4];
                System.arraycopy(bytes, 7, movieTypeByte, 0, 4);
                int data_len = ByteUtils.bytes4ToInt(movieTypeByte);
                byte[] photoXByte = new byte[4];
                System.arraycopy(bytes, 14, photoXByte, 0, 4);

                float photo_x = Float.intBitsToFloat(ByteUtils.bytes4ToInt(photoXByte));
                byte[] photoYByte = new byte[4];
                System.arraycopy(bytes, 18, photoYByte, 0, 4);
                float photo_y = Float.intBitsToFloat(ByteUtils.bytes4ToInt(photoYByte));
                byte[] photoPercentByte = new byte[4];
                System.arraycopy(bytes, 22, photoPercentByte, 0, 4);
                float photo_percent = Float.intBitsToFloat(ByteUtils.bytes4ToInt(photoPercentByte));

                int preOrNext = bytes[13] & 0x0ff;
                Log.i(getTag(), "PhotoScaleReceiver.run() call socketRecievePhotoScale.receive() info: cmdId=" + cmdId + ",data_len=" + data_len + ",photo_x=" + photo_x + ",photo_y=" + photo_y
                        + "photo_percent=" + photo_percent + ", preOrNext = " + preOrNext);

                if (cmdId == 35) {
                    float[] floats = new float[4];
                    floats[0] = photo_x;
                    floats[1] = photo_y;
                    floats[2] = photo_percent;
                    floats[3] = preOrNext;
                    HandlerManager.getInstance().broadcastMessageWithObject(4108, floats);
                }

            }

        }
    }

    public class PhotoScaleSender extends Thread {

        @Override
        public void run(){
            CmdInfo cmdInfo = null;

            ByteBuffer2 buf = new ByteBuffer2(28);
            DatagramPacket packet = new DatagramPacket(buf.bytes, buf.capacity);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while(isRunning(UdpService.this)){

                try {
                    cmdInfo = pendingQueue.take();
                } catch (Exception e) {
                    Log.e(getTag(),"SendPhotoScaleThread() call sendPhotoScaleCmd_queue.take() cause Exception.");
                    e.printStackTrace();
                    continue;
                }

                cmdInfo.recordCmd = getRecordCmd(UdpService.this);

                buf.position = 0;
                fillPacketData(UdpService.this, cmdInfo, buf);

                packet.setData(buf.bytes, 0, buf.position);
                packet.setPort(cmdInfo.port);
                try {
                    packet.setAddress(InetAddress.getByName(cmdInfo.address.toString()));
                } catch (Exception e) {
                    Log.e(getTag(), "SendPhotoScaleThread() call packet.setAddress() cause Exception.");
                    e.printStackTrace();
                    CmdPool.release(cmdInfo);
                    continue;
                }

                // Send by udp.
                try {
                    getCameraSocket(UdpService.this).send(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "SendPhotoScaleThread() call socketSendPhotoScale.send() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                }

                CmdPool.release(cmdInfo);

            }
        }

    }


    public class HeartbeatSender extends Thread {

        @Override
        public void run(){
            byte[] buffer = new byte[13];

            DatagramPacket packet = new DatagramPacket(buffer, 13);

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);

            Looper.prepare();
            while(isRunning(UdpService.this)){

                sendPacket(UdpService.this, (short) 177, buffer);

                buffer[5] = (byte) ((getHeartbeatCmd(UdpService.this) >> (8 * 0)) & 0xFF);
                buffer[6] = (byte) ((getHeartbeatCmd(UdpService.this) >> (8 * 1)) & 0xFF);

                packet.setData(buffer, 0, 13);
                packet.setPort(6890);

                if (1 == DeviceManager.getTcpSupport() && 1 == HeartbeatConnection.getConnected()) {

                    CmdInfo cmdInfo = CmdPool.obtain();

                    cmdInfo.length = 13;
                    System.arraycopy(buffer, 0, cmdInfo.data, 0, 13);
                    HeartbeatConnection.sendCmd(cmdInfo);
                    SystemClock.sleep(1000L);
                    continue;

                } else {

                    if (AppStatusManager.isPlayedAny() || AppStatusManager.isPlayingAny()) {
                        AppStatusManager.lock.lock();

                        try {
                            packet.setAddress(InetAddress.getByName(AppStatusManager.ipAddress));
                        } catch (Exception e) {
                            Log.e(getTag(), "SendHeartbeatThread() call setAddress() cause Exception");
                            e.printStackTrace();
                            AppStatusManager.lock.unlock();
                            SystemClock.sleep(1000L);
                            continue;
                        }

                        AppStatusManager.lock.unlock();
                    } else {
                        if (DeviceManager.cacheT == 1) {
                            try {
                                AppStatusManager.lock.lock();
                                String ipStr = DeviceManager.defaultIp;
                                AppStatusManager.lock.unlock();
                                packet.setAddress(InetAddress.getByName(ipStr));
                            } catch (Exception e) {
                                e.printStackTrace();
                                SystemClock.sleep(1000L);
                                continue;
                            }
                        } else {
                            setTransparentWindowVisible(UdpService.this, 0);
                            SystemClock.sleep(1000L);
                            continue;
                        }
                    }

                    setTransparentWindowVisible(UdpService.this, 1);

                    try {
                        getMainSocket(UdpService.this).send(packet);
                    } catch (IOException e) {
                        Log.e(getTag(),"SendHeartbeatThread() call socketSendHeartbeat.send() cause Exception,e="+e.getMessage());
                        e.printStackTrace();
                    }
                }

                SystemClock.sleep(1000L);

            }

            Looper looper = Looper.myLooper();
            if (looper != null) {
                looper.quit();
            }

            Looper.loop();
        }
    }

    public class HeartbeatTimeoutChecker extends Thread {

        @Override
        public void run(){

            String ip;

            Process.setThreadPriority(Process.myTid(), Process.THREAD_PRIORITY_URGENT_DISPLAY);
            while(isRunning(UdpService.this)){

                SystemClock.sleep(SLEEP_TIME);
                ip = DeviceManager.currentIp;

                if(TextUtils.isEmpty(ip)){
                    continue;
                }

                if (AppStatusManager.isPlayedAny() || DeviceManager.cacheT == 1){
                    DeviceManager.getTcpSupport();

                    long lastHeartbeatTime = getLastConnectTime(UdpService.this);
                    long diffTime;

                    diffTime = System.currentTimeMillis() - lastHeartbeatTime;

                    if(diffTime >= HEARTBEAT_LOST_TIMEOUT){

                        if(AppStatusManager.isPlayedMirror()){
                            Log.e(TAG2,"HeartBeatTimeOutCheckThread() checked mirror timeout, ip="+ip+", diffTime="+diffTime);

                            if(getVideoRecordThread(UdpService.this) != null){
                                getVideoRecordThread(UdpService.this).stopRecord();
                            }

                            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
                            Message stop_msg = Message.obtain();
                            stop_msg.what = 4206;
                            stop_msg.arg1 = 0;

                            HandlerManager.getInstance().broadcastMessage(stop_msg);
                            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                        } else if(AppStatusManager.isPlayedMedia()){
                            Log.e(TAG2,"HeartBeatTimeOutCheckThread() checked movie timeout, ip="+ip+", diffTime="+diffTime);

                            Message stop_movie_msg = Message.obtain();
                            stop_movie_msg.what = 4298;
                            stop_movie_msg.arg1 = 0;

                            HandlerManager.getInstance().broadcastMessage(stop_movie_msg);
                            WebServerManager.getInstance().stopFileServer("timeout_hb case What.STOP_MOVIE");

                            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                        }

                        if ( DeviceManager.cacheT == 1) {
                            Log.e(TAG2, "HeartBeatTimeOutCheckThread() checked camera timeout, ip=" + ip + ", diffTime=" + diffTime);
                            Message stop_photo_msg = Message.obtain();
                            stop_photo_msg.what = 4303;
                            stop_photo_msg.arg1 = 0;

                            HandlerManager.getInstance().broadcastMessage(stop_photo_msg);

                            continue;
                        }

                        Log.w(TAG2,"HeartBeatTimeOutCheckThread() checked heartbeat timeout(unused), ip"+ip+", diffTime="+diffTime);

                    }
                }
            }

        }
    }

    public class SmallBallTimeoutChecker extends Thread {

        @Override
        public void run(){

            while(isRunning(UdpService.this)){
                long diffTime;
                long curTime;

                long lastTime = getLastSyncTime(UdpService.this);

                curTime = System.currentTimeMillis();
                diffTime = curTime - lastTime;

                if(diffTime >= DISCONNECT_EMPTY_STR && 1 == GlobalData.getActiveState()){
                    Log.e(getTag(), "SmallBallUiTimeOutCheckThread call ClientConfig.clearSenderDevices() by (diffTime >= DEV_TIMEOUT) diffTime=" + diffTime);
                    GlobalData.stateLock.lock();
                    if(null != ClientApplication.getInstance().masterControlService) {
                        ClientApplication.getInstance().masterControlService.setSmallBallState(0);
                    }
                    GlobalData.activeState = 0;
                    GlobalData.stateLock.unlock();
                    HandlerManager.getInstance().broadcastEmptyMessage(4238);


                }else if(diffTime < DISCONNECT_EMPTY_STR && 1 == GlobalData.getActiveState()){
                    if(null != ClientApplication.getInstance().masterControlService) {
                        ClientApplication.getInstance().masterControlService.setSmallBallState(1);
                    }

                }

                EventBus2.get("SMALLBALLUI_TIMEOUT", Long.class).postValue(diffTime);

                SystemClock.sleep(2000);
            }
        }
    }

    public class SmallBallSyncReceiver extends Thread {

        @Override
        public void run(){
            byte[] buffer = new byte[121];
            DatagramPacket packet = new DatagramPacket(buffer, 121);

            while(isRunning(UdpService.this)){
                try{
                    getMovieSocket(UdpService.this).receive(packet);
                }catch (IOException e){
                    Log.e(getTag(),"UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e="+e.getMessage());
                    e.printStackTrace();
                    continue;
                }


                byte[] bytes = packet.getData();//received data
                byte[] cmdIdByte = new byte[2];
                System.arraycopy(bytes, 3, cmdIdByte, 0, 2);
                short cmdId = ByteUtils.bytesToShort(cmdIdByte);
                byte[] userIDByte = new byte[2];
                System.arraycopy(bytes, 1, userIDByte, 0, 2);
                short userID = ByteUtils.bytesToShort(userIDByte);

                Log.w(getTag(), "socketReceiveSmallBallUISyncCmd.receive(), ip =" + packet.getAddress().getHostAddress() +", cmdId = " + cmdId + ", userId = " + userID);
                updateLastLockTime();


                if(cmdId == 50){
                    final CmdInfo cmdInfo = new CmdInfo();
                    cmdInfo.cmdId = cmdId;
                    System.arraycopy(bytes, 0, cmdInfo.data, 0, bytes.length);
                    DeviceManager.messageHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            EventBus2.get("CMD_SMALLBALLUI_REFRESH", CmdInfo.class).setValue(cmdInfo);
                        }
                    });
                }

                for (int i = 0; i < 121; ++i) {
                    buffer[i] = 0X00;
                }
            }
        }
    }

    public class SmallBallHeartbeatReceiver extends Thread {

        @Override
        public void run() {
            super.run();
            byte[] buffer = new byte[4];
            DatagramPacket packet = new DatagramPacket(buffer, 4);

            while (isRunning(UdpService.this)) {
                try {
                    getSmallBallHeartbeatSocket(UdpService.this).receive(packet);
                } catch (IOException e) {
                    Log.e(getTag(), "UdpHeartbeatReceiver() call socketReceiveHeartbeat.receive() cause Exception,e=" + e.getMessage());
                    e.printStackTrace();
                    continue;
                }

                updateLastLockTime();
            }
        }
    }


    public enum EnumMovieType {
        nothing(0), video(1), music(2), photo(3);
        public int value = 0;

        private EnumMovieType(int value) {
            this.value = value;
        }
    }

}
