/*
 * Pluggable limit check for a selection; MaxSelectionChecker returns true when the limit is
 * reached.
 */
package app.gallery.select;

import android.app.Activity;

import com.elnoren.gallery.internal.AlbumOptions;

public interface SelectionChecker {
    boolean checkLimit(Activity activity, AlbumOptions options, SelectionState state);
}
