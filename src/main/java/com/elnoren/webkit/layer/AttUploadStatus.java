/*
 * Defines the integer upload status codes 1, 2 and 3 as constants.
 */
package com.elnoren.webkit.layer;

/**
 * 状态常量
 */
public class AttUploadStatus {

    public static final int STATUS_1 = 1;
    public static final int STATUS_2 = 2;
    public static final int STATUS_3 = 3;
}
