/*
 * Declares an empty final class with no members or behavior.
 */
package com.elnoren.mobile.chat.util;

public final class PlaceholderChatUtil {
}
