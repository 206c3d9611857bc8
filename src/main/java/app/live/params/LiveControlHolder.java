/*
 * Wraps one LiveControlConfig reference, fixed at construction and read through the final field or
 * the getter.
 */
package app.live.params;

import com.elnoren.mobile.exam.bean.LiveControlConfig;

/**
 * 用于内部持有LiveControl
 */
public class LiveControlHolder {

    public final LiveControlConfig liveControlConfig;

    public LiveControlHolder(LiveControlConfig liveControlConfig) {
        this.liveControlConfig = liveControlConfig;
    }

    public LiveControlConfig getLiveControlConfig() {
        return liveControlConfig;
    }
}
