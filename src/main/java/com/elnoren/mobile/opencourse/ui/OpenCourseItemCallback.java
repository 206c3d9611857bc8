/*
 * Declares a one-method callback that hands a selected position to its implementer.
 */
package com.elnoren.mobile.opencourse.ui;

public interface OpenCourseItemCallback {
    void onPositionSelected(int position);
}
