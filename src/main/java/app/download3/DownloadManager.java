/*
 * Queues downloads with a shared header set, a cap on tracked tasks and a rule for what happens
 * when the cap is reached. The constructor fills in defaults and creates the destination
 * directory. enqueue then builds an okdownload task per request that writes "<name>.temp" into
 * that directory, and attaches a DownloadListener that renames the file once it completes. Each
 * task is recorded in a list guarded by the method's lock. The nested Builder only collects the
 * four constructor arguments.
 */
package app.download3;

import com.elnoren.reader.pdz.download.DownloadOverflowStrategy;
import com.liulishuo.okdownload.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadManager {
    public static final int DEFAULT_MAX_COUNT = 3;
    /**
     * Tasks in enqueue order, oldest first; enqueue removes entries only under its overflow rules.
     */
    public List<DownloadTask> tasks;
    public String destPath;
    public File destDir;
    public int maxCount;
    /**
     * Each header name maps to a one-element value list, the shape the okdownload builder's header
     * setter takes.
     */
    public Map<String, List<String>> headers;
    public DownloadOverflowStrategy overflowStrategy;

    public DownloadManager(String downloadDestPath,
                           int downloadMaxCount,
                           Map<String, String> downloadHeaders,
                           DownloadOverflowStrategy downloadOverflowStrategy){
        destPath = downloadDestPath;
        // A zero or negative count falls back to the default, so setMaxCount(0) gives a cap of 3.
        maxCount = downloadMaxCount <= 0? DEFAULT_MAX_COUNT : downloadMaxCount;
        headers = null == downloadHeaders ? new HashMap<>() : convertHeaders(downloadHeaders);
        // A null strategy means DropBefore: the oldest task is cancelled to make room.
        overflowStrategy = null == downloadOverflowStrategy ? DownloadOverflowStrategy.DropBefore : downloadOverflowStrategy;
        tasks = new ArrayList<>(maxCount);
        destDir = new File(destPath);
        // mkdirs also creates missing parent directories, so a nested destPath works on first use.
        if(!destDir.exists()){
            destDir.mkdirs();
        }
    }

    /**
     * Wraps each value in a single-element list, e.g. {"Referer": "x"} becomes {"Referer": ["x"]}.
     */
    public final Map<String, List<String>> convertHeaders(Map<String, String> headers){
        Map<String, List<String>> headerList = new HashMap<>();
        for(String key : headers.keySet()){
            List<String> list = new ArrayList<>(1);
            list.add(headers.get(key));
            headerList.put(key, list);
        }
        return headerList;
    }

    public final DownloadTask buildRequest(DownloadTask2 dTask){
        Map<String, List<String>> taskHeaders = new HashMap<>(headers);
        if(null != dTask.getHeaders()){
            // Task headers are merged into a copy of the shared map, so they apply to this task only.
            taskHeaders.putAll(convertHeaders(dTask.getHeaders()));
        }
        // The target is named "<name>.temp" so DownloadListener can rename it once complete.
        // setPassIfAlreadyCompleted(false) makes okdownload fetch again even when a completed file
        // already exists.
        return new DownloadTask.Builder(dTask.getUrl(), destDir)
                .setFilename(dTask.getName() + ".temp").setHeaderMapFields(taskHeaders).setPassIfAlreadyCompleted(false).build();
    }

    /**
     * Synchronized so size checks, removals and additions on the list don't interleave between
     * callers. Under the Error strategy a full list makes it throw, and nothing is queued.
     */
    public synchronized void enqueue(DownloadTask2 dTask, DownloadCallback callback) throws Exception {
        // Overflow applies once the list holds maxCount tasks;
        // e.g. with 3 a fourth task triggers the overflow rule.
        if(tasks.size() >= maxCount){
            if(overflowStrategy == DownloadOverflowStrategy.Error){
                throw new Exception("download overflow max:" + maxCount);
            }else if(overflowStrategy == DownloadOverflowStrategy.DropBefore){
                // Removes the oldest task and cancels it before adding the new one.
                tasks.remove(0).cancel();
            }
            else if(overflowStrategy == DownloadOverflowStrategy.DropLast){
                // DropLast cancels the most recently added task, so the newest pending download
                // gives way to the incoming one.
                tasks.remove(tasks.size()-1).cancel();
            }
        }
        // The task starts on enqueue and is only then recorded in the list.
        DownloadTask task = buildRequest(dTask);
        task.enqueue(new DownloadListener(destPath, dTask.getName(), callback));
        tasks.add(task);
    }

    /**
     * Unset count, headers and strategy stay 0 or null; the constructor replaces them with its
     * defaults.
     */
    public static class Builder{
        public String destPath;
        public int maxCount;
        public Map<String, String> headers;
        public DownloadOverflowStrategy overflowStrategy;

        public DownloadManager build(){
            return new DownloadManager(destPath, maxCount, headers, overflowStrategy);
        }

        public Builder setDestPath(String downloadDestPath){
            destPath = downloadDestPath;
            return this;
        }

        public Builder setHeaders(Map<String,String> downloadHeaders){
            headers = downloadHeaders;
            return this;
        }

        public Builder setMaxCount(int downloadMaxCount){
            maxCount = downloadMaxCount;
            return this;
        }

        public Builder setOverflowStrategy(DownloadOverflowStrategy downloadOverflowStrategy){
            overflowStrategy = downloadOverflowStrategy;
            return this;
        }
    }
}
