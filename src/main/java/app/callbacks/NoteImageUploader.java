/*
 * Handles uploading the images in a note. Images are queued with addImage, completion is reported
 * to the listener set through setUploadListener, hasPendingUploads tells whether work remains, and
 * release frees the uploader. The DEFAULT instance queues nothing.
 */
package app.callbacks;

import com.elnoren.mobile.note.NoteImage;

import attachment2.NoteImageCallback;

/**
 * 笔记图片上传器接口
 * 
 * 管理笔记中图片的上传
 */
public interface NoteImageUploader {
    /**
     * 默认空实现
     */
    NoteImageUploader DEFAULT = new DefaultNoteImageUploader();

    /**
     * 添加待上传的笔记图片
     * 
     * @param noteImage 笔记图片
     */
    void addImage(NoteImage noteImage);

    /**
     * 是否有待上传的文件
     * 
     * @return true表示有待上传文件
     */
    boolean hasPendingUploads();

    /**
     * 设置上传监听器
     * 
     * @param onComlpeteUploadImgListener 上传完成监听器
     */
    void setUploadListener(NoteImageCallback onComlpeteUploadImgListener);

    /**
     * 释放上传器
     */
    void release();

    /**
     * 默认实现类
     */
    class DefaultNoteImageUploader implements NoteImageUploader {
        @Override
        public void addImage(NoteImage noteImage) {
        }

        @Override
        public boolean hasPendingUploads() {
            // Returns false even after addImage, because the default stores no images.
            return false;
        }

        @Override
        public void setUploadListener(NoteImageCallback onComlpeteUploadImgListener) {
        }

        @Override
        public void release() {
        }
    }
}
