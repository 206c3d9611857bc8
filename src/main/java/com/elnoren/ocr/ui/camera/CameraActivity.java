/*
 * Takes a picture with a camera app into a file whose path the caller passes. onCreate reads the
 * path and content type, and takePicture launches the capture with a FileProvider URI.
 * onActivityResult then returns the path and the caller's content type once a non-empty file
 * exists. A missing path, a failed launch or an empty result ends with RESULT_CANCELED.
 */
package com.elnoren.ocr.ui.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.elnoren.android.widget.CxToast;

import java.io.File;

import appinfo.AppInfo2;

/**
 * Takes the picture for text recognition: the camera writes it to the "outputFilePath" extra, and
 * this screen answers RESULT_OK with the "contentType" extra ("general": plain text) once the
 * picture is there, else RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    private static final int REQUEST_CAPTURE = 100;

    private File outputFile;
    private String contentType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        contentType = getIntent().getStringExtra(KEY_CONTENT_TYPE);
        // Without a target path there is nothing to capture into, so the screen cancels at once.
        if (path == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        outputFile = new File(path);
        // The capture starts only on a fresh start; after recreation the earlier request is still
        // pending and its answer comes to onActivityResult.
        if (savedInstanceState == null) {
            takePicture();
        }
    }

    private void takePicture() {
        // The camera app can only write the file if its folder exists.
        if (outputFile.getParentFile() != null) {
            outputFile.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        try {
            // The authority must match a FileProvider declared for the app; getUriForFile throws
            // IllegalArgumentException for a file outside that provider's configured paths.
            Uri uri = FileProvider.getUriForFile(this, AppInfo2.getApplicationId() + ".appFileProvider", outputFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write through the content URI.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAPTURE);
        } catch (IllegalArgumentException | ActivityNotFoundException e) {
            CxToast.makeText(this, "Can't open the camera").show();
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAPTURE) {
            return;
        }
        // RESULT_OK alone is not enough: the file must exist and hold bytes.
        if (resultCode == RESULT_OK && outputFile.isFile() && outputFile.length() > 0) {
            Intent result = new Intent();
            // The content type goes back as it came in, null included.
            result.putExtra(KEY_CONTENT_TYPE, contentType);
            result.putExtra(KEY_OUTPUT_FILE_PATH, outputFile.getAbsolutePath());
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
