package gallery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.lifecycle.LiveData;

import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.gallery.album.widget.AlbumLazyFragment;

import java.io.File;

/**
 * 图片选择宿主
 */
public interface GalleryHost {

    /**
     * Creates the album page for the given Uri; the cropping, editing, Uri and loading hooks below
     * let the host supply its own behaviour.
     */
    AlbumLazyFragment createAlbumFragment(Uri uri);

    AbsCropHandler getCropHandler();

    AbsEditHandler getEditHandler();

    Uri getUriForFile(Context context, File file);

    LiveData<Boolean> observeLoading(Activity activity);

    void setEditable(boolean editable);

    /** Told whether the storage permission the album asked for was granted; a host that cares overrides it. */
    default void onPermissionResult(boolean granted) {
    }
}
