/*
 * Lists chat page kinds: plain and course activities and fragments, plus default.
 */
package com.elnoren.mobile.chat.ui;

/**
 * 微聊相关页面类型枚举
 */
public enum PageType {
	CHAT_ACTIVITY,
	COURSE_CHAT_ACTIVITY,
	CHAT_FRAGMENT,
	COURSE_CHAT_FRAGMENT,
	DEFAULT,
}
