/*
 * Receives the state of a cloud media request made for a DalneTiaFileObserver's file. Once the
 * request stops loading, it either passes a success to that observer's resolver through
 * handleCloudResult or shows a retry-later toast on error.
 */
package com.elnoren.mobile.player.attachment;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.dalnetia.bean.CloudMediaResponse;

import app.net2.Resource2;

public class CloudMediaResponseObserver implements Observer<Resource2<CloudMediaResponse>> {

    public final DalneTiaFileObserver observer;

    public CloudMediaResponseObserver(DalneTiaFileObserver observer) {
        this.observer = observer;
    }

    @Override
    public void onChanged(@Nullable Resource2<CloudMediaResponse> apiResponse) {
        // Loading updates are ignored, and a state that is neither success nor error does nothing.
        if (!apiResponse.isLoading()) {
            if (apiResponse.isSuccess()) {
                observer.resolver.handleCloudResult(observer.activity, observer.file, apiResponse);
            } else if (apiResponse.isError()) {
                CxToast.makeText(observer.activity, "暂时无法播放，请稍后再试!").show();
            }
        }
    }
}
