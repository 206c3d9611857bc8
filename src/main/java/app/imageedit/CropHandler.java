/*
 * Starts an image crop from a crop configuration and turns the crop activity's result into a
 * delivered URI. startCrop either launches the crop at once, or, when size setting is enabled,
 * first waits for ImageCropHelper to load a target width asynchronously and then lets
 * startCropWithSize derive the output bounds. Each launch passes request code 203, which is the
 * code handleResult checks before it claims a result.
 */
package app.imageedit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;

import com.elnoren.gallery.AbsCropHandler;
import com.elnoren.gallery.CropConfig;
import com.elnoren.mobile.group.ui.ImageCropHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropHandler extends AbsCropHandler {
    @Override
    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Any result with code 203 is claimed by returning true, even a cancelled one; only an OK
        // result reaches deliverResult.
        if (requestCode == 203) {
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                deliverResult(result.getUri());
            }
            return true;
        }
        return false;
    }

    @Override
    public void startCrop(Activity activity, Uri imageUri, CropConfig cropConfig) {
        // A null config or one with cropping disabled starts nothing, so no crop result will ever
        // arrive.
        if (cropConfig == null || !cropConfig.supportCrop) return;
        int aspectRatioX = cropConfig.aspectRatioX;
        int aspectRatioY = cropConfig.aspectRatioY;
        if (cropConfig.supportSettingSize) {
            LiveData<Integer> ret = ImageCropHelper.loadTargetSizeAsync(activity.getApplicationContext(), imageUri);
            // The cast requires an AppCompatActivity; the observer runs on the main thread with
            // the loaded width and is tied to the activity's lifecycle.
            ret.observe((AppCompatActivity) activity,
                    integer -> startCropWithSize(aspectRatioX, aspectRatioY, activity, imageUri, cropConfig, integer));
        } else {
            ImageCropHelper.startCropWithWidth(activity, imageUri.toString(), aspectRatioX,
                    aspectRatioY, cropConfig.supportFitScreenWidth ? 1 : 0, 203);
        }
    }

    public static void startCropWithSize(int aspectRatioX, int aspectRatioY, Activity activity, Uri imageUri, CropConfig cropConfig, Integer width) {
        // A negative width from the size loader skips the crop entirely.
        if (width < 0) {
            return;
        }
        int maxWidth = width;
        int maxHeight = maxWidth;
        // Height follows the aspect ratio: for 4:3 and width 800, ratio is 1.333 and height is
        // (int)(800 / 1.333) = 600. Equal sides keep height equal to width.
        if (aspectRatioX != aspectRatioY) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            maxHeight = (int) (maxWidth / ratio);
        }
        ImageCropHelper.startCropWithOutputWidth(activity, imageUri.toString(), aspectRatioX,
                aspectRatioY, maxWidth, maxHeight, cropConfig.supportFitScreenWidth ? 1 : 0, 203);
    }
}
