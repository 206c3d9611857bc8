package com.zaldavia.jni.interfaces;

import org.webrtc.StatsReport;

/** Takes the statistics reports of a call's peer connection while ZaldaViaJNI.getStatisticalData runs. */
public interface RKCallStatisticalCallBack {
    void onStatisticalDataReciver(StatsReport[] reports);
}
