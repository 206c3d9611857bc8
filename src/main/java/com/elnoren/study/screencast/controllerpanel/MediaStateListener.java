/*
 * Callback the panel uses to report an integer player state.
 */
package com.elnoren.study.screencast.controllerpanel;

public interface MediaStateListener {
    void onStateChanged(int state);
}
