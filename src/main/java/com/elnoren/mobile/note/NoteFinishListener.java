/*
 * Callback for the end of a note flow and for whether its content changed.
 */
package com.elnoren.mobile.note;

public interface NoteFinishListener {
    void onFinish();

    void onStateChanged(boolean isChanged);
}
