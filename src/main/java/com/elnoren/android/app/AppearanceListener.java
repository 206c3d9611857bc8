/*
 * Callback receiving the new system bar appearance after a change.
 */
package com.elnoren.android.app;

public interface AppearanceListener {
    void onAppearanceChanged(SystemBarAppearance params);
}
