/*
 * Supplies the home page's channel tabs as two MediatorLiveData lists. mainChannels is filled from
 * a network fetch (loadMainChannels), from cached data (onChannelsChanged) or by mergeChannels;
 * subChannels is filled from cached data (loadSubChannels). Those three loads attach a source that
 * the handler removes once a non-loading value arrives. Each load passes the subscribed list
 * through filterChannels. If nothing remains, it falls back to a single recommend channel with id
 * 0, as long as the account's recommend setting allows it. refreshChannels forwards a Boolean from
 * MainPageRepository.checkRefreshAsync, or false when the refresh request fails.
 */
package com.elnoren.mobile.study.home.mainpage2.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.viewmodel.RecommendRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.UserConfig;

import app.net2.Resource2;
import app.mainpage.MainPageRepository;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class MainPageMicroReadViewModel extends AndroidViewModel {

    public static final String SP_FILE_NAME = "sp_mainpage_page";


    /**
     * Channel data from the last successful network fetch; the cached loads do not set it.
     */
    public ChannelData channelData;

    public MediatorLiveData<List<ChannelItem>> mainChannels = new MediatorLiveData<>();

    public MediatorLiveData<List<ChannelItem>> subChannels = new MediatorLiveData<>();

    public MainPageMicroReadViewModel(@NonNull Application application) {
        super(application);
    }


    public static void handleRefreshResponse(String puid, MediatorLiveData<Boolean> refreshChannels, Resource2<ResponseData<RefreshData>> dataResource) {
        if (dataResource.isLoading()) {
            return;
        }
        // On success, the outcome comes from the repository's async check and is forwarded as is;
        // a failure or a false status posts false immediately.
        if (dataResource.isSuccess() && dataResource.data != null && dataResource.data.isStatus()) {
            LiveData<Boolean> booleanLiveData = MainPageRepository.getInstance().checkRefreshAsync(puid, dataResource.data.getData());
            refreshChannels.addSource(booleanLiveData, refreshChannels::postValue);
            return;
        }
        refreshChannels.postValue(false);
    }


    private void handleChannelResponse(LiveData<Resource2<ResponseData<ChannelData>>> observer, String puid, Resource2<ResponseData<ChannelData>> dataResource) {
        if (dataResource.isLoading()) {
            return;
        }
        LiveData<Resource2<ResponseData<ChannelData>>> recommendLiveData = observer;
        // Removing the source after the first final state means each loadMainChannels call
        // delivers at most one list.
        mainChannels.removeSource(recommendLiveData);

        List<ChannelItem> allChannel = null;
        ChannelData data = null;


        if (dataResource.isSuccess() && dataResource.data != null && dataResource.data.isStatus()) {
            data = dataResource.data.getData();
            channelData = data;
            if (data != null && data.getSubscribed() != null && !data.getSubscribed().isEmpty()) {
                allChannel = filterChannels(data.getSubscribed());
                // Only a non-empty subscribed list is cached, so onChannelsChanged and
                // loadSubChannels read back the last non-empty set.
                MainPageRepository.getInstance().saveLastChannelAsync(puid, data);
            }
        }
        // Also covers a subscribed list that filtering emptied, for example one holding only id -1
        // items, or only the recommend channel while it is disabled.
        if (allChannel == null || allChannel.isEmpty()) {
            allChannel = new ArrayList<>();
            if (isRecommendEnabled()) {
                allChannel.add(createRecommendChannel());
            }
        }

        mainChannels.postValue(allChannel);
    }


    private void updateMainChannels(LiveData<ChannelData> source, boolean recommendEnabled, List<ChannelItem> oldList, ChannelData channelData) {
        mainChannels.removeSource(source);
        List<ChannelItem> subscribed = null;
        if (channelData != null && channelData.getSubscribed() != null && !channelData.getSubscribed().isEmpty()) {
            subscribed = filterChannels(channelData.getSubscribed());
        }
        if (subscribed == null || subscribed.isEmpty()) {
            subscribed = new ArrayList<>();
            if (recommendEnabled) {
                subscribed.add(createRecommendChannel());
            }
        }
        // Only the sizes are compared, since the change being handled is the recommend channel
        // being added or removed. For example, old ids [0, 5, 7] with recommend now off become [5,
        // 7], which is posted.
        if (oldList.size() != subscribed.size()) {
            mainChannels.postValue(subscribed);
        }
    }

    private void updateSubChannels(LiveData<ChannelData> source, ChannelData channelData) {
        subChannels.removeSource(source);
        List<ChannelItem> subscribed = null;
        if (channelData != null && channelData.getSubscribed() != null && !channelData.getSubscribed().isEmpty()) {
            subscribed = filterChannels(channelData.getSubscribed());
        }
        if (subscribed == null || subscribed.isEmpty()) {
            subscribed = new ArrayList<>();
            if (isRecommendEnabled()) {
                subscribed.add(createRecommendChannel());
            }
        }
        subChannels.postValue(subscribed);
    }


    public void onChannelsChanged(List<ChannelItem> oldList) {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        boolean recommendEnabled = isRecommendEnabled();
        // Nothing to do when the list already agrees with the setting: recommend on with id 0
        // present, or off with id 0 absent.
        if (recommendEnabled == containsRecommendChannel(oldList)) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ChannelData> channelDataLiveData = MainPageRepository.getInstance().loadLastChannelAsync(puid);
        // oldList and the setting are captured now and compared when the cached data arrives.
        mainChannels.addSource(channelDataLiveData, channelData -> updateMainChannels(channelDataLiveData, recommendEnabled, oldList, channelData));

    }

    public final ChannelItem createRecommendChannel() {
        // Id 0 is the value that filterChannels and containsRecommendChannel treat as the
        // recommend channel.
        return new ChannelItem(0, "推荐");
    }


    public final List<ChannelItem> filterChannels(List<ChannelItem> subscribed) {
        // Returns null, not an empty list, for null or empty input, which is why callers check for
        // both.
        if (subscribed == null || subscribed.isEmpty()) {
            return null;
        }

        // The list is copied but the items are shared, so setChannel below also renames the
        // caller's item objects.
        List<ChannelItem> filteredList = new ArrayList<>(subscribed);
        Iterator<ChannelItem> iterator = filteredList.iterator();
        // For example, ids [-1, 0, 5] give [0, 5] with recommend on and [5] with it off.
        while (iterator.hasNext()) {
            ChannelItem item = iterator.next();
            if (item.getId() == -1) {
                //筛选
                iterator.remove();
                continue;
            }

            if (item.getId() == 0) {
                item.setChannel("推荐");
                if (!isRecommendEnabled()) {
                    iterator.remove();
                }
            }

        }
        return filteredList;
    }

    public final boolean containsRecommendChannel(List<ChannelItem> filteredList) {
        if (filteredList != null) {
            ListIterator<ChannelItem> iterator = filteredList.listIterator();
            while (iterator.hasNext()) {
                ChannelItem item = iterator.next();
                if (item.getId() == 0) {
                    return true;
                }
            }
        }

        return false;
    }


    public ChannelData getChannelData() {
        return channelData;
    }


    public LiveData<List<ChannelItem>> getMainChannels() {
        return mainChannels;
    }


    public void loadSubChannels() {

        // Reads cached data only and never the network. Unlike updateMainChannels, its result is
        // always posted.
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<ChannelData> channelDataLiveData = MainPageRepository.getInstance().loadLastChannelAsync(puid);
        subChannels.addSource(channelDataLiveData, channelData -> updateSubChannels(channelDataLiveData, channelData));

    }


    public LiveData<List<ChannelItem>> getSubChannels() {
        return subChannels;
    }

    public void loadMainChannels() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<ResponseData<ChannelData>>> recommendLiveData = RecommendRepository.getInstance().fetchChannelData(puid);
        mainChannels.addSource(recommendLiveData, resource2 -> handleChannelResponse(recommendLiveData, puid, resource2));
    }


    public LiveData<Boolean> refreshChannels() {
        // A new mediator is created per call, so each caller observes only its own refresh result.
        MediatorLiveData<Boolean> refreshChannels = new MediatorLiveData<>();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<ResponseData<RefreshData>>> recommend = RecommendRepository.getInstance().fetchRefreshData(puid);
        refreshChannels.addSource(recommend, dataResource -> {
            handleRefreshResponse(puid, refreshChannels, dataResource);
        });
        return refreshChannels;
    }


    public final boolean isRecommendEnabled() {
        if (AccountManager.getInstance().isGuest()) {
            return false;
        }
        UserConfig userConfig = AccountManager.getInstance().getAccount().getUserConfig();
        // A missing config or recommend section counts as enabled; guests are always treated as
        // disabled.
        if (userConfig != null && userConfig.getRecommend() != null) {
            return userConfig.getRecommend().getAll() == 1;
        }
        return true;
    }


    @Override
    public void onCleared() {
        super.onCleared();

    }


    public void mergeChannels(List<ChannelItem> channelItemList, List<ChannelItem> recommendList) {

        // If either list is null, nothing is posted.
        if (channelItemList == null || recommendList == null) {
            return;
        }
        // For example, current ids [1, 2, 3] and recommended [2, 4] give [1, 3, 2, 4]: duplicates
        // are dropped from the current list, and the recommended list is appended in its own
        // order.
        List<ChannelItem> all = new ArrayList<>(channelItemList);
        List<Integer> exist = new ArrayList<>();
        for (ChannelItem t : recommendList) {
            exist.add(t.getId());
        }

        Iterator<ChannelItem> iterator = all.iterator();
        while (iterator.hasNext()) {
            ChannelItem item = iterator.next();
            if (exist.contains(item.getId())) {
                iterator.remove();
            }
        }
        all.addAll(recommendList);
        mainChannels.postValue(all);
    }
}
