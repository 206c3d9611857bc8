/*
 * Declares a final class that has no fields, methods or nested types.
 */
package com.elnoren.mobile.util;

public final class FileConfirmListener {
}
