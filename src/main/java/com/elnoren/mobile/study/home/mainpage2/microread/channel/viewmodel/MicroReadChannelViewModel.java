/*
 * Loads the user's channels and publishes lists ready for display through resultData. loadChannels
 * adds the repository's LiveData as a source. onLoadResult waits for a final state, removes the
 * source and stores channelTypes and channelList when the response status is set. It then posts a
 * TData: result 1 with a copy of the channels on success, or else an error message. updateChannels
 * publishes the same way after a local change, such as a reorder. Both paths append the sort entry
 * (id Integer.MAX_VALUE) only when at least two channels exist, and MainpageChannelsAdapter draws
 * that entry with the sort icon.
 */
package com.elnoren.mobile.study.home.mainpage2.microread.channel.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelTypes;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendRepository;
import com.elnoren.study.account.AccountManager;
import com.gartetor.R;

import app.net2.Resource2;

import java.util.ArrayList;
import java.util.List;

import app.error.ErrorMessages;

public class MicroReadChannelViewModel extends AndroidViewModel {

    public MediatorLiveData<TData<List<ChannelItem>>> resultData = new MediatorLiveData<>();
    public ChannelTypes channelTypes;
    /**
     * This class appends the sort entry only to copies, so this list holds only the channels that
     * were loaded or passed to updateChannels.
     */
    public ArrayList<ChannelItem> channelList = new ArrayList<>();

    public MicroReadChannelViewModel(@NonNull Application application) {
        super(application);
    }

    public void loadChannels() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<ResponseData<ChannelTypes>>> source = RecommendRepository.getInstance().fetchChannelTypes(puid);
        resultData.addSource(source, v -> onLoadResult(source, v));
    }

    private void onLoadResult(LiveData<Resource2<ResponseData<ChannelTypes>>> source, Resource2<ResponseData<ChannelTypes>> resource) {
        if (resource.isLoading()) {
            return;
        }
        // The source is removed before the result is handled, so each call to loadChannels
        // delivers one result.
        resultData.removeSource(source);
        TData<List<ChannelItem>> model = new TData<>();
        if (resource.isSuccess()) {
            // When the request succeeds but data is null, the model is posted with no result and
            // no error message set.
            if (resource.data != null) {
                // A response whose status is false keeps the earlier channelTypes and channelList
                // and passes the server's message on.
                if (resource.data.isStatus()) {
                    channelTypes = resource.data.getData();
                    channelList.clear();
                    if (channelTypes != null && channelTypes.getChannels() != null) {
                        channelList.addAll(channelTypes.getChannels());
                    }
                    model.setResult(1);
                    // The copy keeps the sort entry out of channelList; for example, 3 channels
                    // give a 4-item list, and 1 channel gives a 1-item list with no sort entry.
                    List<ChannelItem> list = new ArrayList<>(channelList);
                    if (list.size() >= 2) {
                        list.add(createSortItem());
                    }
                    model.setData(list);
                } else {
                    model.setErrorMsg(resource.data.getMsg());
                }
            }
        } else if (resource.isError()) {
            model.setErrorMsg(ErrorMessages.getMessage(resource.throwable));
        }
        resultData.postValue(model);
    }

    /**
     * MainpageChannelsAdapter checks for the Integer.MAX_VALUE id to show the sort icon; the label
     * comes from a string resource.
     */
    public final ChannelItem createSortItem() {
        return new ChannelItem(Integer.MAX_VALUE, getApplication().getString(R.string.sort));
    }



    /**
     * Returns the live list, so callers see changes made by later loads or updates.
     */
    public List<ChannelItem> getChannelList() {
        return channelList;
    }

    public LiveData<TData<List<ChannelItem>>> getResult() {
        return resultData;
    }

    public ChannelTypes getChannelTypes() {
        return channelTypes;
    }

    /**
     * A null list does nothing, and nothing is posted. Otherwise the stored list and channelTypes
     * both take the new order, and the display list is built by the same rule as onLoadResult.
     */
    public void updateChannels(List<ChannelItem> items) {
        if (null != items) {
            channelList.clear();
            channelList.addAll(items);
            if (null != channelTypes) {
                channelTypes.setChannels(items);
            }
            TData<List<ChannelItem>> model = new TData<>();
            model.setResult(1);
            List<ChannelItem> list = new ArrayList<>(channelList);
            if (list.size() >= 2) {
                list.add(createSortItem());
            }
            model.setData(list);
            resultData.postValue(model);
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

}
