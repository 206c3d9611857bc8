package com.elnoren.mobile.study.home.mainpage.ui;

import android.app.Activity;
import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.ResourceOpener;
import com.elnoren.mobile.resource.ui.ResourceLog;

/**
 * One opener shared by the home page screens: opens a recommended resource or a use record with
 * the login check of its catalog. clearInstance drops it when the screen that used it goes away.
 */
public class ResourceOpenHelper {
    public static ResourceOpenHelper instance;
    public Context appContext;
    public ResourceOpener opener = new ResourceOpener();

    public ResourceOpenHelper(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized ResourceOpenHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ResourceOpenHelper(context);
        }
        return instance;
    }

    /**
     * Records the unit pins (speTop 1) are fixed: they open, but are not deleted or moved.
     */
    public static boolean shouldOpenNormally(ResourceLog log) {
        return log != null && log.getSpeTop() != 1;
    }

    public void openResource(Activity activity, LifecycleOwner owner, Resource resource) {
        if (resource == null) {
            return;
        }
        opener.openWithLoginCheck(activity != null ? activity : appContext, owner, resource);
    }

    public void openResourceLog(Activity activity, LifecycleOwner owner, ResourceLog log) {
        if (log != null) {
            openResource(activity, owner, log.getResource());
        }
    }

    public void clearInstance() {
        synchronized (ResourceOpenHelper.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
