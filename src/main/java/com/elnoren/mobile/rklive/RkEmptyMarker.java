/*
 * Empty final class; it holds no fields or methods.
 */
package com.elnoren.mobile.rklive;

public final class RkEmptyMarker {
}
