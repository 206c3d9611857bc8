/*
 * Lets a screen consume back presses and report remaining history.
 */
package com.elnoren.android.app;

public interface BackPressHandler {
    boolean hasPrevious();
    boolean onBackPressed();
}
