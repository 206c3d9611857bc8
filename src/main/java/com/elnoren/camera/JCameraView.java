/*
 * Wraps a CameraView preview in a FrameLayout and builds its own buttons in doInitView. The
 * setters for show mode, capture type, features and limits change shared fields, and some refresh
 * button visibility through updateButtons. A shutter tap runs capture, which takes a picture and
 * passes the decoded bitmap to onPhotoTaken to choose its route. A hold runs startRecording, and
 * releasing the finger or the duration timer runs finishRecording. The editing and recording flags
 * block new shots while a photo waits for confirmation or a video runs. onResume and onPause start
 * and stop the preview, following the host screen's lifecycle.
 */
package com.elnoren.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elnoren.camera.listener.ErrorListener;
import com.elnoren.camera.listener.JCameraListener;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The capture screen's camera: a live preview with a shutter (tap for a photo, hold for a video
 * where the features allow), camera switch, album, history and quit buttons. What a photo does
 * follows the show mode and capture type: confirmed (or edited) one at a time, cropped at once
 * (captureType 1), taken in a row up to maxImage (captureType 2, scan and erase modes) or read
 * by OCR; ID-card modes show the card's frame. The screen hears it all through JCameraListener.
 */
public class JCameraView extends FrameLayout {
    /** Stored by ordinal in JCameraConfig: keep the order. */
    public enum CameraSupportType {
        /**
         * setShowMode maps the ints 0 to 7 onto these values in this order.
         */
        SHOW_MODE_DEFAULT,
        SHOW_MODE_WITH_CAPTURE_OCR,
        SHOW_MODE_WITH_CAPTURE_OCR_ONLY,
        SHOW_MODE_WITH_CAPTURE_OCR_SCAN,
        SHOW_MODE_WITH_CAPTURE_OCR_ERASE,
        SHOW_MODE_WITH_CLICK_CAPTURE,
        SHOW_MODE_DEFAULT_ID_CARD_FRONT,
        SHOW_MODE_DEFAULT_ID_CARD_HAND_HOLD
    }

    /** Features: photos only, videos only, both; 0x104 is both with tap for photo, hold for video. */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;
    public static final int BUTTON_STATE_BOTH_HOLD_RECORD = 0x104;
    /**
     * Capture type 0, the default, shows each photo for confirm or retake. Type 1 hands the photo
     * on at once, and type 2 collects several.
     */
    public static final int CAPTURE_TYPE_QUICK = 1;
    public static final int CAPTURE_TYPE_MULTI = 2;

    private CameraView preview;
    private ImageView ivHolder;
    private View idCardFrame;
    private Button shutterButton, switchButton, galleryButton, historyButton, quitButton;
    private Button confirmButton, cancelButton, editButton, ocrButton, imagesButton;
    private LinearLayout confirmBar;
    private JCameraListener listener;
    private ErrorListener errorListener;
    private CameraSupportType showMode = CameraSupportType.SHOW_MODE_DEFAULT;
    /**
     * Photos and videos by default: tap for a photo, hold to record.
     */
    private int features = BUTTON_STATE_BOTH_HOLD_RECORD;
    private int captureType;
    /**
     * setRecordType keeps this to QUALITY_HIGH or QUALITY_LOW.
     */
    private int recordType = CamcorderProfile.QUALITY_HIGH;
    /**
     * The number of photos kept in the multi-photo modes; further taps are ignored once it is
     * reached.
     */
    private int maxImage = 9;
    /**
     * The longest recording in ms; the stopAtDuration timer ends it.
     */
    private int duration = 10000;
    /**
     * A video bit rate override; 0 keeps the CamcorderProfile's own rate.
     */
    private int mediaQuality;
    /**
     * The widest picture size to ask for; 0 leaves the camera's picture size alone.
     */
    private int maxPreviewWith;
    private boolean showEditButton = true;
    private boolean shouldStopVideo = true;
    /**
     * True while a foldable is opened flat; shown photos then use CENTER_CROP instead of
     * FIT_CENTER.
     */
    private boolean unfolded;
    private boolean ocrOn;
    private String saveVideoPath;
    /**
     * The photo waiting for confirm. Bitmaps passed to setBitmap while editing replace it.
     */
    private Bitmap captured;
    /**
     * True while a photo waits for confirm, retake or edit. capture and startRecording return at
     * once until retake clears it.
     */
    private boolean editing;
    private MediaRecorder recorder;
    private String videoFile;
    private boolean recording;
    /**
     * The saved photo Uris of a multi-photo session, in shooting order.
     */
    private final ArrayList<Uri> images = new ArrayList<>();
    /**
     * Held in one field so removeCallbacks can cancel exactly the runnable that postDelayed
     * queued.
     */
    private final Runnable stopAtDuration = this::finishRecording;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Builds the preview and the buttons; call once before the other setters. */
    public void doInitView() {
        Context context = getContext();
        // Children are added in this order, and a FrameLayout draws later children on top:
        // preview, photo holder, card frame, top bar, bottom bar, confirm bar.
        preview = new CameraView(context);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        preview.addCallback(new CameraView.CameraViewListener() {
            @Override
            public void onError(Exception e) {
                if (errorListener != null) {
                    errorListener.onError();
                }
            }
        });
        ivHolder = new ImageView(context);
        ivHolder.setBackgroundColor(Color.BLACK);
        ivHolder.setVisibility(GONE);
        addView(ivHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        idCardFrame = new View(context);
        GradientDrawable frame = new GradientDrawable();
        frame.setStroke(4, Color.WHITE);
        idCardFrame.setBackground(frame);
        idCardFrame.setVisibility(GONE);
        int frameWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        // The frame takes 85% of the screen width in the ID-1 card's 85.6 by 54 shape. A screen
        // 1080 px wide gives a frame of 918 by 579 px.
        addView(idCardFrame, new LayoutParams(frameWidth, (int) (frameWidth * 54f / 85.6f), Gravity.CENTER));

        LinearLayout top = new LinearLayout(context);
        quitButton = button(top, R.string.jcamera_quit, v -> {
            if (listener != null) {
                listener.quit();
            }
        });
        // Flips between the back and front cameras.
        switchButton = button(top, R.string.jcamera_switch, v -> preview.setFacing(preview.getFacing() == CameraView.FACING_BACK ? CameraView.FACING_FRONT : CameraView.FACING_BACK));
        historyButton = button(top, R.string.jcamera_history, v -> {
            if (listener != null) {
                listener.openHistoryView();
            }
        });
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

        LinearLayout bottom = new LinearLayout(context);
        bottom.setGravity(Gravity.CENTER);
        galleryButton = button(bottom, R.string.jcamera_gallery, v -> {
            if (listener != null) {
                listener.openGallery();
            }
        });
        ocrButton = button(bottom, R.string.jcamera_ocr, v -> {
            // This button is only shown in SHOW_MODE_WITH_CAPTURE_OCR, where the toggle decides
            // whether the next photo goes to OCR.
            ocrOn = !ocrOn;
            v.setSelected(ocrOn);
        });
        shutterButton = button(bottom, R.string.jcamera_shutter, v -> capture());
        // startRecording always returns true, so a hold is consumed and no photo click follows it.
        shutterButton.setOnLongClickListener(v -> startRecording());
        shutterButton.setOnTouchListener((v, event) -> {
            // Lifting or cancelling the touch ends a running recording. Returning false leaves tap
            // and long-press detection to the button.
            if (recording && (event.getActionMasked() == android.view.MotionEvent.ACTION_UP
                    || event.getActionMasked() == android.view.MotionEvent.ACTION_CANCEL)) {
                finishRecording();
            }
            return false;
        });
        imagesButton = button(bottom, R.string.jcamera_done, v -> finishImages());
        // A long press opens the preview screen with a copy of the list, so that screen cannot
        // change this view's list directly.
        imagesButton.setOnLongClickListener(v -> {
            if (listener != null && !images.isEmpty()) {
                listener.openPreviewActivity(new ArrayList<>(images));
            }
            return true;
        });
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        confirmBar = new LinearLayout(context);
        confirmBar.setGravity(Gravity.CENTER);
        confirmBar.setVisibility(GONE);
        cancelButton = button(confirmBar, R.string.jcamera_retake, v -> retake());
        editButton = button(confirmBar, R.string.jcamera_edit, v -> {
            if (listener != null && captured != null) {
                listener.editImage(captured);
            }
        });
        confirmButton = button(confirmBar, R.string.jcamera_confirm, v -> {
            if (listener != null && captured != null) {
                listener.captureSuccess(captured);
            }
        });
        addView(confirmBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Sets the buttons' visibility from the fields as they stand now.
        updateButtons();
    }

    private Button button(LinearLayout parent, int text, OnClickListener click) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(click);
        // A weight of 1 with zero width shares each bar evenly among its buttons.
        parent.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private boolean isOcrMode() {
        // SHOW_MODE_WITH_CAPTURE_OCR goes to OCR only while the toggle is on; OCR_ONLY always
        // does.
        return showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY
                || (showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR && ocrOn);
    }

    private boolean isMultiMode() {
        // Capture type 2, or the scan and erase modes, collect photos instead of handing each one
        // on.
        return captureType == CAPTURE_TYPE_MULTI || showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN
                || showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ERASE;
    }

    private boolean isIdCardMode() {
        return showMode == CameraSupportType.SHOW_MODE_DEFAULT_ID_CARD_FRONT
                || showMode == CameraSupportType.SHOW_MODE_DEFAULT_ID_CARD_HAND_HOLD;
    }

    private boolean canCapture() {
        // Every feature value except BUTTON_STATE_ONLY_RECORDER allows photos.
        return features != BUTTON_STATE_ONLY_RECORDER;
    }

    private boolean canRecord() {
        // Video is allowed only in the default show mode with capture type 0, and only when the
        // features include recording.
        return showMode == CameraSupportType.SHOW_MODE_DEFAULT && captureType == 0
                && (features == BUTTON_STATE_ONLY_RECORDER || features == BUTTON_STATE_BOTH || features == BUTTON_STATE_BOTH_HOLD_RECORD);
    }

    private void updateButtons() {
        // Null before doInitView, so setters called earlier only store their value.
        if (shutterButton == null) {
            return;
        }
        ocrButton.setVisibility(showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR ? VISIBLE : GONE);
        historyButton.setVisibility(showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN
                || showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ERASE ? VISIBLE : GONE);
        // ID-card modes and capture type 1 hide the album button.
        galleryButton.setVisibility(isIdCardMode() || captureType == CAPTURE_TYPE_QUICK ? GONE : VISIBLE);
        idCardFrame.setVisibility(isIdCardMode() ? VISIBLE : GONE);
        // Shown only in multi modes once a photo is taken; the label ends in the count, e.g. (3).
        imagesButton.setVisibility(isMultiMode() && !images.isEmpty() ? VISIBLE : GONE);
        imagesButton.setText(getContext().getString(R.string.jcamera_done) + " (" + images.size() + ")");
        editButton.setVisibility(showEditButton ? VISIBLE : GONE);
    }

    /** Tap on the shutter: a photo, handed on as the mode and capture type say. */
    public void capture() {
        Camera camera = preview.getCamera();
        // No photo is taken while recording, while one waits for confirm, or before the preview
        // has opened a camera.
        if (recording || editing || camera == null) {
            return;
        }
        if (!canCapture()) {
            if (errorListener != null) {
                errorListener.singerOptartionToast();
            }
            return;
        }
        // At the limit further taps are ignored; onPhotoTaken checks again for photos still in
        // flight.
        if (isMultiMode() && images.size() >= maxImage) {
            return;
        }
        if (maxPreviewWith > 0) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size best = null;
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                // Picks the widest supported picture size not wider than maxPreviewWith. Supported
                // widths of 640, 1280 and 1920 with a limit of 1500 give 1280; if none is that
                // small, the size stays as it was.
                if (size.width <= maxPreviewWith && (best == null || size.width > best.width)) {
                    best = size;
                }
            }
            if (best != null) {
                parameters.setPictureSize(best.width, best.height);
                camera.setParameters(parameters);
            }
        }
        // Read at tap time, so the photo is turned by the display orientation it was taken in.
        final int orientation = preview.getCameraDisplayOrientation();
        camera.takePicture(null, null, (data, cam) -> {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The camera stops its preview after takePicture, so the preview is restarted before
            // the photo is handled.
            cam.startPreview();
            onPhotoTaken(bitmap, orientation);
        });
    }

    /** A photo the camera took, turned by orientation degrees to stand upright. */
    public void onPhotoTaken(Bitmap bitmap, int orientation) {
        if (bitmap == null || listener == null) {
            return;
        }
        if (isOcrMode()) {
            // OCR gets the unrotated bitmap and whether it lies sideways: 90 or 270 degrees give
            // true, 0 or 180 give false.
            listener.onCaptureOcr(bitmap, orientation % 180 != 0, orientation);
            return;
        }
        Bitmap upright = rotate(bitmap, orientation);
        if (isMultiMode()) {
            if (images.size() >= maxImage) {
                return;
            }
            // A photo that fails to save is left out of the list and the button count.
            Uri uri = save(upright);
            if (uri != null) {
                images.add(uri);
                updateButtons();
            }
        } else if (captureType == CAPTURE_TYPE_QUICK) {
            listener.onQuickCapture(upright);
        } else {
            captured = upright;
            // Shows the photo over the preview with the confirm bar.
            editing = true;
            setBitmap(upright);
            setIvHolderVisible(VISIBLE);
            confirmBar.setVisibility(VISIBLE);
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        // Multiples of 360, including 0, return the same bitmap without making a copy.
        if (degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private Uri save(Bitmap bitmap) {
        File dir = new File(getContext().getCacheDir(), "jcamera");
        dir.mkdirs();
        // The time plus the list size keeps apart the names of photos taken in quick succession.
        File file = new File(dir, "img_" + System.currentTimeMillis() + "_" + images.size() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (IOException e) {
            return null;
        }
    }

    private void finishImages() {
        if (listener == null || images.isEmpty()) {
            return;
        }
        if (showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_SCAN || showMode == CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ERASE) {
            // Scan and erase modes report through onCaptureMultipleImages, and other multi-photo
            // captures through captureSuccess. Both get a copy, so later shots do not change the
            // list handed out.
            listener.onCaptureMultipleImages(new ArrayList<>(images));
        } else {
            listener.captureSuccess(new ArrayList<>(images));
        }
    }

    private void retake() {
        captured = null;
        editing = false;
        confirmBar.setVisibility(GONE);
        setIvHolderVisible(GONE);
    }

    /** Hold on the shutter: records a video into the save path until released or duration runs out. */
    private boolean startRecording() {
        Camera camera = preview.getCamera();
        if (recording || editing || camera == null) {
            return true;
        }
        if (!canRecord()) {
            if (errorListener != null) {
                errorListener.singerOptartionToast();
            }
            return true;
        }
        // Without audio permission, as the listener reports it, the hold does nothing.
        if (listener != null && !listener.hasAudioPermission()) {
            return true;
        }
        // Videos go to saveVideoPath or, when none is set, to the app's cache folder, named by
        // their start time.
        File dir = new File(saveVideoPath == null ? getContext().getCacheDir().getPath() : saveVideoPath);
        dir.mkdirs();
        videoFile = new File(dir, "video_" + System.currentTimeMillis() + ".mp4").getPath();
        try {
            // MediaRecorder can only use the camera after unlock; releaseRecorder locks it again.
            camera.unlock();
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: camera and sources first, then profile, output file,
            // prepare and start. setProfile must follow the sources.
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            CamcorderProfile profile = CamcorderProfile.get(preview.getFacing(), recordType);
            if (mediaQuality > 0) {
                profile.videoBitRate = mediaQuality;
            }
            recorder.setProfile(profile);
            recorder.setOrientationHint(preview.getCameraDisplayOrientation());
            recorder.setOutputFile(videoFile);
            recorder.prepare();
            recorder.start();
            recording = true;
            // Ends the recording on its own after duration ms, which is 10000 unless setDuration
            // changed it.
            postDelayed(stopAtDuration, duration);
        } catch (Exception e) {
            // Any failure during setup frees the recorder and locks the camera again before
            // reporting.
            releaseRecorder();
            if (errorListener != null) {
                errorListener.AudioPermissionError(e.getMessage());
            }
        }
        return true;
    }

    private void finishRecording() {
        if (!recording) {
            return;
        }
        removeCallbacks(stopAtDuration);
        recording = false;
        // The preview frame is grabbed before stopping and becomes the image handed out with the
        // video.
        Bitmap firstFrame = preview.getTextureView().getBitmap();
        boolean ok = true;
        try {
            // stop throws a RuntimeException when the recording holds no usable data, such as
            // after a very short hold; recordSuccess is then not called.
            recorder.stop();
        } catch (RuntimeException e) {
            ok = false;
        }
        // With shouldStopVideo false, the recorder stays unreleased until stopVideo runs, for
        // example from onPause.
        if (shouldStopVideo) {
            stopVideo();
        }
        if (ok && listener != null) {
            listener.recordSuccess(videoFile, firstFrame);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
            Camera camera = preview.getCamera();
            if (camera != null) {
                // Locking hands the camera back to the preview.
                camera.lock();
            }
        }
    }

    /** Ends a recording (its file is kept) and gives the camera back to the preview. */
    public void stopVideo() {
        // When not recording, only releaseRecorder runs, and it does nothing without a recorder.
        if (recording) {
            removeCallbacks(stopAtDuration);
            recording = false;
            try {
                recorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        releaseRecorder();
    }

    public void onResume() {
        preview.start();
    }

    public void onPause() {
        // Recording ends before the preview stops, so the camera is still held when the recorder
        // releases it and relocks it.
        stopVideo();
        preview.stop();
    }

    /** A foldable opened flat: the preview fills the wider screen instead of keeping its ratio. */
    public void onPhoneStateChange(boolean unfolded) {
        this.unfolded = unfolded;
        ivHolder.setScaleType(unfolded ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
        requestLayout();
    }

    public boolean isEditing() {
        return editing;
    }

    public void setBitmap(Bitmap bitmap) {
        setBitmap(bitmap, unfolded ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
    }

    public void setBitmap(Bitmap bitmap, ImageView.ScaleType scaleType) {
        ivHolder.setScaleType(scaleType);
        ivHolder.setImageBitmap(bitmap);
        // While a photo waits for confirm, the bitmap shown here (for example an edited one)
        // becomes the one that confirm sends.
        if (editing) {
            captured = bitmap;
        }
    }

    public void setIvHolderVisible(int visibility) {
        ivHolder.setVisibility(visibility);
    }

    /** The photos taken so far, as the preview screen left them (null: none). */
    public void updateImageList(List<Uri> list) {
        images.clear();
        if (list != null) {
            images.addAll(list);
        }
        updateButtons();
    }

    public void showSwitchButton() {
        // Hidden while recording and on devices with a single camera.
        switchButton.setVisibility(Camera.getNumberOfCameras() > 1 && !recording ? VISIBLE : GONE);
    }

    public void setShowMode(int mode, int maxImage) {
        CameraSupportType[] types = CameraSupportType.values();
        // An out-of-range mode falls back to the default mode; a maxImage of zero or less keeps
        // the current limit.
        this.showMode = mode >= 0 && mode < types.length ? types[mode] : CameraSupportType.SHOW_MODE_DEFAULT;
        if (maxImage > 0) {
            this.maxImage = maxImage;
        }
        updateButtons();
    }

    public void setFeatures(int features) {
        // Only read when the shutter is tapped or held, so no button refresh is needed.
        this.features = features;
    }

    public void setCaptureType(int captureType) {
        this.captureType = captureType;
        updateButtons();
    }

    /** The CamcorderProfile quality videos are recorded in (0 low, 1 high). */
    public void setRecordType(int recordType) {
        // Any value other than QUALITY_LOW is recorded as QUALITY_HIGH.
        this.recordType = recordType == CamcorderProfile.QUALITY_LOW ? CamcorderProfile.QUALITY_LOW : CamcorderProfile.QUALITY_HIGH;
    }

    public void setCameraId(int cameraId) {
        // Any id other than FACING_FRONT selects the back camera.
        preview.setFacing(cameraId == CameraView.FACING_FRONT ? CameraView.FACING_FRONT : CameraView.FACING_BACK);
    }

    public void setShowEditButton(boolean showEditButton) {
        this.showEditButton = showEditButton;
        updateButtons();
    }

    public void setMaxPreviewWith(int maxPreviewWith) {
        this.maxPreviewWith = maxPreviewWith;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    /** The longest video in ms (0 or less keeps 10 s). */
    public void setDuration(int duration) {
        if (duration > 0) {
            this.duration = duration;
        }
    }

    public void setShouldStopVideo(boolean shouldStopVideo) {
        this.shouldStopVideo = shouldStopVideo;
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraLisenter(JCameraListener listener) {
        this.listener = listener;
    }
}
