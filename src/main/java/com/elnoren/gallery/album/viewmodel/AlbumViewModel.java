/*
 * Drives the album picker grid. setup supplies the options and a UriHolder whose URIs are the
 * earlier selection and whose callback checks limits. loadFolders asks AlbumLoader for folders;
 * its first result replaces folders, marks stored URIs selected and publishes everything. The
 * folder with bucket id "-1" (found by findCameraFolder) receives new captures and results coming
 * back from preview, and the selection carries 1-based order numbers that are renumbered after
 * each change. Background queries run as JobFactory batch jobs, and all results are published with
 * postValue.
 */
package com.elnoren.gallery.album.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.GalleryHolder;
import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.album.bean.AlbumFolder;
import com.elnoren.gallery.data.MediaMineType;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.UriHolder;

import media.MediaFileUtils;
import app.album.AlbumLoader;
import app.gallery.MediaUtils;
import preview.PreviewResult;
import app.gallery2.AlbumQuery;
import app.gallery.select.SelectionState;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AlbumViewModel extends AndroidViewModel {

    public MediatorLiveData<List<AlbumFolder>> foldersLive = new MediatorLiveData<>();
    public MediatorLiveData<List<Album>> albumsLive = new MediatorLiveData<>();
    public MediatorLiveData<List<Album>> selectedLive = new MediatorLiveData<>();
    // 存放文件夹
    public List<AlbumFolder> folders = new ArrayList<>();
    /**
     * Changed through setCurrentFolder, which also posts its album list to albumsLive.
     */
    public AlbumFolder currentFolder;
    // 存放选中的文件
    public List<Album> selectedAlbums = new ArrayList<>();

    /**
     * Source of the earlier selected URIs and the limit callback; dropped in onCleared.
     */
    public UriHolder selector;

    public AlbumOptions options;

    public boolean ready;

    public AlbumViewModel(@NonNull Application application) {
        super(application);
    }

    public UriHolder getSelector() {
        return selector;
    }

    public boolean isSelectionAllowed(Activity activity, MediaMineType mineType) {
        // Without a callback, every selection is allowed. Otherwise it builds the same
        // SelectionState as the preview model (media type, total count, image count), and a true
        // from checkLimit blocks the selection.
        if (selector == null || selector.callback == null) {
            return true;
        }
        int imageNum = 0;
        for (Album selectedAlbum : selectedAlbums) {
            if (selectedAlbum.getMediaMineType().isImage()) {
                imageNum++;
            }
        }

        SelectionState selectedState = new SelectionState(mineType);
        selectedState.setCount(selectedAlbums.size());
        selectedState.setLimit(imageNum);
        return !selector.callback.checkLimit(activity, options, selectedState);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isCameraShown() {
        // The camera entry shows only when enabled and the current folder is the "-1" folder.
        return options != null && options.useCamera
                && currentFolder != null
                && Objects.equals(currentFolder.getBucketId(), "-1");
    }

    public boolean isCropEnabled() {
        // Cropping is offered only in single-selection mode.
        return options != null
                && options.selectedMaxCount == 1
                && options.cropConfig != null
                && options.cropConfig.supportCrop;
    }

    /**
     * 拍照完成直接拼接成数据
     *
     * @param uri 拍照保存的图片路径
     */
    public void loadAlbumFromUri(Uri uri) {
        if (uri == null) {
            return;
        }
        // The lookup runs off the main thread; uriMode 1 selects MEDIA URIs and any other value
        // selects FILE. Errors are ignored, and a null album is ignored by insertAlbum.
        JobFactory.createBatchJob().submit(new BackgroundWork<Album>() {
            @Override
            public Album doInBackground() {
                return AlbumQuery.loadAlbumByUri(getApplication(), uri, getOptionsOf(AlbumViewModel.this).uriMode == 1 ? AlbumSelector.UriMode.MEDIA : AlbumSelector.UriMode.FILE);
            }
        }).enqueue(new TaskCallback<Album>() {
            @Override
            public void onComplete(Album album) {
                insertAlbumOf(AlbumViewModel.this, album);
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    public void setup(AlbumOptions options, UriHolder selector) {
        this.options = options;
        this.selector = selector;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public final void restoreSelection() {
        // Only albums in the "-1" folder are checked against the stored URIs, so the selection
        // order follows that folder, not the stored URI order.
        if (selector == null || selector.getUris() == null || selector.getUris().isEmpty()) {
            return;
        }
        List<Uri> selectedUris = selector.getUris();
        AlbumFolder cameraFolder = findCameraFolder();
        if (cameraFolder == null || cameraFolder.getAlbumList() == null) {
            return;
        }
        for (Album album : cameraFolder.getAlbumList()) {
            if (selectedUris.contains(album.getUri())) {
                album.setSelected(true);
                selectedAlbums.add(album);
            }
            // Stops scanning once the count of selected albums reaches the number of URIs.
            // Example: 2 URIs, and both match early, so the rest of the folder is skipped.
            if (selectedUris.size() == selectedAlbums.size()) {
                break;
            }
        }
        // 设置选中序号
        for (int i = 0; i < selectedAlbums.size(); i++) {
            Album selectedAlbum = selectedAlbums.get(i);
            selectedAlbum.setSelectedNum(i + 1);
        }
        selectedLive.postValue(selectedAlbums);
    }

    /**
     * 选中/反选文件
     */
    public void toggleSelection(Album current) {
        // current must be non-null. Renumbering after every change keeps the numbers contiguous:
        // with A(1), B(2), C(3), deselecting B leaves A(1), C(2).
        current.setSelected(!current.isSelected());
        if (current.isSelected()) {
            selectedAlbums.add(current);
        } else {
            selectedAlbums.remove(current);
        }
        for (int i = 0; i < selectedAlbums.size(); i++) {
            Album selectedAlbum = selectedAlbums.get(i);
            selectedAlbum.setSelectedNum(i + 1);
        }
        selectedLive.postValue(selectedAlbums);
    }

    /**
     * 预览返回结果过滤
     */
    public void applyPreviewResult(PreviewResult result) {
        // Both folders must have album lists, or the result is ignored. Captures are added to the
        // front of the "-1" folder and, if the current folder is a different one, to it as well,
        // so the capture is not shown twice.
        AlbumFolder cameraFolder = findCameraFolder();
        AlbumFolder currentFolder = getCurrentFolder();
        if (cameraFolder == null || cameraFolder.getAlbumList() == null || currentFolder == null || currentFolder.getAlbumList() == null) {
            return;
        }
        List<Album> cameraAlbums = cameraFolder.getAlbumList();
        // 1. 将预览返回的数据全部加到最近相册
        if (result.getCapturedAlbums() != null && !result.getCapturedAlbums().isEmpty()) {
            cameraAlbums.addAll(0, result.getCapturedAlbums());
            // 将拍照的图片跟当前文件夹比较，如果不一致则增加一次(最近图片则不需要排除了)
            if (!Objects.equals(cameraFolder.getBucketId(), currentFolder.getBucketId())) {
                currentFolder.getAlbumList().addAll(0, result.getCapturedAlbums());
            }
        }
        // 2. 将所有选中的图片全部清除
        for (Album album : cameraAlbums) {
            album.setSelected(false);
            album.setSelectedNum(0);
        }
        // 3. 将返回的uri匹配相册同时加上选中
        JobFactory.createBatchJob().submit(new BackgroundWork<List<Album>>() {
            @Override
            public List<Album> doInBackground() {
                return matchSelected(result, cameraAlbums);
            }
        }).enqueue(new TaskCallback<List<Album>>() {
            @Override
            public void onComplete(List<Album> selected) {
                // Runs after the match: publishes the current folder's list, then replaces the
                // selection contents with the matched albums.
                getAlbumsLiveOf(AlbumViewModel.this).postValue(currentFolder.getAlbumList());
                getSelectedOf(AlbumViewModel.this).clear();
                getSelectedOf(AlbumViewModel.this).addAll(selected);
                getSelectedLiveOf(AlbumViewModel.this).postValue(getSelectedOf(AlbumViewModel.this));
            }

            @Override
            public void onError(Throwable t) {

            }
        });
    }

    /**
     * The output order follows the result's URIs, using the first album that matches each URI; a
     * null URI list gives an empty selection. Each match is set selected, and numbers are assigned
     * 1-based in that order.
     */
    public static List<Album> matchSelected(PreviewResult result, List<Album> albums) {
        List<Album> selected = new ArrayList<>();
        List<Uri> uris = result.getUris();
        if (uris != null) {
            for (Uri uri : uris) {
                for (Album album : albums) {
                    if (Objects.equals(uri, album.getUri())) {
                        album.setSelected(true);
                        selected.add(album);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < selected.size(); i++) {
            Album album = selected.get(i);
            album.setSelectedNum(i + 1);
        }
        return selected;
    }

    /**
     * Static accessors through which the anonymous job callbacks reach this model's fields and
     * methods.
     */
    public static MediatorLiveData<List<Album>> getAlbumsLiveOf(AlbumViewModel model) {
        return model.albumsLive;
    }

    public static List<Album> getSelectedOf(AlbumViewModel model) {
        return model.selectedAlbums;
    }

    public static MediatorLiveData<List<Album>> getSelectedLiveOf(AlbumViewModel model) {
        return model.selectedLive;
    }

    public static void insertAlbumOf(AlbumViewModel model, Album album) {
        model.insertAlbum(album);
    }

    public static AlbumOptions getOptionsOf(AlbumViewModel model) {
        return model.options;
    }

    /**
     * 最大限制判断
     */
    public LiveData<Boolean> checkPickerLimit(Activity activity) {
        // If the loader supplies a LiveData, only its first value is forwarded; otherwise true is
        // posted at once.
        MediatorLiveData<Boolean> mediatorLiveData = new MediatorLiveData<>();
        if (GalleryHolder.getLoader() != null) {
            LiveData<Boolean> liveData = GalleryHolder.getLoader().observeLoading(activity);
            if (liveData != null) {
                mediatorLiveData.addSource(liveData, aBoolean -> onPickerResult(mediatorLiveData, liveData, aBoolean));
                return mediatorLiveData;
            }
        }
        // 未处理的情况直接处理为true
        mediatorLiveData.postValue(true);
        return mediatorLiveData;
    }

    public static void onPickerResult(MediatorLiveData<Boolean> mediatorLiveData, LiveData<Boolean> liveData, Boolean result) {
        // Detaching on the first emission makes the result a single value.
        mediatorLiveData.removeSource(liveData);
        mediatorLiveData.postValue(result);
    }

    public final void insertAlbum(Album album) {
        if (album == null) {
            return;
        }
        // Looks for the album's folder by parent id among the loaded folders, and builds one
        // through AlbumQuery when none matches.
        AlbumFolder targetFolder = null;
        for (AlbumFolder folder : folders) {
            if (Objects.equals(album.getParentId(), folder.getBucketId())) {
                targetFolder = folder;
                break;
            }
        }
        if (targetFolder == null) {
            targetFolder = AlbumQuery.createAlbumFolder(album.getParentId(), album.getParentName());
        }

        AlbumFolder cameraFolder = findCameraFolder();
        // The "-1" folder always gets the album at the front. The target folder gets it too only
        // when it is a different folder. Without a "-1" folder, the album is still selected but
        // added to no folder list.
        if (cameraFolder != null && cameraFolder.getAlbumList() != null) {
            cameraFolder.getAlbumList().add(0, album);
            // 将拍照的图片跟当前文件夹比较，如果不一致则增加一次(最近图片则不需要排除了)
            if (!Objects.equals(targetFolder.getBucketId(), cameraFolder.getBucketId())) {
                targetFolder.getAlbumList().add(0, album);
            }
        }
        if (currentFolder != null) {
            albumsLive.postValue(currentFolder.getAlbumList());
        }

        album.setSelected(true);
        // Numbered before it is appended: with 2 already selected, the new album gets 3.
        album.setSelectedNum(selectedAlbums.size() + 1);
        selectedAlbums.add(album);
        selectedLive.postValue(selectedAlbums);
    }

    public boolean isFileAvailable(Album item) {
        if (item == null || item.getUri() == null) {
            return false;
        }
        return MediaUtils.isUriAccessible(getApplication(), item.getUri());
    }

    public LiveData<Boolean> checkSizeLimitLive(Album item) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // Same rules as the preview model: a compressSize of 0 triggers a background estimate that
        // is then cached, and a failed estimate posts false.
        if (options.videoConfig == null || !options.videoConfig.supportLimitSize) {
            liveData.postValue(true);
        } else {
            if (item.getCompressSize() == 0) {
                new Thread(() -> checkSizeLimit(item, liveData)).start();
            } else {
                liveData.postValue(item.getCompressSize() <= options.videoConfig.maxLimitSize);
            }
        }
        return liveData;
    }
    private void checkSizeLimit(Album item, MutableLiveData<Boolean> liveData) {
        // 获取需要压缩的视频大小
        try {
            item.setCompressSize(MediaFileUtils.getFileSize(getApplication(), item.getUri(), 540));
        } catch (Throwable t) {
            t.printStackTrace();
            liveData.postValue(false);
            return;
        }
        liveData.postValue(item.getCompressSize() <= options.videoConfig.maxLimitSize);
    }


    public void setCurrentFolder(AlbumFolder folder) {
        // A null folder is ignored. Choosing the same folder again keeps its flag and reposts its
        // list.
        if (folder == null) {
            return;
        }
        // The flag on the previous folder is cleared before the newly chosen folder is marked.
        if (this.currentFolder != null && this.currentFolder != folder) {
            this.currentFolder.setSelected(false);
        }
        this.currentFolder = folder;
        this.currentFolder.setSelected(true);
        albumsLive.postValue(this.currentFolder.getAlbumList());
    }

    public void loadFolders() {
        if (options == null) {
            return;
        }
        AlbumLoader albumLoader = AlbumLoader.getInstance();
        // The folder LiveData is attached as a source, and onFoldersLoaded detaches it after its
        // first value. Without options set by setup, nothing loads.
        LiveData<List<AlbumFolder>> foldersLive = albumLoader.loadAlbumFolders(getApplication(), options.selectMode
                , options.uriMode == 1 ? AlbumSelector.UriMode.MEDIA : AlbumSelector.UriMode.FILE, options.imageTypes);
        this.foldersLive.addSource(foldersLive, albumFolders -> onFoldersLoaded(foldersLive, albumFolders));
    }

    private void onFoldersLoaded(LiveData<List<AlbumFolder>> liveData, List<AlbumFolder> albumFolders) {
        // Removing the source first handles only one load. The selection is restored before
        // folders are posted, so the selection list is filled by the time folder observers run.
        foldersLive.removeSource(liveData);
        folders.clear();
        if (albumFolders != null) {
            folders.addAll(albumFolders);
        }
        // 恢复已选中的文件
        restoreSelection();
        foldersLive.postValue(folders);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        selector = null;
    }

    public List<AlbumFolder> getFolders() {
        return folders;
    }

    public LiveData<List<AlbumFolder>> getFoldersLive() {
        return foldersLive;
    }

    public List<Album> getFolderAlbums() {
        // Returns a copy, so callers can change it without touching the folder's own list.
        List<Album> allAlbums = new ArrayList<>();
        if (currentFolder != null && currentFolder.getAlbumList() != null) {
            allAlbums.addAll(currentFolder.getAlbumList());
        }
        return allAlbums;
    }

    public LiveData<List<Album>> getAlbumsLive() {
        return albumsLive;
    }

    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }
    public List<Album> getSelectedCopy() {
        // A snapshot; getSelectedAlbums returns the live list that toggles change.
        return new ArrayList<>(selectedAlbums);
    }
    public LiveData<List<Album>> getSelectedLive() {
        return selectedLive;
    }

    public long getSelectedSize() {
        // Sums the sizes of all selected albums, unlike the preview model, which returns only the
        // current item's size.
        long size = 0;
        for (Album album : selectedAlbums) {
            size += album.getSize();
        }
        return size;
    }

    public final AlbumFolder findCameraFolder() {
        // Returns the first folder with bucket id "-1", or null before folders have loaded.
        for (AlbumFolder folder : folders) {
            if ("-1".equals(folder.getBucketId())) {
                return folder;
            }
        }
        return null;
    }

    public AlbumFolder getCurrentFolder() {
        return currentFolder;
    }

    public AlbumOptions getOptions() {
        return options;
    }

    public List<Uri> getSelectedUris() {
        List<Uri> uris = new ArrayList<>();
        for (Album selectedAlbum : selectedAlbums) {
            uris.add(selectedAlbum.getUri());
        }
        return uris;
    }
}
