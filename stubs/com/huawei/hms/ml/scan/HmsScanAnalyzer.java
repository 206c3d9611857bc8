// Stand-in for Huawei HMS scan kit (com.huawei.hms); no code is ever found and no code bitmap is built: plain no-op, nothing is reported outward.
package com.huawei.hms.ml.scan;

import android.util.SparseArray;

import com.huawei.hms.mlsdk.common.MLFrame;

public class HmsScanAnalyzer {
    public HmsScanAnalyzer(HmsScanAnalyzerOptions options) {
    }

    public SparseArray<HmsScan> analyseFrame(MLFrame frame) {
        return new SparseArray<>();
    }
}
