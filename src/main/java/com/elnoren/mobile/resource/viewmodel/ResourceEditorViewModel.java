/*
 * Runs resource edits against the server through ResourceRepository. When the server reports
 * success, it mirrors the change into local folder storage through FolderRepository before the
 * caller sees the response. Each public method chains the two steps with
 * Transformations.switchMap. Every emission of the network LiveData becomes a fresh
 * MediatorLiveData, which either forwards the input at once or waits for the folder operation's
 * Boolean and then posts the original input. The class holds no fields, so every call builds its
 * own chain, driven only while the returned LiveData has an active observer.
 */
package com.elnoren.mobile.resource.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;

import app.net2.Resource2;

import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.resource.bean.SortResult;
import com.elnoren.mobile.resource.persistence.FolderRepository;
import com.elnoren.mobile.resource.persistence.ResourceRepository;
import com.gartetor.loader.Data1;
import com.gartetor.loader.Result;
import com.gartetor.util.AppConfig;

import java.util.ArrayList;
import java.util.Map;

public class ResourceEditorViewModel extends AndroidViewModel {

    public ResourceEditorViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<Resource2<Result<Resource>>> loadResources(Map<String, String> querys) {
        final LiveData<Resource2<Result<Resource>>> source = ResourceRepository.getInstance().fetchResource(querys);
        // switchMap drops the previous inner LiveData whenever the source emits again. A loading
        // emission passes straight through, and a later successful one waits on the folder write
        // before reaching the caller.
        return Transformations.switchMap(source, new Function<Resource2<Result<Resource>>, LiveData<Resource2<Result<Resource>>>>() {
            @Override
            public LiveData<Resource2<Result<Resource>>> apply(Resource2<Result<Resource>> input) {
                return handleResourceResult(input);
            }
        }::apply);
    }

    /**
     * Forwards the input unchanged unless it is a success with non-null data and a Result status
     * of 1. Only then are the returned resources written into folders, and the response is posted
     * once the write emits, whatever its Boolean value. For example, status 0 posts at once with
     * no folder write.
     */
    private static LiveData<Resource2<Result<Resource>>> handleResourceResult(@NonNull Resource2<Result<Resource>> input) {
        final MediatorLiveData<Resource2<Result<Resource>>> result = new MediatorLiveData<>();
        if (input.isSuccess() && input.data != null && input.data.getStatus() == 1) {
            final LiveData<Boolean> source = FolderRepository.getInstance()
                    .addFolderAsync(input.data.getData());
            result.addSource(source, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean success) {
                    postFolderResult(result, input, success);
                }
            });
        } else {
            result.postValue(input);
        }
        return result;
    }

    private static void postFolderResult(MediatorLiveData<Resource2<Result<Resource>>> result, Resource2<Result<Resource>> input, Boolean success) {
        result.postValue(input);
    }

    public LiveData<Resource2<Data1<SortResult>>> loadSortResults(Map<String, String> querys) {
        // The endpoint comes from AppConfig.SORT_URL, and the caller's query map is passed
        // alongside it.
        final LiveData<Resource2<Data1<SortResult>>> source = ResourceRepository.getInstance()
                .fetchSortResult(AppConfig.SORT_URL, querys);
        return Transformations.switchMap(source, new Function<Resource2<Data1<SortResult>>, LiveData<Resource2<Data1<SortResult>>>>() {
            @Override
            public LiveData<Resource2<Data1<SortResult>>> apply(Resource2<Data1<SortResult>> input) {
                return handleSortResult(input);
            }
        }::apply);
    }

    private static LiveData<Resource2<Data1<SortResult>>> handleSortResult(@NonNull Resource2<Data1<SortResult>> input) {
        final MediatorLiveData<Resource2<Data1<SortResult>>> result = new MediatorLiveData<>();
        // The sort path checks getResult rather than getStatus and also requires a non-null
        // payload. A null success list is replaced with an empty list, so sortFoldersAsync always
        // receives a list.
        if (input.isSuccess() && input.data != null && input.data.getResult() == 1
                && input.data.getData() != null) {
            SortResult sortResult = input.data.getData();
            if (sortResult.getSuccessList() == null) {
                sortResult.setSuccessList(new ArrayList<>());
            }
            final LiveData<Boolean> source = FolderRepository.getInstance()
                    .sortFoldersAsync(sortResult.getSuccessList());
            result.addSource(source, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean success) {
                    ((Data1) input.data).setMsg("操作成功");
                    result.postValue(input);
                }
            });
        } else {
            result.postValue(input);
        }
        return result;
    }

    public LiveData<Resource2<Result<Resource>>> editResource(Map<String, String> querys, final String editFolderKey) {
        // editFolderKey is captured by the mapping function and passed to each folder edit made
        // for this call's emissions.
        final LiveData<Resource2<Result<Resource>>> source = ResourceRepository.getInstance()
                .fetchResourceInfo(querys);
        return Transformations.switchMap(source, new Function<Resource2<Result<Resource>>, LiveData<Resource2<Result<Resource>>>>() {
            @Override
            public LiveData<Resource2<Result<Resource>>> apply(Resource2<Result<Resource>> input) {
                return moveResourceToFolder(editFolderKey, input);
            }
        }::apply);
    }

    /**
     * Uses the same gate as handleResourceResult: success, non-null data and status 1. When it
     * passes, the returned resources go to editFolderAsync together with editFolderKey, and the
     * network response is posted after the edit emits.
     */
    private static LiveData<Resource2<Result<Resource>>> moveResourceToFolder(String editFolderKey, @NonNull Resource2<Result<Resource>> input) {
        final MediatorLiveData<Resource2<Result<Resource>>> result = new MediatorLiveData<>();
        if (input.isSuccess() && input.data != null && input.data.getStatus() == 1) {
            final LiveData<Boolean> source = FolderRepository.getInstance().editFolderAsync(input.data.getData(), editFolderKey);
            result.addSource(source, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean success) {
                    postEditResult(result, input, success);
                }
            });
        } else {
            result.postValue(input);
        }
        return result;
    }

    private static void postEditResult(MediatorLiveData<Resource2<Result<Resource>>> result, Resource2<Result<Resource>> input, Boolean success) {
        result.postValue(input);
    }
}
