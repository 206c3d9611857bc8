package com.elnoren.mobile.rklive;

/**
 * 标记类
 */

public final class RkLiveMarker {
    //noop
}
