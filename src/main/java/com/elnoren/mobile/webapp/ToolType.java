package com.elnoren.mobile.webapp;

/**
 * 数据类型
 */
public enum ToolType {
    /**
     * Constant order matters if these values are ever stored or sent by ordinal; add new types at
     * the end.
     */
    cx_image,        // 图片
    cx_camera,       // 拍照
    cx_record,       // 录音
    cx_video,        // 视频
    cx_cloud,        // 云盘
    cx_file,         // 文件
    cx_subscribe,    // 科创号
    cx_note,         // 学习记录
    cx_organization_chat,  // 组织群聊
    cx_group,        // 创建群聊
    cx_web,          // 网页
    cx_copy_link,    // 复制链接
    cx_chapter,      // 章节
    cx_clazz_notice, // 班级通知
    cx_course_resource,// 课程资源
    cx_class_discuss,// 班级讨论
    cx_discuss,      // 讨论
    cx_custom_option // 自定义选项
}
