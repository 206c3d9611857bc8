/*
 * Forwards every captured frame to the sink at once and keeps an I420 copy of the newest one, so
 * that while capture stalls the last image can be re-sent at about 15 fps. onCapturerStarted
 * launches a watchdog thread that compares the time since the last capture with captureTimeoutMs
 * and starts or stops a repeat thread; onFrameCaptured refreshes that time and interrupts any
 * repeat thread. lastBuffer and rotation are shared with the repeat thread under the instance
 * lock, and onCapturerStopped stops both threads before releasing the stored buffer.
 */
package app.rtc2;

import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.rtc.AppLog;
import org.webrtc.VideoFrame;
import org.webrtc.VideoProcessor;
import org.webrtc.VideoSink;

public class DeskVideoProcessor implements VideoProcessor {

    private String logTag = "ZalveToRTC" + VideoProcessor.class.getSimpleName();

    private VideoSink sink = null;
    /**
     * Owned I420 copy of the newest frame; released whenever it is replaced and on capturer stop,
     * and read only under the instance lock.
     */
    private VideoFrame.Buffer lastBuffer = null;
    private int rotation = 0;

    /**
     * Zero means no frame has arrived yet, which keeps the watchdog from starting the repeat
     * thread.
     */
    private long lastCaptureTimeMs = 0;
    private long captureTimeoutMs = 1000;
    /**
     * 66 ms between repeats gives 1000 / 66, about 15 frames a second.
     */
    private int frameIntervalMs = 66; // fps set 15

    private Thread timerThread;
    private Thread frameThread;

    /**
     * Releasing before replacing keeps at most one retained buffer; the lock stops the repeat
     * thread from wrapping a buffer mid-swap or after its release.
     */
    private synchronized void storeFrame(VideoFrame frame) {
        // Release the previous frame
        if (null != lastBuffer)
            lastBuffer.release();

        lastBuffer = frame.getBuffer().toI420();
        rotation = frame.getRotation();
    }

    private void startFrameThread() {
        AppLog.debug(logTag, "startOnFrame");
        frameThread = new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                while(!Thread.currentThread().isInterrupted()) {
                    try {

                        synchronized (DeskVideoProcessor.this) {
                            if ((null != lastBuffer) && (null != sink)) {
                                // Each repeat wraps the same buffer with a fresh System.nanoTime()
                                // stamp so the sink sees advancing timestamps.
                                VideoFrame videoFrame = new VideoFrame(lastBuffer, rotation, System.nanoTime());
                                sink.onFrame(videoFrame);
                            }
                        }

                        Thread.sleep(frameIntervalMs);
                    } catch(InterruptedException e) {
                        AppLog.debug(logTag, "frameThread exit");
                        break;
                    } catch (Exception e) {
                        // Interrupting the thread held in frameThread ends this loop at the next
                        // while check, so a failing sink call stops the repeats instead of
                        // retrying every interval.
                        if (null != frameThread) {
                            frameThread.interrupt();
                        }
                        e.printStackTrace();
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        frameThread.start();
    }

    private void stopFrameThread() {
        AppLog.debug(logTag, "stopOnFrame");
        if (null != frameThread) {
            frameThread.interrupt();
            frameThread = null;
        }
    }

    /**
     * Each call starts a new watchdog thread. Example: a capture at 10 000 ms and a check at 11
     * 000 ms give an elapsed 1000 >= 1000, so repeating starts; a check at 10 400 ms stops it.
     */
    public void onCapturerStarted(boolean success) {
        AppLog.debug(logTag, "onCapturerStarted");
        timerThread = new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                while(!Thread.currentThread().isInterrupted()) {
                    try {
                        if ((0 != lastCaptureTimeMs) && (null != lastBuffer)) {
                            if ((System.currentTimeMillis() - lastCaptureTimeMs) >= captureTimeoutMs) {
                                if (null == frameThread) {
                                    startFrameThread();
                                }
                            } else {
                                if (null != frameThread) {
                                    stopFrameThread();
                                }
                            }

                            Thread.sleep(captureTimeoutMs);
                        }
                    } catch(InterruptedException e) {
                        AppLog.debug(logTag, "timer exit");
                        e.printStackTrace();
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        timerThread.start();
    }

    /**
     * The watchdog is stopped first so it cannot restart repeating, then the repeat thread, and
     * only then is the buffer released under the lock.
     */
    public void onCapturerStopped() {
        AppLog.debug(logTag, "onCapturerStopped");
        if (null != timerThread) {
            timerThread.interrupt();
            timerThread = null;
        }
        stopFrameThread();
        synchronized (this) {
            if (null != lastBuffer) {
                lastBuffer.release();
                lastBuffer = null;
            }
        }
    }

    public void onFrameCaptured(VideoFrame frame) {
        // The timestamp is set before storing so the watchdog sees a fresh capture; the interrupt
        // ends repeating at once rather than at the next watchdog check. sink must be set before
        // frames arrive, since it is called without a null check.
        lastCaptureTimeMs = System.currentTimeMillis();
        if (null != frameThread) {
            frameThread.interrupt();
        }
        storeFrame(frame);
        sink.onFrame(frame);
    }

    @Override
    public void setSink(VideoSink videoSink) {
        sink = videoSink;
    }
}
