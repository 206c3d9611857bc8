/*
 * Plays an H.264 stream by feeding queued frames to an Android MediaCodec decoder that renders
 * straight onto a SurfaceView's surface. Producers put PicDataInfo frames into frameQueue. The
 * DecodeThread started by init() takes each frame, copies it into a codec input buffer with
 * setFrameToDecode, drains and renders any ready output with renderFrameToScreen2, and recycles
 * the frame to CmdPool. procPlay2 binds the surface and restarts the decoder, stopDecoder3 and
 * stopDecoderV2 stop and release it, and exit() ends the thread and drains the queue. The static
 * codecLock orders these steps: starting and stopping take its write lock, and feeding input takes
 * its read lock.
 */
package com.torsavel.mobile.utils;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceView;

import app.state.CmdPool;
import app.state.DeviceManager;
import model.PicDataInfo;

import java.io.IOException;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.ReadOnlyBufferException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class HardVideoPlay extends BasePlayer {
    /**
     * startDecoder2 sets this to started only after decoder.start() returns, and stopDecoderV2
     * sets it back to stoped.
     */
    public EnumMediaCodecStatus status = EnumMediaCodecStatus.stoped;
    /**
     * Created lazily by startDecoder2 and set back to null by stopDecoderV2 after release, so a
     * null decoder means the next start builds a new codec.
     */
    public MediaCodec decoder;
    public DecodeThread decodeThread;
    public MediaFormat format;
    /**
     * Static, so it is shared by every HardVideoPlay instance, and a start or stop in one instance
     * blocks frame input in all of them. The write lock guards the surface swap, start and stop;
     * the read lock guards setFrameToDecode.
     */
    public static ReentrantReadWriteLock codecLock = new ReentrantReadWriteLock();
    /**
     * Counts successful starts made with senderID 0. It begins at -1, so the first start makes it
     * 0. Once it passes 10000 it wraps: 10000 becomes 10001 and is then reset to 0.
     */
    public int frameCount = -1;
    /**
     * 1 keeps DecodeThread looping and exit() sets it to 0; any value other than exactly 1 ends
     * the loop.
     */
    public int running = 1;

    /**
     * Holds at most 16 frames waiting to be decoded. Each frame taken out is recycled to CmdPool
     * by DecodeThread, or by exit() if it is still queued at shutdown.
     */
    public BlockingQueue<PicDataInfo> frameQueue = new ArrayBlockingQueue(16);

    public HardVideoPlay(int chId, String svrIp, int svrPort) {
        // The third argument to BasePlayer is fixed at 0; svrIp is used only as the log tag below.
        super(chId, svrPort, 0);
        new MediaCodec.BufferInfo();
        Log.e(svrIp, svrIp + ", VideoPlay()");
    }

    public int init() {
        Log.e("ScreenPicThread", "HardVideoPlay.init() enter.");
        // A new thread is made on each call and runs until running is 0 or an end frame arrives.
        // Frames taken while decoder is still null make setFrameToDecode and renderFrameToScreen2
        // catch the resulting exception, so such frames are dropped and recycled.
        this.decodeThread = new DecodeThread();
        this.decodeThread.start();
        Log.e("ScreenPicThread", "ScreenPicThread" + ", startThread ...");
        return 0;
    }

    /**
     * Clears running first so the decode thread leaves after its current frame. Queued frames are
     * handed back to CmdPool before the decoder is fully stopped. A thread blocked in take() on an
     * empty queue is interrupted so it wakes and leaves.
     */
    public void exit() {
        Log.e("ScreenPicThread", "HardVideoPlay.exit() enter.");
        // Cleared before the interrupt so the woken thread sees 0 when it re-tests the loop
        // condition after its caught InterruptedException.
        this.running = 0;
        if (this.decodeThread != null)
            this.decodeThread.interrupt();
        PicDataInfo picDataInfo = null;
        // poll() can return null only if the decode thread took the last frame between size() and
        // poll(); nothing is recycled in that case.
        while (this.frameQueue.size() > 0) {
            picDataInfo = frameQueue.poll();
            if (picDataInfo != null) {
                CmdPool.recycle(picDataInfo);
                picDataInfo = null;
            }
        }

        if (picDataInfo != null)
            CmdPool.recycle(picDataInfo);
        // isRelease 0 also clears surface, so a later procPlay2 must supply a SurfaceView before
        // decoding can restart.
        this.stopDecoder3(0);
        Log.e("ScreenPicThread", "HardVideoPlay.exit() exit.");
    }

    public class DecodeThread extends Thread {
        @Override
        public void run() {
            // Re-tested after every frame and after every interrupt, so clearing running ends the
            // thread on its next pass.
            while (1 == HardVideoPlay.this.running) {
                PicDataInfo picDataInfo = null;
                try {
                    // Blocks until a frame arrives. An interrupt goes to the catch, which loops
                    // back to the running test rather than leaving the thread directly.
                    picDataInfo = frameQueue.take();
                    if (picDataInfo == null)
                        continue;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    continue;
                }

                // a frame flagged with 1 ends decoding
                if (1 == picDataInfo.endFlag) {
                    CmdPool.recycle(picDataInfo);
                    break;
                } else {
                    // When DeviceManager.cacheU is 0, frames are taken and recycled without
                    // reaching the codec, so the queue keeps draining while decoding is off.
                    if (DeviceManager.cacheU != 0) {
                        // Input is fed before output is drained. renderFrameToScreen2 waits at
                        // most 10 ms for output, so the frame just fed may be shown now or on a
                        // later pass.
                        setFrameToDecode(picDataInfo);
                        renderFrameToScreen2(HardVideoPlay.this);
                    }

                    // Recycled straight after the copy into the codec buffer, so the frame's data
                    // is not needed once setFrameToDecode returns.
                    CmdPool.recycle(picDataInfo);
                }
            }
        }
    }


    /**
     * Returns 0 once the decoder runs on the given surface, or 2 if startDecoder2 fails. senderID
     * is not passed on: startDecoder2 always gets 0 here, so each successful call advances
     * frameCount.
     */
    public int procPlay2(SurfaceView surfaceView, int senderWidth, int senderHeight, int senderID) {
        Log.e("ScreenPicThread", "start procPlayMirrorCmd() : senderWidth=" + senderWidth + ", senderHeight=" + senderHeight);
        String svrIp;

        // Taking surfaceLock and dropping it at once only makes this call wait until no other
        // thread holds it; nothing is done while it is held.
        surfaceLock.lock();
        surfaceLock.unlock();

        Log.e("ScreenPicThread", "====procPlay():before MediaCodec_lock.writeLock.lock()====");
        // The write lock keeps startDecoder2, stopDecoder3 and setFrameToDecode out while the
        // surface field is replaced.
        codecLock.writeLock().lock();
        Log.e("ScreenPicThread", "====procPlay():after MediaCodec_lock.writeLock.lock()====");
        this.surface = surfaceView.getHolder().getSurface();
        Log.e("ScreenPicThread", "====procPlay():before MediaCodec_lock.writeLock.unlock()====");
        codecLock.writeLock().unlock();
        Log.e("ScreenPicThread", "====procPlay():after MediaCodec_lock.writeLock.unlock()====");

        svrIp = DeviceManager.currentIp;
        int rstCode;
        // A running decoder is stopped first because startDecoder2 refuses to start unless status
        // is stoped. isRelease 1 keeps the surface just stored; 0 would clear it, and the start
        // below would then fail its surface check.
        if (this.status != EnumMediaCodecStatus.stoped) {
            stopDecoder3(1);
        }

        // Returns false for a width or height of 0, a missing or invalid surface, or any exception
        // from creating, configuring or starting the codec.
        if (!this.startDecoder2(senderWidth, senderHeight, 0)) {
            rstCode = 2;
            Log.e("ScreenPicThread", new StringBuilder().append("procPlay() call startDecoder() failed, rstCode=").append(rstCode).toString());
        } else {
            Log.e("ScreenPicThread", "procPlay() before call setIsFirstInvalidate()");
            invalidateLock.lock();
            invalidateLock.unlock();
            Log.e("ScreenPicThread", "procPlay() before call setPre_data_time()");
            long now_time = SystemClock.uptimeMillis();
            Log.e("ScreenPicThread", "procPlay() after call setPre_data_time(),m_pre_data_time = " + now_time);
            dataTimeLock.lock();
            dataTimeLock.unlock();

            rstCode = 0;
            Log.e("ScreenPicThread", "procPlay() exit");
        }

        if (rstCode == 0) {
            return 0;
        } else {
            Log.e("ScreenPicThread", new StringBuilder().append("ScreenPicThread").append(" procPlayMirrorCmd() call procPlay(context) failed, rstCode=").append(rstCode).toString());
            return 2;
        }
    }

    /**
     * Returns true only when width and height are nonzero, status is stoped, the surface is
     * non-null and valid, and configure and start succeed. Each early branch unlocks the write
     * lock itself, because only the last branch reaches the finally that does so. senderID only
     * gates the frameCount update.
     */
    public final boolean startDecoder2(int width, int height, int senderID) {
        boolean rst = false;
        this.codecLock.writeLock().lock();
        Log.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.lock()====");
        if ((width == 0) || (height == 0)) {
            Log.e("ScreenPicThread", "startDecoder() failed, width=" + width + ",height=" + height);
            Log.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====1");
            this.codecLock.writeLock().unlock();
            Log.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.unlock()====1");
        } else if (this.status != EnumMediaCodecStatus.stoped) {
            Log.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====2");
            this.codecLock.writeLock().unlock();
            Log.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====2");
        } else if ((surface == null) || (!this.surface.isValid())) {
            Log.e("ScreenPicThread", "startDecoder() error -->(mSurface == null || !mSurface.isValid()), mSurface = " + this.surface);
            Log.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====3");
            this.codecLock.writeLock().unlock();
            Log.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.unlock()====3");
        } else {

            try {
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder()-->tag_MediaCodec_status=").append(this.status).toString());
                // A decoder left from an earlier start is reused. stopDecoderV2 nulls it after
                // release, so after a stop a new one is created.
                if (this.decoder == null) {
                    // H.264 Advanced Video
                    this.decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                }

                // The format holds only the mime type and the sender's size. No codec-specific
                // data is set, so stream parameter sets reach the codec only inside the queued
                // frames.
                this.format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
                format.setInteger("lowlatency", 1);
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() call mDecoder.configure() mSurface=").append(this.surface).toString());
                // Passing the surface makes the codec render decoded frames directly onto it. That
                // is why renderFrameToScreen2 releases output with render true instead of reading
                // pixels. A null crypto and flags 0 configure a plain decoder.
                decoder.configure(format, surface, (android.media.MediaCrypto)null, 0);
                // 1 is MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT, so frames are stretched to the
                // surface size.
                this.decoder.setVideoScalingMode(1);
                Log.e("ScreenPicThread", "====startDecoder() call mDecoder.start()");
                this.decoder.start();
                // Set only after start() returns, so a throw from configure or start leaves status
                // stoped and a later call may try again.
                this.status = EnumMediaCodecStatus.started;
                long now_time = SystemClock.uptimeMillis();

                if (senderID == 0)
                    frameCount++;
                if (10000 < frameCount)
                    frameCount = 0;
                Log.e("ScreenPicThread", "====startDecoder():ok====");
                rst = true;
            } catch (IOException ex) {
                rst = false;
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() caught IOException:").append(ex).toString());
                ex.printStackTrace();
            } catch (IllegalArgumentException ex) {
                rst = false;
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() caught IllegalArgumentException:").append(ex).toString());
                ex.printStackTrace();
            } catch (NullPointerException ex) {
                rst = false;
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() caught NullPointerException:").append(ex).toString());
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                rst = false;
                // CodecException is a subclass of IllegalStateException, so it lands in this catch
                // and is logged once under each type.
                if ((ex instanceof MediaCodec.CodecException)) {
                    MediaCodec.CodecException ex2 = (MediaCodec.CodecException) ex;
                    Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() caught MediaCodec.CodecException:").append(ex2).toString());
                    ex2.printStackTrace();
                }
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() caught IllegalStateException:").append(ex).toString());
                ex.printStackTrace();
            } catch (Exception ex) {
                rst = false;
                Log.e("ScreenPicThread", new StringBuilder().append("startDecoder() caught Exception:").append(ex).toString());
                ex.printStackTrace();
            } finally {
                Log.e("ScreenPicThread", "====startDecoder():before MediaCodec_lock.writeLock.unlock()====5");
                this.codecLock.writeLock().unlock();
                Log.e("ScreenPicThread", "====startDecoder():after MediaCodec_lock.writeLock.unlock()====5");
            }

            Log.e("ScreenPicThread", "====startDecoder():exit====");
        }

        return rst;
    }

    /**
     * Copies one frame into a free codec input buffer under the read lock, so it can overlap other
     * readers but not a start or stop. If no input buffer is obtained, or any step throws, the
     * frame is dropped; the caller recycles it either way.
     */
    public final void setFrameToDecode(PicDataInfo picInfo) {
        int inIndex = -1;
        this.codecLock.readLock().lock();

        try {
            // A timeout of -1 waits with no limit for a free input buffer while the read lock is
            // held. A stop waiting for the write lock proceeds only after this returns, or once
            // stopDecoder3's 2-second try gives up.
            inIndex = this.decoder.dequeueInputBuffer(-1L);
        } catch (IllegalStateException ex) {
            if ((ex instanceof MediaCodec.CodecException)) {
                MediaCodec.CodecException ex2 = (MediaCodec.CodecException) ex;
                Log.e("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 1111 call mDecoder.dequeueInputBuffer(-1) caught MediaCodec.CodecException,ex.name=")
                        .append(ex2.toString()).append(",ex_Message=").append(ex2.getMessage()).append("; inIndex=").append(inIndex).toString());
                ex2.printStackTrace();
            } else {
                Log.d("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 2222 call mDecoder.dequeueInputBuffer(-1) caught IllegalStateException,ex.name=")
                        .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).append("; inIndex=").append(inIndex).toString());
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            Log.d("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 3333 call mDecoder.dequeueInputBuffer(-1) caught Exception,ex.name=")
                    .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).append("; inIndex=").append(inIndex).toString());
            ex.printStackTrace();
        }
        // inIndex stays -1 when the dequeue threw, so a failed dequeue skips the copy.
        if (inIndex >= 0) {
            try {
                ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                // clear() sets position to 0 and limit to capacity, so the put below writes from
                // the front of the buffer.
                buffer.clear();
                // Copies dataLength bytes starting at dataOffset of picData's backing array. A
                // frame longer than the codec buffer throws BufferOverflowException, and an offset
                // or length outside the array throws IndexOutOfBoundsException. Both are caught
                // below, and the frame is then not queued.
                buffer.put(picInfo.picData.array(), picInfo.dataOffset, picInfo.dataLength);
                // The frame was copied to position 0 of the codec buffer, so the queued region
                // starts at 0 as well. Every frame gets pts 0 and no flags.
                decoder.queueInputBuffer(inIndex, 0, picInfo.dataLength,
                        0L /*timestamp (pts)*/, 0 /*flags*/);
            } catch (IllegalStateException ex) {
                if ((ex instanceof MediaCodec.CodecException)) {
                    MediaCodec.CodecException ex2 = (MediaCodec.CodecException) ex;
                    Log.d("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 4444 caught MediaCodec.CodecException,ex.name=").append(ex2.toString()).append(",ex_Message=").append(ex2.getMessage()).toString());
                    ex2.printStackTrace();
                } else {
                    Log.d("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 5555 caught IllegalStateException,ex.name=").append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }
            } catch (BufferOverflowException ex) {
                Log.e("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 7777 caught BufferOverflowException,ex.name=").append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                ex.printStackTrace();
            } catch (IndexOutOfBoundsException ex) {
                Log.e("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 8888 caught IndexOutOfBoundsException,ex.name=").append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                ex.printStackTrace();
            } catch (ReadOnlyBufferException ex) {
                Log.e("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 9999 caught ReadOnlyBufferException,ex.name=").append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                ex.printStackTrace();
            } catch (MediaCodec.CryptoException ex) {
                Log.e("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 1010 caurht MediaCodec.CryptoException,ex.name=").append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                ex.printStackTrace();
            } catch (Exception ex) {
                Log.e("ScreenPicThread", new StringBuilder().append("setFrameToDeode() 1212 caurht Exception,ex.name=").append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                ex.printStackTrace();
            }
        }
        // Also reached after each caught exception, since no catch above rethrows.
        this.codecLock.readLock().unlock();
    }

    /**
     * Static, taking the player as an argument, and reads play.decoder without taking codecLock.
     * Returns 1 once an output buffer was released and the next dequeue was tried, else 0. For
     * example, a first dequeue giving index 3, a render, then a negative code gives 1; a first
     * dequeue giving a negative code gives 0.
     */
    public static int renderFrameToScreen2(HardVideoPlay play) {
        boolean rst = false;

        int outIndex = -1;
        MediaCodec.BufferInfo rst_mBufferInfo = new MediaCodec.BufferInfo();

        try {
            // The timeout is in microseconds, so this waits up to 10 ms. Negative results, such as
            // try-again-later or format-change notices, end the loop without rendering.
            outIndex = play.decoder.dequeueOutputBuffer(rst_mBufferInfo, 10000L);
        } catch (IllegalStateException ex) {
            if ((ex instanceof MediaCodec.CodecException)) {
                MediaCodec.CodecException ex2 = (MediaCodec.CodecException) ex;
                Log.e("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 1313 call mDecoder.dequeueOutputBuffer() caurht MediaCodec.CodecException,ex.name=")
                        .append(ex2.toString()).append(",ex_Message=").append(ex2.getMessage()).toString());
            } else {
                Log.e("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 1414 call mDecoder.dequeueOutputBuffer() caurht IllegalStateException,ex.name=")
                        .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
            }
            ex.printStackTrace();
        } catch (Exception ex) {
            Log.d("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 1616 call mDecoder.dequeueOutputBuffer caught Exception,ex.name=")
                    .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
            ex.printStackTrace();
        }
        // Keeps releasing while each 10 ms wait yields another buffer, so one call can show
        // several decoded frames.
        while (outIndex >= 0) {
            try {
                // A failure here breaks out before rst is set, so a failed first release makes the
                // method return 0.
                play.decoder.releaseOutputBuffer(outIndex, true);//If a valid surface was specified, renders the buffer on the surface.
            } catch (IllegalStateException ex) {

                if ((ex instanceof MediaCodec.CodecException)) {
                    MediaCodec.CodecException ex2 = (MediaCodec.CodecException) ex;
                    Log.e("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 1717 call mDecoder.releaseOutputBuffer() caught MediaCodec.CodecException,ex.name=")
                            .append(ex2.toString()).append(",ex_Message=").append(ex2.getMessage()).toString());
                    ex2.printStackTrace();
                } else {
                    Log.e("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 1818 call mDecoder.releaseOutputBuffer() caught IllegalStateException,ex.name=")
                            .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }
                break;
            } catch (Exception ex) {
                Log.e("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 2020 call mDecoder.releaseOutputBuffer() caught Exception,ex.name=")
                        .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                ex.printStackTrace();
                break;
            }

            try {
                // The next index is fetched only after a successful release, and rst becomes true
                // whatever index comes back.
                outIndex = play.decoder.dequeueOutputBuffer(rst_mBufferInfo, 10000L);
                rst = true;
            } catch (IllegalStateException ex) {
                if ((ex instanceof MediaCodec.CodecException)) {
                    MediaCodec.CodecException ex2 = (MediaCodec.CodecException) ex;
                    Log.e("HardVideoPlay", new StringBuilder()
                            .append("renderFrameToScreen() 2121 call mDecoder.dequeueOutputBuffer() caught MediaCodec.CodecException,ex.name=")
                            .append(ex2.toString()).append(",ex_Message=").append(ex2.getMessage())
                            .toString());
                    ex2.printStackTrace();
                } else {
                    Log.e("HardVideoPlay", new StringBuilder().append("renderFrameToScreen() 2323 call mDecoder.dequeueOutputBuffer() caught IllegalStateException,ex.name=")
                            .append(ex.toString()).append(",ex_Message=").append(ex.getMessage()).toString());
                    ex.printStackTrace();
                }
                Log.e("HardVideoPlay", new StringBuilder()
                        .append("renderFrameToScreen() 2525 call mDecoder.dequeueOutputBuffer() caught IllegalStateException,ex.name=").append(ex.toString())
                        .append(",ex_Message=")
                        .append(ex.getMessage())
                        .toString());
                ex.printStackTrace();
                rst = true;
                break;
            } catch (Exception ex) {
                Log.e("HardVideoPlay", new StringBuilder()
                        .append("renderFrameToScreen() 2626 call mDecoder.dequeueOutputBuffer() caught Exception,ex.name=")
                        .append(ex.toString())
                        .append(",ex_Message=")
                        .append(ex.getMessage())
                        .toString());
                ex.printStackTrace();
                return 1;
            }
        }
        return rst ? 1 : 0;
    }

    /**
     * isRelease 0 makes stopDecoderV2 also drop the surface, while 1 keeps it. The write lock is
     * tried for at most 2 seconds. If it is not obtained, or the wait is interrupted,
     * stopDecoderV2 runs without the lock, so a reader such as a blocked setFrameToDecode cannot
     * keep the codec running.
     */
    public void stopDecoder3(int isRelease) {
        Log.e("ScreenPicThread", "====stopDecoder():enter====");
        try {
            Log.e("ScreenPicThread", "====stopDecoder():tryLock(2, TimeUnit.SECONDS)====");
            if (codecLock.writeLock().tryLock(2L, TimeUnit.SECONDS)) {
                try {
                    Log.e("ScreenPicThread", "====stopDecoder():before call_1 stopDecoder_v2()====");
                    stopDecoderV2(isRelease);
                    Log.e("ScreenPicThread", "====stopDecoder():after call_1 stopDecoder_v2()====");
                } catch (Exception ex) {
                    Log.e("ScreenPicThread", "====stopDecoder():stopDecoder_v2 exception,e=" + ex.toString());
                    ex.printStackTrace();
                } finally {
                    // Unlocked only on this path, the one that acquired the lock; the other two
                    // calls run without holding it.
                    codecLock.writeLock().unlock();
                    Log.e("ScreenPicThread", "====stopDecoder():MediaCodec_lock.writeLock().unlock()====");
                }
            } else {
                Log.e("ScreenPicThread", "====stopDecoder():before call_2 stopDecoder_v2()====");
                stopDecoderV2(isRelease);

                Log.e("ScreenPicThread", "====stopDecoder():after call_2 stopDecoder_v2()====");
            }
        } catch (InterruptedException ex) {
            Log.e("ScreenPicThread", "====stopDecoder():before call_3 stopDecoder_v2()====,e=" + ex.toString());
            stopDecoderV2(isRelease);
            Log.e("ScreenPicThread", "====stopDecoder():after call_3 stopDecoder_v2()====");
        } catch (Exception ex) {
            Log.e("ScreenPicThread", "====stopDecoder():e=" + ex.toString());

            ex.printStackTrace();
        }
        Log.e("ScreenPicThread", "====stopDecoder():exit====");
    }

    /**
     * Must run with the write lock held or after tryLock in stopDecoder3 gave up. The finally
     * block always releases the decoder and nulls it once it was started, even if stop() throws,
     * so the next startDecoder2 creates a fresh one. If the status is not started, a non-null
     * decoder is released and nulled as well.
     */
    public void stopDecoderV2(int isRelease) {

        Log.e("ScreenPicThread", "====stopDecoder_v2():enter====");
        // In this class only exit() passes 0; procPlay2 passes 1 so the surface it has just stored
        // survives.
        if(isRelease == 0){
            // Waits for any holder of surfaceLock to let go; the field itself is cleared after the
            // lock is dropped.
            surfaceLock.lock();
            surfaceLock.unlock();
            surface = null;
        }

        if (decoder == null) {
            Log.e("ScreenPicThread", "====stopDecoder_v2():(mDecoder == null)");
        } else if (this.status != EnumMediaCodecStatus.started) {
            Log.e("ScreenPicThread", "====stopDecoder_v2():tag_MediaCodec_status != EnumMediaCodecStatus.started,tag_MediaCodec_status=" + this.status);
            decoder.release();
            decoder = null;
        } else {
            try {
                Log.e("ScreenPicThread", new StringBuilder()
                        .append("stopDecoder_v2()-->tag_MediaCodec_status=").append(this.status).toString());

                Log.e("ScreenPicThread", "stopDecoder_v2()-->call mDecoder.stop()");
                decoder.stop();
                // Set here and again in the finally, so status ends as stoped whether or not
                // stop() throws.
                this.status = EnumMediaCodecStatus.stoped;
                Log.e("ScreenPicThread", "====stopDecoder_v2() ok====");
            } catch (IllegalStateException ex) {
                    Log.e("ScreenPicThread", new StringBuilder()
                            .append("stopDecoder_v2() call mDecoder.stop() caught IllegalStateException,ex.name=")
                            .append(ex.toString())
                            .append(",ex_Message=")
                            .append(ex.getMessage()).toString());
                    ex.printStackTrace();
            } catch (Exception ex) {
                Log.e("ScreenPicThread", new StringBuilder()
                        .append("stopDecoder_v2() mDecoder.stop() caught Exception,ex.name=")
                        .append(ex.toString())
                        .append(",ex_Message=")
                        .append(ex.getMessage())
                        .toString());
                ex.printStackTrace();
            } finally {
                decoder.release();
                decoder = null;
                this.status = EnumMediaCodecStatus.stoped;
            }
            Log.e("ScreenPicThread", "====stopDecoder_v2():exit====");
        }
    }

    /**
     * Lifecycle tracked by status: startDecoder2 starts only from stoped, and stopDecoderV2 calls
     * stop() only when started.
     */
    public enum EnumMediaCodecStatus {
        stoped,
        stoping,
        started,
        starting;
    }
}
