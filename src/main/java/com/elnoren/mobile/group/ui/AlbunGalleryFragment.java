/*
 * Shows one album image in the inherited image viewer. initArguments reads an AlbumItem and the
 * view mode, offset and total count, resolves a URL Glide or the viewer can load, and sets the
 * inherited URLs and preview config. It then sets the toolbar visibilities and loads the image.
 * Delete clicks go to an optional OnDeleteListener, and edits are also reported to the hosting
 * AlbumGalleryActivity.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.elnoren.android.file.UriFile;
import com.elnoren.mobile.common.CommonConstants;
import com.gartetor.common.AlbumItem;
import com.gartetor.common.PreviewConfig;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import resource.cache.CacheFileUtil;

import java.io.File;

public class AlbunGalleryFragment extends TopicImageViewerFragment {
    public final static String ARG_IMAGE_ITEM = "imageItem";
    public final static String ARG_OFFSET = "offset";
    public final static String ARG_TOTAL_COUNT = "totalCount";
    public final static String ARG_CAN_CHECK_ORI_IMG = "canCheckOriImg";

    /**
     * The caller fills the bundle with the ARG_ keys and the view-mode key that initArguments
     * reads.
     */
    public static AlbunGalleryFragment newInstance4(Bundle bundle) {
        AlbunGalleryFragment fragment = new AlbunGalleryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onDeleteClicked() {
        // A delete click does nothing while no listener is set.
        if (deleteListener != null) {
            deleteListener.onDelete();
        }
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public OnDeleteListener deleteListener;

        public void setDeleteListener(OnDeleteListener deleteListener){
            this.deleteListener = deleteListener;
        }

    @Override
    public void initArguments() {
        Bundle mArguments = getArguments();
        // Without arguments or an item the method returns early, leaving the inherited fields
        // unset and no image loaded.
        if (mArguments == null) {
            return;
        }
        AlbumItem item = mArguments.getParcelable(ARG_IMAGE_ITEM);
        if (item == null) {
            return;
        }

        viewMode = mArguments.getInt(CommonConstants.KEY_VIEW_MODE);
        position = mArguments.getInt(ARG_OFFSET);
        totalCount = mArguments.getInt(ARG_TOTAL_COUNT);

        String imagePath;
        if (item.isFromServer()) {
            imagePath = CacheFileUtil.getImagePath(item.getMediaUrl());
            if (!StringUtils3.isEmpty(imagePath)) {
                File file = new File(imagePath);
                if (file.exists()) {
                    imagePath = "file://" + imagePath;
                } else {
                    imagePath = item.getMediaUrl();
                }
            }
        } else {
            Uri uri = Uri.parse(item.getMediaPath());
            if (UriFile.isMediaUri(uri) || UriFile.isFileUri(uri)) {
                imagePath = uri.toString();
            } else {
                imagePath = "file://" + item.getMediaPath();
            }
        }

        if (StringUtils3.isBlank(imagePath)) {
            return;
        }
        thumbnailUrl = buildThumbnailUrl(imagePath);
        // The original URL is set to the thumbnail URL, so both refer to the same image.
        originalUrl = thumbnailUrl;
        previewConfig = item.getConfig();
        if (previewConfig == null) {
            previewConfig = new PreviewConfig();
        }

        // loadingBar must already be non-null here, since it is hidden before anything is loaded.
        loadingBar.setVisibility(View.GONE);
        updateEditVisibility();
        updateDeleteVisibility();
        // Sharing is always hidden for album images.
        setShareVisibility(View.GONE);
        updateReviewVisibility();
        updateSaveVisibility();
        // Runs last, after the URLs and preview config are set.
        loadOriginalImage();

    }

    @Override
    public void findViews(View rootView) {
        super.findViews(rootView);
    }

    @Override
    public void replaceImage(String newFilePath, int position) {
        // The superclass replaces the image first; the activity is then told only if it is still
        // alive and is an AlbumGalleryActivity.
        super.replaceImage(newFilePath, position);

        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()
                && activity instanceof AlbumGalleryActivity) {
            ((AlbumGalleryActivity) activity).onImageEdited(newFilePath, position);
        }
    }
}
