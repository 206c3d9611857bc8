// Stand-in for Huawei HMS scan kit (com.huawei.hms); no code is ever found and no code bitmap is built: plain no-op, nothing is reported outward.
package com.huawei.hms.ml.scan;

import android.graphics.Bitmap;

public class HmsBuildBitmapOption {
    public enum ErrorCorrectionLevel {
        L, M, Q, H
    }

    private HmsBuildBitmapOption() {
    }

    public static class Creator {
        public Creator setBitmapMargin(int margin) {
            return this;
        }

        public Creator setBitmapColor(int color) {
            return this;
        }

        public Creator setBitmapBackgroundColor(int color) {
            return this;
        }

        public Creator setQRLogoBitmap(Bitmap logo) {
            return this;
        }

        public Creator setQRErrorCorrection(ErrorCorrectionLevel level) {
            return this;
        }

        public HmsBuildBitmapOption create() {
            return new HmsBuildBitmapOption();
        }
    }
}
