/*
 * Copies the file Glide downloaded to the cache path of the target's ImageDownloadTask;
 * GlideImageTarget runs it on the manager's shared executor, not in the Glide callback.
 */
package com.elnoren.libhtmleditor.manager;

import com.gartetor.util.ImageLoader2;

import java.io.File;

/**
 * Runnable 类用于在后台线程复制图片文件到目标路径
 * 这个任务负责：
 * 1. 从缓存目录复制图片到指定路径
 */
public class CopyImageRunnable implements Runnable {
    
    final GlideImageTarget target;
    final File resource;

    public CopyImageRunnable(GlideImageTarget target, File resource) {
        this.target = target;
        this.resource = resource;
    }

    @Override
    public void run() {
        // 复制图片到指定路径
        ImageLoader2.copyFile(resource, new File(target.task.path));
    }
}
