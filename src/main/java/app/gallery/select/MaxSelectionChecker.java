/*
 * Enforces AlbumOptions.selectedMaxCount: once the maximum is reached, shows a toast naming the
 * maximum and the album title for the select mode, and returns true.
 */
package app.gallery.select;

import android.app.Activity;

import app.gallery.MediaUtils;

import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.R;
import com.elnoren.gallery.internal.AlbumOptions;

/** Shows a tip and reports the limit as reached once the selected count hits the maximum. */
public class MaxSelectionChecker implements SelectionChecker {

    @Override
    public boolean checkLimit(Activity activity, AlbumOptions options, SelectionState state) {
        // Uses >=, so with a maximum of 9 the check fires once 9 items are already selected;
        // SelectionState.limit is not read here.
        if (state.getCount() >= options.selectedMaxCount) {
            String title = MediaUtils.getAlbumTitle(activity, options.selectMode);
            CxToast.makeText(
                            activity,
                            String.format(
                                    activity.getString(R.string.cx_gallery_tip_choose),
                                    options.selectedMaxCount,
                                    title))
                    .show();
            return true;
        }
        return false;
    }
}
