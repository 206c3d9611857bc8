/*
 * Holds one NoteBookInfo. The field is named noteBook, but its type is NoteBookInfo, not the
 * NoteBook type held by NoteBookContext.
 */
package app.event2;

import com.elnoren.mobile.group.NoteBookInfo;

/**
 * 提供一个notebook的数据的事件模型
 *
 */
public class NoteBookHolder {

    public NoteBookInfo noteBook;

    public NoteBookHolder(NoteBookInfo noteBookInfo) {
        this.noteBook = noteBookInfo;
    }

    public NoteBookInfo getNoteBook() {
        return noteBook;
    }

    public void setNoteBook(NoteBookInfo noteBookInfo) {
        this.noteBook = noteBookInfo;
    }
}
