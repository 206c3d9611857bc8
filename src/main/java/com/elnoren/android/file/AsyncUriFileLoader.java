/*
 * Resolves URIs into UriFile objects off the calling thread. Each load method returns an empty
 * LiveData at once and submits the work as a batch job. When resolution through
 * DefaultUriFileFactory.resolve finishes, the job posts its result to that LiveData.
 */
package com.elnoren.android.file;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.List;

import task.JobFactory;

public class AsyncUriFileLoader implements UriFile.UriFileLoader {

    @Override
    public LiveData<UriFile> loadFile(@NonNull Context context, @NonNull Uri uri) {
        // Only the application context reaches the background job, so the job holds no reference
        // to a shorter-lived context such as an Activity.
        Context applicationContext = context.getApplicationContext();
        MediatorLiveData<UriFile> liveData = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(() -> loadFileAsync(applicationContext, uri, liveData)).execute();
        return liveData;
    }

    @Override
    public LiveData<List<UriFile>> loadFiles(@NonNull Context context, @NonNull List<Uri> uriList) {
        Context applicationContext = context.getApplicationContext();
        // Copies the list so that changes the caller makes after this call do not reach the
        // running job.
        List<Uri> newUriList = new ArrayList<>(uriList);
        MediatorLiveData<List<UriFile>> liveData = new MediatorLiveData<>();
        JobFactory.createBatchJob().submit(() -> loadFilesAsync(newUriList, applicationContext, liveData)).execute();
        return liveData;
    }

    /**
     * Posts even a null result, so observers receive null for a URI type that resolve does not
     * recognise; postValue is used because this runs on a worker thread.
     */
    public static UriFile loadFileAsync(@NonNull Context applicationContext, @NonNull Uri uri, @NonNull MediatorLiveData<UriFile> liveData) {
        UriFile uriFile = DefaultUriFileFactory.resolve(applicationContext, uri);
        liveData.postValue(uriFile);
        return uriFile;
    }

    public static List<UriFile> loadFilesAsync(@NonNull List<Uri> newUriList, @NonNull Context applicationContext, @NonNull MediatorLiveData<List<UriFile>> liveData) {
        List<UriFile> uriFileList = new ArrayList<>();
        for (Uri uri : newUriList) {
            UriFile uriFile = DefaultUriFileFactory.resolve(applicationContext, uri);
            // Unresolvable URIs are dropped, so the posted list can be shorter than the input, and
            // it is empty for an empty input.
            if (uriFile != null) {
                uriFileList.add(uriFile);
            }
        }
        liveData.postValue(uriFileList);
        return uriFileList;
    }

}
