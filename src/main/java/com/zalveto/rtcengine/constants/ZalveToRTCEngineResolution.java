/*
 * Lists eight landscape video resolutions, each with a quality value equal to its height. A static
 * list mirrors them as org.webrtc Size objects from smallest to largest. getSimCastResolution maps
 * a capture size to the smallest constant whose pixel count covers it.
 */
package com.zalveto.rtcengine.constants;

import java.util.ArrayList;
import java.util.List;

import org.webrtc.Size;

public enum ZalveToRTCEngineResolution {
    /**
     * Arguments are quality, width and height, so R480P is 640x480 and R540P is 960x540; pixel
     * counts rise strictly down the list.
     */
    R120P(120, 160, 120)
    , R180P(180, 320, 180)
    , R240P(240, 320, 240)
    , R360P(360, 640, 360)
    , R480P(480,640,480)
    , R540P(540,960, 540)
    , R720P(720,1280, 720)
    , R1080P(1080,1920, 1080);

    private final int quality;
    private final int width;
    private final int height;

    /**
     * The list is filled in the static block, which runs after every constant exists. getAllSize
     * returns this same list, not a copy, so callers share it and can change it.
     */
    static final List<Size> sizes = new ArrayList<>();

    static {
        sizes.add(new Size(R120P.getWidth(), R120P.getHeight()));
        sizes.add(new Size(R180P.getWidth(), R180P.getHeight()));
        sizes.add(new Size(R240P.getWidth(), R240P.getHeight()));
        sizes.add(new Size(R360P.getWidth(), R360P.getHeight()));
        sizes.add(new Size(R480P.getWidth(), R480P.getHeight()));
        sizes.add(new Size(R540P.getWidth(), R540P.getHeight()));
        sizes.add(new Size(R720P.getWidth(), R720P.getHeight()));
        sizes.add(new Size(R1080P.getWidth(), R1080P.getHeight()));
    }

    public static List<Size> getAllSize() {
        return sizes;
    }

    ZalveToRTCEngineResolution(final int quality, final int width, final int height) {
        this.quality = quality;
        this.width = width;
        this.height = height;
    }


    /**
     * Picks the smallest resolution whose pixel count covers the given size.
     * A missing size maps to the largest resolution.
     */
    public static ZalveToRTCEngineResolution getSimCastResolution(Size videoCaptureSize) {
        if (videoCaptureSize == null) {
            return R1080P;
        }

        // Only the product counts, not orientation: a 480x640 portrait capture gives 307200 and
        // maps to R480P.
        int currentPixel = videoCaptureSize.width * videoCaptureSize.height;

        // Checks run from smallest to largest, and the first threshold not exceeded wins. For
        // example, 800x600 gives 480000, which is above R480P's 307200 but within R540P's 518400,
        // so the result is R540P.
        if (currentPixel <= R120P.getPixel()) {
            return R120P;
        }
        if (currentPixel <= R180P.getPixel()) {
            return R180P;
        }

        if (currentPixel <= R240P.getPixel()) {
            return R240P;
        }

        if (currentPixel <= R360P.getPixel()) {
            return R360P;
        }

        if (currentPixel <= R480P.getPixel()) {
            return R480P;
        }

        if (currentPixel <= R540P.getPixel()) {
            return R540P;
        }

        if (currentPixel <= R720P.getPixel()) {
            return R720P;
        }

        // Anything over R720P's 921600 pixels lands here, including captures larger than
        // 1920x1080.
        return R1080P;
    }


    /**
     * Got the height.
     *
     * @return the height
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * 获取分辨率的像素点个数
     *
     * @return the pixel
     */
    public int getPixel() {
        // Serves as the threshold in getSimCastResolution; for R720P it is 1280*720 = 921600.
        return this.height * this.width;
    }

    /**
     * Got the quality.
     *
     * @return the quality
     */
    public int getQuality() {
        return this.quality;
    }

    /**
     * Got the width.
     *
     * @return the width
     */
    public int getWidth() {
        return this.width;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("ZalveToRTCEngineResolution{");
        sb.append("quality=").append(quality);
        sb.append(", width=").append(width);
        sb.append(", height=").append(height);
        sb.append('}');
        return sb.toString();
    }
}
