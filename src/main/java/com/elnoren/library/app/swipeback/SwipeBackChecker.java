package com.elnoren.library.app.swipeback;

/**
 * SwipeBackCallback under the name some screens use.
 */
public interface SwipeBackChecker extends SwipeBackCallback {
}
