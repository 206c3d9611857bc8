package com.elnoren.android.util;

/**
 * ScreenUtil under the name a few callers use.
 */
public class ScreenUtils extends ScreenUtil {
}
