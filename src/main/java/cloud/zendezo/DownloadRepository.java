/*
 * Turns cloud file entries into local download records and writes them to CloudDownloadRepository.
 * Each method wraps its database call in a BackgroundCallable on the AsyncTasks serial queue, so
 * writes run one after another off the calling thread. The task's CallData LiveData is bridged
 * into a MediatorLiveData, which is returned at once. That mediator detaches the task source on
 * the first usable result and posts the unwrapped data. cancelDownload and deleteDownload only
 * forward to removeDownloadRecord and deleteDownloadRecord, which both save the given record.
 */
package cloud.zendezo;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;

import app.solvitor.CloudDownloadRepository;
import app.json.JsonUtils;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;

import java.util.ArrayList;
import java.util.List;

public class DownloadRepository {
    /**
     * Volatile for the double-checked lazy creation in getInstance.
     */
    public static volatile DownloadRepository instance;

    public static DownloadRepository getInstance() {
        if (instance == null) {
            synchronized (DownloadRepository.class) {
                if (instance == null) {
                    instance = new DownloadRepository();
                }
            }
        }

        return instance;
    }

    /**
     * 下载前准备工作：文件下载地址，转存到数据库
     */
    public LiveData<Result<DownCloudData>> prepareDownload(Context context, DalneTiaFile1 cloudFile) {
        MediatorLiveData<Result<DownCloudData>> result = new MediatorLiveData<>();
        // The record starts in the prepare state for the current account and keeps the whole file
        // entry serialized as JSON in its content.
        DownCloudData downCloudData = new DownCloudData();
        downCloudData.setDownState(DownCloudData.DownState.STATE_PREPARE.ordinal());
        downCloudData.setPuid(AccountManager.getInstance().getAccount().getPuid());
        downCloudData.setLastInsertTime(System.currentTimeMillis());
        downCloudData.setRemoteUrl(cloudFile.getDownUrl());
        downCloudData.setContent(JsonUtils.toJson(cloudFile));
        downCloudData.setName(cloudFile.getName());
        // The size arrives as text; if it cannot be parsed, for example "12kb" or null, the
        // exception is logged and the total size is left unset.
        try {
            long size = Long.parseLong(cloudFile.getSize());
            downCloudData.setTotalSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        downCloudData.setResId(cloudFile.getResid());
        downCloudData.setObjectId(cloudFile.getObjectId());
        // The object id doubles as the record id, so preparing the same object twice targets the
        // same id.
        downCloudData.setId(cloudFile.getObjectId());
        LiveData<CallData<Result<DownCloudData>>> liveData =
                AsyncTasks.executeSerial(new BackgroundCallable<Result<DownCloudData>>() {
                    @Override
                    public Result<DownCloudData> doInBackground() throws Throwable {
                        Result<DownCloudData> response = new Result<>();
                        CloudDownloadRepository.getInstance(context).insertDownload(downCloudData);
                        response.setData(downCloudData);
                        // Result 1 is set once the insert call returns, and the same record object
                        // built above is handed back.
                        response.setResult(1);
                        return response;
                    }
                }).execute();
        result.addSource(liveData, new Observer<CallData<Result<DownCloudData>>>() {
            @Override
            public void onChanged(@Nullable CallData<Result<DownCloudData>> response) {
                // Stops listening after the first non-null callback and posts its data with
                // postValue, which delivers it to observers on the main thread.
                if (response != null) {
                    result.removeSource(liveData);
                    result.postValue(response.getData());
                }
            }
        });
        return result;
    }

    /**
     * Builds each record the same way as prepareDownload, but saves the whole batch in one
     * saveDownloads call. Every record carries the current account id and its own insert time.
     */
    public LiveData<List<DownCloudData>> prepareDownloadList(Context context, List<DalneTiaFile1> list) {
        MediatorLiveData<List<DownCloudData>> result = new MediatorLiveData<>();
        List<DownCloudData> downloads = new ArrayList<>();
        for (DalneTiaFile1 dalneTiaFile : list) {
            DownCloudData downCloudData = new DownCloudData();
            downCloudData.setContent(JsonUtils.toJson(dalneTiaFile));
            downCloudData.setDownState(DownCloudData.DownState.STATE_PREPARE.ordinal());
            downCloudData.setPuid(AccountManager.getInstance().getAccount().getPuid());
            downCloudData.setLastInsertTime(System.currentTimeMillis());
            downCloudData.setName(dalneTiaFile.getName());
            try {
                long size = Long.parseLong(dalneTiaFile.getSize());
                downCloudData.setTotalSize(size);
            } catch (Exception e) {
                e.printStackTrace();
            }
            downCloudData.setRemoteUrl(dalneTiaFile.getDownUrl());
            downCloudData.setResId(dalneTiaFile.getResid());
            downCloudData.setId(dalneTiaFile.getObjectId());
            downCloudData.setObjectId(dalneTiaFile.getObjectId());
            downloads.add(downCloudData);
        }
        LiveData<CallData<Boolean>> call = AsyncTasks.executeSerial(new BackgroundCallable<Boolean>() {
            @Override
            public Boolean doInBackground() throws Throwable {
                CloudDownloadRepository.getInstance(context).saveDownloads(downloads);
                return true;
            }
        }).execute();

        result.addSource(call, new Observer<CallData<Boolean>>() {
            @Override
            public void onChanged(@Nullable CallData<Boolean> booleanCallData) {
                // Only a non-null true result posts the list; any other callback leaves the
                // mediator without a value and the source attached.
                if (booleanCallData != null && booleanCallData.getData() != null && booleanCallData.getData()) {
                    result.removeSource(call);
                    result.postValue(downloads);
                }
            }
        });
        return result;
    }

    /**
     * 取消下载
     */
    public LiveData<CloudBaseResponse> cancelDownload(Context context, DownCloudData downCloudData) {
        return removeDownloadRecord(context, downCloudData);
    }

    /**
     * Writes the given record with saveDownload on the serial queue and reports a result of true
     * once that call returns; deleteDownload forwards here.
     */
    public LiveData<CloudBaseResponse> deleteDownloadRecord(Context context, DownCloudData downCloudData) {
        MediatorLiveData<CloudBaseResponse> result = new MediatorLiveData<>();
        LiveData<CallData<CloudBaseResponse>> liveData =
                AsyncTasks.executeSerial(new BackgroundCallable<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse doInBackground() throws Throwable {
                        CloudBaseResponse baseResponse = new CloudBaseResponse();
                        CloudDownloadRepository.getInstance(context).saveDownload(downCloudData);
                        baseResponse.setResult(true);
                        return baseResponse;
                    }
                }).execute();
        result.addSource(liveData, new Observer<CallData<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable CallData<CloudBaseResponse> response) {
                if (response != null) {
                    result.removeSource(liveData);
                    result.postValue(response.getData());
                }
            }
        });
        return result;
    }

    /**
     * Same steps as deleteDownloadRecord: the record is saved and true is reported. cancelDownload
     * forwards here.
     */
    public LiveData<CloudBaseResponse> removeDownloadRecord(Context context, DownCloudData downCloudData) {
        MediatorLiveData<CloudBaseResponse> result = new MediatorLiveData<>();
        LiveData<CallData<CloudBaseResponse>> liveData =
                AsyncTasks.executeSerial(new BackgroundCallable<CloudBaseResponse>() {
                    @Override
                    public CloudBaseResponse doInBackground() throws Throwable {
                        CloudBaseResponse baseResponse = new CloudBaseResponse();
                        CloudDownloadRepository.getInstance(context).saveDownload(downCloudData);
                        baseResponse.setResult(true);
                        return baseResponse;
                    }
                }).execute();
        result.addSource(liveData, new Observer<CallData<CloudBaseResponse>>() {
            @Override
            public void onChanged(@Nullable CallData<CloudBaseResponse> response) {
                if (response != null) {
                    result.removeSource(liveData);
                    result.postValue(response.getData());
                }
            }
        });
        return result;
    }

    public LiveData<CloudBaseResponse> deleteDownload(Context context, DownCloudData downCloudData) {
        return deleteDownloadRecord(context, downCloudData);
    }
}
