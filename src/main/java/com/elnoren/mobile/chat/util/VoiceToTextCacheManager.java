/*
 * Holds one shared TimedCache mapping string keys to voice-to-text results.
 */
package com.elnoren.mobile.chat.util;

import app.launch.TimedCache;
import com.elnoren.mobile.chat.bean.VoiceToTextCacheBean;

/**
 * 语音转文字缓存管理
 */
public class VoiceToTextCacheManager extends TimedCache<String, VoiceToTextCacheBean> {

    public static VoiceToTextCacheManager instance;

    public VoiceToTextCacheManager(int maxSize, int trimSize) {
        super(maxSize, trimSize);
    }

    public static VoiceToTextCacheManager getInstance() {
        if (instance == null) {
            // Created lazily on the first call with limits 3000 and 2500, then reused.
            instance = new VoiceToTextCacheManager(3000, 2500);
        }
        return instance;
    }

}
