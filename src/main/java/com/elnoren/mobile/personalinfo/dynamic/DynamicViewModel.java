/*
 * Holds the fragment's Params and a mediator LiveData of tab counts, and supplies tab titles from
 * application resources. loadTabCounts asks the repository for counts using the signed-in
 * account's id and the profile id from params. It forwards the first value to observers and then
 * detaches the source.
 */
package com.elnoren.mobile.personalinfo.dynamic;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;

import home.video.TabDataRepository;

public class DynamicViewModel extends AndroidViewModel {

    public DynamicFragment.Params params;
    public TabDataRepository repository;
    public MediatorLiveData<TabDataCounter> counterData;

    public DynamicViewModel(@NonNull Application application) {
        super(application);
        repository = new TabDataRepository();
        counterData = new MediatorLiveData<>();
    }

    public void loadTabCounts() {
        // Reads params.puid, so setParams must have been called first.
        final LiveData source = repository.loadTabCounters(AccountManager.getInstance().getAccount().getPuid(), params.puid);
        // Take only the first result, then stop listening to the source
        counterData.addSource(source, new Observer<TabDataCounter>() {
            @Override
            public void onChanged(@Nullable TabDataCounter tabDataCounter) {
                // Removing the source first means later emissions from it never reach counterData.
                counterData.removeSource(source);
                // postValue hands the value to the main thread, so observers are updated even if
                // the source emits on another thread.
                counterData.postValue(tabDataCounter);
            }
        });
    }

    public LiveData<TabDataCounter> getCounterLiveData() {
        return counterData;
    }

    public String getPublicNoteTitle() {
        return getApplication().getString(R.string.personal_info_public_note);
    }

    public String getSubjectTitle() {
        return getApplication().getString(R.string.personal_info_subject);
    }

    public String getZhiVideoTitle() {
        return getApplication().getString(R.string.personal_info_zhi_video);
    }

    public DynamicFragment.Params getParams() {
        return params;
    }

    public void setParams(DynamicFragment.Params params) {
        this.params = params;
    }
}
