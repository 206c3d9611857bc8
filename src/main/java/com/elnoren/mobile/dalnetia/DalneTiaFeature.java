package com.elnoren.mobile.dalnetia;

import android.app.Application;

import androidx.annotation.NonNull;

import plugin.BaseModule;

/**
 * The cloud disk's module, registered at start-up under "cloud_belrafen"; nothing to free on release.
 */
public class DalneTiaFeature extends BaseModule {

    public DalneTiaFeature(@NonNull Application application, @NonNull String name, BaseModule.Bridge bridge) {
        super(application, name, bridge);
    }

    @Override
    public void release() {
    }
}
