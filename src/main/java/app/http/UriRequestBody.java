/*
 * Streams upload content from one of three sources: a content Uri read through the
 * ContentResolver, a File, or an in-memory byte array. Each constructor sets exactly one source
 * and leaves the others null, and writeTo and contentLength both check them in the order Uri,
 * file, bytes. The media type string is parsed once; a null or malformed string gives a null
 * content type.
 */
package app.http;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UriRequestBody extends RequestBody {

    /**
     * 缓冲区大小
     */
    public static final int BUFFER_SIZE = 1024 * 1024;
    public final MediaType mediaType;
    public final Context context;
    public final Uri uri;
    public final File file;
    public final byte[] bytes;

    public UriRequestBody(@NonNull Context context, @NonNull Uri uri, @Nullable String mediaType) {
        // Keeps the application context rather than the given one, so the body does not hold on to
        // an activity.
        this.context = context.getApplicationContext();
        this.uri = uri;
        this.mediaType = mediaType != null ? MediaType.parse(mediaType) : null;
        this.file = null;
        this.bytes = null;
    }

    public UriRequestBody(@NonNull File file, @Nullable String mediaType) {
        this.file = file;
        this.mediaType = mediaType != null ? MediaType.parse(mediaType) : null;
        this.context = null;
        this.uri = null;
        this.bytes = null;
    }

    public UriRequestBody(@NonNull byte[] bytes, @Nullable String mediaType) {
        this.bytes = bytes;
        this.mediaType = mediaType != null ? MediaType.parse(mediaType) : null;
        this.context = null;
        this.uri = null;
        this.file = null;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    @Override
    public void writeTo(@NonNull BufferedSink sink) throws IOException {
        // Opens a new stream on each call, so the body can be written again, for instance on a
        // retry.
        Source source = Okio.source(uri != null ? context.getContentResolver().openInputStream(uri) : file != null ? new FileInputStream(file) : new ByteArrayInputStream(bytes));
        try {
            //noinspection ConstantConditions
            while (source.read(sink.getBuffer(), BUFFER_SIZE) != -1) {
                sink.flush();
            }
        } finally {
            //noinspection ConstantConditions
            source.close();
        }
    }

    @Override
    public long contentLength() throws IOException {
        try {
            if (uri != null) {
                // For a Uri the size comes from the file descriptor's stat, and try-with-resources
                // closes the descriptor before returning.
                try (ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r")) {
                    return fd.getStatSize();
                }
            } else if (file != null) {
                // File.length gives 0 for a missing file.
                return file.length();
            }
            return bytes.length;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // After any failure, such as a Uri that cannot be opened, this falls back to RequestBody's
        // default of -1, meaning the length is unknown.
        return super.contentLength();
    }
}
