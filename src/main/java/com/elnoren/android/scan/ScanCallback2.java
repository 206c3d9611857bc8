/*
 * Declares a pair of callbacks marking a start and a stop.
 */
package com.elnoren.android.scan;

public interface ScanCallback2 {
    void onStart();

    void onStop();
}
