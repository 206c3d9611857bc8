package app.callbacks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.group.bean.JCameraConfig;

import app.listener.GroupCallback;
import app.listener.KnowledgeCallback;
import app.listener.ResourceCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作启动器接口
 * 
 * 封装文件选择、预览、打开等操作
 */
public interface FileActionLauncher {
    /**
     * 默认空实现
     */
    FileActionLauncher DEFAULT = new DefaultFileActionLauncher();

    /**
     * 打开文件选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openFileSelector(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开选择器并回调结果
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param requestCode 请求码
     * @param selectorCallback 选择回调
     */
    void openSelectorForResult(Activity activity, Fragment fragment, int requestCode, ResourceCallback selectorCallback);

    /**
     * 设置选择器回调
     * 
     * @param activity Activity
     * @param selectorCallback 回调
     */
    void setSelectorCallback(Activity activity, GroupCallback selectorCallback);

    /**
     * 打开分享目标选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openShareTarget(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开群组文件夹
     * 
     * @param activity FragmentActivity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     */
    void openGroupFolder(FragmentActivity activity, Fragment fragment, String courseId, String classId);

    /**
     * 打开云盘文件选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openYunPanPicker(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开笔记选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param noteRequestCode 笔记请求码
     * @param noteBookRequestCode 笔记本请求码
     * @param listSelected 已选择列表
     * @param from 来源
     * @param selMaxCount 最大选择数量
     */
    void openNotePicker(Activity activity, Fragment fragment, int noteRequestCode, int noteBookRequestCode,
                       ArrayList<Parcelable> listSelected, int from, int selMaxCount);

    /**
     * 打开文件列表选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param callback 回调
     */
    void openFileListPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, KnowledgeCallback callback);

    /**
     * 打开课程文件选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openCourseFile(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开课程资源选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openCourseResource(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开课程话题
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openCourseTopic(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开课程文件浏览器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openCourseFileBrowser(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开本地文件选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openLocalFilePicker(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开相机拍照
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param cameraConfig 相机配置
     * @param requestCode 请求码
     */
    void openCameraCapture(Activity activity, Fragment fragment, JCameraConfig cameraConfig, int requestCode);

    /**
     * 打开相机图片选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openCameraPicker(Activity activity, Fragment fragment, Bundle args, int requestCode);

    /**
     * 打开照片选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openPhotoPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开视频选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openVideoPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开图片编辑器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openImageEditor(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 打开资源选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param requestCode 请求码
     */
    void openResourcePicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode);

    /**
     * 构建文件Intent
     * 
     * @param context Context
     * @param fileUriList URI列表
     * @return Intent
     */
    Intent buildFileIntent(Context context, ArrayList<Uri> fileUriList);

    /**
     * 观察文件列表变化
     * 
     * @param fragment Fragment
     * @param listObserver 观察者
     */
    void observeFileList(Fragment fragment, Observer<List<Object>> listObserver);

    /**
     * 显示文件源菜单
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param rootView 根视图
     * @param requestCodeSelectSdcardFile 本地文件请求码
     * @param requestCodeYunPanPc 云盘请求码
     */
    void showFileSourceMenu(Activity activity, Fragment fragment, View rootView,
                           int requestCodeSelectSdcardFile, int requestCodeYunPanPc);

    /**
     * 默认实现类
     */
    class DefaultFileActionLauncher implements FileActionLauncher {
        /**
         * Every launcher method in this default does nothing, so no result ever arrives for the
         * given request code.
         */
        @Override
        public void openFileSelector(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        /**
         * The selector callback is never invoked, so callers waiting on it get no result.
         */
        @Override
        public void openSelectorForResult(Activity activity, Fragment fragment, int requestCode, ResourceCallback selectorCallback) {
        }

        /**
         * The callback is dropped and never stored.
         */
        @Override
        public void setSelectorCallback(Activity activity, GroupCallback selectorCallback) {
        }

        @Override
        public void openShareTarget(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openGroupFolder(FragmentActivity activity, Fragment fragment, String courseId, String classId) {
        }

        @Override
        public void openYunPanPicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        /**
         * listSelected and selMaxCount are ignored, so no selection limit is enforced here.
         */
        @Override
        public void openNotePicker(Activity activity, Fragment fragment, int noteRequestCode, int noteBookRequestCode,
                                  ArrayList<Parcelable> listSelected, int from, int selMaxCount) {
        }

        /**
         * The KnowledgeCallback is never called back.
         */
        @Override
        public void openFileListPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, KnowledgeCallback callback) {
        }

        @Override
        public void openCourseFile(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openCourseResource(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openCourseTopic(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openCourseFileBrowser(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        @Override
        public void openLocalFilePicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        /**
         * No camera is opened and cameraConfig is not read.
         */
        @Override
        public void openCameraCapture(Activity activity, Fragment fragment, JCameraConfig cameraConfig, int requestCode) {
        }

        @Override
        public void openCameraPicker(Activity activity, Fragment fragment, Bundle args, int requestCode) {
        }

        @Override
        public void openPhotoPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openVideoPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openImageEditor(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        @Override
        public void openResourcePicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, int requestCode) {
        }

        /**
         * Returns null instead of an Intent, so callers must check before starting an activity
         * with it.
         */
        @Override
        public Intent buildFileIntent(Context context, ArrayList<Uri> fileUriList) {
            // A null Intent must not be passed to startActivity.
            return null;
        }

        /**
         * The observer is never registered, so it never receives a list.
         */
        @Override
        public void observeFileList(Fragment fragment, Observer<List<Object>> listObserver) {
        }

        /**
         * No menu is shown, and neither request code is used.
         */
        @Override
        public void showFileSourceMenu(Activity activity, Fragment fragment, View rootView,
                                      int requestCodeSelectSdcardFile, int requestCodeYunPanPc) {
        }

        /**
         * This method is declared after the nested class in the interface, but it is still part of
         * the contract and must be implemented.
         */
        @Override
        public void openFileCallbackPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, ResourceCallback callback) {
        }
    }

    /**
     * 打开文件回调选择器
     * 
     * @param activity Activity
     * @param fragment Fragment
     * @param courseId 课程ID
     * @param classId 班级ID
     * @param args 参数Bundle
     * @param callback 回调
     */
    void openFileCallbackPicker(Activity activity, Fragment fragment, String courseId, String classId, Bundle args, ResourceCallback callback);
}
