package com.elnoren.imageeditlibrary.watermark;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.elnoren.imageeditlibrary.watermark.bean.WaterMarkUploadResult;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.gartetor.to.TData;

import java.io.File;

import app.net2.Resource2;

/**
 * What the watermark editor needs from the app that hosts it: picking an image, uploading it,
 * the font list and saving the finished watermark. The app registers one on CWatermark.
 */
public interface WatermarkDelegate {
    void startImagePicker(Activity activity, int requestCode);

    Uri getImageUri(Intent data);

    LiveData<WaterMarkUploadResult> uploadImage(LifecycleOwner owner, File file);

    LiveData<Resource2<TData<WatermarkFontData>>> getFontList();

    LiveData<TData> saveWatermark(LifecycleOwner owner, WatermarkData data);
}
