/*
 * Implements ImageActions for opening the album gallery, launching the image editor, showing an
 * image popup and uploading temporary files. openImagePreview gives the editor an output path next
 * to the source file. parseFilePath reads a result intent and returns the saved path only when it
 * reports an edit and the file exists. uploadFileToCloud turns a content URI or an existing file
 * path into a Uri and uploads it with upload type "temp".
 */
package com.elnoren.mobile.librarys.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import bitmap.ImageNameGenerator;
import app.callbacks.ImageActions;
import app.imageeditor.ImageEditorLauncher;
import app.listener.PlaybackCallback;
import app.util4.HashUtil;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.dalnetia.UploadCallback;
import com.elnoren.mobile.dalnetia.upload.CloudUploadConfig;
import com.elnoren.mobile.dalnetia.upload.CloudUploader;
import com.elnoren.mobile.group.ui.AlbumGalleryActivity;
import com.elnoren.mobile.main.branch.ShareSettingsManager;
import com.elnoren.mobile.note.AttachmentShareHelper;
import com.gartetor.util.StringUtils3;

import java.io.File;

public class MediaNavigatorImpl implements ImageActions {
    @Override
    public void openShareEditor(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        activity = fragment != null ? fragment.getActivity() : activity;
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, AlbumGalleryActivity.class);
        if (args != null) {
            intent.putExtras(args);
        }
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * Turns a file-scheme string into a filesystem path and names the output from a hash of
     * ImageNameGenerator.nextName(), with .png for outputFormat 1 and .jpg otherwise, in the same
     * folder. For example, /sdcard/a/img.jpg becomes /sdcard/a/<hash>.png. A missing source file
     * returns without launching.
     */
    @Override
    public void openImagePreview(Activity activity, Fragment fragment, String mImagePath, int outputFormat, int position, int requestCode) {
        if (mImagePath.startsWith("file")) {
            Uri imagePath = Uri.parse(mImagePath);
            if (imagePath == null) {
                return;
            }
            mImagePath = imagePath.getPath();
        }
        File imageFile = new File(mImagePath);
        if (!imageFile.exists()) {
            return;
        }
        String imageName = imageFile.getName();
        String newImageNmae = HashUtil.hash(ImageNameGenerator.nextName());
        if (outputFormat == 1) {
            newImageNmae = newImageNmae + ".png";
        } else {
            newImageNmae = newImageNmae + ".jpg";
        }
        // The host is resolved only after the file checks; with a fragment, the fragment's context
        // builds the intent, and when both are null nothing starts.
        activity = fragment != null ? fragment.getActivity() : activity;
        String outputPath = mImagePath.replace(imageName, newImageNmae);

        EditorParams params = new EditorParams();
        params.setImageUri(Uri.fromFile(imageFile));
        params.setOutputPath(outputPath);
        params.setOutputType(outputFormat);
        // ShareSettingsManager.isUserHintShown for this activity decides whether the edited image
        // is inserted into the gallery.
        boolean insertGallery = ShareSettingsManager.getInstance().isUserHintShown(activity);
        params.setInsertGallery(insertGallery);
        if (fragment != null) {
            fragment.startActivityForResult(ImageEditorLauncher.createIntent(fragment.getContext(), params), requestCode);
        } else if (activity != null) {
            activity.startActivityForResult(ImageEditorLauncher.createIntent(activity, params), requestCode);
        }
    }

    @Override
    public PopupWindow createImagePopup(View rootView, String imageHtml, String path, int y, boolean isEdit, Context context, PlaybackCallback listener) {
        return AttachmentShareHelper.showImagePopup(rootView, imageHtml, path, y, isEdit, context, listener);
    }

    @Override
    public void uploadFileToCloud(String path, UploadCallback uploadFileToCloudListener) {
        // Each early exit reports null to a non-null callback, so an unusable path still produces
        // one callback.
        if (StringUtils3.isEmpty(path)) {
            if (uploadFileToCloudListener != null) {
                uploadFileToCloudListener.onResult(null);
            }
            return;
        }
        CloudUploadConfig config = new CloudUploadConfig();
        config.putRequestParams("uploadtype", "temp");
        Uri fileUri = null;
        if (path.startsWith("content://")) {
            fileUri = Uri.parse(path);
        } else {
            File file = new File(path);
            if (!file.exists()) {
                if (uploadFileToCloudListener != null) {
                    uploadFileToCloudListener.onResult(null);
                }
                return;
            }
            fileUri = Uri.fromFile(file);
        }
        if (fileUri == null) {
            if (uploadFileToCloudListener != null) {
                uploadFileToCloudListener.onResult(null);
            }
            return;
        }
        CloudUploader.getInstance().uploadWithConfig(fileUri, config, uploadFileToCloudListener);
    }

    @Override
    public String parseFilePath(Intent data) {
        if (null == data) {
            return null;
        }
        String filepath = data.getStringExtra("save_file_path");
        boolean isEdit = data.getBooleanExtra("image_is_edit", false);
        if (isEdit && !StringUtils3.isEmpty(filepath)) {
            File file = new File(filepath);
            if (file.exists()) {
                return filepath;
            }
        }
        return null;
    }
}
