package video.aspect;

import android.view.View;

import java.lang.ref.WeakReference;

/**
 * VideoSizeMeasurer
 * 视频View的宽高计算逻辑
 */
public final class VideoSizeMeasurer {
    /**
     * Sizes, SAR and rotation are read by measure() as they stand, so set them before measuring.
     */
    public int videoHeight; // 视频高
    public int videoWidth;  // 视频宽
    public int sarNum; // 视频的SAR
    public int sarDen; // 视频的SAR
    public int videoRotation; // 视频旋转角度

    /**
     * 视窗大小模式，默认为0（适应窗口）
     */
    public int aspectMode = 0;
    public WeakReference<View> viewRef; // View引用
    // 最终测量的宽高
    public int measuredWidth;
    public int measuredHeight;

    public VideoSizeMeasurer(View view) {
        super();
        viewRef = new WeakReference<>(view);
    }

    /**
     * 设置视窗缩放大小
     *
     * @param mode 0 适应窗口, 1 填充窗口, 3 直接使用测量规格, 4 16:9, 5 4:3, 其他 按视频原始大小
     */
    public void setAspectMode(int mode) {
        aspectMode = mode;
    }

    public void setVideoRotation(int vr) {
        this.videoRotation = vr;
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        sarNum = num;
        sarDen = den;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        this.videoWidth = videoWidth;
        this.videoHeight = videoHeight;
    }

    /**
     * 测量View的最终大小
     */
    public void measure(int widthMeasureSpec, int heightMeasureSpec) {
        // 调整视频旋转角度
        if (videoRotation == 90 || videoRotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);
        // Mode 3 returns before any check of the video size, so it applies even when no size is
        // known yet.
        if (aspectMode == 3) {
            // 直接使用给定的测量规格
            measuredWidth = widthMeasureSpec;
            measuredHeight = heightMeasureSpec;
            return;
        }

        // With no video size, width and height keep the getDefaultSize values: the spec size for
        // AT_MOST or EXACTLY, otherwise the video size (0).
        if ((videoWidth > 0) && (videoHeight > 0)) {

            int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                // the size is the largest size up to width and height.
                float specAspectRatio = (float) widthSpecSize / (float) heightSpecSize;
                float displayAspectRatio;

                // Modes 4 and 5 force a fixed ratio. Other modes use pixel width over height,
                // scaled by SAR when both SAR parts are positive. For example, 1920x1080 with SAR
                // 4:3 gives about 1.78 * 4 / 3 = 2.37.
                switch (aspectMode) {
                    case 4: // 16:9
                        displayAspectRatio = 16.0f / 9.0f;
                        // A rotated video takes the inverse ratio, so 16:9 becomes 9:16.
                        if (videoRotation == 90 || videoRotation == 270) {
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        }
                        break;
                    case 5: // 4:3
                        displayAspectRatio = 4.0f / 3.0f;
                        if (videoRotation == 90 || videoRotation == 270) {
                            displayAspectRatio = 1.0f / displayAspectRatio;
                        }
                        break;
                    default:
                        displayAspectRatio = (float) videoWidth / videoHeight;
                        if (sarNum > 0 && sarDen > 0) {
                            displayAspectRatio = displayAspectRatio * sarNum / sarDen;
                        }
                        break;
                }

                // With a 1000x1000 AT_MOST spec and ratio 1.78, this is true. Mode 0 then gives
                // 1000x562, and mode 1 gives 1777x1000, overflowing the spec.
                boolean shouldBeWider = displayAspectRatio > specAspectRatio;
                switch (aspectMode) {
                    case 0:
                    case 4:
                    case 5:
                        // shrink out...
                        if (shouldBeWider) {
                            // too wide, fix width
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                    case 1:
                        // whole in...
                        if (shouldBeWider) {
                            // not high enough, fix height
                            height = heightSpecSize;
                            width = (int) (height * displayAspectRatio);
                        } else {
                            // not wide enough, fix width
                            width = widthSpecSize;
                            height = (int) (width / displayAspectRatio);
                        }
                        break;

                    // Mode 2 and any unlisted mode never scale above the video's own pixel size,
                    // only down.
                    default:
                        // either too hight or too wide.
                        if (shouldBeWider) {
                            // too wide, fix width
                            width = Math.min(videoWidth, widthSpecSize);
                            height = (int) (width / displayAspectRatio);
                        } else {
                            // too high, fix height
                            height = Math.min(videoHeight, heightSpecSize);
                            width = (int) (height * displayAspectRatio);
                        }
                        break;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY && heightSpecMode == View.MeasureSpec.EXACTLY) {
                // the size is fixed.
                width = widthSpecSize;
                height = heightSpecSize;

                // adjust size based on aspect ratio
                if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight;
                } else if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth;
                }
            } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                // only the width is fixed, adjust the height to match aspect ratio
                width = widthSpecSize;
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    height = heightSpecSize;
                }
            } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                // only the height is fixed, adjust the width to match aspect ratio
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // couldn't match aspect ratio within the constraints
                    width = widthSpecSize;
                }
            } else {
                // neither the width nor the height are fixed, try to use actual video size
                width = videoWidth;
                height = videoHeight;
                if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                    // too tall, decrease both width and height
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                }
                if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                    // too wide, decrease both width and height
                    width = widthSpecSize;
                    height = width * videoHeight / videoWidth;
                }
            }
        } else {
            // no size yet, just adopt the given spec sizes
        }
        // Every path except mode 3 ends here. The stored size reflects the spec after any rotation
        // swap.
        measuredWidth = width;
        measuredHeight = height;
    }

    public int getMeasuredHeight() {
        return measuredHeight;
    }

    public int getMeasuredWidth() {
        return measuredWidth;
    }

    /**
     * Returns null once the view has been garbage collected, since only a weak reference is held.
     */
    public View getView() {
        if (viewRef == null) {
            return null;
        }
        return viewRef.get();
    }
}
