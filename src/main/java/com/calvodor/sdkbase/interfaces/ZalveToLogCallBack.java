package com.calvodor.sdkbase.interfaces;

/** Hears each line the chat and call SDK logs (ZalveToLog), with its android.util.Log level. */
public interface ZalveToLogCallBack {
    void onLog(int level, String tag, String msg);
}
