/*
 * Synchronized Java front for a native face detector. initDetector obtains a native handle,
 * initParam tunes it with a FaceDetectParam, the detect methods run on a RecoImage, and
 * releaseDetector frees the handle. A handle of 0 means not initialized, and every public method
 * checks it first, so calls made before init or after release return an empty string, empty
 * results or false instead of reaching native code.
 */
package com.weltarix.facesdk.detect;

import android.content.Context;

import androidx.annotation.NonNull;

import com.weltarix.facesdk.detect.bean.FaceDetectParam;
import com.weltarix.java.model.RwFaceRect;
import com.weltarix.facesdk.model.RecoImage;

public class FaceDetector {
    private final static String TAG = "FaceDetector";
    static {
        // Loaded once, when the class is first used, in this order.
        System.loadLibrary("CrwFastFaceDetect");
        System.loadLibrary("FaceDetectJni");
    }
    //算法句柄
    private long handler = 0;

    private native long init(String modelPath, String SDCardPath, Context context);
    private native int initParam(long handler, FaceDetectParam param);
    private native RwFaceRect[] detectFace(long handler, byte[] nv21_img_bytes, int image_width,int image_height,int type);
    private native RwFaceRect[] detectFaceFast(long handler, byte[] nv21_img_bytes,int image_width,int image_height, int type);
    private native int release(long handler);
    private native String getVersion(long handler);
    private native int getErrorCode();

    public synchronized String getVersion(){
        if(handler ==0){
            return "";
        }

        return getVersion(handler);
    }

    //初始化算法模块
    public synchronized int initDetector(String modelPath, String SDCardPath, Context context) {
        //初始化算法模块
        handler = init(modelPath, SDCardPath, context);
        if(handler == 0){
            // The native error code is read only when init returned 0; success is reported as 0.
            return getErrorCode();
        }else{
            return 0;
        }
    }

    //初始化算法模块参数
    public synchronized boolean initParam(@NonNull FaceDetectParam param) {
        if(handler == 0){
            return false;
        }

        int ret = initParam(handler, param);
        return (ret == 0);
    }

    //释放检测器
    public synchronized boolean releaseDetector() {
        if(0 == handler){
            return true;
        }

        int ret = release(handler);
        // The handle is cleared only when the native release succeeds, so after a failed release
        // the handle is kept and a later call can try again.
        if(0 == ret)
            handler = 0;
        return (ret == 0);
    }

    public synchronized RwFaceRect[] detectFace(@NonNull RecoImage img){
        if(handler == 0){
            // Returns an empty array rather than null, so callers can iterate over the result
            // without checking it.
            return new RwFaceRect[]{};
        }

        return detectFace(handler,img.imagedata, img.width, img.height, img.format);
    }

    public synchronized RwFaceRect[] detectFaceFast(@NonNull RecoImage img){
        if(handler == 0){
            return new RwFaceRect[] {};
        }

        return detectFaceFast(handler, img.imagedata, img.width, img.height, img.format);
    }

}
