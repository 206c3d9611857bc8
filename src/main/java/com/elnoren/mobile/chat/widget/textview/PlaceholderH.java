/*
 * An empty final class; it declares no members and no behavior.
 */
package com.elnoren.mobile.chat.widget.textview;

public final class PlaceholderH {
}
