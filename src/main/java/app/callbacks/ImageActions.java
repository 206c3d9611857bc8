package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.elnoren.mobile.dalnetia.UploadCallback;

import app.listener.PlaybackCallback;

/**
 * 图片操作接口
 * 
 * 封装图片相关的弹窗、编辑器、预览等操作
 */
public interface ImageActions {
    /**
     * 默认空实现
     */
    ImageActions DEFAULT = new DefaultImageActions();

    /**
     * 上传文件到云盘
     * 
     * @param path 文件路径
     * @param uploadFileToCloudListener 上传回调
     */
     void uploadFileToCloud(String path, UploadCallback uploadFileToCloudListener);

    /**
     * 创建图片操作弹窗
     * 
     * @param rootView 根视图
     * @param imageHtml 图片HTML
     * @param path 文件路径
     * @param y 纵向位置
     * @param isEdit 是否编辑状态
     * @param context Context
     * @param listener 回调
     * @return PopupWindow
     */
    PopupWindow createImagePopup(View rootView, String imageHtml, String path, int y, boolean isEdit, Context context, PlaybackCallback listener);

    /**
     * 打开图片预览页面
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param mImagePath 图片路径
     * @param resultImageType 结果图片类型
     * @param position 位置
     * @param requestCode 请求码
     */
     void openImagePreview(Activity activity, Fragment fragment, String mImagePath, int resultImageType, int position, int requestCode);

     /**
      * Declared without a javadoc; the default ignores every argument.
      */
     void openShareEditor(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 解析文件路径
     * 
     * @param data Intent数据
     * @return 文件路径
     */
     String parseFilePath(Intent data);


    /**
     * 默认实现类
     */
    class DefaultImageActions implements ImageActions {
        /**
         * Nothing is launched, so no result ever arrives for requestCode.
         */
        @Override
        public void openShareEditor(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        @Override
        public void uploadFileToCloud(String path, UploadCallback uploadFileToCloudListener) {
        }

        /**
         * Returns a null PopupWindow, so callers must check before showing it.
         */
        @Override
        public PopupWindow createImagePopup(View rootView, String imageHtml, String path, int y, boolean isEdit, Context context, PlaybackCallback listener) {
            return null;
        }

        @Override
        public void openImagePreview(Activity activity, Fragment fragment, String mImagePath, int resultImageType, int position, int requestCode) {
        }

        /**
         * Null means no path could be parsed from the Intent.
         */
        @Override
        public String parseFilePath(Intent data) {
            return null;
        }

    }
}
