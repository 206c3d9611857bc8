/*
 * Callback notified when one mark note or a whole list changes.
 */
package com.elnoren.reader.epub;

import java.util.List;

public interface MarkNoteListener {

    void onNoteChanged(MarkNote content);

    void onNotesChanged(List<MarkNote> contents);
}
