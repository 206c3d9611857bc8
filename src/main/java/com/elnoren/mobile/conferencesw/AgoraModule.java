/*
 * Defines a plugin module named "agora" that passes the application, name and bridge to BaseModule
 * and has nothing to free in release.
 */
package com.elnoren.mobile.conferencesw;

import android.app.Application;

import androidx.annotation.NonNull;

import plugin.BaseModule;

public class AgoraModule extends BaseModule {
    public static final String PLUGIN_NAME = "agora";
    public AgoraModule(@NonNull Application context, @NonNull String name, @NonNull Bridge caller) {
        super(context, name, caller);
    }

    @Override
    public void release() {

    }
}
