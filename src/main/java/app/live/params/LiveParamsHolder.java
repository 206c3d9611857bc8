/*
 * Wraps one LiveParams reference, fixed at construction and read through the final field or
 * getter.
 */
package app.live.params;

import com.elnoren.mobile.live.LiveParams;

/**
 * 用于内部持有LiveParams
 */
public class LiveParamsHolder {
    public final LiveParams liveParams;

    public LiveParamsHolder(LiveParams liveParams) {
        this.liveParams = liveParams;
    }

    public LiveParams getLiveParams() {
        return liveParams;
    }
}
