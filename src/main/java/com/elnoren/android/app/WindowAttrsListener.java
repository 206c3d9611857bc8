/*
 * Callback receiving the new window attributes after a change.
 */
package com.elnoren.android.app;

public interface WindowAttrsListener {
    void onWindowAttrsChanged(WindowAttrs params);
}
