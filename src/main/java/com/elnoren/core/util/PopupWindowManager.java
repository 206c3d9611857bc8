package com.elnoren.core.util;

/**
 * PopupManager under the name some callers use.
 */
public class PopupWindowManager extends PopupManager {
}
