package app.callbacks;

import com.elnoren.mobile.downloadcenter.download.DownloadCallback;

import java.io.File;

/**
 * 下载启动器接口
 * 封装文件下载操作
 */
public interface DownloadStarter {
    /**
     * 默认空实现
     */
    DownloadStarter DEFAULT = new DefaultDownloadStarter();

    /**
     * 开始下载
     * 
     * @param taskId 下载任务ID
     * @param url 下载URL
     * @param file 目标文件
     * @param listener 下载监听器
     */
    void startDownload(String taskId, String url, File file, DownloadCallback listener);

    /**
     * 默认实现类
     */
    class DefaultDownloadStarter implements DownloadStarter {
        /**
         * The listener is never called, so a caller waiting for completion or failure gets no
         * signal.
         */
        @Override
        public void startDownload(String taskId, String url, File file, DownloadCallback listener) {
        }
    }
}
