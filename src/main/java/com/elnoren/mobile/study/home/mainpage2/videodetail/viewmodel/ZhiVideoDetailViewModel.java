/*
 * Supplies the video detail screen with repository data fetched for the current account's puid:
 * video details, praise lookup, praise submission, and saving a screenshot to the gallery. Video
 * details are mapped so that a failure arrives as a TData carrying only an error message. The
 * screenshot save runs on its own thread and reports success or failure through LiveData.
 */
package com.elnoren.mobile.study.home.mainpage2.videodetail.viewmodel;

import android.app.Application;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.gartetor.to.TData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.PraiseData;
import com.elnoren.mobile.study.home.mainpage2.video.bean.VideoItem;
import com.elnoren.mobile.study.home.mainpage2.video.repository.VideoRepository;
import com.elnoren.study.account.AccountManager;

import app.net2.Resource2;
import app.error.ErrorMessages;
import resource.cache.AppStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class ZhiVideoDetailViewModel extends AndroidViewModel {
    public ZhiVideoDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<TData<VideoItem>> getVideoDetail(String bbsid, String objectId) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        LiveData<Resource2<TData<VideoItem>>> source = VideoRepository
                .getInstance().fetchVideoItem(uid, bbsid, objectId);
        // Each emission of the repository source is mapped through extractDataModel, so observers
        // receive TData and never see Resource2.
        return Transformations.map(source, ZhiVideoDetailViewModel::extractDataModel);
    }

    public LiveData<Resource2<TData<PraiseData>>> getPraiseData(String bbsid) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        return VideoRepository.getInstance().queryPraise(uid, bbsid);
    }

    public LiveData<Resource2<TData<PraiseData>>> getPraiseState(String bbsid) {
        String uid = AccountManager.getInstance().getAccount().getPuid();
        // Calls submitPraise, so each call sends a praise for the current account rather than only
        // reading state.
        return VideoRepository.getInstance().submitPraise(uid, bbsid);
    }

    /**
     * Turns an error result into a TData carrying only an error message, so observers need to
     * handle a single type; on success the repository payload is returned unchanged.
     */
    public static TData extractDataModel(Resource2 resource2) {
        if (resource2.isError()) {
            TData dataModel = new TData<>();
            dataModel.setErrorMsg(ErrorMessages.getMessage(resource2.throwable));
            return dataModel;
        }
        //noinspection unchecked
        return (TData) resource2.data;
    }

    public LiveData<Boolean> saveImageToGallery(Bitmap bmp) {
        MutableLiveData<Boolean> resultLiveData = new MutableLiveData<>();
        // The work runs off the main thread, and the returned LiveData receives exactly one value,
        // true or false, once the thread finishes.
        new Thread(() -> saveBitmapToGallery(bmp, resultLiveData)).start();
        return resultLiveData;
    }

    private void saveBitmapToGallery(Bitmap bmp, MutableLiveData<Boolean> resultLiveData) {
        try {
            File file = AppStorage.getInstance().getDirectory2("images");
            if (!file.exists()) {
                file.mkdirs();
            }
            // The file is named by the current time in milliseconds, for example
            // 1700000000000.jpg, inside the images directory.
            File file2 = new File(file, System.currentTimeMillis() + ".jpg");
            if (!file2.exists()) {
                file2.createNewFile();
            }

            try (FileOutputStream fos = new FileOutputStream(file2);
                 BufferedOutputStream bos = new BufferedOutputStream(fos)) {
                // Encodes as JPEG at quality 80 on a 0–100 scale. The try-with-resources block
                // closes both streams even if encoding throws.
                bmp.compress(Bitmap.CompressFormat.JPEG, 80, bos);

                bos.flush();
                bos.close();
            }

            ContentValues values = new ContentValues();
            long times = System.currentTimeMillis();

            values.put(MediaStore.Images.Media.DATE_TAKEN, times);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATA, file2.getAbsolutePath());//添加图片路径
            // Registers the written file with the media store by its absolute path so that gallery
            // apps can list it.
            getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);//插入媒体数据库

            resultLiveData.postValue(Boolean.TRUE);
        } catch (Throwable e) {
            e.printStackTrace();
            resultLiveData.postValue(Boolean.FALSE);
        }
    }

    /**
     * Adds nothing to the base cleanup. A save already started keeps running on its own thread.
     */
    @Override
    public void onCleared() {
        super.onCleared();
    }
}
