/*
 * Opens an image editor on a file or media URI and delivers the edited image back as a file URI.
 * startEdit loads the URI into a UriFile through a LiveData loader. editFile then builds
 * EditorParams with a fresh output path in the external image cache and starts the editor for
 * REQUEST_EDIT_IMAGE. When that request returns, handleResult reads the editor's "image_is_edit"
 * and "save_file_path" extras.
 */
package app.imageedit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.LifecycleOwner;

import com.elnoren.android.file.UriFile;
import com.elnoren.gallery.AbsEditHandler;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.mobile.main.branch.ShareSettingsManager;

import app.file.AppDirectories;
import app.file.FileExtensionUtils;
import app.file.FileUtils2;
import app.imageeditor.ImageEditorLauncher;
import app.util4.CommonUtils2;

import java.io.File;

public class EditHandler extends AbsEditHandler {
    public final static int REQUEST_EDIT_IMAGE = 0xA001;

    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // The result is claimed only when the image was actually edited and the saved file exists;
        // a cancelled or unmodified edit returns false and delivers nothing.
        if (requestCode == REQUEST_EDIT_IMAGE && data != null && resultCode == Activity.RESULT_OK) {
            boolean isModify = data.getBooleanExtra("image_is_edit", false);
            String outPutPath = data.getStringExtra("save_file_path");
            if (isModify && CommonUtils2.isNotBlank(outPutPath)) {
                File file = new File(outPutPath);
                if (file.exists()) {
                    deliverResult(Uri.fromFile(file));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void startEdit(Activity activity, Uri imageUri) {
        if (imageUri == null) return;
        // URIs of any other scheme are ignored without feedback.
        if (UriFile.isFileUri(imageUri) || UriFile.isMediaUri(imageUri)) {
            UriFile.factory().getLoader().loadFile(activity, imageUri)
                    .observe((LifecycleOwner) activity, uriFile -> editFile(activity, uriFile));
        }
    }

    public static void editFile(Activity activity, UriFile uriFile) {
        if (uriFile == null) return;
        String extension = FileExtensionUtils.getExtension(uriFile.getName());
        // A name without an extension stops here, because the cache file name is generated from
        // that extension.
        if (CommonUtils2.isBlank(extension)) return;
        String cacheDir = AppDirectories.getExternalCacheSubDirectory(activity, "image").getDirectory().getAbsolutePath();
        String cachePath = cacheDir + "/" + FileUtils2.generateFileName(extension);
        EditorParams editorParams = new EditorParams();
        editorParams.setImageUri(uriFile.getUri());
        editorParams.setShowMenu(0);
        // Whether the edited image is inserted into the gallery follows the user-hint flag kept by
        // ShareSettingsManager.
        editorParams.setInsertGallery(ShareSettingsManager.getInstance().isUserHintShown(activity));
        editorParams.setOutputPath(cachePath);
        Intent intent = ImageEditorLauncher.createIntent(activity, editorParams);
        activity.startActivityForResult(intent, REQUEST_EDIT_IMAGE);
    }

    /**
     * Concatenates every element except the last with no separator: {"a","b","c"} gives "ab", and
     * an empty or one-element array gives "".
     */
    public final String joinExceptLast(String[] array) {
        if (array == null) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length - 1; i++) {
            builder.append(array[i]);
        }
        return builder.toString();
    }
}
