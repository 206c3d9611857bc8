/*
 * Launches the system camera with an output location, then turns that location into an image Uri.
 * startCamera records the location in instance state, as outputUri on Android 10 and later or as
 * outputFile before that. getImageUri reads that state back, so both must be called on the same
 * instance, with getImageUri after the camera returns. Before Android 10 the photo goes into the
 * app cache and is copied into the media store by a background job.
 */
package app.gallery;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import app.media.MediaStoreUtils;

import com.elnoren.gallery.GalleryHolder;

public class CameraHelper {
    public Uri outputUri;
    public File outputFile;

    /**
     * Does nothing when no activity handles the capture intent or when no output Uri could be
     * made.
     */
    public void startCamera(Activity activity, int requestCode) {
        final Context appContext = activity.getApplicationContext();
        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (pictureIntent.resolveActivity(activity.getPackageManager()) != null) {
            Uri photoUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Names the photo from the current time down to milliseconds, followed by ".jpg".
                String pictureFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DISPLAY_NAME, pictureFileName);
                // The media store entry is placed under the Pictures directory, in a folder named
                // by MediaStoreUtils.getMediaFolderName.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + MediaStoreUtils.getMediaFolderName(appContext));
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // insert can return null, in which case the camera is not started.
                photoUri = appContext.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                outputUri = photoUri;
            } else {
                String pictureFileName = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + ".jpg";
                File pictureDir = new File(appContext.getCacheDir(), "camera");
                if (!pictureDir.exists()) {
                    pictureDir.mkdirs();
                }
                outputFile = new File(pictureDir, pictureFileName);
                // Without a gallery loader there is no Uri for the cache file, so the camera is
                // not launched.
                if (GalleryHolder.getLoader() != null) {
                    photoUri = GalleryHolder.getLoader().getUriForFile(appContext, outputFile);
                }
            }
            if (photoUri != null) {
                pictureIntent.putExtra("orientation", 0);
                pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                // Grants the camera app write access to the output Uri.
                pictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(pictureIntent, requestCode);
            }
        }
    }

    /**
     * Returns LiveData that receives one value. On Android 10 and later that value is the stored
     * outputUri. Before that it is the media store Uri produced from outputFile, or null if the
     * copy fails.
     */
    public LiveData<Uri> getImageUri(Context context) {
        final Context appContext = context.getApplicationContext();
        final MutableLiveData<Uri> data = new MutableLiveData<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            data.postValue(outputUri);
        } else {
            // Before Android 10 the cached photo is copied into the media store in the background
            JobFactory.createBatchJob()
                      .submit(new BackgroundWork<Uri>() {
                          @Override
                          public Uri doInBackground() {
                              return MediaStoreUtils.saveImageFile(appContext, outputFile, outputFile.getName());
                          }
                      })
                      .enqueue(new TaskCallback<Uri>() {

                          @Override
                          public void onComplete(Uri imageUri) {
                              data.postValue(imageUri);
                          }

                          @Override
                          public void onError(Throwable e) {
                              data.postValue(null);
                          }
                      });
        }
        return data;
    }
}
