/*
 * Base callback for like and note-change notifications; every method is an empty no-op, so
 * subclasses override only the events they need.
 */
package com.elnoren.mobile.note;

import com.elnoren.mobile.group.NotifyFrom;

public class NoteLikeListener {

    public void onPraiseNotify(boolean isPraised, NotifyFrom notifyFrom) {
    }

    public void onNoteNotify(NoteInfo noteInfo, NotifyFrom notifyFrom) {
    }

    public void onPraiseNoteChanged(boolean isPraised, NotifyFrom notifyFrom, NoteInfo noteInfo) {
    }

    public void onLikeRefresh() {
    }

    public void onPraiseChanged(boolean isPraised) {
    }

    public void onNoteClick(NoteInfo noteInfo) {
    }
}
