package com.elnoren.mobile.intelligentclassroomfeitu.feituutils;

/**
 * @description 信飞兔工具类
 */
public final class FeituUtils {
}
