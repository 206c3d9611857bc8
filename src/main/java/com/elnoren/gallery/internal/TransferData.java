/*
 * Passes objects that can't be put in a Parcel by keeping them in a static map under a random UUID
 * key, so one component hands over the key and another takes the object. create registers the
 * entry and starts watching the owner's lifecycle. take removes the entry once, and the owner's
 * ON_DESTROY also removes it, so an entry lasts at most until whichever of these comes first.
 */
package com.elnoren.gallery.internal;

import android.annotation.SuppressLint;

import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import app.util4.CommonUtils2;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 注册对象, 用于不支持Parcelable的对象在不同Activity或Fragment之间传递
 */
public class TransferData implements LifecycleObserver {
    public Object payload;
    public LifecycleOwner owner;

    public static Map<String, TransferData> registry = new HashMap<String, TransferData>();

    /**
     * 在不同Activity或Fragment之间传递数据
     *
     * @param owner Activity或Fragment自身
     * @param value 需要运输的数据
     * @return 携带key的传输对象
     */
    public static TransferData create(LifecycleOwner owner, Object value) {
        TransferData data = new TransferData(owner, value);
        registry.put(data.getKey(), data);
        return data;
    }

    /**
     * 在不同Activity或Fragment之间传递数据
     *
     * @param key 接收数据的key
     * @return 需要运输的数据
     */
    public static Object take(String key) {
        if (CommonUtils2.isBlank(key)) return null;
        // Because the entry is removed here, a second take with the same key gets null.
        TransferData data = registry.remove(key);
        if (data != null) {
            data.release();
            return data.getPayload();
        }
        return null;
    }

    /**
     * With a null or already destroyed owner, the object keeps no owner and no payload, but create
     * still registers it, so take on that key returns null. The key and lifecycleObserver fields
     * are already set when this body runs, because field initializers run before it.
     */
    public TransferData(LifecycleOwner owner, Object payload) {
        if (owner == null) return;
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            return;
        }
        this.owner = owner;
        this.payload = payload;
        owner.getLifecycle().addObserver(lifecycleObserver);
    }

    public final void release() {
        if (owner != null) {
            owner.getLifecycle().removeObserver(lifecycleObserver);
        }
        owner = null;
    }

    public String getKey() {
        return key;
    }

    public Object getPayload() {
        return payload;
    }

    public String key = UUID.randomUUID().toString();

    @SuppressLint("RestrictedApi")
    public final GenericLifecycleObserver lifecycleObserver = new GenericLifecycleObserver() {
        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                registry.remove(key);
            }
        }
    };
}
