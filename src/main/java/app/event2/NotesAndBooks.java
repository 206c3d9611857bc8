/*
 * Carries a list of Note objects together with a list of NoteBookInfo objects.
 */
package app.event2;

import com.elnoren.mobile.group.NoteBookInfo;
import com.elnoren.mobile.note.Note;

import java.util.ArrayList;

/**
 * 笔记与笔记本列表的数据模型
 */
public class NotesAndBooks {

    public ArrayList<Note> notes;
    public ArrayList<NoteBookInfo> noteBooks;
    /**
     * Stores the given lists as they are, so later changes made by the caller show up here too,
     * and a null argument stays null.
     */
    public NotesAndBooks(ArrayList<Note> notes, ArrayList<NoteBookInfo> noteBookInfos){
        this.notes =notes;
        this.noteBooks =noteBookInfos;
    }

    public ArrayList<Note> getNotes() {
        return notes;
    }

    public ArrayList<NoteBookInfo> getNoteBooks() {
        return noteBooks;
    }

    public void setNotes(ArrayList<Note> note) {
        this.notes= note;
    }

    public void setNoteBooks(ArrayList<NoteBookInfo> noteBookInfos) {
        this.noteBooks= noteBookInfos;
    }
}
