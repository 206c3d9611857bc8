package com.elnoren.mobile.player.course.model;

/**
 * Each constant marks the player event that triggered a progress submission.
 */
public enum CommiteProgressType {
    TYPE_PLAYING,// 播放中
    TYPE_DRAG,// 拖拽
    TYPE_PAUSE,// 暂停
    TYPE_START, // 开始
    TYPE_COMPLETE// 完成
}
