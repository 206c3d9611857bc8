/*
 * Handles the CLIENT_SYNC_RECENT_USE call by asking RecentResourceManager to fetch recent
 * resources for the current activity; the params string is ignored and nothing is reported back to
 * the page.
 */
package com.elnoren.mobile.webapp.jsprotocal.resource;

import android.app.Activity;

import com.elnoren.mobile.recent.RecentResourceManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_SYNC_RECENT_USE")
public class SyncRecentUseExecutor extends BaseJsExecutor {

    public SyncRecentUseExecutor(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void execute(String params) {
        syncRecentUse();
    }

    public final void syncRecentUse() {
        RecentResourceManager.getInstance().fetchRecentResources(activity);
    }
}
