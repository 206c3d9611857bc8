/*
 * Runs a badge-loading loop through FlowerManager. refreshIfNeeded resets retryCount and registers
 * a listener only when the permission check fails. Each onFinished registers again while
 * retryCount is below 2, and each onProgress starts a background thread. formatBadgeCount turns
 * counts into badge text: 0 or less gives "", 100 gives "99+".
 */
package com.elnoren.mobile.main.ui;

import android.app.Activity;
import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.elnoren.mobile.resource.flower.FlowerManager;

public class MainTabViewModel extends AndroidViewModel {
    public int retryCount = 0;

    public MainTabViewModel(@NonNull Application application) {
        super(application);
    }

    public void refreshIfNeeded(Activity activity) {
        if (!FlowerManager.getInstance().hasPermission(activity.getApplicationContext())) {
            // Resetting here allows a fresh round of retries on each refresh.
            retryCount = 0;
            loadBadgeCount(activity);
        }
    }


    public String formatBadgeCount(int count) {
        if (count <= 0) return "";
        return count > 99 ? "99+" : String.valueOf(count);
    }

    public void loadBadgeCount(Activity activity) {
        FlowerManager.getInstance().registerListener(activity, new FlowerManager.FlowerStateListener() {
            @Override
            public void onProgress(int loadResult) {
                startPrefetch(activity);
            }

            @Override
            public void onFinished() {
                // A finishing activity stops the retry chain.
                if (activity.isFinishing()) {
                    return;
                }
                // 最多重新加载两次
                if (retryCount < 2) {
                    // Registration happens before the increment. The calls at retryCount 0 and 1
                    // give at most two registrations after the first, three in all.
                    loadBadgeCount(activity);
                    retryCount++;
                }
            }
        });
    }

    public final void startPrefetch(Activity activity) {
        new Thread() {
            @Override
            public void run() {
            }
        }.start();
    }


    @Override
    public void onCleared() {
        super.onCleared();
    }
}
