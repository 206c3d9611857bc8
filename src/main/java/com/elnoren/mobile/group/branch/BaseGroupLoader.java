/*
 * Base for loaders that report a load's start, error, success and failure for each
 * GroupManager.LoadMode through subclass callbacks, holding a Context that subclasses can test
 * with isContextAlive.
 */
package com.elnoren.mobile.group.branch;

import android.app.Activity;
import android.content.Context;

/**
 * 基类
 */

public abstract class BaseGroupLoader {

    public Context context;

    public BaseGroupLoader(Context context) {
        this.context = context;
    }

    public abstract void onLoadStart(GroupManager.LoadMode mode);

    public abstract void onLoadError(GroupManager.LoadMode mode, String msg);

    public abstract void onLoadSuccess(GroupManager.LoadMode mode);

    public abstract void onLoadFailed(GroupManager.LoadMode mode, String msg);

    /**
     * A null context counts as dead, an Activity is alive until isFinishing returns true, and any
     * other Context is always treated as alive.
     */
    public boolean isContextAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing();
        }
        return true;
    }
}
