/*
 * Records cloud disk usage events through UserEventRecorder, with one static method per event and
 * no parameters. Each method passes the application from AppLifecycleManager, a fixed numeric code
 * string, a fixed Chinese label naming the screen or action, and the current wall-clock time in
 * milliseconds as the event time. Codes below 6018 cover the user's own cloud disk and its
 * shared-with-me folders. Codes from 6018 up cover the unit cloud disk.
 */
package app.cloudlog;

import com.elnoren.library.app.AppLifecycleManager;

import app.monitor.UserEventRecorder;

/**
 * @Description: 云盘打点工具类
 */
public class CloudLogReporter {

    /**
     * Batch-edit delete inside a folder shared with the user; 6006 is the same action in the
     * user's own disk.
     */
    public static void logEvent6014() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6014", "云盘-共享给我的文件夹中-批量编辑-删除", System.currentTimeMillis());
    }

    public static void logEvent6006() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6006", "云盘-批量编辑-选中-删除", System.currentTimeMillis());
    }

    public static void logEvent6015() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6015", "云盘-批量编辑-选中-移动", System.currentTimeMillis());
    }

    /**
     * Opening the category view of the cloud disk.
     */
    public static void logEvent6017() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6017", "云盘-分类", System.currentTimeMillis());
    }

    /**
     * Single delete inside a shared-with-me folder, as opposed to the batch delete of 6014.
     */
    public static void logEvent6011() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6011", "云盘-共享给我的文件夹中删除", System.currentTimeMillis());
    }

    public static void logEvent6016() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6016", "云盘详情页面", System.currentTimeMillis());
    }

    public static void logEvent6004() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6004", "云盘-建文件夹", System.currentTimeMillis());
    }

    /**
     * New folder inside a shared-with-me folder; 6004 logs it in the user's own disk and 6022 in
     * the unit disk.
     */
    public static void logEvent6013() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6013", "云盘-共享给我的文件夹中-新建文件夹", System.currentTimeMillis());
    }

    /**
     * Upload from a computer, as opposed to 6002, which is upload from the phone.
     */
    public static void logEvent6003() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6003", "云盘-电脑上传", System.currentTimeMillis());
    }

    public static void logEvent6002() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6002", "云盘-手机上传", System.currentTimeMillis());
    }

    /**
     * Phone upload inside a shared-with-me folder; the counterparts are 6002 for the own disk and
     * 6019 for the unit disk.
     */
    public static void logEvent6012() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6012", "云盘-共享给我的文件夹中-手机上传", System.currentTimeMillis());
    }

    /**
     * Rename inside a shared-with-me folder; the unit disk rename is 6025.
     */
    public static void logEvent6010() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6010", "云盘-共享给我的文件夹中重命名", System.currentTimeMillis());
    }

    /**
     * Search in the user's own disk; 6023 is the unit disk search.
     */
    public static void logEvent6007() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6007", "云盘-搜索", System.currentTimeMillis());
    }

    /**
     * 6008 names the shared-with-me folder itself and 6009 its list view.
     */
    public static void logEvent6008() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6008", "云盘-共享给我的文件夹", System.currentTimeMillis());
    }

    public static void logEvent6009() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6009", "云盘-共享给我的文件夹列表", System.currentTimeMillis());
    }

    /**
     * Sort chosen from batch edit.
     */
    public static void logEvent6005() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6005", "云盘-批量编辑-排序", System.currentTimeMillis());
    }

    //==============单位云盘
    public static void logEvent6021() {
        // The unit cloud disk events follow the personal ones: delete, list, move, new folder,
        // phone upload, rename, search and upload.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6021", "单位云盘-删除", System.currentTimeMillis());
    }

    public static void logEvent6018() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6018", "单位云盘-列表", System.currentTimeMillis());
    }

    public static void logEvent6024() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6024", "单位云盘-移动", System.currentTimeMillis());
    }

    public static void logEvent6022() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6022", "单位云盘-新建文件夹", System.currentTimeMillis());
    }

    public static void logEvent6019() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6019", "单位云盘-手机上传", System.currentTimeMillis());
    }

    public static void logEvent6025() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6025", "单位云盘-重命名", System.currentTimeMillis());
    }

    public static void logEvent6023() {
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6023", "单位云盘-搜索", System.currentTimeMillis());
    }

    public static void logEvent6020() {
        // Upload in the unit disk, labelled as a cloud disk upload and kept separate from the
        // phone upload of 6019.
        UserEventRecorder.recordEvent(AppLifecycleManager.getInstance().getApplication(),
                "6020", "单位云盘-云盘上传", System.currentTimeMillis());
    }
}
