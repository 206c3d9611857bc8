/*
 * Do-nothing DanmakuPlayerCallback: the time reads as 0 and danmaku never show. Seek, add and
 * release ignore their input, and getAttachment returns null, so callers must handle a null
 * attachment.
 */
package com.elnoren.mobile.player;

import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.live.DanmakuModel;

/**
 * 客户端返回空数据的弹幕接口本地实现
 */

public class EmptyDanmakuPlayerCallback implements DanmakuPlayerCallback {
    @Override
    public long getTime() {
        return 0;
    }

    @Override
    public boolean isDanmakuShowing() {
        return false;
    }

    @Override
    public void seekDanmaku(int time, String cid) {

    }

    @Override
    public void addDanmaku(DanmakuModel danmuItem) {

    }

    @Override
    public Attachment getAttachment() {
        return null;
    }

    @Override
    public void release() {

    }

}
