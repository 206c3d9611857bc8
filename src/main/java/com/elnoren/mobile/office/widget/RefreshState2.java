/*
 * Mutable holder of one refreshFinish flag, given in the constructor and changeable afterwards
 * through its setter.
 */
package com.elnoren.mobile.office.widget;

public class RefreshState2 {
    public boolean refreshFinish;

    public RefreshState2(boolean refresh) {
        this.refreshFinish = refresh;
    }

    public boolean isRefreshFinish() {
        return refreshFinish;
    }

    public void setRefreshFinish(boolean refreshFinish) {
        this.refreshFinish = refreshFinish;
    }
}
