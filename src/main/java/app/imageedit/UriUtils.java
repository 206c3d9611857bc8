/*
 * Static helpers that copy a list of URIs to matching file paths on a background job, and check
 * whether a file or content URI still exists. saveAllToFiles reports through LiveData. It posts
 * false at once when the inputs are empty or mismatched, and otherwise posts the job's outcome
 * once the batch finishes. uriExists dispatches by scheme to fileExists, which checks the path on
 * disk, or to mediaExists, which tries to open a stream through the content resolver.
 */
package app.imageedit;

import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.file.UriFile;

import app.file.FileUtils2;
import app.util4.CommonUtils2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class UriUtils {

    public static LiveData<Boolean> saveAllToFiles(Context context, List<Uri> uriList, List<String> filePathList) {
        MutableLiveData<Boolean> ret = new MutableLiveData<>();
        // URI i is copied to path i, so both lists must have the same length; an empty list posts
        // false without starting a job.
        if (uriList.isEmpty() || uriList.size() != filePathList.size()) {
            ret.postValue(false);
            return ret;
        }
        // The application context is used inside the job so the work does not hold on to the
        // caller's context, such as an activity.
        Context appContext = context.getApplicationContext();
        JobFactory.createBatchJob()
                .submit(new BackgroundWork<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        for (int i = 0; i < uriList.size(); i++) {
                            Uri uri = uriList.get(i);
                            String filePath = filePathList.get(i);
                            // A failing copy is printed and skipped; later entries still run and
                            // the batch still returns true.
                            try {
                                FileUtils2.copyUriToFile(appContext, uri, new File(filePath));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        return true;
                    }
                })
                .enqueue(new TaskCallback<Boolean>() {
                    @Override
                    public void onComplete(Boolean result) {
                        ret.postValue(result);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // False is posted only when the job itself reports an error.
                        ret.postValue(false);
                    }
                });
        return ret;
    }

    public static boolean uriExists(Context context, Uri uri) {
        if (UriFile.isFileUri(uri)) return fileExists(uri);
        if (UriFile.isMediaUri(uri)) return mediaExists(context, uri);
        // A URI that is neither a file nor a media URI counts as missing.
        return false;
    }

    public static boolean fileExists(Uri uri) {
        String filePath = uri.getPath();
        if (CommonUtils2.isNotBlank(filePath)) {
            File file = new File(filePath);
            return file.exists();
        }
        return false;
    }

    public static boolean mediaExists(Context context, Uri uri) {
        try {
            // Opening the stream shows the content can be read; any throwable, such as a missing
            // entry or a denied permission, yields false.
            InputStream inputStream = context.getContentResolver().openInputStream(uri);
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Throwable e) {
            return false;
        }
        return true;
    }
}
