/*
 * Keeps the file selection for CacheFileFragment, together with the entry key and the CacheService
 * binder that loads and clears that entry. The selection is a MediatorLiveData list. addFile and
 * removeFile edit it in place without notifying observers, while resetSelection posts a new empty
 * list, which does notify them. Files are matched by path, not by object identity.
 */
package com.elnoren.study.settings.cache;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

public class CacheFileViewModel extends AndroidViewModel {
    public String cacheItemKey;
    public MediatorLiveData<List<CacheFile>> selectedFiles;
    public CacheService.CacheBinder binder;

    public CacheFileViewModel(@NonNull Application application) {
        super(application);
        selectedFiles = new MediatorLiveData<>();
        // Starting with an empty list means getValue() is never null before the first post, so
        // callers may call size() on it directly.
        selectedFiles.setValue(new ArrayList<>());
    }

    /**
     * Appends with no duplicate check, so the same path can be added twice.
     */
    public void addFile(CacheFile file) {
        selectedFiles.getValue().add(file);
    }

    public LiveData<Long> getClearResult() {
        // Needs setCacheBinder first, because binder is null until then. The live selection list
        // itself is passed to the binder.
        return binder.clearFiles(cacheItemKey, selectedFiles.getValue());
    }

    public LiveData<CacheItem> loadCacheItem() {
        return binder.getItemLiveData(cacheItemKey);
    }

    public LiveData<List<CacheFile>> getSelectedFiles() {
        return selectedFiles;
    }

    public boolean isFileSelected(CacheFile file) {
        for (CacheFile targetFile : selectedFiles.getValue()) {
            // Objects.equals lets two null paths count as a match.
            if (Objects.equals(targetFile.getPath(), file.getPath())) {
                return true;
            }
        }
        return false;
    }

    public void clearAll() {
        resetSelection();
        binder.refreshItems();
    }

    public void resetSelection() {
        // postValue applies the value later on the main thread, so getValue() may still return the
        // old list right after this call.
        selectedFiles.postValue(new ArrayList<>());
    }

    public void removeFile(CacheFile file) {
        Iterator<CacheFile> iterator = selectedFiles.getValue().iterator();
        while (iterator.hasNext()) {
            CacheFile next = iterator.next();
            if (Objects.equals(next.getPath(), file.getPath())) {
                // Removes only the first entry with a matching path.
                iterator.remove();
                break;
            }
        }
    }

    public void setCacheItemKey(String cacheItemKey) {
        this.cacheItemKey = cacheItemKey;
    }

    public void setCacheBinder(CacheService.CacheBinder cacheBinder) {
        this.binder = cacheBinder;
    }
}
