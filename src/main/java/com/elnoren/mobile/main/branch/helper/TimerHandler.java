/*
 * Handler that turns YoungsterTimeManager's two message codes into calls back on that manager: a
 * tick advances the usage count and a stop reports the limit. It posts nothing itself, since
 * accumulateUsageTime schedules the next tick, and it ignores any other code.
 */
package com.elnoren.mobile.main.branch.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimerHandler extends Handler {
 
     final YoungsterTimeManager manager;

    public TimerHandler(YoungsterTimeManager manager, Looper mainLooper) {
        super(mainLooper);
        this.manager = manager;
    }
    
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case YoungsterTimeManager.MSG_TICK:
                //更新当前计时
                manager.accumulateUsageTime();
                break;
            case YoungsterTimeManager.MSG_STOP:
                //到达限制时间了
                manager.onLimitReached();
                break;
        }
    }
}
