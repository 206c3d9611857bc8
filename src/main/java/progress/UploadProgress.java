package progress;

/**
 * How far an upload is: bytes sent of all bytes, and the percentage (100 when all are sent).
 */
public class UploadProgress {
    public final long bytesWritten;
    public final long contentLength;
    public final float percent;

    public UploadProgress(long bytesWritten, long contentLength) {
        this.bytesWritten = bytesWritten;
        this.contentLength = contentLength;
        this.percent = contentLength > 0 ? Math.min(100f, bytesWritten * 100f / contentLength) : 0f;
    }

    @Override
    public String toString() {
        return "UploadProgress{" + bytesWritten + "/" + contentLength + ", " + percent + "%}";
    }
}
