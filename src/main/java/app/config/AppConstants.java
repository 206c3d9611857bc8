/*
 * Holds shared string constants: broadcast actions, progress keys and fixed user-facing messages.
 * It also resolves the "subtitles" folder under the app's external files area through
 * AppDirectories.
 */
package app.config;

import android.content.Context;

import com.gartetor.util.HttpUtils2;

import java.io.File;

import app.file.AppDirectories;

/**
 * 应用常量配置类
 */
public class AppConstants {
    // 广播 Action：保存笔记成功
    public static final String SAVE_NOTE_SUCCESS_ACTION = "com.mooc.savenotesuccess";
    public static final String FANYA = "fanya";
    // 视频播放进度 URL 键名
    public static final String SAVE_VIDEO_PROGRESS_URL_KEY = "saveVideoProgressUrl";
    // 视频播放进度时间键名
    public static final String SAVE_VIDEO_PROGRESS_TIME_KEY = "saveVideoProgressTime";
    // 关闭视频 Action
    public static final String CLOSE_VIDEO_ACTION = "com.elnoren.fanya.aphone.bcr.close.video";

    // 提示消息字面量
    public static final String MESSAGE_1 = "提交成功";
    public static final String MESSAGE_2 = "提交失败";
    public static final String MESSAGE_3 = "程序异常闪退";

    /**
     * Copied from HttpUtils2 when this class initializes.
     */
    public static final String BASE_KEY = HttpUtils2.BASE_KEY;

    /**
     * 获取字幕目录
     */
    public static File getSubtitlesDirectory(Context context) {
        return AppDirectories.getExternalFilesSubDirectory(context, "subtitles").getDirectory();
    }
}
