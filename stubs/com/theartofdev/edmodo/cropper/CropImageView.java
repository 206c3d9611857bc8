/* Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper 2.8, not served). Only what the code calls. */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image with a crop window over it. The window starts as the whole image, can be set,
 * and is moved by dragging. Rectangles are in the pixels of the full-size image as rotated.
 * Loading and cropping run off the main thread and report to their listeners on it.
 */
public class CropImageView extends FrameLayout {
    private static final int MAX_DECODE = 2048;

    /**
     * Only RECTANGLE here; the library also offers OVAL.
     */
    public enum CropShape { RECTANGLE }

    public enum Guidelines { ON_TOUCH, OFF, ON }

    /**
     * Only two values here; the library also has SAMPLING, RESIZE_FIT and RESIZE_EXACT, and crop
     * treats any value but NONE as RESIZE_INSIDE.
     */
    public enum RequestSizeOptions { NONE, RESIZE_INSIDE }

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropImageView view, CropResult result);
    }

    public interface OnSetCropOverlayMovedListener {
        void onCropOverlayMoved(Rect rect);
    }

    private final ImageView imageView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private OnSetImageUriCompleteListener setImageUriListener;
    private OnCropImageCompleteListener cropImageListener;
    private OnSetCropOverlayMovedListener overlayMovedListener;
    private Uri imageUri;
    private Bitmap bitmap;
    private Bitmap shown;
    private int sampleSize = 1;
    private int rotatedDegrees;
    private final Rect cropRect = new Rect();
    private boolean showCropOverlay = true;
    private boolean showProgressBar = true;
    private float lastX;
    private float lastY;
    private boolean dragging;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x88000000);
        setWillNotDraw(false);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        setImageUriListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageListener = listener;
    }

    public void setOnSetCropOverlayMovedListener(OnSetCropOverlayMovedListener listener) {
        overlayMovedListener = listener;
    }

    /** Shows the bitmap itself (no uri); the crop window covers it. */
    public void setImageBitmap(Bitmap image) {
        imageUri = null;
        bitmap = image;
        sampleSize = 1;
        rotatedDegrees = 0;
        if (image != null) {
            showRotated();
        }
    }

    /** The crop window back to the whole image. */
    public void resetCropRect() {
        // Only the window is reset; the library's resetCropRect also restores the initial rotation
        // and clears zoom and flips.
        if (shown != null) {
            cropRect.set(0, 0, shown.getWidth() * sampleSize, shown.getHeight() * sampleSize);
            invalidate();
        }
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public void setImageUriAsync(final Uri uri) {
        imageUri = uri;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap decoded = null;
            int sample = 1;
            Exception error = null;
            try {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, bounds);
                }
                while (bounds.outWidth / sample > MAX_DECODE || bounds.outHeight / sample > MAX_DECODE) {
                    sample *= 2;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = sample;
                try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                    decoded = BitmapFactory.decodeStream(in, null, options);
                }
                if (decoded == null) {
                    throw new IllegalStateException("Failed to decode image: " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = decoded;
            final int resultSample = sample;
            final Exception resultError = error;
            mainHandler.post(() -> {
                if (uri != imageUri) {
                    return;
                }
                if (result != null) {
                    bitmap = result;
                    sampleSize = resultSample;
                    // EXIF orientation is never read, so a photo stored sideways shows sideways;
                    // the library turns the image by its EXIF data on load.
                    rotatedDegrees = 0;
                    showRotated();
                }
                if (setImageUriListener != null) {
                    setImageUriListener.onSetImageUriComplete(this, uri, resultError);
                }
            });
        }).start();
    }

    private void showRotated() {
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegrees);
        shown = rotatedDegrees == 0 ? bitmap
                : Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        imageView.setImageBitmap(shown);
        // Every load or rotation puts the window back over the whole image, whereas the library
        // keeps the window on the same part of the image when it rotates.
        cropRect.set(0, 0, shown.getWidth() * sampleSize, shown.getHeight() * sampleSize);
        invalidate();
    }

    public void rotateImage(int degrees) {
        setRotatedDegrees(rotatedDegrees + degrees);
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setRotatedDegrees(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        if (bitmap == null || normalized == rotatedDegrees) {
            rotatedDegrees = normalized;
            return;
        }
        rotatedDegrees = normalized;
        showRotated();
    }

    /** The image's full size, unrotated. */
    public Rect getWholeImageRect() {
        if (bitmap == null) {
            return null;
        }
        return new Rect(0, 0, bitmap.getWidth() * sampleSize, bitmap.getHeight() * sampleSize);
    }

    public Rect getCropRect() {
        // The copy is in rotated full-size pixels; the library's getCropRect gives the window in
        // the unrotated source image's pixels.
        return bitmap == null ? null : new Rect(cropRect);
    }

    public void setCropRect(Rect rect) {
        if (shown == null || rect == null) {
            return;
        }
        cropRect.set(rect);
        if (!cropRect.intersect(0, 0, shown.getWidth() * sampleSize, shown.getHeight() * sampleSize)) {
            cropRect.set(0, 0, shown.getWidth() * sampleSize, shown.getHeight() * sampleSize);
        }
        invalidate();
    }

    /** The four corners of the crop window: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCropPoints() {
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    public boolean isShowCropOverlay() {
        return showCropOverlay;
    }

    public void setShowCropOverlay(boolean show) {
        showCropOverlay = show;
        invalidate();
    }

    public void setShowProgressBar(boolean show) {
        // The flag is only stored and no progress bar is ever shown; the library shows one while
        // loading and cropping.
        showProgressBar = show;
    }

    public void getCroppedImageAsync() {
        crop(null, null, 0, 0, 0, RequestSizeOptions.NONE);
    }

    public void saveCroppedImageAsync(Uri saveUri, Bitmap.CompressFormat format, int quality, int reqWidth, int reqHeight,
            RequestSizeOptions options) {
        crop(saveUri, format, quality, reqWidth, reqHeight, options);
    }

    private void crop(final Uri saveUri, final Bitmap.CompressFormat format, final int quality, final int reqWidth,
            final int reqHeight, final RequestSizeOptions options) {
        if (shown == null) {
            return;
        }
        final Bitmap source = shown;
        final Rect rect = new Rect(cropRect);
        final Rect whole = getWholeImageRect();
        final float[] points = getCropPoints();
        final int rotation = rotatedDegrees;
        final int sample = sampleSize;
        final Context context = getContext().getApplicationContext();
        new Thread(() -> {
            Bitmap cropped = null;
            Exception error = null;
            try {
                // Cuts from the downsampled shown bitmap: with sample 2, a window from 100 to 500
                // becomes 50 to 250, giving a result 200 pixels wide, where the library re-decodes
                // a loaded uri at full size and gives 400.
                Rect r = new Rect(rect.left / sample, rect.top / sample, rect.right / sample, rect.bottom / sample);
                r.intersect(0, 0, source.getWidth(), source.getHeight());
                cropped = Bitmap.createBitmap(source, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
                if (options != RequestSizeOptions.NONE && reqWidth > 0 && reqHeight > 0
                        && (cropped.getWidth() > reqWidth || cropped.getHeight() > reqHeight)) {
                    float scale = Math.min(reqWidth / (float) cropped.getWidth(), reqHeight / (float) cropped.getHeight());
                    cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(cropped.getWidth() * scale)),
                            Math.max(1, Math.round(cropped.getHeight() * scale)), true);
                }
                if (saveUri != null) {
                    try (OutputStream out = context.getContentResolver().openOutputStream(saveUri)) {
                        cropped.compress(format, quality, out);
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            final CropResult result = new CropResult(source, imageUri, saveUri == null ? cropped : null, saveUri, error,
                    points, rect, whole, rotation, sample);
            mainHandler.post(() -> {
                // With no listener set, the result is dropped; the library's getCroppedImageAsync
                // and saveCroppedImageAsync throw IllegalArgumentException instead.
                if (cropImageListener != null) {
                    cropImageListener.onCropImageComplete(this, result);
                }
            });
        }).start();
    }

    /** The crop window in view pixels. */
    private RectF windowOnScreen() {
        float[] values = new float[9];
        imageView.getImageMatrix().getValues(values);
        float scale = values[Matrix.MSCALE_X] / sampleSize;
        return new RectF(imageView.getLeft() + values[Matrix.MTRANS_X] + cropRect.left * scale,
                imageView.getTop() + values[Matrix.MTRANS_Y] + cropRect.top * scale,
                imageView.getLeft() + values[Matrix.MTRANS_X] + cropRect.right * scale,
                imageView.getTop() + values[Matrix.MTRANS_Y] + cropRect.bottom * scale);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!showCropOverlay || shown == null) {
            return;
        }
        // Guidelines are never drawn, whatever the Guidelines setting; the library draws them
        // according to that setting.
        RectF window = windowOnScreen();
        canvas.drawRect(0, 0, getWidth(), window.top, shadePaint);
        canvas.drawRect(0, window.bottom, getWidth(), getHeight(), shadePaint);
        canvas.drawRect(0, window.top, window.left, window.bottom, shadePaint);
        canvas.drawRect(window.right, window.top, getWidth(), window.bottom, shadePaint);
        canvas.drawRect(window, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!showCropOverlay || shown == null) {
            return super.onTouchEvent(event);
        }
        // A drag only moves the window; unlike the library, its edges and corners can't be dragged
        // to resize it.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = windowOnScreen().contains(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    float[] values = new float[9];
                    imageView.getImageMatrix().getValues(values);
                    float scale = values[Matrix.MSCALE_X] / sampleSize;
                    int dx = Math.round((event.getX() - lastX) / scale);
                    int dy = Math.round((event.getY() - lastY) / scale);
                    int maxW = shown.getWidth() * sampleSize;
                    int maxH = shown.getHeight() * sampleSize;
                    dx = Math.max(-cropRect.left, Math.min(dx, maxW - cropRect.right));
                    dy = Math.max(-cropRect.top, Math.min(dy, maxH - cropRect.bottom));
                    cropRect.offset(dx, dy);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                    if (overlayMovedListener != null) {
                        overlayMovedListener.onCropOverlayMoved(new Rect(cropRect));
                    }
                }
                return dragging;
            default:
                dragging = false;
                return super.onTouchEvent(event);
        }
    }

    /** What a crop gave: the cropped bitmap or the uri it was saved to, or the error. */
    public static class CropResult {
        private final Bitmap originalBitmap;
        private final Uri originalUri;
        private final Bitmap bitmap;
        private final Uri uri;
        private final Exception error;
        private final float[] cropPoints;
        private final Rect cropRect;
        private final Rect wholeImageRect;
        private final int rotation;
        private final int sampleSize;

        CropResult(Bitmap originalBitmap, Uri originalUri, Bitmap bitmap, Uri uri, Exception error, float[] cropPoints,
                Rect cropRect, Rect wholeImageRect, int rotation, int sampleSize) {
            this.originalBitmap = originalBitmap;
            this.originalUri = originalUri;
            this.bitmap = bitmap;
            this.uri = uri;
            this.error = error;
            this.cropPoints = cropPoints;
            this.cropRect = cropRect;
            this.wholeImageRect = wholeImageRect;
            this.rotation = rotation;
            this.sampleSize = sampleSize;
        }

        public boolean isSuccessful() {
            return error == null;
        }

        public Bitmap getOriginalBitmap() {
            return originalBitmap;
        }

        public Uri getOriginalUri() {
            return originalUri;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public float[] getCropPoints() {
            return cropPoints;
        }

        public Rect getCropRect() {
            return cropRect;
        }

        public Rect getWholeImageRect() {
            return wholeImageRect;
        }

        public int getRotation() {
            return rotation;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }
}
