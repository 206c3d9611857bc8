package com.calvodor.sdkbase.interfaces;

/** Answer of ZalveTo.init: signed in, or the code of the failure. */
public interface InitCallBack {
    void onSuccess();

    void onFail(int errorCode);
}
