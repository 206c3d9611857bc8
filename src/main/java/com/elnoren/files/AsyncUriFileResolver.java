/*
 * Resolves Uris into UriFile objects on a new background thread per request and returns a LiveData
 * at once; the thread posts the result through postValue once MediaUriFileFactory.resolveUri has
 * finished.
 */
package com.elnoren.files;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.List;

public class AsyncUriFileResolver implements UriFile.UriFileLoader {
    public static void postFile(Context app, @NonNull Uri uri, MediatorLiveData<UriFile> liveData) {
        liveData.postValue(MediaUriFileFactory.resolveUri(app, uri));
    }

    /**
     * Uris that resolve to null are dropped, so the posted list can be shorter than the input, and
     * an empty input posts an empty list.
     */
    public static void postFiles(List<Uri> uriList, Context app, MediatorLiveData<List<UriFile>> liveData) {
        List<UriFile> files = new ArrayList<>();
        for (Uri uri : uriList) {
            UriFile uriFile = MediaUriFileFactory.resolveUri(app, uri);
            if (uriFile != null) files.add(uriFile);
        }
        liveData.postValue(files);
    }

    @Override
    public LiveData<UriFile> loadFile(@NonNull Context context, @NonNull Uri uri) {
        final Context app = context.getApplicationContext();
        final MediatorLiveData<UriFile> liveData = new MediatorLiveData<>();
        new Thread(() -> postFile(app, uri, liveData)).start();
        return liveData;
    }

    @Override
    public LiveData<List<UriFile>> loadFiles(@NonNull Context context, @NonNull List<Uri> uriList) {
        final Context app = context.getApplicationContext();
        // The list is copied before the thread starts, so later changes to the caller's list do
        // not change the batch being resolved.
        final List<Uri> uris = new ArrayList<>(uriList);
        final MediatorLiveData<List<UriFile>> liveData = new MediatorLiveData<>();
        new Thread(() -> postFiles(uris, app, liveData)).start();
        return liveData;
    }
}
