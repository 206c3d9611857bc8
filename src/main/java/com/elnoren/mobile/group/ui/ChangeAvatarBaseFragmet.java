package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.group.widget.ChoosePopup;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;

/**
 * A screen that lets the user change a picture (a group's avatar, a banner): the take-photo /
 * album menu, then, in crop mode, the crop screen at the aspect the screen sets; the picture the
 * user ends with is handed to onAvatarSelected.
 */
public class ChangeAvatarBaseFragmet extends BaseFragment {
    public static final int REQUEST_PICK_PHOTO = 0xF1A1;
    public static final int REQUEST_TAKE_PHOTO = 0xF1A2;
    public static final int REQUEST_CROP_PHOTO = 0xF1A3;
    /** 1: the chosen picture is cropped first. */
    public static final int SELECT_MODE_CROP = 1;

    public Activity activity;
    public int selectMode;
    public int cropAspectX = 1;
    public int cropAspectY = 1;
    public Uri cameraUri;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    public void setSelectMode(int selectMode) {
        this.selectMode = selectMode;
    }

    /** Opens the take-photo / album menu; currentUrl is the picture shown now. */
    public void showPhotoSelector(String currentUrl) {
        if (activity == null || getView() == null) {
            return;
        }
        ChoosePopup popup = new ChoosePopup(activity);
        popup.setListener(new ChoosePopup.ChooseListener() {
            @Override
            public void onCamera() {
                File file = new File(ImageCropHelper.getImageCacheDir(), System.currentTimeMillis() + ".jpg");
                cameraUri = Uri.fromFile(file);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
                startActivityForResult(intent, REQUEST_TAKE_PHOTO);
            }

            @Override
            public void onPick() {
                Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_PHOTO);
            }

            @Override
            public void onCancel() {
            }
        });
        popup.showOrHide(getView(), true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_PICK_PHOTO || requestCode == REQUEST_TAKE_PHOTO) {
            Uri uri = requestCode == REQUEST_TAKE_PHOTO ? cameraUri : data == null ? null : data.getData();
            if (uri == null) {
                return;
            }
            if (selectMode == SELECT_MODE_CROP) {
                ImageCropHelper.startCropFromFragment(this, uri.toString(), cropAspectX, cropAspectY, REQUEST_CROP_PHOTO);
            } else {
                onAvatarSelected(uri);
            }
        } else if (requestCode == REQUEST_CROP_PHOTO) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result != null && result.getUri() != null) {
                onAvatarSelected(result.getUri());
            }
        }
    }

    /** The picture the user chose (cropped in crop mode); screens show and upload it. */
    public void onAvatarSelected(Uri selectedUri) {
    }
}
