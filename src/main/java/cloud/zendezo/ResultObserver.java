/*
 * Passes the filled download list from the background task to the updateDownLiveData mediator held
 * by ObjectListObserver.
 */
package cloud.zendezo;

import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.library.async2.CallData;
import com.elnoren.mobile.dalnetia.bean.DownCloudData;

import java.util.List;

public class ResultObserver implements Observer<CallData<List<DownCloudData>>> {
    public final ObjectListObserver parent;
    public final LiveData liveData;

    public ResultObserver(final ObjectListObserver parent, final LiveData liveData) {
        this.parent = parent;
        this.liveData = liveData;
    }

    @Override
    public void onChanged(@Nullable CallData<List<DownCloudData>> callData) {
        // The first non-null list detaches the task source, so the mediator receives at most one
        // value from it.
        if (callData != null && callData.getData() != null) {
            parent.updateDownLiveData.removeSource(liveData);
            parent.updateDownLiveData.postValue(callData.getData());
        }
    }
}
