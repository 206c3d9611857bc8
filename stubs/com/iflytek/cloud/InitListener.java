// Stand-in for the iFlytek speech SDK (com.iflytek.cloud): engine set-up result.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
