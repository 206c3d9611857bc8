/*
 * Wraps one process-wide NLiveDetector. getInstance creates it once, init loads models from a
 * folder under the given path, and predict and predictTrack turn an ImageHolder into a RecoImage
 * for the detector. init must run before predictions, because the detector returns err -1 until it
 * holds a native handle; liveRelease frees that handle.
 */
package com.weltarix.algorithm;

import android.content.Context;
import android.graphics.Rect;

import com.weltarix.facesdk.live.NLiveDetector;
import com.weltarix.facesdk.live.bean.LiveResult;
import com.weltarix.facesdk.model.RecoImage;
import com.weltarix.processor.ImageHolder;

import java.lang.reflect.Method;

/**
 * 活体检测对象
 */
public class RecoLiveProcessor {
    /**
     * Lazily created inside the synchronized getInstance, so only one instance exists.
     */
    private static RecoLiveProcessor sProcessor;
    private NLiveDetector liveDetector = null;

    private RecoLiveProcessor(){
        liveDetector = new NLiveDetector();
    }

    /**
     * 获取单例化对象
     */
    public static synchronized RecoLiveProcessor getInstance(){
        if(sProcessor == null){
            sProcessor = new RecoLiveProcessor();
        }

        return sProcessor;
    }

    public int getErrorCode() {
        int err = 0;
        try {
            Method method = NLiveDetector.class.getDeclaredMethod("getErrorCode");
            method.setAccessible(true);
            // getErrorCode is a private native method of NLiveDetector, so it is reached by
            // reflection; any failure is printed and 0 is returned.
            err = (int)method.invoke(liveDetector);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return err;
    }

    /**
     * 获取版本号
     */
    public String getVersion(){
        return liveDetector.getVersion();
    }

    /**
     * 初始化活体模块
     */
    public int init(Context context, String sdcardPath, int minface, int maxface) {
        // Example: sdcardPath "/x" gives the assets folder "/x/assets/" and the model folder
        // "/x/assets/rw_models/".
        String assets_path = sdcardPath + "/assets/";
        String model_path = assets_path + "rw_models/";
        return liveDetector.initLive(model_path, minface, maxface, assets_path, context);
    }

    /**
     * 释放模型
     */
    public void liveRelease(){
        liveDetector.releaseLive();
    }

    /**
     * 照片活体预测
     */
    public LiveResult predict(ImageHolder faceImg, Rect roiRect){
        RecoImage recoImage = new RecoImage();
        recoImage.imagedata = faceImg.getImageData();
        recoImage.width = faceImg.getOriginalWidth();
        recoImage.height = faceImg.getOriginalHeight();
        // Image type 0 maps to format 3 and any other type maps to format 1; predictTrack uses the
        // same mapping.
        recoImage.format = (faceImg.getImageType()== 0) ?
                3 : 1;

        return liveDetector.livePredict(recoImage, roiRect);
    }

    /**
     * 追踪活体预测
     */
    public LiveResult predictTrack(ImageHolder faceImg, Rect roiRect, float quality){
        RecoImage recoImage = new RecoImage();
        recoImage.imagedata = faceImg.getImageData();
        recoImage.width = faceImg.getOriginalWidth();
        recoImage.height = faceImg.getOriginalHeight();
        recoImage.format = (faceImg.getImageType()== 0) ?
                3 : 1;

        // quality is passed as the tracking score, and 5 as the frame count argument.
        return liveDetector.livePredictTrack(recoImage, roiRect, quality,5);
    }

}
