/*
 * Receives the file from the Glide request that ImageDownloadTask starts and hands the copy to
 * CopyImageRunnable on the shared executor. On failure, a record whose URL contains "elnoren.com"
 * is kept; any other record is deleted, and a NoteImageIndexHolder event reports the record and
 * the element's index.
 */
package com.elnoren.libhtmleditor.manager;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.gartetor.util.StringUtils3;

import java.io.File;

import app.database.NoteImageDao;
import com.bumptech.glide.request.target.SimpleTarget;
import holder.NoteImageIndexHolder;
import com.bumptech.glide.request.transition.Transition;

import org.greenrobot.eventbus.EventBus;

/**
 * 自定义 Target 类用于处理 Glide 下载完成后的回调
 * 这个目标负责：
 * 1. 在后台线程复制图片文件到目标路径
 * 2. 处理图片加载失败的情况
 */
public class GlideImageTarget extends SimpleTarget<File> {
    
    public final ImageDownloadTask task;

    public GlideImageTarget(ImageDownloadTask task) {
        this.task = task;
    }

    @Override
    public void onResourceReady(File resource, Transition<? super File> transition) {
        // 在后台线程复制图片到指定路径
        CommonHtmlEditorManager.getExecutor().execute(new CopyImageRunnable(this, resource));
    }

    @Override
    public void onLoadFailed(@Nullable Drawable errorDrawable) {
        super.onLoadFailed(errorDrawable);
        // 超星域名图片加载失败时保留记录
        if(!StringUtils3.isEmpty(task.imgUrl) && task.imgUrl.contains("elnoren.com")){
            return;
        }
        // 删除无效记录
        NoteImageDao.getInstance(CommonHtmlEditorManager.getImageTargetContext(task.manager)).deleteById(task.noteImage.getCode());
        EventBus.getDefault().post(new NoteImageIndexHolder(task.noteImage, task.index));
    }
}
