/*
 * An empty final class with no members, so it holds no state and has no behavior.
 */
package com.elnoren.mobile.office.utils;

public final class ImageFileUtil {
}
