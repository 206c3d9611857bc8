/*
 * Contract exposing a numeric protection level and an on/off flag.
 */
package com.elnoren.library.app;

public interface ProtectionModeConfig {
    int getProtectionLevel();

    boolean isProtectionEnabled();
}
