/*
 * Backs the watermark editor screen with background work whose results come back through LiveData.
 * Picked content URIs are copied into the watermark directory on a retry job, and the copy's path
 * (or null) is emitted. Remote images are fetched through Glide as files and reported as a
 * Resource2 on imageFileResult. The font list comes from the CWatermark API, is kept in fonts, and
 * is republished through fontsLiveData with fonts already on disk marked as done. Watermark
 * bitmaps are built on a plain thread. getFontList emits only after observeFontSource has run, and
 * cancelImageLoad reaches only the request stored in loadFuture by the latest loadImage call.
 */
package com.elnoren.imageeditlibrary.watermark.ui.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.file.UriFile;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFontData;
import com.gartetor.to.TData;

import app.bitmap.BitmapUtils;
import app.download2.DownloadController;
import app.file.FileUtils2;
import font.FontDownloader;
import app.imageeditor.WatermarkDirs;
import app.bitmapinfo.BitmapResult;
import app.net2.Resource2;
import com.bumptech.glide.request.target.Target;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds transient watermark UI state so it survives configuration changes
 */
public class WatermarkViewModel extends AndroidViewModel {
    /**
     * Written only by the Glide listener in loadImage: a success carrying the downloaded file, or
     * an error with null data.
     */
    public MediatorLiveData<Resource2<File>> imageFileResult = new MediatorLiveData<>();
    public MediatorLiveData<List<WatermarkFont>> fontsLiveData = new MediatorLiveData<>();
    /**
     * This same list instance is posted by onFontListLoaded and searched by findFontByUrl, so a
     * change here is seen by both.
     */
    public List<WatermarkFont> fonts = new ArrayList<>();
    public FontDownloader fontDownloader = new FontDownloader();
    /**
     * Only the latest loadImage request is kept, so earlier requests are replaced here and cannot
     * be cleared through cancelImageLoad.
     */
    public Target<File> loadFuture;

    public WatermarkViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Each call returns a new LiveData that emits once: the cached copy's absolute path on
     * success, or null when the file is null or the job reports an error.
     */
    public final LiveData<String> copyFileAsync(UriFile file) {
        MutableLiveData<String> result = new MutableLiveData<>();
        if (file == null) {
            result.postValue(null);
            return result;
        }
        JobFactory.createRetryJob()
                .submit(() -> copyFileToCache(file))
                .enqueue(new TaskCallback<String>() {
                    @Override
                    public void onComplete(String data) {
                        result.postValue(data);
                    }

                    @Override
                    public void onError(Throwable error) {
                        result.postValue(null);
                    }
                });
        return result;
    }

    /**
     * Exceptions are rethrown unchecked, so the calling job can retry or report the failed copy.
     */
    private String copyFileToCache(UriFile file) {
        try {
            // The millisecond prefix keeps copies of a file with the same name apart, for example
            // name "a.png" at time 42 becomes "wm_42_a.png".
            File temp = new File(WatermarkDirs.getWatermarkDir(getApplication()), "wm_" + System.currentTimeMillis() + "_" + file.getName());
            FileUtils2.copyUriToFile(getApplication(), file.getUri(), temp);
            return temp.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    public void cancelImageLoad(Activity context) {
        if (loadFuture != null) {
            Glide.with(context).clear(loadFuture);
        }
    }

    public LiveData<String> loadFileFromUri(Uri uri) {
        // switchMap starts a new copy for each file the loader emits and drops the previous copy's
        // LiveData, so observers only see the path for the latest file.
        return Transformations.switchMap(UriFile.factory().getLoader().loadFile(getApplication(), uri), file -> copyFileAsync(file));
    }

    public void downloadFont(WatermarkFont font, DownloadController.DownloadCallback callback) {
        fontDownloader.download(getApplication(), font, callback);
    }

    public void loadImage(Activity context, String url) {
        RequestManager requestManager = Glide.with(context);
        RequestBuilder<File> requestBuilder = requestManager.downloadOnly();
        RequestOptions options = new RequestOptions();
        // These options are set as defaults on the activity's RequestManager, so they also apply
        // to later requests made through it, not only this download.
        options.dontTransform().autoClone();
        requestManager.applyDefaultRequestOptions(options);
        loadFuture = requestBuilder.load(url).listener(new RequestListener<File>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                // Returning false leaves Glide's normal failure handling to the target after the
                // error is posted.
                imageFileResult.postValue(Resource2.errorNoCode(new Exception("加载图片失败"), null));
                return false;
            }

            @Override
            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                // A ready callback counts as success only if the file exists and is a regular
                // file, otherwise it is reported like a failure.
                if (resource != null && resource.isFile() && resource.exists()) {
                    imageFileResult.postValue(Resource2.success(resource));
                } else {
                    imageFileResult.postValue(Resource2.errorNoCode(new Exception("加载图片失败"), null));
                }
                return false;
            }
        })
                .submit();
    }

    public LiveData<List<WatermarkFont>> getFontList() {
        return fontsLiveData;
    }

    public final String getFontFilePath(String fontName) {
        // The name is joined as given, for example "Roboto.ttf" gives "<fontDir>/Roboto.ttf", and
        // onFontListLoaded uses this path to find fonts already on disk.
        return WatermarkDirs.getFontDir(getApplication()).getAbsolutePath() + "/" + fontName;
    }

    public LiveData<Resource2<File>> getImageFileResult() {
        return imageFileResult;
    }

    /**
     * Linear scan that skips null entries and returns the first font whose URL equals the
     * argument, or null if none match.
     */
    public WatermarkFont findFontByUrl(String url) {
        for (WatermarkFont font : fonts) {
            if (font != null && font.getUrl().equals(url)) {
                return font;
            }
        }
        return null;
    }

    /**
     * If there is no API or no source, nothing is added and fontsLiveData does not emit.
     */
    public void observeFontSource() {
        if (CWatermark.getInstance().getApi() != null) {
            LiveData<Resource2<TData<WatermarkFontData>>> source = CWatermark.getInstance().getApi().getFontList();
            if (source != null) {
                fontsLiveData.addSource(source, fontModelResource -> onFontListLoaded(source, fontModelResource));
            }
        }
    }

    private void onFontListLoaded(LiveData<Resource2<TData<WatermarkFontData>>> source, Resource2<TData<WatermarkFontData>> resource) {
        // Loading emissions are ignored, and the first other state removes the source, so each
        // observeFontSource call handles one final result.
        if (resource.isLoading()) {
            return;
        }
        fontsLiveData.removeSource(source);
        // Only a success with result code 1 replaces the list, while any other outcome leaves
        // fonts as it was and posts it again below.
        if (resource.isSuccess() && resource.data != null && resource.data.getResult() == 1) {
            fonts.clear();
            if (resource.data.getData() != null && resource.data.getData().list != null) {
                fonts.addAll(resource.data.getData().list);
            }
            // A font whose file already exists gets its path and progress 100, so it can be shown
            // as ready without a new download.
            for (WatermarkFont font : fonts) {
                File file = new File(getFontFilePath(font.getName()));
                if (file.exists()) {
                    font.setFontPath(file.getAbsolutePath());
                    font.setProgress(100);
                }
            }
        }
        fontsLiveData.postValue(fonts);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Stops pending font downloads when the ViewModel is cleared, so their callbacks no longer
        // run for a screen that is gone.
        if (fontDownloader != null) {
            fontDownloader.cancelAll();
        }
    }

    public LiveData<BitmapResult> generateWatermarkAsync(String watermark, int width, int height, int rotation) {
        MutableLiveData<BitmapResult> result = new MutableLiveData<>();
        // A new thread is started for each call and is not tied to the ViewModel's lifecycle, so
        // the result is still posted after onCleared.
        new Thread(() -> {
            generateWatermarkInto(watermark, width, height, rotation, result);
        }).start();
        return result;
    }

    /**
     * Runs on the caller's thread and uses postValue, so it can be called from any thread,
     * including the one started above.
     */
    public static void generateWatermarkInto(String watermark, int width, int height, int rotation, MutableLiveData<BitmapResult> result) {
        BitmapResult bitmapResult = BitmapUtils.loadBitmapWithInfo(watermark, width, height, rotation);
        result.postValue(bitmapResult);
    }
}
