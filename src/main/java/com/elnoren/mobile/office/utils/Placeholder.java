/*
 * Declares an empty final class with no members.
 */
package com.elnoren.mobile.office.utils;

public final class Placeholder {
}
