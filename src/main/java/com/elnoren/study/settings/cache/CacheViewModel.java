/*
 * Keeps the user's chosen cache items for the settings screen, separate from the service's full
 * list, and forwards work to CacheService through a binder set after the service connects.
 * cacheItems starts as an empty list. clearCache hands the chosen items to the service, while
 * getCacheList and clearAll need setBinder to have been called first.
 */
package com.elnoren.study.settings.cache;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CacheViewModel extends AndroidViewModel {
    public MediatorLiveData<List<CacheItem>> cacheItems;
    public CacheService.CacheBinder binder;

    public CacheViewModel(@NonNull Application application) {
        super(application);
        cacheItems = new MediatorLiveData<>();
        cacheItems.setValue(new ArrayList<>());
    }

    /**
     * Adds to the current list object in place and then posts it, so observers receive the same
     * list reference again.
     */
    public void addItem(CacheItem cacheItem) {
        List<CacheItem> cacheItems = this.cacheItems.getValue();
        cacheItems.add(cacheItem);
        this.cacheItems.postValue(cacheItems);
    }

    public LiveData<Long> clearCache() {
        if (binder != null) {
            return binder.clearItems(cacheItems.getValue());
        }
        // Without a binder nothing is cleared and 0 is reported; because of postValue, observers
        // get it asynchronously.
        MutableLiveData<Long> liveData = new MediatorLiveData<>();
        liveData.postValue(0L);
        return liveData;
    }

    public LiveData<List<CacheItem>> getCacheList() {
        return binder.getCacheList();
    }

    public MediatorLiveData<List<CacheItem>> getCacheItems() {
        return cacheItems;
    }

    /**
     * Matches by key, not by identity.
     */
    public boolean containsItem(CacheItem cacheItem) {
        for (CacheItem item : cacheItems.getValue()) {
            if (Objects.equals(item.getKey(), cacheItem.getKey())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the selection and asks the service to rebuild its items and sizes.
     */
    public void clearAll() {
        clearItems();
        binder.refreshItems();
    }

    public void clearItems() {
        cacheItems.postValue(new ArrayList<>());
    }

    public void removeItem(CacheItem item) {
        // Works on a copy, unlike addItem, and removes only the first item with that key.
        List<CacheItem> list = new ArrayList<>();
        list.addAll(cacheItems.getValue());
        Iterator<CacheItem> iterator = list.iterator();
        while (iterator.hasNext()) {
            CacheItem inner = iterator.next();
            if (Objects.equals(inner.getKey(), item.getKey())) {
                iterator.remove();
                break;
            }
        }
        cacheItems.postValue(list);
    }

    public void setBinder(CacheService.CacheBinder binder) {
        this.binder = binder;
    }
}
