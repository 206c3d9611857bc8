/*
 * Saves a bitmap, such as a player screenshot, as a JPEG and registers it with the media store so
 * it appears in the gallery. checkPermissionAndSave asks for the write-storage permission and
 * passes the result to saveBitmap. saveBitmap then either writes the file or shows a
 * permission-denied toast.
 */
package com.elnoren.mobile.player;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import androidx.fragment.app.FragmentActivity;

import permission.PermissionRequester;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.R;
import resource.cache.AppStorage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 保存截图到相册
 */
public class BitmapSaver {

    public static void saveBitmap(Bitmap bitmap,FragmentActivity activity,Boolean granted) throws Exception {
        if (granted) {
            try {
                File file = AppStorage.getInstance().getDirectory2("images");

                if (!file.exists()) {
                    file.mkdirs();
                }

                // The file name is the current time in milliseconds, so a second save within the
                // same millisecond reuses the existing file.
                File image = new File(file, System.currentTimeMillis() + ".jpg");
                if (!image.exists()) {
                    image.createNewFile();
                }

                try (BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(image))) {
                    // Uses quality 80 on the 0–100 JPEG scale. Try-with-resources closes the
                    // stream before the media store entry is added.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bufferedOutputStream);
                    bufferedOutputStream.flush();
                }
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATA, image.getAbsolutePath());
                // The DATA column holds the absolute path, so the gallery entry points at the file
                // just written. An IOException anywhere above skips this insert and the success
                // toast, and is only printed.
                activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                CxToast.makeText(activity.getApplicationContext(), activity.getString(R.string.preview_image_save)).show();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            CxToast.makeText(activity.getApplicationContext(), activity.getString(R.string.public_permission_external_storage_failed)).show();
        }
    }

    public static void checkPermissionAndSave(FragmentActivity activity,Bitmap bitmap) {
        // The subscriber receives whether the permission was granted, and saveBitmap runs with
        // that flag.
        new PermissionRequester(activity).request("android.permission.WRITE_EXTERNAL_STORAGE").subscribe((granted)-> {
            saveBitmap(bitmap,activity,granted);
        });
    }
}
