package com.elnoren.camera.listener;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * What the camera view hands its screen: a confirmed photo, a recorded video with its first
 * frame, photos taken in a row, a photo to edit, crop or read (OCR), and the user's wish to
 * leave, open the album, the history or the preview of the photos taken.
 */
public interface JCameraListener {
    void captureSuccess(Bitmap bitmap);

    void recordSuccess(String url, Bitmap firstFrame);

    void editImage(Bitmap bitmap);

    void quit();

    void openGallery();

    void openHistoryView();

    void openPreviewActivity(ArrayList<Uri> allImage);

    void onCaptureOcr(Bitmap bitmap, boolean isVertical, int orientation);

    void onCaptureMultipleImages(List<Uri> urls);

    void onQuickCapture(Bitmap bitmap);

    boolean hasAudioPermission();

    void captureSuccess(ArrayList<Uri> list);
}
