package com.elnoren.mobile.chat.widget.textview;

/**
 * 占位 class
 */
public final class PlaceholderF {
}
