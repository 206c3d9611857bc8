/*
 * Declares two boolean callbacks for back navigation, hasPrevious and onBackPressed.
 */
package com.elnoren.files;

public interface BackHandler {

    boolean hasPrevious();

    boolean onBackPressed();
}
