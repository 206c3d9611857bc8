package com.torsavel.mobile.component.net;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.bean.DeviceInfo;
import com.torsavel.mobile.common.AppStatusManager;
import com.torsavel.mobile.component.play.MirrorScreenController;
import com.torsavel.mobile.component.play.VideoRecordThread;
import com.torsavel.mobile.receiver.VolumeChangeReceiver;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.LogHelper;
import com.torsavel.mobile.utils.PreferenceStore;
import app.control.ClientApplication;
import bus.EventBus2;
import protocol.CmdInfo;
import protocol.TouchPacket;
import app.state.CmdPool;
import app.state.DeviceManager;
import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;

public class UdpService extends Service {

    public static final String TAG;
    public static Lock cmdLock;
    public static BlockingQueue<CmdInfo> pendingQueue;
    public static BlockingQueue<CmdInfo> sendCmdQueue;
    public static BlockingQueue<CmdInfo> replyQueue;
    public static BlockingQueue<CmdInfo> dataQueue;
    public static BlockingQueue<CmdInfo> auxCmdQueue;
    public static BlockingQueue<TouchPacket> eventQueue;
    public static volatile long lastActiveTime;

    public String hostAddress;
    public byte receiverScreenCount;
    public byte audioFlag;

    public MediaProjection mediaProjection;
    public MediaProjectionManager projectionManager;

    public WindowManager windowManager;
    public RelativeLayout overlayLayout;
    public int frameWidth;
    public TextView overlayText;
    public WindowManager.LayoutParams layoutParams;
    public LinearLayout controlLayout;

    public AppListThread appsThread;

    public DatagramSocket broadcastSocket;
    public DatagramSocket cmdSocket;
    public DatagramSocket audioSocket;
    public DatagramSocket discoverSocket;
    public DatagramSocket heartbeatSocket;
    public DatagramSocket replySocket;
    public DatagramSocket photoSocket;
    public DatagramSocket broadcastIpSocket;

    public String cmdPort;
    public String cmdIp;
    public String deviceVersion;

    public VolumeChangeReceiver volumeReceiver = new VolumeChangeReceiver();

    public short cmdAudio = (short) 104;
    public short cmdCode106 = (short) 106;
    public short cmdCode105 = (short) 105;

    public boolean autoStart = true;

    public MirrorScreenController mirrorScreenController = new MirrorScreenController();

    public VideoRecordThread videoRecordThread = new VideoRecordThread();

    public long lastCmdTime;
    public Lock stateLock;
    public Intent projectionIntent;
    public int frameHeight;

    public class LocalBinder extends Binder {
    }

    /**
     * Starts mirroring to the receiver named in cmdInfo. Status moves to playing_mirror before the
     * request and ends either as played_mirror or, on any failure, through stoping_mirror back to
     * free with address 0.0.0.0. cmdInfo is replaced by the reply and recycled on every path that
     * got one.
     */
    public void dealMirrorPlay2(CmdInfo cmdInfo) {
        AppStatusManager.EnumAppStatus tempCurAppStatus = AppStatusManager.getStatus();
        int server_port;
        // A second start while already mirroring is rejected without touching the status.
        if (AppStatusManager.EnumAppStatus.played_mirror == tempCurAppStatus) {
            Message msgBC = Message.obtain();
            msgBC.what = 4098;
            msgBC.arg1 = 0;
            waitForTimeout(msgBC);
            Log.e(TAG, "dealMirrorPlay check failed,now is played_mirror ,AppStatus=" + tempCurAppStatus + "rstCode =1");
            return;
        }
        Log.e(TAG, "dealMirrorPlay enter,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        // Status is set before the blocking request so other callers see a start in progress
        // during the up to 15 s wait.
        AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.playing_mirror, cmdInfo.ip.toString());
        int udp_audio_port;
        int tcp_audio_port;
        short p;
        short q;
        Log.e(TAG, "dealMirrorPlay enter,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        cmdInfo = blockTakeAfterSendCmd2(cmdInfo, replyQueue);
        if (cmdInfo == null) {
            Log.e(TAG, "dealMirrorPlay before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorPlay after call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            Message msgBC2 = Message.obtain();
            msgBC2.what = 4098;
            msgBC2.arg1 = 0;
            waitForTimeout(msgBC2);
            Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            return;
        } else if (cmdInfo.result == 3 || cmdInfo.result == 5 || cmdInfo.result == 6 || cmdInfo.result == 10) {
            Log.e(TAG, "dealMirrorPlay before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =4");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorPlay after call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =4");
            Message msgBC3 = Message.obtain();
            msgBC3.what = 4206;
            msgBC3.arg1 = 0;
            waitForPlayStop(msgBC3);
            Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =5");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =5");
            // Tell the user which other mode the receiver is busy with.
            Message msgDC = Message.obtain();
            msgDC.what = 4102;
            if (cmdInfo.result == 3) {
                msgDC.obj = getText(R.string.airplay_playing);
            } else if (cmdInfo.result == 5) {
                msgDC.obj = getText(R.string.lockmode_playing);
            } else if (cmdInfo.result == 6) {
                msgDC.obj = getText(R.string.masterpapa_playing);
            } else if (cmdInfo.result == 10) {
                msgDC.obj = getText(R.string.is_one_cast_multi_mode);
            }
            DeviceManager.messageHandler.sendMessage(msgDC);
            CmdPool.recycle(cmdInfo);
            return;
        } else if (cmdInfo.result == 4) {
            Log.e(TAG, "dealMirrorPlay before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =6");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorPlay after call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =6");
            Message msgBC4 = Message.obtain();
            msgBC4.what = 4206;
            msgBC4.arg1 = 0;
            waitForPlayStop(msgBC4);
            Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =7");
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =7");
            HandlerManager.getInstance().broadcastEmptyMessage(4211);
            CmdPool.recycle(cmdInfo);
            return;
        } else if (cmdInfo.payload == null || cmdInfo.payload.length < 49) {
            Log.e(TAG, "dealMirrorPlay reply payload too short, before call setAppStatus(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =2");
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Message msgBCShort = Message.obtain();
            msgBCShort.what = 4098;
            msgBCShort.arg1 = 0;
            waitForTimeout(msgBCShort);
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =3");
            CmdPool.recycle(cmdInfo);
            return;
        } else {
            // Ports and screen size the receiver sent back in its reply.
            byte[] server_port_bs = new byte[4];
            // Receiver reply layout: bytes 14..17 server port, 18..21 UDP audio port, 22..23 and
            // 24..25 two shorts p and q, 45..48 TCP audio port.
            server_port_bs[0] = cmdInfo.payload[14];
            server_port_bs[1] = cmdInfo.payload[15];
            server_port_bs[2] = cmdInfo.payload[16];
            server_port_bs[3] = cmdInfo.payload[17];
            server_port = ByteUtils.bytes4ToInt(server_port_bs);
            byte[] udp_audio_port_bs = new byte[4];
            udp_audio_port_bs[0] = cmdInfo.payload[18];
            udp_audio_port_bs[1] = cmdInfo.payload[19];
            udp_audio_port_bs[2] = cmdInfo.payload[20];
            udp_audio_port_bs[3] = cmdInfo.payload[21];
            udp_audio_port = ByteUtils.bytes4ToInt(udp_audio_port_bs);
            byte[] tcp_audio_port_bs = new byte[4];
            tcp_audio_port_bs[0] = cmdInfo.payload[45];
            tcp_audio_port_bs[1] = cmdInfo.payload[46];
            tcp_audio_port_bs[2] = cmdInfo.payload[47];
            tcp_audio_port_bs[3] = cmdInfo.payload[48];
            tcp_audio_port = ByteUtils.bytes4ToInt(tcp_audio_port_bs);
            Log.d(TAG, "dealMirrorPlay() get , server_port = " + server_port + ",udp_audio_port = " + udp_audio_port + ", tcp_audio_port = " + tcp_audio_port);
            byte[] p_bs = new byte[2];
            p_bs[0] = cmdInfo.payload[22];
            p_bs[1] = cmdInfo.payload[23];
            p = ByteUtils.bytesToShort(p_bs);
            byte[] q_bs = new byte[2];
            q_bs[0] = cmdInfo.payload[24];
            q_bs[1] = cmdInfo.payload[25];
            q = ByteUtils.bytesToShort(q_bs);
            DeviceManager.cacheP = p;
            DeviceManager.cacheQ = q;
            // flagF is 0 when p is greater than q, otherwise 1, so equal values give 1.
            DeviceManager.flagF = p > q ? (byte) 0 : (byte) 1;
            DeviceInfo device = DeviceManager.getDeviceInfo(cmdInfo.ip.toString());
            // A successful start clears any stored pin code for this receiver and resets the
            // transport mode.
            if (device != null && device.isUsePinCode == 1) {
                device.INI_PINCODE = 0;
                device.PINCODE = 0;
                device.isUsePinCode = 0;
                DeviceManager.transportMode = 0;
            }
        }
        // p and q are only assigned in the success branch above; every other branch returns, so
        // they are always set here.
        if (videoRecordThread != null) {
            DeviceManager.flagG = cmdInfo.payload[13];
            // Byte 39 is read only from replies with version 27 or later; older replies give 0.
            DeviceManager.flagI = cmdInfo.version >= 27 ? cmdInfo.payload[39] : (byte) 0;
            DeviceManager.retryJ = p;
            DeviceManager.retryK = q;
            // retryL and retryM keep the first non-zero values; later starts only overwrite them
            // when either is still 0.
            if (DeviceManager.retryL == 0 || DeviceManager.retryM == 0) {
                DeviceManager.retryL = p;
                DeviceManager.retryM = q;
            }
            Log.i("screen_count", "dealMirrorPlay() receiver info: cur_receiverScreenCount=" + DeviceManager.flagG + ",receiver_has_AppointSenderWH=" + DeviceManager.flagI);
            if (DeviceManager.sendFlags > 1) {
                ClientApplication.getInstance().setResolution();
            }
            // Newer receivers that offer a TCP audio port get audio over TCP.
            boolean isTcpFlag2;
            MediaProjection mediaProjection2;
            // With TCP audio, the TCP port is passed in the UDP port argument and the flag tells
            // the thread which one it is.
            if (DeviceManager.sendFlags >= 7 && tcp_audio_port != 0) {
                isTcpFlag2 = true;
                mediaProjection2 = mediaProjection;
                udp_audio_port = tcp_audio_port;
            } else {
                mediaProjection2 = mediaProjection;
                isTcpFlag2 = false;
            }
            int skiped = videoRecordThread.
                    startPlayMirror2(mediaProjection2, cmdInfo.ip.toString(), server_port, udp_audio_port, isTcpFlag2);
            Log.i(TAG, "dealMirrorPlay() called videoRecordThread.startPlayMirror(), result=" + skiped);
            // A non-zero result means the recording thread did not start; cmdInfo is re-queued
            // with state 5 before the status is unwound.
            if (skiped != 0) {
                cmdInfo.state = 5;
                enqueueCmd(cmdInfo);
                int rstCode2 = 8;
                Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
                Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                Message msgBC5 = Message.obtain();
                msgBC5.what = 4206;
                msgBC5.arg1 = 0;
                waitForPlayStop(msgBC5);
                rstCode2 = 9;
                Log.e(TAG, "dealMirrorPlay before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
                Log.e(TAG, "dealMirrorPlay after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =" + rstCode2);
                CmdPool.recycle(cmdInfo);
                return;
            } else {
                Message msgBC6 = Message.obtain();
                msgBC6.what = 4205;
                msgBC6.arg1 = 0;
                waitForPlay(msgBC6);
                // Stored only after the start succeeded, so a failed attempt never replaces the
                // last played address.
                PreferenceStore.putString("spkey_last_play_ip", cmdInfo.ip.toString());
                lastActiveTime = System.currentTimeMillis();
                Log.e(TAG, "dealMirrorPlay exit,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =0");
                AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.played_mirror, cmdInfo.ip.toString());
                Log.e(TAG, "dealMirrorPlay exit,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "rstCode =0");
            }
        }
        // Recycles the accepted reply on the success path; the failure branches recycle and return
        // earlier.
        CmdPool.recycle(cmdInfo);
    }

    public void sendServerScreenPlay2(String clientIp) {
        Log.i(TAG, "sendServerScreenPlay() info:dst_ip=" + clientIp + ",cmdId=" + (int) 8);
        sendCommand((short) 8, clientIp, 6889);
    }

    /**
     * Sends the command, then waits up to 15000 ms in total for a matching reply on takeCmdQueue.
     * Returns the reply when it is accepted (result 1 with the same movieType, or state 179) or
     * when it reports one of the listed refusal results; returns null on timeout, mismatch, other
     * results or interrupt. A non-null return is owned by the caller, who must recycle it.
     */
    public CmdInfo blockTakeAfterSendCmd2(CmdInfo sendCmdInfo, BlockingQueue<CmdInfo> takeCmdQueue) {
        // Still owned here until it has been handed to the send queue.
        CmdInfo unsentCmd = sendCmdInfo;
        CmdInfo cmdInfo = null;
        short cmdIndex = sendCmdInfo.cmdIndex;
        int movieType = sendCmdInfo.movieType;
        try {
            // Once put succeeds the queue owns sendCmdInfo, so it must not be recycled here;
            // clearing unsentCmd marks that hand-off.
            sendCmdQueue.put(sendCmdInfo);
            unsentCmd = null;
            Log.w(TAG, "blockTakeAfterSendCmd() info: block-start: block until received reply or  deal_cmd_queue.poll timeout ------");
            long restTime = (long) 15000;
            int tag_cmd_excute = 1;
            // restTime shrinks by the time each poll actually took, so stray replies cannot
            // stretch the total wait past 15000 ms. For example, a stray reply after 4000 ms
            // leaves 11000 ms for the next poll.
            while (restTime > 0) {
                long t1 = System.currentTimeMillis();
                cmdInfo = takeCmdQueue.poll(restTime, TimeUnit.MILLISECONDS);
                if (cmdInfo == null) {
                    restTime -= (System.currentTimeMillis() - t1);
                } else {
                    Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: cmdInfo.result = " + cmdInfo.result);
                    // Every reply taken here, matching or not, is posted to the bus before it is
                    // checked or recycled.
                    EventBus2.get("CmdTake", CmdInfo.class).postValue(cmdInfo);
                    // A reply for another command index is dropped and the wait goes on with the
                    // remaining time; if no match arrives the loop ends by time and the method
                    // returns null.
                    if (cmdInfo.cmdIndex != cmdIndex) {
                        CmdInfo tempCmd = cmdInfo;
                        cmdInfo = null;
                        Log.w(TAG, "blockTakeAfterSendCmd() info: block-ing: receive cmdIndex=" + ((int) tempCmd.cmdIndex)
                                + ",send cmdIndex=" + ((int) cmdIndex));
                        CmdPool.recycle(tempCmd);
                        restTime -= (System.currentTimeMillis() - t1);
                        tag_cmd_excute = 4;
                    } else if (cmdInfo.result == 1) {
                        if (cmdInfo.movieType != movieType) {
                            tag_cmd_excute = 3;
                            break;
                        } else {
                            tag_cmd_excute = 0;
                            break;
                        }
                    } else {
                        // These results are refusals the caller handles itself, so the reply is
                        // returned rather than recycled.
                        if (cmdInfo.result == 3 || cmdInfo.result == 4 || cmdInfo.result == 5 || cmdInfo.result == 6 ||
                                cmdInfo.result == 7 || cmdInfo.result == 8 || cmdInfo.result == 9 || cmdInfo.result == 10 ||
                                cmdInfo.result == 16 || cmdInfo.result == 17 || cmdInfo.result == 18 || cmdInfo.result == 19 ||
                                cmdInfo.result == 20 || cmdInfo.result == 21) {
                            tag_cmd_excute = 5;
                            break;
                        } else if (cmdInfo.state == 179) {
                            tag_cmd_excute = 0;
                            break;
                        } else {
                            tag_cmd_excute = 2;
                            break;
                        }
                    }
                }
            }
            if (tag_cmd_excute == 0) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=0,receive cmdInfo=" + cmdInfo);
                return cmdInfo;
            } else if (1 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=1,deal_cmd_queue.poll()=null is real timeout or Client didn't reply !");
                return null;
            } else if (2 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=2,receive cmdInfo=" + cmdInfo);
                CmdPool.recycle(cmdInfo);
                return null;
            } else if (3 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=3,receive cmdInfo.movieType!=cmd.movieType (movieType is unavailbility ) cmd.movieType=" + movieType + ",cmdInfo.movieType=" + cmdInfo.movieType);
                CmdPool.recycle(cmdInfo);
                return null;
            } else if (4 == tag_cmd_excute) {
                // Falls through to the common null return; the stray replies were already recycled
                // inside the loop.
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=4,receive while() timeout end");
            } else if (5 == tag_cmd_excute) {
                Log.w(TAG, "blockTakeAfterSendCmd() info: block-stop: tag_cmd_excute=5,receive cmdInfo=" + cmdInfo);
                return cmdInfo;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Reached only when put was interrupted, or after the send; recycles the command only if
        // the queue never took it.
        if (unsentCmd != null) {
            CmdPool.recycle(unsentCmd);
        }
        return null;
    }

    /**
     * Shows the Wi-Fi name and password in an overlay window in the top right, hidden again after
     * 60 seconds. If the overlay is already on screen only its text is replaced.
     */
    public void showWifiInfo(String ssid, String pwd) {
        boolean isShow = false;
        if (windowManager != null && overlayLayout != null) {
            isShow = overlayLayout.isShown();
        }
        if (isShow) {
            overlayText.setText(Html.fromHtml(getString(R.string.input_connect) + "<br>"
                    + String.format(getString(R.string.wifi_name).toString(), "<font color='#66ff66'>" + ssid + "</font>") + "<br>"
                    + String.format(getString(R.string.wifi_pwd).toString(), "<font color='#66ff66'>" + pwd + "</font>")));
            // Each call queues another 60 s hide, so an earlier timer can hide text that was
            // updated later.
            overlayText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideWifiInfo();
                }
            }, 60000);
            return;
        }
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        overlayLayout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_wifi_info, null);
        overlayText = overlayLayout.findViewById(R.id.tv_wifi_info);
        layoutParams = new WindowManager.LayoutParams();
        // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions use
        // TYPE_SYSTEM_ALERT.
        layoutParams.type =
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // NOT_FOCUSABLE keeps key input with the app underneath while the overlay is up.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(overlayLayout, layoutParams);
        overlayText.setOnTouchListener(new WindowDragListener(UdpService.this));
        overlayText.setText(Html.fromHtml(getString(R.string.input_connect) + "<br>"
                + String.format(getString(R.string.wifi_name).toString(), "<font color='#66ff66'>" + ssid + "</font>") + "<br>"
                + String.format(getString(R.string.wifi_pwd).toString(), "<font color='#66ff66'>" + pwd + "</font>")));
        overlayText.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideWifiInfo();
            }
        }, 60000);
    }

    /**
     * Returns 0 on success, 2 when no projection permission result is stored, or 3 when creating
     * the projection threw; on failure mediaProjection keeps its previous value.
     */
    public int acquireMediaProjection() {
        int rstCode = 0;
        if (projectionIntent == null) {
            rstCode = 2;
            LogHelper.logErrorFormat(TAG, "getMediaProjection failed, mProjectionResultData == null");
        } else {
            try {
                mediaProjection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionIntent);
            } catch (Exception e) {
                rstCode = 3;
                LogHelper.logErrorFormat(TAG, "getMediaProjection failed, rstCode=" + rstCode + ",e=" + e.toString());
                e.printStackTrace();
            }
        }
        return rstCode;
    }

    public void sendMovieVolsub() {
        Log.i(TAG, "sendMovieVolsub() AppStatus=" + AppStatusManager.getStatus());
        sendMovieCommand((short) 26);
    }

    /**
     * Only removes the view while it is shown, so a repeated call, for example from an older
     * timer, does nothing; errors from removeView are logged and ignored.
     */
    public void hideWifiInfo() {
        try {
            if (windowManager != null && overlayLayout.isShown()) {
                windowManager.removeView(overlayLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops mirroring and returns the status through stoping_mirror to free. Stop type 100 stops
     * locally without passing the command on; any other type also queues cmdInfo.
     */
    public void dealMirrorStop(CmdInfo cmdInfo) {
        int stopType = cmdInfo.stopType;
        Log.e(TAG, "dealMirrorStop enter. stop_type=" + stopType);
        if (100 == stopType) {
            if (videoRecordThread != null) {
                videoRecordThread.stopPlayMirror2();
            }
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            Message msgBC = Message.obtain();
            msgBC.what = 4206;
            msgBC.arg1 = 0;
            waitForPlayStop(msgBC);
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorStop accept CMD_MIRROR_STOP,after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        } else {
            Log.e(TAG, "dealMirrorStop enter. before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "; stop_type=" + stopType);
            // For stop types other than 100, the status changes before the recording thread is
            // stopped, and the reverse holds for type 100.
            AppStatusManager.setStatus(AppStatusManager.EnumAppStatus.stoping_mirror);
            Log.e(TAG, "dealMirrorStop enter. after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus() + "; stop_type=" + stopType);
            if (videoRecordThread != null) {
                videoRecordThread.stopPlayMirror2();
            }
            // cmdInfo is handed to the queue here, so this method must not recycle it afterwards.
            enqueueCmd(cmdInfo);
            Message msgBC2 = Message.obtain();
            msgBC2.what = 4206;
            msgBC2.arg1 = 0;
            waitForPlayStop(msgBC2);
            Log.e(TAG, "dealMirrorStop exit. before call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
            AppStatusManager.setStatusAndIp(AppStatusManager.EnumAppStatus.free, "0.0.0.0");
            Log.e(TAG, "dealMirrorStop exit. after call setAppStatusIP(),AppStatus=" + AppStatusManager.getStatus());
        }
    }
}
