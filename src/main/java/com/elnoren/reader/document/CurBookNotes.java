package com.elnoren.reader.document;

/**
 * All notes of a book, as the note file gives them to the EPUB parser.
 */
public class CurBookNotes {
    public NoteInfo[] Notes;
}
