// Stand-in for Huawei HMS scan kit (com.huawei.hms): codes in a picture are read, and a QR code's bitmap drawn, with ZXing (served).
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Reads codes and draws QR bitmaps with ZXing instead of the HMS scan kit.
 */
public class ScanUtil {
    /** The code found in the picture (one at most), with its corner points; none when the picture holds no code. */
    public static HmsScan[] decodeWithBitmap(Context context, Bitmap bitmap, HmsScanAnalyzerOptions options) {
        // The options are ignored and one code at most is returned, unlike HMS, which filters by
        // the requested scan types and can report several.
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
        // Only QR codes are drawn, unlike HMS, which builds other formats too.
        if (type != HmsScanBase.QRCODE_SCAN_TYPE) throw new WriterException("only QR codes are drawn");
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.MARGIN, options.margin);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.valueOf(options.level.name()));
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        BitMatrix m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) pixels[y * width + x] = m.get(x, y) ? options.color : options.backgroundColor;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }
}
