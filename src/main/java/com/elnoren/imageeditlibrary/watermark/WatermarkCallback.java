package com.elnoren.imageeditlibrary.watermark;

/**
 * Told when the watermark screens that CWatermark opened have closed (a watermark may have been
 * saved, so the opener refreshes).
 */
public interface WatermarkCallback {
    void onDismiss();
}
