/*
 * Renders a text payload as a square QR code bitmap through the HMS scan kit. Builder gathers the
 * content, side length, margin, foreground and background colours, an optional logo and an error
 * correction level, starting from fixed defaults. build copies these into a generator whose fields
 * are final. generate turns them into an HmsBuildBitmapOption and calls ScanUtil.buildBitmap, and
 * any failure comes back as a null bitmap rather than an exception.
 */
package com.elnoren.android.scan;

import android.content.Context;
import android.graphics.Bitmap;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScanBase;

public class QrCodeGenerator {
    public final Context context;
    public final String content;
    public final int size;
    public final int margin;
    public final int color;
    public final int backgroundColor;
    public final Bitmap logoBitmap;
    public final ErrorCorrectionLevel errorCorrectionLevel;

    public QrCodeGenerator(Builder builder) {
        // Keeps the application context rather than the one passed in, so a generator held for
        // later does not pin an Activity; builder.context must not be null.
        this.context = builder.context.getApplicationContext();
        this.content = builder.content;
        this.size = builder.size;
        this.margin = builder.margin;
        this.color = builder.color;
        this.backgroundColor = builder.backgroundColor;
        this.logoBitmap = builder.logoBitmap;
        this.errorCorrectionLevel = builder.errorCorrectionLevel;
    }

    /**
     * Maps each local level to the HMS level with the same letter, so the default branch is never
     * reached by the four constants. Switching on a null level throws NullPointerException, which
     * generate catches and turns into a null bitmap.
     */
    public final HmsBuildBitmapOption.ErrorCorrectionLevel toHmsErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
        HmsBuildBitmapOption.ErrorCorrectionLevel hmsErrorCorrectionLevel;
        switch (errorCorrectionLevel) {
            case L: hmsErrorCorrectionLevel = HmsBuildBitmapOption.ErrorCorrectionLevel.L; break;
            case M: hmsErrorCorrectionLevel = HmsBuildBitmapOption.ErrorCorrectionLevel.M; break;
            case Q: hmsErrorCorrectionLevel = HmsBuildBitmapOption.ErrorCorrectionLevel.Q; break;
            case H: hmsErrorCorrectionLevel = HmsBuildBitmapOption.ErrorCorrectionLevel.H; break;
            default: hmsErrorCorrectionLevel = HmsBuildBitmapOption.ErrorCorrectionLevel.L; break;
        }
        return hmsErrorCorrectionLevel;
    }

    public Bitmap generate() {
        try {
            // 按屏幕密度换算边距
            final int margin = (int) Math.ceil((float) this.margin / context.getResources().getDisplayMetrics().density);
            HmsBuildBitmapOption option = new HmsBuildBitmapOption.Creator()
                    .setBitmapMargin(margin)
                    .setBitmapColor(color)
                    .setBitmapBackgroundColor(backgroundColor)
                    .setQRLogoBitmap(logoBitmap)
                    .setQRErrorCorrection(toHmsErrorCorrectionLevel(errorCorrectionLevel))
                    .create();
            // Width and height both take size, so the bitmap is size by size pixels.
            return ScanUtil.buildBitmap(content, HmsScanBase.QRCODE_SCAN_TYPE, size, size, option);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static class Builder {
        public Context context;
        public String content;
        /**
         * Defaults are a 600 pixel side, a margin of 2 before density scaling, opaque black on
         * opaque white as ARGB ints, no logo and level L.
         */
        public int size = 600;
        public int margin = 2;
        public int color = 0xFF000000;
        public int backgroundColor = 0xFFFFFFFF;
        public Bitmap logoBitmap;
        public ErrorCorrectionLevel errorCorrectionLevel = ErrorCorrectionLevel.L;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setSize(int size) {
            this.size = size;
            return this;
        }

        public Builder setMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Builder setColor(int color) {
            this.color = color;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setLogoBitmap(Bitmap logoBitmap) {
            this.logoBitmap = logoBitmap;
            return this;
        }

        public Builder setErrorCorrectionLevel(ErrorCorrectionLevel errorCorrectionLevel) {
            this.errorCorrectionLevel = errorCorrectionLevel;
            return this;
        }

        public QrCodeGenerator build() {
            return new QrCodeGenerator(this);
        }

        /**
         * Builds a new generator on each call, so builder changes made between calls apply to the
         * next bitmap.
         */
        public Bitmap generate() {
            return build().generate();
        }
    }

    public enum ErrorCorrectionLevel {
        L,
        M,
        Q,
        H,
    }
}
