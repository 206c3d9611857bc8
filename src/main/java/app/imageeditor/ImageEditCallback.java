/*
 * Hook the launcher calls with the activity, the image path, a flag and a caller string.
 */
package app.imageeditor;

import androidx.appcompat.app.AppCompatActivity;

public interface ImageEditCallback {
    boolean onEditRequested(AppCompatActivity activity, String sourcePath, boolean compress, String caller);
}
