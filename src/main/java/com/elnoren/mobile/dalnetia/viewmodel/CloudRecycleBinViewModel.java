/*
 * Manages the cloud recycle bin screen through CloudMirrorApi: paged file loading, selection
 * tracking, and delete or restore requests, each sent with the MirrorConfig given to
 * setMirrorConfig. Every request method attaches the API's Resource2 LiveData to a mediator and
 * maps its states. Loading posts true to loadingState. Success posts false, detaches the source
 * and forwards the data. Error posts false and leaves the source attached. Single-file actions and
 * emptying the bin report on operationResponse, while batch actions on the selection report on
 * mirrorResponse. The batch requests and emptyRecycleBin send the in-memory lists as comma-joined
 * resids.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCommonListResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.mirror.bean.MirrorConfig;

import app.net2.Resource2;

import cloud.belrafen.api.CloudMirrorApi;

import java.util.ArrayList;
import java.util.List;

public class CloudRecycleBinViewModel extends AndroidViewModel {
    public CloudMirrorApi repository;
    /**
     * Being static and non-final, a change here applies to every instance. loadFiles also uses it
     * as the full-page threshold.
     */
    public static int pageSize = 100;
    public MirrorConfig mirrorConfig;
    public final MediatorLiveData<List<DalneTiaFile1>> fileList = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> loadingState = new MediatorLiveData<>();
    public final MediatorLiveData<Boolean> hasMoreState = new MediatorLiveData<>();
    public final MediatorLiveData<CloudBaseResponse> operationResponse = new MediatorLiveData<>();
    public final MediatorLiveData<CloudBaseResponse> mirrorResponse = new MediatorLiveData<>();
    /**
     * Accumulates every loaded page and is cleared only when page 1 is loaded. emptyRecycleBin and
     * isAllSelected both read it.
     */
    public final List<DalneTiaFile1> allFiles = new ArrayList<>();
    /**
     * Maintained by setFileSelected. Selecting the same file twice stores it twice, and
     * deselecting removes one occurrence found by equals.
     */
    public final List<DalneTiaFile1> selectedFiles = new ArrayList<>();
    public final List<DalneTiaFile1> recycleFiles = new ArrayList<>();
    /**
     * The next page to request. It starts at 1 and loadFiles advances it only after receiving a
     * full page.
     */
    public int pageIndex = 1;

    public CloudRecycleBinViewModel(@NonNull Application application) {
        super(application);
        repository = new CloudMirrorApi();
    }

    public void setMirrorConfig(MirrorConfig mirrorConfig) {
        this.mirrorConfig = mirrorConfig;
    }

    /**
     * 还原文件,通用方法
     */
    public void restoreFile(DalneTiaFile1 dalneTiaFile) {
        // Sends a single file's resid, and the reply lands on operationResponse.
        LiveData source = repository.getResourceInfo(mirrorConfig, dalneTiaFile.getResid());
        operationResponse.addSource(source, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingState.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingState.postValue(false);
                    operationResponse.removeSource(source);
                    operationResponse.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingState.postValue(false);
                }
            }
        });
    }

    public MediatorLiveData<CloudBaseResponse> getMirrorResponse() {
        return mirrorResponse;
    }

    public List<DalneTiaFile1> getSelectedFiles() {
        return selectedFiles;
    }

    /**
     * 清空文件
     */
    public void emptyRecycleBin() {
        // Sends only the resids in allFiles, meaning the pages loaded so far. For example, if two
        // pages of 100 have been loaded, 200 resids are sent even if the bin holds more files.
        LiveData source = repository.getCloudInfo(mirrorConfig, joinResids(allFiles));
        operationResponse.addSource(source, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingState.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingState.postValue(false);
                    operationResponse.removeSource(source);
                    operationResponse.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingState.postValue(false);
                }
            }
        });
    }

    /**
     * 删除选中文件
     */
    public void deleteSelected() {
        // Sends every selected resid in one request. The reply goes to mirrorResponse, keeping
        // batch results apart from single-file results on operationResponse.
        LiveData source = repository.deleteResource(mirrorConfig, joinResids(selectedFiles));
        mirrorResponse.addSource(source, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingState.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingState.postValue(false);
                    mirrorResponse.removeSource(source);
                    mirrorResponse.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingState.postValue(false);
                }
            }
        });
    }

    /**
     * 还原选中文件
     */
    public void restoreSelected() {
        // Batch counterpart of restoreFile, sending all selected resids in one request and
        // reporting on mirrorResponse.
        LiveData source = repository.getResourceInfo(mirrorConfig, joinResids(selectedFiles));
        mirrorResponse.addSource(source, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingState.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingState.postValue(false);
                    mirrorResponse.removeSource(source);
                    mirrorResponse.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingState.postValue(false);
                }
            }
        });
    }


    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Builds a comma-separated string with no trailing comma. For example, resids a, b and c give
     * "a,b,c", an empty list gives an empty string, and a null resid appears as the text null.
     */
    public final String joinResids(List<DalneTiaFile1> list) {
        String rid = "";
        for (int i = 0; i < list.size(); i++) {
            DalneTiaFile1 data = list.get(i);
            if (i == list.size() - 1) { //最后一项不需要拼接逗号
                rid += data.getResid();
            } else {
                rid += (data.getResid() + ",");
            }
        }
        return rid;
    }

    public List<DalneTiaFile1> getAllFiles() {
        return allFiles;
    }

    public List<DalneTiaFile1> getRecycleFiles() {
        return recycleFiles;
    }

    /**
     * load file list
     */
    public void loadFiles(boolean refresh) {
        // The page number sent is taken from pageIndex.
        LiveData source = repository.getCloudList(pageIndex, pageSize, mirrorConfig);
        fileList.addSource(source, new Observer<Resource2<CloudCommonListResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudCommonListResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingState.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingState.postValue(false);
                    // Loading page 1 replaces the accumulated list, and later pages append to it.
                    if (pageIndex == 1) allFiles.clear();
                    // A reply with a false result or null data posts nothing and keeps the source
                    // attached, although loadingState has already been set to false.
                    if (apiResponse.data != null && apiResponse.data.getResult() && apiResponse.data.getData() != null) {
                        allFiles.addAll(apiResponse.data.getData());
                        // A short page marks the end. With pageSize 100, a page of 37 items posts
                        // false and keeps pageIndex. A page of 100 posts true and advances
                        // pageIndex, so a final page of exactly 100 is followed by a request for
                        // an empty page.
                        if (apiResponse.data.getData().size() < pageSize) {
                            hasMoreState.postValue(false);
                        } else {
                            hasMoreState.postValue(true);
                            pageIndex++;
                        }
                        fileList.removeSource(source);
                        // Posts only this page's items, while allFiles holds the running total.
                        fileList.postValue(apiResponse.data.getData());
                    }
                } else if (apiResponse.isError()) {
                    loadingState.postValue(false);
                }
            }
        });
    }

    public LiveData<List<DalneTiaFile1>> getFileList() {
        return fileList;
    }

    public MediatorLiveData<Boolean> getHasMoreState() {
        return hasMoreState;
    }

    public MediatorLiveData<Boolean> getLoadingState() {
        return loadingState;
    }

    public MediatorLiveData<CloudBaseResponse> getOperationResponse() {
        return operationResponse;
    }

    public boolean isAllSelected() {
        // The counts are compared, not the contents. An empty bin with nothing selected gives
        // false rather than true.
        return selectedFiles.size() > 0 && selectedFiles.size() == allFiles.size();

    }

    /**
     * 设置选项
     */
    public void setFileSelected(boolean selected, DalneTiaFile1 file) {
        if (selected) {
            selectedFiles.add(file);
        } else {
            selectedFiles.remove(file);
        }
    }

    /**
     * 删除文件
     */
    public void deleteFile(DalneTiaFile1 file) {
        // Deletes one file by its resid and reports on operationResponse, unlike deleteSelected,
        // which reports on mirrorResponse.
        LiveData source = repository.deleteResource(mirrorConfig, file.getResid());
        operationResponse.addSource(source, new Observer<Resource2<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                if (apiResponse.isLoading()) {
                    loadingState.postValue(true);
                } else if (apiResponse.isSuccess()) {
                    loadingState.postValue(false);
                    operationResponse.removeSource(source);
                    operationResponse.postValue(apiResponse.data);
                } else if (apiResponse.isError()) {
                    loadingState.postValue(false);
                }
            }
        });
    }


}
