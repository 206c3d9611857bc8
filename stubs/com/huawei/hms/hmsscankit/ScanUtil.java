// Stand-in for Huawei HMS scan kit (com.huawei.hms): codes in a picture are read with ZXing (served); no code bitmap is built.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

import java.util.Collections;

public class ScanUtil {
    /** The code found in the picture (one at most), with its corner points; none when the picture holds no code. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        Result found;
        try {
            found = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                    Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE));
        } catch (ReaderException e) {
            return new HmsScan[0];
        }
        HmsScan scan = new HmsScan();
        scan.originalValue = found.getText();
        ResultPoint[] at = found.getResultPoints();
        scan.cornerPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            ResultPoint p = at == null || at.length == 0 ? null : at[Math.min(i, at.length - 1)];
            scan.cornerPoints[i] = p == null ? new Point() : new Point((int) p.getX(), (int) p.getY());
        }
        return new HmsScan[]{scan};
    }

    public static Bitmap buildBitmap(String content, int type, int width, int height, HmsBuildBitmapOption options)
            throws WriterException {
        throw new WriterException("scan kit not available");
    }
}
