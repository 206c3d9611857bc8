/*
 * Records the camera stream to an MP4 in the app cache using MediaRecorder, sharing the Camera and
 * TextureView that CameraView owns. startRecording builds and starts a recorder through
 * prepareRecorder. stopRecording stops it if it had started, always releases it, and locks the
 * camera again; the latest output path stays readable after stopping.
 */
package com.elnoren.facedetection.rw.capture.video;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.Surface;

import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.facedetection.widget.VideoSizeChooser;

import java.io.File;
import java.util.List;

import app.face2.DeviceCompat;

public class VideoRecorder {

    public CameraView cameraView;
    public MediaRecorder recorder;
    /**
     * True only after start succeeded; it guards the call to stop().
     */
    public boolean recording;
    public String outputPath = "";
    private Surface previewSurface;

    public VideoRecorder(CameraView camera) {
        this.cameraView = camera;
    }


    /**
     * Ranges are in fps times 1000; the first range whose minimum is above 20000 gives minimum /
     * 1000, so {24000, 30000} gives 24. A null or empty list, or no match, gives 30.
     */
    public final int getFrameRateFromRanges(List<int[]> list) {
        if (list != null && !list.isEmpty()) {
            for (int[] ints : list) {
                if (ints != null && ints.length > 0 && ints[0] > 20000) {
                    return ints[0] / 1000;
                }
            }
        }
        return 30;
    }

    /**
     * 0 and 180 pass through unchanged.
     */
    public final int getRecordOrientation() {
        //录制方向与预览方向在90度和270度之间互换
        int orientation = cameraView.getCameraDisplayOrientation();
        if (orientation == 90) {
            orientation = 270;
        } else if (orientation == 270) {
            orientation = 90;
        }
        return orientation;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public final Camera.Size findMatchingSize(List<Camera.Size> supportedVideoSizes, Camera.Size previewSize) {
        // Returns only an exact preview-size match; null lets prepareRecorder fall back.
        if (supportedVideoSizes == null || previewSize == null) {
            return null;
        }

        for (Camera.Size size : supportedVideoSizes) {
            if (size.width == previewSize.width && size.height == previewSize.height) {
                return size;
            }
        }
        return null;
    }

    public final void prepareRecorder() {
        Camera camera = cameraView.getCamera();
        List<Camera.Size> recordSizes = camera.getParameters().getSupportedVideoSizes();
        Camera.Size videoSize = findMatchingSize(recordSizes, camera.getParameters().getPreviewSize());
        if (videoSize == null) {
            // The chooser gets the measured height before the measured width; if it also returns
            // null, 1280x720 is used.
            videoSize = VideoSizeChooser.chooseVideoSize(recordSizes, camera.getParameters().getSupportedPreviewSizes(), cameraView.getMeasuredHeight(), cameraView.getMeasuredWidth());
        }
        int videoWidth = videoSize == null ? 1280 : videoSize.width;
        int videoHeight = videoSize == null ? 720 : videoSize.height;
        // The camera must be unlocked before MediaRecorder.setCamera; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // The setters follow the MediaRecorder state order: video source, then output format, then
        // size and encoder.
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        if (DeviceCompat.isLowEndDevice()) {
            recorder.setVideoEncodingBitRate(400 * 1000);
        } else {
            recorder.setVideoEncodingBitRate(1600 * 1000);
        }
        // Kept in a field so that releaseRecorder can release this Surface.
        previewSurface = new Surface(cameraView.getTextureView().getSurfaceTexture());
        recorder.setPreviewDisplay(previewSurface);
        recorder.setOrientationHint(this.getRecordOrientation());
        Context context = cameraView.getContext().getApplicationContext();
        // External cache is used when available, otherwise internal cache, and each file is named
        // by its millisecond timestamp.
        File cacheDir = context.getExternalCacheDir() != null ? new File(context.getExternalCacheDir(), "face_detect") : new File(context.getCacheDir(), "face_detect");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        outputPath = (new File(cacheDir, System.currentTimeMillis() + ".mp4")).getAbsolutePath();
        recorder.setOutputFile(outputPath);
    }

    public final void releaseRecorder() {
        if (recorder != null) {
            try {
                // The camera is locked again only after the recorder is released, giving it back
                // to the app's preview.
                recorder.reset();
                recorder.release();
                recorder = null;
                if (previewSurface != null) {
                    previewSurface.release();
                    previewSurface = null;
                }
                if (cameraView.getCamera() != null) {
                    cameraView.getCamera().lock();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void startRecording() {
        try {
            prepareRecorder();
            recorder.prepare();
            recorder.start();
            recording = true;
        } catch (Exception e) {
            e.printStackTrace();
            this.stopRecording();
        }
    }

    public synchronized void stopRecording() {
        if (recorder != null) {
            try {
                if (recording) {
                    recorder.stop();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                releaseRecorder();
                recording = false;
            }
        }
    }
}
