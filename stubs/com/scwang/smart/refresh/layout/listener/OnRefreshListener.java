/* Stand-in for SmartRefreshLayout 2 (io.github.scwang90 refresh-layout-kernel / refresh-header-classics), whose served build links the old support library. Only what the code calls. */
package com.scwang.smart.refresh.layout.listener;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(@NonNull RefreshLayout refreshLayout);
}
