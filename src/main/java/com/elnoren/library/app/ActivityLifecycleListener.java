package com.elnoren.library.app;

/**
 * ActivityStateListener under the name some callers use.
 */
public interface ActivityLifecycleListener extends ActivityStateListener {
}
