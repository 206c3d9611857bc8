/*
 * Contract the player side offers to its danmaku layer: the current playback time, whether danmaku
 * are showing, seeking and adding danmaku, the current attachment, and release.
 */
package com.elnoren.mobile.player;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;

/**
 * 总播放器回调接口
 */

public interface DanmakuPlayerCallback {

    /**
     * 获取播放时间
     */
    long getTime();

    boolean isDanmakuShowing();

    /**
     * 设置弹幕播放
     */
    void seekDanmaku(int time, String cid);

    /**
     * 添加一条弹幕
     */
    void addDanmaku(DanmakuModel danmuItem);

    /**
     * 返回附件信息
     */
    Attachment getAttachment();


    void release();
}
