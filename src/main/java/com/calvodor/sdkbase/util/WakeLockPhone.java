package com.calvodor.sdkbase.util;

import android.content.Context;
import android.os.PowerManager;

/** Keeps the CPU awake while a request runs: wake() takes a partial wake lock, release() gives it back. */
public class WakeLockPhone {
	private final PowerManager.WakeLock wakeLock;

	public WakeLockPhone(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ZalveTo:request");
		wakeLock.setReferenceCounted(true);
	}

	public void wake() {
		wakeLock.acquire();
	}

	public void release() {
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}
}
