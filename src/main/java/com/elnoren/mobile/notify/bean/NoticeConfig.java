/*
 * Keeps one lazily created, shared BaseManager object that holds a receiver-type integer, which
 * callers get through getInstance and then read or set.
 */
package com.elnoren.mobile.notify.bean;

import android.content.Context;

import com.elnoren.mobile.common.BaseManager;

public class NoticeConfig extends BaseManager {

    public static NoticeConfig instance;
    public int receiverType;

    public NoticeConfig(Context mContext) {
        super(mContext);
    }

    /**
     * Later calls return the first instance and ignore the context they pass.
     */
    public static NoticeConfig getInstance(Context mContext) {
        if (instance == null) {
            instance = new NoticeConfig(mContext);
        }
        return instance;
    }

    public int getReceiverType() {
        return receiverType;
    }

    public void setReceiverType(int receiver_type) {
        this.receiverType = receiver_type;
    }
}
