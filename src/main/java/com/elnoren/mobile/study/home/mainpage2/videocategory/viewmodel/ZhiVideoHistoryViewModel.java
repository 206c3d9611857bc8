/*
 * Loads the watch-history video list one page at a time. loadHistory asks VideoRepository for up
 * to PAGE_SIZE videos for the current account, a fixed label and CATEGORY_TYPE, starting from the
 * cursor lastValue, and returns a new LiveData on each call. handleResult turns the response into
 * a Result. On success it also stores the returned lastPage and lastValue, so the next call
 * continues where this one ended.
 */
package com.elnoren.mobile.study.home.mainpage2.videocategory.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoListData;
import com.elnoren.mobile.study.home.mainpage2.video.repository.VideoRepository;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;

import java.util.List;

public class ZhiVideoHistoryViewModel extends AndroidViewModel {

    public static final int CATEGORY_TYPE = 27;
    public static final int PAGE_SIZE = 20;

    public long lastValue;
    public int lastPage;

    public ZhiVideoHistoryViewModel(@NonNull Application application) {
        super(application);
    }

    private void handleResult(MediatorLiveData<Result<List<VideoItem>>> liveData, TData data) {
        // Any response other than result 1 is a failure. The Result keeps its default status and
        // carries the error message when a response exists. lastPage and lastValue stay unchanged,
        // so a retry asks for the same page.
        if (data == null || data.getResult() != 1) {
            Result<List<VideoItem>> result = new Result<>();
            if (data != null) {
                result.setMessage(data.getErrorMsg());
            }
            // postValue lets this callback deliver results without being on the main thread.
            liveData.postValue(result);
        } else {
            Result<List<VideoItem>> result = new Result<>();
            result.setStatus(data.getResult());

            VideoListData videoListData = (VideoListData) data.getData();
            if (videoListData != null) {
                lastPage = videoListData.getLastPage();
                lastValue = videoListData.getLastValue();
                result.setData(videoListData.getList());
            }
            liveData.postValue(result);
        }
    }

    public LiveData<Result<List<VideoItem>>> loadHistory() {
        final MediatorLiveData<Result<List<VideoItem>>> liveData = new MediatorLiveData<>();
        String labelUuid = "3415a2ab-3b0f-49ab-861e-6df47be52596";
        Account account = AccountManager.getInstance().getAccount();
        // Each call attaches the repository source to a new mediator, so LiveData returned by
        // earlier calls gets no results from later loads.
        liveData.addSource(VideoRepository.getInstance().fetchBbsVideos(account.getPuid(), labelUuid, CATEGORY_TYPE, PAGE_SIZE, lastValue), data -> handleResult(liveData, data));
        return liveData;
    }

    /**
     * True only after a successful load has reported lastPage 1. Before any load lastPage is 0, so
     * this returns false.
     */
    public boolean hasSinglePage() {
        return lastPage == 1;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
