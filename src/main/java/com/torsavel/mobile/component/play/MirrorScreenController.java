/*
 * Mirrors a remote screen. It reads length-prefixed frames from one TCP channel and sends each
 * frame either to a hardware H.264 player or to a bitmap queue shown in an image view. Touch,
 * click and pen commands go back over UDP. openSocket2 publishes the channel in socketInfo under
 * socketLock, and in mode 1 it also builds the player. startThread3 starts reader, refresh and
 * timeout threads, which share picQueue, lastRecvTime and the running flags. initViews must run
 * first, because the other methods use the views it binds and the screen size it measures.
 * stopThread2 clears the flags, closes the socket and sends an exit marker through picQueue.
 */
package com.torsavel.mobile.component.play;

import android.content.Context;
import android.graphics.Color;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.torsavel.mobile.R;
import com.torsavel.mobile.base.HandlerManager;
import com.torsavel.mobile.component.mark.Paintview;
import com.torsavel.mobile.component.net.UdpService;
import com.torsavel.mobile.component.photo.TouchRemoteImageView;
import com.torsavel.mobile.utils.ByteUtils;
import com.torsavel.mobile.utils.HardVideoPlay;
import com.torsavel.mobile.utils.LogHelper;
import com.weltarix.facesdk.util.CloseUtil;
import com.torsavel.mobile.utils.MediaUtils;

import app.control.ClientApplication;
import app.state.CmdPool;
import app.state.DeviceManager;

import model.PicDataInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MirrorScreenController {

    /**
     * Used both as the log tag and as a prefix inside several log messages.
     */
    public String logTag = "ScreenPicThread";

    public ReadScreenDataThread readThread;  //读数据线程
    public RefreshSurfaceThread refreshThread;  //刷新surface线程
    public TimeoutThread timeoutThread;//心跳超时线程

    /**
     * Each worker loop keeps running only while its flag reads 1; stopThread2 sets all three to 0.
     */
    public int readRunning = 1;  //线程信号
    public int refreshRunning = 1;
    public int timeoutRunning = 1;

    /**
     * Capacity is 10. In mode 0 the reader blocks on put when the queue is full, so a slow refresh
     * thread also slows the socket reads.
     */
    public BlockingQueue<PicDataInfo> picQueue = new ArrayBlockingQueue<PicDataInfo>(10);//队列
    /**
     * Mode 0 sends frames through picQueue to be decoded as bitmaps; mode 1 hands them to
     * hardVideoPlay. setPlayMode also swaps which view is visible.
     */
    public int playMode = 1; //播放模式，默认硬解
    /**
     * A value of -1 means there is no live connection, and the timeout thread skips its check. It
     * is set when openSocket2 succeeds and after each complete frame, and reset by closeSocket.
     */
    public long lastRecvTime = -1;  //获取图片时间

    /**
     * Shared connection record; all writes happen under socketLock, and the reader works on a
     * snapshot taken with copySocketInfo.
     */
    public SocketInfo socketInfo = new SocketInfo(); //图片传输链接
    public Lock socketLock = new ReentrantLock();

    public SurfaceView screenSurface;  //显示屏幕内容view
    public TouchRemoteImageView remoteImageView;  //显示屏幕内容view
    public Paintview paintView;  //画板
    public RelativeLayout rootLayout; //根布局
    public long lastTouchTime = 0;
    /**
     * Reused packet for touch events. Byte 0 is 2. Up to 10 pointers take 6 bytes each from offset
     * 1 to 60. Then come the count at 61, cacheD at 62, the action at 63–66, penColor at 67–70 and
     * penWidth at 71.
     */
    public byte[] touchBuffer = new byte[72];
    public Lock touchLock = new ReentrantLock();

    /**
     * Sent as-is in commands and as one byte in touch packets; the local paint view gets it scaled
     * to a 1920-pixel width.
     */
    public int penWidth = 3;
    public int penColor = Color.RED;

    /**
     * These defaults are replaced in initViews and kept landscape (width ≥ height). Both values
     * are the denominators when touch coordinates are scaled to the remote size.
     */
    public int screenWidth = 1280, screenHeight = 720; //屏幕宽高

    /**
     * 远程设备屏幕分辨率宽高
     */
    public static int remoteWidth = 1920;
    /**
     * Static, so every instance shares them; the reader overwrites both from parsed stream
     * dimensions before reconfiguring the player.
     */
    public static int remoteHeight = 1080;

    public boolean imageModeFlag = false;  //图片模式是否开启
    /**
     * Also set to true by dispatchTouch on a move while cacheD is nonzero.
     */
    public boolean drawModeFlag = false; //绘图模式是否开启

    /**
     * Recreated by each openSocket2 call in mode 1; in that mode the reader feeds frames into its
     * frameQueue.
     */
    public HardVideoPlay hardVideoPlay;
    /**
     * Stays null until the first frame for which safeParseSps returns 7; until then, other mode-1
     * frames are dropped.
     */
    public FrameInfo frameInfo;


    /**
     * 停止线程
     */
    public void stopThread2(){

        // Order matters: flags first, then the socket, then the exit marker, then the queue drain.
        Log.e(logTag, logTag +  ", stopThread() enter...");

        readRunning = 0;
        refreshRunning = 0;
        timeoutRunning = 0;
        // Closing the channel makes a blocked read fail, so the reader can reach its flag check
        // instead of waiting for data.
        closeSocket();//关闭scoket连接，线程read阻塞退出；

        //退出Refresh线程
        PicDataInfo mPicDataInfo = CmdPool.allocatePicDataInfo();
        // If the pool is empty, no marker is sent, and the refresh thread can only leave after its
        // blocking take returns and it sees the cleared flag.
        if (null == mPicDataInfo)
        {
            LogHelper.logErrorFormat(logTag, "sendExitMsgToPicQ call ObjectManager.allocatePicDataInfoObj() is null.");
        }else{
            // The refresh thread recognises exitFlag 1, returns the object to the pool and leaves
            // its loop.
            mPicDataInfo.exitFlag = 1; //退出标记
            picQueue.offer(mPicDataInfo);

            // The pause gives the refresh thread time to take the marker before the drain below
            // empties the queue.
            SystemClock.sleep(200);
        }

        PicDataInfo pic;
        // Returns every leftover frame to the pool. Once the queue is empty, the loop breaks
        // before releasing the last polled frame, and the check after the loop releases it.
        while (true) {
            pic = picQueue.poll();
            if(picQueue.size()<=0)break;
            if(pic!=null){
                CmdPool.releasePicDataInfo(pic);
            }
        }

        if(pic!=null){
            CmdPool.releasePicDataInfo(pic);
        }

        Log.e(logTag, logTag +  ", stopThread() exit...");
    }

    /**
     * playMode changes at once. The visibility change is posted to the UI thread through
     * rootLayout. Mode 1 shows the surface; any other value shows the image view.
     */
    public void setPlayMode(final int mode) {
        playMode = mode;
        rootLayout.post(new Runnable() {
            @Override
            public void run() {
                if(mode == 1){
                    remoteImageView.setVisibility(View.GONE);
                    screenSurface.setVisibility(View.VISIBLE);
                }else {
                    remoteImageView.setVisibility(View.VISIBLE);
                    screenSurface.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Creates three new threads on every call. The running flags are not reset here, so after
     * stopThread2 has set them to 0, the new loops end at their first check.
     */
    public void startThread3() {
        Log.e(logTag, logTag +  ", startThread() enter...");

        //启动接收和解码线程
        readThread = new ReadScreenDataThread();
        readThread.start();
        //启动刷新显示线程
        refreshThread = new RefreshSurfaceThread();
        refreshThread.start();

        //启动心跳超时线程
        timeoutThread = new TimeoutThread();
        timeoutThread.start();

        Log.e(logTag, logTag +  ", startThread() exit...");
    }

    /**
     * Returns 0 when connected, 1 when connect returns false, and 2 on an exception. Any previous
     * channel is closed first. On failure, message 4235 is broadcast with seg_id; on success,
     * lastRecvTime starts the timeout clock.
     */
    public int openSocket2(String server_ip, int port, int seg_id){

        if (playMode == 1){
            // The old player is stopped before the new one is made, so only one player drives the
            // surface; the new one starts at 1920x1080 until a stream size is parsed.
            if (hardVideoPlay != null){
                hardVideoPlay.exit();
            }
            hardVideoPlay = new HardVideoPlay(port, "MirrorControl",0);
            hardVideoPlay.init();
            hardVideoPlay.procPlay2(screenSurface,1920,1080,0);
        }
        int rstResult = 0;
        // The lock is held through the whole blocking connect, so copySocketInfo in the reader
        // waits until the channel is either published or left null.
        socketLock.lock();
        if (null != socketInfo.channel)
        {
            try {
                socketInfo.channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socketInfo.channel = null;


        InetSocketAddress sockAddr = new InetSocketAddress(server_ip, port);

        LogHelper.logErrorFormat("server_ip=" + server_ip + ",port=" + port);

        SocketChannel sc = null;
        try{
            sc = SocketChannel.open();
            // Reuses the address, disables Nagle, asks for the low-delay type of service and uses
            // a 64 KiB receive buffer; blocking mode makes connect wait until it is established.
            sc.socket().setReuseAddress(true);
            sc.socket().setTcpNoDelay(true);
            sc.socket().setTrafficClass(0x10);//IPTOS_LOWDELAY
            sc.configureBlocking(true);
            sc.socket().setReceiveBufferSize(64 * 1024);
            if (sc.connect(sockAddr))
            {
                rstResult = 0;
                socketInfo.channel = sc;
                socketInfo.ip = server_ip;
                socketInfo.port = port;
                socketInfo.segId = seg_id;
                LogHelper.logErrorFormat(logTag, "openSocket call connect() success,rstResult=" + rstResult);
            }

            else
            {
                rstResult = 1;
                LogHelper.logErrorFormat(logTag, "openSocket call connect() failed,rstResult=" + rstResult);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            rstResult = 2;
            // On an exception the half-open channel is closed here, because it was never stored in
            // socketInfo.
            CloseUtil.close(sc);
            LogHelper.logErrorFormat(logTag, "openSocket call connect() cause Exception,rstResult=" + rstResult);
        }

        socketLock.unlock();


        // Any nonzero result broadcasts message 4235 with seg_id.
        if (0 != rstResult)
        {
            //通知屏幕界面退出
            Message msg_to_send = Message.obtain();
            msg_to_send.what = 4235;
            msg_to_send.arg1 = seg_id;
            HandlerManager.getInstance().broadcastMessage(msg_to_send);

            LogHelper.logErrorFormat(logTag, "openSocket() failed,after send exit msg to screen activity,segId = " + seg_id);
        }else{
            lastRecvTime = System.currentTimeMillis();
        }

        return rstResult;
    }

    ///超时线程
    public class TimeoutThread extends Thread{

        @Override
        public void run() {

            List<Map<String, Object>> list_map = new ArrayList<Map<String, Object>>();

            Log.e(logTag, logTag + "ScreenPicThread.CheckTimeOutThread() enter loop.");

            // Checks once per second. With cacheU nonzero and a live connection, a gap of 10000 ms
            // or more posts message 4303. For example, if the last frame came at t=0, the checks
            // at about t=10000, t=11000 and so on each post again until a frame arrives or
            // closeSocket sets lastRecvTime to -1.
            while( 1 == getTimeoutRunning())
            {
                if(DeviceManager.cacheU !=0 && lastRecvTime>=0){
                    if(System.currentTimeMillis() - lastRecvTime>=10000){
                        Log.e(logTag, "ScreenPicThread.CheckTimeOutThread() proc timeout , stop ServerScreenActivity !!");

                        Message msg = Message.obtain();
                        msg.what = 4303;
                        msg.arg1 = 0;
                        UdpService.postMessage(msg);

                    }
                }
                SystemClock.sleep(1000);
            }
            Log.e(logTag, logTag + ", SendThreadMgr.CheckTimeOutThread() exit.");
        }
    }

    /**
     * Each pass takes a connection snapshot, reads the 14-byte header, reads an 8-byte sub-header
     * in mode 1, then reads the body into a pooled PicDataInfo and passes it on according to
     * playMode.
     */
    public class ReadScreenDataThread extends Thread{
        @Override
        public void run() {
            int rstResult = 0;

            // Header layout: bytes 0–4 are zero and byte 5 is 1. Bytes 6–9 hold the body size and
            // bytes 10–13 the segId, both little-endian.
            ByteBuffer cmd_head_bf = ByteBuffer.allocate(14);
            ByteBuffer sub_pic_head_bf = ByteBuffer.allocate(8);

            // The thread-local copy lets reads run without holding socketLock; a channel replaced
            // by openSocket2 is picked up at the next pass.
            SocketInfo socketChannelDataInfo = new SocketInfo();
            boolean tag_read_err = false;
            int pkg_size = 0;
            int read_size = 0;
            int segId = 0;
            // Output arrays for safeParseSps; of these, only parse_sps_rst1[0] and [1] (width,
            // height) are used below.
            int[] parse_sps_rst1 = new int[2];
            int[] parse_sps_rst2 = new int[4];
            int[] parse_sps_rst3 = new int[5];

            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->enter run.");

            PicDataInfo mPicDataInfo = null;
            // Stays false while the same pooled object is kept after a dropped or failed frame, so
            // that object is reused instead of allocating again.
            boolean needAlloc = true;
            while (1 == getReadRunning())
            {
                copySocketInfo(socketChannelDataInfo);
                if (null == socketChannelDataInfo.channel)
                {
                    // With no connection, the thread polls every 500 ms.
                    SystemClock.sleep(500);
                    continue;
                }

                //读取数据
                {
                    //循环读取图片头部数据
                    cmd_head_bf.clear();
                    // After clear, position 0 and limit 14 make the next reads fill exactly the
                    // header.
                    cmd_head_bf.position(0);
                    cmd_head_bf.limit(14);
                    read_size = 14;
                    long tag_begin = System.currentTimeMillis();
                    // A blocking read may return fewer bytes than requested, so the loop repeats
                    // until 14 have arrived. A return of -1 (end of stream) or an IOException ends
                    // the loop as an error.
                    while (read_size > 0)
                    {
                        tag_read_err = false;
                        try{
                            rstResult = socketChannelDataInfo.channel.read(cmd_head_bf);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            tag_read_err = true;
                            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data) failed");
                            break;
                        }

                        if (-1 != rstResult)
                        {
                            read_size = read_size - rstResult;
                        }
                        else
                        {
                            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data),-1 == readBytes");
                            tag_read_err = true;
                            break;
                        }
                    }
                    // On error, message 4235 goes out with the snapshot's segId. dropSocket then
                    // closes the channel only if it is still the shared one.
                    if (tag_read_err)
                    {

                        Message msg_to_send = Message.obtain();
                        msg_to_send.what = 4235;
                        msg_to_send.arg1 = socketChannelDataInfo.segId;
                        HandlerManager.getInstance().broadcastMessage(msg_to_send);

                        LogHelper.logErrorFormat(logTag, "ReadScreenDataThread() failed_1,socket read error,1 == tag_read_err,after send exit msg to screen activity,segId = " + socketChannelDataInfo.segId);
                        dropSocket(socketChannelDataInfo.channel);
                        continue;
                    }
                    else
                    {
                        cmd_head_bf.flip();

                        boolean parse_err = false;
                        byte[] cmd_head_bytes = cmd_head_bf.array();
                        // The header bytes are read from index 0 of the backing array, which holds
                        // the bytes just read because the buffer was filled from position 0.
                        if (cmd_head_bytes[0] == 0
                                &&  cmd_head_bytes[1] == 0
                                &&  cmd_head_bytes[2] == 0
                                &&  cmd_head_bytes[3] == 0
                                &&  cmd_head_bytes[4] == 0
                                &&  1 == cmd_head_bytes[5]
                                )
                        {
                            // Little-endian assembly: bytes 6..9 = 00 10 00 00 give 0x00001000 =
                            // 4096.
                            pkg_size = ((cmd_head_bytes[9] & 0xFF) << 24)
                                    | ((cmd_head_bytes[8] & 0xFF) << 16)
                                    | ((cmd_head_bytes[7] & 0xFF) << 8)
                                    | ((cmd_head_bytes[6] & 0xFF) << 0);

                            segId = ((cmd_head_bytes[13] & 0xFF) << 24)
                                    | ((cmd_head_bytes[12] & 0xFF) << 16)
                                    | ((cmd_head_bytes[11] & 0xFF) << 8)
                                    | ((cmd_head_bytes[10] & 0xFF) << 0);

                            // Only sizes from 1 to 1,024,000 bytes are accepted. Otherwise the
                            // header is discarded and the next 14 bytes are read as a new header.
                            parse_err = (pkg_size > 0 && pkg_size <= (1000 * 1024)) ? false : true;
                        }
                        else
                        {
                            parse_err = true;
                        }

                        if(parse_err)
                        {
                            continue;
                        }


                        //如果是硬解模式，先读8个字节
                        if (getPlayMode() == 1){
                            // In mode 1 these 8 bytes are read and ignored. They count inside the
                            // header size, so a size of 4096 leaves a 4088-byte body.
                            sub_pic_head_bf.clear();
                            sub_pic_head_bf.position(0);
                            sub_pic_head_bf.limit(8);
                            read_size = 8;
                            while (read_size > 0)
                            {
                                tag_read_err = false;
                                try
                                {
                                    rstResult = socketChannelDataInfo.channel.read(sub_pic_head_bf);
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    tag_read_err = true;
                                    LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data) failed");
                                    break;
                                }

                                if (-1 != rstResult)
                                {
                                    read_size = read_size - rstResult;
                                }
                                else
                                {
                                    LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call socketChannelDataInfo.cur_client_socket.read(break_frame_tag_data),-1 == readBytes");
                                    tag_read_err = true;
                                    break;
                                }
                            }

                            // A read failure here broadcasts the same message as a header failure
                            // and starts the next pass.
                            if (tag_read_err)
                            {

                                Message msg_to_send = Message.obtain();
                                msg_to_send.what = 4235;
                                msg_to_send.arg1 = socketChannelDataInfo.segId;
                                HandlerManager.getInstance().broadcastMessage(msg_to_send);

                                LogHelper.logErrorFormat(logTag, "ReadScreenDataThread() failed_1,socket read error,1 == tag_read_err,after send exit msg to screen activity,segId = " + socketChannelDataInfo.segId);
                                continue;
                            }else{
                                //去掉已读的8字节
                                pkg_size = pkg_size - 8;
                            }
                        }
                    }
                }

                // An object is taken from the pool only when the previous one was handed off; if
                // the pool is empty, the pass starts over at the header read.
                if (needAlloc)
                {

                    mPicDataInfo = CmdPool.allocatePicDataInfo();

                    if (null == mPicDataInfo)
                    {
                        LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->ObjectManager.allocatePicDataInfoObj is null");
                        continue;
                    }else{
                        needAlloc = false;
                    }

                    mPicDataInfo.picData.clear();

                }

                mPicDataInfo.picData.clear();
                mPicDataInfo.picData.position(0);
                // The limit stops reads at the frame end. ByteBuffer.limit throws
                // IllegalArgumentException if pkg_size exceeds the buffer's capacity.
                mPicDataInfo.picData.limit(pkg_size);

                //读取图片体
                {
                    //循环读取图片体数据
                    long tag_begin = System.currentTimeMillis();
                    read_size = pkg_size;
                    // Same partial-read loop as the header, counting down from pkg_size.
                    while (read_size > 0)
                    {
                        tag_read_err = false;
                        try
                        {
                            rstResult = socketChannelDataInfo.channel.read(mPicDataInfo.picData);
                        }
                        catch (IOException e)
                        {
                            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread（）-->call socketChannelDataInfo.cur_client_socket.read(mPicDataInfo.picData) caught IOException,ex_name="
                                    + e.toString() + ",ex_Message=" + e.getMessage());
                            e.printStackTrace();
                            tag_read_err = true;
                            break;
                        }

                        if (-1 != rstResult)
                        {
                            read_size = read_size - rstResult;
                        }
                        else
                        {
                            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call socketChannelDataInfo.cur_client_socket.read(mPicDataInfo.picData.data),-1 == readBytes");
                            tag_read_err = true;
                            break;
                        }
                    }

                    // needAlloc stays false, so the same object is reused on the next pass.
                    if (tag_read_err)
                    {
                        Message msg_to_send = Message.obtain();
                        msg_to_send.what = 4235;
                        msg_to_send.arg1 = socketChannelDataInfo.segId;
                        HandlerManager.getInstance().broadcastMessage(msg_to_send);

                        LogHelper.logErrorFormat(logTag, "ReadScreenDataThread() failed_2,socket read error,1 == tag_read_err,after send exit msg to screen activity,segId = " + socketChannelDataInfo.segId);
                        continue;
                    }

                }
                // Refreshed only after a complete body, so headers alone do not keep the timeout
                // from firing.
                lastRecvTime = System.currentTimeMillis();

                // dataLength is what the refresh thread decodes, starting at index 0 of the
                // backing array.
                mPicDataInfo.dataOffset = 0;
                mPicDataInfo.dataLength = pkg_size;
                mPicDataInfo.cacheable = 1;//允许缓存标识
                mPicDataInfo.fifo = 1;//存储先进先出

                mPicDataInfo.ip.setLength(0);
                mPicDataInfo.ip.append(socketChannelDataInfo.ip);

                // flip sets position 0 and limit to the bytes read, ready for the consumer.
                mPicDataInfo.picData.flip();
                mPicDataInfo.timestamp = System.currentTimeMillis();

                // Mode 0 does a blocking put; if the refresh thread falls 10 frames behind, the
                // reader waits here.
                if (getPlayMode() == 0){
                    try {
                        picQueue.put(mPicDataInfo);
                        needAlloc = true;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                        mPicDataInfo.picData.clear();
                    }
                }else if (getPlayMode() == 1){
                    // Frames for which safeParseSps does not return 7 go to the player only once
                    // frameInfo exists; before that, the buffer is cleared and reused.
                    if (MediaUtils.safeParseSps(mPicDataInfo.picData.array(),parse_sps_rst1,parse_sps_rst2,parse_sps_rst3)!=7){
                        if (frameInfo!=null) {
                            try {
                                hardVideoPlay.frameQueue.put(mPicDataInfo);
                                // Nulled after the handoff so this thread no longer touches an
                                // object the player now holds.
                                mPicDataInfo = null;
                                needAlloc = true;
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                                LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                                mPicDataInfo.picData.clear();
                            }
                        } else {
                            mPicDataInfo.picData.clear();
                        }
                    }else{
                        if (frameInfo == null) {
                            frameInfo = new FrameInfo();
                        }
                        // A new width or height updates frameInfo and the static remote size, then
                        // reconfigures the player. For example, the first such frame at 1280x720
                        // against the initial 0x0 calls procPlay2 with 1280, 720.
                        if (!(parse_sps_rst1[0]==frameInfo.frameWidth&&parse_sps_rst1[1]==frameInfo.frameHeight)){
                            Log.d(logTag, "DecodeH264DataThread frame before changed: " + frameInfo.toString());
                            frameInfo.frameWidth=parse_sps_rst1[0];
                            frameInfo.frameHeight=parse_sps_rst1[1];
                            frameInfo.decoderWidth=parse_sps_rst1[0];
                            frameInfo.decoderHeight=parse_sps_rst1[1];
                            Log.d(logTag, "DecodeH264DataThread frame after changed: " + frameInfo.toString());
                            setRemoteWidth(parse_sps_rst1[0]);
                            setRemoteHeight(parse_sps_rst1[1]);
                            int code = hardVideoPlay.procPlay2(getScreenSurface(), getRemoteWidth(), getRemoteHeight(), 0);
                            // A nonzero code resets the stored size to 0x0, so the next frame that
                            // returns 7 retries reconfiguration; this frame is dropped.
                            if(code != 0){
                                LogHelper.logErrorFormat(logTag, "hardVideoPlay.procPlayMirrorCmd ERROR ,code = " + code);
                                frameInfo.frameWidth = 0;
                                frameInfo.frameHeight = 0;
                                mPicDataInfo.picData.clear();
                                continue;
                            }
                        }
                        // The frame that returned 7 is also queued to the player after any
                        // reconfiguration.
                        try {
                            hardVideoPlay.frameQueue.put(mPicDataInfo);
                            needAlloc = true;
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->call decode_h264_data_msg_queue.put(mPicDataInfo) failed.");
                            mPicDataInfo.picData.clear();
                        }
                    }
                }
            }

            LogHelper.logErrorFormat(logTag, "ReadScreenDataThread-->exit run.");
        }
    }

    /**
     * Consumer for mode 0. It takes frames from picQueue, decodes them into a bitmap and posts the
     * bitmap to the image view.
     */
    public class RefreshSurfaceThread extends Thread{

        @Override
        public  void run()
        {
            super.run();
            LogHelper.logErrorFormat(logTag, "RefreshSurfaceThread() enter run.");

            while (true)
            {
                if (1 == getRefreshRunning()){
                    PicDataInfo mPicDataInfo2 = null;
                    try {
                        // take blocks until a frame arrives; if interrupted, it leaves the value
                        // null and the loop retries.
                        mPicDataInfo2 = picQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (null == mPicDataInfo2)
                    {
                        continue;
                    }

                    if (1 == mPicDataInfo2.exitFlag)//请求退出标记
                    {
                        CmdPool.releasePicDataInfo(mPicDataInfo2);

                        Log.e(logTag, logTag +  ", RefreshSurfaceThread() accept exit_tag msg...");
                        break;
                    };

                    // Only the newest frame is shown. With three queued frames, the first two are
                    // released unread and the third is decoded. Frames are also discarded while
                    // cacheU is 0.
                    if (picQueue.size() > 0||DeviceManager.cacheU == 0)
                    {
                        CmdPool.releasePicDataInfo(mPicDataInfo2);
                        mPicDataInfo2 = null;
                        continue;
                    }
                    // The decodeByteArray wrapper returns null when the bytes are not a decodable
                    // image, and then nothing is shown.
                    DeviceManager.iconBitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(mPicDataInfo2.picData.array(), 0, mPicDataInfo2.dataLength);

                    if(DeviceManager.iconBitmap != null){

                        // Without an image view, message 4234 is broadcast instead of drawing.
                        if (getRemoteImageView() == null)
                        {
                            HandlerManager.getInstance().broadcastEmptyMessage(4234);
                        }else{
                            LogHelper.logErrorFormat(logTag, "RefreshSurfaceThread() TouchImageView.setImageBitmap");
                            try {
                                //放到主线程显示
                                getRemoteImageView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The posted task reads DeviceManager.iconBitmap when it
                                        // runs, which may be a bitmap decoded later than this
                                        // pass. The server size comes from cacheB and cacheC.
                                        getRemoteImageView().setImageBitmap(DeviceManager.iconBitmap);
                                        getRemoteImageView().setImageSize(DeviceManager.iconBitmap.getWidth(),DeviceManager.iconBitmap.getHeight());
                                        getRemoteImageView().setServerSize(DeviceManager.cacheB, DeviceManager.cacheC);
                                    }
                                });
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                        }
                    }

                    // The decoded bitmap is separate from the pooled buffer, so the buffer can go
                    // back to the pool right after posting.
                    CmdPool.releasePicDataInfo(mPicDataInfo2);
                }else{
                    break;
                }
            }

            LogHelper.logErrorFormat(logTag, "RefreshSurfaceThread() exit.");
        }
    }


    /**
     * Mode -1 detaches touch input and sends command 5; other values reattach the listener. Modes
     * 0 and 1 leave image mode and send commands 3 and 4. Mode 2 enters image mode, and modes 4
     * and 5 send commands 1 and 2. drawModeFlag becomes false for 0, 2 and 3, becomes true for 1,
     * and is unchanged otherwise.
     */
    public  void applyServerScreenPlayMode(int mode)
    {
        Log.e(logTag, "setServerScreenPlayMode() mode = " + mode);

        if (-1 == mode)
        {
            // Unlike the other modes, this path uses paintView without a null check.
            paintView.reset();
            paintView.setVisibility(View.VISIBLE);
            paintView.setOnTouchListener(null);
            sendCommand(5);
        }
        else
        {
            paintView.setOnTouchListener(touchListener);
            if (0 == mode)
            {
                // dispatchTouch reads cacheD: 0 makes it reset the paint view, and any other value
                // forwards touches to it. The value is also packed into byte 62 of each touch
                // packet.
                DeviceManager.cacheD = 0;
                if (imageModeFlag) {
                    imageModeFlag = false;
                    if(paintView!=null) {
                        paintView.reset();
                        paintView.setVisibility(View.VISIBLE);
                    }
                    if(remoteImageView!=null) {
                        remoteImageView.setOnTouchListener(null);
                        remoteImageView.disableImageMode();
                    }
                }
                if(paintView!=null) {
                    paintView.reset();
                    paintView.setVisibility(View.VISIBLE);
                }
                sendCommand(3);
            }
            else if (1 == mode)
            {
                if (imageModeFlag) {
                    imageModeFlag = false;
                    if(paintView!=null) {
                        paintView.reset();
                        paintView.setVisibility(View.VISIBLE);
                    }
                    if(remoteImageView!=null) {
                        remoteImageView.setOnTouchListener(null);
                        remoteImageView.disableImageMode();
                    }
                }

                DeviceManager.cacheD = 1;
                if(paintView!=null) {
                    paintView.setVisibility(View.VISIBLE);
                    paintView.setPenColor(penColor);
                    // The pen width is scaled to a 1920-pixel base; penWidth 3 on a 1280-wide
                    // screen gives 3 × 1920 / 1280 = 4.5.
                    paintView.setPenWidth(penWidth * 1920f / screenWidth);
                }
                sendCommand(4);
            }
            else if (2 == mode)
            {
                DeviceManager.cacheD = 0;
                imageModeFlag = true;
                if(paintView!=null) {
                    paintView.reset();
                    paintView.setVisibility(View.GONE);
                    // Command 3 is sent only when paintView exists; entering image mode does not
                    // depend on it.
                    sendCommand(3);
                }
                if(remoteImageView!=null) {
                    remoteImageView.enableImageMode();
                }
            }
            else if (3 == mode || 6 == mode)
            {
                // Mode 6 only clears the local drawing; mode 3 also tells the server with command
                // 5.
                if(paintView!=null) {
                    paintView.reset();
                }
                if (3 == mode) {
                    sendCommand(5);
                }
            }
            else if (4 == mode)
            {
                sendCommand(1);
            }
            else if (5 == mode)
            {
                sendCommand(2);
            }


            // Modes 4, 5 and 6 leave drawModeFlag as it was.
            if (0 == mode ||  2 == mode || 3 == mode )
            {
                drawModeFlag = false;
            }
            else if (1 == mode)
            {
                drawModeFlag = true;
            }
        }


    }

    /**
     * 复制scoket链接信息
     * @param destInfo
     */
    public void copySocketInfo(SocketInfo destInfo)
    {
        // The destination is reset first, so it reads as disconnected when the shared channel is
        // null.
        destInfo.channel = null;
        destInfo.ip = "";
        destInfo.port = 0;
        destInfo.segId = 0;

        // All four fields are copied under the lock, so channel and segId always come from the
        // same connection.
        socketLock.lock();

        if (null != socketInfo.channel)
        {
            destInfo.channel = socketInfo.channel;
            destInfo.ip = socketInfo.ip;
            destInfo.port = socketInfo.port;
            destInfo.segId = socketInfo.segId;
        }

        socketLock.unlock();
    }

    /**
     * Closes the channel only if it is still the shared one, so a reader holding an old snapshot
     * cannot close a newer connection installed by openSocket2.
     */
    private void dropSocket(SocketChannel channel)
    {
        socketLock.lock();
        if (null != channel && socketInfo.channel == channel)
        {
            CloseUtil.close(channel);
            socketInfo.channel = null;
        }
        socketLock.unlock();
    }


    /**
     * Scales local coordinates to cacheB × cacheC. For example, x = 640 on a 1280-wide screen with
     * cacheB 1920 gives 960. The point is sent as command 7.
     */
    public void sendClick(float x, float y) {

        int win_x = (int) (DeviceManager.cacheB * x / screenWidth);
        int win_y = (int) (DeviceManager.cacheC * y / screenHeight);

        LogHelper.logErrorFormat(logTag, "procClickEvent() win_x = " + win_x + " , win_y = " + win_y);

        final UdpService udpService = ClientApplication.getInstance().udpService;
        udpService.sendServerScreenRemote(DeviceManager.currentIp, 7, win_x, win_y);
    }

    /**
     * Does nothing when currentIp is null or empty; every command carries penWidth and penColor as
     * its two integer arguments.
     */
    public final void sendCommand(int cmd){

        String server_ip = DeviceManager.currentIp;
        if(TextUtils.isEmpty(server_ip))return;

        UdpService udpService = ClientApplication.getInstance().udpService;
        udpService.sendServerScreenRemote(server_ip, cmd,penWidth, penColor);
    }

    public int getPlayMode() {
        return playMode;
    }

    public boolean isDrawMode() {
        return drawModeFlag;
    }

    /**
     * When paintView is null, the call is ignored and the stored pen values are not changed;
     * otherwise the style is applied locally and sent as command 6.
     */
    public void setPaintStyle(int width, int color) {
        if(paintView == null)return;
        penColor = color;
        penWidth = width;
        paintView.setPenColor(penColor);
        paintView.setPenWidth(penWidth * 1920f / screenWidth);
        sendCommand(6);
    }

    /**
     * The paint view is reset about 20 ms later on its UI thread.
     */
    public void clearPaintDelayed() {
        if(paintView!=null){
            paintView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPaintView().reset();
                }
            },20);
        }
    }

    /**
     * lastRecvTime goes to -1 first, so the timeout thread stops checking. segId is left as it
     * was, and the player is stopped after the lock is released.
     */
    public void closeSocket() {
        lastRecvTime = -1;
        socketLock.lock();

        if (null != socketInfo.channel)
        {
            try {
                socketInfo.channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socketInfo.channel = null;
        socketInfo.ip = "";
        socketInfo.port = 0;

        socketLock.unlock();
        if(hardVideoPlay!=null){
            hardVideoPlay.exit();
        }
    }


    /**
     * Returns true, so the paint view consumes every event it receives.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            dispatchTouch(event);
            return true;
        }
    };

    /**
     * action keeps the full action value, including pointer-index bits, while action_index holds
     * the masked action code.
     */
    private void dispatchTouch(MotionEvent event) {
        int action = event.getAction();
        int action_index = event.getActionMasked();//整形变量
        int action_count = event.getPointerCount();//整形变量

        // 在移动的时候控制命令发送频率.
        if (action == MotionEvent.ACTION_MOVE) {
            long cur_time = SystemClock.uptimeMillis();
            // 屏蔽10毫秒内的动作.
            if (cur_time - lastTouchTime <= 10) {
                return;
            }
            lastTouchTime = SystemClock.uptimeMillis();
        }

        if(DeviceManager.cacheD == 0){
            paintView.reset();
        }else{
            paintView.handleTouch(event.getX(), event.getY(), event.getAction());
            if(event.getAction() == MotionEvent.ACTION_MOVE){
                drawModeFlag = true;
            }
        }

        // 填数据头.
        touchLock.lock();
        // The buffer is shared between calls, so it is filled and sent under touchLock.
        touchBuffer[0] = 2;
        // 点的个数.
        touchBuffer[61] = (byte) action_count;
        touchBuffer[62] = (byte) DeviceManager.cacheD;

        // The action and the pen color are each copied in as four bytes produced by
        // ByteUtils.emptyBytes.
        System.arraycopy(ByteUtils.emptyBytes(action), 0, touchBuffer, 63, 4);
        System.arraycopy(ByteUtils.emptyBytes(penColor), 0, touchBuffer, 67, 4);
        touchBuffer[71] = (byte)penWidth;

        // 填充数据.
        for (int i = 0; i < action_count; i++) {

            if (i < 10) {
                touchBuffer[i * 6 + 1] = (byte) action_index;
                touchBuffer[i * 6 + 2] = (byte) i;

                // Coordinates are truncated and clamped to 1..size−1. For example, x = −3 becomes
                // 1, and x = 1300 on a 1280-wide screen becomes 1279.
                float x = (int)event.getX(i);
                float y = (int)event.getY(i);
                if(x<=0)x=1;
                if(x >= screenWidth)x = (screenWidth-1);
                if(y<=0)y=1;
                if(y >= screenHeight)y = (screenHeight-1);

                // X坐标.
                int x_pos = (int) (DeviceManager.cacheB * x / screenWidth);
                touchBuffer[i * 6 + 3] = (byte) (x_pos & 0xFF);
                touchBuffer[i * 6 + 4] = (byte) ((x_pos >> 8) & 0xFF);
                // Y坐标.
                int y_pos = (int) (DeviceManager.cacheC * y / screenHeight);
                touchBuffer[i * 6 + 5] = (byte) (y_pos & 0xFF);
                touchBuffer[i * 6 + 6] = (byte) ((y_pos >> 8) & 0xFF);
            }
        }

        // Sent while the lock is still held, so another event cannot overwrite the buffer during
        // the send.
        ClientApplication.getInstance().udpService.sendPhotoData(DeviceManager.currentIp, touchBuffer);

        touchLock.unlock();
    }

    /**
     * A null channel means no connection; copySocketInfo and closeSocket reset ip to "" and port
     * to 0.
     */
    public class SocketInfo
    {
        public SocketChannel channel;// socket
        public String ip;
        public int port;
        public int segId;

        public SocketInfo()
        {
            channel = null;
            ip = "";
            port = 0;
            segId = 0;
        }
    }

    /**
     * 获取屏幕渲染的surfaceVIew
     * @return
     */
    public SurfaceView getScreenSurface() {
        return screenSurface;
    }

    /**
     * 获取屏幕渲染的Imageview
     * @return
     */
    public TouchRemoteImageView getRemoteImageView() {
        return remoteImageView;
    }

    /**
     * These getters read the flags without a lock; stopThread2 writes them from another thread.
     */
    public int getTimeoutRunning() {
        return timeoutRunning;
    }

    public int getReadRunning() {
        return readRunning;
    }

    public int getRefreshRunning() {
        return refreshRunning;
    }

    public Paintview getPaintView() {
        return paintView;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }

    public static int getRemoteWidth() {
        return remoteWidth;
    }

    /**
     * Returns the value it stored.
     */
    public static int setRemoteWidth(int remoteWidth) {
        MirrorScreenController.remoteWidth = remoteWidth;
        return remoteWidth;
    }

    public static int getRemoteHeight() {
        return remoteHeight;
    }

    public static int setRemoteHeight(int remoteHeight) {
        MirrorScreenController.remoteHeight = remoteHeight;
        return remoteHeight;
    }

    /**
     * Binds the three views and the touch listener, then holds the decoder write lock until the
     * surface exists. Finally it sets screenWidth and screenHeight in three steps: defaults,
     * display metrics, then the laid-out size.
     */
    public void initViews(final RelativeLayout m_subview) {

        rootLayout = m_subview;

        screenSurface = (SurfaceView) m_subview.findViewById(R.id.surface_server_screen);
        remoteImageView = (TouchRemoteImageView) m_subview.findViewById(R.id.image_server_screen);

        paintView = (Paintview) m_subview.findViewById(R.id.my_paint_view);

        paintView.setOnTouchListener(touchListener);
        penWidth = 3;
        penColor = Color.RED;

        //surface创建完成前锁住解码器
        HardVideoPlay.codecLock.writeLock().lock();
        // The one-element array lets the callback clear the flag, so the lock is released only on
        // the first surfaceCreated call.
        final boolean[] codecLocked = {true};
        screenSurface.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        screenSurface.getHolder().addCallback(new SurfaceHolder.Callback()
        {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (!codecLocked[0]) {
                    return;
                }
                codecLocked[0] = false;
                HardVideoPlay.codecLock.writeLock().unlock();
                LogHelper.logErrorFormat(logTag,"surfaceCreated --- MediaCodec_lock.writeLock().unlock() ");
            }
            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {}
        });


        // The display metrics below replace these defaults at once, and the posted task later
        // replaces those with the measured size of the layout.
        screenWidth = 1280;
        screenHeight = 720;

        WindowManager wm = (WindowManager) ClientApplication.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        // Runs after layout; if the measured size is portrait, it swaps the values so width stays
        // the larger one.
        m_subview.post(new Runnable() {
            public void run() {
                setScreenWidth(m_subview.getMeasuredWidth());
                setScreenHeight(m_subview.getMeasuredHeight());

                LogHelper.logErrorFormat(logTag, "m_subview.post() screenWidth = " + getScreenWidth()
                        + " , screenHeight = " + getScreenHeight());
                if (getScreenWidth() < getScreenHeight())
                {
                    int tmp = getScreenHeight();
                    setScreenHeight(getScreenWidth());
                    setScreenWidth(tmp);
                    LogHelper.logErrorFormat(logTag, "m_subview.post() after switch : screenWidth = " + getScreenWidth()
                            + " , screenHeight = " + getScreenHeight());
                }
            }});

        //竖屏
        if (screenWidth < screenHeight) {
            // Immediate landscape swap so the values are usable before the posted task runs;
            // 720x1280 becomes 1280x720.
            int tmp = screenHeight;
            screenHeight = screenWidth;
            screenWidth = tmp;
        }
    }


    /**
     * The reader writes only the frame and decoder sizes and compares frameWidth and frameHeight
     * to decide whether to reconfigure; ip and the sender fields keep their initial values here.
     */
    public class FrameInfo {
        public String ip = null; //发送者ip
        public int senderWidth = 0; //发送者分辨率宽
        public int senderHeight = 0; //发送者分辨率高
        public int frameWidth = 0; //数据解析分辨率宽
        public int frameHeight = 0; //数据解析分辨率高
        public int decoderWidth = 0; //数据解码渲染分辨率宽
        public int decoderHeight = 0; //数据解码渲染分辨率高

        public FrameInfo() {
        }

        @Override
        public String toString() {
            return "{" +
                    "ip='" + ip + '\'' +
                    ", senderWidth=" + senderWidth +
                    ", senderHeight=" + senderHeight +
                    ", frameWidth=" + frameWidth +
                    ", frameHeight=" + frameHeight +
                    ", decoderWidth=" + decoderWidth +
                    ", decoderHeight=" + decoderHeight +
                    '}';
        }
    }

}
