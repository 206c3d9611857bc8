/*
 * Tracks a status integer for each red packet id. Lookups go to a timed in-memory cache in front
 * of a DAO. getRedPacketStatus fills the cache from the DAO, or with a fresh object when the id is
 * unknown. setRedPacketStatus writes a new record to both the DAO and the cache, then posts a
 * PlayerStateEvent for listeners.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;

import com.elnoren.mobile.common.BaseManager;

import org.greenrobot.eventbus.EventBus;

import app.launch.TimedCache;
import app.chat.limit.RedPacketStatusDao;
import event.PlayerStateEvent;
import app.redpacket.RedPacketStatus;

public class RedPacketManager extends BaseManager {
    public static RedPacketManager instance;
    /**
     * Created with the size arguments 500 and 300, passed to TimedCache unchanged.
     */
    public RedPacketStatusCache cache = new RedPacketStatusCache(500, 300);

    public static RedPacketManager getInstance(Context context) {
        if (instance == null) {
            instance = new RedPacketManager(context.getApplicationContext());
        }
        return instance;
    }


    public RedPacketManager(Context context) {
        super(context);
    }


    /**
     * An id missing from both the cache and the DAO gets a new RedPacketStatus that holds only the
     * id. That object is cached, so later lookups skip the DAO until the cache drops it.
     */
    public int getRedPacketStatus(String hbId) {
        RedPacketStatus redPacketStatus = cache.get(hbId);
        if (redPacketStatus == null) {
            redPacketStatus = RedPacketStatusDao.getInstance(context).findById(hbId);
            if (redPacketStatus == null) {
                redPacketStatus = new RedPacketStatus();
                redPacketStatus.setId(hbId);
            }
            cache.put(hbId, redPacketStatus);
        }
        return redPacketStatus.getStatus();
    }

    /**
     * 设置红包的状态，并发送事件通知
     */
    public void setRedPacketStatus(String hbId, int status) {
        // A brand-new record carrying only the id and the status replaces whatever was stored
        // before.
        RedPacketStatus redPacketStatus = new RedPacketStatus();
        redPacketStatus.setId(hbId);
        redPacketStatus.setStatus(status);
        RedPacketStatusDao.getInstance(context).save(redPacketStatus);
        cache.put(hbId, redPacketStatus);
        // The event is posted only after the database and the cache both hold the new status, so a
        // listener that reads back sees the updated value.
        EventBus.getDefault().post(new PlayerStateEvent());
    }

    public class RedPacketStatusCache extends TimedCache<String, RedPacketStatus> {

        public RedPacketStatusCache(int maxCacheSize, int keepCacheSize) {
            super(maxCacheSize, keepCacheSize);
        }
    }

}
