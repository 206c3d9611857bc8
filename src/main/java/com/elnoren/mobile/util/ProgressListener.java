/*
 * Callback taking progress so far, the total, and whether the work is done.
 */
package com.elnoren.mobile.util;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
