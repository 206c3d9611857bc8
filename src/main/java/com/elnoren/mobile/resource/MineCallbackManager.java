package com.elnoren.mobile.resource;

public class MineCallbackManager {

    public static MineCallbackManager instance = new MineCallbackManager();
    public MineCallback callback;

    public static MineCallbackManager getInstance() {
        return instance;
    }

    public void notifyCallback() {
        if (callback != null) {
            callback.onCallback();
        }
    }

    public void setCallback(MineCallback mineCallbacks) {
        this.callback = mineCallbacks;
    }

    public interface MineCallback {
        void onCallback();
    }
}
