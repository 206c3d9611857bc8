/*
 * Groups a download task with two long values, an offset and a total length, set by the
 * constructor and read back through plain getters; the fields are also public.
 */
package download;

import com.liulishuo.okdownload.DownloadTask;

public class DownloadSnapshot {
    public DownloadTask task ;
    public long offset ;
    public long totalLength ;

    public DownloadSnapshot(DownloadTask task, long offset, long totalLength) {
        this.task = task;
        this.offset = offset;
        this.totalLength = totalLength;
    }

    public long getOffset() {
        return offset;
    }

    public DownloadTask getTask() {
        return task;
    }

    public long getTotalLength() {
        return totalLength;
    }
}
