/*
 * Callbacks that the page holders and the adapter use to report taps, scrolling, scale changes,
 * note actions, recycling and note-loading requests to the reader screen. getLeftZone and
 * getRightZone supply the tap regions that touch handling tests against.
 */
package com.elnoren.reader.pdz;

import android.graphics.Rect;
import android.view.MotionEvent;

import reader.core.Result2;
import reader.model.PageInfo2;
import app.note.shape.NoteShape;

public interface BookPageListener {

    Rect getRightZone();

    void onPageTouch(MotionEvent e, int pos);

    void onNoteClick(NoteShape t);

    void onNoteEdit(NoteShape t);

    void onNoteDelete(NoteShape t);

    void onPageRecycled(Result2<PageInfo2> data, int position);

    void onPageScroll();

    void onPageScaleChanged(int position, float scale);

    void onPageNotesLoaded(Result2<PageInfo2> data, int position);

    void onPageNoteRefresh(Result2<PageInfo2> data, int position);

    Rect getLeftZone();
}
