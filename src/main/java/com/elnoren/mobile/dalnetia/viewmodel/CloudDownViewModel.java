/*
 * Connects the cloud download repositories to the download center screen. Each load or update
 * method asks a repository for a LiveData source and attaches it to one of the public
 * MediatorLiveData fields. The observer detaches that source once a usable value arrives and
 * reposts the value with postValue. The methods that return LiveData return that same field, so
 * repeated calls feed one shared stream instead of a new one per call. Finished downloads go to
 * localList, in-progress ones to remoteList, record cleanup to responseData, state changes and
 * cancels to operationResponse, and task status checks to resultData.
 */
package com.elnoren.mobile.dalnetia.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.ui.CloudDownCenterActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.liulishuo.okdownload.DownloadTask;

import app.solvitor.CloudDownloadRepository;
import app.json.JsonUtils;
import cloud.zendezo.DownloadRepository;

import java.util.ArrayList;
import java.util.List;

public class CloudDownViewModel extends AndroidViewModel {
    /**
     * Each emission is a new ArrayList built from the repository's list, though the DownCloudData
     * elements are the same objects.
     */
    public MediatorLiveData<ArrayList<DownCloudData>> localList = new MediatorLiveData<>();
    /**
     * Filled from getDownloadingList with the same one-shot copy pattern as localList.
     */
    public MediatorLiveData<ArrayList<DownCloudData>> remoteList = new MediatorLiveData<>();
    /**
     * Shared by checkSyncStatus and queryItemStatus, so an observer cannot tell from the value
     * alone which call produced it.
     */
    public MediatorLiveData<CloudBaseResponse> responseData = new MediatorLiveData<>();
    /**
     * Shared by updateAllDownStates, updateItemState and removeDownItem.
     */
    public MediatorLiveData<CloudBaseResponse> operationResponse = new MediatorLiveData<>();
    /**
     * Fed only by loadDownloadResults.
     */
    public MediatorLiveData<Result<List<DownCloudData>>> resultData = new MediatorLiveData<>();
    /**
     * Set through setParams and returned by getParams; nothing else in this class reads it.
     */
    public CloudDownCenterActivity.Params params;

    public CloudDownViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 删除已下载完成但是源文件被删除的文件记录
     */
    public void checkSyncStatus() {
        // The source is a raw LiveData, so the observer's parameter type is not checked against
        // what the repository emits. The puid is read at call time.
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).deleteCompletedFile(getApplication(), AccountManager.getInstance().getAccount().getPuid());
        responseData.addSource(source, new Observer<CloudBaseResponse>() {
            @Override
            public void onChanged(@Nullable CloudBaseResponse response) {
                // A null response or one whose getResult is false is ignored and leaves the source
                // attached, so a later successful emission from the same source is still
                // forwarded.
                if (response != null && response.getResult()) {
                    responseData.removeSource(source);
                    responseData.postValue(response);
                }
            }
        });
    }

    /**
     * 删除已经下载但是源文件不存在的下载记录
     */
    public LiveData<CloudBaseResponse> queryItemStatus(DownCloudData item) {
        // The item's objectId limits the cleanup to one record, but the result goes to the shared
        // responseData and not to a per-item LiveData.
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).deleteDownloadedFile(getApplication(), AccountManager.getInstance().getAccount().getPuid(), item.getObjectId());
        responseData.addSource(source, new Observer<CloudBaseResponse>() {
            @Override
            public void onChanged(@Nullable CloudBaseResponse response) {
                if (response != null && response.getResult()) {
                    responseData.removeSource(source);
                    responseData.postValue(response);
                }
            }
        });
        return responseData;
    }

    public MediatorLiveData<CloudBaseResponse> getResponseData() {
        return responseData;
    }

    public MediatorLiveData<ArrayList<DownCloudData>> getLocalList() {
        return localList;
    }

    public MediatorLiveData<ArrayList<DownCloudData>> getRemoteList() {
        return remoteList;
    }

    public MediatorLiveData<CloudBaseResponse> getOperationResponse() {
        return operationResponse;
    }

    public MediatorLiveData<Result<List<DownCloudData>>> getResultData() {
        return resultData;
    }

    public CloudDownCenterActivity.Params getParams() {
        return params;
    }

    /**
     * 获取本地下载完成的数据
     */
    public LiveData<ArrayList<DownCloudData>> loadLocalList() {
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).getSortedDownloads();
        localList.addSource(source, new Observer<List<DownCloudData>>() {
            @Override
            public void onChanged(@Nullable List<DownCloudData> dbList) {
                ArrayList<DownCloudData> list = new ArrayList<>();
                list.addAll(dbList);
                // Removing the source after its first emission turns the repository's list into a
                // one-shot read, so later database changes reach localList only when this method
                // is called again.
                localList.removeSource(source);
                localList.postValue(list);
            }
        });
        return localList;
    }

    /**
     * 先扫描本地下载，扫描成功后再读取本地数据
     */
    public LiveData<ArrayList<DownCloudData>> loadLocalListIfReady() {
        // This is a two-stage chain. The sorted list is requested only after the scan reports
        // success, so localList is left unchanged while the scan emits null or fails.
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).scanLocalDownloads(getApplication());
        localList.addSource(source, new Observer<CallData<Boolean>>() {
            @Override
            public void onChanged(@Nullable CallData<Boolean> callData) {
                // Every scan callback is logged as JSON before any check, including null ones.
                LogFacade.createWriter().logger().log("get_local_data_" + JsonUtils.toJson(callData));
                if (callData == null) {
                    return;
                } else {
                    if (callData.isSuccess()) {
                        // The scan source is detached before the list source is attached, so a
                        // second scan emission cannot start another list read.
                        localList.removeSource(source);
                        LiveData data = CloudDownloadRepository.getInstance(getApplication()).getSortedDownloads();
                        localList.addSource(data, new Observer<List<DownCloudData>>() {
                            @Override
                            public void onChanged(@Nullable List<DownCloudData> dbList) {
                                ArrayList<DownCloudData> list = new ArrayList<>();
                                list.addAll(dbList);
                                localList.removeSource(data);
                                localList.postValue(list);
                            }
                        });
                    } else {
                        // A failed scan leaves its source attached, so a later successful emission
                        // from the same scan still triggers the list load.
                        return;
                    }
                }
            }
        });
        return localList;
    }

    /**
     * 获取下载中的列表
     */
    public LiveData<ArrayList<DownCloudData>> loadRemoteList() {
        // Takes a one-shot snapshot of in-progress items, like loadLocalList.
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).getDownloadingList();
        remoteList.addSource(source, new Observer<List<DownCloudData>>() {
            @Override
            public void onChanged(@Nullable List<DownCloudData> dbList) {
                ArrayList<DownCloudData> list = new ArrayList<>();
                list.addAll(dbList);
                remoteList.removeSource(source);
                remoteList.postValue(list);
            }
        });
        return remoteList;
    }

    /**
     * @param isPause 是否暂停下载
     */
    public void updateAllDownStates(boolean isPause) {
        // Reads every download, including completed ones, which the loop below skips.
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).getDownloads();
        operationResponse.addSource(source, new Observer<List<DownCloudData>>() {
            @Override
            public void onChanged(@Nullable List<DownCloudData> list) {
                // The source is detached before the list is processed, so only the first emission
                // is acted on. A null list ends the operation without posting anything.
                operationResponse.removeSource(source);
                if (list != null) {
                    for (DownCloudData data : list) {
                        // The state is stored as an int holding a DownState ordinal, so reordering
                        // that enum would change what stored values mean.
                        if (data.getDownState() == DownCloudData.DownState.STATE_COMPLETE.ordinal()) continue;
                        data.setLastInsertTime(System.currentTimeMillis());
                        // For example, with isPause true a STATE_DOWNLOADING item becomes
                        // STATE_PAUSE and an item already paused stays paused, while each changed
                        // item gets a fresh timestamp.
                        data.setDownState(isPause ? DownCloudData.DownState.STATE_PAUSE.ordinal() : DownCloudData.DownState.STATE_DOWNLOADING.ordinal());
                    }
                    // The whole list goes to the repository in one call, including the completed
                    // items that were left untouched.
                    LiveData update = CloudDownloadRepository.getInstance(getApplication()).updateDownloadStates(list);
                    operationResponse.addSource(update, new Observer<CloudBaseResponse>() {
                        @Override
                        public void onChanged(@Nullable CloudBaseResponse result) {
                            if (result != null && result.getResult()) {
                                operationResponse.removeSource(update);
                                operationResponse.postValue(result);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * @param item        当前item项
     * @param downState   下载状态
     * @param isPauseDown 是否暂停
     */
    public void updateItemState(DownCloudData item, int downState, boolean isPauseDown) {
        if (item == null) return;
        // The target state comes only from isPauseDown. The item is changed in place and then
        // written back through insertDownload.
        item.setDownState(isPauseDown ? DownCloudData.DownState.STATE_PAUSE.ordinal() : DownCloudData.DownState.STATE_DOWNLOADING.ordinal());
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).insertDownload(item);
        operationResponse.addSource(source, new Observer<CloudBaseResponse>() {
            @Override
            public void onChanged(@Nullable CloudBaseResponse result) {
                if (result != null && result.getResult()) {
                    operationResponse.removeSource(source);
                    operationResponse.postValue(result);
                }
            }
        });
    }

    public void setParams(CloudDownCenterActivity.Params params) {
        this.params = params;
    }

    /**
     * 加载文件的最新下载状态，根据页面中任务
     */
    public LiveData<Result<List<DownCloudData>>> loadDownloadResults(List<DownloadTask> allDownLoadingTasks, List<DownCloudData> list) {
        // Compares the running okdownload tasks with the given records. Results are posted to the
        // shared resultData.
        LiveData source = CloudDownloadRepository.getInstance(getApplication()).checkTaskStatus(allDownLoadingTasks, list);
        resultData.addSource(source, new Observer<Result<List<DownCloudData>>>() {
            @Override
            public void onChanged(@Nullable Result<List<DownCloudData>> response) {
                // Only result code 1 is forwarded. Any other code, or null, keeps the source
                // attached and posts nothing.
                if (response != null && response.getResult() == 1) {
                    resultData.removeSource(source);
                    resultData.postValue(response);
                }
            }
        });
        return resultData;
    }

    /**
     * 删除下载项目
     */
    public void removeDownItem(DownCloudData item) {
        // Cancellation goes through DownloadRepository rather than CloudDownloadRepository.
        LiveData source = DownloadRepository.getInstance().cancelDownload(getApplication(), item);
        operationResponse.addSource(source, new Observer<CloudBaseResponse>() {
            @Override
            public void onChanged(@Nullable CloudBaseResponse response) {
                //结果为null也直接回传
                operationResponse.removeSource(source);
                // Unlike the other operations here, the first emission is posted whatever it
                // holds, including a failed result, and the source is detached at once.
                operationResponse.postValue(response);
            }
        });
    }


}
