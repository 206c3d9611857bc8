/*
 * Synchronized Java front for a native liveness detector. initLive stores a native handle,
 * livePredict and livePredictTrack score a face region of a RecoImage, and releaseLive frees the
 * handle. While the handle is 0, predictions return a LiveResult with err -1 instead of calling
 * native code.
 */
package com.weltarix.facesdk.live;

import android.content.Context;
import android.graphics.Rect;

import androidx.annotation.NonNull;

import com.weltarix.facesdk.live.bean.LiveResult;
import com.weltarix.facesdk.model.RecoImage;

public class NLiveDetector {
    private final static String TAG = "NLiveDetector";
    static {
        // Loaded once, on first use of the class, in this order.
        System.loadLibrary("CrwLiveDetect");
        System.loadLibrary("LiveDetectJni");
    }

    //算法句柄
    private long handler = 0;

    private native long init(String modelsPath, int minpixel, int maxpixel, String filePath, Context context);
    private native LiveResult predict(long handler, byte[] imagedata, int imagewidth,int imageheight, int imageformat, int left, int top, int widthRect,int heightRect);
    private native LiveResult predictTrack(long handler, byte[] imagedata, int imagewidth,int imageheight, int imageformat, int left, int top, int widthRect,int heightRect, float trackscore, int num);
    private native int release(long handler);
    private native String getVersion(long handler);
    private native int getErrorCode();
    private native int InitChipset(String asset_path, int id);

    public synchronized String getVersion() {
        if(handler == 0){
            return "";
        }
        return getVersion(handler);
    }

    public synchronized int initLive(String modelsPath, int minpixel, int maxpixel, String filePath, Context context) {
        //初始化算法模块
        handler = init(modelsPath, minpixel, maxpixel, filePath, context);
        if(handler == 0){
            // getErrorCode takes no handle, so it can still report why init returned 0.
            return getErrorCode();
        }else{
            return 0;
        }
    }

    public synchronized LiveResult livePredict(@NonNull RecoImage image, @NonNull Rect rect) {
        if(handler == 0){
            LiveResult liveResult = new LiveResult();
            liveResult.err = -1;
            return liveResult;
        }

        // The Rect is passed as left, top, width and height, where width is right minus left and
        // height is bottom minus top.
        return predict(handler, image.imagedata, image.width, image.height, image.format, rect.left, rect.top, rect.width(), rect.height());
    }

    public synchronized LiveResult livePredictTrack(@NonNull RecoImage image, @NonNull Rect rect, float score, int framenum) {
        if(handler == 0){
            LiveResult liveResult = new LiveResult();
            liveResult.err = -1;
            return liveResult;
        }

        // score and framenum go straight to native code, together with the same region values.
        return predictTrack(handler, image.imagedata, image.width, image.height, image.format, rect.left, rect.top, rect.width(), rect.height(), score, framenum);
    }

    //释放检测器
    public synchronized boolean releaseLive() {
        if(0 == handler){
            return true;
        }

        int ret = release(handler);
        // The handle is cleared only after a successful native release, so a failed release keeps
        // it for another attempt.
        if(0 == ret)
            handler = 0;

        return (ret == 0);
    }
}
