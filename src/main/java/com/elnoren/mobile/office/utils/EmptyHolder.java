package com.elnoren.mobile.office.utils;

/**
 * 用于占位使用
 */
public final class EmptyHolder {

}
