package font;

import android.content.Context;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;

import java.util.ArrayList;
import java.util.List;

import app.download2.DownloadController;
import app.download2.DownloadTask2;
import app.imageeditor.WatermarkDirs;

/**
 * Downloads watermark fonts into the font folder, each file named after its font (where the
 * watermark screen looks for it), and cancels whatever is still running.
 */
public class FontDownloader {
    private final List<DownloadController> running = new ArrayList<>();

    public void download(Context context, WatermarkFont font, DownloadController.DownloadCallback callback) {
        DownloadController task = new DownloadTask2();
        task.setUrl(font.getUrl());
        task.setFileName(font.getName());
        task.setDirectory(WatermarkDirs.getFontDir(context).getAbsolutePath());
        synchronized (running) {
            running.add(task);
        }
        task.start(callback);
    }

    public void cancelAll() {
        synchronized (running) {
            for (DownloadController task : running) {
                task.cancel();
            }
            running.clear();
        }
    }
}
