/*
 * Reads the whole content behind a content URI through a read-only file descriptor and returns it
 * Base64-encoded, as bytes or as a String. Both methods size the buffer from the descriptor's
 * reported size, read it fully, and then close the stream and the descriptor in finally. They
 * return null when the size is not positive or when any step throws, after printing the exception.
 */
package com.elnoren.android.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.io.DataInputStream;
import java.io.FileInputStream;

public class UriFileReader {
    @Nullable
    @WorkerThread
    public static byte[] readUriToBase64Bytes(@NonNull Context context, @NonNull Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fis = null;
        try {
            parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r");
            // getStatSize reports -1 when the size is unknown, so such sources, like empty ones,
            // skip reading and fall through to null.
            long length = parcelFileDescriptor.getStatSize();
            if (length > 0) {
                // The whole content sits in memory at once, and the Base64 output is about a third
                // larger again.
                byte[] buffer = new byte[(int) length];
                fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                // Reading repeats until the buffer is full; a stream that ends early throws and
                // the method returns null.
                new DataInputStream(fis).readFully(buffer, 0, (int) length);
                // Base64.DEFAULT inserts a newline after every 76 output characters and at the
                // end, so the result contains line breaks.
                return Base64.encode(buffer, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed before the descriptor it reads from. Each close has its own
            // try, so a failure in the first still lets the second run.
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Nullable
    @WorkerThread
    public static String readUriToBase64String(@NonNull Context context, @NonNull Uri uri) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        FileInputStream fis = null;
        try {
            parcelFileDescriptor = context.getContentResolver().
                    openFileDescriptor(uri, "r");
            long length = parcelFileDescriptor.getStatSize();
            if (length > 0) {
                byte[] buffer = new byte[(int) length];
                fis = new FileInputStream(parcelFileDescriptor.getFileDescriptor());
                new DataInputStream(fis).readFully(buffer, 0, (int) length);
                // Same steps as readUriToBase64Bytes. Only the encoding call differs, returning a
                // String instead of bytes.
                return Base64.encodeToString(buffer, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
