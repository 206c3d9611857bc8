/*
 * Loads album folders and hands them back through LiveData. getInstance lazily creates one shared
 * AlbumLoader. Each loadAlbumFolders call makes a new MutableLiveData and submits a batch job that
 * calls AlbumQuery.loadAlbumFolders with the caller's arguments. The job's result or failure is
 * then posted into that LiveData. The LiveData is returned at once and holds no value until a
 * callback runs.
 */
package app.album;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.album.bean.AlbumFolder;

import java.util.ArrayList;
import java.util.List;

import app.gallery2.AlbumQuery;

import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;

public class AlbumLoader {

    public volatile static AlbumLoader instance;

    /**
     * Double-checked locking: volatile lets the unlocked first check see a fully built instance,
     * and the recheck under the lock stops two racing threads from each creating one.
     */
    public static AlbumLoader getInstance() {
        if (null == instance) {
            synchronized (AlbumLoader.class) {
                if (null == instance) {
                    instance = new AlbumLoader();
                }
            }
        }

        return instance;
    }

    public LiveData<List<AlbumFolder>> loadAlbumFolders(final Context context,
                                                        final int mediaType,
                                                        final AlbumSelector.UriMode uriMode,
                                                        final List<String> extensions) {
        MutableLiveData<List<AlbumFolder>> data = new MutableLiveData<>();
        JobFactory.createBatchJob().submit(new BackgroundWork<List<AlbumFolder>>() {

            @Override
            public List<AlbumFolder> doInBackground() {
                return AlbumQuery.loadAlbumFolders(context, mediaType, uriMode, extensions);
            }
        }).enqueue(new TaskCallback<List<AlbumFolder>>() {

            @Override
            public void onComplete(List<AlbumFolder> result) {
                // postValue may be called from any thread, so the callback can deliver the result
                // wherever it runs.
                data.postValue(result);
            }

            @Override
            public void onError(Throwable e) {
                // A failure posts an empty list, so observers get an empty value instead of no
                // update.
                data.postValue(new ArrayList<>());
            }
        });

        return data;
    }
}
