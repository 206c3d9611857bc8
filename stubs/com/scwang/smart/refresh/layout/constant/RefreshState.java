/* Stand-in for SmartRefreshLayout 2 (io.github.scwang90 refresh-layout-kernel / refresh-header-classics), whose served build links the old support library. Only what the code calls. */
package com.scwang.smart.refresh.layout.constant;

public enum RefreshState {
    None, Refreshing
}
