/*
 * Holds suggestion results for the fragment. Each loadTips call encodes the word, starts a
 * repository request observed with the given owner, and forwards into tipsLiveData only a success
 * from the newest request.
 */
package com.elnoren.mobile.study.home.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

import app.net2.Resource2;

import url.UrlBuilder;

public class SearchSourceTipViewModel extends AndroidViewModel {
    private MutableLiveData<Resource2<List<String>>> tipsLiveData = new MutableLiveData<>();
    /**
     * Raised once per call; a result counts only while its request number still matches. Example:
     * calls for "a" then "ab" get 1 and 2, so a late answer for 1 is dropped.
     */
    private int latestRequest;

    public SearchSourceTipViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Resource2<List<String>>> getTipsLiveData() {
        return tipsLiveData;
    }

    public void loadTips(LifecycleOwner owner, String word) {
        try {
            String url = UrlBuilder.encode(word);
            // Each call adds a new observer tied to owner; only successful results of the latest call are passed on.
            final int request = ++latestRequest;
            SearchTipRepository.getInstance().loadTips(url).observe(owner, new Observer<Resource2<List<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<List<String>> results) {
                    if (request == latestRequest && results.isSuccess()) {
                        tipsLiveData.setValue(results);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
