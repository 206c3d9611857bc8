/*
 * Serves topic list and topic file operations from TopicFileRepository and funnels file upload
 * results into one shared MediatorLiveData. The load, delete and move calls return the
 * repository's LiveData directly. The two upload methods instead attach the repository's upload
 * LiveData as a source of resultLiveData. They detach that source once a successful result with
 * data arrives, so the UI observes resultLiveData rather than each upload.
 */
package com.elnoren.mobile.group.viewmodel;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.group.branch.TopicList;
import com.gartetor.loader.Result;
import com.gartetor.to.TData;

import app.net2.Resource2;

import java.util.HashMap;
import java.util.Map;

import app.group.topic.TopicFileRepository;

public class TopicListViewModel extends AndroidViewModel {

    public final TopicFileRepository listRepository;

    /**
     * Shared by both upload methods. Several uploads can be attached as sources at the same time,
     * and each success with data is published here in the order the callbacks run.
     */
    public MediatorLiveData<Result> resultLiveData = new MediatorLiveData<>();

    /**
     * Returns the same object as the public field, not a copy.
     */
    public MediatorLiveData<Result> getResultLiveData() {
        return resultLiveData;
    }

    public TopicListViewModel(@NonNull Application application) {
        super(application);
        listRepository = TopicFileRepository.getInstance();
    }

    public LiveData<TData<String>> deleteTopics(String url, String uuid) {
        return listRepository.removeFiles(url, uuid);
    }

    public LiveData<TData<TopicList>> loadTopicList(String url, int contentImageMaxW,
                                                    Map<String, Object> params) {
        // A null map is replaced with an empty HashMap, so the repository always receives a map.
        if (params == null) {
            params = new HashMap<>();
        }
        return listRepository.loadTopicList(url, contentImageMaxW, params);
    }

    public LiveData<TData<String>> moveTopicsToFolder(String url, String puid, String remarks) {
        return listRepository.moveFilesToFolder(url, puid, remarks);
    }

    public void uploadTopicFile(Context context, UriFile uriFile, String tName, String filePuid) {
        LiveData<Resource2<Result>> source = this.listRepository.uploadFile(context, uriFile, tName, filePuid);
        // MediatorLiveData only observes its sources while it has an active observer itself, so
        // the UI must observe resultLiveData for this callback to run.
        resultLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                // Loading updates are skipped. Only a success with non-null data detaches this
                // source and publishes the result; any other update leaves the source attached.
                if (apiResponse.isLoading()) return;
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        getResultLiveData().removeSource(source);
                        // setValue is used, since onChanged runs on the main thread, so each result
                        // is delivered in turn.
                        getResultLiveData().setValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                }
            }
        });
    }

    public void uploadTopicFileWithFields(Context context, UriFile uriFile, HashMap<String, String> field) {
        LiveData<Resource2<Result>> source = this.listRepository.uploadIntroImages(context, uriFile, field);
        // Same flow as uploadTopicFile, but the extra form fields are passed to uploadIntroImages
        // and no name or puid is given.
        resultLiveData.addSource(source, new Observer<Resource2<Result>>() {
            @Override
            public void onChanged(@Nullable Resource2<Result> apiResponse) {
                if (apiResponse.isLoading()) return;
                if (apiResponse.isSuccess()) {
                    if (apiResponse.data != null) {
                        getResultLiveData().removeSource(source);
                        getResultLiveData().setValue(apiResponse.data);
                    }
                } else if (apiResponse.isError()) {
                }
            }
        });
    }
}
