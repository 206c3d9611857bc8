/*
 * Declares an empty final class without any members.
 */
package com.elnoren.mobile.util;

public final class UnusedHolder {
}
