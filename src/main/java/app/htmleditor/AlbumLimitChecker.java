/*
 * Decides whether a gallery selection has reached its cap; when it has, it shows a toast naming
 * the cap and returns true, and otherwise it returns false so selection can go on.
 */
package app.htmleditor;

import android.app.Activity;

import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.R;
import com.elnoren.gallery.internal.AlbumOptions;

import app.gallery.MediaUtils;
import app.gallery.select.SelectionChecker;
import app.gallery.select.SelectionState;

public class AlbumLimitChecker implements SelectionChecker {

    @Override
    public boolean checkLimit(Activity activity, AlbumOptions options, SelectionState state) {
        // The image cap is checked first and only for image media, so an image that hits it gets
        // the image message even when the overall cap is also reached; for example, an image max
        // of 3 with a limit of 3 stops here.
        if (state.getMediaType().isImage()
                && state.getLimit() >= options.selectedImageMaxCount) {
            CxToast.makeText(activity, String.format(
                    activity.getString(R.string.cx_gallery_tip_add_picture)
                    , options.selectedImageMaxCount)).show();
            return true;
        }
        if (state.getCount() >= options.selectedMaxCount) {
            String type = MediaUtils.getAlbumTitle(activity, options.selectMode);
            CxToast.makeText(activity, String.format(
                    activity.getString(R.string.cx_gallery_tip_choose)
                    , options.selectedMaxCount, type)).show();
            return true;
        }
        return false;
    }
}
