/*
 * Shows a video cover and draws a circular upload-progress overlay on it: a translucent disk with
 * a white ring of 18dp radius, and a 16dp pie that begins at 12 o'clock and splits into a done
 * sector and a remaining sector. Progress comes from the attached VideoInfo's upload position over
 * its file size, or from values passed to setProgress when no VideoInfo is set. The view is
 * registered as an EditorCallback upload listener only while attached to a window, and it redraws
 * only for events about the same VideoInfo instance.
 */
package com.elnoren.mobile.chat.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.chat.manager.EditorCallback;

@SuppressLint("AppCompatCustomView")
public class AutoVideoCoverView extends ImageView implements EditorCallback.UploadListener {
    public EditorCallback.VideoInfo videoInfo;
    public Paint backgroundPaint;
    public Paint borderPaint;
    public Paint progressPaint;
    public Paint remainingPaint;
    /**
     * progress and total are used only when videoInfo is null; setProgress and setVideoInfo each
     * clear the other source.
     */
    public long progress;
    public long total;

    public AutoVideoCoverView(Context context) {
        this(context, null);
    }

    public AutoVideoCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public final void initPaints() {
        // Turns drawing on explicitly so onDraw is guaranteed to run for the overlay.
        setWillNotDraw(false);
        borderPaint = new Paint();
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(DimensionUtils.dpToPx(getContext(), 1));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(0x23000000);
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setColor(0xbfffffff);
        progressPaint.setAntiAlias(true);

        remainingPaint = new Paint();
        remainingPaint.setColor(0x23000000);
    }

    public void setProgress(long progress, long total) {
        this.videoInfo = null;
        this.progress = progress;
        this.total = total;
        invalidate();
    }

    public void setVideoInfo(EditorCallback.VideoInfo lastVideo) {
        this.videoInfo = lastVideo;
        // The manual values are reset to zero. The cover image changes only when the info has a
        // bitmap; otherwise the previous image stays.
        progress = 0;
        total = 0;
        if (lastVideo != null && lastVideo.getCover() != null) {
            setImageBitmap(lastVideo.getCover());
        }
    }

    public EditorCallback.VideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EditorCallback.getInstance(getContext()).addListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EditorCallback.getInstance(getContext()).removeListener(this);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long uploadProgress = 0;
        if (videoInfo != null) {
            // A negative upload position hides the whole overlay. A file size of zero or less
            // gives a sweep of 0, so the full circle is drawn as remaining.
            if (videoInfo.getUploadPosition() < 0) {
                return;
            }
            if (videoInfo.getFileSize() <= 0) {
                uploadProgress = 0;
            } else {
                // Integer degrees from long arithmetic. Example: 3145728 of 12582912 bytes gives
                // 3145728 × 360 / 12582912 = 90, a quarter circle.
                uploadProgress = videoInfo.getUploadPosition() * 360 / videoInfo.getFileSize();
            }
        } else if (total > 0) {
            uploadProgress = progress * 360 / total;
        } else {
            return;
        }
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                DimensionUtils.dpToPx(getContext(), 18),
                backgroundPaint
        );
        canvas.drawCircle(
                getWidth() / 2,
                getHeight() / 2,
                DimensionUtils.dpToPx(getContext(), 18),
                borderPaint
        );
        int radius = (int) DimensionUtils.dpToPx(getContext(), 16);
        RectF progressRect = new RectF(
                getWidth() / 2 - radius,
                getHeight() / 2 - radius,
                getWidth() / 2 + radius,
                getHeight() / 2 + radius
        );
        // In Android angles 270 points straight up. The done wedge sweeps clockwise from there,
        // and the remaining wedge starts where it ends and covers the rest of the circle.
        if (uploadProgress > 0) {
            canvas.drawArc(progressRect, 270, (int) uploadProgress, true, progressPaint);
        }
        canvas.drawArc(progressRect, 270 + (int) uploadProgress, 360 - (int) uploadProgress, true, remainingPaint);
    }

    @Override
    public void onUploadStart(EditorCallback.VideoInfo videoInfo) {
        // Events are matched by reference, so a different VideoInfo object for the same video does
        // not trigger a redraw.
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onUploadProgress(EditorCallback.VideoInfo videoInfo) {
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }

    @Override
    public void onUploadFinished(EditorCallback.VideoInfo videoInfo, Attachment attachment) {
        if (videoInfo == this.videoInfo) {
            progress = -1;
            invalidate();
        }
    }

    @Override
    public void onUploadError(EditorCallback.VideoInfo videoInfo, String msg) {
        if (videoInfo == this.videoInfo) {
            invalidate();
        }
    }

}
