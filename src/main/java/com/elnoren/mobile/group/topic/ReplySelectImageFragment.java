/*
 * Shows the media chosen for a reply as a horizontal strip and drives their uploads. Picks arrive
 * in onActivityResult from the album picker, the camera screen or the image preview. They become
 * AlbumItem objects in selectedImages, and displayItems mirrors that list for the adapter plus a
 * trailing add tile, or holds placeholder tiles when nothing is selected. Images upload through
 * AlbumUploader and report to uploadListener, matched by media path; videos become
 * UploadAttachment objects queued on ChatAttachmentManager and report to the UploadCallback
 * methods, matched by id. After each change, refreshState passes the count to the
 * ImageSelectListener and resyncs the count and tip views.
 */
package com.elnoren.mobile.group.topic;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.Transformations;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.internal.AlbumOptions;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.Attachment;
import com.elnoren.mobile.attachment.bean.UploadAttachment;
import com.elnoren.mobile.attachment.model.AttVideo;
import com.elnoren.mobile.chat.manager.ChatAttachmentManager;
import com.elnoren.mobile.chat.manager.VoiceCallManager;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.group.ui.SelectedImageAdapter;
import com.elnoren.mobile.util.ObjectSerializer;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.ImageLoader2;
import com.gartetor.util.StringUtils3;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

import attachment2.AttachmentOpener;
import attachment2.UploadCallback;
import app.upload.FileTypeUtil;
import app.upload.VideoAttachmentFactory;
import app.gallery.select.SelectionChecker;
import app.gallery.select.SelectionState;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.note.upload.AlbumUploader;

/**
 * The host context must be a LifecycleOwner, because picker and camera results are observed on it.
 * The ImageSelectListener must supply a FragmentActivity before any video can be added. The
 * fragment registers for video upload callbacks in setAdapterListener and unregisters in onDetach.
 */
public class ReplySelectImageFragment extends BaseFragment implements UploadCallback {
    public static final String TAG = "ReplySelectImageFragment";
    /**
     * Request codes passed to startActivityForResult; onActivityResult routes on them, so they
     * must stay distinct from each other.
     */
    public static final int REQUEST_ALBUM = 0xF001;
    public static final int REQUEST_CAMERA = 0xF002;
    public static final int REQUEST_PREVIEW = 0xF003;
    /**
     * Argument key read in readArguments and launchAlbum; the value FROM_GROUP raises both the
     * total limit and the per-pick limit to 20.
     */
    public static final String EXTRA_FROM = "from";
    public static final String FROM_GROUP = "from_group";
    public static Executor EXECUTOR = ThreadPools.newExecutor(40);


    public Handler handler = new Handler();
    /**
     * The chosen media in display order. While it is non-empty, displayItems holds the same items
     * at the same indexes, followed by at most addItem. This is what lets removeItemAt,
     * removePictures, onUploadFailed and the preview result remove one index from both lists.
     */
    public ArrayList<AlbumItem> selectedImages = new ArrayList<>();

    /**
     * Backing list handed to SelectedImageAdapter in initAdapter; it is changed in place and the
     * adapter notified, never replaced. With an empty selection it holds galleryItem,
     * takePhotoItem and, unless isFromMain, voiceInputItem.
     */
    public ArrayList<AlbumItem> displayItems = new ArrayList<>();

    public RecyclerView recyclerView;
    public TextView selectedCountView;
    public TextView selectTipView;

    public Context context;
    public SelectedImageAdapter adapter;
    public ArrayList<AlbumItem> historyImages;
    /**
     * Total items allowed. Stays 20 unless readArguments finds no from value, which lowers it to
     * 9. Every add path compares getSelectedCount against it, and it decides whether addItem is
     * shown.
     */
    public int maxCount = 20;
    /**
     * Upper bound for one picker or camera session; launchAlbum raises it to 20 for group replies.
     * The pick size used is the smaller of this and the slots left under maxCount.
     */
    public int maxPerPick = 9;

    /**
     * Sentinel tiles told apart by their select-type ordinal. They are only ever put into
     * displayItems, never into selectedImages, and are found there with contains and remove.
     */
    public AlbumItem addItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_ADD.ordinal());
    public AlbumItem galleryItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_GALLERY.ordinal());
    public AlbumItem takePhotoItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_TAKE_PHOTO.ordinal());
    public AlbumItem voiceInputItem = new AlbumItem(AlbumItem.SELECT_TYPE.SELECT_TYPE_VOICE_INPUT.ordinal());
    /**
     * Read from the arguments and passed to launchAlbum as it is.
     */
    public int canChooseOriginalImg;
    /**
     * 0 by default and 2 when isFromMain; launchAlbum maps 0 to select mode 0 and any other value
     * to mode 2.
     */
    public int chooseType;
    /**
     * Switches the toast and tip texts between image-only and image-and-video wording. When false,
     * the empty state also gets the voice input tile and hides the count and tip views.
     */
    public boolean isFromMain;
    /**
     * Host callbacks; may be null. With no listener, video adds are dropped and the camera opens
     * with the restricted status.
     */
    public ImageSelectListener listener;


    public View rootView;

    /**
     * Converts loaded files into picture or video items, setting media type, the original-upload
     * flag and the URI string as mediaPath. Files that are neither image nor video are skipped, so
     * the result can be shorter than the input; an empty input gives an empty list.
     */
    public static List<AlbumItem> toAlbumItems(boolean isOriginal, List<UriFile> uriFiles){
        List<AlbumItem> albumItems = new ArrayList<>();
        for (UriFile uriFile: uriFiles){
            AlbumItem albumItem = null;
            if(FileTypeUtil.isImageFile(uriFile)) {
                albumItem = new AlbumItem();
                albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal());
                albumItem.setUploadOriginal(isOriginal);
                albumItem.setMediaPath(uriFile.getUri().toString());
            } else if(FileTypeUtil.isVideoFile(uriFile)){
                albumItem = new AlbumItem();
                albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                albumItem.setUploadOriginal(isOriginal);
                albumItem.setMediaPath(uriFile.getUri().toString());
            }
            if(albumItem!=null){
                albumItems.add(albumItem);
            }
        }
        return albumItems;
    }

    /**
     * The arguments are read later by readArguments: historyImages, canChooseOriginalImg,
     * isFromMain and EXTRA_FROM.
     */
    public static ReplySelectImageFragment newInstance(Bundle args) {
        ReplySelectImageFragment fragment = new ReplySelectImageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds a video upload for an item, either new from setItems and appendItems or a retry from
     * onRetryClick. It runs as three async steps: load the URI into a UriFile, build the
     * UploadAttachment on a background job, then on completion update or insert the item and queue
     * the upload.
     */
    public final void addVideoToUpload(final AlbumItem albumItem) {
        if (albumItem == null || StringUtils3.isEmpty(albumItem.getMediaPath())) {
            return;
        }
        // All later changes go to this deep copy, so the item passed in is left as it is until the
        // copy is added or matched.
        final AlbumItem copy = ObjectSerializer.deepCopy(albumItem);
        // A path that names an existing file becomes a file URI; anything else is parsed as a URI
        // string, such as the URI text that toAlbumItems stores.
        File tempFile = new File(copy.getMediaPath());
        Uri uri;
        if(!tempFile.exists()){
            uri = Uri.parse(copy.getMediaPath());
        } else {
             uri = Uri.fromFile(tempFile);
        }
        // Keeping an existing id is what makes a retry work: resetItemUpload finds the item
        // already selected by this id, and the upload callbacks also match on id.
        final String uuid = StringUtils3.isEmpty(copy.getId()) ? UUID.randomUUID().toString() : copy.getId();
        FragmentActivity activity = null;
        // Without a listener, activity stays null and the next check ends the method; a host that
        // is not a FragmentActivity ends it here. In both cases nothing is added.
        if (listener != null) {
            Activity hostActivity = listener.getHostActivity();
            if (!(hostActivity instanceof FragmentActivity)) {
                LogFacade.createWriter().w(TAG,"add2VideoUploadUtils activity instanceof failed,return");
                return;
            }
            activity = (FragmentActivity) hostActivity;
        }
        if (activity == null) {
            LogFacade.createWriter().w(TAG,"add2VideoUploadUtils activity is null");
            return;
        }
        final FragmentActivity finalActivity = activity;

        // The observer is bound to the host activity's lifecycle, so the chain does not go on for
        // a destroyed host.
        createVideoLiveData(uri,activity).observe(activity, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable final UriFile uriFile) {
                // A null file, for example from a null URI in createVideoLiveData, ends the chain
                // with no item added.
                if(uriFile==null){
                    return;
                }
                JobFactory.createBatchJob().submit(new BackgroundWork<UploadAttachment>() {
                    @Override
                    public UploadAttachment doInBackground() {
                        // Runs off the main thread. The callbacks below find this item only if the
                        // attachment's id equals uuid, which is also set on the copy.
                        return VideoAttachmentFactory.createVideoAttachment(AppLifecycleManager.getInstance().getApplication(), uriFile, uuid, CommonConstants.FROM_REPLY);
                    }
                }).enqueueWithLifecycle(finalActivity, new TaskCallback<UploadAttachment>() {
                    @Override
                    public void onComplete(UploadAttachment result) {
                        // A null result, or one without video metadata, is dropped with no UI
                        // change; errors reach the empty onError.
                        if (result != null && result.getAttachment() != null && result.getAttachment().getAtt_video() != null) {
                            AttVideo attVideo = result.getAttachment().getAtt_video();
                            copy.setFileTitle(attVideo.getFileTitle());
                            copy.setDuration(attVideo.getVideoLength());
                            copy.setWidth(attVideo.getVideoWidth());
                            copy.setHeight(attVideo.getVideoHeight());
                            copy.setSuffix(attVideo.getType());
                            copy.setThumbPath(attVideo.getCoverUrl());
                            copy.setSize(attVideo.getFileLength());
                            copy.setId(uuid);
                            // Status 0 is the same value that onUploadStarted and onUploadCanceled
                            // set.
                            copy.setUploadStatus(0);
                            Application application = AppLifecycleManager.getInstance().getApplication();
                            // Checked with the application context before any list or view is
                            // touched.
                            if (ImageLoader2.isActivityDestroyed(application)) {
                                return;
                            }

                            // A retry resets the existing item to status 0 and queues the upload
                            // again, without adding a second copy to the lists.
                            if (resetItemUpload(copy)) {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                                ChatAttachmentManager.getInstance(application).enqueuePending(result);
                                return;
                            }

                            // The placeholder tiles and the add tile are removed first, so the new
                            // item lands right after the other selected items; addItem goes back
                            // on the end only while the count is below maxCount.
                            if (displayItems.contains(galleryItem)) {
                                displayItems.remove(galleryItem);
                            }
                            if (displayItems.contains(takePhotoItem)) {
                                displayItems.remove(takePhotoItem);
                            }
                            if (displayItems.contains(voiceInputItem)) {
                                displayItems.remove(voiceInputItem);
                            }
                            if (displayItems.contains(addItem)) {
                                displayItems.remove(addItem);
                            }
                            // Unlike appendItem, this path adds the item without first checking
                            // maxCount.
                            selectedImages.add(copy);
                            displayItems.add(copy);
                            ChatAttachmentManager.getInstance(application).enqueuePending(result);
                            // Example: with maxCount 9, adding the ninth item makes the size 9,
                            // which is not below 9, so the add tile stays off.
                            if (selectedImages.size() < maxCount) {
                                displayItems.add(addItem);
                            }
                            // refreshState returns true only when the fragment is no longer added;
                            // the scroll is skipped then.
                            if(refreshState()){
                                return;
                            }
                            scrollToBottom(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

            }
        });
    }


    /**
     * Adds one picked image and queues its upload alone. uploadUris calls it once per item, so the
     * limit check repeats per item: a batch that overflows maxCount adds items up to the limit,
     * then shows the toast for each remaining one.
     */
    public void appendItem(AlbumItem albumItem) {
        // 数据处理
        if (getSelectedCount() >= maxCount) {
            // The toast wording follows isFromMain, the same choice made in launchAlbum and
            // launchCamera.
            if (isFromMain) {
                CxToast.makeText(context, "亲，您添加的图片或视频数量已经达到限制了哦~").show();
            } else {
                CxToast.makeText(context, "亲，您添加的图片数量已经达到限制了哦~").show();
            }
            return;
        }

        selectedImages.add(albumItem);
        // displayItems is rebuilt from selectedImages instead of appended to, which also drops any
        // placeholder tiles left from the empty state.
        displayItems.clear();
        displayItems.addAll(selectedImages);
        if (getSelectedCount() < maxCount) {
            displayItems.add(addItem);
        }

        // AlbumUploader reports back to uploadListener, which finds the item in selectedImages by
        // mediaPath.
        ArrayList<AlbumItem> unUpload_imgs = new ArrayList<>();
        unUpload_imgs.add(albumItem);
        uploadPendingImages(unUpload_imgs);

        // 更新显示和UI
        if(refreshState()){
            return;
        }
        // scrollToBottom also calls notifyDataSetChanged, so this path notifies the adapter twice.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            // 滚动到最新添加的图片位置
            scrollToBottom(adapter);
        }
    }

    /**
     * Loads a list into an emptied selection without refreshing the count views or scrolling.
     * initAdapter calls it with the history items and rebuilds displayItems itself afterwards.
     * Videos with a path are added later and asynchronously by addVideoToUpload, so they end up
     * after the images from the same call.
     */
    public void setItems(List<AlbumItem> imgs) {
        selectedImages.clear();
        displayItems.clear();
        // Both lists were just cleared, so this copies nothing and displayItems starts empty.
        displayItems.addAll(selectedImages);
        List<AlbumItem> unUpload_imgs = new ArrayList<>();
        if (imgs == null || imgs.isEmpty()) {
        } else {
            for (AlbumItem item : imgs) {
                // A video without a path is taken as already uploaded and marked status 3. That is
                // the state onUploadPaused leaves an item in after it clears the path.
                if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                    if (StringUtils3.isEmpty(item.getMediaPath())) {
                        if (displayItems.contains(addItem)) {
                            displayItems.remove(addItem);
                        }

                        item.setUploadStatus(3);
                        selectedImages.add(item);
                        displayItems.add(item);
                    } else {
                        addVideoToUpload(item);
                    }
                } else {
                    if (displayItems.contains(addItem)) {
                        displayItems.remove(addItem);
                    }
                    // An image with a local path is shown and, if it has no remote URL yet, queued
                    // for upload. One with only a URL is shown as it is. One with neither is
                    // dropped.
                    if (!StringUtils3.isEmpty(item.getMediaPath())) {
                        selectedImages.add(item);
                        displayItems.add(item);
                        if (StringUtils3.isEmpty(item.getMediaUrl())) {
                            unUpload_imgs.add(item);
                        }
                    } else if (!StringUtils3.isEmpty(item.getMediaUrl())) {
                        selectedImages.add(item);
                        displayItems.add(item);
                    }
                }
            }
        }

        // All pending images go to the uploader as one batch after the loop.
        if (!unUpload_imgs.isEmpty()) {
            uploadPendingImages(unUpload_imgs);
        }
        // Removing and then re-adding leaves exactly one add tile, at the end, and only while the
        // count is below maxCount.
        if (displayItems.contains(addItem)) {
            displayItems.remove(addItem);
        }
        if (selectedImages.size() < maxCount) {
            displayItems.add(addItem);
        }

    }

    /**
     * Uses the same per-item rules as setItems, but keeps the current selection unless clearPics
     * is true, then refreshes the count views and scrolls to the last tile. Album and preview
     * results call it with clearPics false.
     */
    public void appendItems(boolean clearPics, List<AlbumItem> imgs) {
        if (clearPics) {
            selectedImages.clear();
        }
        // Rebuilding from selectedImages drops the placeholder tiles and the old add tile before
        // the new items are appended.
        displayItems.clear();
        displayItems.addAll(selectedImages);
        List<AlbumItem> unUpload_imgs = new ArrayList<>();
        if (imgs == null || imgs.isEmpty()) {
        } else {
            for (AlbumItem item : imgs) {
                if (item.getMediaType() == AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()) {
                    if(StringUtils3.isEmpty(item.getMediaPath())){
                        if (displayItems.contains(addItem)) {
                            displayItems.remove(addItem);
                        }

                        item.setUploadStatus(3);
                        selectedImages.add(item);
                        displayItems.add(item);
                    } else {
                        addVideoToUpload(item);
                    }
                } else {
                    if (displayItems.contains(addItem)) {
                        displayItems.remove(addItem);
                    }
                    if (!StringUtils3.isEmpty(item.getMediaPath())) {
                        selectedImages.add(item);
                        displayItems.add(item);
                        if (StringUtils3.isEmpty(item.getMediaUrl())) {
                            unUpload_imgs.add(item);
                        }
                    } else if (!StringUtils3.isEmpty(item.getMediaUrl())) {
                        selectedImages.add(item);
                        displayItems.add(item);
                    }
                }
            }
        }

        if (!unUpload_imgs.isEmpty()) {
            uploadPendingImages(unUpload_imgs);
        }
        if (displayItems.contains(addItem)) {
            displayItems.remove(addItem);
        }
        if (selectedImages.size() < maxCount) {
            displayItems.add(addItem);
        }
        if(refreshState()){
            return;
        }
        scrollToBottom(adapter);
    }


    /**
     * Empties both lists; because the count is then zero, refreshState refills displayItems with
     * the placeholder tiles. adapter must already exist here.
     */
    public void clearItems() {
        selectedImages.clear();
        displayItems.clear();
        if(refreshState()){
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Removes every picture and keeps videos. It walks backwards so that removals do not shift
     * indexes still to be visited. It removes the same index from displayItems, relying on both
     * lists sharing indexes for selected items.
     */
    public void removePictures() {
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (int i = selectedImages.size() - 1; i >= 0; --i) {
                if (selectedImages.get(i).getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                    selectedImages.remove(i);
                    displayItems.remove(i);
                }
            }
        }
        if(refreshState()){
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Sets the edit, option and replace flags to 1 in every selected item's preview config,
     * creating a config when there is none. openGallery calls it before passing the pictures to
     * the preview screen.
     */
    public final void applyPreviewConfig() {
        if (selectedImages != null && !selectedImages.isEmpty()) {
            for (AlbumItem ai : selectedImages) {
                PreviewConfig previewConfig = ai.getConfig();
                if (previewConfig == null) {
                    previewConfig = new PreviewConfig();
                }

                previewConfig.setEdit(1);
                previewConfig.setShowOpt(1);
                previewConfig.setReplace(1);
                ai.setConfig(previewConfig);
            }
        }

    }

    /**
     * Builds a video attachment from an item so that AttachmentOpener can show it. An item with no
     * mediaPath is treated as uploaded and referenced by its id, which onUploadPaused sets from
     * the server object id. Otherwise the local path is used with an empty object id. Returns null
     * for a null item.
     */
    public final Attachment toAttachment(AlbumItem albumItem) {
        if (albumItem == null) {
            return null;
        }
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(29);
        AttVideo attVideo = new AttVideo();
        attVideo.setFileLength(albumItem.getSize());
        attVideo.setType(albumItem.getSuffix());
        attVideo.setCoverUrl(albumItem.getThumbPath());
        attVideo.setCreateTime(System.currentTimeMillis());
        attVideo.setVideoHeight(albumItem.getHeight());
        attVideo.setVideoWidth(albumItem.getWidth());
        attVideo.setResid(albumItem.getOtherTag());
        attVideo.setFileTitle(albumItem.getFileTitle());
        if (StringUtils3.isEmpty(albumItem.getMediaPath())) {
            attVideo.setObjectId2(albumItem.getId());
        } else {
            attVideo.setObjectId2("");
            attVideo.setFile_path(albumItem.getMediaPath());
        }
        attachment.setAtt_video(attVideo);
        return attachment;
    }


    /**
     * Turns picked URIs into AlbumItems through the UriFile loader; the mapping runs once the
     * returned LiveData is observed. Null or empty input gets a LiveData that posts an empty list,
     * which the album result handler treats as removing all pictures.
     */
    public final LiveData<List<AlbumItem>> loadUriItems(final List<Uri> uris,final boolean isOriginal) {
        if (context == null) {
            // Falls back to the application context when called before onAttach has stored one.
            context = AppLifecycleManager.getInstance().getApplication();
        }
        if(uris==null || uris.isEmpty()){
            MutableLiveData<List<AlbumItem>> liveData = new MutableLiveData<>();
            liveData.postValue(new ArrayList<AlbumItem>());
            return liveData;
        }
        return Transformations.map(UriFile.factory().getLoader().loadFiles(context, uris), (List<UriFile> sourceList) -> {
            return toAlbumItems(isOriginal,sourceList);
        });

    }

    /**
     * Wraps the single-file load in a LiveData the caller owns and relays each value with
     * postValue. The inner observer is bound to the given activity, so relaying stops when that
     * activity is destroyed. A null URI posts null at once.
     */
    public final LiveData<UriFile> createVideoLiveData(Uri videoUri, FragmentActivity activity) {
        if (context == null) {
            context = AppLifecycleManager.getInstance().getApplication();
        }
        final MutableLiveData<UriFile> liveData = new MutableLiveData<>();
        if(videoUri==null){
            liveData.postValue(null);
            return liveData;
        }
        UriFile.factory().getLoader().loadFile(context,videoUri).observe(activity, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                liveData.postValue(uriFile);
            }
        });
        return liveData;
    }

    public final void handleVideoUri(Uri videoUri) {
        uploadVideoUri(videoUri);
    }

    /**
     * Adds a video recorded with the camera. Unlike addVideoToUpload, it always makes a new random
     * id and a new item, and makes no retry check. Without a FragmentActivity from the listener it
     * returns without a message.
     */
    public final void uploadVideoUri(final Uri videoUri) {
        if (videoUri == null) {
            return;
        }
        FragmentActivity activity = null;
        final String uuid = UUID.randomUUID().toString();
        if (listener != null) {
            Activity hostActivity = listener.getHostActivity();
            if (!(hostActivity instanceof FragmentActivity)) {
                return;
            }
            activity = (FragmentActivity) hostActivity;
        }
        if (activity == null) {
            return;
        }

        final FragmentActivity finalActivity = activity;
        createVideoLiveData(videoUri,activity).observe(activity, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable final UriFile uriFile) {
                if(uriFile==null){
                    return;
                }
                JobFactory.createBatchJob().submit(new BackgroundWork<UploadAttachment>() {
                    @Override
                    public UploadAttachment doInBackground() {
                        return VideoAttachmentFactory.createVideoAttachment(AppLifecycleManager.getInstance().getApplication(), uriFile, uuid, CommonConstants.FROM_REPLY);
                    }
                }).enqueueWithLifecycle(finalActivity, new TaskCallback<UploadAttachment>() {
                    @Override
                    public void onComplete(UploadAttachment result) {
                        if (result != null && result.getAttachment() != null && result.getAttachment().getAtt_video() != null) {
                            AttVideo attVideo = result.getAttachment().getAtt_video();
                            // The new item takes its path and metadata from the attachment built
                            // in the background; progress starts at 0, so the first nonzero
                            // onUploadProgress value redraws it.
                            AlbumItem albumItem = new AlbumItem();
                            albumItem.setMediaType(AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal());
                            albumItem.setMediaPath(attVideo.getFile_path());
                            albumItem.setFileTitle(attVideo.getFileTitle());
                            albumItem.setDuration(attVideo.getVideoLength());
                            albumItem.setWidth(attVideo.getVideoWidth());
                            albumItem.setHeight(attVideo.getVideoHeight());
                            albumItem.setSuffix(attVideo.getType());
                            albumItem.setThumbPath(attVideo.getCoverUrl());
                            albumItem.setSize(attVideo.getFileLength());
                            albumItem.setId(uuid);
                            albumItem.setUploadStatus(0);
                            albumItem.setProgress(0);
                            Application application = AppLifecycleManager.getInstance().getApplication();
                            if (ImageLoader2.isActivityDestroyed(application)) {
                                return;
                            }

                            if (displayItems.contains(galleryItem)) {
                                displayItems.remove(galleryItem);
                            }
                            if (displayItems.contains(takePhotoItem)) {
                                displayItems.remove(takePhotoItem);
                            }
                            if (displayItems.contains(voiceInputItem)) {
                                displayItems.remove(voiceInputItem);
                            }
                            if (displayItems.contains(addItem)) {
                                displayItems.remove(addItem);
                            }
                            // The item is in both lists before the upload is queued, so it is
                            // already present when ChatAttachmentManager reports on that id.
                            selectedImages.add(albumItem);
                            displayItems.add(albumItem);
                            ChatAttachmentManager.getInstance(application).enqueuePending(result);
                            if (selectedImages.size() < maxCount) {
                                displayItems.add(addItem);
                            }
                            if(refreshState()){
                                return;
                            }
                            scrollToBottom(adapter);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            }
        });
    }

    /**
     * Deletes the item at an adapter position. Positions at or past selectedImages.size(), such as
     * the add tile's, are ignored. The same index is removed from displayItems, and the add tile
     * is added back if missing, since a removal always leaves room under maxCount. When the last
     * item goes, refreshState swaps in the placeholder tiles.
     */
    public final void removeItemAt(int position) {
        if (position < 0 || position >= selectedImages.size() || position == -1) {
            return;
        }
        selectedImages.remove(position);

        displayItems.remove(position);
        if (!displayItems.contains(addItem)) {
            displayItems.add(addItem);
        }

        if(refreshState()){
            return;
        }
        adapter.notifyDataSetChanged();
    }


    /**
     * Counts selected media only, never the placeholder or add tiles.
     */
    public int getSelectedCount() {
        return selectedImages.size();
    }

    /**
     * Returns the live list, not a copy; a caller's changes reach the adapter's data without
     * notifying it.
     */
    public ArrayList<AlbumItem> getSelectedImages() {
        return selectedImages;
    }

    /**
     * Needs initView to have run first. The history items are loaded, then displayItems is rebuilt
     * from whatever setItems left in selectedImages. Videos with a path may still be loading at
     * this point and are appended later by addVideoToUpload.
     */
    public final void initAdapter() {
        selectedCountView.setVisibility(View.VISIBLE);
        selectTipView.setVisibility(View.VISIBLE);
        if (historyImages != null && !historyImages.isEmpty()) {
            setItems(historyImages);
            historyImages.clear();
        }

        displayItems.clear();
        if (selectedImages.isEmpty()) {
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);

            if (!isFromMain) {
                displayItems.add(voiceInputItem);
                // In the empty state outside the main entry the count and tip views are hidden;
                // refreshState shows them again once something is selected.
                selectedCountView.setVisibility(View.INVISIBLE);
                selectTipView.setVisibility(View.INVISIBLE);
            }
        } else {
            displayItems.addAll(selectedImages);
            if (selectedImages.size() < maxCount) {
                displayItems.add(addItem);

            }
        }
        // scrollToBottom casts the layout manager to LinearLayoutManager, so this type must be
        // kept.
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        adapter = new SelectedImageAdapter(context, displayItems);
        recyclerView.setAdapter(adapter);
        scrollToBottom(adapter);
    }

    /**
     * Wires tile actions to the picker, camera, preview, delete and upload retry, then registers
     * this fragment for video upload callbacks. It uses adapter, so it must run after initAdapter.
     */
    public final void setAdapterListener() {
        adapter.setListener(new SelectedImageAdapter.OnImageActionListener() {
            @Override
            public void onGalleryClick() {
                // 打开相册
                launchAlbum(getActivity(), ReplySelectImageFragment.this,canChooseOriginalImg,chooseType);
            }

            @Override
            public void onTakePhotoClick() {
                // 拍摄
                launchCamera(getActivity(), ReplySelectImageFragment.this, false);
            }

            // Pictures open in the gallery preview; videos, and any item that is not a picture,
            // open through the attachment viewer.
            @Override
            public void onImageClick(SelectedImageAdapter.ImageViewHolder holder) {
                // 预览
                if(holder.item!=null&&holder.item.getMediaType()==AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()){
                    openGallery(holder.item);
                }else{
                    openAttachment(holder.item);
                }
            }

            // getAdapterPosition can be NO_POSITION, which is -1 and is rejected by removeItemAt.
            @Override
            public void onDeleteClick(SelectedImageAdapter.ImageViewHolder holder) {
                // 删除
                removeItemAt(holder.getAdapterPosition());
            }

            @Override
            public void onAddClick() {
                showPopup();
            }

            @Override
            public void onVoiceClick() {
                if (listener != null) {
                    listener.onVoiceRecord();
                }
            }

            // Videos restart through addVideoToUpload, which keeps the item's id so the existing
            // item is reset instead of duplicated; everything else is queued again with
            // AlbumUploader.
            @Override
            public void onRetryClick(SelectedImageAdapter.ImageViewHolder holder) {
                if(holder.item!=null&&holder.item.getMediaType()==AlbumItem.MEDIATYPE.TYPE_VIDEO.ordinal()){
                    addVideoToUpload(holder.item);
                }else {
                    List<AlbumItem> list = new ArrayList<AlbumItem>();
                    list.add(holder.item);
                    uploadPendingImages(list);
                }
            }

            @Override
            public void onVoiceInputClick() {
                if (listener != null) {
                    listener.onVoiceInput();
                }
            }
        });

        // 监听上传状态
        ChatAttachmentManager.getInstance(context).addListener(this);

    }

    /**
     * Reads the fragment arguments into fields. Returns false when there are none, and
     * onCreateView then returns no view. maxCount becomes 9 when there is no from value and 20 for
     * FROM_GROUP; any other value leaves it unchanged.
     */
    public final boolean readArguments() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            return false;
        }
        historyImages = arguments.getParcelableArrayList("historyImages");
        canChooseOriginalImg = arguments.getInt("canChooseOriginalImg");
        isFromMain = arguments.getBoolean("isFromMain", false);
        // chooseType picks the album select mode in launchAlbum: 0 here, 2 for the main entry
        // point.
        chooseType = 0;
        if (isFromMain == true) {
            chooseType = 2;
        }
        String from = arguments.getString(EXTRA_FROM);
        if (StringUtils3.isEmpty(from)) {
            maxCount = 9;
        } else {
            if (from.equals(FROM_GROUP)) {
                maxCount = 20;
            }
        }
        if (historyImages == null) {
            historyImages = new ArrayList<>();
        }
        return true;
    }

    /**
     * When an item with the same id is already selected, it is reset to status 0 and true is
     * returned. Ids are compared with StringUtils3.isEqual, so the retry path in addVideoToUpload
     * depends on the copy keeping its original id.
     */
    public final boolean resetItemUpload(AlbumItem attachment) {
        if (selectedImages == null || selectedImages.isEmpty()) {
            return false;
        }
        for (AlbumItem it : selectedImages) {
            if (StringUtils3.isEqual(attachment.getId(), it.getId())) {
                it.setUploadStatus(0);
                return true;
            }
        }
        return false;
    }


    /**
     * Opens the album picker for the slots left. Example: maxCount 20, 15 selected and maxPerPick
     * 9 give maxPick 5; with 5 selected it is min(15, 9) = 9. A full selection shows the toast and
     * returns before the picker opens.
     */
    public void launchAlbum(Activity activity, Fragment fragment, int canChooseOriginalImg, int chooseType) {

        Bundle arguments = getArguments();
        if (arguments != null) {
            String from = arguments.getString(EXTRA_FROM);
            if (!StringUtils3.isEmpty(from)) {
                if (from.equals(FROM_GROUP)) {
                    // This raises the per-pick bound for the rest of the fragment's life, so it
                    // also affects later launchCamera calls.
                    maxPerPick = 20;
                }
            }
        }
        int maxPick = (maxCount - getSelectedCount()) < maxPerPick ? (maxCount
				- getSelectedCount()) : maxPerPick;
        if (getSelectedCount() >= maxCount) {
            if (isFromMain) {
                CxToast.makeText(context, "亲，您添加的图片或视频数量已经达到限制了哦~").show();
            } else {
                CxToast.makeText(context, "亲，您添加的图片数量已经达到限制了哦~").show();
            }
            return;
        }
        // Select mode 0 when chooseType is 0, mode 2 for any other value.
        int uri_mode = 0;
        if (chooseType == 0) {
            uri_mode = 0;
        } else {
            uri_mode = 2;
        }
        // A final copy for the checker, which refuses further selection in the picker once its
        // count reaches this limit.
        final int limit = maxPick;
        AlbumSelector.newBuilder()
                .selectMode(uri_mode)
                .selectedImageMaxCount(maxPick)
                .imageLoader(new SelectionChecker() {
                    @Override
                    public boolean checkLimit(Activity host, AlbumOptions option, SelectionState info) {
                        if (info.getCount() >= limit) {
                            CxToast.makeText(host, "亲，您添加的图片或视频数量已经达到限制了哦~").show();
                            return true;
                        }

                        return false;
                    }
                })
                .supportChooseOriginal(true)
                .selectedMaxCount(maxPick)
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(fragment, REQUEST_ALBUM);
    }


    /**
     * 预览
     */
    public final void openAttachment(AlbumItem albumItem) {
        // toAttachment always builds a video attachment, whatever the item's media type.
        Attachment attachment = toAttachment(albumItem);
        if (attachment != null) {
            AttachmentOpener.openAttachment(context, attachment);
        }

    }

    /**
     * Opens the preview screen with the pictures only, and the position is counted among pictures.
     * Example: selectedImages is [video, A, B] and B is tapped; B is at index 2 with one video
     * before it, so the position is 2 - 1 = 1. If the item is not found, the position stays 0.
     */
    public final void openGallery(AlbumItem albumItem) {
        Intent intent = new Intent();
        intent.setClass(context, AlbumGalleryActivity.class);
        ArrayList<AlbumItem> albums = new ArrayList<>();
        // The flags are set on the selected items themselves before they are put into the intent.
        applyPreviewConfig();
        int position = 0;
        if (selectedImages != null) {
            int selected_position=0;
            int hide_count = 0;
            for(int index = 0 ;index <  selectedImages.size() ;index++ ){
                AlbumItem temp = selectedImages.get(index);
                if(temp.getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()){
                    albums.add(temp);
                    if(temp.equals(albumItem)){
                        selected_position =  index - hide_count;
                        position = selected_position;
                    }
                }else{
                    hide_count = hide_count + 1;
                }
            }
        }
        // The result comes back under the same key and is handled in onActivityResult under
        // REQUEST_PREVIEW, where it replaces all pictures.
        intent.putExtra("selectedBmp", albums);
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_PREVIEW);
    }

    /**
     * Shows count/max and picks the tip text by whether the limit is reached and by isFromMain;
     * skipped when the fragment is not added.
     */
    public final void updateCountText() {
        if (!isAdded()) {
            return;
        }
        selectedCountView.setText(getSelectedCount() + "/" + maxCount);

        if (getSelectedCount() >= maxCount) {
            if(isFromMain){
                selectTipView.setText(R.string.topic_body_select_image_can_not_select_image_and_video);
            }else{
                selectTipView.setText(R.string.topic_body_select_image_can_not_select_image);
            }
        } else {
            if(isFromMain){
                selectTipView.setText(R.string.topic_body_select_image_can_select_image_and_video);
            }else{
                selectTipView.setText(R.string.topic_body_select_image_can_select_image);
            }
        }
    }

    /**
     * Notifies the whole data set, then scrolls to the last tile, first with scrollToPosition and
     * then with scrollToPositionWithOffset at offset 0 so that tile is aligned to the start edge.
     */
    public final void scrollToBottom(SelectedImageAdapter adapter) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        // 尝试滚动到底部
        int lastPosition = adapter.getItemCount() - 1;
        recyclerView.scrollToPosition(lastPosition);
        // 再次确保滚动到最后一个item
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(lastPosition, 0);
    }

    /**
     * Every image upload from this fragment reports to the single uploadListener below.
     */
    public final void uploadPendingImages(List<AlbumItem> unUpload_imgs) {
        AlbumUploader.getInstance().enqueue(unUpload_imgs, uploadListener);
    }

    /**
     * Receives AlbumUploader events. Items are matched by mediaPath against selectedImages and the
     * row at the matching index is redrawn; the status fields are set on the item the uploader
     * passes in.
     */
    public AlbumUploader.UploadListener uploadListener = new AlbumUploader.UploadListener() {
        // On success the item gets status 3 and its remote URL; setItems and appendItems do not
        // queue an item that carries a URL.
        @Override
        public void onReady(AlbumItem albumItem,String fullPath) {
            if (albumItem == null) {
                return;
            }
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem it = selectedImages.get(i);
                if (StringUtils3.isEqual(albumItem.getMediaPath(), it.getMediaPath())) {
                    albumItem.setUploadStatus(3);
                    albumItem.setMediaUrl(fullPath);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }
        // A starting upload resets status and progress to 0.
        @Override
        public void onStart(AlbumItem albumItem) {
            if (albumItem == null) {
                return;
            }
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem it = selectedImages.get(i);
                if (StringUtils3.isEqual(albumItem.getMediaPath(), it.getMediaPath())) {
                    albumItem.setUploadStatus(0);
                    albumItem.setProgress(0);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                }
            }
        }

        // Removes a skipped item from both lists by equality rather than by index, then puts the
        // add tile back at the end while below maxCount.
        @Override
        public void onSkipped(AlbumItem albumItem) {
            if (albumItem == null) {
                return;
            }
            selectedImages.remove(albumItem);
            displayItems.remove(albumItem);
            if (displayItems.contains(addItem)) {
                displayItems.remove(addItem);
            }
            if (selectedImages.size() < maxCount) {
                displayItems.add(addItem);
            }
            if(refreshState()){
                return;
            }
            scrollToBottom(adapter);
        }

        // Marks status 2 and redraws the row; unlike onSkipped, the item stays in both lists.
        @Override
        public void onFailed(AlbumItem albumItem) {
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem it = selectedImages.get(i);
                if (StringUtils3.isEqual(albumItem.getMediaPath(), it.getMediaPath())) {
                    albumItem.setUploadStatus(2);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }

                }
            }
        }

        // Progress is the truncated integer percentage: 512 of 2048 bytes gives 25. If it equals
        // the stored progress, the method returns without a redraw, which keeps unchanged
        // percentages from redrawing the row. Status becomes 1.
        @Override
        public void onProgress(AlbumItem albumItem, long currentBytes, long totalBytes) {
            if (albumItem == null) {
                return;
            }
            if (selectedImages == null || selectedImages.isEmpty()) {
                return;
            }
            for (int i = 0; i < selectedImages.size(); i++) {
                AlbumItem it = selectedImages.get(i);
                if (StringUtils3.isEqual(albumItem.getMediaPath(), it.getMediaPath())) {
                    int progress = (int) (currentBytes * 1.0 / totalBytes * 100.0);
                    if (progress == albumItem.getProgress()) {
                        return;
                    }
                    albumItem.setProgress(progress);
                    albumItem.setUploadStatus(1);
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }

                }
            }
        }
    };

    /**
     * Returns no view when there are no arguments. Order matters: the views are found before
     * initAdapter uses them, the adapter exists before setAdapterListener, and the count text is
     * set last.
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (!readArguments()) {
            return null;
        }

        // Inflated with a null parent, so the layout's root layout parameters are not applied from
        // a container.
        rootView = inflater.inflate(R.layout.fragment_reply_select_img, null, false);
        initView(rootView);
        initAdapter();
        setAdapterListener();
        updateCountText();
        return rootView;
    }

    /**
     * Animation durations are set to 0 and change animations are turned off, so the frequent
     * notifyItemChanged and notifyDataSetChanged calls during uploads redraw rows without fades or
     * moves.
     */
    public final void initView(View view) {
        recyclerView = view.findViewById(R.id.rvSelectedImage);
        selectedCountView = view.findViewById(R.id.tvSelectedCount);
        selectTipView = view.findViewById(R.id.tvSelectTip);
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator())
                .setSupportsChangeAnimations(false);
    }

    /**
     * Shows a full-screen focusable popup offering the camera or the album. Tapping the container
     * or Cancel dismisses it, each choice dismisses it before launching, and the preview row is
     * hidden. The popup is registered with PopupManager after it is shown.
     */
    public final void showPopup() {
        View popView = LayoutInflater.from(context).inflate(R.layout.pw_group_avatar_options, null);
        final PopupWindow popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(com.gartetor.R.style.popup_window);
        popView.findViewById(R.id.viewContainer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        popupWindow.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);
        //打开popuwindow
        TextView btnTakePhoto = (TextView) popView.findViewById(R.id.btnTakePhoto);
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                //拍照
                launchCamera(getActivity(), ReplySelectImageFragment.this, false);
            }
        });
        TextView btnSelectImage = (TextView) popView.findViewById(R.id.btnSelectImage);
        btnSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                //选择照片
                launchAlbum(getActivity(), ReplySelectImageFragment.this,canChooseOriginalImg,chooseType);
            }
        });
        LinearLayout llPreview = (LinearLayout) popView.findViewById(R.id.llPreview);
        llPreview.setVisibility(View.GONE);
        TextView btnCancel = (TextView) popView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Opens the camera screen for up to maxPick items, computed as in launchAlbum. Returns early
     * when the activity or fragment is missing, the fragment is not added, or the limit is already
     * reached.
     */
    public void launchCamera(Activity activity, Fragment fragment, boolean isRecoding) {
        if (activity == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        if (getSelectedCount() >= maxCount) {
            if (isFromMain) {
                CxToast.makeText(context, "亲，您添加的图片或视频数量已经达到限制了哦~").show();
            } else {
                CxToast.makeText(context, "亲，您添加的图片数量已经达到限制了哦~").show();
            }
            return;
        }
        // Example: maxCount 9, 7 selected and maxPerPick 9 give min(2, 9) = 2.
        int maxPick = (maxCount - getSelectedCount()) < maxPerPick ? (maxCount
				- getSelectedCount()) : maxPerPick;
        JCameraConfig.JCameraConfigBuilder builder = new JCameraConfig.JCameraConfigBuilder();
        builder.withMaxImage(maxPick);
        builder.withVideoNeedCompress(true);
        builder.withStatus(260);
        // The status starts at 260 and the first matching branch sets 257: no listener or
        // canTakePhoto false, then an active voice call, then recording. The last two also attach
        // a message for the user.
        if (listener == null || !listener.canTakePhoto()) {
            builder.withStatus(257);
        } else if (VoiceCallManager.hasInstance()) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在语音通话，请稍后再试");
        } else if (isRecoding) {
            builder.withStatus(257);
            builder.withSingleOptMessage("正在录音，请稍后再试");
        }
        Bundle bundle = new Bundle();
        bundle.putParcelable("JCameraConfig", builder.build());
        Intent intent = new Intent(activity, JCameraActivity.class);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, REQUEST_CAMERA);
    }
    /**
     * Reports the count to the listener even when the fragment is not added, and returns true in
     * that case so callers skip view work. Otherwise it updates the count text and, at zero items,
     * replaces displayItems with the placeholder tiles; it does not notify the adapter itself.
     */
    public final boolean refreshState(){
        if(listener!=null) {
            listener.onCountChanged(getSelectedCount());
        }
        if(!isAdded()) {
            return true;
        }
        updateCountText();
        if(getSelectedCount()==0) {
            displayItems.clear();
            // Runs only at zero items; for the main entry the voice tile is left out and the views
            // stay visible below.
            displayItems.add(galleryItem);
            displayItems.add(takePhotoItem);
            if(!isFromMain){
                displayItems.add(voiceInputItem);
                selectTipView.setVisibility(View.INVISIBLE);
                selectedCountView.setVisibility(View.INVISIBLE);
                return false;
            }

        }
        // These two lines run in every other case, so the views are visible whenever the empty
        // state above did not hide them.
        selectTipView.setVisibility(View.VISIBLE);
        selectedCountView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * The methods from here on are video callbacks from ChatAttachmentManager, matched to selected
     * items by id; events without video metadata are ignored. A started upload sets status 0 and
     * redraws everything.
     */
    @Override
    public void onUploadStarted(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            AlbumItem it = selectedImages.get(i);
            if (StringUtils3.isEqual(it.getId(), attachment.getId())) {
                it.setUploadStatus(0);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Uses the same percentage and skip-if-unchanged rule as uploadListener.onProgress, but with
     * int byte counts; status becomes 1.
     */
    @Override
    public void onUploadProgress(UploadAttachment attachment, int currentBytes, int totalBytes) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            AlbumItem it = selectedImages.get(i);
            if (StringUtils3.isEqual(it.getId(), attachment.getId())) {
                int progress = (int) (currentBytes * 1.0 / totalBytes * 100.0);
                if (progress == it.getProgress()) {
                    return;
                }
                it.setProgress(progress);
                it.setUploadStatus(1);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * A cancel resets status and progress to 0, the same state addVideoToUpload sets before
     * queuing.
     */
    @Override
    public void onUploadCanceled(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            AlbumItem it = selectedImages.get(i);
            if (StringUtils3.isEqual(it.getId(), attachment.getId())) {
                it.setUploadStatus(0);
                it.setProgress(0);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }

                return;
            }
        }
    }

    /**
     * Copies the server-side video fields onto the item, replaces its id with the object id and
     * clears mediaPath, then sets status 3 and progress 100. From then on, toAttachment refers to
     * the video by that id, and setItems treats it as uploaded.
     */
    @Override
    public void onUploadPaused(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            AlbumItem it = selectedImages.get(i);
            if (StringUtils3.isEqual(it.getId(), attachment.getId())) {
                AttVideo atts = attachment.getAttachment().getAtt_video();
                it.setId(atts.getObjectId2());
                it.setSuffix(atts.getType());
                it.setOtherTag(atts.getResid());
                it.setThumbPath(atts.getCoverUrl());
                it.setSize(atts.getFileLength());
                it.setDuration(atts.getVideoLength());
                it.setWidth(atts.getVideoWidth());
                it.setHeight(atts.getVideoHeight());
                it.setMediaPath(null);
                it.setUploadStatus(3);
                it.setProgress(100);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }

                return;
            }
        }
    }

    /**
     * A failed video is removed from both lists at the same index and the whole adapter is
     * redrawn.
     */
    @Override
    public void onUploadFailed(UploadAttachment attachment) {
        if (attachment == null || attachment.getAttachment() == null || attachment.getAttachment().getAtt_video() == null) {
            return;
        }

        if (selectedImages == null || selectedImages.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedImages.size(); i++) {
            AlbumItem it = selectedImages.get(i);
            if (StringUtils3.isEqual(it.getId(), attachment.getId())) {
                selectedImages.remove(i);
                displayItems.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * Routes results by request code. Camera results carry image URIs for optMode 1 or one video
     * URI for optMode 2. Album results are loaded and appended. Preview results replace all
     * pictures with the returned ones.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                JCameraResult jCameraResult = data.getParcelableExtra("data");
                if (jCameraResult != null) {
                    // Image URIs are added one by one through uploadUris; a video goes through
                    // handleVideoUri to uploadVideoUri.
                    int optMode = jCameraResult.getOptMode();
                    if (optMode == 1) {
                        List<Uri> imaUris = jCameraResult.getImageUris();
                        if(imaUris!=null && !imaUris.isEmpty()){
                            uploadUris(imaUris);
                        }
                    } else if (optMode == 2) {
                        Uri uri = jCameraResult.getVideoUri();
                        handleVideoUri(uri);
                    }
                }
            }


        } else if (requestCode == REQUEST_ALBUM) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            AlbumResult result = AlbumSelector.getResult(data);
            if(result==null || result.getSelectedList()==null){
                return;
            }
            // The observer is bound to the host context, which must be a LifecycleOwner for this
            // cast. An empty loaded list, including one where no URI was an image or a video,
            // removes all pictures.
            loadUriItems(result.getSelectedList(),result.isChooseOriginal()).observe((LifecycleOwner) context, new Observer<List<AlbumItem>>() {
                @Override
                public void onChanged(@Nullable List<AlbumItem> items) {
                    if (items == null || items.isEmpty()) {
                        removePictures();
                        return;
                    }
                    appendItems(false,items)  ;
                }
            });

        } else if (requestCode == REQUEST_PREVIEW) {
            if (data == null || resultCode != Activity.RESULT_OK) {
                return;
            }
            List<AlbumItem> data2 = (ArrayList<AlbumItem>) data.getSerializableExtra("selectedBmp");
            if(data2==null || data2.isEmpty()){
                removePictures();
                return;
            }
            // Pictures are removed backwards from both lists at the same index and videos are
            // kept; the returned list is then appended after the videos.
            if (selectedImages != null && !selectedImages.isEmpty()) {
                for (int i = selectedImages.size() - 1; i >= 0; --i) {
                    if (selectedImages.get(i).getMediaType() == AlbumItem.MEDIATYPE.TYPE_PICTURE.ordinal()) {
                        selectedImages.remove(i);
                        displayItems.remove(i);
                    }
                }
            }
            appendItems(false,data2)  ;

        }
        return;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for toasts and adapter creation, and as the LifecycleOwner for the result
        // observers.
        this.context = context;
    }
    /**
     * Unregisters from ChatAttachmentManager with the same context that setAdapterListener used to
     * register.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // 移除监听
        ChatAttachmentManager.getInstance(context).removeListener(this);
    }

    public void setListener(ImageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Loads camera image URIs as non-original items and adds each through appendItem, so each one
     * is limit-checked and uploaded alone.
     */
    public final void uploadUris(List<Uri> imaUris) {
        loadUriItems(imaUris,false).observe((LifecycleOwner) context, new Observer<List<AlbumItem>>() {
            @Override
            public void onChanged(@Nullable List<AlbumItem> items) {
                for(AlbumItem item : items){
                    appendItem(item);
                }
            }
        });
    }

    /**
     * Host callbacks. getHostActivity must return a FragmentActivity before a video can be added.
     * canTakePhoto returning false restricts the camera. onCountChanged is called from every
     * refreshState. onVoiceRecord and onVoiceInput are forwarded from the tiles.
     */
    public interface ImageSelectListener {

        void onVideoSelected(Uri videoPath);

        boolean canTakePhoto();

        void onCountChanged(int count);

        Activity getHostActivity();

        public void onVoiceRecord();

        public void onVoiceInput();
    }

}
