/*
 * Implements NoteImageUploader by forwarding each call to the app.note.upload.NoteImageUploader
 * singleton, named in full because the implemented interface has the same simple name;
 * setUploadListener adds a listener through addListener rather than replacing one.
 */
package com.elnoren.mobile.librarys.common;

import app.callbacks.NoteImageUploader;

import attachment2.NoteImageCallback;

import com.elnoren.mobile.note.NoteImage;

public class NoteImageImpl implements NoteImageUploader {

    @Override
    public void addImage(NoteImage image) {
        app.note.upload.NoteImageUploader.getInstance().addImage(image);
    }

    @Override
    public boolean hasPendingUploads() {
        return app.note.upload.NoteImageUploader.getInstance().hasPendingWork();
    }

    @Override
    public void setUploadListener(NoteImageCallback uploadImgListener) {
        app.note.upload.NoteImageUploader.getInstance().addListener(uploadImgListener);
    }

    @Override
    public void release() {
        app.note.upload.NoteImageUploader.getInstance().reset();
    }
}
