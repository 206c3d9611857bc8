/*
 * Holds one remote download queued by processHtmlImages: the URL, the cache path to fill, the
 * record and the element's index. It is posted to the main-thread handler and starts a Glide file
 * request into GlideImageTarget.
 */
package com.elnoren.libhtmleditor.manager;

import com.bumptech.glide.Glide;
import com.elnoren.mobile.note.NoteImage;

/**
 * Runnable 类用于在主线程启动 Glide 下载任务
 * 这个任务负责：
 * 1. 创建 Glide 下载目标
 * 2. 处理图片下载请求
 */
public class ImageDownloadTask implements Runnable {
    
    final CommonHtmlEditorManager manager;
    final String imgUrl;
    final String path;
    final NoteImage noteImage;
    /**
     * Position of the image element among the selected elements, sent back in the failure event.
     */
    final int index;

    public ImageDownloadTask(CommonHtmlEditorManager manager, String imgUrl, String path, NoteImage noteImage, int index) {
        this.manager = manager;
        this.imgUrl = imgUrl;
        this.path = path;
        this.noteImage = noteImage;
        this.index = index;
    }

    @Override
    public void run() {
        // 在主线程启动 Glide 下载
        Glide.with(CommonHtmlEditorManager.getGlideContext(manager)).asFile().load(imgUrl).into(new GlideImageTarget(this));
    }
}
