/*
 * Base callback for actions on a NoteInfo in note lists: delete, share, collect, top, edit, move,
 * report, comment, image and text taps, and refresh or paging. All methods are empty or return
 * false, so subclasses override only what they need, and the can* checks refuse long-press, image
 * drag and refresh by default. Unlike DynamicNoteListener it works on NoteInfo throughout and
 * offers onNotebookRename in place of notebook selection.
 */
package com.elnoren.mobile.note;

import android.view.View;

public class NoteActionListener {
    public void onNoteDelete(NoteInfo mNoteInfo) {
    }

    public void onNoteShare(NoteInfo mNoteInfo) {
    }

    public void onNoteCollect(NoteInfo mNoteInfo) {
    }

    public void onNoteTop(NoteInfo mNoteInfo) {
    }

    public void onNotebookRename(String notebookCid, String notebookName) {
    }

    public void onImageClick(NoteImage noteImage, int index) {
    }

    public void onTextClick(NoteText noteText, int index) {
    }

    public void onRefresh() {
    }

    public void onNoteHide(NoteInfo mNoteInfo) {
    }

    public void onNoteEdit(NoteInfo mNoteInfo) {
    }

    public void onNoteRemind(NoteInfo mNoteInfo) {
    }

    public void onNoteMove(NoteInfo mNoteInfo) {
    }

    public void onNoteReport(NoteInfo mNoteInfo) {
    }

    public void onNoteUnshare(NoteInfo mNoteInfo) {
    }

    public void onImageLongPress(NoteImage noteImage, int index) {
    }

    public boolean canDragImage(NoteImage noteImage, int index) {
        return false;
    }

    public void onItemSelected(int size) {
    }

    public void onNoteMenu(NoteInfo mNoteInfo, View view) {
    }

    public boolean canLongPressImage(NoteImage noteImage, int index) {
        return false;
    }

    public boolean canLongPressText(NoteText noteText, int index) {
        return false;
    }

    /**
     * Returns false, so pull-to-refresh stays disabled unless a subclass returns true.
     */
    public boolean canRefresh() {
        return false;
    }

    public void onNoteComment(NoteInfo mNoteInfo) {
    }

    public void onLoadMore() {
    }

    public void onNoteUnlike(NoteInfo mNoteInfo) {

    }
}
