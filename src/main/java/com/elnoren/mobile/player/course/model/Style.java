package com.elnoren.mobile.player.course.model;

public enum Style {
    QUIZ, // 包含题目的样式
    IMG, // 拍照
    WEB, // HTML
    FACE; // 人脸识别
}
