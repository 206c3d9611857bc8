/*
 * File helpers: a delete that retries on failure, and a formatter that turns a byte count into
 * megabytes or gigabytes.
 */
package app.storage2;

import com.elnoren.android.log.LogFacade;

import java.io.File;
import java.text.NumberFormat;

public class FileUtil {
    public static final String TAG = "FileUtil";

    // 带重试的删除
    public static boolean forceDeleteFile(File file) {
        int i = 0;
        boolean ret = false;
        // Makes up to ten delete attempts, with a 200 ms timed wait on the file's monitor between
        // failures; a missing file also fails each try. The logged count is 1 on first success and
        // 11 when every attempt fails. An interrupt is printed and the loop goes on.
        while (!ret && i++ < 10) {
            ret = file.delete();
            if (!ret) {
                try {
                    synchronized (file) {
                        file.wait(200);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        LogFacade.createWriter().v("FileUtil.forceDeleteFile", "tryCount = " + i);
        return ret;
    }

    /**
     * 格式化存储单位 M/G
     */
    public static String formatSize(long fileSize) {
        NumberFormat format = NumberFormat.getInstance();
        format.setMaximumFractionDigits(1);

        // Example: 1572864 bytes is 1.5, giving "1.5M ", and 1610612736 bytes is 1536 MiB, giving
        // "1.5G ". The output keeps a trailing space and uses the default locale's number format.
        double size = (double) fileSize / 1024 / 1024;

        if (size < 1024) {
            return format.format(size) + "M ";
        } else {
            return format.format(size / 1024) + "G ";
        }
    }
}
