/*
 * Declares callbacks for a finished scan with its ScanResult, for scanning starting, and for
 * cancellation.
 */
package com.elnoren.android.scan;

import androidx.annotation.NonNull;

public interface ScanResultListener {
    /**
     * 扫描的结果会回调这个方法
     *
     * @param scanResult 扫描的结果
     */
    void onScanSuccess(@NonNull ScanResult scanResult);

    /**
     * 开始扫描
     */
    void onScanStart();

    /**
     * 被取消了
     */
    void onCanceled();
}
