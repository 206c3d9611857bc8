/*
 * Base callback for actions on notes in a dynamic feed, such as open, like, comment, share, hide,
 * report, delete, paging and refresh. Every method is an empty no-op or returns false, so a
 * subclass overrides only the events it handles, and the can* queries refuse long-press, image
 * drag and pull-to-refresh until overridden. Note-level callbacks take a DynamicDataInfo, except
 * onNoteShare and onNoteEdit, which take a NoteInfo.
 */
package com.elnoren.mobile.note;

import android.view.View;

import com.elnoren.mobile.group.DynamicDataInfo;
import com.elnoren.mobile.study.home.mainpage.bean.RecommendNote;

public class DynamicNoteListener {
    public void onNoteOpen(DynamicDataInfo mNoteInfo) {
    }

    public void onFocusChanged(DynamicDataInfo mNoteInfo, boolean isFocus) {
    }

    public void onNoteShare(NoteInfo mNoteInfo) {
    }

    public void onNotebookSelected(String notebookCid, String notebookName) {
    }

    public void onImageClick(NoteImage noteImage, int index) {
    }

    public void onTextClick(NoteText noteText, int index) {
    }

    public void onRefresh() {
    }

    public void onNoteHide(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteUnshare(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteReport(DynamicDataInfo mNoteInfo) {
    }

    public void onImageLongPress(NoteImage noteImage, int index) {
    }

    /**
     * Returning false keeps images fixed unless a subclass opts in.
     */
    public boolean canDragImage(NoteImage noteImage, int index) {
        return false;
    }

    /**
     * Receives a count of selected items, not an item.
     */
    public void onItemSelected(int size) {
    }

    /**
     * Both menu callbacks pass the tapped View along with the note.
     */
    public void onNoteMoreMenu(DynamicDataInfo mNoteInfo, View view) {
    }

    public void onNoteMenu(DynamicDataInfo mNoteInfo, View view) {
    }

    public boolean canLongPressImage(NoteImage noteImage, int index) {
        return false;
    }

    public boolean canLongPressText(NoteText noteText, int index) {
        return false;
    }

    /**
     * Defaults to false, so refresh is off for listeners that do not override it.
     */
    public boolean canRefresh() {
        return false;
    }

    public void onLoadMore() {
    }

    public void onNoteLike(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteComment(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteTop(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteRemind(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteMove(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteCollect(DynamicDataInfo mNoteInfo) {
    }

    public void onRecommendClick(RecommendNote recommendNote) {
    }

    public void onNoteDelete(DynamicDataInfo mNoteInfo) {
    }

    public void onNoteEdit(NoteInfo mNoteInfo) {
    }

    public void onNoteUnlike(DynamicDataInfo mNoteInfo) {

    }
}
