/*
 * Callback with a single no-argument notification that an image task has finished.
 */
package com.elnoren.mobile.util;

public interface ImageTaskListener {
    void onFinished();
}
