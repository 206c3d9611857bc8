package com.zalveto.conferenceengine.interfaces;

import com.zalveto.conferenceengine.common.http.RKHttpProgress;
import com.zalveto.conferenceengine.constants.RKConfErrorCode;

/**
 * @className RKConfRequestCallBack
 * @describe http请求的自定义接口
 */
public interface RKConfRequestCallBack {
    /**
     * Http  接口 成功回调
     */
    void onSuccess(Object object);

    /**
     * Http  接口 进度
     */
    void onProgress(RKHttpProgress progress);

    /**
     * @param errorCode
     * @describe http请求的失败回调
     */
    void onFailed(RKConfErrorCode errorCode);

}
