/*
 * A ListView that logs each draw, layout, scroll and selection call under the tag
 * "CreateNoteFragmentNew" and otherwise behaves as ListView. Each override delegates first and
 * then logs, except setSelectionFromTop, which logs first. keyboardShown is set through
 * setKyebordShow and appears only in the setSelectionFromTop log line.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ListView;

import com.elnoren.android.log.LogFacade;

public class NoteListView extends ListView {
    public boolean keyboardShown = false;

    public NoteListView(Context context) {
        super(context);
    }

    public Handler handler = new Handler();

    public NoteListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoteListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        LogFacade.createWriter().i("CreateNoteFragmentNew", "onDraw");
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        LogFacade.createWriter().i("CreateNoteFragmentNew", "onLayout");
    }

    @Override
    public void scrollBy(int x, int y) {
        super.scrollBy(x, y);
        LogFacade.createWriter().i("CreateNoteFragmentNew", "scrollBy,x=" + x + ",y=" + y);
    }

    /**
     * The message reads "scrollBy" like the scrollBy override's, told apart only by the missing x
     * value.
     */
    @Override
    public void scrollListBy(int y) {
        super.scrollListBy(y);
        LogFacade.createWriter().i("CreateNoteFragmentNew", "scrollBy,y=" + y);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(x, y);
        LogFacade.createWriter().i("CreateNoteFragmentNew", "scrollTo,x=" + x + ",y=" + y);
    }

    /**
     * Affects only the logged text; nothing else in this class reads the flag.
     */
    public void setKyebordShow(boolean state) {
        keyboardShown = state;
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
        LogFacade.createWriter().i("CreateNoteFragmentNew", "setSelection,position=" + position);
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        // Logging comes before the super call here, so this entry precedes anything the call
        // itself triggers.
        LogFacade.createWriter().i("CreateNoteFragmentNew", "setSelectionFromTop,position=" + position + ",y=" + y + ",isKyebordShow=" + keyboardShown);
        super.setSelectionFromTop(position, y);
    }
}
