/*
 * Carries a preload result for a note: the JSON text to hand on and the NoteInfo parsed from it or
 * built alongside it. PreloadCache fills it and posts it through LiveData.
 */
package com.elnoren.mobile.webapp.preload.bean;

import com.elnoren.mobile.note.NoteInfo;

import java.io.Serializable;

public class PreloadData implements Serializable {

    private String result;
    private NoteInfo noteInfo;

    public PreloadData() {
    }

    public NoteInfo getNoteInfo() {
        return noteInfo;
    }

    public String getResult() {
        return result;
    }

    public void setNoteInfo(NoteInfo noteInfo) {
        this.noteInfo = noteInfo;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public PreloadData(String result, NoteInfo noteInfo) {
        this.result = result;
        this.noteInfo = noteInfo;
    }
}
