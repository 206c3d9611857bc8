/*
 * Keeps the screen on at the page's request by holding a bright-screen wake lock. execute sets
 * forbiddenFlag from the JSON and recreates the lock. onPause releases a held lock, and onResume
 * acquires it again while forbiddenFlag is still 1, so the lock follows the activity's foreground
 * time.
 */
package com.elnoren.mobile.webapp.jsprotocal.screencast;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import org.json.JSONObject;

@Protocol(name = "CLIENT_SCREEN_LOCK")
public class ScreenLockProtocol extends BaseJsExecutor {

    /**
     * Each execute call releases any held wake lock and creates a new one. Only a
     * "forbiddenFlag" of 1 acquires it.
     */
    public PowerManager.WakeLock wakeLock;
    public int forbiddenFlag = 0;
    /**
     * Used in the wake-lock tag after the "elnoren:" prefix.
     */
    public String lockTag = "ScreenLockJsExecutor";

    public ScreenLockProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public final void acquireLock(String message) {
        try {
            JSONObject object = new JSONObject(message);
            forbiddenFlag = object.optInt("forbiddenFlag", 0);
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // Releasing first means repeated requests never hold two locks. A flag of 0 therefore
            // turns the screen lock off.
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
            // ON_AFTER_RELEASE keeps the screen on a little longer after release. The lock is
            // acquired with no timeout.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "elnoren:" + lockTag);
            if (forbiddenFlag == 1) {
                if (wakeLock != null) {
                    wakeLock.acquire();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String message) {
        acquireLock(message);
    }

    @Override
    public void onPause() {
        if (wakeLock != null) {
            // The isHeld check runs inside runQuietly, so a failed release cannot stop
            // super.onPause.
            SafeRunner.runQuietly(new ThrowingRunnable() {
                @Override
                public void run() throws Throwable {
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                }
            });
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the lock object released in onPause and acquires it again with no timeout.
        if (forbiddenFlag == 1) {
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }
    }
}
