/*
 * Loads the video label list for a fixed bbsid through VideoRepository and exposes it as
 * labelsLiveData. Each requestLabels call adds the repository LiveData as a mediator source.
 * onLabelsLoaded ignores loading states, detaches the source at its first final value and, on
 * success, replaces the contents of labelList before posting it.
 */
package com.elnoren.mobile.study.home.mainpage2.video.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import app.net2.Resource2;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabel;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoLabelData;
import com.elnoren.mobile.study.home.mainpage2.video.repository.VideoRepository;
import com.elnoren.study.account.AccountManager;

import java.util.ArrayList;
import java.util.List;

public class MainZhiVideoViewModel extends AndroidViewModel {
    public MediatorLiveData<List<VideoLabel>> labelsLiveData = new MediatorLiveData<>();
    /**
     * The same list instance is posted every time, so observers get one reference whose contents
     * are replaced on each success.
     */
    public List<VideoLabel> labelList = new ArrayList<>();

    public MainZhiVideoViewModel(@NonNull Application application) {
        super(application);
    }

    private void onLabelsLoaded(LiveData<Resource2<TData<VideoLabelData>>> source,
                                Resource2<TData<VideoLabelData>> resource) {
        if (resource.isLoading()) return;
        // The source is removed at its first non-loading value, so each request yields at most one
        // update. Failures are dropped without posting anything.
        labelsLiveData.removeSource(source);
        if (resource.isSuccess() && resource.data != null
                && resource.data.getResult() == 1) {
            VideoLabelData data = resource.data.getData();
            labelList.clear();
            // A success with no list still clears labelList and posts it empty.
            if (data != null && data.getList() != null) {
                labelList.addAll(data.getList());
            }
            labelsLiveData.postValue(labelList);
        }
    }

    public List<VideoLabel> getLabels() {
        return labelList;
    }

    public void loadLabels() {
        requestLabels(0);
    }

    public void requestLabels(int getChild) {
        String puid = AccountManager.getInstance().getAccount().getPuid();
        // usersort is fixed at 1 and the bbsid is fixed. getChild is passed through unchanged.
        LiveData<Resource2<TData<VideoLabelData>>> labelSource = VideoRepository.getInstance().fetchVideoLabels(puid, "3415a2ab-3b0f-49ab-861e-6df47be52596", 1, getChild);
        labelsLiveData.addSource(labelSource, labelResource -> onLabelsLoaded(labelSource, labelResource));
    }

    public LiveData<List<VideoLabel>> observeLabels() {
        return labelsLiveData;
    }

    @Override
    public void onCleared() {
        super.onCleared();
    }
}
