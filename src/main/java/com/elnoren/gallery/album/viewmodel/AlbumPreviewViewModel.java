/*
 * Keeps the state of a media preview screen. init takes the options and an AlbumListState session;
 * loadAlbums then copies the session's full list and filtered list into allAlbums and
 * selectedAlbums and publishes both through LiveData. While the user pages through, the model
 * tracks currentIndex, the original-size flag and selection toggles, and it splices in photos
 * taken from the preview through addCapturedUri. dispatchResult packs the selected URIs, the flag
 * and the captured albums into a PreviewResult for the session's loader. init has to run first,
 * because most methods read session or albumOptions.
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

import com.elnoren.gallery.album.bean.Album;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.gallery.internal.AlbumListState;

import media.MediaFileUtils;
import app.gallery.MediaUtils;
import preview.PreviewResult;
import app.gallery.select.SelectionState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 预览界面
 */
public class AlbumPreviewViewModel extends AndroidViewModel {

    // 所有图片列表
    public MediatorLiveData<List<Album>> albumListLive = new MediatorLiveData<>();
    // 选中图片列表
    public MediatorLiveData<List<Album>> selectedLive = new MediatorLiveData<>();
    // 所有图片列表
    public List<Album> allAlbums = new ArrayList<>();
    // 选中图片列表
    public List<Album> selectedAlbums = new ArrayList<>();

    // 拍照得到的图片列表
    public List<Album> previewAlbums = new ArrayList<>();

    /**
     * Set only by init; canSelect and checkSizeLimitLive dereference it without a null check.
     */
    public AlbumOptions albumOptions;
    // 当前预览位置
    public int currentIndex;
    // 是否展示原图
    public boolean showOriginal;
    // 缓存相册会话
    public AlbumListState session;

    public AlbumPreviewViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * 初始化参数
     */
    public void init(AlbumOptions options, AlbumListState session) {
        this.albumOptions = options;
        this.session = session;

        // Starting position and original-size flag both come from the session, so session must be
        // non-null here.
        currentIndex = session.getPosition();
        showOriginal = session.isLoaded();
    }


    /**
     * 加载已选择的图片
     */
    public final void reloadSelected() {
        // Clears the list and refills it in place, so the same list instance is posted each time
        // and observers also see later in-place edits such as toggleSelect.
        selectedAlbums.clear();
        if (session.getFilteredAlbums() != null) {
            selectedAlbums.addAll(session.getFilteredAlbums());
        }
        selectedLive.postValue(selectedAlbums);
    }

    /**
     * 加载全部图片
     */
    public void loadAlbums() {
        // Before init or after onCleared there is no session, and the lists keep whatever they
        // held before.
        if (session == null) {
            return;
        }

        allAlbums.clear();
        if (session.getAlbums() != null) {
            allAlbums.addAll(session.getAlbums());
        }
        albumListLive.postValue(allAlbums);
        // 初始化选中图片列表
        reloadSelected();
    }

    /**
     * 全部图片数据
     */
    public LiveData<List<Album>> getAlbumListLive() {
        return albumListLive;
    }

    public int indexOfAlbum(Album currentItem) {
        if (currentItem != null) {
            // Matches by Album equality, while indexOfSelected matches by URI; a miss returns -1,
            // which getAlbumAt turns into null.
            return allAlbums.indexOf(currentItem);
        }
        return -1;
    }

    public long getSelectedSize() {
        // Returns the size of the album at currentIndex only, not the sum of the selection; it is
        // 0 when the index is out of range.
        Album album = getAlbumAt(getCurrentIndex());
        if (album != null) {
            return album.getSize();
        }
        return 0L;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int indexOfSelected(Album current) {
        if (current == null) {
            return -1;
        }
        for (int i = 0; i < selectedAlbums.size(); i++) {
            Album album = selectedAlbums.get(i);
            // Comparing by URI lets a different Album instance for the same file count as
            // selected, which addCapturedUri relies on to find the camera item.
            if (Objects.equals(album.getUri(), current.getUri())) {
                return i;
            }
        }
        return -1;
    }

    public List<Album> getSelectedAlbums() {
        return selectedAlbums;
    }

    public LiveData<List<Album>> getSelectedLive() {
        return selectedLive;
    }

    public List<Uri> getSelectedUris() {
        List<Uri> uris = new ArrayList<>();
        for (Album selectedAlbum : selectedAlbums) {
            uris.add(selectedAlbum.getUri());
        }
        return uris;
    }

    public boolean canSelect(Album item) {
        // Only images can be selected. An item that is already selected returns true so it can
        // always be toggled off. A positive image cap takes precedence: with selectedImageMaxCount
        // 3 and 3 selected the result is false; with 0 the general selectedMaxCount applies.
        if (item == null || !item.getMediaMineType().isImage()) {
            return false;
        }
        if (item.isSelected()) {
            return true;
        }
        int selectNum = selectedAlbums.size();
        if (albumOptions.selectedImageMaxCount > 0) {
            return selectNum < albumOptions.selectedImageMaxCount;
        } else {
            return selectNum < albumOptions.selectedMaxCount;
        }
    }

    public Album getAlbumAt(int index) {
        // Out-of-range indexes, including -1, yield null instead of throwing, so callers only need
        // a null check.
        if (index < 0 || index >= allAlbums.size()) {
            return null;
        }
        return allAlbums.get(index);
    }

    public boolean isFileAvailable(Album item) {
        if (item == null || item.getUri() == null) {
            return false;
        }
        return MediaUtils.isUriAccessible(getApplication(), item.getUri());
    }

    public void toggleSelect(Album current) {
        if (current == null) {
            return;
        }
        // Flips the flag first and then adds or removes based on the new value; remove relies on
        // Album equality.
        current.setSelected(!current.isSelected());
        if (current.isSelected()) {
            selectedAlbums.add(current);
        } else {
            selectedAlbums.remove(current);
        }
        selectedLive.postValue(selectedAlbums);
    }

    @Override
    public void onCleared() {
        super.onCleared();
        // Afterwards loadAlbums returns early, dispatchResult skips the loader and
        // hasSelectableFiles reports false.
        session = null;
    }

    public void setCurrentIndex(int position) {
        this.currentIndex = position;
    }

    public void dispatchResult(int action) {
        List<Uri> uris = getSelectedUris();
        // 如果result为空则更具当前的index返回对应的uri
        if (action == 1 && uris.isEmpty()) {
            Album current = getAlbumAt(currentIndex);
            if (current != null) {
                uris.add(current.getUri());
            }
        }
        PreviewResult result = new PreviewResult();
        result.setUris(uris);
        result.setChooseOriginal(showOriginal);
        // 获取拍照的图片添加到预览队列中
        result.setCapturedAlbums(new ArrayList<>(previewAlbums));
        // With no session or loader, the result is built and then dropped.
        if (session != null && session.loader != null) {
            session.loader.onResult(result, action);
        }
    }

    public boolean checkSelectionLimit(Activity activity, Album currentItem) {
        if (session == null || session.sortConfig == null) {
            return true;
        }
        // Counts the images in the selection. The state carries the current item's media type, the
        // total selected count and that image count, and checkLimit returning true means blocked.
        // With no session or sortConfig, everything is allowed.
        int imageNum = 0;
        for (Album selectedAlbum : selectedAlbums) {
            if (selectedAlbum.getMediaMineType().isImage()) {
                imageNum++;
            }
        }

        SelectionState selectedState = new SelectionState(currentItem.getMediaMineType());
        selectedState.setCount(selectedAlbums.size());
        selectedState.setLimit(imageNum);
        return !session.sortConfig.checkLimit(activity, albumOptions, selectedState);
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public boolean hasSelectableFiles() {
        return session != null && session.getFilteredAlbums() != null && !session.getFilteredAlbums().isEmpty();
    }

    public LiveData<Boolean> checkSizeLimitLive(Album item) {
        MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        // A compressSize of 0 means not yet computed, so it is computed once on a new thread and
        // cached on the Album; afterwards it is compared directly. Example: a cached value of 12
        // against a limit of 10 posts false.
        if (albumOptions.videoConfig == null || !albumOptions.videoConfig.supportLimitSize) {
            liveData.postValue(true);
        } else {
            if (item.getCompressSize() == 0) {
                new Thread(() -> checkSizeLimit(item, liveData)).start();
            } else {
                liveData.postValue(item.getCompressSize() <= albumOptions.videoConfig.maxLimitSize);
            }
        }
        return liveData;
    }

    private void checkSizeLimit(Album item, MutableLiveData<Boolean> liveData) {
        // 获取需要压缩的视频大小
        try {
            // The estimate is for a 540 target. If it throws, the video is reported as over the
            // limit.
            item.setCompressSize(MediaFileUtils.getFileSize(getApplication(), item.getUri(), 540));
        } catch (Throwable t) {
            t.printStackTrace();
            // A failed size estimate counts as over the limit.
            liveData.postValue(false);
            return;
        }
        liveData.postValue(item.getCompressSize() <= albumOptions.videoConfig.maxLimitSize);
    }

    /**
     * 拍照完成拼接图片
     */
    public void addCapturedUri(Uri uri) {
        if (uri == null) {
            return;
        }
        // The album at currentIndex acts as the template for the capture's media type and as the
        // slot to insert before. The capture takes that index in allAlbums and pushes the template
        // one place right.
        int index = getCurrentIndex();
        Album cameraFlagAlbum = getAlbumAt(index);
        if (cameraFlagAlbum == null) {
            return;
        }
        Album captured = new Album("");
        captured.setUri(uri);
        captured.setDateTaken(System.currentTimeMillis());
        captured.setMediaMineType(cameraFlagAlbum.getMediaMineType());
        captured.setSelected(true);
        // Newest capture first; dispatchResult hands these on as captured albums.
        previewAlbums.add(0, captured);
        allAlbums.add(index, captured);
        // If the template item was selected, the capture takes its place in the selection order;
        // otherwise the capture is appended.
        int selectedIndex = indexOfSelected(cameraFlagAlbum);
        if (selectedIndex >= 0) {
            selectedAlbums.remove(selectedIndex);
            selectedAlbums.add(selectedIndex, captured);
        } else {
            selectedAlbums.add(captured);
        }
        albumListLive.postValue(allAlbums);
        selectedLive.postValue(selectedAlbums);
    }

}
