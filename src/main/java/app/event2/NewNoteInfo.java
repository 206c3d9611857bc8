/*
 * Carries a NoteInfo with a flag that says whether it is new; both can be replaced after
 * construction.
 */
package app.event2;

import com.elnoren.mobile.note.NoteInfo;

/**
 * 新笔记事件
 */
public class NewNoteInfo {

    /**
     * 笔记的信息
     */
    public NoteInfo note;

    /**
     * 是否新笔记
     */
    public boolean isNew;

    public NewNoteInfo(NoteInfo note, boolean isNew) {
        this.note = note;
        this.isNew = isNew;
    }

    public NoteInfo getNote() {
        return note;
    }

    /**
     * isNew() reads the public field of the same name, and setNew writes it.
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setNote(NoteInfo note) {
        this.note = note;
    }
}
