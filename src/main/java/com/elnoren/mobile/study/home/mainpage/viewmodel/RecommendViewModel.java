/*
 * Drives a paged recommendation feed for the signed-in account and a selected channel, handing
 * results to the UI through one shared MediatorLiveData. loadPage and loadFilteredPage each build
 * a repository request, pass successful responses through processResponseAsync, and attach the
 * result as a temporary source until a non-loading value arrives. The page counters (currentPage,
 * pageIndex, totalPages) are updated only by these callbacks, and the next request is computed
 * from them. Successful normal pages are written to preferences keyed by account id and channel
 * id, so restoreLoadPage and loadCachedLiveData can resume from them. Other methods forward
 * exposure, read-status, praise and dismiss calls to the repository.
 */
package com.elnoren.mobile.study.home.mainpage.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import app.content.GsonHolder;
import app.net2.Resource2;
import app.util4.SpUtils;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.group.PraiseResult;
import com.elnoren.mobile.resource.ResNote;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelItem;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelSortType;
import com.elnoren.mobile.study.home.mainpage.bean.PraiseItem;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendData;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendResponse;
import com.elnoren.mobile.study.home.mainpage.bean.ResponseData;
import com.elnoren.mobile.study.home.mainpage.ui.RecommendListModel;
import com.elnoren.study.account.AccountManager;
import com.gartetor.to.TData;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.functions.Consumer;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendViewModel extends AndroidViewModel {

    /**
     * Preference file holding the cached response JSON. The saved page number goes to a separate
     * file named inline as "sp_mainpage_page".
     */
    public static final String SP_NAME = "sp_mainpage_data";
    public static final String LAST_LOAD_PAGE_SUFFIX = "_mainpage_last_loadpage";
    public static final String LAST_DATA_SUFFIX = "_last_data";

    /**
     * Last page that loaded successfully, or the restored value; 0 before any load. loadPage and
     * loadFilteredPage compute the next request from it.
     */
    public int currentPage;
    public int totalPages;
    /**
     * Receives every finished load as its data, or null when the load failed; sources are added
     * per request and removed once they settle.
     */
    public MediatorLiveData<RecommendResponse> responseLiveData = new MediatorLiveData<>();
    public boolean loadingMore;
    public ChannelItem channel;
    public ChannelSortType sortType;
    /**
     * Request index of the last successful normal load; only onPageLoaded writes it.
     */
    public int pageIndex;

    public void setChannel(ChannelItem channel) {
        this.channel = channel;
    }

    public void setSortType(ChannelSortType sortType) {
        this.sortType = sortType;
    }

    public ChannelItem getChannel() {
        return channel;
    }

    /**
     * Key is account id, "_", channel id, then the suffix. For example, account "u1" on channel 7
     * reads "u1_7_mainpage_last_loadpage", with 0 when nothing is stored.
     */
    public int getSavedLoadPage(String puid) {
        int channelId = 0;
        if (channel != null) {
            channelId = channel.getId();
        }
        return SpUtils.getInt(getApplication().getApplicationContext(), "sp_mainpage_page",
                puid + "_" + channelId + LAST_LOAD_PAGE_SUFFIX, 0);
    }

    public RecommendListModel helper = new RecommendListModel();

    public RecommendListModel getHelper() {
        return helper;
    }

    public RecommendViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Moves every item from dotList into the result and clears dotList. It then moves showingList
     * items whose time tag is set and at least 1000 ms old, resetting their tag to 0. With a tag
     * of 5000, the item stays at time 5999 and is taken at 6000.
     */
    public List<RecommendData> takeExposedItems(List<RecommendData> showingList,
            List<RecommendData> dotList) {
        List<RecommendData> exposed = new ArrayList<>();
        exposed.addAll(dotList);
        dotList.clear();
        // Locks on the list itself, so code elsewhere that changes showingList must hold the same
        // lock. dotList is cleared without any lock.
        synchronized (showingList) {
            long currentTimeMillis = System.currentTimeMillis();
            Iterator<RecommendData> iterator = showingList.listIterator();
            while (iterator.hasNext()) {
                RecommendData recommendData = iterator.next();
                // items that stayed visible for at least one second count as exposed
                if (recommendData.getTimeTag() > 0 && currentTimeMillis - recommendData.getTimeTag() >= 1000) {
                    exposed.add(recommendData);
                    recommendData.setTimeTag(0L);
                    iterator.remove();
                }
            }
        }
        return exposed;
    }

    public LiveData<Resource2<String>> fetchStat(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String timestamp = data.getStatId();
        int channelId = 0;
        if (channel != null) {
            channelId = channel.getId();
        }
        // A channel id of -100 is replaced by the channel's parent id. Channel is non-null here,
        // because a null channel leaves the id at 0.
        if (channelId == -100) {
            channelId = channel.getParentId();
        }
        return RecommendRepository.getInstance().fetchResourceInfo(puid, timestamp, channelId);
    }

    public LiveData<Resource2<ResponseData>> fetchResponseData(int type, RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String contentId = data.getId() + "";
        return RecommendRepository.getInstance().fetchRecommendDetail(puid, type, contentId);
    }

    /**
     * Load-more asks for currentPage+1 at pageIndex+1. A refresh always uses index 1. A non-retry
     * refresh with currentPage 3 re-requests page 3, while a retry, or a refresh with currentPage
     * 0, asks for page 4 or page 1.
     */
    public void loadPage(boolean isLoadMoreAction, boolean isRetry) {
        loadingMore = isLoadMoreAction;
        int loadPage;
        int requestIndex;
        if (isLoadMoreAction) {
            requestIndex = pageIndex + 1;
            loadPage = currentPage + 1;
        } else {
            requestIndex = 1;
            if (!isRetry && currentPage != 0) {
                loadPage = currentPage;
            } else {
                loadPage = currentPage + 1;
            }
        }
        int channelId = 0;
        if (channel != null) {
            channelId = channel.getId();
        }
        LogFacade.createWriter().d("mainpage", "page: " + loadPage + "      index: " + requestIndex + "   channel:" + channelId);
        // Only retries are blocked past the last known page, and loadingMore has already been set
        // when this returns early.
        if (isRetry && totalPages > 0 && loadPage > totalPages) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // The third argument is 0 for load-more and 1 for refresh.
        LiveData<Resource2<RecommendResponse>> responseLiveData1 = RecommendRepository.getInstance().fetchRecommendRefresh(puid, loadPage, isLoadMoreAction ? 0 : 1,
                requestIndex, channelId);
        LiveData<Resource2<RecommendResponse>> toViewLiveData = Transformations.switchMap(responseLiveData1, RecommendViewModel::toLiveData);
        // Copies into effectively final locals so the lambda can capture the values of this
        // request.
        int finalLoadPage = loadPage;
        int finalRequestIndex = requestIndex;
        // Each call builds a new switchMap result, so addSource never sees the same source twice.
        // The source only delivers while responseLiveData has an active observer.
        responseLiveData.addSource(toViewLiveData,
                recommendResponseResource -> onPageLoaded(toViewLiveData, finalLoadPage, finalRequestIndex, recommendResponseResource));
    }


    /**
     * A filtered refresh always starts at page 1. Load-more asks for currentPage+1 and leaves
     * pageIndex untouched.
     */
    public void loadFilteredPage(boolean isLoadMoreAction) {
        loadingMore = isLoadMoreAction;
        int loadPage;
        if (isLoadMoreAction) {
            loadPage = currentPage + 1;
        } else {
            loadPage = 1;
        }

        LogFacade.createWriter().d("mainpage filter", "page: " + loadPage + "      index: ");
        // Unlike loadPage, this guard applies to refreshes too. It stays inert until a response
        // has set totalPages above 0.
        if (totalPages > 0 && loadPage > totalPages) {
            return;
        }
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // Without a channel nothing is requested, but loadingMore has already been updated.
        if (channel == null) {
            return;
        }
        int specialId = channel.getId();
        if (specialId == -100) {
            specialId = channel.getParentId();
        }
        // A missing sort type falls back to the literal "default".
        String sort = sortType == null ? "default" : sortType.getSort();
        LiveData<Resource2<RecommendResponse>> responseLiveData1 = RecommendRepository.getInstance().fetchChannelPage(puid, loadPage, specialId, sort);
        LiveData<Resource2<RecommendResponse>> toViewLiveData = Transformations.switchMap(responseLiveData1, RecommendViewModel::toFilterLiveData);
        int finalLoadPage = loadPage;
        responseLiveData.addSource(toViewLiveData,
                recommendResponseResource -> onFilterLoaded(toViewLiveData, finalLoadPage, recommendResponseResource));
    }


    public LiveData<RecommendResponse> getResponseLiveData() {
        return responseLiveData;
    }


    /**
     * Only a successful response with a true status goes through the repository's async
     * processing. Anything else is wrapped as is, and postValue delivers it to observers later on
     * the main thread.
     */
    public static LiveData<Resource2<RecommendResponse>> toLiveData(Resource2<RecommendResponse> it) {
        if (it.isSuccess() && it.data != null && it.data.isStatus()) {
            return RecommendRepository.getInstance().processResponseAsync(it);
        } else {
            MutableLiveData<Resource2<RecommendResponse>> liveData = new MutableLiveData<>();
            liveData.postValue(it);
            return liveData;
        }
    }

    public static LiveData<Resource2<RecommendResponse>> toFilterLiveData(Resource2<RecommendResponse> it) {
        if (it.isSuccess() && it.data != null && it.data.isStatus()) {
            return RecommendRepository.getInstance().processResponseAsync(it);
        } else {
            MutableLiveData<Resource2<RecommendResponse>> liveData = new MutableLiveData<>();
            liveData.postValue(it);
            return liveData;
        }
    }

    /**
     * Joins the stat ids with commas and drops the trailing one, so items "a" and "b" give "a,b".
     * An empty list returns a LiveData that never receives a value.
     */
    public LiveData<Resource2<String>> fetchReadStatus(List<RecommendData> items) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        String ids = "";
        for (RecommendData item : items) {
            ids += item.getStatId() + ",";
        }
        if (ids.length() > 0) {
            ids = ids.substring(0, ids.length() - 1);
            int channelId = 0;
            if (channel != null) {
                channelId = channel.getId();
            }
            if (channelId == -100) {
                channelId = channel.getParentId();
            }
            return RecommendRepository.getInstance().fetchBatchResourceInfo(puid, ids, channelId);
        } else {
            return new MutableLiveData<>();
        }
    }

    private void onPageLoaded(
            LiveData<Resource2<RecommendResponse>> toViewLiveData, int page, int pageIndex, Resource2<RecommendResponse> it) {
        // Loading states keep the source attached, so the final value still arrives here.
        if (it.isLoading()) {
            // still loading; wait for the final result
        } else {
            // The source is detached before publishing, so a later emission from the same request
            // cannot overwrite newer state.
            responseLiveData.removeSource(toViewLiveData);
            if (it.isSuccess() && it.data != null && it.data.isStatus()) {
                this.currentPage = page;
                this.pageIndex = pageIndex;
                // totalPages is truncated to int from whatever numeric type getTotalPage returns.
                this.totalPages = (int) it.data.getTotalPage();
                responseLiveData.setValue(it.data);
                // Persisting happens after the counters are updated, so the saved page is the one
                // just loaded. The cache key uses the channel as it is at callback time.
                saveLoadPage();
                saveCachedResponse(GsonHolder.gson().toJson(it.data));
            } else {
                responseLiveData.setValue(null);
            }
        }
    }


    /**
     * Works like onPageLoaded but leaves pageIndex alone and saves neither the page nor the
     * response.
     */
    private void onFilterLoaded(
            LiveData<Resource2<RecommendResponse>> toViewLiveData, int page, Resource2<RecommendResponse> it) {
        if (it.isLoading()) {
            // still loading; wait for the final result
        } else {
            responseLiveData.removeSource(toViewLiveData);
            if (it.isSuccess() && it.data != null && it.data.isStatus()) {
                this.currentPage = page;
                this.totalPages = (int) it.data.getTotalPage();
                responseLiveData.setValue(it.data);
            } else {
                responseLiveData.setValue(null);
            }
        }
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }

    /**
     * Runs on the io scheduler. Success is ignored, a failure is only logged, and the returned
     * Disposable is not kept.
     */
    public void praise(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        PraiseItem praiseItem = new PraiseItem();
        praiseItem.setRecommendId(data.getId());
        praiseItem.setPuid(puid);
        RecommendRepository.getInstance()
                .savePraiseItem(getApplication(), praiseItem)
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> LogFacade.createWriter().d("mainpage", "save praise item failed: " + throwable));
    }

    /**
     * Only sets currentPage from storage; totalPages and pageIndex keep their current values.
     */
    public void restoreLoadPage() {
        this.currentPage = getSavedLoadPage(AccountManager.getInstance().getAccount().getPuid());
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Before any successful load both counters are 0, so this reports true.
     */
    public boolean isLastPage() {
        return currentPage >= totalPages;
    }

    /**
     * Same fire-and-forget pattern as praise: io scheduler, failures logged only.
     */
    public void dismissRecommend(RecommendData data) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        RecommendRepository.getInstance().removeRecommend(getApplication(), puid, data.getId())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                }, throwable -> LogFacade.createWriter().d("mainpage", "remove recommend failed: " + throwable));
    }

    /**
     * Must use the same file and key layout as getSavedLoadPage, or restoreLoadPage will not find
     * the value.
     */
    public final void saveLoadPage() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int channelId = 0;
        if (channel != null) {
            channelId = channel.getId();
        }
        SpUtils.putInt(getApplication().getApplicationContext(), "sp_mainpage_page", puid + "_" + channelId + LAST_LOAD_PAGE_SUFFIX, currentPage);
    }

    public void saveCachedResponse(String jsonStr) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int channelId = 0;
        if (channel != null) {
            channelId = channel.getId();
        }
        // Overwrites the previous cache for this account and channel with the latest successful
        // page.
        SpUtils.putStringInSp(getApplication().getApplicationContext(), SP_NAME, puid + "_" + channelId + LAST_DATA_SUFFIX, jsonStr);
    }

    /**
     * Reads the cache on a new thread and delivers on the main thread. A null read becomes an
     * empty response, and a value is set only when getData() is non-null, so observers may never
     * be notified.
     */
    public MutableLiveData<RecommendResponse> loadCachedLiveData() {
        final MutableLiveData<RecommendResponse> mutableLiveData = new MutableLiveData<>();
        Observable.create(new ObservableOnSubscribe<RecommendResponse>() {
            @Override
            public void subscribe(ObservableEmitter<RecommendResponse> emitter) throws Exception {
                RecommendResponse lastResponse = getLastResponse(RecommendViewModel.this);
                if (lastResponse == null) {
                    lastResponse = new RecommendResponse();
                }
                emitter.onNext(lastResponse);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<RecommendResponse>() {
                    @Override
                    public void accept(RecommendResponse recommendResponse) throws Exception {
                        if (recommendResponse != null && recommendResponse.getData() != null)
                            mutableLiveData.setValue(recommendResponse);
                    }
                });
        return mutableLiveData;
    }

    public static RecommendResponse getLastResponse(RecommendViewModel viewModel) {
        return viewModel.readCachedResponse();
    }

    /**
     * Reads the JSON stored by saveCachedResponse under the same account and channel key and
     * parses it with the shared Gson instance.
     */
    public final RecommendResponse readCachedResponse() {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        int channelId = 0;
        if (channel != null) {
            channelId = channel.getId();
        }
        String jsonStr = SpUtils.getString8(getApplication().getApplicationContext(), SP_NAME, puid + "_" + channelId + LAST_DATA_SUFFIX, "");
        return GsonHolder.gson().fromJson(jsonStr, RecommendResponse.class);
    }

    /**
     * Calls the repository's cancelNotePraise with the note's cid and the account id.
     */
    public LiveData<Resource2<TData<PraiseResult>>> getPraiseState(ResNote resNote) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().cancelNotePraise(resNote.getCid(), puid);
    }

    /**
     * Calls the repository's submitNotePraise with the note's cid and the account id.
     */
    public LiveData<Resource2<TData<PraiseResult>>> getPraiseCount(ResNote resNote) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return RecommendRepository.getInstance().submitNotePraise(resNote.getCid(), puid);
    }
}
