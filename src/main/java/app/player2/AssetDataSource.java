/*
 * Serves a content URI's bytes to the player's IMediaDataSource interface from memory. open
 * resolves the URI through the application's content resolver into an asset file descriptor and
 * returns null when the file is not found. getSize reports the descriptor's length and, on its
 * first call, reads the whole stream into data; readAt then copies only from that array, so
 * getSize has to run before readAt. close releases the descriptor and drops the buffered bytes.
 */
package app.player2;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class AssetDataSource implements IMediaDataSource {
    public AssetFileDescriptor descriptor;
    public byte[] data;

    public AssetDataSource(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }

    public static AssetDataSource open(Context context, Uri uri) {
        try {
            ContentResolver mContentResolver = context.getApplicationContext().getContentResolver();
            AssetFileDescriptor descriptor = mContentResolver.openAssetFileDescriptor(uri, "r");
            return new AssetDataSource(descriptor);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads to end of stream in 1024-byte chunks; the stream is left open.
     */
    public final byte[] readAll(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            output.write(buffer, 0, len);
        }
        return output.toByteArray();
    }

    @Override
    public void close() throws IOException {
        if (descriptor != null) {
            descriptor.close();
        }
        descriptor = null;
        data = null;
    }

    @Override
    public long getSize() throws IOException {
        long size = descriptor.getLength();
        // The whole content is loaded into memory on the first size query
        if (data == null)
            data = readAll(descriptor.createInputStream());
        return size;
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        // Returning -1 at or past the end of the buffered bytes signals end of data.
        if (position >= data.length)
            return -1;
        // Shortens a read that would overrun, e.g. data length 100, position 90, size 20 copies 10
        // bytes.
        if (position + size > data.length) {
            size = (int) (data.length - position);
            // Also caps the shortened count at the destination array's length.
            if (size > buffer.length)
                size = buffer.length;
        }
        System.arraycopy(data, (int) position, buffer, offset, size);
        return size;
    }
}
