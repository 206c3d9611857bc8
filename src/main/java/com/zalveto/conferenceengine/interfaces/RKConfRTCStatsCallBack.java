/*
 * Single-method callback that hands a listener a list of ConfUserEntity objects.
 */
package com.zalveto.conferenceengine.interfaces;

import com.zalveto.conferenceengine.entity.ConfUserEntity;

import java.util.List;

public interface RKConfRTCStatsCallBack {
    void onRTCStats(List<ConfUserEntity> statsEntityList);
}
