/*
 * Callback that receives the current elapsed time on each progress tick.
 */
package com.elnoren.study.screencast;

/**
 * 进度监听器
 * */
public interface ProgressListener {
    void onTick(int currentTime);
}
