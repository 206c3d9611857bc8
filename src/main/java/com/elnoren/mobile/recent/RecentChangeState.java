/*
 * Plain holder that pairs a recent-change flag with a ResourceLog describing a common-use change;
 * both fields are public and also have getters and setters.
 */
package com.elnoren.mobile.recent;

import com.elnoren.mobile.resource.ui.ResourceLog;

public class RecentChangeState {
    public boolean recentChange;
    public ResourceLog commonUseChange;

    public ResourceLog getCommonUseChange() {
        return commonUseChange;
    }

    public boolean getRecentChange() {
        return recentChange;
    }

    public void setCommonUseChange(ResourceLog commonUseChange) {
        this.commonUseChange = commonUseChange;
    }

    public void setRecentChange(boolean recentChange) {
        this.recentChange = recentChange;
    }
}
