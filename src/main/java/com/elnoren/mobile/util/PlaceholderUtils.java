/*
 * Declares an empty utility class with no members.
 */
package com.elnoren.mobile.util;

public class PlaceholderUtils {
}
