/*
 * Writes camera captures to a directory as JPEG files at quality 70. saveCaptureSync decodes a raw
 * NV21 FrameData through Nv21BitmapDecoder. saveBytesAsync decodes already-encoded image bytes,
 * mirrors them and turns landscape images upright. Each async method starts its own thread,
 * returns a LiveData at once and later posts either the absolute file path or an empty string on
 * failure. The Runnables are bracketed by NBS instrumentation hooks.
 */
package com.elnoren.facedetection.rw.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.facedetection.rw.capture.picture.FrameData;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import java.io.File;

import app.file.FileUtils2;

public class PictureSaver {

    /**
     * Observers receive exactly one value posted from the worker thread; an empty string means the
     * save failed.
     */
    public static LiveData<String> saveCaptureAsync(FrameData frameData,String dir,String imageName,boolean isMirror){
        MutableLiveData<String> saveLiveData=new MutableLiveData<>();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                String path = saveCaptureSync(frameData,dir,imageName,isMirror);
                saveLiveData.postValue(path);
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
        return saveLiveData;
    }



    public static LiveData<String> saveBytesAsync(byte[] data,String dir,String imageName){
        MutableLiveData<String> saveLiveData=new MutableLiveData<>();
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Bitmap source=null;
                Bitmap bitmap=null;
                try {
                    // If decoding fails and returns null, or data is null, the next lines throw;
                    // the catch then posts an empty string.
                    source = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                    int w = source.getWidth();
                    int h = source.getHeight();
                    Matrix matrix = new Matrix();
                    // The scale is applied before the rotation, so the image is mirrored first; a
                    // 1280x720 image then becomes 720x1280.
                    matrix.postScale(-1, 1); // 镜像水平翻转

                    if (w > h) { //横屏，需要旋转90度
                        matrix.postRotate(90);
                    }
                    bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
                    source.recycle();

                    File dirFile = new File(dir);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    File targetFile = new File(dirFile, imageName);

                    boolean isSaveBitmapSuccess = FileUtils2.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG, 70);
                    bitmap.recycle();

                    if (isSaveBitmapSuccess) {
                        saveLiveData.postValue(targetFile.getAbsolutePath());
                    } else {
                        saveLiveData.postValue("");
                        // The return still passes through finally, so the instrumentation end hook
                        // runs.
                        return;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    saveLiveData.postValue("");
                } finally {
                    if (source!=null){
                        source.recycle();
                    }
                    if (bitmap!=null){
                        bitmap.recycle();
                    }
                    NBSRunnableInstrumentation.sufRunMethod(this);
                }
            }
        }).start();
        return saveLiveData;
    }


    /**
     * Fits the image inside frameSize by maxSize, using the smaller of the two ratios so the
     * aspect ratio is kept. For example, 1000x500 with 500 and 500 gives ratios 0.5 and 1.0, so
     * the result is 500x250. Ratios above 1 enlarge the image. On OutOfMemoryError the result is
     * null.
     */
    public static Bitmap scaleBitmap(Bitmap source,int frameSize,int maxSize){
        if (source==null){
            return null;
        }

        int w = source.getWidth();
        int h = source.getHeight();

        float scaleW = (float) frameSize / w;
        float scaleH = (float) maxSize / h;
        // The source is returned as is only when both ratios are exactly 1.
        if (scaleW==1&&scaleH==1){ //源图无需缩放
            return source;
        }
        float scale=scaleW>scaleH?scaleH:scaleW;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //长和宽放大缩小的比例
        Bitmap resizeBitmap=null;
        try {
            resizeBitmap = Bitmap.createBitmap(source,0,0,w,h,matrix,true);
        }catch (OutOfMemoryError e){
            e.printStackTrace();
            System.gc();
        }
        return resizeBitmap;
    }



    public static String saveCaptureSync(FrameData frameData,String dir,String imageName,boolean isMirror){
        String path="";
        Bitmap bitmap=null;
        try {
            int orientation;
            if (frameData.isLive ()){
                // Live frames use the opposite angle, e.g. 90 becomes 270; the %360 keeps 0 as 0
                // instead of 360.
                orientation = (360-frameData.getDisplayOrientation())%360;
            }else {
                orientation = frameData.getDisplayOrientation();
            }
            bitmap = Nv21BitmapDecoder.decodeNv21(frameData.getImageData(), frameData.getPreviewWidth(), frameData.getPreviewHeight(), orientation,isMirror);

            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            File targetFile = new File(dirFile, imageName);

            boolean isSaveBitmapSuccess = FileUtils2.saveBitmap(bitmap, targetFile, Bitmap.CompressFormat.JPEG, 70);
            if (isSaveBitmapSuccess) {
                path=targetFile.getAbsolutePath();
            }  else {
                path="";
            }
        } catch(Throwable e){
            // path starts as an empty string, so any exception, including a null frame or a failed
            // decode, returns an empty string.
            e.printStackTrace();
        }finally {
            if (bitmap!=null){
                bitmap.recycle();
            }
        }
        return path;
    }



}
