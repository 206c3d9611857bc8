package com.zaldavia.jni.interfaces;

import org.webrtc.StatsReport;

/** Receives the call connection's statistics while ZaldaViaJNI.getStatisticalData has them gathered. */
public interface RKCallStatisticalCallBack {
	void onStatisticalDataReciver(StatsReport[] reports);
}
