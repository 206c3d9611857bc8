// Stand-in for Huawei HMS scan kit (com.huawei.hms): how a code's bitmap is drawn (margin, colours, error correction), which ScanUtil.buildBitmap draws with ZXing.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

/**
 * The logo is ignored in this stub, unlike the HMS scan kit, which draws it in the middle of the
 * QR code.
 */
public class HmsBuildBitmapOption {
    public enum ErrorCorrectionLevel {
        L, M, Q, H
    }

    public final int margin, color, backgroundColor;
    public final ErrorCorrectionLevel level;

    private HmsBuildBitmapOption(Creator c) {
        margin = c.margin;
        color = c.color;
        backgroundColor = c.backgroundColor;
        level = c.level;
    }

    public static class Creator {
        int margin = 1, color = 0xFF000000, backgroundColor = 0xFFFFFFFF;
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;

        public Creator setBitmapMargin(int margin) {
            this.margin = margin;
            return this;
        }

        public Creator setBitmapColor(int color) {
            this.color = color;
            return this;
        }

        public Creator setBitmapBackgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Creator setQRLogoBitmap(Bitmap logo) {
            return this;
        }

        public Creator setQRErrorCorrection(ErrorCorrectionLevel level) {
            this.level = level;
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption(this);
        }
    }
}
