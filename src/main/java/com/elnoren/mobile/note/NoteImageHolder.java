/*
 * Pairs a NoteImage with the cid of the note it belongs to, so an image can be passed around
 * together with its owner.
 */
package com.elnoren.mobile.note;

public class NoteImageHolder {
    public String noteCid;
    public NoteImage noteImage;

    public NoteImageHolder(String noteCid, NoteImage noteImage) {
        this.noteCid = noteCid;
        this.noteImage = noteImage;
    }

    public String getNoteCid() {
        return noteCid;
    }

    public NoteImage getNoteImage() {
        return noteImage;
    }

    public void setNoteCid(String noteCid) {
        this.noteCid = noteCid;
    }

    public void setNoteImage(NoteImage noteImage) {
        this.noteImage = noteImage;
    }
}
