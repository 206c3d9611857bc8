/*
 * Holds subtitle text as LiveData for the player screen. loadSubtitle downloads it through
 * VideoDownloader and publishes the body only when the result status is 1. Failures are ignored,
 * so observers keep the last value.
 */
package com.elnoren.mobile.player.web;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.gartetor.loader.Result;

import network.ResultCallback2;

public class WebViewModel extends ViewModel {
    public MutableLiveData<String> subtitleData = new MutableLiveData<>();
    public VideoDownloader repository = new VideoDownloader();

    /**
     * Exposes the same object as read-only LiveData, so callers observe but cannot set it.
     */
    public LiveData<String> getSubtitleData() {
        if (subtitleData == null) {
            subtitleData = new MutableLiveData<String>();
        }
        return subtitleData;
    }

    public void loadSubtitle(Context context, String subtitleUrl) {
        repository.download(context, subtitleUrl, new ResultCallback2<Result>() {
            @Override
            public void onFailure(Throwable t) {

            }

            @Override
            public void onResponse(Result response) {
                // Any status other than 1 is dropped without touching the current value.
                int status = response.getStatus();
                if (status == 1) {
                    String data = (String) response.getData();
                    // setValue, unlike postValue, must run on the main thread, so this relies on
                    // the download callback being delivered there.
                    subtitleData.setValue(data);
                }
            }
        });
    }
}
