package app.http2;

/** Told how many bytes of a request body have been written so far. */
public interface ProgressListener {
    void onProgress(long total, long progress);
}
