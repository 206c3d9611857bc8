/* Stand-in for Android-Image-Cropper (com.theartofdev.edmodo:android-image-cropper 2.8, not served). Only what the code calls. */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * The library's crop screen: the image of CROP_IMAGE_EXTRA_SOURCE in a crop view, Cancel and Crop;
 * Crop saves the cut to the options' output uri and answers RESULT_OK with the ActivityResult.
 */
public class CropImageActivity extends Activity implements CropImageView.OnCropImageCompleteListener {
    private CropImageView cropImageView;
    private CropImageOptions options;
    private Uri source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        options = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_OPTIONS);
        if (options == null) {
            options = new CropImageOptions();
        }
        setTitle(R.string.crop_image_activity_title);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        cropImageView = new CropImageView(this);
        root.addView(cropImageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.END);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        Button crop = new Button(this);
        crop.setText(R.string.crop_image_activity_title);
        // The options' outputUri is passed as it is, so the default Uri.EMPTY reaches the save;
        // the library's activity saves to a temporary cache file when the output uri is empty.
        crop.setOnClickListener(v -> cropImageView.saveCroppedImageAsync(options.outputUri,
                options.outputCompressFormat, options.outputCompressQuality, options.outputRequestWidth,
                options.outputRequestHeight, options.outputRequestSizeOptions));
        bar.addView(cancel);
        bar.addView(crop);
        root.addView(bar, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        cropImageView.setOnCropImageCompleteListener(this);
        // initialCropWindowRectangle and initialRotation are ignored here, unlike the library's
        // activity, which applies them once the image has loaded.
        if (source != null) {
            cropImageView.setImageUriAsync(source);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        CropImage.ActivityResult activityResult = new CropImage.ActivityResult(source, result.getUri(), result.getError(),
                result.getCropPoints(), result.getCropRect(), result.getRotation(), result.getWholeImageRect(),
                result.getSampleSize());
        Intent data = new Intent();
        data.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, activityResult);
        setResult(result.getError() == null ? RESULT_OK : CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, data);
        finish();
    }
}
