/*
 * Single-method listener that receives an UploadResult through onUploaded.
 */
package com.elnoren.facedetection;

public interface UploadCallback {
    void onUploaded(UploadResult uploadResult);
}
