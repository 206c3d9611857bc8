/*
 * Handles the object list response for CloudDownManager.updateDownUrls. On a successful,
 * non-loading response with data, it queues a UrlFillCallable on the serial background queue. The
 * task's LiveData is added to the caller's mediator with a ResultObserver, which posts the filled
 * list. The fields hold what those classes read back: the download records, context, id list and
 * mediator.
 */
package cloud.zendezo;

import android.content.Context;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.async2.CallData;
import com.gartetor.to.TData;
import com.elnoren.mobile.dalnetia.CloudObject;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;

import app.net2.Resource2;
import asynctask.AsyncTasks;

import java.util.List;

public class ObjectListObserver implements Observer<Resource2<TData<List<CloudObject>>>> {
    public final CloudDownManager manager;
    public final List list;
    public final Context context;
    public final List objectIdList;
    public final MediatorLiveData updateDownLiveData;

    public ObjectListObserver(final CloudDownManager manager, final List list, final Context context, final List objectIdList,
                  final MediatorLiveData updateDownLiveData) {
        this.manager = manager;
        this.list = list;
        this.context = context;
        this.objectIdList = objectIdList;
        this.updateDownLiveData = updateDownLiveData;
    }

    @Override
    public void onChanged(@Nullable Resource2<TData<List<CloudObject>>> apiResponse) {
        // Loading emissions and errors do nothing here, so the mediator only gets a value from the
        // success path.
        if (!apiResponse.isLoading()) {
            if (apiResponse.isSuccess()) {
                if (apiResponse.data != null && apiResponse.data.getData() != null) {
                    LiveData<CallData<List<DownCloudData>>> updateTask = AsyncTasks
                            .executeSerial(new UrlFillCallable(this, apiResponse)).execute();
                    updateDownLiveData.addSource(updateTask, new ResultObserver(this, updateTask));
                }
            } else if (apiResponse.isError()) {

            }
        }
    }

}
