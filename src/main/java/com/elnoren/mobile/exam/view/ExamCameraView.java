/*
 * Camera preview that layers two child views over the inherited preview: a full-size snapshot
 * image and a bottom hint bar. In portrait it shifts the 16:9 preview texture along X, and in
 * landscape along Y, when the facing-1 camera opens. The portrait shift is also applied when the
 * display orientation changes. The pixel shift is kept in offsetX or offsetY. takeSnapshot freezes
 * the current texture frame into the snapshot view and moves it by the same offset so it lines up
 * with the shifted preview. When the facing-1 camera opens while that snapshot is showing, the
 * snapshot is hidden one second later.
 */
package com.elnoren.mobile.exam.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.facedetection.widget.AspectRatio;
import com.elnoren.facedetection.widget.CameraView;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

public class ExamCameraView extends CameraView {

    /**
     * Compared with Configuration.ORIENTATION_PORTRAIT, so any other value, including the initial
     * 0, takes the landscape path.
     */
    public int screenOrientation;
    /**
     * Last X translation applied to the texture, in pixels. It stays 0 until adjustTextureX sets
     * it.
     */
    public int offsetX;
    /**
     * Last Y translation applied to the texture, in pixels. It stays 0 until adjustTextureY sets
     * it.
     */
    public int offsetY;
    /**
     * The initial -1 matches no real rotation, so the first orientation report always counts as a
     * change.
     */
    public int displayOrientation = -1;
    public ImageView snapshotView;
    public TextView faceHintView;

    /**
     * Posted with a one-second delay from the camera-open callback. It runs hideSnapshot between
     * NBSRunnableInstrumentation pre and post hooks.
     */
    public Runnable hideSnapshotTask = new Runnable() {
        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

        @Override
        public void run() {
            NBSRunnableInstrumentation.preRunMethod(this);
            hideSnapshot();
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    };

    public ExamCameraView(Context context) {
        this(context, null);
    }

    public ExamCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The child views are created before the listener is registered, because the callback reads
     * snapshotView.
     */
    public ExamCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createSnapshotView();
        createFaceHint();
        setupCameraListener();
    }

    @Override
    public void addCallback(@NonNull CameraViewListener listener) {
        super.addCallback(listener);
    }

    @Override
    public void onDisplayOrientationChanged(int displayOrientation) {
        // Repeated reports of the same rotation are ignored. Only portrait re-applies the X shift.
        if (this.displayOrientation != displayOrientation) {
            this.displayOrientation = displayOrientation;
            if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                adjustTextureX();
            }
        }
    }

    @Override
    public void removeCallback(@NonNull CameraViewListener listener) {
        super.removeCallback(listener);
    }

    /**
     * The compensation is mapped to 90, 270 or 0; any other value gives 0. For facing 1 the result
     * is mirrored as 360 minus the rotation: 90 becomes 270, 270 becomes 90, and 0 becomes 360.
     */
    public int getPictureRotation() {
        int rotationCompensation = getCameraDisplayOrientation();
        int rotation = 0;
        if (rotationCompensation == 90) {
            rotation = (rotationCompensation + 360) % 360;
        } else if (rotationCompensation == 270) {
            rotation = Math.abs(rotationCompensation);
        }

        if (getFacing() == 1) {
            //前置
            rotation = 360 - rotation;
        }
        return rotation;
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * This acts only for a 16:9 aspect ratio and an existing texture. Display rotations 90 and 270
     * both shift it by -15dp. Other rotations leave the current translation and offsetX untouched.
     */
    public final void adjustTextureX() {
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            View textureView = getTextureView();
            if (textureView != null) {
                if (displayOrientation == 90) {
                    int offset = (int) DimensionUtils.dpToPx(getContext(), -15f);
                    textureView.setTranslationX(offsetX = offset);
                } else if (displayOrientation == 270) {
                    int offset = (int) DimensionUtils.dpToPx(getContext(), -15f);
                    textureView.setTranslationX(offsetX = offset);
                }
            }
        }
    }

    /**
     * For a 16:9 aspect ratio the texture is raised by 34dp whatever the rotation. The pixel value
     * is stored in offsetY for takeSnapshot.
     */
    public final void adjustTextureY() {
        if (AspectRatio.of(16, 9).equals(getAspectRatio())) {
            View textureView = getTextureView();
            if (textureView != null) {
                textureView.setTranslationY(offsetY = (int) DimensionUtils.dpToPx(getContext(), -34f));
            }
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops a hide task that may still be pending, so it cannot run after the view has left
        // the window.
        removeCallbacks(hideSnapshotTask);
    }

    public void hideSnapshot() {
        // Clearing the bitmap releases the frozen frame, not just the visibility.
        snapshotView.setImageBitmap(null);
        snapshotView.setVisibility(GONE);
    }

    public final void setupCameraListener() {
        addCallback(new CameraViewListener() {
            @Override
            public void onCameraOpened(CameraView cameraView) {
                // Only facing 1 gets the texture shift and the delayed hiding of a visible
                // snapshot. Other facings leave both unchanged.
                if (cameraView.getFacing() == 1) {
                    if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                        adjustTextureX();
                    } else {
                        adjustTextureY();
                    }
                    if (snapshotView.getVisibility() == View.VISIBLE) {
                        postDelayed(hideSnapshotTask, 1000L);
                    }
                }
            }
        });
    }

    public final void createSnapshotView() {
        snapshotView = new ImageView(getContext());
        snapshotView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // MATRIX scaling lets the translation set in takeSnapshot position the bitmap. Other scale
        // types would ignore the image matrix.
        snapshotView.setScaleType(ImageView.ScaleType.MATRIX);
        // Added before the face hint, so the hint is drawn above the snapshot in this FrameLayout.
        addView(snapshotView);
        snapshotView.setVisibility(GONE);
    }

    public final void createFaceHint() {
        faceHintView = new TextView(getContext());
        faceHintView.setText(R.string.exam_face_collecting);
        faceHintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        faceHintView.setTextColor(Color.parseColor("#FFFFFF"));
        faceHintView.setGravity(Gravity.CENTER);
        faceHintView.setSingleLine();
        faceHintView.setEllipsize(TextUtils.TruncateAt.END);
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#40000000"));
        faceHintView.setBackground(backgroundDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // The value is used as the bar's height, not as padding. The bar is a fixed 18dp strip
        // pinned to the bottom.
        int padding = (int) DimensionUtils.dpToPx(getContext(), 18f);
        params.height = padding;
        params.gravity = Gravity.BOTTOM;
        faceHintView.setLayoutParams(params);
        addView(faceHintView);
    }

    @Override
    public void setFacing(int facing) {
        super.setFacing(facing);

    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
        // Portrait hides the hint. Switching back to landscape does not make it visible again
        // here.
        if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (faceHintView != null) {
                faceHintView.setVisibility(GONE);
            }
        }
    }

    public void takeSnapshot() {
        try {
            TextureView textureView = getTextureView();
            if (textureView != null) {
                // getBitmap copies the frame the texture is showing now. The snapshot is shown
                // before the bitmap is set.
                Bitmap bitmap = textureView.getBitmap();
                snapshotView.setVisibility(VISIBLE);
                if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    // The image is moved only when a shift was applied. With a zero offset the
                    // matrix that was set before is kept.
                    if (offsetX != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postTranslate(offsetX, 0);
                        snapshotView.setImageMatrix(matrix);
                    }
                } else {
                    if (offsetY != 0) {
                        Matrix matrix = new Matrix();
                        matrix.postTranslate(0, offsetY);
                        snapshotView.setImageMatrix(matrix);
                    }
                }
                snapshotView.setImageBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
