package com.elnoren.mobile.group;

import android.app.Application;

import androidx.annotation.NonNull;

import plugin.BaseModule;

/**
 * The group module, registered at start-up under "group": its storage holds the group screens' files
 * (the topic image viewer's preview cache); nothing to free on release.
 */
public class MediaBridge extends BaseModule {

    public MediaBridge(@NonNull Application application, @NonNull String name, BaseModule.Bridge bridge) {
        super(application, name, bridge);
    }

    @Override
    public void release() {
    }
}
