/*
 * Starts the image editor activity with its parameters in the "params" extra, and keeps one static
 * callback that the editor side reaches through dispatchEdit. launch must set the callback before
 * it starts the activity. clear drops the callback, after which dispatchEdit returns false.
 */
package app.imageeditor;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;

public class ImageEditorLauncher {
    /**
     * Shared by all instances, so each launch replaces the previous callback.
     */
    public static ImageEditCallback listener;

    public static void clear() {
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Forwards the arguments unchanged to the current callback and returns its answer, or returns
     * false when none is set.
     */
    public static boolean dispatchEdit(AppCompatActivity activity, String imagePath, boolean success, String error) {
        if (listener != null) {
            return listener.onEditRequested(activity, imagePath, success, error);
        }
        return false;
    }

    public static final class SingletonHolder {
        public static final ImageEditorLauncher INSTANCE = new ImageEditorLauncher();

        public static ImageEditorLauncher get() {
            return INSTANCE;
        }
    }

    public static ImageEditorLauncher getInstance() {
        return SingletonHolder.get();
    }

    /**
     * Builds the same intent as launch, but neither starts it nor sets the callback.
     */
    public static Intent createIntent(Context context, EditorParams params) {
        final Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra("params", params);
        return intent;
    }

    public void launch(Context context, EditorParams params, ImageEditCallback listener) {
        ImageEditorLauncher.listener = listener;
        final Intent intent = new Intent(context, EditImageActivity.class);
        intent.putExtra("params", params);
        context.startActivity(intent);
    }
}
