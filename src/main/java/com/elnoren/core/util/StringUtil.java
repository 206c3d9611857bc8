package com.elnoren.core.util;

/**
 * StringUtils2 under the name some callers use.
 */
public class StringUtil extends StringUtils2 {
}
