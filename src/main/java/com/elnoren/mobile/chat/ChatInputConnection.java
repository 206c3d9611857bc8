/*
 * Sits between the keyboard and the chat input. commitContent catches image content a keyboard
 * commits, copies it into the app cache with copyToCache, and posts the result to the main thread
 * through deliver. Any other content passes to the superclass unchanged, as does any content when
 * no observer is set or the owner is not a Context. The observer is read again when the posted
 * task runs, and it is called only while the owner's lifecycle is at least CREATED.
 */
package com.elnoren.mobile.chat;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputContentInfo;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.gartetor.to.TData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The chat input's connection to the keyboard: backspace as BackspaceAwareInputConnection hands it on, and a picture
 * the keyboard commits (a sticker, a GIF) copied into the cache and handed to the data observer as a file
 * (result 1, or 0 with the error) while the screen is alive.
 */
public class ChatInputConnection extends BackspaceAwareInputConnection {

    public final LifecycleOwner owner;
    public Observer<TData<File>> dataObserver;

    public ChatInputConnection(InputConnection target, boolean mutable, LifecycleOwner owner) {
        super(target, mutable);
        this.owner = owner;
    }

    public void setDataObserver(Observer<TData<File>> dataObserver) {
        this.dataObserver = dataObserver;
    }

    @Override
    public boolean commitContent(InputContentInfo inputContentInfo, int flags, Bundle opts) {
        // Only the first MIME type is checked. E.g. a description whose first type is image/gif is
        // taken, while one whose first type is text/plain is passed on.
        if (dataObserver == null || !(owner instanceof Context) || inputContentInfo.getDescription().getMimeTypeCount() == 0
                || !inputContentInfo.getDescription().getMimeType(0).startsWith("image/")) {
            return super.commitContent(inputContentInfo, flags, opts);
        }
        Context context = (Context) owner;
        TData<File> data = new TData<>();
        try {
            // Read permission for the content URI is requested before reading and released in
            // finally, so it is given up whether the copy succeeds or throws.
            inputContentInfo.requestPermission();
            data.setData(copyToCache(context, inputContentInfo.getContentUri()));
            data.setResult(1);
        } catch (Exception e) {
            data.setResult(0);
            data.setErrorMsg(e.getMessage());
        } finally {
            inputContentInfo.releasePermission();
        }
        deliver(data);
        // Returning true tells the keyboard the content was accepted, even when the copy failed.
        return true;
    }

    public final void deliver(final TData<File> data) {
        // Posting runs the observer on the main thread, whichever thread commitContent ran on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The lifecycle is checked at run time because the owner may have moved below
                // CREATED between the copy and this task.
                if (dataObserver != null && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
                    dataObserver.onChanged(data);
                }
            }
        });
    }

    public static File copyToCache(Context context, Uri uri) throws Exception {
        File dir = new File(context.getCacheDir(), "input_images");
        if (!dir.exists() && !dir.mkdirs()) {
            throw new java.io.IOException("can't make " + dir);
        }
        // A URI without a last path segment is named by the current time in milliseconds.
        String name = uri.getLastPathSegment() == null ? String.valueOf(System.currentTimeMillis()) : uri.getLastPathSegment();
        // Every character other than letters, digits, underscore, dot and hyphen becomes an
        // underscore, e.g. "a b:c.gif" turns into "a_b_c.gif". A name that matches an existing
        // file overwrites it.
        File file = new File(dir, name.replaceAll("[^\\w.-]", "_"));
        try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new java.io.IOException("no content at " + uri);
            }
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop; try-with-resources
            // closes both streams even when writing throws.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return file;
    }
}
