/*
 * Saves an image to the system album at a web page's request. execute first calls
 * requestStoragePermission and continues only if it returns true. It then takes either "imageUrl",
 * downloaded through ImageUtils on the main thread and observed as LiveData, or "imageData", a
 * Base64 string written to a cache file. The resulting file path goes to saveImageToAlbum.
 * imageUrl wins when both are present. cacheKey and storagePermissionGranted are instance fields
 * shared across calls and callbacks.
 */
package com.elnoren.mobile.webapp.jsprotocal.user;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import permission.PermissionRequester;
import permission.PermissionResult;
import app.media.MediaStoreUtils;
import resource.cache.CacheFileUtil;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import com.elnoren.mobile.util.ImageUtils;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存图片到相册
 */
@Protocol(name = "CLIENT_SAVE_IMAGE")
public class SaveImageProtocol extends BaseJsExecutor {
    /**
     * Only onStoragePermissionResult writes this field, and it starts as false.
     */
    public boolean storagePermissionGranted = false;
    /**
     * Cache path of the image currently being saved. Each execute that carries an image overwrites
     * it.
     */
    public String cacheKey = "";

    /**
     * Work posted here runs on the main looper, where the download is started and the LiveData
     * observer is attached.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public SaveImageProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    /**
     * Any result other than granted clears the flag and shows the same failure toast, whether or
     * not a rationale should be shown.
     */
    private void onStoragePermissionResult(PermissionResult permissionResult) throws Exception {
        if (permissionResult.granted) { // 申请权限成功
            storagePermissionGranted = true;
        } else if (permissionResult.shouldShowRationale) { //拒绝权限
            storagePermissionGranted = false;
            CxToast.makeText(activity, R.string.public_permission_external_storage_failed).show();
        } else { //拒绝权限
            storagePermissionGranted = false;
            CxToast.makeText(activity, R.string.public_permission_external_storage_failed).show();
        }
    }

    /**
     * 申请访问系统相册的权限
     */
    public final boolean requestStoragePermission() {
        // The cast requires the hosting activity to be a FragmentActivity.
        PermissionRequester requester = new PermissionRequester((FragmentActivity) activity);
        requester.requestCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(permissionResult -> SaveImageProtocol.this.onStoragePermissionResult(permissionResult));

        // Returns the flag as it stands when this method returns. The subscriber updates the flag
        // whenever the permission result is delivered.
        return storagePermissionGranted;
    }

    public final void saveImageToAlbum(String sourceFilePath) {
        try {
            // If saving fails, the exception is printed and the success toast is not shown.
            MediaStoreUtils.saveImageFile(getActivity(), new File(sourceFilePath), null);
            CxToast.makeText(getActivity(),activity.getResources().getString(R.string.preview_image_save)).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void execute(String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (requestStoragePermission()) {
            try {
                JSONObject jsonObject = new JSONObject(value);
                String imageUrl = jsonObject.optString("imageUrl", "");
                String imageData = jsonObject.optString("imageData", "");
                String suffix = jsonObject.optString("suffix", "");
                if (!TextUtils.isEmpty(imageUrl)) {
                    // The cache path computed from the URL is captured in the posted task and
                    // passed to the downloader along with the URL.
                    cacheKey = CacheFileUtil.getImagePath(imageUrl);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            LiveData<File> result = ImageUtils.downloadImageFromUrl(activity, cacheKey, imageUrl);
                            if (result != null) {
                                result.observeForever(new Observer<File>() {
                                    @Override
                                    public void onChanged(@Nullable File file) {
                                        // A null file delivered to the observer is ignored without
                                        // any message.
                                        if (file != null) {
                                            String path = file.getPath();
                                            if (!TextUtils.isEmpty(path)) {
                                                saveImageToAlbum(path);
                                            } else {
                                                CxToast.makeText(activity, "").show();
                                            }
                                        }
                                    }
                                });
                            }
                        }
                    });
                } else if (!TextUtils.isEmpty(imageData)) {
                    cacheKey = CacheFileUtil.getImagePath(imageData);
                    // The Base64 data is written to the path computed from it, and the album save
                    // runs only when the write reports success.
                    boolean saveResult = ImageUtils.saveBase64ToFile(imageData, cacheKey);
                    if (saveResult && cacheKey!=null) {
                        if (!TextUtils.isEmpty(cacheKey)) {
                            saveImageToAlbum(cacheKey);
                        } else {
                            CxToast.makeText(activity, "").show();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
