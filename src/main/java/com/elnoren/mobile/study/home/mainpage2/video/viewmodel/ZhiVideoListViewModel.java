/*
 * Pages through video lists from three sources: one user's videos, a fixed bbs feed and a label
 * feed. Each repository TData is turned into a Result for the UI. All three sources share the
 * cursor fields lastValue and lastPage. Each load sends the current lastValue, and a successful
 * response overwrites both fields, so the next call fetches the following page. Callers set
 * lastValue back to 0 to start from the first page.
 */
package com.elnoren.mobile.study.home.mainpage2.video.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;
import com.elnoren.mobile.study.home.mainpage2.video.repository.VideoRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.elnoren.webkit.layer.data.VideoData;
import com.gartetor.loader.Result;

import java.util.List;

import video.VideoCacheManager;

/**
 * @Description: 主页视频列表
 */
public class ZhiVideoListViewModel extends AndroidViewModel {
    /**
     * Sent as the type parameter on every list request made here.
     */
    public static final int VIDEO_TYPE = 27;
    /**
     * Requested page size, so each load asks for up to 20 items.
     */
    public static final int PAGE_SIZE = 20;
    /**
     * 0 means no cursor, so the repository leaves the lastValue key out and the first page is
     * returned. After each successful page it holds the server's lastValue.
     */
    public long lastValue = 0;
    /**
     * Set from the server on each successful page. Before any load it is 0.
     */
    public int lastPage;

    public ZhiVideoListViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Success requires result == 1. The Result then carries result 1 and the item list. If data is
     * null, the Result still has result 1 with no list, and the cursor fields stay as they were.
     */
    private void handleUserVideos(MediatorLiveData<Result<List<VideoItem>>> result,
                                  TData<VideoListData> dataModel) {
        if (dataModel != null && dataModel.getResult() == 1) {
            Result<List<VideoItem>> listResult = new Result<>();
            listResult.setResult(dataModel.getResult());
            VideoListData videoListData = dataModel.getData();
            if (videoListData != null) {
                lastPage = videoListData.getLastPage();
                lastValue = videoListData.getLastValue();
                listResult.setData(videoListData.getList());
            }
            result.postValue(listResult);
        } else {
            // The failure result leaves result unset and carries the error message only if a
            // TData came back. A non-2xx response gives no message.
            Result<List<VideoItem>> listResult = new Result<>();
            // A null dataModel gives a Result with no message at all.
            if (dataModel != null) {
                listResult.setMessage(dataModel.getErrorMsg());
            }
            result.postValue(listResult);
        }
    }

    /**
     * Same handling as handleUserVideos for the fixed bbs feed. A successful page also moves the
     * shared cursor.
     */
    private void handleRecommendVideos(MediatorLiveData<Result<List<VideoItem>>> result,
                                       TData<VideoListData> dataModel) {
        if (dataModel != null && dataModel.getResult() == 1) {
            Result<List<VideoItem>> listResult = new Result<>();
            listResult.setResult(dataModel.getResult());
            VideoListData videoListData = dataModel.getData();
            if (videoListData != null) {
                lastPage = videoListData.getLastPage();
                lastValue = videoListData.getLastValue();
                listResult.setData(videoListData.getList());
            }
            result.postValue(listResult);
        } else {
            Result<List<VideoItem>> listResult = new Result<>();
            if (dataModel != null) {
                listResult.setMessage(dataModel.getErrorMsg());
            }
            result.postValue(listResult);
        }
    }

    /**
     * Same handling again for label pages. Because the cursor is shared, a label page moves the
     * same lastValue as the other feeds.
     */
    private void handleLabelVideos(MediatorLiveData<Result<List<VideoItem>>> result,
                                   TData<VideoListData> dataModel) {
        if (dataModel != null && dataModel.getResult() == 1) {
            Result<List<VideoItem>> listResult = new Result<>();
            listResult.setResult(dataModel.getResult());
            VideoListData videoListData = dataModel.getData();
            if (videoListData != null) {
                lastPage = videoListData.getLastPage();
                lastValue = videoListData.getLastValue();
                listResult.setData(videoListData.getList());
            }
            result.postValue(listResult);
        } else {
            Result<List<VideoItem>> listResult = new Result<>();
            if (dataModel != null) {
                listResult.setMessage(dataModel.getErrorMsg());
            }
            result.postValue(listResult);
        }
    }

    /**
     * A new MediatorLiveData is made per call. Its one source emits once, when the repository
     * callback posts.
     */
    public LiveData<Result<List<VideoItem>>> loadUserVideos(String otherPuid) {
        MediatorLiveData<Result<List<VideoItem>>> result = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        LiveData<TData<VideoListData>> dataModelLiveData = VideoRepository.getInstance().fetchUserVideos(
                account.getPuid(), otherPuid, VIDEO_TYPE, PAGE_SIZE, lastValue);
        result.addSource(dataModelLiveData, dataModel -> handleUserVideos(result, dataModel));
        return result;
    }

    public LiveData<Result<List<VideoItem>>> loadRecommendVideos() {
        MediatorLiveData<Result<List<VideoItem>>> result = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        // Uses the same fixed bbsid as the label request in MainZhiVideoViewModel.
        LiveData<TData<VideoListData>> dataModelLiveData = VideoRepository.getInstance().fetchBbsVideos(
                account.getPuid(), "3415a2ab-3b0f-49ab-861e-6df47be52596", VIDEO_TYPE, PAGE_SIZE, lastValue);
        result.addSource(dataModelLiveData, dataModel -> handleRecommendVideos(result, dataModel));
        return result;
    }

    public LiveData<Result<List<VideoItem>>> loadLabelVideos(String bbsId, String labelUuid) {
        MediatorLiveData<Result<List<VideoItem>>> result = new MediatorLiveData<>();
        Account account = AccountManager.getInstance().getAccount();
        // A labelUuid of "-1" makes the repository drop the label filter, giving the whole bbs
        // list.
        LiveData<TData<VideoListData>> dataModelLiveData = VideoRepository.getInstance().fetchVideosByLabel(
                account.getPuid(), bbsId, labelUuid, VIDEO_TYPE, PAGE_SIZE, lastValue);
        result.addSource(dataModelLiveData, dataModel -> handleLabelVideos(result, dataModel));
        return result;
    }

    public LiveData<VideoData> loadVideoData(String objectId2) {
        // Goes directly to VideoCacheManager with an empty second argument, skipping
        // MainZhiVideoDataManager's cache.
        return VideoCacheManager.getInstance().loadVideo(objectId2, "");
    }

    public boolean isFirstPage() {
        // True only after a successful response that reported lastPage 1. Before any load,
        // lastPage is 0, so this is false.
        return lastPage == 1;
    }

    public LiveData<Resource2<String>> recordVideoView(String uuid) {
        Account account = AccountManager.getInstance().getAccount();
        // Passes type 1 and addHistory 1 for the current account.
        return VideoRepository.getInstance().recordView(account.getPuid(), uuid, 1, 1);
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
