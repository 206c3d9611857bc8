/*
 * Loads image, video, audio and document/APK/archive entries from MediaStore once per activity,
 * and republishes them as separate LiveData lists plus a count per group. getInstance keeps one
 * instance per activity in a static map and drops it when that activity is destroyed. The
 * constructor starts loadAll, whose four query results arrive through forever-observers. The
 * combined file query is split by extension on a worker thread into three groups, and every result
 * updates one shared Stats object.
 */
package com.elnoren.files;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.GenericLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 按category将所有文件分类好，以支持视图层监听指定文件类型的LiveData。
 */
public class CategoryFiles {
    /**
     * Application context taken from the one passed in; the queries in loadAll use it.
     */
    public Context context;
    //每个Activity对应一个实例，Activity销毁时移除。
    public static final HashMap<LifecycleOwner, CategoryFiles> instances = new HashMap<>();
    public MediatorLiveData<ArrayList<ImageColumns>> imagesLiveData = new MediatorLiveData<>();
    public MediatorLiveData<ArrayList<VideoColumns>> videosLiveData = new MediatorLiveData<>();
    public MediatorLiveData<ArrayList<AudioColumns>> audioLiveData = new MediatorLiveData<>();
    /**
     * 文档类文件
     */
    public MediatorLiveData<ArrayList<FileColumns>> group1Files = new MediatorLiveData<>();
    /**
     * 安装包
     */
    public MediatorLiveData<ArrayList<FileColumns>> group2Files = new MediatorLiveData<>();
    /**
     * 压缩包
     */
    public MediatorLiveData<ArrayList<FileColumns>> group3Files = new MediatorLiveData<>();
    /**
     * Counts down on each query delivery; loadAll refuses to start again while the count is above
     * zero.
     */
    public CountDownLatch loadLatch;

    public CategoryFiles(Context context) {
        this.context = context.getApplicationContext();
        // statsLiveData exists here even though it is declared below, because all field
        // initializers run before the constructor body. An empty Stats is posted before loading
        // starts.
        statsLiveData.postValue(new Stats());
        loadAll();
    }

    /**
     * Per-group counts. The load callbacks change fields of one instance and repost it rather than
     * replacing it.
     */
    public static class Stats {
        public int imageCount;
        public int videoCount;
        public int audioCount;
        public int group1Count;
        public int group2Count;
        public int group3Count;
    }

    public MediatorLiveData<Stats> statsLiveData = new MediatorLiveData<>();


    @SuppressLint("RestrictedApi")
    public static CategoryFiles getInstance(FragmentActivity activity) {
        // Double-checked lookup: the second get inside the lock stops two callers from creating
        // two instances for the same activity.
        CategoryFiles categoryFiles = instances.get(activity);
        if (categoryFiles == null) {
            synchronized (CategoryFiles.class) {
                categoryFiles = instances.get(activity);
                if (categoryFiles == null) {
                    categoryFiles = new CategoryFiles(activity);
                    instances.put(activity, categoryFiles);
                    // Removes the entry when the activity is destroyed. A later call for a new
                    // activity then creates a fresh instance, which loads again.
                    activity.getLifecycle().addObserver(new GenericLifecycleObserver() {
                        @Override
                        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                            if (event == Lifecycle.Event.ON_DESTROY) {
                                getInstances().remove(activity);
                            }
                        }
                    });
                }
            }
        }
        return categoryFiles;
    }

    public static HashMap getInstances() {
        return instances;
    }

    public LiveData<ArrayList<FileColumns>> getGroup1Files() {
        return group1Files;
    }

    public LiveData<ArrayList<FileColumns>> getGroup2Files() {
        return group2Files;
    }

    public LiveData<ArrayList<AudioColumns>> getAudioLiveData() {
        return audioLiveData;
    }

    public LiveData<Stats> getStatsLiveData() {
        return statsLiveData;
    }


    public LiveData<ArrayList<FileColumns>> getGroup3Files() {
        return group3Files;
    }

    public LiveData<ArrayList<ImageColumns>> getImagesLiveData() {
        return imagesLiveData;
    }

    public LiveData<ArrayList<VideoColumns>> getVideosLiveData() {
        return videosLiveData;
    }

    public void loadAll() {
        // While any of the four queries has not reported, a second call returns without querying.
        // For example, once images and videos have reported the count is 2, so the call returns.
        if (loadLatch != null && loadLatch.getCount() > 0) {
            return;//正在加载中
        }
        // The four counts are images, videos, audio and the combined file query.
        loadLatch = new CountDownLatch(4);
        String[] projection = MediaColumns.SIMPLE_PROJECTION;
        LiveData<ArrayList<ImageColumns>> imagesLiveData = MediaStoreQueries.getImagesLiveData(context, projection, null,
                new MediaSizeFilter(1, -1));
        // observeForever has no lifecycle owner, so these observers stay registered after any
        // screen goes away.
        imagesLiveData.observeForever(imageColumns -> onImagesLoaded(imageColumns));

        LiveData<ArrayList<VideoColumns>> videosData = MediaStoreQueries.getVideosLiveData(context, VideoColumns.SIMPLE_PROJECTION, null,
                new MediaSizeFilter(1, -1));
        videosData.observeForever(videoColumns -> onVideosLoaded(videoColumns));

        LiveData<ArrayList<AudioColumns>> audiosData = MediaStoreQueries.getAudioLiveData(context, AudioColumns.SIMPLE_PROJECTION, null,
                new MediaSizeFilter(1, -1));
        audiosData.observeForever(audioColumns -> onAudioLoaded(audioColumns));

        // The three extension lists are merged so that one files query covers documents, APKs and
        // archives; classifyFiles splits them again.
        String[] extensions;
        List<String> extensionList = new ArrayList<>();
        Collections.addAll(extensionList, FileExtensions.documentExtensions);
        Collections.addAll(extensionList, FileExtensions.apkExtensions);
        Collections.addAll(extensionList, FileExtensions.archiveExtensions);
        extensions = new String[extensionList.size()];
        extensionList.toArray(extensions);

        LiveData<ArrayList<FileColumns>> documentOrApkOrArchieveFilesLiveData = MediaStoreQueries.getFilesLiveData(context,
                projection, null, new AllOfFilter(new DisplayNameFilter(extensions, null),
                        new MediaSizeFilter(1, -1)));
        documentOrApkOrArchieveFilesLiveData.observeForever(fileColumns -> classifyInBackground(fileColumns));
    }

    /**
     * Counts the latch down, publishes the list and stores its size in the shared Stats.
     */
    private void onImagesLoaded(ArrayList<ImageColumns> imageColumns) {
        loadLatch.countDown();
        imagesLiveData.postValue(imageColumns);
        Stats stats = statsLiveData.getValue();
        stats.imageCount = imageColumns.size();
        statsLiveData.postValue(stats);
    }

    private void onVideosLoaded(ArrayList<VideoColumns> vidoeColumns) {
        loadLatch.countDown();
        videosLiveData.postValue(vidoeColumns);
        Stats stats = statsLiveData.getValue();
        stats.videoCount = vidoeColumns.size();
        statsLiveData.postValue(stats);
    }

    private void onAudioLoaded(ArrayList<AudioColumns> audioColumns) {
        loadLatch.countDown();
        audioLiveData.postValue(audioColumns);
        Stats stats = statsLiveData.getValue();
        stats.audioCount = audioColumns.size();
        statsLiveData.postValue(stats);
    }

    private void classifyInBackground(ArrayList<FileColumns> fileColumns) {
        new Thread(() -> {
            classifyFiles(fileColumns);
        }).start();
    }

    /**
     * Each extension is tested as a document, then as an APK, then as an archive, and the first
     * match wins. An entry that matches none of the three is dropped.
     */
    private void classifyFiles(ArrayList<FileColumns> fileColumns) {
        loadLatch.countDown();
        ArrayList<FileColumns> group1 = new ArrayList<>();
        ArrayList<FileColumns> group2 = new ArrayList<>();
        ArrayList<FileColumns> group3 = new ArrayList<>();
        for (FileColumns fileColumn : fileColumns) {
            String extension = FileExtensions.getExtension(fileColumn.getDisplay_name());
            if (FileExtensions.isDocument(extension)) {
                group1.add(fileColumn);
            } else if (FileExtensions.isApk(extension)) {
                group2.add(fileColumn);
            } else if (FileExtensions.isArchive(extension)) {
                group3.add(fileColumn);
            }
        }
        // postValue is used because this runs on the thread started by classifyInBackground.
        group1Files.postValue(group1);
        group2Files.postValue(group2);
        group3Files.postValue(group3);

        // Only the three group counts change; the media counts set by the other callbacks stay as
        // they were.
        Stats stats = statsLiveData.getValue();
        stats.group1Count = group1.size();
        stats.group2Count = group2.size();
        stats.group3Count = group3.size();
        statsLiveData.postValue(stats);
    }
}
