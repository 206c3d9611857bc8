/*
 * Runs Android's built-in face detector on camera preview frames on a background thread. detect
 * copies an accepted frame into a reused buffer, passes it and its config to the single
 * DetectTask, and posts that task to its own HandlerThread. The task turns the YUV frame into a
 * JPEG, decodes an RGB_565 bitmap, applies the config transform, finds up to four faces and drops
 * small ones, then posts the bitmap and faces to the callback handler. The volatile busy flag is
 * set in detect and cleared in the task's finally block, so frames that arrive while one is in
 * work are dropped.
 */
package com.elnoren.facedetection.google;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.FaceDetector;
import android.os.Handler;
import android.os.HandlerThread;

import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.ByteArrayOutputStream;

public class FaceDetectWorker {
    public static final int MAX_FACES = 4;

    public HandlerThread workerThread;
    public Handler workerHandler;
    public Handler callbackHandler;
    public DetectTask task = new DetectTask();
    public volatile boolean busy;
    public FaceDetectListener listener;
    public byte[] frameBuffer;

    public FaceDetectWorker(FaceDetectListener listener, Handler callbackHandler) {
        this.listener = listener;
        this.callbackHandler = callbackHandler;
        workerThread = new HandlerThread("FaceDetectorThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    public synchronized void detect(byte[] data, PreviewConfig2 config) {
        //检测繁忙且视频帧最多一张
        if (busy) return;
        // Frames of any other length are ignored; for example a 640x480 NV21 preview at 12 bits
        // per pixel needs 640*480*12/8 = 460800 bytes.
        int expectedSize = config.getPreviewRect().width() * config.getPreviewRect().height() * ImageFormat.getBitsPerPixel(config.getPreviewFormat()) / 8;
        if (data == null || data.length != expectedSize) return;
        busy = true;
        try {
            //data将复用，将视频帧copy到一个缓存数组中
            if (frameBuffer == null || frameBuffer.length != data.length) {
                frameBuffer = new byte[data.length];
            }
            for (int i = 0; i < frameBuffer.length; i++) {
                frameBuffer[i] = data[i];
            }
            // The one shared task is refilled here only after busy was false, so its fields are
            // not replaced while a run is in progress.
            task.setData(frameBuffer);
            task.setConfig(config);
            // Clears any queued post so at most one detection task waits on the worker thread.
            workerHandler.removeCallbacksAndMessages(null);
            workerHandler.post(task);
        } catch (Throwable t) {
            // Without this reset a failed hand-off would leave busy true and block every later
            // frame.
            busy = false;
            t.printStackTrace();
        }
    }

    public boolean isBusy() {
        return busy;
    }

    @NBSInstrumented
    public class DetectTask implements Runnable {
        private byte[] data;
        private PreviewConfig2 config;
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        public void setData(byte[] data) {
            this.data = data;
        }

        public void setConfig(PreviewConfig2 config) {
            this.config = config;
        }

        /**
         * The stream is reused for every frame and emptied after each JPEG is read out.
         */
        private ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        private BitmapFactory.Options options = new BitmapFactory.Options();

        {
            // Decoding to RGB_565 gives the pixel format FaceDetector.findFaces works on.
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        }

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            try {
                Rect r = config.getPreviewRect();
                YuvImage image = new YuvImage(data, config.getPreviewFormat(), r.width(), r.height(), null);
                // Compresses the whole preview area at quality 100; if compression fails the run
                // ends and the finally block still clears busy.
                if (!image.compressToJpeg(config.getPreviewRect(), 100, outputStream)) {
                    return;
                }
                byte[] jpegBytes = outputStream.toByteArray();
                outputStream.reset();
                Bitmap srcBitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(jpegBytes, 0, jpegBytes.length, options);
                // Applies the config transform while copying, so detection sees the oriented
                // bitmap; the decoded source is recycled right after unless it was returned as is.
                final Bitmap previewBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight(), config.getTransform(), false);
                if (previewBitmap != srcBitmap) {
                    srcBitmap.recycle();
                }
                // A new detector is built for each frame from the transformed bitmap's size, which
                // a rotation may swap.
                FaceDetector faceDetector = new FaceDetector(previewBitmap.getWidth(), previewBitmap.getHeight(), MAX_FACES);
                final FaceDetector.Face[] faces = new FaceDetector.Face[MAX_FACES];
                int faceCount = faceDetector.findFaces(previewBitmap, faces);
                //识别结果过滤
                for (int i = 0; i < faces.length; i++) {
                    if (faces[i] == null) continue;
                    //过滤距离过远的人脸
                    if (faces[i].eyesDistance() < 80) {
                        faces[i] = null;
                        faceCount--;
                    }
                }
                final int finalFaceCount = faceCount;
                // Copies the config into a final local so the callback keeps this frame's view
                // rect after a later detect call replaces the task's config.
                final PreviewConfig2 frameConfig = config;
                // With no handler or listener to receive it, the bitmap is recycled here;
                // otherwise it is handed to the listener and not recycled here.
                if (callbackHandler == null || listener == null) {
                    previewBitmap.recycle();
                } else {
                    callbackHandler.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // The listener is checked again at delivery because the public field
                            // may be cleared between posting and running.
                            if (listener != null) {
                                listener.onFacesDetected(previewBitmap, frameConfig.getViewRect(), finalFaceCount, faces);
                            }
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                }
            } catch (Throwable t) {
                t.printStackTrace();
            } finally {
                // busy is cleared before the posted callback runs, so a new frame can be accepted
                // while the listener still handles this one.
                busy = false;
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }
    }
}
