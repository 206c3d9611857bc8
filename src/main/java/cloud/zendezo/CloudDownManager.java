/*
 * Connects callers to the download service and refreshes download URLs for cloud objects. A single
 * shared manager from getInstance binds to CloudDownService through the inner connection class.
 * That class stores the bound service and sets the connected and binding flags that bind and
 * getService read. fetchDownCloudData and updateDownUrls ask DalneTiaApi for current object data
 * by id. They then write the new URLs to the local download repository on the serial background
 * queue and publish the updated records through MediatorLiveData. updateDownUrls hands that work
 * to ObjectListObserver.
 */
package cloud.zendezo;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.async2.CallData;
import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;
import com.elnoren.mobile.dalnetia.service.CloudDownService;
import com.liulishuo.okdownload.DownloadTask;

import app.solvitor.CloudDownloadRepository;
import app.net2.Resource2;
import asynctask.AsyncTasks;
import asynctask.BackgroundCallable;
import cloud.belrafen.api.DalneTiaApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class CloudDownManager {
    /**
     * Volatile so that the double-checked lazy creation in getInstance hands other threads a fully
     * built object.
     */
    public volatile static CloudDownManager instance;

    public CloudDownService service;
    public DownServiceConnection connection;
    /**
     * Set by the connection callback once the service is bound and cleared on disconnect;
     * getService returns null while it is false.
     */
    public boolean connected;
    /**
     * True only between a bind request and its onServiceConnected, so repeated bind calls in that
     * window do not start a second binding.
     */
    public boolean binding;
    public DownloadListener callbacks;

    public static CloudDownManager getInstance() {
        if (instance == null) {
            synchronized (CloudDownManager.class) {
                if (instance == null) {
                    instance = new CloudDownManager();
                }
            }
        }

        return instance;
    }

    /**
     * The listener is replaced on every call, even while a bind is in flight or already done, so
     * the latest caller gets the next connect and disconnect events. When already connected, the
     * call only swaps the listener and does not call onConnected again.
     */
    public synchronized void bind(Context context, DownloadListener callbacks) {
        this.callbacks = callbacks;
        if (binding) {
            return;
        }

        if (!connected) {
            binding = true;
            Intent intent = new Intent(context.getApplicationContext(), CloudDownService.class);
            // On API 26 and later the service is also started as a foreground service before
            // binding; on older versions it is only bound, and BIND_AUTO_CREATE creates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent);
            }
            connection = new DownServiceConnection();
            context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public CloudDownService getService() {
        return (connected && service != null) ? service : null;
    }

    /**
     * Fetches the object whose id is the task's tag and, if the first returned object has that
     * same id, stores its download URL in the local record on the serial queue. If the ids differ,
     * the request does not succeed, or the repository returns null, the returned LiveData gets no
     * value.
     */
    public LiveData<DownCloudData> fetchDownCloudData(Context context, DownloadTask task) {
        MediatorLiveData<DownCloudData> liveData = new MediatorLiveData<>();
        DalneTiaApi dalneTiaApi = new DalneTiaApi();
        LiveData<Resource2<TData<List<CloudObject>>>> response = dalneTiaApi.fetchObjects("", (String) task.getTag());
        // observeForever is used because no lifecycle owner is available here; the observer
        // removes itself at the first non-loading response, so the update runs at most once.
        response.observeForever(new Observer<Resource2<TData<List<CloudObject>>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<List<CloudObject>>> apiResponse) {
                if (!apiResponse.isLoading()) {
                    response.removeObserver(this);
                    if (apiResponse.isSuccess()) {
                        if (apiResponse.data != null && apiResponse.data.getData() != null) {
                            LiveData<CallData<DownCloudData>> updateTask = AsyncTasks.executeSerial(new BackgroundCallable<DownCloudData>() {
                                @Override
                                public DownCloudData doInBackground() throws Throwable {
                                    if (Objects.equals(task.getTag(), apiResponse.data.getData().get(0).getObjectid())) {
                                        return CloudDownloadRepository.getInstance(context)
                                                .updateRemoteUrl((String) task.getTag(), apiResponse.data.getData().get(0).getDownload());
                                    }
                                    return null;
                                }
                            }).execute();
                            liveData.addSource(updateTask, new Observer<CallData<DownCloudData>>() {
                                @Override
                                public void onChanged(@Nullable CallData<DownCloudData> callData) {
                                    // A null result leaves the source attached; the first non-null
                                    // record detaches it and is posted to the caller.
                                    if (callData != null && callData.getData() != null) {
                                        liveData.removeSource(updateTask);
                                        liveData.postValue(callData.getData());
                                    }
                                }
                            });
                        }
                    } else if (apiResponse.isError()){

                    }
                }
            }
        });

        return liveData;
    }

    /**
     * Joins the object ids with commas, so ids a, b and c give "a,b,c" for a single request; an
     * empty list sends an empty id string. The same ids are kept in objectIdList for the later
     * repository update.
     */
    public LiveData<List<DownCloudData>> updateDownUrls(Context context, List<DownCloudData> list) {
        MediatorLiveData<List<DownCloudData>> updateDownLiveData = new MediatorLiveData<>();
        DalneTiaApi dalneTiaApi = new DalneTiaApi();
        List<String> objectIdList = new ArrayList<>();
        String objectIds = "";
        for (int i = 0; i < list.size(); i++) {
            DownCloudData downCloudData = list.get(i);
            objectIdList.add(downCloudData.getObjectId());
            if (i == list.size() - 1) {
                objectIds += downCloudData.getObjectId();
            } else {
                objectIds += downCloudData.getObjectId() + ",";
            }
        }
        LiveData<Resource2<TData<List<CloudObject>>>> response = dalneTiaApi.fetchObjects("", objectIds);
        // ObjectListObserver carries the list, context, ids and the returned mediator into the
        // background URL fill, which later posts the updated list here.
        response.observeForever(new ObjectListObserver(this, list, context, objectIdList, updateDownLiveData));
        return updateDownLiveData;
    }

    public boolean isConnected() {
        return connected;
    }

    public void startDownload(Context context, DownCloudData downCloudData) {
        CloudDownService.enqueue(context, downCloudData);
    }

    public void startDownloadList(Context context, ArrayList<DownCloudData> list) {
        CloudDownService.broadcastDownData(context, list);
    }

    public class DownServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is cast to the service's LocalBinder to get the service instance
            // directly, and binding is cleared so a later bind call is no longer ignored.
            CloudDownService.LocalBinder binder = (CloudDownService.LocalBinder)service;
            CloudDownManager.this.service = binder.getService();
            connected = true;
            binding = false;

            if (callbacks != null) {
                callbacks.onConnected();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only connected is cleared; the old service reference stays, but getService hides it,
            // and since binding is false the next bind call binds again.
            connected = false;
            if (callbacks != null) {
                callbacks.onDisconnected();
            }
        }
    }
}
