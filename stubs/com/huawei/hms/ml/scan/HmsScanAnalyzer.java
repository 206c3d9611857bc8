// Stand-in for Huawei HMS scan kit (com.huawei.hms): a frame's picture is read as ScanUtil reads one (ZXing).
package com.huawei.hms.ml.scan;

import android.util.SparseArray;

import com.huawei.hms.hmsscankit.ScanUtil;
import com.huawei.hms.mlsdk.common.MLFrame;

public class HmsScanAnalyzer {
    private final HmsScanAnalyzerOptions options;

    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
        this.options = options;
    }

    public SparseArray<HmsScan> analyseFrame(MLFrame frame) {
        SparseArray<HmsScan> found = new SparseArray<>();
        HmsScan[] scans = frame.getPreviewBitmap() == null ? new HmsScan[0] : ScanUtil.decodeWithBitmap(null, frame.getPreviewBitmap(), options);
        for (int i = 0; i < scans.length; i++) found.put(i, scans[i]);
        return found;
    }
}
