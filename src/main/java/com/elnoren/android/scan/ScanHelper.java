/*
 * Gathers the static entry points of the scan module: a QR code builder factory, the Intent that
 * opens ScannerActivity with options, and decoding of a bitmap through the HMS scan analyzer. Its
 * constants are shared. LOG_TAG tags the size selection logs, and the two extra keys are the ones
 * ScannerActivityResultContract writes and reads, so both sides must use them.
 */
package com.elnoren.android.scan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzer;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;
import com.huawei.hms.mlsdk.common.MLFrame;

public class ScanHelper {
    public static final String LOG_TAG = "CX-SCAN";

    public static final String EXTRA_SCAN_OPTIONS = "SCAN_OPTIONS";
    public static final String EXTRA_SCAN_RESULT = "SCAN_RESULT";

    /**
     * 创建二维码生成器
     */
    public static QrCodeGenerator.Builder newQrCodeBuilder(@NonNull Context context) {
        return new QrCodeGenerator.Builder(context);
    }

    /**
     * 创建打开二维码扫描界面所需要的 Intent
     *
     * @param context     Activity 或者 Fragment 对应的 Context
     * @param scanOptions 扫描选项
     * @return 完整的 Intent
     */
    public static Intent createIntent(@NonNull Context context, @Nullable ScanOptions scanOptions) {
        // A null argument becomes the builder defaults, manual input off and gallery on, so the
        // extra is never null.
        if (scanOptions == null) {
            scanOptions = new ScanOptions.Builder().build();
        }
        Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra(EXTRA_SCAN_OPTIONS, scanOptions);
        return intent;
    }

    /**
     * 识别一张图片中的二维码信息。
     *
     * @param bitmap 用于识别二维码的图片
     * @return 识别二维码数据，未识别到时返回 null
     */
    @Nullable
    public static ScanResult scanBitmap(@NonNull Bitmap bitmap) {
        final int imageWidth = bitmap.getWidth();
        final int imageHeight = bitmap.getHeight();
        ScanResult scanResult = null;
        // 需要将Bitmap转换成MLFrame
        MLFrame mlFrame = MLFrame.fromBitmap(bitmap);

        // 创建分析器选项
        HmsScanAnalyzerOptions options = new HmsScanAnalyzerOptions.Creator().setHmsScanTypes(0).setPhotoMode(false).create();
        // 获取分析器
        HmsScanAnalyzer analyzer = new HmsScanAnalyzer(options);

        // 识别图像帧
        SparseArray<HmsScan> scanResults = analyzer.analyseFrame(mlFrame);

        // A null or empty answer gives a null return, not an empty ScanResult.
        if (scanResults != null && scanResults.size() > 0) {
            ScanResult.Scan[] scans = new ScanResult.Scan[scanResults.size()];
            for (int i = 0; i < scanResults.size(); i++) {
                HmsScan hmsScan = scanResults.valueAt(i);

                // Each of the four corners is copied into a new Point, so the result shares no
                // Point with the SDK object; cornerPoints must hold at least four entries.
                Point[] points = new Point[]{new Point(), new Point(), new Point(), new Point()};
                for (int j = 0; j < 4; j++) {
                    Point point = points[j];
                    Point point1 = hmsScan.cornerPoints[j];
                    point.x = point1.x;
                    point.y = point1.y;
                }
                scans[i] = new ScanResult.Scan(hmsScan.getOriginalValue(), points);
            }
            // Records the bitmap's own size so that the corner coordinates can be read against it.
            scanResult = new ScanResult(imageWidth, imageHeight, scans);
        }
        return scanResult;
    }
}
