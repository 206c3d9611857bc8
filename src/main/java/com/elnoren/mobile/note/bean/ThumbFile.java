/*
 * File subclass that can hold an in-memory Bitmap alongside its path. Every constructor only
 * forwards to the matching File constructor, so bitmap stays null until setBitmap is called.
 */
package com.elnoren.mobile.note.bean;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import java.io.File;
import java.net.URI;

public class ThumbFile extends File {


    private Bitmap bitmap;

    public ThumbFile(@NonNull String pathname) {
        super(pathname);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public ThumbFile(String parent, @NonNull String child) {
        super(parent, child);
    }

    public ThumbFile(File parent, @NonNull String child) {
        super(parent, child);
    }

    public ThumbFile(@NonNull URI uri) {
        super(uri);
    }
}
