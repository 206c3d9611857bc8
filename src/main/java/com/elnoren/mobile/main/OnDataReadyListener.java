/*
 * Callback through which the helpers hand a finished list to their caller.
 */
package com.elnoren.mobile.main;

import java.util.List;

public interface OnDataReadyListener<T> {
    void onDataReady(List<T> data);
}
